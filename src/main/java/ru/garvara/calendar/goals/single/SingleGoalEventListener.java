/*
 * Extends the single-entity controller with goal-screen callbacks. Each position is the adapter
 * position reported by a row holder.
 */
package ru.garvara.calendar.goals.single;

import ru.garvara.calendar.common.single.ISingleEntityController;

public interface SingleGoalEventListener extends ISingleEntityController {

    void onGoalReachedStatusChanged(int position, boolean reached);

    void onSubGoalReachedStatusChanged(int position, boolean reached);

    void onDeleteSubGoal(int position);

}
