package ru.garvara.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.android.vending.billing.InAppBillingStandIn;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the device and its user do for the app under Robolectric, shared by the start command and
 * the tests.
 */
public final class Host {

    public static final String ACCOUNT_NAME = "user@example.com";

    private static final long TIMEOUT_MILLIS = 10000;

    private Host() {
    }

    /**
     * The user grants the permissions the app asks for; the device has a Google account, the
     * calendar provider and the Play Store's billing service.
     */
    public static void setUp() {
        final Application application = RuntimeEnvironment.getApplication();
        final ShadowApplication shadowApplication = shadowOf(application);
        shadowApplication.grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        // The app was installed just before its first start; Robolectric leaves the time at 0
        // (1970), which would make every install-date count (stats, rating prompt) start then.
        final PackageInfo packageInfo = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        packageInfo.firstInstallTime = System.currentTimeMillis();
        packageInfo.lastUpdateTime = packageInfo.firstInstallTime;
        // Before the provider: it gives each Google account of the device a calendar.
        shadowOf(AccountManager.get(application)).addAccount(new Account(ACCOUNT_NAME, "com.google"));
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // The same intent the app binds with; the connection arrives on the main looper.
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingStandIn());
    }

    /**
     * Runs what is posted to the main looper until the condition holds, as the main thread does
     * while background work posts its results.
     */
    public static void idleUntil(BooleanSupplier condition) {
        final long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out on the main looper");
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
        }
    }

    /**
     * The system runs the next started service of this class (an IntentService, passing over the
     * services started before it) on the service's own thread until it stops itself.
     */
    public static void runStartedService(Class<? extends IntentService> serviceClass) {
        final ShadowApplication shadowApplication = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            intent = shadowApplication.getNextStartedService();
            if (intent == null) throw new AssertionError(serviceClass.getSimpleName() + " was not started");
        } while (intent.getComponent() == null || !serviceClass.getName().equals(intent.getComponent().getClassName()));
        final ServiceController<? extends IntentService> controller = Robolectric.buildService(serviceClass, intent).create();
        controller.startCommand(0, 1);
        idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    /**
     * The one alarm that the app has set to start this component, as the system holds it.
     */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> component) {
        final AlarmManager alarmManager =
                (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            final ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && component.getName().equals(target.getClassName())) {
                if (found != null) throw new AssertionError("Two alarms for " + component.getSimpleName());
                found = alarm;
            }
        }
        if (found == null) throw new AssertionError("No alarm for " + component.getSimpleName());
        return found;
    }

    /**
     * Runs work on a background thread, as the app's loaders do (blocking calls such as billing's
     * prepare must not run on the main thread), while the main looper serves it.
     */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }
}
