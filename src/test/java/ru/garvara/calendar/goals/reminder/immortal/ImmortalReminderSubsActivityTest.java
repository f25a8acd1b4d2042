/*
 * Checks the subscription screen for immortal reminders: the cards it lists before a purchase, the
 * product its year button asks for, and how it changes once a purchase goes through. Each test
 * launches the screen as the calendar menu does and waits until its content container is visible
 * before touching any view. One test turns off the product manager's static RELEASE flag, and
 * tearDown sets it back to true after every test, so the change cannot reach later tests.
 */
package ru.garvara.calendar.goals.reminder.immortal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.billing.DefaultProductManager;
import ru.garvara.calendar.billing.ProductActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class ImmortalReminderSubsActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        // The flag is static and shared by all tests; resetting it here restores it even when an
        // assertion in the test throws.
        DefaultProductManager.RELEASE = true;
    }

    @Test
    public void listsTheCardsAndItsButtonStartsThePurchase() {
        final ImmortalReminderSubsActivity activity = launch();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Five cards in the adapter; only the first card's title and the second card's icon are
        // checked.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.immortal_reminders_ad_title1),
                ((TextView) cards.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());
        // The second card has no icon, but keeps its place.
        assertEquals(View.INVISIBLE, cards.getChildAt(1).findViewById(R.id.icon_view).getVisibility());
        // Before a purchase the subscription buttons show and the unlocked message is hidden but
        // still takes its space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.unlocked_message_text_view).getVisibility());

        activity.findViewById(R.id.year_subscription_button).performClick();
        // The intent the year button started must name its product and pass on the CALENDAR cause
        // the screen was launched with.
        final Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals("immortal.reminds.year.2", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
        assertEquals(CreationCause.CALENDAR, buy.getSerializableExtra(ProductActivity.EXTRA_CREATION_CAUSE));
    }

    @Test
    public void boughtSubscriptionShowsTheUnlockedMessage() {
        // Paid by the debug switch of the product manager, set by this test alone.
        DefaultProductManager.RELEASE = false;
        final ImmortalReminderSubsActivity activity = launch();
        activity.findViewById(R.id.month_subscription_button).performClick();
        // Starts ProductActivity from the intent the month button started, then runs the main
        // looper for three seconds so the purchase result reaches the subscription screen.
        Robolectric.buildActivity(ProductActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlocked_message_text_view).getVisibility());
    }

    // Opened from the calendar's menu, as CalendarActivity does.
    private static ImmortalReminderSubsActivity launch() {
        // The creation cause rides in the launch intent; the purchase intent checked above is
        // expected to carry it on.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImmortalReminderSubsActivity.class)
                .putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.CALENDAR);
        final ImmortalReminderSubsActivity activity =
                Robolectric.buildActivity(ImmortalReminderSubsActivity.class, intent).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return activity;
    }
}
