/*
 * Opens TamagotchiActivity with a reached-goal count in its intent and checks the level text,
 * animal caption and animal drawable it picks. launch builds the intent and runs the full setup;
 * animal and text read the views back.
 */
package ru.garvara.calendar.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.lite.R;

@RunWith(RobolectricTestRunner.class)
public class TamagotchiActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void showsTheLevelAndAnimalForTheReachedGoals() {
        final TamagotchiActivity activity = launch(3);
        assertEquals("Level 0", text(activity, R.id.level_text_view));
        assertEquals(activity.getString(R.string.stats_animal_text_1), text(activity, R.id.stats_animal_text_view));
        // The drawable's level follows the count here: 3 goals give level 3.
        assertEquals(3, animal(activity).getLevel());
    }

    @Test
    public void eachLevelStartsAfterTheLastCountOfThePreviousAndTheTopLevelHoldsEveryHigherCount() {
        // 3 is the last count of level 0 and 4 the first of level 1, so the animal image must
        // differ between them.
        final Drawable first = animal(launch(3)).getCurrent();
        final TamagotchiActivity second = launch(4);
        assertEquals("Level 1", text(second, R.id.level_text_view));
        assertEquals(second.getString(R.string.stats_animal_text_2), text(second, R.id.stats_animal_text_view));
        // Compared by constant state, because two drawables for one image can be distinct objects.
        assertNotSame(first.getConstantState(), animal(second).getCurrent().getConstantState());

        final TamagotchiActivity top = launch(1000);
        assertEquals("Level 4", text(top, R.id.level_text_view));
        assertEquals(top.getString(R.string.stats_animal_text_5), text(top, R.id.stats_animal_text_view));
        // 1000 goals still show level 4, and the drawable level stops at 150 instead of following
        // the count.
        assertEquals(150, animal(top).getLevel());
    }

    /**
     * With the count CalendarActivity passes from its content.
     */
    private static TamagotchiActivity launch(int successfulGoalCount) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TamagotchiActivity.class)
                .putExtra(TamagotchiActivity.EXTRA_SUCCESSFUL_GOAL_COUNT, successfulGoalCount);
        return Robolectric.buildActivity(TamagotchiActivity.class, intent).setup().get();
    }

    private static Drawable animal(TamagotchiActivity activity) {
        return ((ImageView) activity.findViewById(R.id.stats_animal_image_view)).getDrawable();
    }

    private static String text(TamagotchiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
