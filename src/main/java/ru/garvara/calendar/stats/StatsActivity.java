/*
 * Shows a statistics screen built from a StatsInfo that is computed off the main thread. onCreate
 * gets managers from mManagerFactory, inflates the layout, caches the views, shows the progress
 * container in place of the content and starts the loader. When StatsLoaderCallbacks receives the
 * result, handleLoaderFinished swaps the two containers and bindView fills in goal and day counts,
 * the ring chart, the success percentage and a days/hours/minutes breakdown of saved time. onStart
 * and onStop report the screen's visibility to the analytics plugin.
 */
package ru.garvara.calendar.stats;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.garvara.calendar.entities.StatsInfo;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.stats.analytics.IStatsAnalyticsPlugin;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.core.BaseActivity;

public final class StatsActivity extends BaseActivity {

    /**
     * onCreateLoader builds a StatsLoader only for this id and returns null for any other.
     */
    private static final int STATS_LOADER_ID = 1;
    /**
     * Minutes credited for each successful goal; bindSavedTimeViews multiplies the successful
     * count by this before splitting it into days, hours and minutes.
     */
    private static final int SAVED_MINUTES_FOR_GOAL = 10;

    private IGoalsManager mGoalsManager;

    private IUtilsManager mUtilsManager;

    private IStatsAnalyticsPlugin mStatsAnalyticsPlugin;

    private ViewGroup mContentContainer;
    private ViewGroup mProgressBarContainer;

    private TextView mSavedDaysCountTextView;
    private TextView mSavedDaysLabelTextView;
    private TextView mSavedHoursCountTextView;
    private TextView mSavedHoursLabelTextView;
    private TextView mSavedMinutesCountTextView;
    private TextView mSavedMinutesLabelTextView;

    private TextView mSuccessfulGoalsCountTextView;
    private TextView mFailedGoalsCountTextView;

    private TextView mSuccessfulDaysCountTextView;
    private TextView mRestfulDaysCountTextView;
    private TextView mFailedDaysCountTextView;

    private TextView mPercentTextView;
    private StatsView mStatsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoalsManager = mManagerFactory.getGoalsManager();
        mUtilsManager = mManagerFactory.getUtilsManager();
        // The plugin must be set here because onStart and onStop call it, and onCreate always runs
        // before them in the activity lifecycle.
        mStatsAnalyticsPlugin = mManagerFactory.getAnalyticsManager()
                .getPluginById(R.id.stats_analytics_plugin);

        setContentView(R.layout.stats_activity_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContentContainer = (ViewGroup) findViewById(R.id.content_container);
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);

        mSavedDaysCountTextView = (TextView) findViewById(R.id.saved_days_count_text_view);
        mSavedDaysLabelTextView = (TextView) findViewById(R.id.saved_days_label_text_view);
        mSavedHoursCountTextView = (TextView) findViewById(R.id.saved_hours_count_text_view);
        mSavedHoursLabelTextView = (TextView) findViewById(R.id.saved_hours_label_text_view);
        mSavedMinutesCountTextView = (TextView) findViewById(R.id.saved_minutes_count_text_view);
        mSavedMinutesLabelTextView = (TextView) findViewById(R.id.saved_minutes_label_text_view);

        mSuccessfulGoalsCountTextView = (TextView) findViewById(R.id.successful_goals_count_text_view);
        mFailedGoalsCountTextView = (TextView) findViewById(R.id.failed_goals_count_text_view);

        mSuccessfulDaysCountTextView = (TextView) findViewById(R.id.successful_days_count_text_view);
        mRestfulDaysCountTextView = (TextView) findViewById(R.id.restful_days_count_text_view);
        mFailedDaysCountTextView = (TextView) findViewById(R.id.failed_days_count_text_view);


        mPercentTextView = (TextView) findViewById(R.id.percent_text_view);

        mStatsView = (StatsView) findViewById(R.id.stats_view);

        // Content stays hidden until the loader delivers, so the count views are never seen before
        // bindView has filled them.
        mContentContainer.setVisibility(View.GONE);
        mProgressBarContainer.setVisibility(View.VISIBLE);

