/*
 * Follows the tour from the first start of CalendarActivity through its pages to the subscription
 * purchase, and checks the buttons once a subscription is paid. page drains the main looper and
 * then searches the pager's children for a matching title, so it finds only pages the pager
 * currently holds. DefaultProductManager.RELEASE is a static shared by every test in the process,
 * which is why tearDown sets it back.
 */
package ru.garvara.calendar.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.utils.CreationCause;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so later tests see the release value
        // again.
        DefaultProductManager.RELEASE = true;
    }

    @Test
    public void firstStartShowsTourWhosePagesSwipeAndWhoseButtonStartsTheUnpaidPurchase() {
        // On a first start the calendar opens the tour; the started intent is read from the
        // application's shadow.
        Robolectric.buildActivity(CalendarActivity.class).setup();
        final Intent tourIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tourIntent.getComponent().getClassName());

        // Built from the intent CalendarActivity sent, so the tour receives the same extras.
        final TourActivity tour = Robolectric.buildActivity(TourActivity.class, tourIntent).setup().get();
        final ViewPager pager = (ViewPager) tour.findViewById(R.id.view_pager);
        // The adapter is set only after loading; waiting for it keeps the count check from reading
        // null.
        Host.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        final int[] titles = {R.string.tour_title_1, R.string.tour_title_2, R.string.tour_title_3, R.string.tour_title_4};
        for (int i = 0; i < titles.length; i++) {
            // Switched without smooth scrolling, so the page is current as soon as the looper is
            // drained.
            pager.setCurrentItem(i, false);
            final View page = page(pager, tour.getString(titles[i]));
            // Only the last page sells the subscription; the others describe.
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE,
                    page.findViewById(R.id.tour_description_text_view).getVisibility());
            assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE,
                    page.findViewById(R.id.button_container).getVisibility());
        }

        page(pager, tour.getString(R.string.tour_title_4)).findViewById(R.id.month_subscription_button).performClick();
        final Intent buy = shadowOf(tour).getNextStartedActivity();
        // The month button asks for this product as a subscription ("subs") and marks the tour as
        // the cause.
        assertEquals("immortal.reminds.month.2", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
        assertEquals("subs", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_TYPE));
        assertEquals(CreationCause.TOUR, buy.getSerializableExtra(ProductActivity.EXTRA_CREATION_CAUSE));

        // The stand-in store refuses the buy request: the flow ends and nothing is bought.
        final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, buy).setup().get();
        // Waits until the purchase screen finishes before checking that nothing was unlocked.
        Host.idleUntil(product::isFinishing);
        final IManagerFactory factory = (IManagerFactory) RuntimeEnvironment.getApplication();
        assertFalse(factory.getGoalReminderManager().areImmortalRemindersUnlocked());

        // Only the first start of the version shows the tour.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(CalendarActivity.class).setup();
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null passes too, since the second start may open nothing.
        assertTrue(next == null || !TourActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void boughtSubscriptionHidesTheButtons() {
        // Paid by the debug switch of the product manager, set by this test alone.
        DefaultProductManager.RELEASE = false;
        final TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        final ViewPager pager = (ViewPager) tour.findViewById(R.id.view_pager);
        Host.idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(3, false);
        page(pager, tour.getString(R.string.tour_title_4)).findViewById(R.id.year_subscription_button).performClick();
        Robolectric.buildActivity(ProductActivity.class, shadowOf(tour).getNextStartedActivity()).setup();
        // Three seconds of main-looper time let delayed posts from the purchase run before the
        // visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The last page is looked up again after the idle, so its current state is read.
        assertEquals(View.INVISIBLE, page(pager, tour.getString(R.string.tour_title_4))
                .findViewById(R.id.button_container).getVisibility());
    }

    /**
     * The page view the pager holds for the given title.
     */
    private static View page(ViewPager pager, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only children the pager holds are searched; a page outside the range the pager keeps is
        // reported missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.tour_title_text_view)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("No page " + title);
    }
}
