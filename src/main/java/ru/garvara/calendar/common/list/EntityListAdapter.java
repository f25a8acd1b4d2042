/*
 * Backs a RecyclerView with one day's goals and events as rows: all goals first in the order of
 * Goal.GoalDateReachedComparator, then events sorted by id, then one bottom stub row. Each row is
 * a binder pairing its item with a view type; getItemViewType reads that type, a static factory
 * map builds the matching holder, and onBindViewHolder hands the holder back to the row's binder.
 * The flat row list is rebuilt from the separately sorted goal and event lists on each add or
 * update, and id maps find a binder for later updates and removals. Goal rows show a bottom line
 * except the last goal, so every goal change works out which rows to rebind. A StateContainer,
 * passed to every holder inside ViewHolderArgs, tracks the day's state, and its changes are
 * forwarded to the event listener.
 */
package ru.garvara.calendar.common.list;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.goals.StateContainer;
import ru.garvara.calendar.goals.single.BottomStubViewHolder;
import ru.garvara.calendar.lite.R;

public final class EntityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StateContainer.OnChangeListener {

    public static final int TYPE_FULL_GOAL = 0x01;
    public static final int TYPE_EVENT = 0x02;
    public static final int TYPE_BOTTOM_STUB = 0x03;

    /**
     * One factory per view type constant; every type a binder can carry must have an entry here,
     * or onCreateViewHolder gets null from the map.
     */
    private static final SparseArray<ViewHolderFactory> sFactoryMap;

    private final ViewHolderArgs mViewHolderArgs;
    private final DateTime mToday;

    /**
     * Flat row list the RecyclerView sees: goal binders, then event binders, then
     * mBottomStubBinder. Every position passed to a notify call is an index into this list.
     */
    private final List<ViewHolderBinder> mViewHolderBinders;
    /**
     * Kept sorted on its own so the goal block can be rebuilt in order; its last element is the
     * goal whose bottom line is hidden.
     */
    private final List<FullGoalViewHolderBinder> mFullGoalViewHolderBinders;
    private final List<EventViewHolderBinder> mEventViewHolderBinders;
    /**
     * Goal id to binder, used by updateFullGoal and removeFullGoal to find a goal's row; a second
     * goal with the same id would replace the earlier entry here.
     */
    private final Map<Long, FullGoalViewHolderBinder> mFullGoalBinderMap;
    private final Map<Long, EventViewHolderBinder> mEventBinderMap;
    private final FullGoalBinderComparator mFullGoalBinderComparator;
    private final EventBinderComparator mEventBinderComparator;
    /**
     * A single stub binder with a null item, appended as the final row on every rebuild.
     */
    private final BottomStubBinder mBottomStubBinder;

    static {
        sFactoryMap = new SparseArray<>();
        sFactoryMap.put(TYPE_FULL_GOAL, new FullGoalViewHolderFactory());
        sFactoryMap.put(TYPE_EVENT, new EventViewHolderFactory());
        sFactoryMap.put(TYPE_BOTTOM_STUB, new BottomStubHolderFactory());
    }

    /**
     * Starts with no rows at all, not even the stub, until setData is called. The listener gets
     * day state changes through onStateChanged and is also handed to every holder inside
     * ViewHolderArgs.
     */
    public EntityListAdapter(EntityListEventListener eventListener, DateTime today,
                             ContextMenuEntities contextMenuEntities) {
        final StateContainer stateContainer = new StateContainer();
        // Registering here lets onStateChanged forward the container's changes to the event
        // listener.
        stateContainer.registerOnChangeListener(this);

        mViewHolderArgs = new ViewHolderArgs(eventListener, stateContainer, contextMenuEntities);
        mToday = today;

        mViewHolderBinders = new ArrayList<>();
        mFullGoalViewHolderBinders = new ArrayList<>();
        mEventViewHolderBinders = new ArrayList<>();
        mFullGoalBinderMap = new HashMap<>();
        mEventBinderMap = new HashMap<>();

        mFullGoalBinderComparator = new FullGoalBinderComparator();
        mEventBinderComparator = new EventBinderComparator();
        mBottomStubBinder = new BottomStubBinder(null);
    }

