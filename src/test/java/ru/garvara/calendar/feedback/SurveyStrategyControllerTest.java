/*
 * Builds a SurveyStrategyController on the default shared preferences and the feedback analytics
 * plugin taken from the application, and shows it on a launched CalendarActivity. The test checks
 * that canBeShown turns false once show is called. It also checks that OK follows the answer: a
 * list choice enables it, and a second click on the same item disables it. Typed text enables it,
 * emptied text disables it, and OK with a typed answer closes the dialog.
 */
package ru.garvara.calendar.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;

/**
 * The strategy survey, opened once by its caller, takes OK only with an answer chosen or typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyStrategyControllerTest {

    @Test
    public void okIsEnabledOnlyWithAnAnswerChosenOrTyped() {
        Host.setUp();
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // The plugin is found by its resource id in the application's analytics manager.
        final IFeedbackAnalyticsPlugin analytics = (IFeedbackAnalyticsPlugin) ((IManagerFactory) activity.getApplication())
                .getAnalyticsManager().getPluginById(R.id.feedback_analytics_plugin);
        final SurveyStrategyController survey = new SurveyStrategyController(
                PreferenceManager.getDefaultSharedPreferences(activity), analytics);

        assertTrue(survey.canBeShown());
        survey.show(activity);
        // Showing alone makes canBeShown false, before any answer is given.
        assertFalse(survey.canBeShown());

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView answers = (ListView) dialog.findViewById(R.id.list_view);
        final EditText other = (EditText) dialog.findViewById(R.id.edit_text);
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The list holds three answers, and position 1 is the calendar-planning one.
        assertEquals(3, answers.getCount());
        assertEquals("I plan events in a calendar", answers.getItemAtPosition(1));
        assertFalse(ok.isEnabled());

        // The click passes a freshly built row view for position 1; clicking the same row again
        // clears the choice.
        answers.performItemClick(answers.getAdapter().getView(1, null, answers), 1, 1);
        assertTrue(ok.isEnabled());
        answers.performItemClick(answers.getAdapter().getView(1, null, answers), 1, 1);
        assertFalse(ok.isEnabled());

        // Typed text enables OK with no list item chosen.
        other.setText("I keep a paper diary");
        assertTrue(ok.isEnabled());
        other.setText("");
        assertFalse(ok.isEnabled());

        other.setText("I keep a paper diary");
        ok.performClick();
        // The main looper is idled so the dismissal posted by the click runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
