/*
 * Notification ids, one per notification kind, and a vibration pattern shared by notifications.
 */
package ru.garvara.calendar.utils;

public class NotificationConstants {

    public static final int GOAL_REMINDER_NOTIFICATION_ID = 1;

    public static final int DAY_STAT_REMINDER_NOTIFICATION_ID = 2;

    public static final int TRAINING_RESULT_NOTIFICATION_ID = 3;

    public static final int IMMORTAL_REMINDER_NOTIFICATION_ID = 4;

    /**
     * Android vibration patterns alternate off and on durations in milliseconds: no delay, then
     * one second of vibration (1 × 1000 ms).
     */
    public static final long[] VIBRATE_PATTERN = {0, 1 * DateFormats.SECOND_IN_MILLIS};

}