    /**
     * Replaces all rows. Goal binders start with the bottom line shown and only the last goal
     * after sorting has it hidden; the flat list is then rebuilt and the whole list redrawn before
     * the state container receives the goals. dateTime goes only to the state container, while
     * binders use mToday.
     */
    public void setData(List<FullGoal> fullGoals, List<Event> events, DateTime dateTime) {
        mViewHolderBinders.clear();
        mFullGoalViewHolderBinders.clear();
        mEventViewHolderBinders.clear();
        mFullGoalBinderMap.clear();
        mEventBinderMap.clear();

        for (FullGoal fullGoal : fullGoals) {
            final FullGoalViewHolderBinder binder = new FullGoalViewHolderBinder(fullGoal, mToday, true);
            mFullGoalViewHolderBinders.add(binder);
            mFullGoalBinderMap.put(fullGoal.goal.id, binder);
        }
        Collections.sort(mFullGoalViewHolderBinders, mFullGoalBinderComparator);
        final FullGoalViewHolderBinder lastGoalBinder = getLastGoalViewHolderBinder();
        if (lastGoalBinder != null) {
            lastGoalBinder.setBottomLineVisible(false);
        }

        for (Event event : events) {
            final EventViewHolderBinder binder = new EventViewHolderBinder(event);
            mEventViewHolderBinders.add(binder);
            mEventBinderMap.put(event.id, binder);
        }
        Collections.sort(mEventViewHolderBinders, mEventBinderComparator);

        mViewHolderBinders.addAll(mFullGoalViewHolderBinders);
        mViewHolderBinders.addAll(mEventViewHolderBinders);
        mViewHolderBinders.add(mBottomStubBinder);

        notifyDataSetChanged();
        mViewHolderArgs.stateContainer.setData(fullGoals, dateTime, mToday);
    }

    /**
     * Returns null when there are no goals; callers pass that null to indexOf, which then gives
     * -1.
     */
    private FullGoalViewHolderBinder getLastGoalViewHolderBinder() {
        FullGoalViewHolderBinder lastBinder = null;
        final int size = mFullGoalViewHolderBinders.size();
        if (size > 0) {
            lastBinder = mFullGoalViewHolderBinders.get(size - 1);
        }
        return lastBinder;
    }

    /**
     * Inserts one goal at its sorted place. The old last goal's position is read before the
     * rebuild; if the new row lands after it, the new row becomes last and hides its line, and the
     * old last row is rebound with its line shown. Example: goals at 0..2, new one lands at 3: row
     * 3 hidden, row 2 rebound shown; if it lands at 1, the old last moves to 3 still hidden and no
     * other row changes.
     */
    public void addFullGoal(FullGoal fullGoal) {
        final FullGoalViewHolderBinder lastBinder = getLastGoalViewHolderBinder();
        final int lastGoalPosition = mViewHolderBinders.indexOf(lastBinder);
        final FullGoalViewHolderBinder freshBinder = new FullGoalViewHolderBinder(fullGoal, mToday, true);

        mFullGoalViewHolderBinders.add(freshBinder);
        mFullGoalBinderMap.put(fullGoal.goal.id, freshBinder);
        // Collections.sort is stable and the new binder was appended at the end, so a goal that
        // ties with existing ones sorts after them.
        Collections.sort(mFullGoalViewHolderBinders, mFullGoalBinderComparator);
        mViewHolderBinders.clear();
        mViewHolderBinders.addAll(mFullGoalViewHolderBinders);
        mViewHolderBinders.addAll(mEventViewHolderBinders);
        mViewHolderBinders.add(mBottomStubBinder);

        final int insertedPosition = mViewHolderBinders.indexOf(freshBinder);
        final Set<Integer> changedPositions = new HashSet<>();

        // With no goals before, lastGoalPosition is -1, so the new row at 0 counts as last;
        // lastBinder is null and no other row is rebound.
        if (insertedPosition - lastGoalPosition > 0) {
            freshBinder.setBottomLineVisible(false);
            if (lastBinder != null) {
                changedPositions.add(lastGoalPosition);
            }
        }

        super.notifyItemInserted(insertedPosition);
        // One goal was added, so the new last position is one past the old one; the old last row
        // then compares unequal and gets its line back.
        applyChangesToGoalBinders(changedPositions, lastGoalPosition + 1);
        mViewHolderArgs.stateContainer.addOrUpdateFullGoal(fullGoal);
    }

