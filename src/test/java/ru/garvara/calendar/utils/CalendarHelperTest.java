package ru.garvara.calendar.utils;

import static org.junit.Assert.assertEquals;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The days of a month's grid, laid out from the locale's first day of the week as the month
 * pager and the widget ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    private static void assertWeeks(List<DateTime> days, DateTime first, int count, int firstWeekDay) {
        assertEquals(count, days.size());
        assertEquals(first, days.get(0));
        for (int i = 0; i < days.size(); i++) {
            // Consecutive midnights with every unit set, the keys CalendarContent files goals by.
            assertEquals(first.plusDays(i), days.get(i));
            if (i % 7 == 0) assertEquals(firstWeekDay, (int) days.get(i).getWeekDay());
        }
    }

    @Test
    public void fullWeeksStartOnTheLocalesFirstDay() {
        final int sunday = Calendar.getInstance(Locale.US).getFirstDayOfWeek();
        final int monday = Calendar.getInstance(Locale.FRANCE).getFirstDayOfWeek();
        assertEquals(Calendar.SUNDAY, sunday);
        assertEquals(Calendar.MONDAY, monday);

        // February 2015 begins on a Sunday and ends on a Saturday. The grids pad to six weeks, so
        // every month has the same height.
        assertWeeks(CalendarHelper.getFullWeeks(2, 2015, sunday, true), new DateTime(2015, 2, 1, 0, 0, 0, 0), 42, sunday);
        assertWeeks(CalendarHelper.getFullWeeks(2, 2015, monday, true), new DateTime(2015, 1, 26, 0, 0, 0, 0), 42, monday);
        // Across the year's end.
        assertWeeks(CalendarHelper.getFullWeeks(12, 2015, monday, true), new DateTime(2015, 11, 30, 0, 0, 0, 0), 42, monday);
    }
}
