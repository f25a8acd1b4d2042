/*
 * Preference screen for reminder settings. Its immortal-reminders group shows only one of two
 * entries: a locked entry that opens the subscription screen, or the unlocked toggle. The list
 * stays hidden behind a progress bar until ImmortalRemindersPreparatorLoader reports whether the
 * feature is unlocked; rebindView then picks the entry. Leaving the screen resets goal and
 * day-stat reminders.
 */
package ru.garvara.calendar.settings;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.goals.reminder.immortal.ImmortalReminderSubsActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BasePreferenceActivity;

@SuppressWarnings("deprecation")
public final class SettingsActivity extends BasePreferenceActivity {

    private static final String IMMORTAL_REMINDERS_KEY = "immortal.reminders";
    /**
     * Gives "immortal.reminders.locked", the key of the locked entry inside the group.
     */
    private static final String LOCKED_KEY = IMMORTAL_REMINDERS_KEY + ".locked";

    /**
     * onCreateLoader builds a loader only for this id and returns null for any other.
     */
    private static final int PREPARATOR_LOADER_ID = 1;

    private IGoalReminderManager mGoalReminderManager;
    private IDayStatReminderManager mDayStatReminderManager;
    private IProductManager mProductManager;

    private PreferenceGroup mImmortalReminderGroupScreen;
    /**
     * Both child entries are held here because rebindView removes everything from the group and
     * re-adds one; without these references the removed entry could not be shown again.
     */
    private Preference mImmortalReminderLockedScreen;
    private Preference mImmortalReminderUnlockedScreen;

    private ProgressBar mProgressBar;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (android.widget.ListView) findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mGoalReminderManager = mManagerFactory.getGoalReminderManager();
        mDayStatReminderManager = mManagerFactory.getDayStatReminderManager();
        mProductManager = mManagerFactory.getProductManager();
        mDayStatReminderManager.resetDayStatReminders();

        // Points the preference screen at the same package-named file that BaseSchedulerManager
        // reads, so edits here reach the notifications.
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        addPreferencesFromResource(R.xml.settings);

        mImmortalReminderGroupScreen = (PreferenceGroup) findPreference(IMMORTAL_REMINDERS_KEY);
        // Both entries are looked up now, before rebindView first empties the group.
        mImmortalReminderLockedScreen = mImmortalReminderGroupScreen.findPreference(LOCKED_KEY);
        mImmortalReminderUnlockedScreen = mImmortalReminderGroupScreen.findPreference("ru.garvara.calendar.preference.IMMORTAL_NOTIFICATION_ON");

        // Tapping the locked entry opens the subscription screen and passes SETTINGS as the reason
        // it was opened.
        mImmortalReminderLockedScreen.setIntent(makeIntentForImmortalReminders());

        // Hides the list until the unlock state is known, so the wrong entry is never shown
        // briefly.
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // initLoader reuses a loader that already exists, for example after rotation, and delivers
        // its cached result to these new callbacks.
        getLoaderManager().initLoader(PREPARATOR_LOADER_ID, null, new PreparatorLoaderCallbacks());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reset reminders so that changed settings (e.g. ringtone or vibration) take effect
        mGoalReminderManager.resetReminders();
        mDayStatReminderManager.resetDayStatReminders();
    }

    private void rebindView(boolean immortalRemindersUnlocked){
        mListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // Runs on every delivery; a purchase that unlocks the feature switches the group from the
        // locked entry to the toggle without restarting the activity.
        mImmortalReminderGroupScreen.removeAll();
        if (immortalRemindersUnlocked)
            mImmortalReminderGroupScreen.addPreference(mImmortalReminderUnlockedScreen);
        else
            mImmortalReminderGroupScreen.addPreference(mImmortalReminderLockedScreen);
    }

    private Intent makeIntentForImmortalReminders(){
        Intent intent = new Intent(this, ImmortalReminderSubsActivity.class);
        intent.putExtra("ru.garvara.calendar.intent.extra.CREATION_CAUSE", CreationCause.SETTINGS);
        return intent;
    }

    private class PreparatorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean>{

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Loader<Boolean> result = null;
            if (id == PREPARATOR_LOADER_ID) {
                result = new ImmortalRemindersPreparatorLoader(SettingsActivity.this, mProductManager, mGoalReminderManager);
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            rebindView(data);
        }

        @Override
        public void onLoaderReset(Loader<Boolean>loader) {}
    }
}