    public void addFullGoals(Collection<FullGoal> fullGoals) {
        for (FullGoal fullGoal : fullGoals) {
            addFullGoal(fullGoal);
        }
    }

    /**
     * Re-sorts the existing goal binders and moves the row of the goal with this id if its place
     * changed; the id must already be present. The goal count is unchanged, so lastGoalPosition
     * stays valid. The updated row is always rebound; after a move the row now at its old position
     * holds another goal and is rebound too, and a move into the last slot also rebinds the former
     * last row just above it. Example: goals 0..3, goal at 1 moves to 3: rows 3, 1 and 2 rebound,
     * 3 hidden, 1 and 2 shown.
     */
    public void updateFullGoal(FullGoal fullGoal) {
        final FullGoalViewHolderBinder lastBinder = getLastGoalViewHolderBinder();
        final FullGoalViewHolderBinder updatingBinder = mFullGoalBinderMap.get(fullGoal.goal.id);
        final int lastGoalPosition = mViewHolderBinders.indexOf(lastBinder);
        final int oldPosition = mViewHolderBinders.indexOf(updatingBinder);

        Collections.sort(mFullGoalViewHolderBinders, mFullGoalBinderComparator);
        mViewHolderBinders.clear();
        mViewHolderBinders.addAll(mFullGoalViewHolderBinders);
        mViewHolderBinders.addAll(mEventViewHolderBinders);
        mViewHolderBinders.add(mBottomStubBinder);
        final int newPosition = mViewHolderBinders.indexOf(updatingBinder);

        final Set<Integer> changedPositions = new HashSet<>();
        changedPositions.add(newPosition);

        if (oldPosition != newPosition) {
            super.notifyItemMoved(oldPosition, newPosition);
            changedPositions.add(oldPosition);
            if (newPosition == lastGoalPosition) {
                // newPosition is at least 1 here, since a move needs two or more goals.
                changedPositions.add(newPosition - 1);
            }
        }
        applyChangesToGoalBinders(changedPositions, lastGoalPosition);
        mViewHolderArgs.stateContainer.addOrUpdateFullGoal(fullGoal);
    }

    /**
     * Removes the row of the goal with this id, which must be present; otherwise deletedPosition
     * is -1 and the removal by index throws. Positions are read before removing, and
     * newLastGoalPosition is one below the old last. Example: goals 0..2, remove 2: row 1 becomes
     * last and is rebound hidden; removing 1 instead changes no lines.
     */
    public void removeFullGoal(FullGoal fullGoal) {
        final FullGoalViewHolderBinder lastBinder = getLastGoalViewHolderBinder();
        final int newLastGoalPosition = mViewHolderBinders.indexOf(lastBinder) - 1;
        final FullGoalViewHolderBinder removingBinder = mFullGoalBinderMap.get(fullGoal.goal.id);
        final int deletedPosition = mViewHolderBinders.indexOf(removingBinder);
        mFullGoalBinderMap.remove(fullGoal.goal.id);
        mFullGoalViewHolderBinders.remove(removingBinder);
        // remove(int) is used, so this removes by position, not by object.
        mViewHolderBinders.remove(deletedPosition);
        super.notifyItemRemoved(deletedPosition);
        final Set<Integer> changedPositions = new HashSet<>();
        if (lastBinder == removingBinder) {
            // A removed last goal at position 0 was the only goal, leaving no row to update.
            if (deletedPosition > 0) {
                changedPositions.add(newLastGoalPosition);
            }
        }
        // After removing the first of several goals, the new first row is rebound, with its line
        // hidden only if it is now the only goal.
        if (deletedPosition == 0 && !mFullGoalViewHolderBinders.isEmpty()) {
            changedPositions.add(0);
        }
        applyChangesToGoalBinders(changedPositions, newLastGoalPosition);
        mViewHolderArgs.stateContainer.removeFullGoal(fullGoal);
    }

