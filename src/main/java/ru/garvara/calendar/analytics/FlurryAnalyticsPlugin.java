/*
 * Base plugin that holds a Flurry tracker wrapper and a shared event parameter name for
 * subclasses.
 */
package ru.garvara.calendar.analytics;

public class FlurryAnalyticsPlugin implements IAnalyticsPlugin
{

    protected static final String PARAM_CREATION_CAUSE = "Creation Cause";

    protected final FlurryTrackerWrapper mTrackerWrapper;

    public FlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper)
    {
        this.mTrackerWrapper = trackerWrapper;
    }

}
