/*
 * Checks that starting CalendarActivity leads to a Google sign-in whose account name reaches both
 * the goals manager and the events manager. With no account, the system account chooser is started
 * for a result instead. The tests watch only the managers' account names and the activities
 * started for a result; the wrapper is reached through the launcher. Host.setUp prepares each
 * test, and Host.ACCOUNT_NAME is the name expected when its account is present.
 */
package ru.garvara.calendar.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.main.CalendarActivity;

/**
 * The launcher signs in to Google as it starts and hands the account to the goals and events
 * managers.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleApiClientWrapperImplTest {

    private IGoalsManager mGoalsManager;
    private IEventsManager mEventsManager;

    @Before
    public void setUp() {
        Host.setUp();
        final IManagerFactory managers = (IManagerFactory) RuntimeEnvironment.getApplication();
        mGoalsManager = managers.getGoalsManager();
        mEventsManager = managers.getEventsManager();
    }

    @Test
    public void startedLauncherHandsTheAccountToGoalsAndEvents() {
        Robolectric.buildActivity(CalendarActivity.class).setup();
        // Waits only on the goals manager; the events manager is then expected to hold the same
        // name.
        Host.idleUntil(() -> mGoalsManager.getAccountName() != null);

        assertEquals(Host.ACCOUNT_NAME, mGoalsManager.getAccountName());
        assertEquals(Host.ACCOUNT_NAME, mEventsManager.getAccountName());
    }

    /**
     * Without a Google account sign-in fails and asks the user for one; once an account is added
     * and the choice comes back, the launcher connects.
     */
    @Test
    public void withoutAccountTheUserIsAskedForOne() {
        final Application application = RuntimeEnvironment.getApplication();
        // Every account is removed, so sign-in has none to use.
        shadowOf(AccountManager.get(application)).removeAllAccounts();
        final ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        // Waits until some activity has been started for a result, whichever it is.
        Host.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser;
        // Skips other activities started for a result until one matches the chooser intent for
        // "com.google" accounts; filterEquals compares action, data, type, component and
        // categories but not extras.
        do {
            chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
        } while (!AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .filterEquals(chooser.intent));
        // No account name is set while the chooser is open.
        assertNull(mGoalsManager.getAccountName());

        shadowOf(AccountManager.get(application)).addAccount(new Account("other@example.com", "com.google"));
        // The account is added before the chooser's result comes back with RESULT_OK and no data,
        // so the launcher then finds an account to connect with.
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Host.idleUntil(() -> mGoalsManager.getAccountName() != null);
        assertEquals("other@example.com", mEventsManager.getAccountName());
    }
}
