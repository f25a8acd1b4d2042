/*
 * Classifies goals and calendar days into display states and maps each state to colour and circle
 * drawable resource ids. The static getters pick a state from goals' reached flags and from how a
 * date compares with today. getColor and getDarkColor turn the stored colour ids into colour
 * values through a Context's resources.
 */
package ru.garvara.calendar.entities;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.Collection;

import ru.garvara.calendar.lite.R;

public enum State {

	PROCESS(
			R.color.color_primary_process_default,
			R.color.color_primary_dark_process,

			R.drawable.circle_process_default,
			R.drawable.circle_process_selected,
			R.drawable.circle_process_disabled),

	FAIL(
			R.color.color_primary_fail_default,
			R.color.color_primary_dark_fail,

			R.drawable.circle_fail_default,
			R.drawable.circle_fail_selected,
			R.drawable.circle_fail_disabled),

	SUCCESS(
			R.color.color_primary_success_default,
			R.color.color_primary_dark_success,

			R.drawable.circle_success_default,
			R.drawable.circle_success_selected,
			R.drawable.circle_success_disabled),

	/**
	 * REST reuses every PROCESS resource, so the two look the same wherever only these ids are
	 * used.
	 */
	REST(
			R.color.color_primary_process_default,
			R.color.color_primary_dark_process,

			R.drawable.circle_process_default,
			R.drawable.circle_process_selected,
			R.drawable.circle_process_disabled),

	/**
	 * DELAY stores 0 for both its selected and disabled circle ids, so code reading those ids for
	 * DELAY gets 0.
	 */
	DELAY(R.color.color_primary_delay_default,
			R.color.color_primary_dark_delay,

			R.drawable.circle_delay_default,
			0,
			0);

	public final int rawColor;
	public final int rawDarkColor;

	public final int defaultCircleResId;
	public final int selectedCircleResId;
	public final int disableCircleResId;

	private State(int rawColor,
	              int rawDarkColor,

	              int defaultCircleResId,
	              int selectedCircleResId,
	              int disableCircleResId) {
		this.rawColor = rawColor;
		this.rawDarkColor = rawDarkColor;

		this.defaultCircleResId = defaultCircleResId;
		this.selectedCircleResId = selectedCircleResId;
		this.disableCircleResId = disableCircleResId;
	}

	public static State getStateForGoal(Goal goal, DateTime today) {
		State state;

		if (goal.isReached()) {
			state = SUCCESS;
		} else {
			// lt is strict, so a goal dated today stays PROCESS; only a date before today gives
			// FAIL.
			boolean dateExceed = goal.date.lt(today);
			if (dateExceed) {
				state = FAIL;
			} else {
				state = PROCESS;
			}
		}

		return state;
	}

	/**
	 * Arranges the states the other way round from getStateForGoal: an unreached goal gives
	 * SUCCESS, and a reached goal gives FAIL if its date is before today, otherwise PROCESS.
	 */
	public static State getCounterStateForGoal(Goal goal, DateTime today) {
		State state;

		if (goal.isReached()) {
			boolean dateExceed = goal.date.lt(today);
			if (dateExceed) {
				state = FAIL;
			} else {
				state = PROCESS;
			}
		} else {
			state = SUCCESS;
		}

		return state;
	}

	/**
	 * Returns null for an empty collection and SUCCESS when every goal is reached. Otherwise the
	 * result is FAIL or PROCESS, depending only on whether the given day is before today; goal
	 * dates are not read.
	 */
	public static State getStateForDay(Collection<FullGoal> fullGoals, DateTime date, DateTime today) {
		State state = null;

		if (!fullGoals.isEmpty()) {
			state = SUCCESS;

			for (FullGoal fullGoal : fullGoals) {
				if (!(fullGoal.goal.isReached())) {
					boolean dateExceed = date.lt(today);
					if (dateExceed) {
						state = FAIL;
					} else {
						state = PROCESS;
					}

					// The first unreached goal settles the result, since any unreached goal gives
					// the same answer for the same day.
					break;
				}
			}
		}

		return state;
	}

	/**
	 * For example, an empty collection with fallback REST yields REST instead of null.
	 */
	public static State getStateForDay(Collection<FullGoal> fullGoals, DateTime date, DateTime today, State fallback) {
		State state = getStateForDay(fullGoals, date, today);
		if (state == null) {
			state = fallback;
		}

		return state;
	}

	public int getColor(Context context) {
		return context.getResources().getColor(rawColor);
	}

	public int getDarkColor(Context context) {
		return context.getResources().getColor(rawDarkColor);
	}

}