    public void removeFullGoals(Collection<FullGoal> fullGoals) {
        for (FullGoal fullGoal : fullGoals) {
            removeFullGoal(fullGoal);
        }
    }

    /**
     * Each position must hold a goal binder or the cast fails. A row gets its line shown unless it
     * sits at lastGoalPosition; the flag only reaches the screen on the next bind, which
     * notifyItemChanged triggers.
     */
    private void applyChangesToGoalBinders(Set<Integer> changedPositions, int lastGoalPosition) {
        for (Integer changedPosition : changedPositions) {
            final FullGoalViewHolderBinder binder = (FullGoalViewHolderBinder) mViewHolderBinders.get(changedPosition);
            binder.setBottomLineVisible(changedPosition != lastGoalPosition);
            super.notifyItemChanged(changedPosition);
        }
    }

    /**
     * Events follow every goal, so adding one leaves goal rows and their lines untouched and only
     * the inserted position is notified.
     */
    public void addEvent(Event event) {
        mViewHolderBinders.clear();
        mViewHolderBinders.addAll(mFullGoalViewHolderBinders);
        final EventViewHolderBinder binder = new EventViewHolderBinder(event);
        mEventViewHolderBinders.add(binder);
        mEventBinderMap.put(event.id, binder);
        Collections.sort(mEventViewHolderBinders, mEventBinderComparator);
        mViewHolderBinders.addAll(mEventViewHolderBinders);
        mViewHolderBinders.add(mBottomStubBinder);
        final int insertedPosition = mViewHolderBinders.indexOf(binder);
        super.notifyItemInserted(insertedPosition);
    }

    public void addEvents(Collection<Event> events) {
        for (Event event : events) {
            addEvent(event);
        }
    }

    /**
     * The event id must be in the map; otherwise position is -1 and the removal by index throws.
     * No other rows need rebinding.
     */
    public void removeEvent(Event event) {
        final EventViewHolderBinder binder = mEventBinderMap.get(event.id);
        final int position = mViewHolderBinders.indexOf(binder);
        mEventBinderMap.remove(event.id);
        mEventViewHolderBinders.remove(binder);
        mViewHolderBinders.remove(position);
        super.notifyItemRemoved(position);
    }

    public void removeEvents(Collection<Event> events) {
        for (Event event : events) {
            removeEvent(event);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The shared state container is cleared on every attach, and this adapter is registered on
        // it again.
        mViewHolderArgs.stateContainer.clear();
        mViewHolderArgs.stateContainer.registerOnChangeListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mViewHolderArgs.stateContainer.clear();
    }

    @Override
    public int getItemCount() {
        return mViewHolderBinders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mViewHolderBinders.get(position).mType;
    }

    /**
     * Returns a FullGoal or an Event, or null for the bottom stub. The caller's variable type is
     * the cast, so it must match the row's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        return (T) mViewHolderBinders.get(position).mItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a TYPE_ constant taken from a binder's mType, which are the keys of
        // sFactoryMap.
        final ViewHolderFactory factory = sFactoryMap.get(viewType);
        return factory.onCreateViewHolder(parent, mViewHolderArgs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter does not check the holder class; each binder casts the holder to the class
        // its own type's factory creates.
        final ViewHolderBinder binder = mViewHolderBinders.get(position);
        binder.onBindViewHolder(holder);
    }

    public State getDayState() {
        return mViewHolderArgs.stateContainer.getState();
    }

    /**
     * Passes this adapter as the source, so a listener can tell which list's day state changed.
     */
    @Override
    public void onStateChanged(StateContainer sender, State newState) {
        mViewHolderArgs.eventListener.onDayStateChange(this, newState);
    }

    /**
     * Row model: the item shown, and the view type used both for picking a factory and for the
     * binder's casts.
     */
    private static abstract class ViewHolderBinder {
        protected final Object mItem;
        protected final int mType;

        public ViewHolderBinder(Object item, int type) {
            mItem = item;
            mType = type;
        }

        public abstract void onBindViewHolder(RecyclerView.ViewHolder holder);
    }

    private interface ViewHolderFactory {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ViewHolderArgs viewHolderArgs);
    }

