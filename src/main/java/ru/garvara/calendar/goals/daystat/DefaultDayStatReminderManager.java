/*
 * Keeps two daily reminder times, morning and evening, stored in preferences as "HH:mm" strings,
 * and keeps one alarm armed at a time that starts DayStatRemindService. scheduleDayStatReminder
 * rebuilds both calendars for today, takes the first time still ahead or else the earliest time
 * tomorrow, and registers a wake-up alarm. When the service calls showDayStatReminder, the current
 * hour and minute are matched against the two times to choose the morning or the evening
 * notification, which counts unreached goals. The next alarm is then scheduled in every case, so
 * each firing arms the next one. The calendar fields are shared mutable state that setupCalendars
 * rebuilds before each use.
 */
package ru.garvara.calendar.goals.daystat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.schedule.BaseSchedulerManager;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.NotificationConstants;
import ru.garvara.calendar.utils.PreferenceKeys;
import ru.garvara.core.BaseActivity;

public class DefaultDayStatReminderManager extends BaseSchedulerManager
        implements IDayStatReminderManager {

    private final Calendar mMorningReminderCalendar;
    private final Calendar mEveningReminderCalendar;
    /**
     * Holds the same two Calendar instances as the fields above, not copies. Sorting may change
     * their order, but showDayStatReminder still tells them apart by identity.
     */
    private final List<Calendar> mDayStatReminderCalendars;
    private final IUtilsManager mUtilsManager;

    public DefaultDayStatReminderManager(Context context, IUtilsManager utilsManager) {
        super(context);
        mUtilsManager = utilsManager;
        mMorningReminderCalendar = new GregorianCalendar();
        mEveningReminderCalendar = new GregorianCalendar();
        mDayStatReminderCalendars = new ArrayList<>(Arrays.asList(
                mMorningReminderCalendar,
                mEveningReminderCalendar
        ));
    }

    @Override
    public void resetDayStatReminders() {
        scheduleDayStatReminder();
    }

    private void setupSingleCalendar(final Calendar calendar,
                                     final String preferenceKey,
                                     final String defaultStrTime) {
        // When the key has never been saved, the default time string is used.
        final String strTime = mPreferences.getString(preferenceKey, defaultStrTime);
        try {
            // If parsing throws, the exception is swallowed and the calendar keeps the current
            // time of day that setupCalendars gave it.
            final Date time = CalendarHelper.getDateFromString(strTime, "HH:mm", Locale.ENGLISH);
            final Calendar timeCalendar = new GregorianCalendar();
            timeCalendar.setTime(time);

            // Only the hour and minute are copied, and the date part of the parsed value is
            // ignored. For example, "07:30" sets today at 07:30:00.000, because setupCalendars has
            // already zeroed the seconds and milliseconds.
            calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        } catch (ParseException ignored) {

        }
    }

    private void setupCalendars() {
        // One timestamp is shared by both calendars, so they always fall on the same calendar day.
        final long milliseconds = System.currentTimeMillis();
        for (final Calendar calendar : mDayStatReminderCalendars) {
            // The calendars keep the zone they were made in; after a zone change
            // (DateSetBroadcastReceiver) the times must be read on the new wall clock.
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTimeInMillis(milliseconds);
            // Zeroing the seconds and milliseconds makes the alarm fire on the exact minute.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        setupSingleCalendar(mMorningReminderCalendar, PreferenceKeys.PREFERENCE_KEY_MORNING_REMIND_TIME, PreferenceKeys.DEFAULT_MORNING_REMIND_TIME);
        setupSingleCalendar(mEveningReminderCalendar, PreferenceKeys.PREFERENCE_KEY_EVENING_REMIND_TIME, PreferenceKeys.DEFAULT_EVENING_REMIND_TIME);
        // Calendars compare by instant, so the earliest time comes first. For example, morning
        // 21:00 and evening 09:00 sort as evening, then morning. The selection loop in
        // scheduleDayStatReminder relies on this order to find the nearest time. Because the sort
        // is stable, equal times keep the morning calendar first.
        Collections.sort(mDayStatReminderCalendars);
    }

    private void scheduleDayStatReminder() {
        setupCalendars();

        Calendar date = new GregorianCalendar();
        boolean calendarFound = false;
        for (Calendar dayStatCalendar : mDayStatReminderCalendars) {
            // The first time strictly after now wins. For example, at 08:15 with times 09:00 and
            // 21:00, the alarm is set for today at 09:00.
            if (date.before(dayStatCalendar)) {
                date.setTimeInMillis(dayStatCalendar.getTimeInMillis());
                calendarFound = true;
                break;
            }
        }
        // When both times have passed, for example at 22:00, the earliest time is used, moved to
        // tomorrow. Adding to DAY_OF_MONTH rolls over to the next month and year when needed.
        if (!calendarFound) {
            Calendar dayStatCalendar = mDayStatReminderCalendars.get(0);
            date.setTimeInMillis(dayStatCalendar.getTimeInMillis());
            date.add(Calendar.DAY_OF_MONTH, 1);
        }

        final int type = AlarmManager.RTC_WAKEUP;
        final long triggerAtMillis = date.getTimeInMillis();
        // The same service intent with request code 0 is built every time, so this PendingIntent
        // matches the ones built on earlier runs.
        final PendingIntent operation = getPendingIntentForDayStatSchedule();

        setOperationToAlarmManager(type, triggerAtMillis, operation);
    }

    @Override
    public void showDayStatReminder(List<Goal> todayGoals) {
        // Master switch for both reminders. It defaults to on.
        final boolean isAllDayStatNotificationOn = mPreferences
                .getBoolean(PreferenceKeys.PREFERENCE_KEY_NOTIFICATION_ON, true);

        if (isAllDayStatNotificationOn) {
            // The calendars are rebuilt first, so the current preferences and time zone are used
            // for matching.
            setupCalendars();
            final Calendar date = new GregorianCalendar();
            // Only the hour and minute are compared. If the service runs in a minute that matches
            // neither time, pickedCalendar stays null and no notification is posted.
            final int pickedHour = date.get(Calendar.HOUR_OF_DAY);
            final int pickedMinute = date.get(Calendar.MINUTE);

            Calendar pickedCalendar = null;
            for (Calendar dayStatCalendar : mDayStatReminderCalendars) {
                int hour = dayStatCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = dayStatCalendar.get(Calendar.MINUTE);
                if (pickedHour == hour && pickedMinute == minute) {
                    pickedCalendar = dayStatCalendar;
                    break;
                }
            }

            // Identity comparison works because the list holds the field instances. Each reminder
            // also has its own switch, which defaults to on.
            if (pickedCalendar == this.mMorningReminderCalendar
                    && isDayStatNotificationEnabled(PreferenceKeys.PREFERENCE_KEY_MORNING_REMIND_ON)) {
                onMorningStatRemind(todayGoals);
            } else if (pickedCalendar == this.mEveningReminderCalendar
                    && isDayStatNotificationEnabled(PreferenceKeys.PREFERENCE_KEY_EVENING_REMIND_ON)) {
                onEveningStatRemind(todayGoals);
            }
        }
        // This runs even when notifications are switched off, so the alarm chain is never broken.
        scheduleDayStatReminder();
    }

    /**
     * Counts the goals that are not reached. An empty list, or one where every goal is reached,
     * posts nothing. For example, three goals with one reached gives 2, which is passed both as
     * the plural quantity and as the format argument.
     */
    private void onMorningStatRemind(final List<Goal> todayGoals) {
        int elapsedGoals = 0;
        for (Goal goal : todayGoals) {
            if (!goal.isReached())
                elapsedGoals++;
        }

        if (elapsedGoals > 0) {
            // The parent stack makes Back from CalendarActivity go to its declared parent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(CalendarActivity.class);
            Intent intent = new Intent(mContext, CalendarActivity.class);
            intent.putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.NOTIFICATION);
            DateTime date = mUtilsManager.getCurrentDate();
            intent.putExtra(BaseActivity.EXTRA_SELECTED_DATE, date);
            stackBuilder.addNextIntent(intent);
            PendingIntent operation = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            final CharSequence title = mContext.getString(R.string.stat_morning_remind_title);
            final CharSequence text = mContext.getResources().
                    getQuantityString(R.plurals.stat_morning_remind_text_unformatted, elapsedGoals, elapsedGoals);

            final int iconResId = R.drawable.metal_rmd_small_icon;
            final int bigIconResId = R.drawable.metal_rmd_icon;

            // The morning and evening notifications share one id, so a later one replaces an
            // earlier one that is still shown.
            showRemindInternal(NotificationConstants.DAY_STAT_REMINDER_NOTIFICATION_ID, title, text, iconResId, bigIconResId, elapsedGoals, operation);
        }
    }

    /**
     * Same flow as the morning reminder, with the evening strings and icons.
     */
    private void onEveningStatRemind(final List<Goal> todayGoals) {
        int elapsedGoals = 0;
        for (Goal goal : todayGoals) {
            if (!goal.isReached())
                elapsedGoals++;
        }
        if (elapsedGoals > 0) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(CalendarActivity.class);
            Intent intent = new Intent(mContext, CalendarActivity.class);
            intent.putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.NOTIFICATION);
            DateTime date = mUtilsManager.getCurrentDate();
            intent.putExtra(BaseActivity.EXTRA_SELECTED_DATE, date);
            stackBuilder.addNextIntent(intent);
            PendingIntent operation = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            final CharSequence title = mContext.getString(R.string.stat_evening_remind_title);
            final CharSequence text = mContext.getResources().
                    getQuantityString(R.plurals.stat_evening_remind_text_unformatted,
                            elapsedGoals, elapsedGoals);

            final int iconResId = R.drawable.work_rmd_small_icon;
            final int bigIconResId = R.drawable.work_rmd_icon;

            showRemindInternal(NotificationConstants.DAY_STAT_REMINDER_NOTIFICATION_ID, title, text, iconResId, bigIconResId, elapsedGoals, operation);
        }
    }

    private PendingIntent getPendingIntentForDayStatSchedule() {
        final Intent intent = new Intent(mContext, DayStatRemindService.class);

        return PendingIntent
                .getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A missing preference counts as enabled.
     */
    private boolean isDayStatNotificationEnabled(final String key) {
        return mPreferences.getBoolean(key, true);
    }
}
