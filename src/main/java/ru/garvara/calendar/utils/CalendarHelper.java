package ru.garvara.calendar.utils;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between date4j DateTime, java.util.Date and strings, all in the default time zone.
 * withTime false means the day at 00:00:00.000000000 with every unit set, the form CalendarContent
 * keys and goal dates have.
 */
public final class CalendarHelper {

    private static final int DAYS_IN_WEEK = 7;

    /**
     * The most weeks a month can touch: a 31-day month starting on the last day of the week.
     */
    private static final int MAX_WEEKS_IN_MONTH = 6;

    public static Date convertDateTimeToDate(DateTime dateTime, boolean withTime) {
        final DateTime source = withTime ? dateTime : dateTime.getStartOfDay();
        return new Date(source.getMilliseconds(TimeZone.getDefault()));
    }

    public static DateTime convertDateToDateTime(Date date, boolean withTime) {
        final DateTime dateTime = DateTime.forInstant(date.getTime(), TimeZone.getDefault());
        return withTime ? dateTime : dateTime.getStartOfDay();
    }

    /**
     * pattern is in SimpleDateFormat syntax (DateFormats.UtilDateFormats), not date4j's.
     */
    public static String convertDateTimeToString(DateTime dateTime, boolean withTime,
                                                 String pattern, Locale locale) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        return format.format(convertDateTimeToDate(dateTime, withTime));
    }

    public static Date getDateFromString(String text, String pattern, Locale locale)
            throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        return format.parse(text);
    }

    /**
     * A time-only pattern gives that time on 1 January 1970. Text that does not fit the pattern
     * throws IllegalArgumentException, so a bad date stops the parse instead of becoming null.
     */
    public static DateTime getDateTimeFromString(String text, String pattern, Locale locale,
                                                 boolean withTime) {
        try {
            return convertDateToDateTime(getDateFromString(text, pattern, locale), withTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every day of the weeks that touch the month, each week starting on firstDayOfWeek
     * (java.util.Calendar numbering, which date4j's getWeekDay shares: 1 is Sunday, 7 Saturday).
     * sixWeeks pads with the following weeks up to six, so every month's grid has the same number
     * of rows and the month pager and the widget keep one height. Days are at 00:00 with every
     * unit set.
     */
    public static List<DateTime> getFullWeeks(int month, int year, int firstDayOfWeek,
                                              boolean sixWeeks) {
        final DateTime firstDay = new DateTime(year, month, 1, 0, 0, 0, 0);
        final DateTime lastDay = firstDay.plusDays(firstDay.getNumDaysInMonth() - 1);

        // Steps back to the start of the first week, e.g. 3 days for a month that begins on a
        // Thursday when weeks start on Monday.
        final int daysBefore = (firstDay.getWeekDay() - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        DateTime day = firstDay.minusDays(daysBefore);

        final List<DateTime> days = new ArrayList<>();
        while (day.lteq(lastDay) || days.size() % DAYS_IN_WEEK != 0
                || (sixWeeks && days.size() < MAX_WEEKS_IN_MONTH * DAYS_IN_WEEK)) {
            days.add(day);
            day = day.plusDays(1);
        }
        return days;
    }

}
