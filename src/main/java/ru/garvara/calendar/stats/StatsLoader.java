/*
 * Loads a StatsInfo in the background from every goal the goals manager returns, together with the
 * install date and the current date. The last delivered result is kept in mCachedStatsInfo, so
 * starting again delivers it at once unless nothing is cached yet or the content-changed flag is
 * set.
 */
package ru.garvara.calendar.stats;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.StatsInfo;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.IUtilsManager;

public class StatsLoader extends AsyncTaskLoader<StatsInfo> {

    private final IGoalsManager mGoalsManager;
    private final IUtilsManager mUtilsManager;

    // data:
    private StatsInfo mCachedStatsInfo;

    public StatsLoader(Context context,
                       IGoalsManager goalsManager,
                       IUtilsManager utilsManager) {
        super(context);

        mGoalsManager = goalsManager;
        mUtilsManager = utilsManager;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A new load starts when takeContentChanged reports a change or no result has been cached
        // yet. Otherwise the cached result is handed back at once without another background pass.
        if (takeContentChanged() || mCachedStatsInfo == null) {
            forceLoad();
        } else {
            deliverResult(mCachedStatsInfo);
        }
    }

    @Override
    public StatsInfo loadInBackground() {
        // Runs on a worker thread. Each call fills a fresh CalendarContent, so goals from an
        // earlier load are never counted twice.
        CalendarContent calendarContent = new CalendarContent();

        for (Goal goal : mGoalsManager.getGoals()) {
            calendarContent.addGoal(goal);
        }

        DateTime installDate = mUtilsManager.getInstallDate();
        DateTime today = mUtilsManager.getCurrentDate();

        return new StatsInfo(calendarContent, installDate, today);
    }

    @Override
    public void deliverResult(StatsInfo data) {
        // The result is cached before it is passed on, so a later onStartLoading can redeliver it.
        mCachedStatsInfo = data;
        super.deliverResult(data);
    }
}
