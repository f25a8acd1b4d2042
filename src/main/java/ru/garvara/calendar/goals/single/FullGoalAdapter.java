/*
 * Turns one FullGoal into the flat row list of a RecyclerView, in view or edit mode. setFullGoal
 * rebuilds mBinders, one ViewHolderBinder per row holding the item, its view type and the edit
 * flag. getItemViewType reads the type from that binder, onCreateViewHolder picks the static
 * factory registered for the type in sFactoryMap, and onBindViewHolder hands the new or recycled
 * holder back to the row's binder to fill. The add, update and delete methods patch single rows by
 * scanning mBinders for a type or an identical item and sending the matching notify call, so
 * setFullGoal has to run first.
 */
package ru.garvara.calendar.goals.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.garvara.calendar.common.single.ChangeDateRangeHolder;
import ru.garvara.calendar.entities.DateRange;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.image.ImageEventListener;
import ru.garvara.calendar.image.ImageViewHolder;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.video.ThumbnailHelper;
import ru.garvara.calendar.video.VideoEventListener;
import ru.garvara.calendar.video.VideoThumbnailHolder;

public class FullGoalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types; each value is both the mType stored in a binder and the key into
     * sFactoryMap, so any type put into mBinders must also be registered in the static block
     * below.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_GOAL = 2;
    public static final int TYPE_SUBGOAL = 3;
    public static final int TYPE_ADD_SUBGOAL = 4;
    public static final int TYPE_DATE = 5;
    public static final int TYPE_CHANGE_DATE_RANGE = 6;
    public static final int TYPE_REMINDER = 7;
    public static final int TYPE_ADD_REMINDER = 8;
    public static final int TYPE_GOAL_DESCRIPTION = 9;
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_VIDEO = 11;
    public static final int TYPE_BOTTOM_STUB = 12;

    private static final SparseArray<ViewHolderFactory> sFactoryMap;

    static {
        // Shared by all adapter instances; the factories are stateless and get per-adapter
        // listeners through FactoryArgs. TYPE_ADD_SUBGOAL and TYPE_ADD_REMINDER inflate the same
        // layout but stay distinct types so addSubGoal and addReminder can tell their rows apart.
        sFactoryMap = new SparseArray<>();
        sFactoryMap.put(TYPE_HEADER, new SimpleTextHolderFactory(R.layout.header_item));
        sFactoryMap.put(TYPE_GOAL, new GoalHolderFactory());
        sFactoryMap.put(TYPE_SUBGOAL, new SubGoalHolderFactory());
        sFactoryMap.put(TYPE_ADD_SUBGOAL, new SimpleTextHolderFactory(R.layout.add_entity_list_item));
        sFactoryMap.put(TYPE_DATE, new SimpleTextHolderFactory(R.layout.date_list_item));
        sFactoryMap.put(TYPE_CHANGE_DATE_RANGE, new DateRangeHolderFactory());
        sFactoryMap.put(TYPE_REMINDER, new ReminderHolderFactory());
        sFactoryMap.put(TYPE_ADD_REMINDER, new SimpleTextHolderFactory(R.layout.add_entity_list_item));
        sFactoryMap.put(TYPE_GOAL_DESCRIPTION, new GoalDescriptionHolderFactory());
        sFactoryMap.put(TYPE_IMAGE, new ImageHolderFactory());
        sFactoryMap.put(TYPE_VIDEO, new VideoHolderFactory());
        sFactoryMap.put(TYPE_BOTTOM_STUB, new BottomStubHolderFactory());
    }

    /**
     * Row list in adapter-position order: index i here is RecyclerView position i, so every insert
     * or removal must be paired with the matching notify call.
     */
    private final List<ViewHolderBinder> mBinders;
    /**
     * Passed into every GoalBinder so the goal row is drawn relative to the same day for the
     * adapter's lifetime.
     */
    private final DateTime mToday;
    private final FactoryArgs mFactoryArgs;

    public FullGoalAdapter(SingleGoalEventListener singleGoalEventListener, ImageEventListener imageEventListener,
                           VideoEventListener videoEventListener, DateTime today) {

        // One ThumbnailHelper is created per adapter and shared by every video holder its factory
        // builds.
        mFactoryArgs = new FactoryArgs(singleGoalEventListener, imageEventListener, videoEventListener, new ThumbnailHelper());
        mToday = today;
        mBinders = new ArrayList<>();
    }

    /**
     * Rebuilds every row and refreshes the whole list. Order: goal, subgoals, then in edit mode
     * the add-subgoal row, a Date header and either the date-range picker (goal being added) or
     * the formatted date; then reminders, description, gallery and video sections; the stub last.
     * Example in view mode with two subgoals, no reminders, description "x" and no media: goal,
     * subgoal, subgoal, Description header, description, stub = 6 rows.
     */
    public void setFullGoal(Context context, FullGoal fullGoal, DateRange dateRange, boolean isEditMode) {
        // Clearing first makes repeated calls replace the list rather than append to it.
        mBinders.clear();
        Locale locale = context.getResources().getConfiguration().locale;
        String format = DateFormats.UtilDateFormats.UI_DATE_FORMAT;
        String item;

        mBinders.add(new GoalBinder(fullGoal.goal, isEditMode, mToday));

        for (SubGoal subGoal : fullGoal.subGoals) {
            mBinders.add(new SubGoalBinder(subGoal, isEditMode));
        }

        if (isEditMode) {
            item = context.getString(R.string.add_subgoal);
            mBinders.add(new SimpleTextBinder(item, TYPE_ADD_SUBGOAL));

            item = context.getString(R.string.date);
            mBinders.add(new SimpleTextBinder(item, TYPE_HEADER));

            // A goal being added gets an editable date range; an existing goal shows only a text
            // date row, which is the only row updateDate can later find.
            if (fullGoal.isGoalAdding()) {
                mBinders.add(new ChangeDateRangeBinder(dateRange, isEditMode));
            } else {
                item = CalendarHelper.convertDateTimeToString(fullGoal.goal.date, false, format, locale);
                mBinders.add(new SimpleTextBinder(item, TYPE_DATE));
            }
        }

        // The reminders section appears when there is something to show or when editing, where an
        // empty list still gets a header and an add row.
        if (!fullGoal.reminders.isEmpty() || isEditMode) {
            item = context.getString(R.string.reminder);
            mBinders.add(new SimpleTextBinder(item, TYPE_HEADER));

            for (Reminder reminder : fullGoal.reminders) {
                mBinders.add(new ReminderBinder(reminder, isEditMode));
            }

            if (isEditMode) {
                item = context.getString(R.string.add_reminder);
                mBinders.add(new SimpleTextBinder(item, TYPE_ADD_REMINDER));
            }
        }

        // The description row is kept in edit mode even for an empty description so it can be
        // filled in.
        if (!TextUtils.isEmpty(fullGoal.goal.description) || isEditMode) {
            item = context.getString(R.string.description);
            mBinders.add(new SimpleTextBinder(item, TYPE_HEADER));

            mBinders.add(new GoalDescriptionBinder(fullGoal.goal, isEditMode));
        }


        // Gallery and video sections are shown only outside edit mode and only when non-empty.
        if (!fullGoal.imageDescriptors.isEmpty() && !isEditMode) {
            item = context.getString(R.string.gallery);
            mBinders.add(new SimpleTextBinder(item, TYPE_HEADER));

            for (ImageDescriptor imageDescriptor : fullGoal.imageDescriptors) {
                mBinders.add(new ImageBinder(imageDescriptor, isEditMode));
            }
        }

        if (!fullGoal.videoDescriptors.isEmpty() && !isEditMode) {
            item = context.getString(R.string.video);
            mBinders.add(new SimpleTextBinder(item, TYPE_HEADER));

            for (VideoDescriptor videoDescriptor : fullGoal.videoDescriptors) {
                mBinders.add(new VideoBinder(videoDescriptor, isEditMode));
            }
        }

        //Add stub at bottom of list
        mBinders.add(new BottomStubBinder(new Object(), isEditMode));

        // A full refresh is needed because the row count and types may all have changed.
        notifyDataSetChanged();
    }

    /**
     * Inserts a new subgoal row directly above the add-subgoal row, pushing that row down by one.
     * The loop does not break, so the last matching index wins; if no add-subgoal row exists (view
     * mode) the position stays 0 and the row goes to the top.
     */
    public void addSubGoal(SubGoal subGoal) {
        int addSubGoalPosition = 0;
        int bindersCount = mBinders.size();

        for (int index = 0; index < bindersCount; index++) {
            int type = getItemViewType(index);
            if (type == TYPE_ADD_SUBGOAL) {
                addSubGoalPosition = index;
            }
        }

        // The new binder is created in edit mode, matching the only mode that has an add row.
        mBinders.add(addSubGoalPosition, new SubGoalBinder(subGoal, true));
        notifyItemInserted(addSubGoalPosition);
    }

    /**
     * The binder holds the subgoal by reference, so changes made to that same object appear once
     * the row is rebound; only the notify is needed.
     */
    public void updateSubGoal(SubGoal subGoal) {
        int position = getIndexOfSubGoal(subGoal);
        notifyItemChanged(position);
    }

    /**
     * The subgoal must be the very instance already in the list; otherwise the index is -1 and
     * remove throws.
     */
    public void deleteSubGoal(SubGoal subGoal) {
        int position = getIndexOfSubGoal(subGoal);
        mBinders.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the position of the subgoal row holding this exact object, compared by identity
     * rather than equals, or -1 when none matches.
     */
    private int getIndexOfSubGoal(SubGoal subGoal) {
        int index = -1;

        int bindersCount = mBinders.size();

        for (int i = 0; i < bindersCount; i++) {
            int type = getItemViewType(i);
            if (type == TYPE_SUBGOAL) {
                ViewHolderBinder binder = mBinders.get(i);
                SubGoal entity = (SubGoal) binder.mItem;
                if (entity == subGoal) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Same placement rule as addSubGoal: the reminder lands just above the last add-reminder row,
     * or at position 0 if there is none.
     */
    public void addReminder(Reminder reminder) {
        int addReminderPosition = 0;
        int bindersCount = mBinders.size();

        for (int index = 0; index < bindersCount; index++) {
            int type = getItemViewType(index);
            if (type == TYPE_ADD_REMINDER) {
                addReminderPosition = index;
            }
        }

        mBinders.add(addReminderPosition, new ReminderBinder(reminder, true));
        notifyItemInserted(addReminderPosition);
    }

    public void updateReminder(Reminder reminder) {
        int position = getIndexOfReminder(reminder);
        notifyItemChanged(position);
    }

    /**
     * As with subgoals, the reminder must be the identical object already bound, or remove(-1)
     * throws.
     */
    public void deleteReminder(Reminder reminder) {
        int position = getIndexOfReminder(reminder);
        mBinders.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Identity search over reminder rows; returns -1 when the reminder is not in the list.
     */
    private int getIndexOfReminder(Reminder reminder) {
        int index = -1;

        int bindersCount = mBinders.size();

        for (int i = 0; i < bindersCount; i++) {
            int type = getItemViewType(i);
            if (type == TYPE_REMINDER) {
                ViewHolderBinder binder = mBinders.get(i);
                Reminder entity = (Reminder) binder.mItem;
                if (entity == reminder) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Reformats the date text row in the device locale and refreshes it. It needs a TYPE_DATE row,
     * present only in edit mode for a goal not being added; without it dateIndex stays -1 and
     * get(-1) throws.
     */
    public void updateDate(Context context, DateTime date) {
        Locale locale = context.getResources().getConfiguration().locale;
        String format = DateFormats.UtilDateFormats.UI_DATE_FORMAT;

        int dateIndex = -1;
        int count = mBinders.size();
        for (int index = 0; index < count; index++) {
            ViewHolderBinder binder = mBinders.get(index);
            if (binder.mType == TYPE_DATE) {
                dateIndex = index;
                break;
            }
        }

        // The row text is an immutable String, so the binder's item is replaced instead of changed
        // in place.
        SimpleTextBinder binder = (SimpleTextBinder) mBinders.get(dateIndex);
        String text = CalendarHelper.convertDateTimeToString(date, false, format, locale);
        binder.updateItem(text);

        notifyItemChanged(dateIndex);
    }

    /**
     * Refreshes only the first row of the given type, for rows whose bound object changed outside
     * the adapter; a type with no row is ignored.
     */
    public void updateItemOfType(int updatingType) {
        int position = -1;

        int count = mBinders.size();
        for (int index = 0; index < count; index++) {
            ViewHolderBinder binder = mBinders.get(index);
            int type = binder.mType;
            if (type == updatingType) {
                position = index;
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Refreshes the row for a descriptor whose image finished loading; does nothing when no image
     * row holds that exact object, as in edit mode where images are not listed.
     */
    public void onImageLoaded(ImageDescriptor descriptor) {
        int position = getIndexOfImageDescriptor(descriptor);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private int getIndexOfImageDescriptor(ImageDescriptor descriptor) {
        int index = -1;

        int bindersCount = mBinders.size();

        for (int i = 0; i < bindersCount; i++) {
            int type = getItemViewType(i);
            if (type == TYPE_IMAGE) {
                ViewHolderBinder binder = mBinders.get(i);
                ImageDescriptor entity = (ImageDescriptor) binder.mItem;
                if (entity == descriptor) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Returns the raw bound object: a String for header and text rows, a plain Object for the
     * stub.
     */
    public Object getItem(int position) {
        return mBinders.get(position).mItem;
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
     * The view type comes from the same binder that will later bind the holder, so each binder's
     * cast in bindViewHolder receives the holder type its factory builds.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderFactory factory = sFactoryMap.get(viewType);
        return factory.createViewHolder(parent, mFactoryArgs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderBinder binder = mBinders.get(position);
        binder.bindViewHolder(holder);
    }

    /**
     * Bundle passed to every factory; the factories are static, so listeners and the shared
     * ThumbnailHelper reach new holders only through here.
     */
    private static class FactoryArgs {
        public final SingleGoalEventListener singleGoalEventListener;
        public final ImageEventListener imageEventListener;
        public final ThumbnailHelper thumbnailHelper;
        public final VideoEventListener videoEventListener;

        private FactoryArgs(SingleGoalEventListener singleGoalEventListener,
                            ImageEventListener imageEventListener, VideoEventListener videoEventListener,
                            ThumbnailHelper thumbnailHelper) {
            this.singleGoalEventListener = singleGoalEventListener;
            this.imageEventListener = imageEventListener;
            this.videoEventListener = videoEventListener;
            this.thumbnailHelper = thumbnailHelper;
        }
    }

    /**
     * Used for every plain text row (headers, dates, add rows), differing only by layout; its
     * holders get the goal listener.
     */
    private static class SimpleTextHolderFactory implements ViewHolderFactory {
        private final int mLayoutResId;

        public SimpleTextHolderFactory(int layoutResId) {
            mLayoutResId = layoutResId;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds item views to the parent itself; the
            // parent is still given so layout parameters resolve. All factories below inflate the
            // same way.
            View itemView = inflater.inflate(mLayoutResId, parent, false);
            return new SimpleTextViewHolder(itemView, args.singleGoalEventListener);
        }
    }

    private static class GoalHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.single_entity_list_item, parent, false);
            return new GoalHolder(itemView, args.singleGoalEventListener);
        }
    }

    private static class SubGoalHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.subgoal_list_item, parent, false);
            return new SubGoalHolder(itemView, args.singleGoalEventListener);
        }
    }

    private static class ReminderHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.reminder_list_item, parent, false);
            return new ReminderHolder(itemView, args.singleGoalEventListener);
        }
    }

    /**
     * The description holder takes no listener.
     */
    private static class GoalDescriptionHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.goal_description_item, parent, false);
            return new GoalDescriptionHolder(itemView);
        }
    }

    private static class DateRangeHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.date_range_layout, parent, false);
            return new ChangeDateRangeHolder(itemView, args.singleGoalEventListener);
        }
    }

    private static class ImageHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.photo_list_item, parent, false);
            return new ImageViewHolder(itemView, args.imageEventListener);
        }
    }

    private static class VideoHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.video_list_item, parent, false);
            return new VideoThumbnailHolder(itemView, args.videoEventListener, args.thumbnailHelper);
        }
    }

    /**
     * Inflates the stub layout; its holder takes neither a listener nor data.
     */
    private static class BottomStubHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.bottom_stub, parent, false);
            return new BottomStubViewHolder(itemView);
        }
    }

    ////////////////////////Binders//////////////////////////

    private static abstract class ViewHolderBinder {
        /**
         * Row item; not final only so SimpleTextBinder.updateItem can replace it. The search
         * methods compare it by identity.
         */
        protected Object mItem;
        protected final int mType;
        protected final boolean mEditMode;

        public ViewHolderBinder(Object item, int type, boolean isEditMode) {
            mItem = item;
            mType = type;
            mEditMode = isEditMode;
        }

        /**
         * Called on every bind, for fresh and recycled holders alike, so it must set every view
         * the row shows.
         */
        public abstract void bindViewHolder(RecyclerView.ViewHolder holder);
    }

    /**
     * Text rows always carry editMode false; the row text is both the item and what is shown.
     */
    private static class SimpleTextBinder extends ViewHolderBinder {
        public SimpleTextBinder(String item, int type) {
            super(item, type, false);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            SimpleTextViewHolder simpleHolder = (SimpleTextViewHolder) holder;
            simpleHolder.bindView((String) mItem);
        }

        public void updateItem(String item) {
            mItem = item;
        }
    }

    /**
     * Carries today's date alongside the goal because the goal holder binds with it.
     */
    private static class GoalBinder extends ViewHolderBinder {
        private final DateTime mToday;

        public GoalBinder(Goal item, boolean editMode, DateTime today) {
            super(item, TYPE_GOAL, editMode);
            mToday = today;
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            GoalHolder goalHolder = (GoalHolder) holder;
            Goal goal = (Goal) mItem;
            goalHolder.bindView(goal, mToday, mEditMode);
        }
    }

    private static class SubGoalBinder extends ViewHolderBinder {
        public SubGoalBinder(SubGoal item, boolean editMode) {
            super(item, TYPE_SUBGOAL, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            SubGoalHolder subGoalHolder = (SubGoalHolder) holder;
            SubGoal subGoal = (SubGoal) mItem;
            subGoalHolder.bindView(subGoal, mEditMode);
        }
    }

    private static class ReminderBinder extends ViewHolderBinder {
        public ReminderBinder(Reminder item, boolean editMode) {
            super(item, TYPE_REMINDER, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            ReminderHolder reminderHolder = (ReminderHolder) holder;
            reminderHolder.bindView((Reminder) mItem, mEditMode);
        }
    }

    private static class GoalDescriptionBinder extends ViewHolderBinder {
        public GoalDescriptionBinder(Goal item, boolean editMode) {
            super(item, TYPE_GOAL_DESCRIPTION, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            GoalDescriptionHolder goalHolder = (GoalDescriptionHolder) holder;
            goalHolder.bindView((Goal) mItem, mEditMode);
        }
    }

    private static class ChangeDateRangeBinder extends ViewHolderBinder {
        public ChangeDateRangeBinder(DateRange item, boolean editMode) {
            super(item, TYPE_CHANGE_DATE_RANGE, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            ChangeDateRangeHolder dateHolder = (ChangeDateRangeHolder) holder;
            DateRange dateRange = (DateRange) mItem;
            dateHolder.bindView(dateRange.dateStart, dateRange.dateEnd, false);
        }
    }

    private static class ImageBinder extends ViewHolderBinder {
        public ImageBinder(ImageDescriptor item, boolean editMode) {
            super(item, TYPE_IMAGE, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            ImageViewHolder castedHolder = (ImageViewHolder) holder;
            castedHolder.bindView((ImageDescriptor) mItem);
        }
    }

    /**
     * Only the YouTube id of the descriptor reaches the holder.
     */
    private static class VideoBinder extends ViewHolderBinder {
        public VideoBinder(VideoDescriptor item, boolean editMode) {
            super(item, TYPE_VIDEO, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            VideoThumbnailHolder castedHolder = (VideoThumbnailHolder) holder;
            VideoDescriptor descriptor = (VideoDescriptor) mItem;
            castedHolder.bindView(descriptor.youtubeId);
        }
    }

    /**
     * The stub's item is a fresh Object that no search matches, so the row can only be rebuilt
     * through setFullGoal.
     */
    private static class BottomStubBinder extends ViewHolderBinder {
        public BottomStubBinder(Object item, boolean editMode) {
            super(item, TYPE_BOTTOM_STUB, editMode);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            return;
        }
    }

    /**
     * Creates the holder for one view type; implementations take the parent only for inflation and
     * the args for listeners.
     */
    private interface ViewHolderFactory {
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, FactoryArgs args);
    }
}
