/*
 * Opens TrainingListActivity, waits for its four rows and checks each row's title, day count and
 * goal count. It then checks that a row tap opens TrainingActivity and that a start button starts
 * a purchase. row scrolls to a position and lets the RecyclerView lay it out before fetching its
 * holder. The last part taps a row whose adapter was just told its data changed, and expects no
 * activity to start.
 */
package ru.garvara.calendar.training.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.billing.ProductActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.training.single.TrainingActivity;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainingListActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void listsEveryProgrammeAndOpensOrBuysOne() {
        // Opened from the calendar's menu with a plain intent, as CalendarActivity does.
        final TrainingListActivity activity = Robolectric.buildActivity(TrainingListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.trainings_recycler_view);
        // Waits for both the adapter and all four items, since an adapter can be set before its
        // items arrive.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_container).getVisibility());

        final String[][] rows = {
                {"Test training", "1 day", "1 goal"},
                {"Prosperity", "3 days", "3 goals"},
                {"Communication", "3 days", "3 goals"},
                {"Healthy eating", "3 days", "3 goals"}};
        for (int i = 0; i < rows.length; i++) {
            final View row = row(list, i);
            assertEquals(String.join(" ", rows[i]), text(row, R.id.training_title_text_view) + " "
                    + text(row, R.id.days_count_text_view) + " " + text(row, R.id.goals_count_text_view));
            // Nothing is bought from the stand-in store.
            assertEquals(View.VISIBLE, row.findViewById(R.id.start_button).getVisibility());
        }

        // Row 1 is Prosperity, so its intent carries training.prosperity.
        row(list, 1).performClick();
        final Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("training.prosperity", open.getStringExtra(TrainingActivity.EXTRA_TRAINING_PRODUCT_ID));
        assertEquals(CreationCause.TRAININGS_LIST, open.getSerializableExtra(BaseActivity.EXTRA_CREATION_CAUSE));

        // Row 3 is Healthy eating, sold as training.diet. It is a one-time "inapp" product, unlike
        // the "subs" subscriptions of the tour.
        row(list, 3).findViewById(R.id.start_button).performClick();
        final Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals("training.diet", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
        assertEquals("inapp", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_TYPE));

        // A tap while the list is being replaced, before its rows are laid out again, opens nothing.
        final View replaced = row(list, 1);
        list.getAdapter().notifyDataSetChanged();
        replaced.performClick();
        replaced.findViewById(R.id.start_button).performClick();
        // Neither the row tap nor the button tap may have started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // The row at the position, scrolled into view as the user would.
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // 100 ms of looper time lets the scroll and layout pass run.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // call then fails with NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
