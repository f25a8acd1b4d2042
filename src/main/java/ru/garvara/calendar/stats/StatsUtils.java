/*
 * Maps a goal count onto five tiers whose upper bounds are integer resources, each paired with a
 * caption string. Both lookups scan the entries in list order and stop at the first tier whose
 * maximum is at least the count, so the maxima need to rise from tier to tier.
 */
package ru.garvara.calendar.stats;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import ru.garvara.calendar.lite.R;

public class StatsUtils {

    private static final List<Entry> sEntries = Arrays.asList(
            new Entry(R.integer.stats_max_level_1, R.string.stats_animal_text_1),
            new Entry(R.integer.stats_max_level_2, R.string.stats_animal_text_2),
            new Entry(R.integer.stats_max_level_3, R.string.stats_animal_text_3),
            new Entry(R.integer.stats_max_level_4, R.string.stats_animal_text_4),
            new Entry(R.integer.stats_max_level_5, R.string.stats_animal_text_5)
    );

    /**
     * Returns the last tier's maximum; callers cap counts at this value so that a tier always
     * matches.
     */
    public static int getMaxCount(Resources res) {
        int entryPosition = sEntries.size() - 1;

        return res.getInteger(sEntries.get(entryPosition).maxLevelResId);
    }

    /**
     * Returns 0 when the count is above every maximum, so callers must cap the count first.
     */
    public static int getTextResId(int goalCount, Resources res) {
        int textResId = 0;

        for (Entry entry : sEntries) {
            int currentMaxLevelGoalCount = res.getInteger(entry.maxLevelResId);
            if (goalCount <= currentMaxLevelGoalCount) {
                textResId = entry.textResId;

                break;
            }
        }

        return textResId;
    }

    /**
     * Returns the zero-based tier index, or -1 when the count exceeds every maximum. If the first
     * two maxima were 5 and 10, a count of 7 fails 7 <= 5, passes 7 <= 10 and gives 1.
     */
    public static int getLevel(int goalCount, Resources res) {
        int finalLevel = -1;

        int size = sEntries.size();
        for (int level = 0; level < size; level++) {
            Entry entry = sEntries.get(level);

            int currentMaxLevelGoalCount = res.getInteger(entry.maxLevelResId);
            if (goalCount <= currentMaxLevelGoalCount) {
                finalLevel = level;

                break;
            }
        }

        return finalLevel;
    }

    /**
     * Pairs the resource id of a tier's maximum with the resource id of its caption. The integer
     * is read from Resources on each lookup.
     */
    private static final class Entry {

        public final int maxLevelResId;

        public final int textResId;

        private Entry(int maxLevelResId, int textResId) {
            this.maxLevelResId = maxLevelResId;
            this.textResId = textResId;
        }
    }
}
