/*
 * Tracks which goals or events are selected for a list context menu, keyed by id, and tells
 * registered listeners after each change. A selection holds goals or events but never both,
 * because adding either kind clears the other. Each mutator records whether the selection was
 * empty before the change and passes both the old and the new emptiness to listeners, so they can
 * detect when a selection begins or ends.
 */
package ru.garvara.calendar.common.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;

public class ContextMenuEntities {

    /**
     * Keyed by goal id, so adding a goal whose id is already present replaces the stored entry
     * rather than adding a second one.
     */
    private final Map<Long, FullGoal> mSelectedFullGoals = new HashMap<>();
    private final Map<Long, Event> mSelectedEvents = new HashMap<>();
    private final List<OnChangeListener> mOnChangeListeners = new ArrayList<>();

    public boolean isEmpty() {
        return mSelectedFullGoals.isEmpty() && mSelectedEvents.isEmpty();
    }

    public Set<FullGoal> getSelectedFullGoals() {
        // Returns a new set, so callers can modify it without changing the selection.
        return new HashSet<>(mSelectedFullGoals.values());
    }

    public boolean containsFullGoal(FullGoal fullGoal) {
        return mSelectedFullGoals.containsKey(fullGoal.goal.id);
    }

    public int sizeOfFullGoals() {
        return mSelectedFullGoals.size();
    }

    public void addFullGoal(FullGoal fullGoal) {
        // Recorded before anything is cleared, so listeners compare against the state before this
        // call.
        boolean previousIsEmpty = isEmpty();
        // Example: with two events selected, adding a goal drops both events and leaves one goal,
        // so listeners receive (false, false).
        mSelectedEvents.clear();
        mSelectedFullGoals.put(fullGoal.goal.id, fullGoal);
        notifyAboutChange(previousIsEmpty);
    }

    public void removeFullGoal(FullGoal fullGoal) {
        boolean previousIsEmpty = isEmpty();
        mSelectedFullGoals.remove(fullGoal.goal.id);
        // Listeners are notified even when the goal was not selected.
        notifyAboutChange(previousIsEmpty);
    }

    public Set<Event> getSelectedEvents() {
        return new HashSet<>(mSelectedEvents.values());
    }

    public boolean containsEvent(Event event) {
        return mSelectedEvents.containsKey(event.id);
    }

    public int sizeOfEvents() {
        return mSelectedEvents.size();
    }

    public void addEvent(Event event) {
        boolean previousIsEmpty = isEmpty();
        mSelectedFullGoals.clear();
        mSelectedEvents.put(event.id, event);
        notifyAboutChange(previousIsEmpty);
    }

    public void removeEvent(Event event) {
        boolean previousIsEmpty = isEmpty();
        mSelectedEvents.remove(event.id);
        notifyAboutChange(previousIsEmpty);
    }

    public void clear() {
        // Calling clear on an empty selection still notifies listeners, with (true, true).
        boolean previousIsEmpty = isEmpty();
        mSelectedFullGoals.clear();
        mSelectedEvents.clear();
        notifyAboutChange(previousIsEmpty);
    }

    /**
     * A listener added twice is notified twice; removeOnChangeListener removes one occurrence.
     */
    public void addOnChangeListener(OnChangeListener listener) {
        mOnChangeListeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        mOnChangeListeners.remove(listener);
    }

    /**
     * Listeners run in registration order and must not add or remove listeners from inside
     * onChangeContent, because the ArrayList iterator would then throw
     * ConcurrentModificationException.
     */
    private void notifyAboutChange(boolean previousStateIsEmpty) {
        final boolean nowEmpty = isEmpty();
        for (OnChangeListener listener : mOnChangeListeners) {
            listener.onChangeContent(this, previousStateIsEmpty, nowEmpty);
        }
    }

    public interface OnChangeListener {
        void onChangeContent(ContextMenuEntities contextMenu, boolean previousStateIsEmpty, boolean nowEmpty);
    }
}
