/*
 * Shows one day's goals and events in a RecyclerView and lets the user open, select, complete,
 * delete or delay them, with an undo action on a snackbar after each change. The day comes from
 * the fragment arguments, the lists come from the host activity, and persistence goes through
 * managers obtained from the application object. Long clicks and context-menu clicks toggle items
 * in a shared ContextMenuEntities selection, whose change listener shows or hides the floating
 * action buttons for goals and events. Completed actions and their undos write through a manager,
 * update the adapter, clear the selection and report to the activity through OnEventListener.
 * onAttach builds the adapter and the selection that onCreateView and onViewCreated then use.
 */
package ru.garvara.calendar.common.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import ru.garvara.calendar.common.analytics.IEntitiesAnalyticsPlugin;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.core.BaseFragment;

/**
 * The fragment is its own list-event listener and the click listener for every floating action
 * button; onClick tells the buttons apart by view id.
 */
public final class EntityListFragment extends BaseFragment implements EntityListEventListener, View.OnClickListener {
	public static final String TAG = EntityListFragment.class.getSimpleName();
	private static final String KEY_DATE_TIME = "date_time";

	/**
	 * Implemented by the host activity, which onAttach casts to this type; each callback passes
	 * this fragment as sender so the activity can tell which day's page reported.
	 */
	public interface OnEventListener {
		void onGoalClick(EntityListFragment sender, Goal goal);

		void onEventClick(EntityListFragment sender, Event event);

		void onGoalReachStateChanged(EntityListFragment sender, FullGoal fullGoal);

		void onDayStateChanged(EntityListFragment sender, State state);

		void onContextMenuVisibilityChanged(EntityListFragment sender, boolean shown);

		void onGoalsDeleted(EntityListFragment sender, Collection<FullGoal> fullGoals);

		void onEventsDeleted(EntityListFragment sender, Collection<Event> events);

		void onGoalsDeletionRollbacked(EntityListFragment sender, Collection<FullGoal> fullGoals);

		void onEventsDeletionRollbacked(EntityListFragment sender, Collection<Event> events);

		void onGoalsDateChanged(EntityListFragment sender, Collection<FullGoal> fullGoals, DateTime previousDate, DateTime newDate);
	}

	/**
	 * Current selection of goals and events; a non-empty selection means the context menu is
	 * shown, and it is cleared after each completed action or undo.
	 */
	private ContextMenuEntities mContextMenuEntities;

	private IGoalsManager mGoalsManager;
	private IUtilsManager mUtilsManager;
	private IEventsManager mEventsManager;
	private IEntitiesAnalyticsPlugin mEntitiesAnalyticsPlugin;

	private EntityListHost mHost;
	private EntityListAdapter mEntityListAdapter;
	private OnEventListener mOnEventListener;

	/**
	 * The snackbar carrying the current undo action, or null when none is showing; dismissSnackBar
	 * and SnackbarCallbackImpl reset it.
	 */
	private Snackbar mSnackbar;

	private RecyclerView mGoalsRecyclerView;
	private ViewGroup mPastDayLayout;
	private FloatingActionButton mCloseGoalButton;
	private FloatingActionButton mDeleteGoalButton;
	private FloatingActionButton mDelayGoalButton;
	/**
	 * Goal buttons shown or hidden together by ContextMenuListener, depending on whether at least
	 * one goal is selected.
	 */
	private FloatingActionButton[] mGoalButtons;
	private FloatingActionButton[] mGoalChangeActionButtons;

	private FloatingActionButton mCloseEventButton;
	private FloatingActionButton mDeleteEventButton;
	/**
	 * Event buttons shown or hidden together by ContextMenuListener, depending on whether at least
	 * one event is selected.
	 */
	private FloatingActionButton[] mEventButtons;

	/**
	 * The day this page lists, read from the arguments in onAttach; it is the base date for the
	 * delay choices and the date a delay undo moves goals back to.
	 */
	private DateTime mDateCreated;

	/**
	 * Stores the day in the arguments Bundle so it survives fragment re-creation; onAttach reads
	 * it back under the same key.
	 */
	public static EntityListFragment newInstance(DateTime date) {
		EntityListFragment fragment = new EntityListFragment();
		Bundle args = newArgs(date);
		fragment.setArguments(args);
		return fragment;
	}

