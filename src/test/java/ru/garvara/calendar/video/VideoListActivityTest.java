/*
 * Opens the video list with two video ids and checks that both rows appear, the second with a
 * thumbnail. It then clicks the second row and starts VideoActivity from the intent that click
 * sent. That activity's fragment container must show the chosen video, both at first and after the
 * activity is recreated.
 */
package ru.garvara.calendar.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of building any activity.
        Host.setUp();
    }

    @Test
    public void listsTheVideosAndThePlayerShowsTheChosenOne() {
        // With the extras TrainingActivity sends for a bought training.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.TRAINING)
                .putStringArrayListExtra(VideoListActivity.EXTRA_VIDEO_IDS,
                        new ArrayList<>(Arrays.asList("prosperity1", "prosperity2")));
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        final RecyclerView videos = (RecyclerView) list.findViewById(R.id.recycler_view);
        // The rows are read only once the condition on the child count holds, not straight after
        // setup.
        Host.idleUntil(() -> videos.getChildCount() == 2);
        final View second = videos.getChildAt(1);
        // A drawable on the thumbnail view shows that the row got its picture, not only its
        // layout.
        assertNotNull(((ImageView) second.findViewById(R.id.video_thumbnail_view)).getDrawable());

        second.performClick();
        // The shadow keeps the intent the click started instead of launching it, so it can be
        // checked and reused.
        final Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // Row 1 is the second entry of EXTRA_VIDEO_IDS, so the click must pass "prosperity2".
        assertEquals("prosperity2", play.getStringExtra(VideoActivity.EXTRA_VIDEO_ID));

        final ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).setup();
        assertEquals("YouTube video prosperity2", shownVideo(player.get()));
        // Turned, the screen is made again with the player it had.
        player.recreate();
        assertEquals("YouTube video prosperity2", shownVideo(player.get()));
    }

    /**
     * Reads the text of the first view in the player's fragment container, once that container has
     * a child.
     */
    private static String shownVideo(VideoActivity player) {
        final ViewGroup container = (ViewGroup) player.findViewById(R.id.fragment_container);
        Host.idleUntil(() -> container.getChildCount() > 0);
        return ((TextView) container.getChildAt(0)).getText().toString();
    }
}
