/*
 * Implements the reload contract with empty methods, so both calls do nothing.
 */
package ru.garvara.calendar.appwidget;

public class StoreScreenAppWidgetReloadManager implements IAppWidgetReloadManager {

    @Override
    public void resetAppWidgetUpdate() { }

    @Override
    public void updateAppWidget() { }
}
