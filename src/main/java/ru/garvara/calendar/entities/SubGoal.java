/*
 * Holds a subgoal: id, title, date, parent goal id and a reached flag, with value equality over
 * all five fields. It passes between Android components as a Parcelable; the creator reads the
 * fields in the order writeToParcel writes them, with the boolean carried as an int. Two
 * comparators order subgoals either by id or by date, newest first.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.DateFormats;

public final class SubGoal
		implements Parcelable, Cloneable {

	public long id;
	public String title;
	public DateTime date;
	public long parentId;
	public boolean reached;

	public SubGoal() {
		// Every field defaults to zero, null or false.
		this(0L, null, null, 0L, false);
	}

	/**
	 * This constructor takes parentId before date, while the five-argument one takes date before
	 * parentId, so the call puts them back in place.
	 */
	public SubGoal(String title, long parentId, DateTime date, boolean reached) {
		this(0L, title, date, parentId, reached);
	}

	public SubGoal(long id, String title, DateTime date, long parentId, boolean reached) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.parentId = parentId;
		this.reached = reached;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 31 + (int) (id ^ (id >>> 32));
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((date != null) ? date.hashCode() : 0);
		result = prime * result + (int) (parentId ^ (parentId >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (reached ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		result = result && (this == obj);
		result = result || ((obj != null) && (getClass() == obj.getClass()));

		if (result && (this != obj)) {
			SubGoal other = (SubGoal) obj;

			result = (id == other.id);
			result = result && AppUtils.fieldEqualsCompat(title, other.title);
			result = result && AppUtils.fieldEqualsCompat(date, other.date);
			result = result && (parentId == other.parentId);
			result = result && (reached == other.reached);
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", title=" + title + ", date=" + date + ", parentId=" + parentId + ", reached=" + reached + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeSerializable(date);
		dest.writeLong(parentId);
		// The flag is encoded as 1 or 0, and createFromParcel reads any nonzero int as true.
		dest.writeInt(reached ? 1 : 0);
	}

	@Override
	public SubGoal clone() {
		// The fields are copied one by one, so the title and DateTime references are shared with
		// the original.
		SubGoal oth = new SubGoal();

		oth.id = id;
		oth.title = title;
		oth.date = date;
		oth.parentId = parentId;
		oth.reached = reached;

		return oth;
	}

	public static final Parcelable.Creator<SubGoal> CREATOR
			= new SubGoalParcelableCreator();

	//
	// Comparators
	//
	public static class SubGoalIdComparator
			implements Comparator<SubGoal>, Serializable {

		private static final long serialVersionUID = 157009301938305148L;

		@Override
		public int compare(SubGoal lhs, SubGoal rhs) {
			return Long.valueOf(lhs.id).compareTo(Long.valueOf(rhs.id));
		}
	}

	public static class SubGoalDateCreatedComparator
			implements Comparator<SubGoal>, Serializable {

		private static final long serialVersionUID = 157009301938305148L;

		@Override
		public int compare(SubGoal lhs, SubGoal rhs) {
			// A null date on either side is replaced by DateFormats.DEFAULT_DATE so the two can be
			// compared.
			DateTime lhsDate = lhs.date == null ? DateFormats.DEFAULT_DATE : lhs.date;
			// Negating the natural order puts later dates first: a subgoal dated the 10th sorts
			// before one dated the 5th.
			return -lhsDate.compareTo(rhs.date == null ? DateFormats.DEFAULT_DATE : rhs.date);
		}

	}

	//
	// Parcelable
	//

	private static class SubGoalParcelableCreator
			implements Parcelable.Creator<SubGoal> {

		@Override
		public SubGoal createFromParcel(Parcel source) {
			long id = source.readLong();
			String title = source.readString();
			DateTime date = (DateTime) source.readSerializable();
			long parentId = source.readLong();
			boolean reached = (source.readInt() == 0) ? false : true;

			return new SubGoal(id, title, date, parentId, reached);
		}

		@Override
		public SubGoal[] newArray(int size) {
			return new SubGoal[size];
		}

	}

}
