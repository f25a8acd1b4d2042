/*
 * Mutable pair of start and end date-times, either of which may be null, with value equality, a
 * shallow clone and Parcelable support that writes both fields as Serializable and reads them back
 * in the same order.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.utils.AppUtils;

public class DateRange implements Parcelable, Cloneable {

	public static enum Type {
		START, END
	}

	public DateTime dateStart;
	public DateTime dateEnd;

	public DateRange() {
		this(null, null);
	}

	public DateRange(DateTime dateStart, DateTime dateEnd) {
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dateStart == null) ? 0 : dateStart.hashCode());
		result = prime * result + ((dateEnd == null) ? 0 : dateEnd.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof lets subclass instances compare equal; each field is compared with
		// AppUtils.fieldEqualsCompat, while hashCode maps a null field to 0.
		if (obj == null || !(obj instanceof DateRange)) {
			return false;
		}
		DateRange other = (DateRange) obj;
		return AppUtils.fieldEqualsCompat(dateStart, other.dateStart)
				&& AppUtils.fieldEqualsCompat(dateEnd, other.dateEnd);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [dateStart=" + dateStart + ", dateEnd=" + dateEnd + "]";
	}

	@Override
	public DateRange clone() {
		// Shallow copy that shares the DateTime objects, which date4j keeps immutable.
		return new DateRange(dateStart, dateEnd);
	}

	// Parcelable implementation

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads start then end in this same order, so the two methods must change
		// together.
		dest.writeSerializable(dateStart);
		dest.writeSerializable(dateEnd);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DateRange> CREATOR = new DateRangeParcelableCreator();

	private static class DateRangeParcelableCreator implements Parcelable.Creator<DateRange> {
		@Override
		public DateRange createFromParcel(Parcel source) {
			DateTime dateStart = (DateTime) source.readSerializable();
			DateTime dateEnd = (DateTime) source.readSerializable();
			return new DateRange(dateStart, dateEnd);
		}

		@Override
		public DateRange[] newArray(int size) {
			return new DateRange[size];
		}
	}
}
