package ru.garvara.calendar.utils;

import hirondelle.date4j.DateTime;

public final class DateFormats {

    /**
     * Durations in milliseconds; for example DAY_IN_MILLIS = 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public final static long SECOND_IN_MILLIS = 1000;

    public final static long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;

    public final static long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;

    public final static long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    /**
     * Sentinel date of 1 January, year 1, midnight, far before any real date.
     */
    public static final DateTime DEFAULT_DATE =
            new DateTime(1, 1, 1, 0, 0, 0, 0);

    /**
     * Patterns in date4j syntax: MM is the month, mm the minutes, hh the 24-hour hour, and f the
     * fraction digits.
     */
    public static class DateTimeFormats {
        /**
         * Format for database
         */
        public static final String DB_DATE_FORMAT =
                "YYYY-MM-DD hh:mm:ss.fffffffff"; // second fraction with nano precision
    }

    /**
     * Patterns in SimpleDateFormat syntax, where yyyy is the year and MM the month; do not mix
     * them with the date4j patterns.
     */
    public static class UtilDateFormats {
        /**
         * Format for default dates in UI
         */
        public static final String UI_DATE_FORMAT = "dd MMM yyyy";

        /**
         * Format for short dates in UI, for space constraint places
         */
        public static final String UI_SHORT_DATE_FORMAT = "dd.MM.yy";

        /**
         * Format for date with time in UI
         */
        public static final String UI_DATE_WITH_TIME_FORMAT = "dd MMMM yyyy, HH:mm";

        /**
         * Format for short weekday notation in UI (Mon, Thu, Wed)
         */
        public static final String UI_SHORT_WEEKDAY_FORMAT = "EEE";

        /**
         * Format for full weekday notation in UI (Monday, Thursday, Wednesday)
         */
        public static final String UI_LONG_WEEKDAY_FORMAT = "EEEE";

        /**
         * Format for full day and full month
         */
        public static final String UI_DAY_MONTH_FORMAT = "dd MMMM";

        /**
         * Format for full year in UI
         */
        public static final String UI_SINGLE_YEAR_FORMAT = "yyyy";

        /**
         * Format for full month in UI
         */
        public static final String UI_SINGLE_MONTH_FORMAT = "LLLL";

        /**
         * Format for full weekday notation (Monday etc.) and full day with month (23 June etc.)
         */
        public static final String UI_WEEKDAY_DAY_MONTH_FORMAT = "EEEE, d MMMM";

        /**
         * Format for time in UI
         */
        public static final String UI_TIME_FORMAT = "HH:mm";
    }

}
