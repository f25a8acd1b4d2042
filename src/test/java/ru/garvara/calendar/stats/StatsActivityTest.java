/*
 * Checks the goal and day counts, percent, ring and saved time that StatsActivity shows for goals
 * stored before it opens. setUp puts the install date four days back. addGoal stores and commits
 * one goal per call. launch opens the activity and waits until its content replaces the progress
 * view. drawRing renders the stats view onto a bitmap canvas whose shadow records arcs, and texts
 * joins several views' texts with single spaces so one assertion covers them.
 */
package ru.garvara.calendar.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;

// The legacy canvas records the arcs the ring draws.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * Count and label pairs for days, hours and minutes, read in this order into one string such
     * as "0 days 0 hours 30 minutes".
     */
    private static final int[] SAVED_TIME = {R.id.saved_days_count_text_view, R.id.saved_days_label_text_view,
            R.id.saved_hours_count_text_view, R.id.saved_hours_label_text_view,
            R.id.saved_minutes_count_text_view, R.id.saved_minutes_label_text_view};

    private IGoalsManager mGoalsManager;
    private DateTime mToday;

    @Before
    public void setUp() {
        Host.setUp();
        final IManagerFactory factory = (IManagerFactory) RuntimeEnvironment.getApplication();
        mGoalsManager = factory.getGoalsManager();
        mToday = factory.getUtilsManager().getCurrentDate();
        // The counted days are the four from install to yesterday. In the first test, two of them
        // have goals and two are rest days; with no goals, all four are rest days.
        factory.getUtilsManager().setInstallDate(mToday.minusDays(4));
    }

    @Test
    public void countsGoalsAndDaysSinceInstallWithPercentRingAndSavedTime() {
        // Two days ago both goals were reached, yesterday one of two; today's open goal is not
        // failed yet. The two days after install had no goals: rest days.
        addGoal(-2, true);
        addGoal(-2, true);
        addGoal(-1, true);
        addGoal(-1, false);
        addGoal(0, false);
        final StatsActivity activity = launch();

        // 3 reached of 4 settled goals gives 75 %. Today's open goal counts in neither group.
        assertEquals("3 1 1 2 1 75 %", texts(activity, R.id.successful_goals_count_text_view,
                R.id.failed_goals_count_text_view, R.id.successful_days_count_text_view,
                R.id.restful_days_count_text_view, R.id.failed_days_count_text_view, R.id.percent_text_view));
        // Ten minutes a reached goal.
        assertEquals("0 days 0 hours 30 minutes", texts(activity, SAVED_TIME));

        // The success arc runs clockwise from twelve o'clock, the fail arc ends there.
        final ShadowCanvas ring = drawRing(activity);
        assertEquals(2, ring.getArcPaintHistoryCount());
        // 75 % of 360 degrees is a 270 degree sweep from -90, which is twelve o'clock. The fail
        // arc takes the other 90 degrees from -180, so it ends at -90.
        assertEquals("-90.0 270.0 -180.0 90.0", ring.getDrawnArc(0).startAngle + " " + ring.getDrawnArc(0).sweepAngle
                + " " + ring.getDrawnArc(1).startAngle + " " + ring.getDrawnArc(1).sweepAngle);
    }

    @Test
    public void noGoalsKeepsThePercentAndRingEmptyAndSavedTimeCarriesIntoDaysAndHours() {
        StatsActivity activity = launch();
        assertEquals("0 0 4 " + activity.getString(R.string.stats_no_percent), texts(activity,
                R.id.successful_goals_count_text_view, R.id.failed_goals_count_text_view,
                R.id.restful_days_count_text_view, R.id.percent_text_view));
        // With no goals, no arc is drawn at all.
        assertEquals(0, drawRing(activity).getArcPaintHistoryCount());

        // 150 reached goals save 1500 minutes: one day, one hour and no minutes.
        for (int i = 0; i < 150; i++) addGoal(-1, true);
        // Launched again so the new goals are read; the earlier activity keeps its old counts.
        activity = launch();
        assertEquals("1 day 1 hour 0 minutes", texts(activity, SAVED_TIME));
    }

    private void addGoal(int dayOffset, boolean reached) {
        final DateTime date = mToday.plusDays(dayOffset);
        // A goal is reached when its second date is set. Null leaves it open, and the counts above
        // treat an open goal on a past day as failed.
        mGoalsManager.addFullGoal(new FullGoal(new Goal("Goal", null, false, date, reached ? date : null, false)));
        // Committed at once so that the activity launched next reads the goal.
        mGoalsManager.commitPendingOperations();
    }

    private static StatsActivity launch() {
        final StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        // The progress view must be gone, not merely covered, once the content shows.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_container).getVisibility());
        return activity;
    }

    private static ShadowCanvas drawRing(StatsActivity activity) {
        // Under the legacy graphics mode, a canvas backed by a real bitmap keeps a history of the
        // arcs drawn on it.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.stats_view).draw(canvas);
        return shadowOf(canvas);
    }

    private static String texts(StatsActivity activity, int... ids) {
        String texts = "";
        // Each text is prefixed with a space and the result is trimmed, so no leading space is
        // left.
        for (int id : ids) texts += " " + ((TextView) activity.findViewById(id)).getText();
        return texts.trim();
    }
}
