/*
 * Draws the home-screen calendar widget: a title with the current month and weekday, a weekday
 * header grid and a month grid, the two grids filled by remote views services. Both system updates
 * and the ACTION_TIME_UPDATE broadcast hand the work to a background SetupWidgetThread, keeping
 * the broadcast open with goAsync until it finishes. Each redraw rebuilds the RemoteViews for
 * every widget id, pushes them, asks both grids to reload, and then calls resetAppWidgetUpdate on
 * the reload manager to arm the next midnight refresh. Tapping a day opens CalendarActivity
 * through a template pending intent that each grid cell fills in.
 */
package ru.garvara.calendar.appwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.IUtilsManager;

public final class CalendarWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action sent both by the midnight alarm and by immediate reload requests; beyond the
     * base class handling, onReceive reacts only to this action.
     */
    public static final String ACTION_TIME_UPDATE = "ru.garvara.calendar.appwidget.intent.action.TIME_UPDATE";

    public static final int MONTH_GRID_VIEW_ID = R.id.month_grid_view;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A null intent or any other action does nothing more after super.onReceive, which
        // dispatches the standard widget callbacks such as onUpdate and onDeleted.
        boolean isMyActionReceive = intent != null &&
                ACTION_TIME_UPDATE.equals(intent.getAction());
        if (isMyActionReceive) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // The ids come from the sender's extra, not from a fresh AppWidgetManager query.
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // goAsync keeps the broadcast alive after onReceive returns; the worker thread calls
            // finish once the redraw is done.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            SetupWidgetThread setupWidgetThread = new SetupWidgetThread(
                    pendingResult, context, appWidgetManager, appWidgetIds);
            setupWidgetThread.start();

            // This reload request goes out at once, while the thread may still be rebuilding the
            // views; setupWidget sends its own requests for both grids afterwards.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, MONTH_GRID_VIEW_ID);
        }
    }

    /**
     * Resizes and option changes trigger no redraw here; only the base behaviour runs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Same background path as the custom action, so rebuilding the views stays off the main
        // thread.
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        SetupWidgetThread setupWidgetThread = new SetupWidgetThread(
                pendingResult, context, appWidgetManager, appWidgetIds);
        setupWidgetThread.start();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // The application object must implement IManagerFactory or this cast fails; the reset
        // cancels the pending alarm and re-arms it only if widgets remain.
        IManagerFactory managerFactory = (IManagerFactory) context.getApplicationContext();
        IAppWidgetReloadManager appWidgetReloadManager = managerFactory.getAppWidgetReloadManager();
        appWidgetReloadManager.resetAppWidgetUpdate();
    }

    private void setupWidget(Context context, AppWidgetManager appWidgetManager,
                                    int[] appWidgetIds) {
        IManagerFactory managerFactory = (IManagerFactory) context.getApplicationContext();
        IUtilsManager utilsManager = managerFactory.getUtilsManager();
        // The date is read once before the loop, so every widget in this pass shows the same day.
        DateTime today = utilsManager.getCurrentDate();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.app_widget_calendar_layout);

            bindTitleViews(context, remoteViews, today);
            bindWeekDaysGridView(context, remoteViews, appWidgetId);
            bindMonthGridView(context, remoteViews, appWidgetId);

            // updateAppWidget replaces the whole view tree, and the two notify calls then make
            // each grid's factory run onDataSetChanged to refetch its items.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
                    R.id.weekday_grid_view);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
                    R.id.month_grid_view);
        }
        // Runs after all widgets are redrawn, so each redraw, including the midnight one,
        // schedules the next midnight alarm.
        IAppWidgetReloadManager appWidgetReloadManager = managerFactory.getAppWidgetReloadManager();
        appWidgetReloadManager.resetAppWidgetUpdate();
    }

    private void bindTitleViews(Context context, RemoteViews remoteViews, DateTime today) {
        Locale locale = context.getResources().getConfiguration().locale;
        Date date = CalendarHelper.convertDateTimeToDate(today, false);

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("LLLL", locale);
        String strMonth = monthDateFormat.format(date);
        strMonth = AppUtils.uppercaseFirstLetter(strMonth, locale);
        remoteViews.setTextViewText(R.id.month_text_view, strMonth);

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE',' d", locale);
        String strDay = dayFormat.format(date);
        strDay = AppUtils.uppercaseFirstLetter(strDay, locale);
        remoteViews.setTextViewText(R.id.day_text_view, strDay);
    }

    private void bindWeekDaysGridView(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent weekDaysIntent = new Intent(context, WeekDayGridRemoteViewsService.class);
        // The id extra tells the service which widget it serves; WeekDayGridRemoteViewsService
        // ignores the intent.
        weekDaysIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViews.setRemoteAdapter(R.id.weekday_grid_view, weekDaysIntent);
    }

    private void bindMonthGridView(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent templateIntent = new Intent(context, CalendarActivity.class);

        // One template is shared by all month cells; each cell's fill-in intent adds the selected
        // date and creation cause before CalendarActivity is launched.
        PendingIntent templatePendingIntent = PendingIntent.getActivity(
                context,
                0,
                templateIntent,
                0);
        remoteViews.setPendingIntentTemplate(R.id.month_grid_view, templatePendingIntent);

        // MonthGridRemoteViewsService reads this id so its factory can later notify this specific
        // widget when goal or event data changes.
        Intent monthIntent = new Intent(context, MonthGridRemoteViewsService.class);
        monthIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViews.setRemoteAdapter(R.id.month_grid_view, monthIntent);
    }

    /**
     * Carries the arguments of one broadcast to a worker thread; as an inner class it calls
     * setupWidget on the provider instance that started it.
     */
    private class SetupWidgetThread extends Thread {

        private final BroadcastReceiver.PendingResult mPendingResult;
        private final Context mContext;
        private final AppWidgetManager mAppWidgetManager;
        private final int[] mAppWidgetIds;

        public SetupWidgetThread(BroadcastReceiver.PendingResult pendingResult, Context context,
                                 AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            this.mPendingResult = pendingResult;
            this.mContext = context;
            this.mAppWidgetManager = appWidgetManager;
            this.mAppWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            // finish must come after setupWidget so the receiver stays alive until the views are
            // pushed and the alarm is re-armed.
            setupWidget(mContext, mAppWidgetManager, mAppWidgetIds);
            mPendingResult.finish();
        }
    }
}
