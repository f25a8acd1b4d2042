/*
 * Robolectric tests of goal sync through the Drive app folder. setUp points the app folder
 * property at a temporary folder, and both simulated installs read and write there. Each test adds
 * goals, then runs a sync either by launching CalendarActivity or by calling the sync manager
 * directly, and checks the results, the stored sync time and the files left behind.
 * deliverCompletions hands Drive's completion events to SyncDriveEventService; until that happens,
 * a later sync reports PENDING_LOGS_NOT_COMMITTED. use() swaps the application's managers, so one
 * process can act as either install.
 */
package ru.garvara.calendar.db.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.events.DriveEventService;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.factory.ReleaseBuildManagerFactory;
import ru.garvara.calendar.google.GoogleApiClientWrapperImpl;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.google.SyncDriveEventService;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.CalendarApplication;
import ru.garvara.calendar.main.CalendarActivity;

/**
 * Two installs of the app, signed in to one Google account, sync their goals through the shared
 * Drive app folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultSyncManagerTest {

    /**
     * Preference key holding the time of the last counted sync, in epoch millis; the tests move it
     * back a day so the once-a-day limit lets the next sync run.
     */
    private static final String SYNC_TIME = "ru.garvara.calendar.sync.preference.SYNC_TIME";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * JUnit creates this folder before each test and deletes it after, so every test starts with
     * an empty app folder.
     */
    @Rule
    public final TemporaryFolder mAppFolder = new TemporaryFolder();

    private CalendarApplication mApplication;
    private DateTime mToday;
    /**
     * Activity from the latest launchAndSync, kept so that the next launch can take it down before
     * building a new one.
     */
    private ActivityController<CalendarActivity> mLaunched;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = (CalendarApplication) RuntimeEnvironment.getApplication();
        // Both installs reach the account's app folder in one place, as on Drive.
        System.setProperty(DriveApi.APP_FOLDER_PROPERTY, mAppFolder.getRoot().getPath());
        mToday = mApplication.getUtilsManager().getCurrentDate();
    }

    @After
    public void tearDown() {
        // Clears the property so nothing run later in the same JVM points at the deleted temporary
        // folder.
        System.clearProperty(DriveApi.APP_FOLDER_PROPERTY);
    }

    @Test
    public void goalsAddedOnOneInstallAreEditedOnAnotherAndComeBack() {
        final Context dataA = mApplication;
        // Same process and application, but a separate database and separate preferences, so B has
        // its own goal ids and its own sync time.
        final Context dataB = new SecondInstall(mApplication);
        final IManagerFactory installA = new ReleaseBuildManagerFactory(dataA);
        final IManagerFactory installB = new ReleaseBuildManagerFactory(dataB);

        // The app's managers must be those of the install that adds the goals and launches the
        // screen.
        use(installA);
        addGoal(installA.getGoalsManager(), "Paint the fence", "Buy paint");
        addGoal(installA.getGoalsManager(), "Run 5 km", "Find shoes");
        // A's first launch has no stored sync time, so the sync runs and uploads both goals.
        launchAndSync(dataA, "Run 5 km");

        // B has a goal of its own, so its ids for A's goals differ from A's.
        use(installB);
        final IGoalsManager goalsB = installB.getGoalsManager();
        addGoal(goalsB, "Read a book", "Pick a book");
        // B downloads A's goals and merges them with its own, so the screen is expected to show
        // all three.
        View screen = launchAndSync(dataB, "Run 5 km");
        assertEquals(Arrays.asList("Paint the fence", "Buy paint"), textsOfGoal(screen, "Paint the fence"));
        assertEquals(Arrays.asList("Run 5 km", "Find shoes"), textsOfGoal(screen, "Run 5 km"));
        assertEquals(Arrays.asList("Read a book", "Pick a book"), textsOfGoal(screen, "Read a book"));
        // Every goal was added with one reminder; a count other than one would mean the merge lost
        // or duplicated a reminder.
        for (Goal goal : goalsB.getGoalsForDay(mToday)) {
            assertEquals(goal.title, 1, goalsB.getRemindersByGoal(goal).size());
            if (goal.title.equals("Paint the fence")) {
                // The edit is made on a copy, which is then passed to updateGoal.
                final Goal edited = goal.clone();
                edited.title = "Paint the fence green";
                goalsB.updateGoal(edited);
            } else if (goal.title.equals("Run 5 km")) {
                goalsB.deleteGoal(goal);
            }
        }
        // Writes the queued update and delete, so they are in the database when the next launch
        // syncs.
        goalsB.commitPendingOperations();
        launchAndSync(dataB, "Paint the fence green");

        use(installA);
        // A takes in B's changes: the renamed goal keeps its sub-goal, B's own goal arrives, and
        // the deleted goal is gone.
        screen = launchAndSync(dataA, "Paint the fence green");
        assertEquals(Arrays.asList("Paint the fence green", "Buy paint"), textsOfGoal(screen, "Paint the fence green"));
        assertEquals(Arrays.asList("Read a book", "Pick a book"), textsOfGoal(screen, "Read a book"));
        assertEquals(Collections.emptyList(), textsOfGoal(screen, "Run 5 km"));
    }

    @Test
    public void syncRunsOnceADayAndWaitsForTheLastUploadToComplete() throws Exception {
        addGoal(mApplication.getGoalsManager(), "Paint the fence", "Buy paint");
        // No sync time is stored yet, so the first unforced sync runs; a second one on the same
        // day is refused.
        assertEquals(ISyncManager.SyncOperationResult.OK, sync(false).code);
        final ISyncManager.SyncOperationResult sameDay = sync(false);
        assertEquals(ISyncManager.SyncOperationResult.TIMEOUT_NOT_EXCEEDED, sameDay.code);
        // A refusal caused by the time limit carries no connection result.
        assertNull(sameDay.connectionResult);

        // A day on, Drive's completion event of the upload has not come yet.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
        // One day plus 60000 ms ago, so the daily limit has just passed.
        final long lastSync = System.currentTimeMillis() - DAY_MILLIS - 60000;
        preferences.edit().putLong(SYNC_TIME, lastSync).commit();
        // No completion event has been delivered for the first upload, so the sync stops here.
        assertEquals(ISyncManager.SyncOperationResult.PENDING_LOGS_NOT_COMMITTED, sync(false).code);
        // Not counted as a sync, so the next launch tries again.
        assertEquals(lastSync, preferences.getLong(SYNC_TIME, 0));
    }

    @Test
    public void syncStopsWithoutAnAccountOrAgainstANewerDatabaseOrAFileCutShort() throws Exception {
        addGoal(mApplication.getGoalsManager(), "Paint the fence", "Buy paint");
        final ShadowAccountManager accounts = shadowOf(AccountManager.get(mApplication));
        accounts.removeAllAccounts();
        // With no account present, even a forced sync ends in CONNECTION_ERROR.
        assertEquals(ISyncManager.SyncOperationResult.CONNECTION_ERROR, sync(true).code);

        accounts.addAccount(new Account(Host.ACCOUNT_NAME, "com.google"));
        // force is true from here on, so the syncs run back to back without moving SYNC_TIME.
        assertEquals(ISyncManager.SyncOperationResult.OK, sync(true).code);
        // Exactly one completion event arrives, for the upload this sync made.
        assertEquals(1, deliverCompletions());
        // An install of a later version, with a newer database, wrote the file since.
        final File account = new File(mAppFolder.getRoot(), Host.ACCOUNT_NAME);
        // The app folder holds one folder per account. Every file except .properties files is
        // JSON, and each gets dbVersion 99.
        for (File file : account.listFiles()) {
            if (file.getName().endsWith(".properties")) continue;
            final String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(file.toPath(), new JSONObject(json).put("dbVersion", 99).toString().getBytes(StandardCharsets.UTF_8));
        }
        addGoal(mApplication.getGoalsManager(), "Run 5 km", "Find shoes");
        assertEquals(ISyncManager.SyncOperationResult.SERVER_DB_VERSION_IS_GREATER, sync(true).code);
        // Nothing was uploaded, so no completion event is waiting.
        assertEquals(0, deliverCompletions());

        // A file cut short is not taken for an empty one and written over.
        final byte[] cut = "{\"dbVersion\":".getBytes(StandardCharsets.UTF_8);
        for (File file : account.listFiles()) {
            if (!file.getName().endsWith(".properties")) Files.write(file.toPath(), cut);
        }
        assertEquals(ISyncManager.SyncOperationResult.DRIVE_SYNC_ERROR, sync(true).code);
        // The failed sync left every file byte for byte as the test wrote it.
        for (File file : account.listFiles()) {
            if (!file.getName().endsWith(".properties")) assertArrayEquals(cut, Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * Drive's completion events of the uploads go to the app's service, as the system starts it.
     */
    private int deliverCompletions() {
        // Drains every started-service intent. Those that are not Drive event actions are dropped,
        // and each Drive one runs the service once; the return value counts only the Drive ones.
        int count = 0;
        for (Intent started; (started = shadowOf(mApplication).getNextStartedService()) != null; ) {
            if (DriveEventService.ACTION_HANDLE_EVENT.equals(started.getAction())) {
                Robolectric.buildService(SyncDriveEventService.class, started).create().startCommand(0, 1);
                count++;
            }
        }
        return count;
    }

    private ISyncManager.SyncOperationResult sync(boolean force) throws Exception {
        // A new client is built on each call, over the managers the application holds at that
        // moment.
        final IGoogleApiClientWrapper client = new GoogleApiClientWrapperImpl(mApplication.getGoalsManager(),
                mApplication.getEventsManager(), new GoogleApiClient.Builder(mApplication).build());
        return Host.inBackground(() -> mApplication.getSyncManager().sync(client, mApplication.getUtilsManager(),
                mApplication.getGoalsManager().getDeviceId(), force));
    }

    private void addGoal(IGoalsManager goalsManager, String title, String subGoalTitle) {
        // One sub-goal, and one reminder nine hours after mToday; the commit writes them at once
        // so a sync sees them.
        final FullGoal fullGoal = new FullGoal(new Goal(title, mToday));
        fullGoal.subGoals.add(new SubGoal(subGoalTitle, 0, mToday, false));
        fullGoal.reminders.add(new Reminder(mToday.plus(0, 0, 0, 9, 0, 0, 0, DateTime.DayOverflow.Spillover), null, 0));
        goalsManager.addFullGoal(fullGoal);
        goalsManager.commitPendingOperations();
    }

    /**
     * The user opens the app a day after its last sync; the sync runs once the Google client is
     * connected, and Drive's completion event of an upload goes to the app's service, as the system
     * delivers it. Returns the screen once it shows the given title; it stays until the next launch.
     */
    private View launchAndSync(Context data, String shownTitle) {
        // The user left the screen of the last launch.
        if (mLaunched != null) mLaunched.pause().stop().destroy();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(data);
        final long lastSync = System.currentTimeMillis() - DAY_MILLIS - 60000;
        // A first launch has no stored time and syncs anyway; a stored time is moved back a day so
        // that this launch syncs too.
        if (preferences.contains(SYNC_TIME)) {
            preferences.edit().putLong(SYNC_TIME, lastSync).commit();
        }
        mLaunched = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The sync stores a newer time only when it has finished, so waiting for that marks the
        // end of the sync.
        Host.idleUntil(() -> preferences.getLong(SYNC_TIME, 0) > lastSync);
        // The completion is delivered now, so the next sync of this install finds its last upload
        // complete.
        deliverCompletions();
        final View screen = mLaunched.get().getWindow().getDecorView();
        // The list may fill after the sync, so the screen is returned only once the title shows.
        Host.idleUntil(() -> !textsOfGoal(screen, shownTitle).isEmpty());
        return screen;
    }

    /**
     * The texts of the day list item that shows the goal title: the title and its sub-goals.
     */
    private static List<String> textsOfGoal(View screen, String title) {
        final List<String> texts = new ArrayList<>();
        final ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains the title, ignoring case, so "Paint
        // the fence" also finds "Paint the fence green".
        screen.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Keeps only exact matches; in the example above, the longer title is skipped.
            if (!((TextView) view).getText().toString().equals(title)) continue;
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            collectTexts(view, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth-first in child order, so the texts come in layout order: the title before its
        // sub-goals. Empty TextViews are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * The app runs as the given install: the managers its own factory built over that install's
     * data serve every screen and service from now on.
     */
    private void use(IManagerFactory install) {
        // Every manager is replaced, so no screen or service is left reading the other install's
        // data.
        final CalendarApplication app = mApplication;
        app.setAnalyticsManager(install.getAnalyticsManager());
        app.setUtilsManager(install.getUtilsManager());
        app.setLaunchCounterManager(install.getLaunchCounterManager());
        app.setGoalsManager(install.getGoalsManager());
        app.setSyncManager(install.getSyncManager());
        app.setGoalReminderManager(install.getGoalReminderManager());
        app.setAppWidgetReloadManager(install.getAppWidgetReloadManager());
        app.setDayStatReminderManager(install.getDayStatReminderManager());
        app.setEventsManager(install.getEventsManager());
        app.setProductManager(install.getProductManager());
        app.setTrainingManager(install.getTrainingManager());
        app.setFeedbackManager(install.getFeedbackManager());
        app.setCacheManager(install.getCacheManager());
        app.setImageManager(install.getImageManager());
    }

    /**
     * The app installed on a second device: its own database and preferences files.
     */
    private static final class SecondInstall extends ContextWrapper {
        SecondInstall(Context base) {
            super(base);
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // For example, the default preferences file "<package>_preferences" becomes
            // "<package>_preferences-b".
            return super.getSharedPreferences(name + "-b", mode);
        }

        @Override
        public File getDatabasePath(String name) {
            // B's database file gets the same "-b" suffix, apart from A's.
            return super.getDatabasePath(name + "-b");
        }
    }
}
