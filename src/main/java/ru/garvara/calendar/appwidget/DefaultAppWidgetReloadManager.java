/*
 * Keeps the calendar widgets current by two routes: a wake-up alarm at the next local midnight,
 * and an immediate broadcast whenever the goals store reports a change or sync. Both routes
 * deliver the ACTION_TIME_UPDATE intent, with the installed widget ids, to CalendarWidgetProvider,
 * whose redraw ends by calling resetAppWidgetUpdate again, so each midnight run arms the next one.
 * The alarm manager and context come from BaseSchedulerManager.
 */
package ru.garvara.calendar.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.schedule.BaseSchedulerManager;

public class DefaultAppWidgetReloadManager
        extends BaseSchedulerManager
        implements IAppWidgetReloadManager, IGoalsManager.OnDbContentChangeListener {

    public DefaultAppWidgetReloadManager(Context context, IGoalsManager goalsManager) {
        super(context);
        // Registering here means that from construction on, every goal change or sync triggers
        // updateAppWidget.
        goalsManager.addOnContentChangeListener(this);
    }

    @Override
    public void onDbContentSync(IGoalsManager sender) {
        updateAppWidget();
    }

    @Override
    public void onDbContentChanged(IGoalsManager sender) {
        updateAppWidget();
    }

    @Override
    public void resetAppWidgetUpdate() {
        // The empty id array does not stop this from matching the scheduled alarm: PendingIntent
        // matching ignores extras, so the same component, action and request code 0 identify it
        // and cancel clears any earlier one.
        PendingIntent operation = getPendingIntentForAppWidgetUpdate(new int[]{});
        mAlarmManager.cancel(operation);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        ComponentName widgetProviderName = new ComponentName(mContext, CalendarWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProviderName);

        // With no widgets placed, nothing is rescheduled, so the midnight refresh stops until a
        // later reset finds widgets again.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            operation = getPendingIntentForAppWidgetUpdate(appWidgetIds);

            final int type = AlarmManager.RTC_WAKEUP;

            // Example: at 22:30 on the 14th, adding a day gives the 15th, and zeroing hour, minute
            // and second yields 00:00:00 on the 15th in the device's time zone.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            long triggerAtMillis = calendar.getTimeInMillis();

            setOperationToAlarmManager(type, triggerAtMillis, operation);
        }
    }

    @Override
    public void updateAppWidget() {
        // Sends the broadcast directly instead of through the alarm; the provider redraws exactly
        // the ids placed in the extra here.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        ComponentName widgetProviderName = new ComponentName(mContext, CalendarWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProviderName);
        Intent providerIntent = new Intent(mContext, CalendarWidgetProvider.class);
        providerIntent.setAction(CalendarWidgetProvider.ACTION_TIME_UPDATE);
        providerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        mContext.sendBroadcast(providerIntent);
    }

    private PendingIntent getPendingIntentForAppWidgetUpdate(int[] appWidgetIds) {
        Intent providerIntent = new Intent(mContext, CalendarWidgetProvider.class);
        providerIntent.setAction(CalendarWidgetProvider.ACTION_TIME_UPDATE);
        providerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // alarm carries the id list from the latest reset.
        PendingIntent operation = PendingIntent.getBroadcast(
                mContext,
                0,
                providerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return operation;
    }
}