    private static class BottomStubBinder extends ViewHolderBinder {

        public BottomStubBinder(Object item) {
            super(item, TYPE_BOTTOM_STUB);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder) {
            // Nothing to do here
        }
    }

    private static class BottomStubHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ViewHolderArgs viewHolderArgs) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.bottom_stub, parent, false);
            return new BottomStubViewHolder(itemView);
        }
    }

    private static class EventViewHolderBinder extends ViewHolderBinder {

        public EventViewHolderBinder(Event item) {
            super(item, TYPE_EVENT);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder) {
            final EventViewHolder eventHolder = ((EventViewHolder) holder);
            final Event event = (Event) mItem;
            eventHolder.bindView(event);
        }
    }

    private static class EventViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ViewHolderArgs viewHolderArgs) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.event_list_item, parent, false);
            return new EventViewHolder(view, viewHolderArgs);
        }
    }

    private static class FullGoalViewHolderBinder extends ViewHolderBinder {

        private final DateTime mToday;
        /**
         * Changes after creation through setBottomLineVisible; the row shows the new value only on
         * its next bind.
         */
        private boolean mBottomLineVisible;

        public FullGoalViewHolderBinder(FullGoal item, DateTime today, boolean bottomLineVisible) {
            super(item, TYPE_FULL_GOAL);
            mToday = today;
            mBottomLineVisible = bottomLineVisible;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder) {
            final FullGoalViewHolder goalHolder = ((FullGoalViewHolder) holder);
            final FullGoal fullGoal = (FullGoal) mItem;
            goalHolder.bindView(fullGoal, mToday, mBottomLineVisible);
        }

        public void setBottomLineVisible(boolean bottomLineVisible) {
            this.mBottomLineVisible = bottomLineVisible;
        }
    }

    private static class FullGoalViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ViewHolderArgs viewHolderArgs) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.goal_list_item, parent, false);
            return new FullGoalViewHolder(view, viewHolderArgs);
        }
    }

    /**
     * Orders events by ascending id; ids 7 and 3 give 3 then 7.
     */
    private class EventBinderComparator implements Comparator<EventViewHolderBinder>, Serializable {
        private static final long serialVersionUID = -7697862257573388533L;

        @Override
        public int compare(EventViewHolderBinder lhs, EventViewHolderBinder rhs) {
            final Event lhsEvent = (Event) lhs.mItem;
            final Event rhsEvent = (Event) rhs.mItem;

            return Long.valueOf(lhsEvent.id).compareTo(rhsEvent.id);
        }
    }

    /**
     * Compares goal rows only through their inner Goal, using Goal.GoalDateReachedComparator.
     */
    private class FullGoalBinderComparator implements Comparator<FullGoalViewHolderBinder>, Serializable {
        private static final long serialVersionUID = -7697862257573388533L;

        private final Goal.GoalDateReachedComparator mInnerComparator;

        public FullGoalBinderComparator() {
            mInnerComparator = new Goal.GoalDateReachedComparator();
        }

        @Override
        public int compare(FullGoalViewHolderBinder lhs, FullGoalViewHolderBinder rhs) {
            final FullGoal lhsFullGoal = (FullGoal) lhs.mItem;
            final FullGoal rhsFullGoal = (FullGoal) rhs.mItem;

            return mInnerComparator.compare(lhsFullGoal.goal, rhsFullGoal.goal);
        }
    }
}
