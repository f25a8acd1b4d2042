/*
 * Base for classes that schedule alarms and post reminder notifications. The constructor takes the
 * AlarmManager, the NotificationManager and the app's private SharedPreferences from the given
 * Context, and subclasses use all three. setOperationToAlarmManager schedules a PendingIntent for
 * an exact time. showRemindInternal builds and posts a notification, with vibration and sound
 * taken from the preferences.
 */
package ru.garvara.calendar.schedule;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import ru.garvara.calendar.utils.NotificationConstants;
import ru.garvara.calendar.utils.PreferenceKeys;
import ru.garvara.calendar.utils.VersionCodes;

public class BaseSchedulerManager {

    protected final AlarmManager mAlarmManager;
    protected final NotificationManager mNotificationManager;
    protected final SharedPreferences mPreferences;
    protected final Context mContext;

    public BaseSchedulerManager(Context context)
    {
        mContext = context;

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The file is named after the package, the same name SettingsActivity gives its
        // PreferenceManager, so settings changed on that screen are the values read in
        // showRemindInternal.
        mPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    @SuppressLint("NewApi")
    protected void setOperationToAlarmManager(int type, long triggerAtMillis, PendingIntent operation)
    {
        // Before KITKAT, set() is exact; from KITKAT on it may be batched, so setExact is used and
        // the alarm fires at triggerAtMillis. @SuppressLint covers setExact, which is not in the
        // older API levels.
        if (VersionCodes.getSdkVersion() < Build.VERSION_CODES.KITKAT)
            mAlarmManager.set(type, triggerAtMillis, operation);
        else
            mAlarmManager.setExact(type, triggerAtMillis, operation);
    }

    /**
     * notify with an id that is already showing replaces that notification, so one id per kind of
     * reminder keeps a single entry on screen.
     */
    protected void showRemindInternal(int notificationId,
                                      CharSequence contentTitle,
                                      CharSequence contentText,
                                      int smallIconRes,
                                      int largeIconRes,
                                      int countOfEvents,
                                      PendingIntent contentIntent)
    {
        Notification.Builder builder;

        builder = new Notification.Builder(mContext);

        builder.setSmallIcon(smallIconRes);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), largeIconRes);
        builder.setLargeIcon(bitmap);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);

        // Tapping the notification dismisses it as well as firing contentIntent.
        builder.setAutoCancel(true);

        // The count appears as a badge number, for example 3 when three events are due.
        builder.setNumber(countOfEvents);
        builder.setContentIntent(contentIntent);

        // Both vibration and sound default to on when the user has never changed the setting.
        boolean vibrate = mPreferences.getBoolean(PreferenceKeys.PREFERENCE_KEY_VIBRATE, true);
        if (vibrate)
            builder.setVibrate(NotificationConstants.VIBRATE_PATTERN);

        boolean soundOn = mPreferences.getBoolean(PreferenceKeys.PREFERENCE_KEY_SOUND_ON, true);
        if (soundOn) {
            String ringtone = mPreferences.getString(PreferenceKeys.PREFERENCE_KEY_SOUND_RINGTONE, null);
            // A ringtone that was never chosen (null) or is empty falls back to the system default
            // notification sound; any other value is parsed as a ringtone URI.
            builder.setSound(TextUtils.isEmpty(ringtone) ? Settings.System.DEFAULT_NOTIFICATION_URI
                        : Uri.parse(ringtone),
                    AudioManager.STREAM_NOTIFICATION);

        }

        Notification notification = builder.getNotification();

        mNotificationManager.notify(notificationId, notification);
    }
}