	public static Bundle newArgs(DateTime date) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_DATE_TIME, date);
		return args;
	}

	/**
	 * Builds dialog titles in list order, so dialog row i always refers to list.get(i);
	 * onCompleteDialogPositiveButtonClick relies on that mapping.
	 */
	private static String[] subGoalsToTitles(List<SubGoal> list) {
		final int length = list.size();
		String[] arr = new String[length];
		for (int i = 0; i < length; ++i) {
			SubGoal subGoal = list.get(i);
			arr[i] = subGoal.title;
		}
		return arr;
	}

	/**
	 * Builds the initial check marks with the same indexing as subGoalsToTitles; sub-goals that
	 * are reached, not reached, reached give true, false, true.
	 */
	private static boolean[] subGoalsToCheckedStates(List<SubGoal> list) {
		final int length = list.size();
		boolean[] arr = new boolean[length];
		for (int i = 0; i < length; ++i) {
			SubGoal subGoal = list.get(i);
			arr[i] = subGoal.reached;
		}
		return arr;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts throw ClassCastException if the activity does not implement EntityListHost
		// and OnEventListener.
		mHost = (EntityListHost) activity;
		mOnEventListener = (OnEventListener) activity;

		mDateCreated = (DateTime) getArguments().getSerializable(KEY_DATE_TIME);

		// The application object must implement IManagerFactory; the managers it returns are kept
		// in fields for the fragment's lifetime.
		IManagerFactory managerFactory = (IManagerFactory) activity.getApplication();
		mGoalsManager = managerFactory.getGoalsManager();
		mEventsManager = managerFactory.getEventsManager();
		mUtilsManager = managerFactory.getUtilsManager();
		mEntitiesAnalyticsPlugin = managerFactory.getAnalyticsManager().getPluginById(R.id.entities_analytics_plugin);

		// The selection is created before the adapter because the adapter receives it, and the
		// listener is attached at once so every later change updates the buttons and the host.
		mContextMenuEntities = new ContextMenuEntities();
		mContextMenuEntities.addOnChangeListener(new ContextMenuListener());

		// The adapter is built here, before any view exists, so onCreateView can attach it and
		// getDayState can use it; it receives the current date as of attach time.
		mEntityListAdapter = new EntityListAdapter(this, mUtilsManager.getCurrentDate(), mContextMenuEntities);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.entity_list_fragment_layout, container, false);

		mGoalsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.goals_recycler_view);
		// The adapter is attached on inflation; its data is bound later in onViewCreated.
		mGoalsRecyclerView.setAdapter(mEntityListAdapter);

		mPastDayLayout = (ViewGroup) fragmentView.findViewById(R.id.past_empty_day_layout);

		// Goals actions
		mCloseGoalButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_goal_close_button);
		mDeleteGoalButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_goal_delete_button);
		mDelayGoalButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_goal_delay_button);

		// Grouped so ContextMenuListener can show or hide all goal actions with one call.
		mGoalButtons = new FloatingActionButton[]{
				mCloseGoalButton,
				mDeleteGoalButton,
				mDelayGoalButton
		};

		mGoalChangeActionButtons = new FloatingActionButton[]{
				mDeleteGoalButton,
				mDelayGoalButton
		};

		// Events actions
		mCloseEventButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_event_close_button);
		mDeleteEventButton = (FloatingActionButton) fragmentView.findViewById(R.id.menu_event_delete_button);

		mEventButtons = new FloatingActionButton[]{
				mCloseEventButton,
				mDeleteEventButton
		};

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set menu buttons click listener.
		mCloseGoalButton.setOnClickListener(this);
		mDeleteGoalButton.setOnClickListener(this);
		mDelayGoalButton.setOnClickListener(this);

		mCloseEventButton.setOnClickListener(this);
		mDeleteEventButton.setOnClickListener(this);

		// Set initial data to list adapter.
		rebindDataInternal();

		// Hide context menu
		dismissContextMenu();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Asks both managers to commit their pending operations asynchronously; the snackbar is
		// then dismissed, so its undo action is no longer offered once the page is paused.
		mEventsManager.commitPendingOperationsAsync();
		mGoalsManager.commitPendingOperationsAsync();

		dismissContextMenu();
		dismissSnackBar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// View references are dropped so the fragment does not hold the destroyed hierarchy; the
		// adapter and selection stay and are attached again if the view is recreated.
		mGoalsRecyclerView = null;
		mPastDayLayout = null;

		mCloseGoalButton = null;
		mDeleteGoalButton = null;
		mDelayGoalButton = null;
		mGoalButtons = null;

		mCloseEventButton = null;
		mDeleteEventButton = null;
		mEventButtons = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This hint can arrive while no view exists, so dismissal only runs once the view is
		// there; hiding the page drops its selection and its undo snackbar.
		if (!isVisibleToUser && getView() != null) {
			dismissContextMenu();
			dismissSnackBar();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(FullGoalViewHolder sender, int adapterPosition) {
		// Clicks whose position fails validation against the current item count are ignored.
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			FullGoal fullGoal = mEntityListAdapter.getItem(adapterPosition);
			Goal goal = fullGoal.goal;
			mOnEventListener.onGoalClick(this, goal);
			mEntitiesAnalyticsPlugin.onGoalsListItemClick();
		}
	}

	@Override
	public void onItemLongClick(FullGoalViewHolder sender, int adapterPosition) {
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			// Any undo snackbar is dismissed before the selection changes; a long click toggles
			// the goal in or out of the selection.
			dismissSnackBar();
			handleGoalContextMenuClick(adapterPosition);

			mEntitiesAnalyticsPlugin.onGoalsListItemLongClick();
		}
	}

	@Override
	public void onItemContextMenuClick(FullGoalViewHolder sender, int adapterPosition, boolean contextMenuShown) {
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			dismissSnackBar();
			handleGoalContextMenuClick(adapterPosition);

			mEntitiesAnalyticsPlugin.onGoalsListContextMenuClick();
		}
	}

	/**
	 * Toggles membership: a selected goal is removed, any other goal is added; ContextMenuListener
	 * reacts to either change.
	 */
	private void handleGoalContextMenuClick(int adapterPosition) {
		FullGoal fullGoal = mEntityListAdapter.getItem(adapterPosition);
		if (mContextMenuEntities.containsFullGoal(fullGoal)) {
			mContextMenuEntities.removeFullGoal(fullGoal);
		}
		else {
			mContextMenuEntities.addFullGoal(fullGoal);
		}
	}

	/**
	 * Returns true only when the reached state was flipped immediately, for a goal without
	 * sub-goals; false means a sub-goal dialog was opened or the position was invalid, so nothing
	 * has changed yet.
	 */
	@Override
	public boolean onItemCheckboxClick(FullGoalViewHolder sender, int adapterPosition) {
		boolean confirmed = false;

		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			dismissSnackBar();

			FullGoal fullGoal = mEntityListAdapter.getItem(adapterPosition);
			confirmed = onIntentToChangeGoalReachState(fullGoal);

			mEntitiesAnalyticsPlugin.onGoalsListCheckBoxClick();
		}

		return confirmed;
	}

	@Override
	public void onItemClick(EventViewHolder sender, int adapterPosition) {
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			Event event = mEntityListAdapter.getItem(adapterPosition);
			mOnEventListener.onEventClick(this, event);
			mEntitiesAnalyticsPlugin.onEventsListItemClick();
		}
	}

	@Override
	public void onItemLongClick(EventViewHolder sender, int adapterPosition) {
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			dismissSnackBar();
			handleEventContextMenuClick(adapterPosition);

			mEntitiesAnalyticsPlugin.onEventsListItemLongClick();
		}
	}

	@Override
	public void onItemContextMenuClick(EventViewHolder sender, int adapterPosition, boolean contextMenuShown) {
		if (ViewUtils.validateItemPosition(adapterPosition, mEntityListAdapter.getItemCount())) {
			dismissSnackBar();
			handleEventContextMenuClick(adapterPosition);

			mEntitiesAnalyticsPlugin.onEventsListContextMenuClick();
		}
	}

	/**
	 * Same toggle as handleGoalContextMenuClick, applied to events.
	 */
	private void handleEventContextMenuClick(int adapterPosition) {
		Event event = mEntityListAdapter.getItem(adapterPosition);
		if (mContextMenuEntities.containsEvent(event)) {
			mContextMenuEntities.removeEvent(event);
		}
		else {
			mContextMenuEntities.addEvent(event);
		}
	}

	@Override
	public void onDayStateChange(EntityListAdapter sender, State state) {
		// Forwarded only while this page is visible to the user, so pages not on screen do not
		// report their day state.
		if (getUserVisibleHint()) {
			mOnEventListener.onDayStateChanged(this, state);
		}
	}

	@Override
	public void onClick(View view) {
		dismissSnackBar();

		// Buttons are matched by id rather than by reference; a click from a view with any other
		// id does nothing.
		final int id = view.getId();
		if (id == mCloseGoalButton.getId()) {
			onGoalContextMenuCloseClick();
		}
		else if (id == mDeleteGoalButton.getId()) {
			onDeleteGoalsClick();
		}
		else if (id == mDelayGoalButton.getId()) {
			// The delay dialog receives the selection as it is at this moment; its listener keeps
			// its own copy.
			onDelayGoalsClick(mContextMenuEntities.getSelectedFullGoals());
		}
		else if (id == mCloseEventButton.getId()) {
			onEventContextMenuCloseClick();
		}
		else if (id == mDeleteEventButton.getId()) {
			onDeleteEventsClick();
		}
	}

	// Goal menu
	private void onGoalContextMenuCloseClick() {
		// Clearing the selection hides the buttons through ContextMenuListener.
		mContextMenuEntities.clear();

		mEntitiesAnalyticsPlugin.onGoalsListContextMenuCloseClick();
	}

	private void onDeleteGoalsClick() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		int numberOfSelectedGoals = mContextMenuEntities.sizeOfFullGoals();
		// The count both picks the plural form and fills the format argument, so one selected goal
		// and five selected goals get differently worded questions.
		String message = getResources().getQuantityString(R.plurals.delete_goals_question, numberOfSelectedGoals,
				numberOfSelectedGoals);
		dialogBuilder.setMessage(message);
		DeleteGoalDialogListener listener = new DeleteGoalDialogListener();
		dialogBuilder.setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener);
		// Create the Dialog here
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		mEntitiesAnalyticsPlugin.onGoalsListContextMenuDeleteClick();
	}

	/**
	 * Reads the selection when Yes is pressed, not when the dialog opened; No only closes the
	 * dialog.
	 */
	private class DeleteGoalDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				deleteGoals(mContextMenuEntities.getSelectedFullGoals());
			}
		}
	}

	/**
	 * A goal without sub-goals flips its reached state at once; a goal with sub-goals opens a
	 * multi-choice dialog and changes only when Done is pressed. Returns whether the change was
	 * applied immediately.
	 */
	private boolean onIntentToChangeGoalReachState(FullGoal fullGoal) {
		boolean applyImmediate = false;

		if (!fullGoal.subGoals.isEmpty()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

			dialogBuilder.setTitle(R.string.complete);

			CharSequence[] items = subGoalsToTitles(fullGoal.subGoals);
			boolean[] checkedItems = subGoalsToCheckedStates(fullGoal.subGoals);
			// A null listener leaves check tracking to the dialog's own ListView, which
			// onCompleteDialogPositiveButtonClick reads back.
			dialogBuilder.setMultiChoiceItems(items, checkedItems, null);

			CompleteSubGoalsDialogListener listener = new CompleteSubGoalsDialogListener(fullGoal);
			dialogBuilder.setPositiveButton(R.string.done, listener);
			dialogBuilder.setNegativeButton(R.string.cancel, listener);

			// Create the Dialog here
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
		else {
			applyImmediate = true;
			updateGoalReachState(fullGoal, !fullGoal.goal.isReached());
		}

		return applyImmediate;
	}

	/**
	 * Holds the goal the dialog was opened for; Cancel does nothing, so check changes made in the
	 * dialog are discarded.
	 */
	private class CompleteSubGoalsDialogListener implements DialogInterface.OnClickListener {
		private final FullGoal mFullGoal;

		public CompleteSubGoalsDialogListener(FullGoal fullGoal) {
			mFullGoal = fullGoal;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				onCompleteDialogPositiveButtonClick((AlertDialog) dialog, mFullGoal);
			}
		}
	}

	/**
	 * Shows the actions from createDelayActionList as a list; the clicked row index picks the
	 * action.
	 */
	private void onDelayGoalsClick(Collection<FullGoal> fullGoals) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.delay_goal);

		List<DelayAction> actions = createDelayActionList();
		DelayActionAdapter adapter = new DelayActionAdapter(actions);

		DelayGoalDialogListener listener = new DelayGoalDialogListener(fullGoals, actions);
		dialogBuilder.setAdapter(adapter, listener);

		// Create the Dialog here
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		mEntitiesAnalyticsPlugin.onGoalsListContextMenuDelayClick();
	}

	/**
	 * Holds the same action list the adapter displays, so a clicked index maps to the row the user
	 * saw.
	 */
	private class DelayGoalDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		private final Collection<FullGoal> mFullGoals;
		private final List<DelayAction> mDelayActions;

		public DelayGoalDialogListener(Collection<FullGoal> fullGoals, List<DelayAction> delayActions) {
			// Copied into a HashSet so later changes to the passed collection do not alter the
			// goals this dialog moves.
			mFullGoals = new HashSet<FullGoal>(fullGoals);
			mDelayActions = delayActions;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// List clicks pass the row index, while negative values are DialogInterface button
			// constants and are skipped. Choosing the second row passes 1, the next-week action.
			if (which >= 0) {
				mDelayActions.get(which).onClick(mFullGoals);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mContextMenuEntities.clear();
		}
	}

	// Event menu

	private void onEventContextMenuCloseClick() {
		// Same as closing the goal menu: clearing the selection hides the buttons.
		mContextMenuEntities.clear();

		mEntitiesAnalyticsPlugin.onEventsListContextMenuCloseClick();
	}

	private void onDeleteEventsClick() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		int numberOfSelectedEvents = mContextMenuEntities.sizeOfEvents();
		// Same pluralized question as for goals, using the number of selected events.
		String message = getResources().getQuantityString(R.plurals.delete_events_question, numberOfSelectedEvents,
				numberOfSelectedEvents);
		dialogBuilder.setMessage(message);
		DeleteEventDialogListener listener = new DeleteEventDialogListener();
		dialogBuilder.setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener);
		// Create the Dialog here
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		mEntitiesAnalyticsPlugin.onEventsListContextMenuDeleteClick();
	}

	/**
	 * Deletes the events selected at the moment Yes is pressed; No only closes the dialog.
	 */
	private class DeleteEventDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				deleteEvents(mContextMenuEntities.getSelectedEvents());
			}
		}
	}

	/**
	 * Public entry point the host uses to reload this day's lists after data changed elsewhere.
	 */
	public void onDataChanged() {
		rebindDataInternal();
	}

	/**
	 * Back first closes an undo snackbar, and only if none was showing does it clear the
	 * selection; true tells the caller the press was used here.
	 */
	public boolean onBackPressed() {
		boolean handled = dismissSnackBar();

		if (!handled && isContextMenuVisible()) {
			dismissContextMenu();
			handled = true;
		}

		return handled;
	}

	/**
	 * Falls back to PROCESS while the adapter is not yet built, that is before onAttach.
	 */
	public State getDayState() {
		State state = State.PROCESS;
		if (mEntityListAdapter != null) {
			state = mEntityListAdapter.getDayState();
		}
		return state;
	}

	private boolean isContextMenuVisible() {
		return !mContextMenuEntities.isEmpty();
	}

	/**
	 * Notifies the host only when a selection existed, so calls with nothing selected report
	 * nothing.
	 */
	public void dismissContextMenu() {
		boolean oldContextMenuShown = isContextMenuVisible();
		mContextMenuEntities.clear();

		if (oldContextMenuShown) {
			mOnEventListener.onContextMenuVisibilityChanged(this, false);
		}
	}

	/**
	 * Reloads both lists for this day from the host; the empty-past-day layout is synced only when
	 * a view exists, since the public onDataChanged can call this at other times.
	 */
	private void rebindDataInternal() {
		List<FullGoal> fullGoals = mHost.getFullGoals(mDateCreated);
		List<Event> events = mHost.getEvents(mDateCreated);

		mEntityListAdapter.setData(fullGoals, events, mDateCreated);

		if (getView() != null) {
			syncViewState();
		}
	}

	private void syncViewState() {
		boolean emptyPastDay;
		DateTime today = mUtilsManager.getCurrentDate();
		// The adapter always holds its bottom stub row, so an empty day has one row.
		boolean empty = mEntityListAdapter.getItemCount() == 1;
		// Compares with today's date from the utils manager: a page for a past day holding only
		// the stub row shows the past-day layout, while an empty page for today or a later day
		// hides it.
		boolean pastDay = mDateCreated.lt(today);
		emptyPastDay = empty && pastDay;

		mPastDayLayout.setVisibility(emptyPastDay ? View.VISIBLE : View.GONE);
	}

	/**
	 * The rollback listener is built before setReached, so its clone holds the old state; when the
	 * state does not actually change no snackbar appears, but the goal is still saved and the UI
	 * refreshed.
	 */
	private void updateGoalReachState(FullGoal fullGoal, boolean reached) {
		boolean oldReached = fullGoal.goal.isReached();
		if (oldReached != reached) {
			showSnackbar((reached ? R.string.goal_reached_note : R.string.goal_unreached_note),
					new OnRollbackGoalReachListener(fullGoal));
		}

		fullGoal.goal.setReached(reached);

		mGoalsManager.updateGoal(fullGoal.goal);

		applyGoalReachStateChangeToUi(fullGoal);
	}

	/**
	 * Shared by each reach-state change and its undo: refresh the adapter row, drop the selection,
	 * tell the host.
	 */
	private void applyGoalReachStateChangeToUi(FullGoal fullGoal) {
		mEntityListAdapter.updateFullGoal(fullGoal);
		mContextMenuEntities.clear();

		mOnEventListener.onGoalReachStateChanged(this, fullGoal);
	}

	/**
	 * The undo listener copies the goals before any deletion; the goals are then deleted through
	 * the manager, removed from the adapter, and can return through rollbackDeleteGoal.
	 */
	private void deleteGoals(Collection<FullGoal> fullGoals) {
		View.OnClickListener listener = new OnRollbackGoalsDeleteListener(fullGoals);
		showSnackbar(R.string.deleted, listener);

		for (FullGoal fullGoal : fullGoals) {
			mGoalsManager.deleteGoal(fullGoal.goal);
		}

		mEntityListAdapter.removeFullGoals(fullGoals);
		mContextMenuEntities.clear();

		mOnEventListener.onGoalsDeleted(this, fullGoals);
	}

	/**
	 * A delay row with a fixed target date computed when the action list is built; its title is a
	 * string resource.
	 */
	private class FixedDelayAction implements DelayAction {
		private final DateTime mNewDate;
		private final int textResId;

		public FixedDelayAction(int textResId, DateTime newDate) {
			this.textResId = textResId;
			mNewDate = newDate;
		}

		@Override
		public View newView(ViewGroup parentView) {
			// Inflates the row and caches its two text views in the tag; bindView expects a view
			// made by this method.
			View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.delay_goal_dialog_item,
					parentView, false);

			FixedDelayActionViewHolder holder = new FixedDelayActionViewHolder();
			holder.titleTextView = (TextView) view.findViewById(R.id.title_text_view);
			holder.dateTextView = (TextView) view.findViewById(R.id.date_text_view);

			view.setTag(holder);

			return view;
		}

		@Override
		public void bindView(View view) {
			FixedDelayActionViewHolder holder = (FixedDelayActionViewHolder) view.getTag();

			holder.titleTextView.setText(this.textResId);

			// Shows the target date as day and short month name in the resources' current locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", getResources().getConfiguration().locale);
			Date date = CalendarHelper.convertDateTimeToDate(mNewDate, false);
			holder.dateTextView.setText(dateFormat.format(date));
		}

		@Override
		public void onClick(Collection<FullGoal> fullGoals) {
			delayGoals(fullGoals, mNewDate);
		}
	}

	/**
	 * Moving goals to this same day does nothing, so no snackbar appears and the selection stays.
	 * Otherwise the goals and their sub-goals take the new date, are saved, leave this page's
	 * adapter, and the host learns the old and new dates.
	 */
	private void delayGoals(Collection<FullGoal> fullGoals, DateTime newDate) {
		if (!mDateCreated.equals(newDate)) {
			Locale locale = getResources().getConfiguration().locale;
			// The snackbar uses the full month name, while rows in the delay list use the short
			// one; the formatted date is placed into the delayed-note string.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", locale);
			Date date = CalendarHelper.convertDateTimeToDate(newDate, false);
			String rollbackText = dateFormat.format(date);
			rollbackText = getString(R.string.goal_delayed_note_unformatted, rollbackText);

			// The undo listener keeps the date the goals are delayed to, which undo reports to the
			// host as the date they leave.
			showSnackbar(rollbackText, new OnRollbackGoalsDelayListener(fullGoals, newDate));

			for (FullGoal fullGoal : fullGoals) {
				// The sub-goals move with their goal, as undo moves both back.
				fullGoal.goal.date = newDate;
				for (SubGoal subGoal : fullGoal.subGoals) {
					subGoal.date = newDate;
				}
				mGoalsManager.updateGoal(fullGoal.goal);
				mGoalsManager.updateSubGoals(fullGoal.subGoals);
			}

			mEntityListAdapter.removeFullGoals(fullGoals);
			mContextMenuEntities.clear();

			mOnEventListener.onGoalsDateChanged(this, fullGoals, mDateCreated, newDate);
		}
	}

	/**
	 * Caches a row's text views so bindView need not look them up again.
	 */
	private static class FixedDelayActionViewHolder {
		public TextView dateTextView;
		public TextView titleTextView;
	}

	/**
	 * The last delay row, with no date of its own; clicking it asks for a date with a picker
	 * dialog.
	 */
	private class CustomDateDelayAction implements DelayAction {
		@Override
		public View newView(ViewGroup parentView) {
			return LayoutInflater.from(parentView.getContext()).inflate(R.layout.delay_goal_dialog_custom_item,
					parentView, false);
		}

		@Override
		public void bindView(View view) {
			// Nothing to do
		}

		@Override
		public void onClick(Collection<FullGoal> fullGoals) {
			// Show date picker.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_ToDoCoach);
			dialogBuilder.setTitle(R.string.choose_date);

			DatePicker datePicker = new DatePicker(getActivity());
			datePicker.setCalendarViewShown(false);

			dialogBuilder.setView(datePicker);

			DelayDateDialogListener listener = new DelayDateDialogListener(datePicker, fullGoals);

			// The picker starts on the day after this page. DatePicker months count from zero
			// while date4j counts from one, so a DateTime in month 3 starts the picker at index 2.
			DateTime date = mDateCreated.plusDays(1);
			datePicker.init(date.getYear(), date.getMonth() - 1, date.getDay(), null);

			dialogBuilder.setPositiveButton(R.string.done, listener);

			// Create the Dialog here
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Reads the picked date only when Done is pressed and delays its own copy of the goals to that
	 * date.
	 */
	private class DelayDateDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		private final DatePicker mDatePicker;
		private DateTime mDateTime;
		private Collection<FullGoal> mFullGoals;

		public DelayDateDialogListener(DatePicker datePicker, Collection<FullGoal> fullGoals) {
			this.mDatePicker = datePicker;
			mFullGoals = new HashSet<FullGoal>(fullGoals);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				int year = mDatePicker.getYear();
				// Turns the picker's zero-based month back into date4j's one-based month; the time
				// fields are zero, so the value is a plain day.
				int monthOfYear = mDatePicker.getMonth() + 1;
				int dayOfMonth = mDatePicker.getDayOfMonth();

				mDateTime = new DateTime(year, monthOfYear, dayOfMonth, 0, 0, 0, 0);
				delayGoals(mFullGoals, mDateTime);
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mContextMenuEntities.clear();
		}
	}

	/**
	 * Reads the final check marks from the dialog's list in the same order as fullGoal.subGoals;
	 * the goal counts as reached only when every row is checked. Three sub-goals checked as true,
	 * false, true give allReached false.
	 */
	private void onCompleteDialogPositiveButtonClick(AlertDialog dialog, FullGoal fullGoal) {
		ListView listView = dialog.getListView();
		boolean allReached = true;

		// Check whether all sub-goals are checked
		int size = fullGoal.subGoals.size();
		for (int i = 0; i < size; ++i) {
			boolean reached = listView.isItemChecked(i);
			if (!reached) {
				allReached = false;
			}
		}

		// Show snackbar about goal reached/unreached state
		boolean oldReached = fullGoal.goal.isReached();
		// The rollback listener is created before the sub-goals and the goal change, so its clone
		// holds the old values; no undo is offered when individual sub-goals change but the goal's
		// reached state stays the same.
		if (oldReached != allReached) {
			showSnackbar((allReached ? R.string.goal_reached_note : R.string.goal_unreached_note),
					new OnRollbackGoalReachListener(fullGoal));
		}

		// Apply sub-goals changes
		for (int i = 0; i < size; ++i) {
			boolean reached = listView.isItemChecked(i);
			fullGoal.subGoals.get(i).reached = reached;
		}

		// Update changes in DB for sub goals
		mGoalsManager.updateSubGoals(fullGoal.subGoals);

		// Apply goal reach state change
		fullGoal.goal.setReached(allReached);
		mGoalsManager.updateGoal(fullGoal.goal);

		applyGoalReachStateChangeToUi(fullGoal);
	}

	/**
	 * Mirrors deleteGoals for events: undo copy, manager deletion, adapter removal, cleared
	 * selection, host notice.
	 */
	private void deleteEvents(Collection<Event> events) {
		View.OnClickListener listener = new OnRollbackEventsDeleteListener(events);
		showSnackbar(R.string.deleted, listener);

		for (Event event : events) {
			mEventsManager.deleteEvent(event);
		}

		mEntityListAdapter.removeEvents(events);
		mContextMenuEntities.clear();

		mOnEventListener.onEventsDeleted(this, events);
	}

	/**
	 * The order here is the row order in the delay dialog: tomorrow, next week, then a custom
	 * date. Dates count from the page's day, not from today, so a page for day D offers D + 1 and
	 * D + 7.
	 */
	private List<DelayAction> createDelayActionList() {
		List<DelayAction> actions = new ArrayList<DelayAction>();
		actions.add(new FixedDelayAction(R.string.tomorrow, mDateCreated.plusDays(1)));
		actions.add(new FixedDelayAction(R.string.next_week, mDateCreated.plusDays(7)));
		actions.add(new CustomDateDelayAction());
		return actions;
	}

	/**
	 * Returns true only when a snackbar was showing; onBackPressed uses this to decide whether
	 * back was consumed.
	 */
	private boolean dismissSnackBar() {
		boolean dismissed = false;

		if (mSnackbar != null) {
			mSnackbar.dismiss();
			mSnackbar = null;
			dismissed = true;
		}

		return dismissed;
	}

	/**
	 * Replaces any previous snackbar reference; the Cancel action runs the given undo listener.
	 * The snackbar is made on the fragment's view, so a view must exist.
	 */
	private void showSnackbar(int textResId, View.OnClickListener listener) {
		mSnackbar = Snackbar.make(getView(), textResId,
				Snackbar.LENGTH_LONG);
		mSnackbar.setAction(R.string.cancel, listener);
		mSnackbar.setCallback(new SnackbarCallbackImpl());
		mSnackbar.show();
	}

	/**
	 * Same as the resource-id overload, for text already formatted, as delayGoals builds.
	 */
	private void showSnackbar(CharSequence text, View.OnClickListener listener) {
		mSnackbar = Snackbar.make(getView(), text,
				Snackbar.LENGTH_LONG);
		mSnackbar.setAction(R.string.cancel, listener);
		mSnackbar.setCallback(new SnackbarCallbackImpl());
		mSnackbar.show();
	}

	/**
	 * Shows goal buttons whenever a goal is selected and event buttons whenever an event is
	 * selected, so both sets can show at once; the host hears only about changes between empty and
	 * non-empty.
	 */
	private class ContextMenuListener implements ContextMenuEntities.OnChangeListener {

		@Override
		public void onChangeContent(ContextMenuEntities sender, boolean previousStateIsEmpty, boolean nowEmpty) {
			ViewUtils.showOrHideFloatingButtons(mGoalButtons, sender.sizeOfFullGoals() > 0);
			ViewUtils.showOrHideFloatingButtons(mEventButtons, sender.sizeOfEvents() > 0);

			if (previousStateIsEmpty != nowEmpty) {
				mOnEventListener.onContextMenuVisibilityChanged(EntityListFragment.this, !nowEmpty);
			}
		}
	}

	/**
	 * Undo for a reach-state change: constructed before the change, it keeps a clone of the goal
	 * and later copies back dateReached and each sub-goal's reached flag.
	 */
	private class OnRollbackGoalReachListener implements View.OnClickListener {
		private final FullGoal mEditedGoal;
		private final FullGoal mOriginalGoal;

		private OnRollbackGoalReachListener(FullGoal editedGoal) {
			mEditedGoal = editedGoal;
			mOriginalGoal = mEditedGoal.clone();
		}

		@Override
		public void onClick(View v) {
			// Rollback changes
			mEditedGoal.goal.dateReached = mOriginalGoal.goal.dateReached;

			// Flags are restored by index, so the edited and cloned sub-goal lists must keep the
			// same order and length.
			int size = mEditedGoal.subGoals.size();
			for (int i = 0; i < size; ++i) {
				SubGoal subGoal = mEditedGoal.subGoals.get(i);
				subGoal.reached = mOriginalGoal.subGoals.get(i).reached;
			}

			// Apply changes to DB.
			mGoalsManager.updateGoal(mEditedGoal.goal);
			mGoalsManager.updateSubGoals(mEditedGoal.subGoals);

			applyGoalReachStateChangeToUi(mEditedGoal);
		}
	}

	/**
	 * Undo for a goal deletion: rolls each goal back through the manager, re-adds them to the
	 * adapter, clears the selection and reports the rollback.
	 */
	private class OnRollbackGoalsDeleteListener implements View.OnClickListener {
		private final Collection<FullGoal> mFullGoals;

		public OnRollbackGoalsDeleteListener(Collection<FullGoal> fullGoals) {
			this.mFullGoals = new HashSet<FullGoal>(fullGoals);
		}

		@Override
		public void onClick(View v) {
			for (FullGoal fullGoal : mFullGoals) {
				mGoalsManager.rollbackDeleteGoal(fullGoal.goal);
			}

			mEntityListAdapter.addFullGoals(mFullGoals);
			mContextMenuEntities.clear();

			mOnEventListener.onGoalsDeletionRollbacked(EntityListFragment.this, mFullGoals);
		}
	}

	/**
	 * Undo for a delay: moves the goals and sub-goals back to this page's day, saves them, re-adds
	 * them here and reports the move with the delayed date as previous and this day as new.
	 */
	private class OnRollbackGoalsDelayListener implements View.OnClickListener {
		private final List<FullGoal> mEditedGoals;
		private final DateTime mDelayedDate;

		public OnRollbackGoalsDelayListener(Collection<FullGoal> editedGoals, DateTime delayedDate) {
			this.mEditedGoals = new ArrayList<FullGoal>(editedGoals);
			mDelayedDate = delayedDate;
		}

		@Override
		public void onClick(View v) {
			for (FullGoal fullGoal : mEditedGoals) {
				fullGoal.goal.date = mDateCreated;

				int size = fullGoal.subGoals.size();
				for (int i = 0; i < size; ++i) {
					SubGoal subGoal = fullGoal.subGoals.get(i);
					subGoal.date = mDateCreated;
				}

				mGoalsManager.updateGoal(fullGoal.goal);
				mGoalsManager.updateSubGoals(fullGoal.subGoals);
			}

			mEntityListAdapter.addFullGoals(mEditedGoals);
			mContextMenuEntities.clear();

			mOnEventListener.onGoalsDateChanged(EntityListFragment.this, mEditedGoals, mDelayedDate, mDateCreated);
		}
	}

	/**
	 * Undo for an event deletion, mirroring the goal version.
	 */
	private class OnRollbackEventsDeleteListener implements View.OnClickListener {
		private final Collection<Event> mEvents;

		public OnRollbackEventsDeleteListener(Collection<Event> events) {
			this.mEvents = new HashSet<Event>(events);
		}

		@Override
		public void onClick(View v) {
			for (Event event : mEvents) {
				mEventsManager.rollbackDeleteEvent(event);
			}

			mEntityListAdapter.addEvents(mEvents);
			mContextMenuEntities.clear();

			mOnEventListener.onEventsDeletionRollbacked(EntityListFragment.this, mEvents);
		}
	}

	/**
	 * Clears the field only when the dismissed snackbar is still the current one, so a newer
	 * snackbar shown by a later action keeps its reference.
	 */
	private class SnackbarCallbackImpl extends Snackbar.Callback {
		@Override
		public void onDismissed(Snackbar snackbar, int event) {
			super.onDismissed(snackbar, event);
			// Drop the reference to the dismissed snackbar
			if (EntityListFragment.this.mSnackbar == snackbar) {
				EntityListFragment.this.mSnackbar = null;
			}
		}
	}
}
