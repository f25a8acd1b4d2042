/*
 * Lets callers reschedule the widgets' next refresh or request one immediately.
 */
package ru.garvara.calendar.appwidget;

public interface IAppWidgetReloadManager {

    void resetAppWidgetUpdate();

    void updateAppWidget();
}