        // On a configuration change initLoader reuses the existing loader with this id, and if
        // that loader already holds data the callbacks receive it again without a new load.
        getSupportLoaderManager().initLoader(STATS_LOADER_ID, null, new StatsLoaderCallbacks());
    }

    @Override
    protected void onStart() {
        super.onStart();

        mStatsAnalyticsPlugin.onStatsScreenStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mStatsAnalyticsPlugin.onStatsScreenStop();
    }

    /**
     * Called with each result the loader delivers. It can run again with a redelivered cached
     * result, which simply rebinds the same values.
     */
    private void handleLoaderFinished(StatsInfo statsInfo) {
        mContentContainer.setVisibility(View.VISIBLE);
        mProgressBarContainer.setVisibility(View.GONE);

        bindView(statsInfo);
    }

    private void bindView(StatsInfo statsInfo) {
        StatsInfo.GoalStat goalStats = statsInfo.goalStats;
        StatsInfo.DayResultsStat dayStats = statsInfo.dayStats;

        mSuccessfulGoalsCountTextView.setText(String.valueOf(goalStats.successfulGoalsCount));
        mFailedGoalsCountTextView.setText(String.valueOf(goalStats.failedGoalsCount));

        mSuccessfulDaysCountTextView.setText(String.valueOf(dayStats.successfulDaysCount));
        mRestfulDaysCountTextView.setText(String.valueOf(dayStats.restfulDaysCount));
        mFailedDaysCountTextView.setText(String.valueOf(dayStats.failedDaysCount));

        // The chart gets the same two counts as the text views, so the arcs and the percentage
        // describe the same split.
        mStatsView.setStats(goalStats.successfulGoalsCount, goalStats.failedGoalsCount);

        int countAll = goalStats.successfulGoalsCount +
                goalStats.failedGoalsCount;
        // With no finished goals the percent view keeps the text it already has, which avoids
        // dividing by zero. The integer division truncates: 2 successes out of 3 give 200 / 3 =
        // 66.
        if (countAll > 0) {
            int percent = 100 * goalStats.successfulGoalsCount / countAll;
            mPercentTextView.setText(percent + " %");
        }

        bindSavedTimeViews(goalStats.successfulGoalsCount);
    }

    /**
     * Splits the credited time into whole days, hours and minutes, carrying each remainder to the
     * next smaller unit. With millisecond lengths for a day, hour and minute, 200 successful goals
     * give 2000 minutes, which becomes 1 day, 9 hours and 20 minutes.
     */
    private void bindSavedTimeViews(int successfulGoalsCount) {
        // The first product is int. Multiplying by the long constant widens the result to
        // milliseconds.
        long savedTime = successfulGoalsCount * SAVED_MINUTES_FOR_GOAL * DateFormats.MINUTE_IN_MILLIS;

        int savedDays = (int) (savedTime / DateFormats.DAY_IN_MILLIS);
        savedTime %= DateFormats.DAY_IN_MILLIS;

        int savedHours = (int) (savedTime / DateFormats.HOUR_IN_MILLIS);
        savedTime %= DateFormats.HOUR_IN_MILLIS;

        int savedMinutes = (int) (savedTime / DateFormats.MINUTE_IN_MILLIS);

        bindSavedTimeViewInternal(mSavedDaysCountTextView, mSavedDaysLabelTextView, savedDays, R.plurals.days);
        bindSavedTimeViewInternal(mSavedHoursCountTextView, mSavedHoursLabelTextView, savedHours, R.plurals.hours);
        bindSavedTimeViewInternal(mSavedMinutesCountTextView, mSavedMinutesLabelTextView, savedMinutes, R.plurals.minutes_accusative);
    }

    /**
     * Sets the number and a label that getQuantityString picks from the plural resource for that
     * same number, so the label's grammatical form matches the count shown.
     */
    private void bindSavedTimeViewInternal(TextView countView, TextView labelView, int dateUnit, int quantityRes) {
        countView.setText(String.valueOf(dateUnit));
        labelView.setText(getResources().getQuantityString(quantityRes, dateUnit));
    }

    /**
     * Builds the StatsLoader from the activity's managers and passes every finished result to
     * handleLoaderFinished.
     */
    private class StatsLoaderCallbacks implements LoaderManager.LoaderCallbacks<StatsInfo> {

        @Override
        public Loader<StatsInfo> onCreateLoader(int id, Bundle args) {
            Loader<StatsInfo> loader = null;
            if (id == STATS_LOADER_ID) {
                loader = new StatsLoader(StatsActivity.this,
                        mGoalsManager,
                        mUtilsManager);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<StatsInfo> loader, StatsInfo data) {
            handleLoaderFinished(data);
        }

        /**
         * Nothing is cleared here; the bound values live only in the views' text.
         */
        @Override
        public void onLoaderReset(Loader<StatsInfo> loader) {
        }
    }
}
