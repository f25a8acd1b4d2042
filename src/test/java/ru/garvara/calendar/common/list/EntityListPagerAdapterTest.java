package ru.garvara.calendar.common.list;

import static org.junit.Assert.assertEquals;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityListPagerAdapterTest {

    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    /**
     * The month grid, the widget and notifications open a day by its page: across the change to
     * summer time, whose day has 23 hours, the page must still be the day's, both ways.
     */
    @Test
    public void aDateAcrossTheChangeToSummerTimeOpensItsOwnPage() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        final DateTime before = new DateTime(2025, 3, 1, 0, 0, 0, 0);
        final DateTime after = new DateTime(2025, 4, 2, 0, 0, 0, 0);

        final EntityListPagerAdapter fromWinter = new EntityListPagerAdapter(null, before);
        final int position = fromWinter.getPositionForDateTime(after);
        assertEquals(EntityListPagerAdapter.INITIAL_ITEM + 32, position);
        assertEquals(after, fromWinter.getDateTime(position));

        final EntityListPagerAdapter fromSummer = new EntityListPagerAdapter(null, after);
        assertEquals(EntityListPagerAdapter.INITIAL_ITEM - 32, fromSummer.getPositionForDateTime(before));
    }
}
