/*
 * Keeps a fixed list of tracker wrappers and a registry of plugins keyed by integer id.
 * Application start and stop calls are passed to each wrapper in list order, while plugins are
 * only stored and handed back on request.
 */
package ru.garvara.calendar.analytics;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class DefaultAnalyticsManager implements IAnalyticsManager
{

    private final List<ITrackerWrapper> mTrackerWrappers;
    private final SparseArray<IAnalyticsPlugin> mPlugins;

    public DefaultAnalyticsManager(List<ITrackerWrapper> trackerWrappers)
    {
        // The list is copied, so later changes to the caller's list do not change which wrappers
        // receive lifecycle calls.
        this.mTrackerWrappers = new ArrayList<ITrackerWrapper>(trackerWrappers);
        this.mPlugins = new SparseArray<IAnalyticsPlugin>();
    }

    @Override
    public void addPlugin(int id, IAnalyticsPlugin plugin)
    {
        // Putting a plugin under an id already in use replaces the earlier one.
        this.mPlugins.put(id, plugin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IAnalyticsPlugin> T getPluginById(int id)
    {
        // An unknown id gives null, and the unchecked cast means a wrong type fails at the
        // caller's assignment, not here.
        return (T)this.mPlugins.get(id);
    }

    @Override
    public void onApplicationStart(Context context)
    {
        for (ITrackerWrapper trackerWrapper : this.mTrackerWrappers)
        {
            trackerWrapper.onApplicationStart(context);
        }
    }

    @Override
    public void onApplicationStop(Context context)
    {
        for (ITrackerWrapper trackerWrapper : this.mTrackerWrappers)
        {
            trackerWrapper.onApplicationStop(context);
        }
    }
}
