/*
 * Serves the weekday header grid, creating a new WeekDayGridRemoteViewsFactory per request and
 * ignoring the intent.
 */
package ru.garvara.calendar.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public final class WeekDayGridRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WeekDayGridRemoteViewsFactory(this);
    }
}
