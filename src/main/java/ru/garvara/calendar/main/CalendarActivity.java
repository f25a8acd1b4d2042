package ru.garvara.calendar.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import hirondelle.date4j.DateTime;

import java.util.Collection;
import java.util.List;

import ru.garvara.calendar.calendar.CalendarFragment;
import ru.garvara.calendar.common.analytics.IEntitiesAnalyticsPlugin;
import ru.garvara.calendar.common.list.EntityListFragment;
import ru.garvara.calendar.common.list.EntityListHost;
import ru.garvara.calendar.common.list.EntityListPagerAdapter;
import ru.garvara.calendar.common.single.CreateEntityActivity;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.db.sync.SyncLoader;
import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.events.single.SingleEventActivity;
import ru.garvara.calendar.feedback.TrainingFeedbackLoader;
import ru.garvara.calendar.goals.reminder.immortal.ImmortalReminderSubsActivity;
import ru.garvara.calendar.goals.single.SingleGoalActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.settings.SettingsActivity;
import ru.garvara.calendar.stats.StatsActivity;
import ru.garvara.calendar.stats.TamagotchiActivity;
import ru.garvara.calendar.training.list.TrainingListActivity;
import ru.garvara.calendar.ui.AlphaPageTransformer;
import ru.garvara.calendar.ui.SyncedViewPager;
import ru.garvara.calendar.ui.adapter.DateTitlePagerAdapter;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.utils.ViewUtils;

/**
 * The start screen: the day pages with their titles, the month grid and the menu drawer, all fed
 * from one CalendarContent.
 */
