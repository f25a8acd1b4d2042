/*
 * Opens TrainingActivity for training.prosperity with the extras the list sends, and checks what
 * it shows before and after a purchase. The first test checks the title, the description and the
 * two-page gallery, and that buy starts ProductActivity for the same product. The second pays with
 * DefaultProductManager.RELEASE switched off and runs ProductActivity from the started intent. It
 * then checks that the buttons swap, the goals, sub-goals and event the programme adds, and the
 * video ids. tearDown restores the static switch for later tests.
 */
package ru.garvara.calendar.training.single;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.video.VideoListActivity;
import ru.garvara.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

    private IManagerFactory mFactory;

    @Before
    public void setUp() {
        Host.setUp();
        mFactory = (IManagerFactory) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DefaultProductManager.RELEASE = true;
    }

    @Test
    public void opensWithTitleDescriptionAndGalleryAndBuyStartsThePurchase() throws Exception {
        final TrainingActivity activity = open("training.prosperity");
        assertEquals("Prosperity", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar_layout))
                .getTitle().toString());
        assertEquals("Three days of small steps towards saving money.",
                ((TextView) activity.findViewById(R.id.training_description_text_view)).getText().toString());
        final ViewPager gallery = (ViewPager) activity.findViewById(R.id.training_gallery_view_pager);
        // The prosperity gallery has two pages.
        assertEquals(2, gallery.getAdapter().getCount());
        // Moved without smooth scrolling and then idled, so the current item is 1 at once.
        gallery.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gallery.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_training_button).getVisibility());
        // The video button stays hidden until the training is bought.
        assertEquals(View.GONE, activity.findViewById(R.id.training_video_button).getVisibility());

        activity.findViewById(R.id.buy_training_button).performClick();
        final Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals("training.prosperity", buy.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));
    }

    @Test
    public void boughtTrainingBringsItsGoalsAndEventsAndItsVideos() throws Exception {
        // Paid by the debug switch of the product manager, set by this test alone.
        DefaultProductManager.RELEASE = false;
        final TrainingActivity activity = open("training.prosperity");
        activity.findViewById(R.id.buy_training_button).performClick();
        // ProductActivity is built from the intent the buy button started, so it receives the
        // product id and cause.
        Robolectric.buildActivity(ProductActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Three seconds of main-looper time let delayed purchase work reach the open training
        // before the button checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.buy_training_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.training_video_button).getVisibility());

        // The programme's days start tomorrow.
        final IGoalsManager goals = mFactory.getGoalsManager();
        final DateTime tomorrow = mFactory.getUtilsManager().getCurrentDate().plusDays(1);
        // Goals arrive asynchronously; the programme adds three top-level goals.
        Host.idleUntil(() -> goals.getGoals().size() == 3);
        // Index 0 is the first goal on tomorrow; "Track your spending" carries two sub-goals.
        final Goal first = goals.getGoalsForDay(tomorrow).get(0);
        assertEquals("Track your spending", first.title);
        assertEquals(2, goals.getSubGoalsForGoal(first).size());
        // The third day of the programme is tomorrow plus two.
        assertEquals("Pay yourself first", goals.getGoalsForDay(tomorrow.plusDays(2)).get(0).title);
        // Events are read off the main thread through Host.inBackground.
        final List<Event> events = Host.inBackground(() -> mFactory.getEventsManager().getEvents());
        assertEquals(1, events.size());
        // In date4j's format, hh is the 24-hour hour, so the evening event reads 19:00.
        assertEquals("Budget review " + tomorrow.format("YYYY-MM-DD") + " 19:00",
                events.get(0).title + " " + events.get(0).dateRange.dateStart.format("YYYY-MM-DD hh:mm"));

        activity.findViewById(R.id.training_video_button).performClick();
        final Intent videos = shadowOf(activity).getNextStartedActivity();
        // The video ids come from the training, in this order.
        assertEquals(Arrays.asList("prosperity1", "prosperity2"),
                videos.getStringArrayListExtra(VideoListActivity.EXTRA_VIDEO_IDS));
    }

    // With the extras TrainingListActivity sends for a row.
    private static TrainingActivity open(String productId) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class)
                .putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.TRAININGS_LIST)
                .putExtra(TrainingActivity.EXTRA_TRAINING_PRODUCT_ID, productId);
        final TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
        // Waits until the content replaces the loading view, so the title and gallery are filled
        // before the checks.
        Host.idleUntil(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return activity;
    }
}
