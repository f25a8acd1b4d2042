/*
 * Turns one FullEvent into a list of typed rows for a RecyclerView. setFullEvent rebuilds an
 * ordered list of binders, each pairing a model object with a view type and the edit flag, and a
 * binder's index in that list is its adapter position. onCreateViewHolder picks a factory from a
 * static map keyed by view type. onBindViewHolder hands the holder to the binder at that position,
 * which casts the holder and fills it. Reminder rows can later be added, refreshed or removed one
 * at a time, and RecyclerView is notified of each single change.
 */
package ru.garvara.calendar.events.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.common.single.ChangeDateRangeHolder;
import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.entities.DateRange;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.goals.single.BottomStubViewHolder;
import ru.garvara.calendar.lite.R;

/**
 * Adapter to display an event. Consists of the event, headers, date range, color, reminders and description
 */
public class FullEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: each needs a factory in sFactoryMap, and that factory must build the holder
     * class its binder casts to.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_CHANGE_DATE_RANGE = 3;
    public static final int TYPE_CHANGE_COLOR = 4;
    public static final int TYPE_REMINDER = 5;
    public static final int TYPE_ADD_REMINDER = 6;
    public static final int TYPE_EVENT_DESCRIPTION = 7;
    public static final int TYPE_BOTTOM_STUB = 8;

    /**
     * Shared by all adapter instances, filled once when the class loads and only read afterwards.
     */
    private static final SparseArray<ViewHolderFactory> sFactoryMap = new SparseArray<>();

    static {
        // Header rows and the add-reminder row share one holder class but use different layouts.
        sFactoryMap.put(TYPE_HEADER, new SimpleTextViewHolderFactory(R.layout.header_item));
        sFactoryMap.put(TYPE_EVENT, new EventHolderFactory());
        sFactoryMap.put(TYPE_CHANGE_DATE_RANGE, new ChangeDateHolderFactory());
        sFactoryMap.put(TYPE_CHANGE_COLOR, new ChangeColorHolderFactory());
        sFactoryMap.put(TYPE_REMINDER, new ReminderHolderFactory());
        sFactoryMap.put(TYPE_ADD_REMINDER, new SimpleTextViewHolderFactory(R.layout.add_entity_list_item));
        sFactoryMap.put(TYPE_EVENT_DESCRIPTION, new EventDescriptionHolderFactory());
        sFactoryMap.put(TYPE_BOTTOM_STUB, new BottomStubHolderFactory());
    }

    private final ISingleEntityController mEventListener;
    /**
     * Row model with one binder per row in display order; getItemCount, getItemViewType and
     * getItem all read it.
     */
    private final List<ViewHolderBinder> mBinders;

    public FullEventAdapter(ISingleEntityController eventListener) {
        mEventListener = eventListener;
        mBinders = new ArrayList<>();
    }

    public void setFullEvent( Context context, FullEvent fullEvent, boolean editMode ) {
        mBinders.clear();

        // The event row always comes first and the bottom stub last. Example: edit mode with two
        // reminders gives event, date header, date range, color header, color, reminder header,
        // two reminders, add-reminder, description header, description and stub, which is 12 rows.
        // View mode with no reminders and an empty description gives only the event and the stub.
        mBinders.add( new EventBinder(fullEvent.event, editMode) );

        if ( editMode ) {
            // The date and color sections exist only in edit mode, so view mode never shows them.
            String header = context.getString(R.string.date);
            mBinders.add( new SimpleTextBinder(header, TYPE_HEADER) );
            mBinders.add( new ChangeDateRangeBinder( fullEvent.event.dateRange, editMode ));

            header = context.getString(R.string.event_color);
            mBinders.add( new SimpleTextBinder(header, TYPE_HEADER) );
            mBinders.add( new ChangeColorBinder(fullEvent.event, editMode));
        }

        // The reminder section appears when there is a reminder to show or when reminders may be
        // added.
        if ( !fullEvent.reminders.isEmpty() || editMode ) {
            String header = context.getString(R.string.reminder);
            mBinders.add( new SimpleTextBinder(header, TYPE_HEADER) );

            for (EventReminder reminder : fullEvent.reminders) {
                mBinders.add( new ReminderBinder(reminder, editMode) );
            }

            if ( editMode ) {
                header = context.getString(R.string.add_reminder);
                mBinders.add( new SimpleTextBinder(header, TYPE_ADD_REMINDER) );
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the section in view
        // mode.
        if (!TextUtils.isEmpty(fullEvent.event.description) || editMode) {
            String header = context.getString(R.string.description);
            mBinders.add( new SimpleTextBinder(header, TYPE_HEADER));

            mBinders.add( new EventDescriptionBinder(fullEvent.event, editMode) );
        }

        // The stub binds nothing, so a placeholder object fills its item slot.
        mBinders.add( new BottomStubBinder( new Object(), editMode) );

        // The whole row list was replaced, so a full refresh is needed.
        notifyDataSetChanged();
    }

    /**
     * Finds the first row of the given type and asks RecyclerView to rebind it; later rows of the
     * same type are not refreshed, and an absent type is ignored. For example, TYPE_CHANGE_COLOR
     * redraws the color row after the event's color changes, because that binder reads the color
     * at bind time.
     */
    public void updateItemOfType(int type) {
        int idx = -1;
        for (int i = 0, count = mBinders.size(); i < count; i++) {
            ViewHolderBinder binder = mBinders.get(i);
            if ( binder.mType == type ) {
                idx = i;
                break;
            }
        }

        if ( idx >= 0 ) {
            notifyItemChanged(idx);
        }
    }

    public void addReminder( EventReminder reminder ) {
        // Inserts the reminder just above the add-reminder row, so it lands after the existing
        // reminders, and the new row is always in edit mode. If no add-reminder row is found, idx
        // stays 0 and the row goes to the top.
        int idx = 0;
        for (int i = 0, count = mBinders.size(); i < count; i++) {
            if (getItemViewType(i) == TYPE_ADD_REMINDER) {
                idx = i;
                break;
            }
        }

        ViewHolderBinder binder = new ReminderBinder(reminder, true);
        mBinders.add( idx, binder );
        notifyItemInserted(idx);
    }

    public void updateReminder( EventReminder reminder ) {
        // The row is rebound from the same reminder instance, so changes made to that object
        // appear.
        int index = indexOfReminder(reminder);
        notifyItemChanged( index );
    }

    public void deleteReminder( EventReminder reminder ) {
        int index = indexOfReminder(reminder);
        // The list changes before the notify call, since RecyclerView expects the adapter to
        // already reflect the removal.
        mBinders.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Matches by reference (==), so the caller must pass the same instance the list holds. An
     * equal copy is not found. Returns -1 when nothing matches.
     */
    private int indexOfReminder( EventReminder reminder ) {
        // -1, as in FullGoalAdapter: 0 is the event's own row, which a miss must not touch.
        int index = -1;
        // Only reminder rows are examined, which keeps the cast below valid.
        for (int i = 0; i < getItemCount(); i++) {
            int type = getItemViewType(i);
            if ( type != TYPE_REMINDER ) {
                continue;
            }

            EventReminder curReminder = (EventReminder) mBinders.get(i).mItem;
            if ( curReminder == reminder ) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return mBinders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mBinders.get(position).mType;
    }

    /**
     * Returns the model behind a row: a header string, the event, the date range, a reminder or
     * the stub placeholder.
     */
    public Object getItem( int position ) {
        return mBinders.get(position).mItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ViewHolderFactory factory = sFactoryMap.get(type);
        // Every holder is offered the same controller; factories whose holders take none ignore
        // it.
        return factory.createViewHolder(viewGroup, mEventListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolderBinder binder = mBinders.get(position);
        // Binding is delegated, so only the binder knows which holder class its row uses.
        binder.bindViewHolder(viewHolder);
    }

    private static class SimpleTextBinder extends ViewHolderBinder {

        public SimpleTextBinder(String item, int type) {
            // Text rows do not use edit mode, so the flag is fixed to false.
            super(item, type, false);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            SimpleTextViewHolder textViewHolder = (SimpleTextViewHolder) viewHolder;
            String text = (String) mItem;

            textViewHolder.bindView(text);
        }
    }

    private static class EventBinder extends ViewHolderBinder {

        public EventBinder(Event item, boolean editMode) {
            super(item, TYPE_EVENT, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            EventHolder eventHolder = (EventHolder) viewHolder;
            Event event = (Event) mItem;

            eventHolder.bindView(event, mEditMode);
        }
    }

    private static class ChangeDateRangeBinder extends ViewHolderBinder {

        public ChangeDateRangeBinder(DateRange item, boolean editMode) {
            super(item, TYPE_CHANGE_DATE_RANGE, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ChangeDateRangeHolder dateHolder = (ChangeDateRangeHolder) viewHolder;
            DateRange range = (DateRange) mItem;

            // The editable flag is passed as true whatever mEditMode holds; this binder is only
            // created in edit mode.
            dateHolder.bindView(range.dateStart, range.dateEnd, true);
        }
    }

    private static class ChangeColorBinder extends ViewHolderBinder {

        public ChangeColorBinder(Event item, boolean editMode) {
            super(item, TYPE_CHANGE_COLOR, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ChangeColorHolder colorHolder = (ChangeColorHolder) viewHolder;
            Event event = (Event) mItem;

            int color = event.getColor();

            // The label is read from the holder's own resources at bind time, so the binder needs
            // no stored Context.
            String text = viewHolder.itemView.getResources().getString(R.string.change_color);

            colorHolder.bindView(color, text);
        }
    }

    private static class ReminderBinder extends ViewHolderBinder {

        public ReminderBinder(EventReminder item, boolean editMode) {
            super(item,TYPE_REMINDER, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ReminderHolder reminderHolder = (ReminderHolder) viewHolder;
            EventReminder reminder = (EventReminder) mItem;

            reminderHolder.bindView(reminder, mEditMode);
        }
    }

    private static class EventDescriptionBinder extends ViewHolderBinder {

        public EventDescriptionBinder(Event item, boolean editMode) {
            super(item, TYPE_EVENT_DESCRIPTION, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            EventDescriptionHolder descriptionHolder = (EventDescriptionHolder) viewHolder;
            Event event = (Event) mItem;

            descriptionHolder.bindView(event, mEditMode);
        }
    }

    private static class BottomStubBinder extends ViewHolderBinder {

        public BottomStubBinder(Object item, boolean editMode) {
            super(item, TYPE_BOTTOM_STUB, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            // Nothing to bind
        }
    }

    /**
     * Base for every row, holding the model, view type and edit flag fixed at construction; the
     * adapter reads mType and mItem directly.
     */
    private static abstract class ViewHolderBinder {

        protected final Object mItem;
        protected final int mType;
        protected final boolean mEditMode;

        public ViewHolderBinder(Object item, int type, boolean editMode) {
            mItem = item;
            mType = type;
            mEditMode = editMode;
        }

        public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Creates the holder for one view type; the controller is passed so that holders which report
     * clicks can reach it.
     */
    private interface ViewHolderFactory {
        RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener);
    }

    private static class SimpleTextViewHolderFactory implements ViewHolderFactory {

        /**
         * The layout this factory inflates: the header item or the add-reminder item.
         */
        private final int mLayoutResId;

        public SimpleTextViewHolderFactory( int layoutResId ) {
            mLayoutResId = layoutResId;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot false, RecyclerView attaches the view itself, while the parent
            // still supplies its layout params.
            View view = inflater.inflate(mLayoutResId, group, false);
            return new SimpleTextViewHolder(view, eventListener);
        }
    }

    private static class EventHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.single_entity_list_item, group, false);
            return new EventHolder(view);
        }
    }

    private static class ChangeDateHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.date_range_layout, group, false);
            return new ChangeDateRangeHolder(view, eventListener);
        }
    }

    private static class ChangeColorHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.change_color_item, group, false);
            return new ChangeColorHolder(view, eventListener);
        }
    }

    private static class ReminderHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.event_reminder_item, group, false);
            return new ReminderHolder(view, eventListener);
        }
    }

    private static class EventDescriptionHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.goal_description_item, group, false);
            return new EventDescriptionHolder(view);
        }
    }

    private static class BottomStubHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup group, ISingleEntityController eventListener) {
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.bottom_stub, group, false);
            return new BottomStubViewHolder(view);
        }
    }
}
