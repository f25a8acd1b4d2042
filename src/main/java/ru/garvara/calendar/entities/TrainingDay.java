/*
 * Holds one day of a training as two ordered lists, goals and events. They grow only through the
 * add methods and are read by index or as copies. Equality and hash compare both lists element by
 * element, in order.
 */
package ru.garvara.calendar.entities;

import java.util.ArrayList;
import java.util.List;

public final class TrainingDay {

	private final List<FullGoal> mFullGoals = new ArrayList<>();
	private final List<FullEvent> mFullEvents = new ArrayList<>();

	public void addFullGoal(FullGoal fullGoal) {
		mFullGoals.add(fullGoal);
	}

	public int sizeInFullGoals() {
		return mFullGoals.size();
	}

	/**
	 * As with ArrayList.get, a position outside 0 to sizeInFullGoals() - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public FullGoal getFullGoalAt(int position) {
		return mFullGoals.get(position);
	}

	/**
	 * Returns a new list on each call; the FullGoal objects inside are the same instances held
	 * here.
	 */
	public List<FullGoal> copyFullGoals() {
		return new ArrayList<>(mFullGoals);
	}

	public void addFullEvent(FullEvent fullEvent) {
		mFullEvents.add(fullEvent);
	}

	public int sizeInFullEvents() {
		return mFullEvents.size();
	}

	public FullEvent getFullEventAt(int position) {
		return mFullEvents.get(position);
	}

	public List<FullEvent> copyFullEvents() {
		return new ArrayList<>(mFullEvents);
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 31 + mFullGoals.hashCode();
		result = prime * result + mFullEvents.hashCode();

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = obj instanceof TrainingDay;

		result = result || (this == obj);

		if (result && (this != obj)) {
			TrainingDay other = (TrainingDay) obj;

			result = mFullGoals.equals(other.mFullGoals);
			result = result && mFullEvents.equals(other.mFullEvents);
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [mFullGoals=" + mFullGoals + ", mFullEvents=" + mFullEvents + "]";
	}

}
