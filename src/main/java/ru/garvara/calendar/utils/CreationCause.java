/*
 * Thirteen constants naming what led to creation. Reordering them changes their ordinal() values.
 */
package ru.garvara.calendar.utils;

public enum CreationCause {
    LAUNCHER,
    UP_BUTTON,
    NOTIFICATION,
    ENTITY_LIST,
    CALENDAR,
    SINGLE_GOAL,
    SINGLE_EVENT,
    APP_WIDGET,
    TRAININGS_LIST,
    TRAINING,
    TOUR,
    IMMORTAL_REMINDERS_SPLASH,
    SETTINGS
}
