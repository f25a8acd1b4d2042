/*
 * Bundles two summaries for statistics: goal counts (successful, failed) and day counts
 * (successful, failed, restful). The constructor reads every number from a CalendarContent and
 * wraps them in GoalStat and DayResultsStat. today is the reference for the failed counts, and the
 * from–to range bounds only the restful count. All three classes define equality and hashing over
 * these counts.
 */
package ru.garvara.calendar.entities;

import hirondelle.date4j.DateTime;

public class StatsInfo {

	/**
	 * A pair of final goal counts; equality and hash cover both counts.
	 */
	public static class GoalStat {
		public final int successfulGoalsCount;
		public final int failedGoalsCount;

		public GoalStat(int successfulGoalsCount, int failedGoalsCount) {
			this.successfulGoalsCount = successfulGoalsCount;
			this.failedGoalsCount = failedGoalsCount;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + successfulGoalsCount;
			result = prime * result + failedGoalsCount;

			return result;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = true;

			result = result && (this == obj);
			// result ends true when obj is this object or a non-null object of exactly this class,
			// and only then are the counts compared.
			result = result || ((obj != null) && (getClass() == obj.getClass()));

			if (result && (this != obj)) {
				GoalStat other = (GoalStat) obj;

				result = (successfulGoalsCount == other.successfulGoalsCount);
				result = result && (failedGoalsCount == other.failedGoalsCount);
			}

			return result;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + " [successfulGoalsCount=" + successfulGoalsCount + ", failedGoalsCount=" + failedGoalsCount + "]";
		}

	}

	public static class DayResultsStat {
		public final int successfulDaysCount;
		public final int failedDaysCount;
		public final int restfulDaysCount;

		/**
		 * The parameter order is successful, failed, restful, which differs from the order the
		 * StatsInfo constructor computes them, so keep the arguments matched by name.
		 */
		public DayResultsStat(int successfulDaysCount, int failedDaysCount, int restfulDaysCount) {
			this.successfulDaysCount = successfulDaysCount;
			this.failedDaysCount = failedDaysCount;
			this.restfulDaysCount = restfulDaysCount;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + successfulDaysCount;
			result = prime * result + failedDaysCount;
			result = prime * result + restfulDaysCount;

			return result;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = true;

			result = result && (this == obj);
			result = result || ((obj != null) && (getClass() == obj.getClass()));

			if (result && (this != obj)) {
				DayResultsStat other = (DayResultsStat) obj;

				result = (successfulDaysCount == other.successfulDaysCount);
				result = result && (failedDaysCount == other.failedDaysCount);
				result = result && (restfulDaysCount == other.restfulDaysCount);
			}

			return result;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + " [successfulDaysCount=" + successfulDaysCount + ", failedDaysCount=" + failedDaysCount + ", restfulDaysCount=" + restfulDaysCount + "]";
		}

	}

	public final DayResultsStat dayStats;
	public final GoalStat goalStats;

	/**
	 * Passes today as both the range end and the reference day, so restful days are counted from
	 * installDate up to today.
	 */
	public StatsInfo(CalendarContent calendarContent, DateTime installDate, DateTime today) {
		this(calendarContent, installDate, today, today);
	}

	public StatsInfo(CalendarContent calendarContent, DateTime from, DateTime to, DateTime today) {
		int successfulGoalsCount = calendarContent.getSuccessfulGoalsCount();
		// The successful goal count takes no date, while the failed count depends on today.
		int failedGoalsCount = calendarContent.getFailedGoalsCount(today);
		goalStats = new StatsInfo.GoalStat(successfulGoalsCount, failedGoalsCount);

		int successfulDaysCount = calendarContent.getSuccessfulDaysCount(today);
		// Only the restful count is bounded by from and to; the successful and failed day counts
		// take today alone.
		int restfulDaysCount = calendarContent.getRestfulDaysCountInRange(from, to, today);
		int failedDaysCount = calendarContent.getFailedDaysCount(today);
		dayStats = new StatsInfo.DayResultsStat(successfulDaysCount, failedDaysCount, restfulDaysCount);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Relies on goalStats and dayStats being non-null; the only assignments, in the
		// constructor, set both to new objects.
		result = prime * result + goalStats.hashCode();
		result = prime * result + dayStats.hashCode();

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		result = result && (this == obj);
		result = result || ((obj != null) && (getClass() == obj.getClass()));

		if (result && (this != obj)) {
			StatsInfo other = (StatsInfo) obj;

			result = goalStats.equals(other.goalStats);
			result = result && dayStats.equals(other.dayStats);
		}

		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [goalStats=" + goalStats + ", dayStats=" + dayStats + "]";
	}

}