public final class CalendarActivity extends BaseRootActivity implements EntityListHost,
        EntityListFragment.OnEventListener, CalendarFragment.OnEventListener, MenuFragment.OnEventListener {

    private static final String KEY_INITIAL_DATE = "ru.garvara.calendar.state.INITIAL_DATE";

    private static final int CONTENT_LOADER_ID = 1;
    private static final int SYNC_LOADER_ID = 2;
    private static final int TRAINING_FEEDBACK_LOADER_ID = 3;

    /**
     * Empty until the loader delivers, so the day pages get empty lists rather than null.
     */
    private CalendarContent mCalendarContent = new CalendarContent();

    private DrawerLayout mDrawerLayout;
    private AppBarLayout mAppBarLayout;
    private View mCalendarContainer;
    private SyncedViewPager mDayPager;
    private EntityListPagerAdapter mDayAdapter;
    private FloatingActionButton mAddButton;
    private CalendarFragment mCalendarFragment;
    private IEntitiesAnalyticsPlugin mEntitiesAnalyticsPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntitiesAnalyticsPlugin =
                mManagerFactory.getAnalyticsManager().getPluginById(R.id.entities_analytics_plugin);
        setContentView(R.layout.calendar_activity_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle takes the toolbar's navigation clicks, so they never reach BaseActivity's
        // android.R.id.home case, which finishes the activity.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.open_menu, R.string.close_menu);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Restored pages keep the dates they were made with, so the adapter must count positions
        // from the same first date after recreation, even past midnight.
        final DateTime initialDate = savedInstanceState == null
                ? mManagerFactory.getUtilsManager().getCurrentDate()
                : (DateTime) savedInstanceState.getSerializable(KEY_INITIAL_DATE);
        mDayAdapter = new EntityListPagerAdapter(getSupportFragmentManager(), initialDate);
        mDayPager = (SyncedViewPager) findViewById(R.id.view_pager);
        mDayPager.setAdapter(mDayAdapter);
        final SyncedViewPager titlePager = (SyncedViewPager) findViewById(R.id.title_view_pager);
        titlePager.setAdapter(new DateTitlePagerAdapter(mDayAdapter,
                DateFormats.UtilDateFormats.UI_LONG_WEEKDAY_FORMAT, DateFormats.UtilDateFormats.UI_DAY_MONTH_FORMAT));
        titlePager.setPageTransformer(false, new AlphaPageTransformer());
        SyncedViewPager.syncPagers(titlePager, mDayPager);
        final int position = mDayAdapter.getPositionForDateTime(mSelectedDate);
        mDayPager.setCurrentItem(position, false);
        titlePager.setCurrentItem(position, false);
        // Added after the first page is set: that call reports a selection already, before the
        // calendar fragment has its view.
        mDayPager.addOnPageChangeListener(new DayPageChangeListener());

        mCalendarContainer = findViewById(R.id.calendar_container);
        mAddButton = (FloatingActionButton) findViewById(R.id.add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected date follows the day pages, so the new goal or event goes on the
                // page's day.
                final Intent intent = new Intent(CalendarActivity.this, CreateEntityActivity.class);
                intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
                startActivity(intent);
            }
        });

        // After recreation the fragment manager has brought both fragments back.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mCalendarFragment = (CalendarFragment) fragmentManager.findFragmentByTag(CalendarFragment.TAG);
        if (mCalendarFragment == null) {
            mCalendarFragment = new CalendarFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.calendar_container, mCalendarFragment, CalendarFragment.TAG)
                    .add(R.id.menu_container, new MenuFragment(), MenuFragment.TAG)
                    .commit();
        }

        final LoaderManager loaderManager = getSupportLoaderManager();
        loaderManager.initLoader(CONTENT_LOADER_ID, null, new ContentLoaderCallbacks());
        loaderManager.initLoader(TRAINING_FEEDBACK_LOADER_ID, null, new TrainingFeedbackLoaderCallbacks());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mEntitiesAnalyticsPlugin.onEntitiesListStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEntitiesAnalyticsPlugin.onEntitiesListStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // BaseActivity reads the date only in onCreate. A widget cell or a notification tapped
        // while this singleTop activity runs arrives here.
        final DateTime selectedDate = (DateTime) intent.getSerializableExtra(EXTRA_SELECTED_DATE);
        if (selectedDate != null) {
            mDayPager.setCurrentItem(mDayAdapter.getPositionForDateTime(selectedDate), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_INITIAL_DATE, mDayAdapter.getDateTime(EntityListPagerAdapter.INITIAL_ITEM));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The month panel is hidden until this item shows it. The toolbar gives the item's id to
        // the item's view, so the id is its own rather than the panel's.
        menu.add(Menu.NONE, R.id.month_item, Menu.NONE, R.string.month)
                .setIcon(android.R.drawable.ic_menu_my_calendar)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.month_item) {
            if (mCalendarContainer.getVisibility() == View.VISIBLE) {
                hideCalendar();
            } else {
                showCalendar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The open menu or month panel closes first, then the page drops its snackbar or
        // selection.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mCalendarContainer.getVisibility() == View.VISIBLE) {
            hideCalendar();
        } else if (!mDayAdapter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // The managers now read the account's goals and calendar (and the calendar only now when
        // its permission was just granted): the content loaded before is for no account.
        getSupportLoaderManager().getLoader(CONTENT_LOADER_ID).onContentChanged();
        // Every connection asks for a sync; SyncLoader skips it within a day of the last one.
        getSupportLoaderManager().initLoader(SYNC_LOADER_ID, null, new SyncLoaderCallbacks());
    }

    //region EntityListHost

    @Override
    public List<Event> getEvents(DateTime day) {
        return mCalendarContent.getEventsList(day);
    }

    @Override
    public List<FullGoal> getFullGoals(DateTime day) {
        return mCalendarContent.getFullGoalsList(day);
    }

    //endregion

    //region EntityListFragment.OnEventListener

    @Override
    public void onGoalClick(EntityListFragment sender, Goal goal) {
        final Intent intent = new Intent(this, SingleGoalActivity.class);
        intent.putExtra(SingleGoalActivity.EXTRA_GOAL_ID, goal.id);
        startActivity(intent);
    }

    @Override
    public void onEventClick(EntityListFragment sender, Event event) {
        final Intent intent = new Intent(this, SingleEventActivity.class);
        intent.putExtra(SingleEventActivity.EXTRA_EVENT_ID, event.id);
        startActivity(intent);
    }

    @Override
    public void onGoalReachStateChanged(EntityListFragment sender, FullGoal fullGoal) {
        // The page changed the goal in place, and the content holds the same object.
        onContentEdited();
    }

    @Override
    public void onDayStateChanged(EntityListFragment sender, State state) {
        setBarColor(state);
    }

    @Override
    public void onContextMenuVisibilityChanged(EntityListFragment sender, boolean shown) {
        // The page's own action buttons take the add button's place.
        ViewUtils.showOrHideFloatingButtons(mAddButton, !shown);
    }

    @Override
    public void onGoalsDeleted(EntityListFragment sender, Collection<FullGoal> fullGoals) {
        mCalendarContent.deleteFullGoals(fullGoals);
        onContentEdited();
    }

    @Override
    public void onEventsDeleted(EntityListFragment sender, Collection<Event> events) {
        mCalendarContent.deleteEvents(events);
        onContentEdited();
    }

    @Override
    public void onGoalsDeletionRollbacked(EntityListFragment sender, Collection<FullGoal> fullGoals) {
        mCalendarContent.addFullGoals(fullGoals);
        onContentEdited();
    }

    @Override
    public void onEventsDeletionRollbacked(EntityListFragment sender, Collection<Event> events) {
        mCalendarContent.addEvents(events);
        onContentEdited();
    }

    @Override
    public void onGoalsDateChanged(EntityListFragment sender, Collection<FullGoal> fullGoals,
                                   DateTime previousDate, DateTime newDate) {
        mCalendarContent.moveFullGoals(fullGoals, previousDate, newDate);
        onContentEdited();
    }

    //endregion

    @Override
    public void onDateClick(CalendarFragment sender, DateTime dateTime) {
        mDayPager.setCurrentItem(mDayAdapter.getPositionForDateTime(dateTime), false);
        // The chosen day's page is what the user wants to see now.
        hideCalendar();
    }

    //region MenuFragment.OnEventListener

    @Override
    public void onPremiumItemClick(MenuFragment sender) {
        final Intent intent = new Intent(this, ImmortalReminderSubsActivity.class);
        intent.putExtra(EXTRA_CREATION_CAUSE, CreationCause.CALENDAR);
        startActivity(intent);
    }

    @Override
    public void onTrainingsItemClick(MenuFragment sender) {
        startActivity(new Intent(this, TrainingListActivity.class));
    }

    @Override
    public void onTamagotchiItemClick(MenuFragment sender) {
        final Intent intent = new Intent(this, TamagotchiActivity.class);
        intent.putExtra(TamagotchiActivity.EXTRA_SUCCESSFUL_GOAL_COUNT, mCalendarContent.getSuccessfulGoalsCount());
        startActivity(intent);
    }

    @Override
    public void onStatsItemClick(MenuFragment sender) {
        startActivity(new Intent(this, StatsActivity.class));
    }

    @Override
    public void onSettingsItemClick(MenuFragment sender) {
        final Intent intent = new Intent(this, SettingsActivity.class);
        // Settings' Up hands this date back through onNewIntent, so the same day stays open.
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        startActivity(intent);
    }

    //endregion

    /**
     * The page that made the edit has updated itself; the month grid and the other pages show
     * the content anew.
     */
    private void onContentEdited() {
        mCalendarFragment.refresh();
        mDayAdapter.notifyCalendarContentChanged(false);
    }

    private void showCalendar() {
        // The page's selection and its action buttons would stay up under the panel.
        mDayAdapter.dismissContextMenu();
        mCalendarContainer.setVisibility(View.VISIBLE);
        mEntitiesAnalyticsPlugin.onCalendarMenuStart();
    }

    private void hideCalendar() {
        mCalendarContainer.setVisibility(View.GONE);
        mEntitiesAnalyticsPlugin.onCalendarMenuStop();
    }

    private void setBarColor(State state) {
        mAppBarLayout.setBackgroundColor(state.getColor(this));
    }

    private class DayPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // BaseActivity saves this date, and the add button and Settings pass it on.
            mSelectedDate = mDayAdapter.getDateTime(position);
            mCalendarFragment.moveToDateMonthIfNeeded(mSelectedDate);
            setBarColor(mDayAdapter.getDayStateForPosition(position));
        }
    }

    private class ContentLoaderCallbacks implements LoaderManager.LoaderCallbacks<CalendarContent> {
        @Override
        public Loader<CalendarContent> onCreateLoader(int id, Bundle args) {
            return new CalendarContentLoader(CalendarActivity.this, mManagerFactory.getGoalsManager(),
                    mManagerFactory.getEventsManager(), mManagerFactory.getProductManager());
        }

        /**
         * Comes again whenever the loader sees goals or events change in storage, also those
         * changed on other screens.
         */
        @Override
        public void onLoadFinished(Loader<CalendarContent> loader, CalendarContent data) {
            mCalendarContent = data;
            mCalendarFragment.setCalendarContent(data);
            // Every page in the fragment manager, not only the adapter's: after recreation the
            // restored pages have made their views, still empty, before the pager takes them up
            // again, and the adapter knows only the pages it has taken up.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EntityListFragment) ((EntityListFragment) fragment).onDataChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<CalendarContent> loader) {
        }
    }

    private class SyncLoaderCallbacks implements LoaderManager.LoaderCallbacks<ISyncManager.SyncOperationResult> {
        @Override
        public Loader<ISyncManager.SyncOperationResult> onCreateLoader(int id, Bundle args) {
            final SyncClientCallbacks clientCallbacks = new SyncClientCallbacks();
            return new SyncLoader(CalendarActivity.this, mManagerFactory.getGoalsManager(),
                    mManagerFactory.getSyncManager(), mManagerFactory.getUtilsManager(),
                    mManagerFactory.createGoogleClientWrapper(CalendarActivity.this, clientCallbacks, clientCallbacks));
        }

        @Override
        public void onLoadFinished(Loader<ISyncManager.SyncOperationResult> loader, ISyncManager.SyncOperationResult result) {
            // Destroyed so that the next connection syncs anew; kept, it would only hand back
            // this result on every start.
            getSupportLoaderManager().destroyLoader(SYNC_LOADER_ID);
            if (result.code == ISyncManager.SyncOperationResult.OK) {
                // CalendarContentLoader only drops its cache on a sync, so it is told to load again.
                getSupportLoaderManager().getLoader(CONTENT_LOADER_ID).onContentChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<ISyncManager.SyncOperationResult> loader) {
        }
    }

    /**
     * The sync's own client is connected and read by SyncLoader. Its events must not reach this
     * activity: onConnected would start another sync, and onConnectionFailed would show sign-in
     * dialogs for a client that runs in the background.
     */
    private static final class SyncClientCallbacks implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnected(Bundle connectionHint) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    }

    private class TrainingFeedbackLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new TrainingFeedbackLoader(CalendarActivity.this, mManagerFactory.getFeedbackManager(),
                    mManagerFactory.getTrainingManager(), mManagerFactory.getProductManager());
        }

        /**
         * The result only tells that the check ran.
         */
        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    }
}
