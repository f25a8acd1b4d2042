/*
 * Turns each entities-screen callback into a named analytics event sent through the tracker
 * wrapper inherited from the superclass. Screen callbacks come in start/stop pairs: the start
 * method logs a name with the timed flag set to true, and the stop method passes that same name to
 * endTimedEvent, so each start should later be matched by its stop. Click callbacks log one
 * untimed event each. The single-goal and single-event pairs choose their event name from the
 * edit-mode flag, so a start and its stop must receive the same flag value.
 */
package ru.garvara.calendar.common.analytics;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;

public class EntitiesFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements IEntitiesAnalyticsPlugin{

    /**
     * These strings are the event names the tracker reports, so renaming one changes what is
     * reported. The start names are also the keys that the stop methods pass to endTimedEvent.
     */
    private static final String ENTITIES_LIST_START = "Entities List Start";
    private static final String CALENDAR_MENU_START = "Calendar Menu Start";
    private static final String VIEW_GOAL_START = "View Goal Start";
    private static final String EDIT_GOAL_START = "Edit Goal Start";
    private static final String VIEW_EVENT_START = "View Event Start";
    private static final String EDIT_EVENT_START = "Edit Event Start";
    private static final String ADD_ENTITY_START = "Add Entity Start";

    /**
     * Untimed events, logged once per click on the goals list and its context-menu actions.
     */
    private static final String GOALS_LIST_ITEM_CLICK = "Entities List Goal Item Click";
    private static final String GOALS_LIST_ITEM_LONG_CLICK = "Entities List Goal Item Long Click";
    private static final String GOALS_LIST_CHECKBOX_CLICK = "Entities List Goal CheckBox Click";
    private static final String GOALS_LIST_CONTEXT_MENU_CLICK = "Entities List Goal Context Menu Click";
    private static final String GOALS_LIST_CM_CLOSE_CLICK = "Entities List Goal CM Close Click";
    private static final String GOALS_LIST_CM_DELETE_CLICK = "Entities List Goal CM Delete Click";
    private static final String GOALS_LIST_CM_DELAY_CLICK = "Entities List Goal CM Delay Click";

    /**
     * Untimed events for the events list; unlike goals, there is no checkbox or delay entry here.
     */
    private static final String EVENTS_LIST_ITEM_CLICK = "Entities List Event Item Click";
    private static final String EVENTS_LIST_ITEM_LONG_CLICK = "Entities List Event Item Long Click";
    private static final String EVENTS_LIST_CONTEXT_MENU_CLICK = "Entities List Event Context Menu Click";
    private static final String EVENTS_LIST_CM_CLOSE_CLICK = "Entities List Event CM Close Click";
    private static final String EVENTS_LIST_CM_DELETE_CLICK = "Entities List Event CM Delete Click";

    /**
     * The wrapper goes to the superclass, and every method here reaches it through the inherited
     * mTrackerWrapper.
     */
    public EntitiesFlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper) {
        super(trackerWrapper);
    }

    @Override
    public void onEntitiesListStart() {
        // Passing true starts a timed event, which onEntitiesListStop ends under the same name.
        mTrackerWrapper.logEvent(ENTITIES_LIST_START, true);
    }

    @Override
    public void onEntitiesListStop() {
        // Matches the start call only because both methods use ENTITIES_LIST_START.
        mTrackerWrapper.endTimedEvent(ENTITIES_LIST_START);
    }

    @Override
    public void onGoalsListItemClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_ITEM_CLICK);
    }

    @Override
    public void onGoalsListItemLongClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_ITEM_LONG_CLICK);
    }

    @Override
    public void onGoalsListCheckBoxClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_CHECKBOX_CLICK);
    }

    @Override
    public void onGoalsListContextMenuClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_CONTEXT_MENU_CLICK);
    }

    @Override
    public void onGoalsListContextMenuCloseClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_CM_CLOSE_CLICK);
    }

    @Override
    public void onGoalsListContextMenuDeleteClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_CM_DELETE_CLICK);
    }

    @Override
    public void onGoalsListContextMenuDelayClick() {
        mTrackerWrapper.logEvent(GOALS_LIST_CM_DELAY_CLICK);
    }

    @Override
    public void onEventsListItemClick() {
        mTrackerWrapper.logEvent(EVENTS_LIST_ITEM_CLICK);
    }

    @Override
    public void onEventsListItemLongClick() {
        mTrackerWrapper.logEvent(EVENTS_LIST_ITEM_LONG_CLICK);
    }

    @Override
    public void onEventsListContextMenuClick() {
        mTrackerWrapper.logEvent(EVENTS_LIST_CONTEXT_MENU_CLICK);
    }

    @Override
    public void onEventsListContextMenuCloseClick() {
        mTrackerWrapper.logEvent(EVENTS_LIST_CM_CLOSE_CLICK);
    }

    @Override
    public void onEventsListContextMenuDeleteClick() {
        mTrackerWrapper.logEvent(EVENTS_LIST_CM_DELETE_CLICK);
    }

    @Override
    public void onCalendarMenuStart() {
        // Timed like the entities list, and ended in onCalendarMenuStop.
        mTrackerWrapper.logEvent(CALENDAR_MENU_START, true);
    }

    @Override
    public void onCalendarMenuStop() {
        mTrackerWrapper.endTimedEvent(CALENDAR_MENU_START);
    }

    @Override
    public void onSingleGoalStart(boolean initialEditMode) {
        // The flag picks the name: true gives "Edit Goal Start", false gives "View Goal Start".
        String eventName = initialEditMode ? EDIT_GOAL_START : VIEW_GOAL_START;
        mTrackerWrapper.logEvent(eventName, true);
    }

    @Override
    public void onSingleGoalStop(boolean initialEditMode) {
        // The flag must match the one given to onSingleGoalStart; start(true) followed by
        // stop(false) would end "View Goal Start" instead of the "Edit Goal Start" event that was
        // started.
        String eventName = initialEditMode ? EDIT_GOAL_START : VIEW_GOAL_START;
        mTrackerWrapper.endTimedEvent(eventName);
    }

    @Override
    public void onSingleEventStart(boolean initialEditMode) {
        // Same scheme as for goals: true gives "Edit Event Start", false gives "View Event Start",
        // and onSingleEventStop needs the same value.
        String eventName = initialEditMode ? EDIT_EVENT_START : VIEW_EVENT_START;
        mTrackerWrapper.logEvent(eventName, true);
    }

    @Override
    public void onSingleEventStop(boolean initialEditMode) {
        String eventName = initialEditMode ? EDIT_EVENT_START : VIEW_EVENT_START;
        mTrackerWrapper.endTimedEvent(eventName);
    }

    @Override
    public void onAddEntityStart() {
        // Timed event ended by onAddEntityStop under the same name.
        mTrackerWrapper.logEvent(ADD_ENTITY_START, true);
    }

    @Override
    public void onAddEntityStop() {
        mTrackerWrapper.endTimedEvent(ADD_ENTITY_START);
    }
}
