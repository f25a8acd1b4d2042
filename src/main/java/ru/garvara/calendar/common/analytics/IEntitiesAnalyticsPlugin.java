/*
 * Declares the analytics callbacks for the entities list and its goal and event items, the
 * calendar menu, single goal and event screens, and adding an entity, plus an ID taken from the
 * generated Android resource ids. Each Start method pairs with a Stop method.
 */
package ru.garvara.calendar.common.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;

public interface IEntitiesAnalyticsPlugin extends IAnalyticsPlugin{
    int ID = R.id.entities_analytics_plugin;

    void onEntitiesListStart();

    void onEntitiesListStop();

    void onGoalsListItemClick();

    void onGoalsListItemLongClick();

    void onGoalsListCheckBoxClick();

    void onGoalsListContextMenuClick();

    void onGoalsListContextMenuCloseClick();

    void onGoalsListContextMenuDeleteClick();

    void onGoalsListContextMenuDelayClick();

    void onEventsListItemClick();

    void onEventsListItemLongClick();

    void onEventsListContextMenuClick();

    void onEventsListContextMenuCloseClick();

    void onEventsListContextMenuDeleteClick();

    void onCalendarMenuStart();

    void onCalendarMenuStop();

    /**
     * Callers must pass the same initialEditMode to the matching stop call.
     */
    void onSingleGoalStart(boolean initialEditMode);

    void onSingleGoalStop(boolean initialEditMode);

    void onSingleEventStart(boolean initialEditMode);

    void onSingleEventStop(boolean initialEditMode);

    void onAddEntityStart();

    void onAddEntityStop();

}
