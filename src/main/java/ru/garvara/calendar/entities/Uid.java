/*
 * Keys a record by four values: its original id, a device id, its table type and an account name.
 * TableType lists the tables and maps an int back to a constant by declaration position.
 * UidPairComparator sorts pairs by the Uid they carry. equals, hashCode and clone all cover the
 * same four fields.
 */
package ru.garvara.calendar.entities;

import android.util.Pair;

import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;

public final class Uid
        implements Cloneable {

	public static enum TableType {

		GOALS,
		SUBGOALS,
		REMINDERS,
		IMAGE_DESCRIPTORS,
		VIDEO_DESCRIPTORS;

		/**
		 * Looks a constant up by declaration position: 2 gives REMINDERS, while negative or
		 * too-large values such as 5 give null. Reordering or inserting constants changes which
		 * constant each number maps to.
		 */
		public static TableType getValue(int ordinal) {
			TableType result = null;

            TableType[] values = values();
			if ((ordinal >= 0) && (ordinal < values.length)) {
				result = values[ordinal];
			}

			return result;
		}

	}

    public static class UidPairComparator implements Comparator<Pair<Long, Uid>> {

        @Override
        public int compare(Pair<Long, Uid> lhs, Pair<Long, Uid> rhs) {
            // Orders only by the pair's second element and ignores first: by table type in
            // declaration order, then device id, then original id, then account name.
            int result = lhs.second.tableType.compareTo(rhs.second.tableType);
            if (result == 0) {
                result = lhs.second.deviceId.compareTo(rhs.second.deviceId);
            }
            if (result == 0) {
                result = Long.valueOf(lhs.second.originalId).compareTo(Long.valueOf(rhs.second.originalId));
            }
            if (result == 0) {
                // A null account name sorts after any non-null one, and two nulls tie; for Uids
                // that are otherwise equal, one with account "a" sorts before one with null.
                if (lhs.second.accountName == null) {
                    if (rhs.second.accountName != null) {
                        result = 1;
                    }
                } else if (rhs.second.accountName == null) {
                    result = -1;
                } else {
                    result = lhs.second.accountName.compareTo(rhs.second.accountName);
                }
            }

            return result;
        }
    }

    public long originalId;
    public String deviceId;
    public TableType tableType;
    public String accountName;

    public Uid() {
        this(0L, null, null, null);
    }

    public Uid(long originalId, String deviceId, TableType tableType, String accountName) {
        this.originalId = originalId;
        this.deviceId = deviceId;
        this.tableType = tableType;
        this.accountName = accountName;
    }

	@Override
	public int hashCode() {
		int result = 1;
        final int prime = 31;

        result = prime * result + (int) (originalId ^ (originalId >>> 32));
		result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
		result = prime * result + ((tableType == null) ? 0 : tableType.hashCode());
		result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		// The same object gives true at once, and null or a different class gives false before any
		// field is read.
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				Uid other = (Uid) obj;

                result = (originalId == other.originalId);
                result = result && AppUtils.fieldEqualsCompat(deviceId, other.deviceId);
				result = result && (tableType == other.tableType);
				result = result && AppUtils.fieldEqualsCompat(accountName, other.accountName);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + originalId + ", deviceId=" + deviceId + ", tableType=" + tableType + ", accountName=" + accountName + "]";
	}

    @Override
    public Uid clone() {
        // Builds a new Uid from the same four values, so the strings and the enum constant are
        // shared references.
        return new Uid(originalId, deviceId, tableType, accountName);
    }

}
