/*
 * Creates a month grid factory for each adapter request. It passes the factory the widget id from
 * the intent and the goal, event and utility managers taken from the application, which must
 * implement IManagerFactory.
 */
package ru.garvara.calendar.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.IUtilsManager;

public final class MonthGridRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // AppWidgetManager.INVALID_APPWIDGET_ID is used when the extra is absent.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        IManagerFactory managerFactory = (IManagerFactory) getApplication();
        IGoalsManager goalsManager = managerFactory.getGoalsManager();
        IEventsManager eventsManager = managerFactory.getEventsManager();
        IUtilsManager utilsManager = managerFactory.getUtilsManager();
        // Each request gets a new factory bound to its own widget id, so its change notifications
        // reach only that widget.
        return new MonthGridRemoteViewsFactory(
                this, appWidgetId, goalsManager, eventsManager, utilsManager);
    }
}
