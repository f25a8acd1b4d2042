/*
 * Drives the rating prompt through full launches of CalendarActivity under Robolectric. The
 * install time is set through the shadow package manager. launch builds the launcher activity,
 * lets its loaders finish, and returns a dialog only when a new one is showing. rate sets the
 * stars and presses OK. Each test then reads the next started activity from the application shadow
 * to tell the store page from the e-mail draft.
 */
package ru.garvara.calendar.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;

/**
 * A launch a day or more after install asks once for a rating: good ratings go to the store page,
 * the others to an e-mail draft.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingControllerTest {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long HOUR_MILLIS = 60L * 60 * 1000;

    private Application mApplication;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
        // Each test begins on the install day.
        installedHoursAgo(0);
    }

    /**
     * Time passes on the device: the app was installed so long ago.
     */
    private void installedHoursAgo(long hours) {
        // For example, 25 hours makes firstInstallTime now minus 90,000,000 ms.
        shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - hours * HOUR_MILLIS;
    }

    /**
     * The user opens the app; returns the rating dialog it shows, if any.
     */
    private AlertDialog launch() {
        // The dialog shown before this launch is kept, so a dialog left from an earlier launch is
        // not taken for a new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        final ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The rating check runs with the screen's loaders, so none still running means the launch
        // is settled.
        Host.idleUntil(() -> !controller.get().getSupportLoaderManager().hasRunningLoaders());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Started activities from the launch are cleared, so getNextStartedActivity later returns
        // the intent that rating starts.
        shadowOf(mApplication).clearNextStartedActivities();
        // Returns null unless a dialog appeared during this launch and is showing.
        return dialog != before && dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void rate(AlertDialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchADayAfterInstallAsksOnceAndFourStarsOpenTheStore() {
        // The first launch shows the tour instead.
        assertNull(launch());
        // 25 hours is past one day, so this launch asks for a rating.
        installedHoursAgo(25);
        final AlertDialog dialog = launch();
        assertEquals("How do you like the app?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        rate(dialog, 4);
        final Intent store = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent's data ends with the store's details query for this package.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + mApplication.getPackageName()));

        // After a rating the prompt does not come again.
        assertNull(launch());
    }

    @Test
    public void threeStarsOpenAnEmailDraft() {
        launch();
        installedHoursAgo(48);
        // Three stars lead to the e-mail draft with a toast instead of the store page.
        rate(launch(), 3);
        final Intent email = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please tell us what to improve.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDialogOnTheInstallDayNorOfflineNorAfterItWasDismissed() {
        launch();
        // 23 hours is still within the first day, so there is no prompt.
        installedHoursAgo(23);
        assertNull(launch());

        installedHoursAgo(30);
        final ConnectivityManager connectivity = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(launch());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Cancelling starts nothing, and the next launch shows no prompt.
        launch().cancel();
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertNull(launch());
    }
}
