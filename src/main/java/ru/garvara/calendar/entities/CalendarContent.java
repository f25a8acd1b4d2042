/*
 * Indexes goals and events by calendar day for display and statistics. Goals go into a per-date
 * list and, when added through addGoal, into an id map that addSubGoal uses to attach sub-goals,
 * so a parent goal has to be added before its sub-goals. Events are listed under every day their
 * range touches. Day counters classify each date's goal list through State.getStateForDay, while
 * goal counters read only the id map.
 */
package ru.garvara.calendar.entities;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class CalendarContent {

	/**
	 * Keys are the goal's date exactly as given, with no start-of-day normalisation, unlike the
	 * event keys.
	 */
	private final Map<DateTime, List<FullGoal>> mDateTimeToFullGoalsList = new HashMap<DateTime, List<FullGoal>>();
	private final Map<DateTime, List<Event>> mDateTimeToEventsList = new HashMap<DateTime, List<Event>>();
	/**
	 * Filled only by addGoal; addFullGoal, deleteFullGoal and moveFullGoal leave it untouched, so
	 * getFullGoalCount and the goal counters see only goals added through addGoal.
	 */
	private final LongSparseArray<FullGoal> mFullGoalMap = new LongSparseArray<FullGoal>();

	public void addGoal(Goal goal) {
		DateTime date = goal.date;
		List<FullGoal> fullGoalsList = mDateTimeToFullGoalsList.get(date);
		if (fullGoalsList == null) {
			fullGoalsList = new ArrayList<FullGoal>();
			mDateTimeToFullGoalsList.put(date, fullGoalsList);
		}
		FullGoal fullGoal = new FullGoal(goal);
		// A second goal with the same id replaces the map entry, but both stay in the day list.
		mFullGoalMap.put(goal.id, fullGoal);
		fullGoalsList.add(fullGoal);
	}

	public void addSubGoal(SubGoal subGoal) {
		FullGoal fullGoal = mFullGoalMap.get(subGoal.parentId);
		// A sub-goal whose parent id was not registered by addGoal is dropped without notice.
		if (fullGoal != null) {
			fullGoal.subGoals.add(subGoal);
		}
	}

	@NonNull
	public List<FullGoal> getFullGoalsList(@NonNull DateTime dateTime) {
		List<FullGoal> fullGoalsList = mDateTimeToFullGoalsList.get(dateTime);
		// The stored list is returned live, but the empty fallback is not stored, so adding to it
		// changes nothing here.
		return fullGoalsList != null ? fullGoalsList : new ArrayList<FullGoal>();
	}

	public void addFullGoal(@NonNull FullGoal fullGoal) {
		getOrCreateFullGoalsList(fullGoal.goal.date).add(fullGoal);
	}

	public void addFullGoals(@NonNull Collection<FullGoal> fullGoals) {
		for (FullGoal fullGoal : fullGoals) {
			addFullGoal(fullGoal);
		}
	}

	public void deleteFullGoal(@NonNull FullGoal fullGoal) {
		// Removal uses equals and drops the first match; a date with no list gains an empty one as
		// a side effect.
		getOrCreateFullGoalsList(fullGoal.goal.date).remove(fullGoal);
	}

	public void deleteFullGoals(@NonNull Collection<FullGoal> fullGoals) {
		for (FullGoal fullGoal : fullGoals) {
			deleteFullGoal(fullGoal);
		}
	}

	/**
	 * The goal's own date field is not changed; the caller supplies both dates.
	 */
	public void moveFullGoal(@NonNull FullGoal fullGoal, @NonNull DateTime oldDate, @NonNull DateTime newDate) {
		getOrCreateFullGoalsList(oldDate).remove(fullGoal);
		getOrCreateFullGoalsList(newDate).add(fullGoal);
	}

	public void moveFullGoals(@NonNull Collection<FullGoal> fullGoals, @NonNull DateTime oldDate, @NonNull DateTime newDate) {
		for (FullGoal fullGoal : fullGoals) {
			moveFullGoal(fullGoal, oldDate, newDate);
		}
	}

	@NonNull
	private List<FullGoal> getOrCreateFullGoalsList(@NonNull DateTime dateTime) {
		List<FullGoal> fullGoalsList = mDateTimeToFullGoalsList.get(dateTime);
		if (fullGoalsList == null) {
			fullGoalsList = new ArrayList<FullGoal>();
			mDateTimeToFullGoalsList.put(dateTime, fullGoalsList);
		}
		return fullGoalsList;
	}

	public int getFullGoalCount() {
		return mFullGoalMap.size();
	}

	public void addEvent(Event event) {
		DateTime dateFrom = event.dateRange.dateStart.getStartOfDay();
		DateTime dateTo = event.dateRange.dateEnd.getStartOfDay();
		// Both ends are inclusive: an event from the 10th at 22:00 to the 12th at 01:00 is listed
		// on the 10th, 11th and 12th. An end before the start adds it nowhere.
		for (DateTime date = dateFrom; date.lteq(dateTo); date = date.plusDays(1)) {
			List<Event> eventsForDate = mDateTimeToEventsList.get(date);
			if (eventsForDate == null) {
				eventsForDate = new ArrayList<Event>();
				mDateTimeToEventsList.put(date, eventsForDate);
			}
			eventsForDate.add(event);
		}
	}

	public void addEvents(Collection<Event> events) {
		for (Event event : events) {
			addEvent(event);
		}
	}

	public void deleteEvent(Event event) {
		DateTime dateFrom = event.dateRange.dateStart.getStartOfDay();
		DateTime dateTo = event.dateRange.dateEnd.getStartOfDay();
		// Walks the event's current range, so the range must match the one used when adding or
		// some days keep the event.
		for (DateTime date = dateFrom; date.lteq(dateTo); date = date.plusDays(1)) {
			List<Event> eventsForDate = mDateTimeToEventsList.get(date);
			if (eventsForDate != null) {
				eventsForDate.remove(event);
			}
		}
	}

	public void deleteEvents(Collection<Event> events) {
		for (Event event : events) {
			deleteEvent(event);
		}
	}

	@NonNull
	public List<Event> getEventsList(@NonNull DateTime dateTime) {
		List<Event> eventsList = mDateTimeToEventsList.get(dateTime);
		return eventsList != null ? eventsList : new ArrayList<Event>();
	}

	public int getSuccessfulDaysCount(@NonNull DateTime today) {
		int count = 0;
		for (Entry<DateTime, List<FullGoal>> entry : mDateTimeToFullGoalsList.entrySet()) {
			DateTime date = entry.getKey();
			// The key comes from the map, so this only fetches the existing list and the map is
			// not changed while it is being iterated.
			List<FullGoal> fullGoals = getOrCreateFullGoalsList(date);
			State stateForDay = State.getStateForDay(fullGoals, date, today, State.REST);
			if (stateForDay == State.SUCCESS) {
				count++;
			}
		}
		return count;
	}

	public int getFailedDaysCount(@NonNull DateTime today) {
		int count = 0;
		for (Entry<DateTime, List<FullGoal>> entry : mDateTimeToFullGoalsList.entrySet()) {
			DateTime date = entry.getKey();
			List<FullGoal> fullGoals = getOrCreateFullGoalsList(date);
			State stateForDay = State.getStateForDay(fullGoals, date, today, State.REST);
			if (stateForDay == State.FAIL) {
				count++;
			}
		}
		return count;
	}

	public int getRestfulDaysCountInRange(@NonNull DateTime from, @NonNull DateTime to, @NonNull DateTime today) {
		int count = 0;
		// from is inclusive, to exclusive, and counting stops at today: from the 1st to the 10th
		// with today the 5th checks the 1st to the 4th. Days without goals get an empty list
		// stored, which the other day counters then visit too.
		for (DateTime date = from; date.lt(to) && !date.gteq(today); date = date.plusDays(1)) {
			List<FullGoal> fullGoals = getOrCreateFullGoalsList(date);
			State stateForDay = State.getStateForDay(fullGoals, date, today, State.REST);
			if (stateForDay == State.REST) {
				count++;
			}
		}
		return count;
	}

	public int getSuccessfulGoalsCount() {
		int count = 0;
		int fullGoalsSize = mFullGoalMap.size();
		for (int i = 0; i < fullGoalsSize; i++) {
			FullGoal fullGoal = mFullGoalMap.valueAt(i);
			if (fullGoal.goal.isReached()) {
				count++;
			}
		}
		return count;
	}

	public int getFailedGoalsCount(@NonNull DateTime today) {
		int count = 0;
		int fullGoalsSize = mFullGoalMap.size();
		for (int i = 0; i < fullGoalsSize; i++) {
			FullGoal fullGoal = mFullGoalMap.valueAt(i);
			// Only goals dated strictly before today that are not reached count; today's unreached
			// goals do not.
			if (fullGoal.goal.date.lt(today) && !fullGoal.goal.isReached()) {
				count++;
			}
		}
		return count;
	}
}
