/*
 * Holds one reminder: an id, a date, a ringtone URI string and the id of the goal it belongs to,
 * with value equality over all four fields. Reminders pass between Android components as
 * Parcelables. writeToParcel writes the fields, and ReminderParcelableCreator reads them back in
 * the same order into the four-argument constructor. clone makes a field-by-field copy, and
 * ReminderIdComparator orders reminders by id.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;

public final class Reminder
		implements Parcelable, Cloneable {

	public long id;
	public DateTime date;
	public String ringtoneUri;
	public long goalId;

	public Reminder() {
		// Chains through the three-argument constructor, which supplies id 0, so a default
		// reminder has both numeric fields at 0 and both references null.
		this(null, null, 0L);
	}

	public Reminder(DateTime date, String ringtoneUri, long goalId) {
		this(0L, date, ringtoneUri, goalId);
	}

	public Reminder(long id, DateTime date, String ringtoneUri, long goalId) {
		this.id = id;
		this.date = date;
		this.ringtoneUri = ringtoneUri;
		this.goalId = goalId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// Folds the 64-bit id into an int by XORing its high and low halves, as goalId is folded
		// below.
		int result = 31 + (int) (id ^ (id >>> 32));
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((ringtoneUri == null) ? 0 : ringtoneUri.hashCode());
		result = prime * result + (int) (goalId ^ (goalId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		result = result && (this == obj);
		// After these two lines, result is true only when obj is this object or a non-null object
		// of exactly this class; only then are the fields compared.
		result = result || ((obj != null) && (getClass() == obj.getClass()));

		if (result && (this != obj)) {
			Reminder other = (Reminder) obj;

			result = (id == other.id);
			result = result && AppUtils.fieldEqualsCompat(date, other.date);
			result = result && AppUtils.fieldEqualsCompat(ringtoneUri, other.ringtoneUri);
			result = result && goalId == other.goalId;
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", date=" + date + ", ringtoneUri=" + ringtoneUri + ", goalId=" + goalId + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		// The DateTime goes through Java serialization, and createFromParcel must read id, date,
		// ringtone and goal id in exactly this order or the fields shift.
		dest.writeSerializable(date);
		dest.writeString(ringtoneUri);
		dest.writeLong(goalId);
	}

	@Override
	public Reminder clone() {
		Reminder o = new Reminder();

		o.id = id;
		// The new reminder shares the same DateTime and String references rather than copies of
		// them.
		o.date = date;
		o.ringtoneUri = ringtoneUri;
		o.goalId = goalId;

		return o;
	}

	public static final Parcelable.Creator<Reminder> CREATOR
			= new ReminderParcelableCreator();

	//
	// Comparators
	//
	public static class ReminderIdComparator
			implements Comparator<Reminder>, Serializable {

		private static final long serialVersionUID = 157009301938305148L;

		@Override
		public int compare(Reminder lhs, Reminder rhs) {
			return Long.valueOf(lhs.id).compareTo(Long.valueOf(rhs.id));
		}

	}

	//
	// Parcelable
	//

	private static class ReminderParcelableCreator
			implements Parcelable.Creator<Reminder> {

		@Override
		public Reminder createFromParcel(Parcel source) {
			long id = source.readLong();
			DateTime date = (DateTime) source.readSerializable();
			String ringtoneUri = source.readString();
			long goalId = source.readLong();

			return new Reminder(id, date, ringtoneUri, goalId);
		}

		@Override
		public Reminder[] newArray(int size) {
			return new Reminder[size];
		}

	}

}
