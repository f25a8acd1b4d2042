/*
 * String keys for SharedPreferences, default reminder times, and a builder for per-training keys.
 * The keys use three different prefixes: the device id and install date use "…utils.preference.",
 * the sync time uses "…sync.preference.", and the rest use "…preference.". Every key string must
 * stay exactly as stored, because changing one makes earlier saved values unreachable under the
 * new key.
 */
package ru.garvara.calendar.utils;

public final class PreferenceKeys {

    public static final String PREFERENCE_KEY_DEVICE_ID =
            "ru.garvara.calendar.utils.preference.DEVICE_ID";

    public static final String PREFERENCE_KEY_INSTALL_DATE =
            "ru.garvara.calendar.utils.preference.INSTALL_DATE";

    public static final String PREFERENCE_KEY_NOTIFICATION_ON =
            "ru.garvara.calendar.preference.NOTIFICATION_ON";

    public static final String PREFERENCE_KEY_SOUND_ON =
            "ru.garvara.calendar.preference.SOUND_ON";
    public static final String PREFERENCE_KEY_SOUND_RINGTONE =
            "ru.garvara.calendar.preference.SOUND_RINGTONE";

    public static final String PREFERENCE_KEY_VIBRATE =
            "ru.garvara.calendar.preference.VIBRATE";

    public static final String PREFERENCE_KEY_IMMORTAL_NOTIFICATION_ON =
            "ru.garvara.calendar.preference.IMMORTAL_NOTIFICATION_ON";

    public static final String PREFERENCE_KEY_MORNING_REMIND_TIME =
            "ru.garvara.calendar.preference.MORNING_REMIND";
    public static final String PREFERENCE_KEY_MORNING_REMIND_ON =
            "ru.garvara.calendar.preference.MORNING_REMIND_ON";
    public static final String PREFERENCE_KEY_EVENING_REMIND_TIME =
            "ru.garvara.calendar.preference.EVENING_REMIND";
    public static final String PREFERENCE_KEY_EVENING_REMIND_ON =
            "ru.garvara.calendar.preference.EVENING_REMIND_ON";
    public static final String PREFERENCE_KEY_NIGHT_REMIND_TIME =
            "ru.garvara.calendar.preference.NIGHT_REMIND";
    public static final String PREFERENCE_KEY_NIGHT_REMIND_ON =
            "ru.garvara.calendar.preference.NIGHT_REMIND_ON";

    /**
     * This single fixed key is separate from the per-training keys built by the method below,
     * which end in ".NOTIFICATION_SHOWN" instead.
     */
    public static final String PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWING =
            "ru.garvara.calendar.preference.TRAINING_RESULT_NOTIFICATION_SHOWING";

    public static final String PREFERENCE_KEY_RATING_DIALOG_SHOWN =
            "ru.garvara.calendar.preference.RATING_DIALOG_SHOWN";

    public static final String PREFERENCE_KEY_SURVEY_STRATEGY_SHOWN =
            "ru.garvara.calendar.preference.SURVEY_STRATEGY_SHOWN";

    public static final String PREFERENCE_KEY_SYNC_TIME =
            "ru.garvara.calendar.sync.preference.SYNC_TIME";

    /**
     * Defaults use "H:mm" with no leading zero, so the morning value is "9:00", not "09:00".
     */
    public static final String DEFAULT_MORNING_REMIND_TIME = "9:00";
    public static final String DEFAULT_EVENING_REMIND_TIME = "18:00";
    public static final String DEFAULT_NIGHT_REMIND_TIME = "21:00";

    /**
     * This prefix matches the start of most public keys above, so per-training keys share their
     * namespace.
     */
    private static final String PREFERENCE_KEY_PREFIX =
            "ru.garvara.calendar.preference.";
    private static final String PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWN_SUFFIX =
            ".NOTIFICATION_SHOWN";

    /**
     * Example: "training.diet" gives
     * "ru.garvara.calendar.preference.training.diet.NOTIFICATION_SHOWN"; each training id gets a
     * key of its own.
     */
    public static String getResultNotificationShownPreferenceKeyForTraining(String trainingId) {
        return PREFERENCE_KEY_PREFIX + trainingId + PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWN_SUFFIX;
    }

}
