/*
 * Shows a picture, a level number and a caption chosen from the successful goal count passed in
 * the intent. The count is first capped at the highest tier maximum from StatsUtils, and then the
 * image level, the level index and the caption resource are all derived from that capped value.
 * onStart and onStop report the screen to the analytics plugin.
 */
package ru.garvara.calendar.stats;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.stats.analytics.IStatsAnalyticsPlugin;
import ru.garvara.core.BaseActivity;

public final class TamagotchiActivity extends BaseActivity {

    /**
     * Intent extra holding the successful goal count; when it is absent the count defaults to 0.
     */
    public static final String EXTRA_SUCCESSFUL_GOAL_COUNT =
            "ru.garvara.calendar.personal.intent.extra.SUCCESSFUL_GOAL_COUNT";

    private IStatsAnalyticsPlugin mStatsAnalyticsPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStatsAnalyticsPlugin = mManagerFactory.getAnalyticsManager()
                .getPluginById(R.id.stats_analytics_plugin);

        setContentView(R.layout.tamagotchi_activity_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView statsAnimalImageView = (ImageView) findViewById(R.id.stats_animal_image_view);

        int goalCount = getIntent()
                .getIntExtra(EXTRA_SUCCESSFUL_GOAL_COUNT, 0);

        int maxCount = StatsUtils.getMaxCount(getResources());
        // After the cap the count never exceeds the last maximum, so getLevel never returns -1 and
        // getTextResId never returns 0.
        goalCount = Math.min(goalCount, maxCount);

        // The capped count is passed as the drawable's level, and the image resource chooses what
        // to show from it.
        statsAnimalImageView.setImageLevel(goalCount);

        TextView levelTextView = (TextView) findViewById(R.id.level_text_view);
        int level = StatsUtils.getLevel(goalCount, getResources());
        // The zero-based index from getLevel is shown as is, so the first tier reads as level 0.
        String strLevel = getString(R.string.level)
                + " "
                + level;
        levelTextView.setText(strLevel);

        TextView statsAnimalTextView = (TextView) findViewById(R.id.stats_animal_text_view);
        statsAnimalTextView.setText(StatsUtils.getTextResId(goalCount, getResources()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        mStatsAnalyticsPlugin.onTamagotchiScreenStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mStatsAnalyticsPlugin.onTamagotchiScreenStop();
    }
}
