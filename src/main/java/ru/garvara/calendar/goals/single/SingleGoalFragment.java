/*
 * Shows a single goal with its subgoals, reminders and media in a RecyclerView through
 * FullGoalAdapter, and lets the user view, edit, add or delete it. onAttach reads the arguments:
 * with a goal id the goal is loaded by a loader started in onActivityCreated, and without one a
 * new goal is built for the selected date. Adapter callbacks change the working copy mFullGoal. In
 * view mode, reached ticks and reminders are written to the goals manager at once and committed in
 * onPause. In edit mode, changes wait until Done, when batchEdits compares them with the snapshot
 * in mBackupedFullGoal by id and queues the additions, updates and deletions. The host activity is
 * told about loading, colour changes, edit-mode changes and the result of each button.
 */
package ru.garvara.calendar.goals.single;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.common.single.ISingleEntityFragmentHost;
import ru.garvara.calendar.entities.DateRange;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.image.IImageManager;
import ru.garvara.calendar.image.ImageEventListener;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.DateTimePicker;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.SamsungCrashFixContext;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.calendar.video.VideoEventListener;
import ru.garvara.core.BaseFragment;

public final class SingleGoalFragment extends BaseFragment implements
        ISingleEntityController, IImageManager.OnLoadListener, SingleGoalEventListener, VideoEventListener, ImageEventListener, View.OnClickListener {

    public static final String TAG = SingleGoalFragment.class.getSimpleName();
    /**
     * The only loader this fragment uses. onCreateLoader creates a loader only for this id, and
     * the delete action destroys it.
     */
    private static final int FULL_GOAL_LOADER_ID = 1;
    /**
     * Whether the arguments contain this key decides between showing an existing goal and adding a
     * new one. onAttach branches on it, and the loader reads it with a default of -1.
     */
    private static final String KEY_GOAL_ID = "goal_id";
    private static final String KEY_EDIT_MODE = "edit_mode";
    /**
     * Set only by newArgs. onAttach reads it back as a DateTime when the arguments carry no goal
     * id.
     */
    private static final String KEY_SELECTED_DATE = "selected_date";
    /**
     * Working copy that adapter callbacks change. For an existing goal it stays null until the
     * loader delivers, and onViewCreated and onActivityCreated use that null to tell whether
     * loading is still needed.
     */
    private FullGoal mFullGoal;
    /**
     * Snapshot that Cancel restores from, that onBackPressed compares against, and that batchEdits
     * diffs by id. It is refreshed after loading, on entering edit mode and after a successful
     * Done.
     */
    private FullGoal mBackupedFullGoal;
    /**
     * Decides whether changes are written to the goals manager immediately (false) or collected
     * until Done (true). New goals always start with true.
     */
    private boolean mEditMode;
    private RecyclerView mGoalRecyclerView;
    private IGoalsManager mGoalsManager;
    private IUtilsManager mUtilsManager;
    private ISingleEntityFragmentHost mFragmentHost;
    private FullGoalAdapter mFullGoalAdapter;
    private IImageManager mImageManager;
    private Bitmap mDefaultBitmap;
    private FloatingActionButton mCancelButton;
    private FloatingActionButton mDeleteButton;
    private FloatingActionButton mDoneButton;
    /**
     * The three edit buttons, shown or hidden together by rebindView.
     */
    private FloatingActionButton[] mEditButtons;
    /**
     * Inclusive range of days for which batchEdits creates copies of a new goal. It is set only in
     * the adding branch of onAttach, so it stays null for existing goals.
     */
    private DateRange mDateRangeForAdding;

    // region Instantiate

    public SingleGoalFragment() {
    }

    /**
     * Создание нового фрагмента, зная ID цели {@link ru.garvara.calendar.entities.Goal}
     *
     * @param goalId   ID цели
     * @param editMode Флаг, включен ли режим редактирования
     * @return Новый экземпляр фрагмента
     */
    public static SingleGoalFragment newInstance(long goalId, boolean editMode) {
        // The goal-id key put here is what makes onAttach treat the fragment as showing a stored
        // goal rather than adding one.
        SingleGoalFragment fragment = new SingleGoalFragment();
        // Передаем параметры
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_GOAL_ID, goalId);
        arguments.putBoolean(KEY_EDIT_MODE, editMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Создание нового фрагмента. Фрагмент будет видеть как добавление новой цели
     *
     * @return Новый экземпляр фрагмента
     */
    public static SingleGoalFragment newInstance(DateTime selectedDate) {
        // The arguments carry no goal-id key, so onAttach switches the fragment into adding mode.
        SingleGoalFragment fragment = new SingleGoalFragment();
        // Передаем параметры
        Bundle arguments = newArgs(selectedDate);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Holds only the selected date. Any fragment built from these arguments therefore adds a goal
     * starting on that date.
     */
    public static Bundle newArgs(final DateTime selectedDate) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SELECTED_DATE, selectedDate);
        return arguments;
    }

    // endregion

    // region Lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement ISingleEntityFragmentHost and its Application must implement
        // IManagerFactory; otherwise these casts throw ClassCastException.
        mFragmentHost = (ISingleEntityFragmentHost) activity;
        IManagerFactory managerFactory = (IManagerFactory) activity.getApplication();
        mGoalsManager = managerFactory.getGoalsManager();
        mUtilsManager = managerFactory.getUtilsManager();
        mImageManager = managerFactory.getImageManager();

        Bundle args = getArguments();
        // For an existing goal, mFullGoal is left null here and filled by
        // handleGoalLoaderFinished. The edit-mode flag defaults to false when it is absent.
        if (args.containsKey(KEY_GOAL_ID)) {
            mEditMode = args.getBoolean(KEY_EDIT_MODE, false);
        } else {
            // Adding forces edit mode. The backup is a clone, so onBackPressed can detect any
            // edit. The range starts as one day: a selected 5th gives the range 5th to 5th, so one
            // goal.
            mEditMode = true;
            Goal goal = new Goal();
            goal.date = (DateTime) args.getSerializable(KEY_SELECTED_DATE);
            mFullGoal = new FullGoal(goal);
            mBackupedFullGoal = mFullGoal.clone();
            mDateRangeForAdding = new DateRange(goal.date, goal.date);
        }

        // The adapter is built here rather than in onCreateView, so it outlives view recreation.
        // The fragment is passed three times, and it implements the listener interfaces through
        // which the adapter callbacks below arrive.
        mFullGoalAdapter = new FullGoalAdapter(this, this, this, mUtilsManager.getCurrentDate());
        // Placeholder that retrieveBitmap returns while an image is not yet available.
        mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_thumbnail);
        // Registered for the attach lifetime and unregistered in onDetach.
        mImageManager.registerOnLoadListener(this);
    }

    /**
     * The host is told first so it can show loading. initLoader reuses an existing loader with the
     * same id, for example after recreation, and hands its result to the new callbacks.
     */
    private void startGoalContentLoader() {
        // Сообщаем хосту что начинаем загрузку наших данных
        mFragmentHost.onFragmentStartLoad(this);
        // Получаем менеджер лоадеров
        LoaderManager loaderManager = getLoaderManager();
        // Создаем наш лоадер, если старый не восстановлен
        loaderManager.initLoader(FULL_GOAL_LOADER_ID, null, new FullGoalLoaderCallbacks());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.single_entity_fragment_layout, container, false);
        mGoalRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.single_entity_recycler_view);
        // The same adapter instance is attached again each time the view is recreated.
        mGoalRecyclerView.setAdapter(mFullGoalAdapter);

        // Кнопки
        mCancelButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_edit_entity_button_cancel);
        mDeleteButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_edit_entity_button_delete);
        mDoneButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_edit_entity_button_done);
        // Grouped so that ViewUtils.showOrHideFloatingButtons can toggle all three in one call.
        mEditButtons = new FloatingActionButton[]{mCancelButton, mDeleteButton, mDoneButton};

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Подключаем обработчик нажатий
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);

        // Если у нас уже была старая цель, на всякий пожарный вызываем
        // заполнение данных
        if (mFullGoal != null) {
            rebindView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Если у нас уже была старая цель, то уведомляем хост,
        // что загрузка не требуется и можно отображать всю инфу
        if (mFullGoal != null) {
            Context context = getActivity();
            State state = State.getStateForGoal(mFullGoal.goal, mUtilsManager.getCurrentDate());
            mFragmentHost.onFragmentPrepared(this, mFullGoal, mEditMode, state.getColor(context), state.getDarkColor(context));
        } else {
            // Инизиализируем загрузчик для загрузки контента цели
            startGoalContentLoader();
        }
    }

    /**
     * Pushes the goal, the range and the mode into the adapter, then shows the edit buttons only
     * in edit mode. Delete is hidden again while adding, because nothing is stored yet.
     */
    private void rebindView() {
        mFullGoalAdapter.setFullGoal(getActivity(), mFullGoal, mDateRangeForAdding, mEditMode);
        ViewUtils.showOrHideFloatingButtons(mEditButtons, mEditMode);
        if (mFullGoal.isGoalAdding()) {
            ViewUtils.showOrHideFloatingButtons(mDeleteButton, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In view mode, ticks and reminder changes were queued on the goals manager directly, and
        // they are committed here. In edit mode nothing has been queued before Done.
        if (!mEditMode) {
            mGoalsManager.commitPendingOperationsAsync();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped while the adapter and the goal are kept for the next
        // onCreateView.
        mGoalRecyclerView = null;
        mEditButtons = null;
        mCancelButton = null;
        mDeleteButton = null;
        mDoneButton = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mImageManager.unregisterOnLoadListener(this);
    }

    // endregion

    // region Listeners

    /**
     * Вызывается, когда хост фрагмента нажимает кнопку Back
     *
     * @return true - если фрагмент сам обработал нажатие Back (показан диалог сохранения изменений),
     * иначе - false
     */
    @Override
    public boolean onBackPressed() {
        // The save dialog appears only while editing, with a backup present, and when the working
        // copy differs from it by equals. For example, a changed title shows the dialog and
        // returns true so the host does nothing itself; no change returns false.
        boolean handled = false;
        if (mEditMode && mBackupedFullGoal != null &&
                !mFullGoal.equals(mBackupedFullGoal)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.save_changes_question);
            OnBackPressedDialogClickListener listener = new OnBackPressedDialogClickListener();
            // Cancelling the dialog does nothing, so the fragment stays in edit mode with its
            // changes.
            dialogBuilder.setOnCancelListener(listener);
            dialogBuilder.setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no, listener);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onFinishLoad(IImageManager sender, ImageDescriptor descriptor, Bitmap bitmap) {
        // The adapter is told which descriptor finished, so it can redraw the item that got the
        // placeholder from retrieveBitmap.
        if (mFullGoalAdapter != null) {
            mFullGoalAdapter.onImageLoaded(descriptor);
        }
    }

    // endregion

    // region Edit Mode

    @Override
    public void enterEditMode() {
        // Ticks made in view mode are already saved, so the backup that Cancel restores and Done
        // compares against is taken from the goal as it is now.
        mBackupedFullGoal = mFullGoal.clone();
        // setEditMode does nothing if the fragment is already editing.
        setEditMode(true);
    }

    @Override
    public void exitEditMode() {
        // The validity result is ignored here; on failure the toasts have already been shown and
        // edit mode stays on.
        exitEditModeInternal();
    }

    /**
     * @return true если режим редактирования выключен.
     * false если при выходе из режима редактирования возникли проблемы
     */
    private boolean exitEditModeInternal() {
        // Validation comes first, so invalid data never reaches batchEdits. After the edits are
        // queued and committed, adding hands control to the host and stays in edit mode. Editing
        // leaves edit mode and refreshes the backup, so later Back checks and diffs start from the
        // saved state.
        boolean valid = validateFullGoal();
        if (valid) {
            batchEdits();
            mGoalsManager.commitPendingOperationsAsync();

            // Если у нас происходит добавление цели - сообщаем хосту о подтверждении добавления
            if (mFullGoal.isGoalAdding()) {
                mFragmentHost.onConfirmAddEntityClick(this);
            } else {
                setEditMode(false);
                mBackupedFullGoal = mFullGoal.clone();
            }
        }
        return valid;
    }

    @Override
    public int getColor() {
        // PROCESS is the fallback colour state before any goal is loaded.
        State state = State.PROCESS;
        if (mFullGoal != null) {
            state = State.getStateForGoal(mFullGoal.goal, mUtilsManager.getCurrentDate());
        }
        return state.getColor(getActivity());
    }

    @Override
    public int getDarkColor() {
        State state = State.PROCESS;
        if (mFullGoal != null) {
            state = State.getStateForGoal(mFullGoal.goal, mUtilsManager.getCurrentDate());
        }
        return state.getDarkColor(getActivity());
    }

    // endregion

    // region Click

    @Override
    public void onDateRangeClick(DateRange.Type dateType) {
        // Opens a date dialog for one end of the adding range, preset from that end and titled
        // Beginning or End.
        int titleResId;
        if (dateType == DateRange.Type.START) {
            titleResId = R.string.beginning;
        } else {
            titleResId = R.string.end;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(titleResId);

        // Создаем и настраиваем DatePicker
        SamsungCrashFixContext context = new SamsungCrashFixContext(getActivity());
        DatePicker datePicker = new DatePicker(context);
        DateTime dateStart;
        if (dateType == DateRange.Type.START) {
            dateStart = mDateRangeForAdding.dateStart;
        } else {
            dateStart = mDateRangeForAdding.dateEnd;
        }
        // DateTime ByTime = (Month 1-12)
        // DatePicker ByTime = (Month 0-11)
        int year = dateStart.getYear();
        // DateTime months run from 1 to 12 and DatePicker months from 0 to 11, so March (3)
        // becomes 2.
        int monthOfYear = dateStart.getMonth() - 1;
        int dayOfMonth = dateStart.getDay();
        datePicker.init(year, monthOfYear, dayOfMonth, null);

        dialogBuilder.setView(datePicker);
        // The listener keeps the range type, so onGoalDateSet knows which end to change. There is
        // only a positive button, so closing the dialog any other way changes nothing.
        OnDateSetDialogListener listener = new OnDateSetDialogListener(datePicker, dateType);
        dialogBuilder.setPositiveButton(R.string.done, listener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onReminderClick(int adapterPosition) {
        // Positions that ViewUtils.validateItemPosition rejects against the current item count are
        // ignored. The item at a valid position is cast to Reminder.
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            Reminder reminder = (Reminder) mFullGoalAdapter.getItem(adapterPosition);
            showReminderDateDialog(reminder);
        }
    }

    @Override
    public void onDeleteReminder(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            Reminder reminder = (Reminder) mFullGoalAdapter.getItem(adapterPosition);
            // The reminder is removed from both the model and the adapter. If it has a stored id,
            // batchEdits later deletes it because its id no longer appears in the fresh map.
            mFullGoal.reminders.remove(reminder);
            mFullGoalAdapter.deleteReminder(reminder);
        }
    }

    @Override
    public void onSimpleItemClick(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            // Dispatches on the adapter's view type. Types other than these three are ignored.
            int itemType = mFullGoalAdapter.getItemViewType(adapterPosition);
            if (itemType == FullGoalAdapter.TYPE_ADD_SUBGOAL) {
                onAddSubGoalListItemClick();
            } else if (itemType == FullGoalAdapter.TYPE_ADD_REMINDER) {
                onAddReminderListItemClick();
            } else if (itemType == FullGoalAdapter.TYPE_DATE) {
                onSingleDateItemClick();
            }
        }
    }

    @Override
    public void onGoalReachedStatusChanged(int adapterPosition, boolean reached) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            onGoalReachedCheckBoxClick(reached);
        }
    }

    @Override
    public void onSubGoalReachedStatusChanged(int adapterPosition, boolean reached) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            SubGoal subGoal = (SubGoal) mFullGoalAdapter.getItem(adapterPosition);
            // Set before checkGoalReachState, which reads this flag.
            subGoal.reached = reached;
            checkGoalReachState(subGoal);
        }
    }

    @Override
    public void onDeleteSubGoal(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            SubGoal subGoal = (SubGoal) mFullGoalAdapter.getItem(adapterPosition);
            // As with reminders, batchEdits deletes a removed subgoal that has a stored id,
            // because its id is missing from the fresh map.
            mFullGoal.subGoals.remove(subGoal);
            mFullGoalAdapter.deleteSubGoal(subGoal);
        }
    }

    /**
     * Обработчик нажатия по чекбоксу Reached в title FullGoal
     * При нажатии получаем признак, был включен или выключен чекбокс,
     * и при включении проставляем такой же признак для всех SubGoal
     *
     * @param reached Признак включения/выключения чекбокса
     */
    private void onGoalReachedCheckBoxClick(boolean reached) {
        // In view mode a clone of the goal is queued for update right away. Ticking cascades to
        // every subgoal and persists each one in view mode. Unticking the goal leaves the subgoals
        // as they are.
        mFullGoal.goal.setReached(reached);
        if (!mEditMode) {
            mGoalsManager.updateGoal(mFullGoal.goal.clone());
        }
        if (reached) {
            for (SubGoal subGoal : mFullGoal.subGoals) {
                subGoal.reached = true;
                mFullGoalAdapter.updateSubGoal(subGoal);
                if (!mEditMode) {
                    mGoalsManager.updateSubGoal(subGoal.clone());
                }
            }
        }
        // A full refresh follows the per-item updates. applyState recolours the screen, since the
        // goal state depends on the reached flag.
        mFullGoalAdapter.notifyDataSetChanged();
        applyState();
    }

    /**
     * Проверяет состояние SubGoal на факт достижения цели
     * Если состояние = не достигнуто и
     * текущая цель достигнута, то обновляем состояние Goal
     * и перерисовываем элементы (Goal + SubGoal)
     *
     * @param subGoal SubGoal для проверки
     */
    private void checkGoalReachState(SubGoal subGoal) {
        // Unticking any subgoal of a reached goal unticks the goal as well. Ticking a subgoal
        // never marks the goal reached, even when all subgoals become reached.
        if (!subGoal.reached && mFullGoal.goal.isReached()) {
            mFullGoal.goal.setReached(false);
            mFullGoalAdapter.notifyDataSetChanged();
            applyState();
            if (!mEditMode) {
                mGoalsManager.updateGoal(mFullGoal.goal.clone());
            }
        }
        // In view mode the item is redrawn, but only subgoals with a positive id are updated in
        // storage. Those without one are added only by batchEdits.
        if (!mEditMode) {
            mFullGoalAdapter.updateSubGoal(subGoal);
            if (subGoal.id > 0) {
                mGoalsManager.updateSubGoal(subGoal.clone());
            }
        }
    }

    /**
     * Вызывает обновление состояния фона
     */
    private void applyState() {
        // The state comes from the goal and the current date, and the host recolours itself from
        // it.
        State state = State.getStateForGoal(mFullGoal.goal, mUtilsManager.getCurrentDate());
        Context context = getActivity();
        mFragmentHost.onChangeColorTheme(this, state.getColor(context), state.getDarkColor(context));
    }

    /**
     * Вызывается, при нажатии на last item list'a subGoals
     * Добавляет новый subGoal
     */
    private void onAddSubGoalListItemClick() {
        // A new subgoal inherits the parent id, date and reached flag. Its id is not set here, and
        // batchEdits adds any subgoal whose id is not positive.
        SubGoal subGoal = new SubGoal();
        subGoal.parentId = mFullGoal.goal.id;
        subGoal.date = mFullGoal.goal.date;
        subGoal.reached = mFullGoal.goal.isReached();
        mFullGoal.subGoals.add(subGoal);
        mFullGoalAdapter.addSubGoal(subGoal);
    }

    /**
     * Вызывается для обработки нажатии по Date.
     * Показывает диалог для даты одиночной цели
     */
    private void onSingleDateItemClick() {
        // Passing a null range type tells onGoalDateSet to change the goal's own date.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.date);

        // Создаем и настраиваем DatePicker
        SamsungCrashFixContext context = new SamsungCrashFixContext(getActivity());
        DatePicker datePicker = new DatePicker(context);
        // DateTime ByTime = (Month 1-12)
        // DatePicker ByTime = (Month 0-11)
        int year = mFullGoal.goal.date.getYear();
        int monthOfYear = mFullGoal.goal.date.getMonth() - 1;
        int dayOfMonth = mFullGoal.goal.date.getDay();
        datePicker.init(year, monthOfYear, dayOfMonth, null);

        dialogBuilder.setView(datePicker);
        OnDateSetDialogListener listener = new OnDateSetDialogListener(datePicker, null);
        dialogBuilder.setPositiveButton(R.string.done, listener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onVideoClick(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullGoalAdapter.getItemCount())) {
            VideoDescriptor descriptor = (VideoDescriptor) mFullGoalAdapter.getItem(adapterPosition);
            mFragmentHost.onVideoClick(this, descriptor);
        }
    }

    @Override
    public Bitmap retrieveBitmap(ImageDescriptor imageDescriptor) {
        // Returns the cached bitmap or starts an asynchronous load. A null result gets the
        // placeholder, and onFinishLoad later refreshes the item.
        Bitmap bitmap = mImageManager.loadImageBitmapFromCacheOrNetworkAsync(imageDescriptor);
        if (bitmap == null) {
            bitmap = mDefaultBitmap;
        }
        return bitmap;
    }

    /**
     * Вызывается, при нажатии на last item list'a reminders
     * Добавляет новый reminder
     */
    private void onAddReminderListItemClick() {
        Reminder reminder = new Reminder();
        // The reminder is not added to the goal here. Only a confirmed dialog adds it, through
        // onReminderDialogClick, because the list does not contain it yet.
        reminder.date = CalendarHelper.convertDateToDateTime(new Date(), true);
        reminder.goalId = mFullGoal.goal.id;
        showReminderDateDialog(reminder);
    }

    /**
     * Used for new and existing reminders alike. On confirmation, the given Reminder object itself
     * gets the new date.
     */
    private void showReminderDateDialog(Reminder reminder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.reminder);

        // Создаем и настраиваем DateTimePicker
        DateTimePicker dateTimePicker = new DateTimePicker(getActivity());
        // DateTime by month 1-12
        // DateTimePicker ByTime = (Month 0-11)
        int year = reminder.date.getYear();
        // Months are shifted from 1 to 12 down to 0 to 11 for the picker.
        int monthOfYear = reminder.date.getMonth() - 1;
        int dayOfMonth = reminder.date.getDay();
        int hourOfDay = reminder.date.getHour();
        int minute = reminder.date.getMinute();
        dateTimePicker.init(year, monthOfYear, dayOfMonth, hourOfDay, minute);

        dialogBuilder.setView(dateTimePicker);
        OnReminderDateSetDialogListener listener = new OnReminderDateSetDialogListener(reminder, dateTimePicker);
        dialogBuilder.setPositiveButton(R.string.done, listener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Compared by reference against the buttons kept from onCreateView.
        if (view == mCancelButton) {
            onCancelButtonClick();
        } else if (view == mDeleteButton) {
            onDeleteButtonClick();
        } else if (view == mDoneButton) {
            exitEditMode();
        }
    }


    private void onCancelButtonClick() {
        // While adding, the host decides what Cancel means. Otherwise the working copy becomes a
        // clone of the backup, so the backup stays intact. Because mFullGoal is replaced before
        // setEditMode, the rebind shows the restored data. applyState follows because the reached
        // flag or the date may have reverted.
        if (mFullGoal.isGoalAdding()) {
            mFragmentHost.onCancelAddEntityClick(this);
        } else {
            mFullGoal = mBackupedFullGoal.clone();
            setEditMode(false);
            applyState();
        }
    }

    private void onDeleteButtonClick() {
        // Вызов удаления
        getLoaderManager().destroyLoader(FULL_GOAL_LOADER_ID);
        mGoalsManager.deleteGoal(mFullGoal.goal);
        mGoalsManager.commitPendingOperationsAsync();
        // Вызываем событие удаления
        mFragmentHost.onDeleteClick(this);
    }

    // endregion

    // region Data

    private void handleGoalLoaderFinished(FullGoal fullGoal) {
        // The loaded goal becomes both the working copy and a separate backup clone. The host gets
        // the current mode and colours. The view may not exist yet, in which case onViewCreated
        // performs the rebind.
        mFullGoal = fullGoal;
        mBackupedFullGoal = mFullGoal.clone();
        Context context = getActivity();
        State state = State.getStateForGoal(mFullGoal.goal, mUtilsManager.getCurrentDate());
        mFragmentHost.onFragmentPrepared(this, mFullGoal, mEditMode, state.getColor(context), state.getDarkColor(context));
        // View к этому времени может ещё не существовать
        if (getView() != null) {
            rebindView();
        }
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it rebinds the adapter and the buttons and
     * tells the host.
     */
    private void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            rebindView();
            mFragmentHost.onChangeEditMode(this, mFullGoal, mEditMode);
        }
    }

    /**
     * Производит запросы на добавление, удаление или обновление списков SubGoal и Reminder's
     * на основе полученных исходных данных
     */
    private void batchEdits() {
        // Adding creates one cloned FullGoal per day of the inclusive range. For example, a range
        // from the 3rd to the 5th gives three goals dated 3, 4 and 5. date4j DateTime is
        // immutable, so plusDays returns a new value for each step.
        if (mFullGoal.isGoalAdding()) {
            // Если это добавление, то производим пакетное добавление
            DateTime date = mDateRangeForAdding.dateStart;
            final DateTime end = mDateRangeForAdding.dateEnd;
            while (date.lteq(end)) {  // date <= end
                FullGoal fullGoal = mFullGoal.clone();
                fullGoal.goal.date = date;
                mGoalsManager.addFullGoal(fullGoal);
                date = date.plusDays(1);
            }
        } else {
            // Cлучай когда у нас редактирование
            mGoalsManager.updateGoal(mFullGoal.goal);

            // Both maps hold only items with positive ids, so new items never match an old entry.
            Map<Long, SubGoal> oldSubGoals = subGoalsMapFromList(mBackupedFullGoal.subGoals);
            Map<Long, SubGoal> freshSubGoals = subGoalsMapFromList(mFullGoal.subGoals);

            // Добавления/обновления элементов SubGoal
            for (SubGoal subGoal : mFullGoal.subGoals) {
                if (subGoal.id > 0) {
                    // Существующий subGoal, если свежий не равен старому, то обновляем
                    SubGoal oldSubGoal = oldSubGoals.get(subGoal.id);
                    // An existing item is updated only when it differs from its backup copy. If
                    // the backup has no entry for that id, get returns null, equals fails, and the
                    // item is updated.
                    if (!subGoal.equals(oldSubGoal)) {
                        mGoalsManager.updateSubGoal(subGoal);
                    }
                } else {
                    // Новый subGoal, добавляем
                    mGoalsManager.addSubGoal(subGoal);
                }
            }
            // Проверяем все ли старые subGoals живы. Те у которых не найден
            // аналог в списке свежих >> удаляем
            for (Long oldSubGoalId : oldSubGoals.keySet()){
                if (!freshSubGoals.containsKey(oldSubGoalId)){
                    SubGoal subGoal = oldSubGoals.get(oldSubGoalId);
                    mGoalsManager.deleteSubGoal(subGoal);
                }
            }

            Map<Long, Reminder> oldReminders = remindersMapFromList(mBackupedFullGoal.reminders);
            Map<Long, Reminder> freshReminders = remindersMapFromList(mFullGoal.reminders);

            // Reminders follow the same add, update and delete rules as subgoals.
            for (Reminder reminder : mFullGoal.reminders) {
                if (reminder.id > 0) {
                    Reminder oldReminder = oldReminders.get(reminder.id);
                    if (!reminder.equals(oldReminder)) {
                        mGoalsManager.updateReminder(reminder);
                    }
                } else {
                    mGoalsManager.addReminder(reminder);
                }
            }
            // Проверяем все ли старые reminders живы. Те у которых не найден
            // аналог в списке свежих >> удаляем
            for (Long oldRemindId : oldReminders.keySet()){
                if (!freshReminders.containsKey(oldRemindId)){
                    Reminder reminder = oldReminders.get(oldRemindId);
                    mGoalsManager.deleteReminder(reminder);
                }
            }
        }
    }

    /**
     * Производит проверку целостности данных на заполненность
     * всех required-полей
     *
     * @return true - если требуемые поля заполнены, false - если требуемые
     * поля не заполнены
     */
    private boolean validateFullGoal() {
        // The goal title is trimmed in place, so the stored title has no surrounding spaces, and a
        // title of only spaces becomes empty and fails. Subgoal titles are checked for emptiness
        // but not trimmed.
        boolean valid = true;
        if (mFullGoal.goal.title != null) {
            mFullGoal.goal.title = mFullGoal.goal.title.trim();
        }
        if (TextUtils.isEmpty(mFullGoal.goal.title)) {
            onEmptyGoalTitleError();
            valid = false;
        } else {
            for (SubGoal subGoal : mFullGoal.subGoals) {
                if (TextUtils.isEmpty(subGoal.title)) {
                    onEmptySubGoalTitleError();
                    valid = false;
                }
            }
        }
        if (valid && mFullGoal.isGoalAdding()) {
            // gt is strict, so equal start and end dates pass and produce a single goal. The range
            // is checked only when adding and only after the title checks pass.
            if (mDateRangeForAdding.dateStart.gt(mDateRangeForAdding.dateEnd)) {
                onDateRangeError();
                valid = false;
            }
        }

        return valid;
    }

    private void onEmptyGoalTitleError() {
        Toast toast = Toast.makeText(getActivity(), R.string.goal_title_error_empty, Toast.LENGTH_LONG);
        toast.show();
    }

    private void onEmptySubGoalTitleError() {
        Toast toast = Toast.makeText(getActivity(), R.string.subgoal_title_error_empty, Toast.LENGTH_LONG);
        toast.show();
    }

    private void onDateRangeError() {
        Toast toast = Toast.makeText(getActivity(), R.string.goal_date_range_error, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Производит изменения во FullGoal после выбора даты в диалоге
     *
     * @param dateTime      Установленное значение
     * @param dateRangeType Граница диапазона дат, либо null для даты одиночной цели
     */
    private void onGoalDateSet(DateTime dateTime, DateRange.Type dateRangeType) {
        // A null type sets the goal's date and moves every subgoal to it. A range type moves only
        // one end of the adding range. applyState runs in both cases, since the state depends on
        // the date.
        if (dateRangeType == null) {
            mFullGoal.goal.date = dateTime;
            for (SubGoal subGoal : mFullGoal.subGoals) {
                subGoal.date = dateTime;
            }
            mFullGoalAdapter.updateDate(getActivity(), dateTime);
            mFullGoalAdapter.notifyDataSetChanged();
        } else {
            if (dateRangeType == DateRange.Type.START) {
                mDateRangeForAdding.dateStart = dateTime;
            } else if (dateRangeType == DateRange.Type.END) {
                mDateRangeForAdding.dateEnd = dateTime;
            }
            // A reversed range is accepted here and rejected later by validateFullGoal.
            mFullGoalAdapter.updateItemOfType(FullGoalAdapter.TYPE_CHANGE_DATE_RANGE);
        }
        applyState();
    }

    /**
     * Items with non-positive ids are skipped. If two items share an id, the later one replaces
     * the earlier in the map.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Long, SubGoal> subGoalsMapFromList(List<SubGoal> subGoals) {
        Map<Long, SubGoal> subGoalsMap = new HashMap<>();
        for (SubGoal subGoal : subGoals) {
            if (subGoal.id > 0) {
                subGoalsMap.put(subGoal.id, subGoal);
            }
        }
        return subGoalsMap;
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Long, Reminder> remindersMapFromList(List<Reminder> reminders) {
        Map<Long, Reminder> remindsMap = new HashMap<>();
        for (Reminder reminder : reminders) {
            if (reminder.id > 0) {
                remindsMap.put(reminder.id, reminder);
            }
        }
        return remindsMap;
    }

    /**
     * The date is changed in place before the contains check, which uses the reminders' equals. A
     * reminder not found in the list is added in either mode and is queued at once in view mode.
     * An existing one is persisted in view mode only if it has a positive id.
     */
    private void onReminderDialogClick(Reminder reminder, DateTime dateTime) {
        reminder.date = dateTime;
        if (mFullGoal.reminders.contains(reminder)) {
            mFullGoalAdapter.updateReminder(reminder);
            if (!mEditMode && reminder.id > 0) {
                mGoalsManager.updateReminder(reminder);
            }
        } else {
            mFullGoal.reminders.add(reminder);
            mFullGoalAdapter.addReminder(reminder);
            if (!mEditMode) {
                mGoalsManager.addReminder(reminder);
            }
        }
    }

    // endregion Data

    // region Loader Class

    private class FullGoalLoaderCallbacks implements LoaderManager.LoaderCallbacks<FullGoal> {
        @Override
        public Loader<FullGoal> onCreateLoader(int id, Bundle args) {
            Loader<FullGoal> loader = null;
            // A missing goal id falls back to -1 and is passed on to FullGoalLoader.
            long goalId = getArguments().getLong(KEY_GOAL_ID, -1L);
            if (id == FULL_GOAL_LOADER_ID) {
                loader = new FullGoalLoader(getActivity(), mGoalsManager, goalId);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<FullGoal> loader, FullGoal data) {
            handleGoalLoaderFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<FullGoal> loader) {

        }
    }

    // endregion

    // region Dialog Class

    private class OnDateSetDialogListener implements DialogInterface.OnClickListener {
        /**
         * A null type means the dialog is for the single goal's date rather than for an end of the
         * range.
         */
        private final DatePicker mDatePicker;
        private DateRange.Type mDateRangeType;

        private OnDateSetDialogListener(DatePicker datePicker, final DateRange.Type dateRangeType) {
            mDatePicker = datePicker;
            mDateRangeType = dateRangeType;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Получаем установленную дату
                int year = mDatePicker.getYear();
                // Months are shifted back from 0 to 11 up to 1 to 12, and the time of day is set
                // to midnight.
                int monthOfYear = mDatePicker.getMonth() + 1; // JAN = 0
                int dayOfMonth = mDatePicker.getDayOfMonth();
                DateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, 0, 0, 0, 0);
                onGoalDateSet(dateTime, mDateRangeType);
            }
        }
    }

    private class OnReminderDateSetDialogListener implements DialogInterface.OnClickListener {
        private final Reminder mReminder;
        private final DateTimePicker mDateTimePicker;

        public OnReminderDateSetDialogListener(Reminder reminder, DateTimePicker dateTimePicker) {
            mReminder = reminder;
            mDateTimePicker = dateTimePicker;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Получаем установленную дату
                int year = mDateTimePicker.getYear();
                // The picker month is shifted to 1 to 12. Seconds and nanoseconds are zero, so
                // only the minute precision is kept.
                int monthOfYear = mDateTimePicker.getMonth() + 1;
                int dayOfMonth = mDateTimePicker.getDayOfMonth();
                int hourOfDay = mDateTimePicker.getHourOfDay();
                int minute = mDateTimePicker.getMinute();
                DateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0, 0);
                onReminderDialogClick(mReminder, dateTime);
            }
        }
    }

    private class OnBackPressedDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes saves and then leaves through the host. No leaves through the host without
            // saving, so the working copy is not persisted.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveClick();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mFragmentHost.onHandleBackPressed(SingleGoalFragment.this);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // nothing to do
        }

        /**
         * The host is asked to handle Back only when saving succeeded. On invalid data the toasts
         * show and the fragment stays in edit mode.
         */
        private void onPositiveClick() {
            boolean valid = exitEditModeInternal();
            if (valid) {
                mFragmentHost.onHandleBackPressed(SingleGoalFragment.this);
            }
        }
    }

    // endregion

}
