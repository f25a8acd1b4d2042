/*
 * Holds the full goals of one day, keyed by goal id, and keeps a State derived from them. Each
 * change to the set recomputes the state with State.getStateForDay, passing the stored day,
 * today's date and State.PROCESS. Listeners are called only when the result differs from the
 * current state.
 */
package ru.garvara.calendar.goals;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.State;

public class StateContainer {

    public interface OnChangeListener {
        public void onStateChanged(StateContainer container, State state);
    }

    private State mState;
    private DateTime mDateTime;
    private DateTime mToday;

    private final Map<Long, FullGoal> mFullGoalMap;
    /**
     * A plain list: a listener must not register during a notification, since the running loop's
     * iterator would then fail.
     */
    private final List<OnChangeListener> mOnChangeListeners;

    public StateContainer() {
        mFullGoalMap = new HashMap<>();
        mOnChangeListeners = new ArrayList<>();
    }

    public State getState() {
        return mState;
    }

    /**
     * Replaces all goals. If two goals share an id, the later one wins. The today argument is
     * stored as today's date.
     */
    public void setData(List<FullGoal> list, DateTime date, DateTime today) {
        mFullGoalMap.clear();
        for (FullGoal fullGoal : list) {
            mFullGoalMap.put(fullGoal.goal.id, fullGoal);
        }

        mDateTime = date;
        mToday = today;
        State state = State.getStateForDay(mFullGoalMap.values(), mDateTime, mToday, State.PROCESS);
        setStateInternal(state);
    }

    public void addOrUpdateFullGoal(FullGoal fullGoal) {
        // Until setData has run, the day and today fields are null and are passed on to
        // getStateForDay as such.
        mFullGoalMap.put(fullGoal.goal.id, fullGoal);
        State state = State.getStateForDay(mFullGoalMap.values(), mDateTime, mToday, State.PROCESS);
        setStateInternal(state);
    }

    public void removeFullGoal(FullGoal fullGoal) {
        mFullGoalMap.remove(fullGoal.goal.id);
        State state = State.getStateForDay(mFullGoalMap.values(), mDateTime, mToday, State.PROCESS);
        setStateInternal(state);
    }

    private void setStateInternal(State state) {
        // Compared by reference, so listeners fire only when getStateForDay returns a different
        // object. The first computation notifies unless it returns null.
        if (mState != state) {
            mState = state;

            for (OnChangeListener listener : mOnChangeListeners) {
                listener.onStateChanged(this, mState);
            }
        }
    }

    public void registerOnChangeListener(OnChangeListener listener) {
        mOnChangeListeners.add(listener);
    }

    /**
     * Removes the listeners only; the goals and the current state are kept.
     */
    public void clear() {
        mOnChangeListeners.clear();
    }
}
