/*
 * Tracks app launches and version changes in the default shared preferences. The constructor
 * compares the stored current version and major version with the running ones. When one has grown,
 * it moves the stored value into the previous slot and zeroes that launch counter, then saves all
 * four version values. incrementLaunches later bumps both counters and records the largest
 * day-since-install count seen. Every getter reads straight from preferences, so instances built
 * on the same context see the same values.
 */
package ru.garvara.calendar.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import ru.garvara.calendar.utils.AppUtils;

public final class DefaultLaunchCounterManager implements ILaunchCounterManager {

    private static final String KEY_PREVIOUS_VERSION = "ru.garvara.calendar.launchcounter.PREVIOUS_VERSION";
    private static final String KEY_PREVIOUS_MAJOR_VERSION = "ru.garvara.calendar.launchcounter.PREVIOUS_MAJOR_VERSION";
    private static final String KEY_CURRENT_VERSION = "ru.garvara.calendar.launchcounter.CURRENT_VERSION";
    private static final String KEY_CURRENT_MAJOR_VERSION = "ru.garvara.calendar.launchcounter.CURRENT_MAJOR_VERSION";
    private static final String KEY_LAUNCHES_FOR_CURRENT_VERSION = "ru.garvara.calendar.launchcounter.LAUNCHES_FOR_CURRENT_VERSION";
    private static final String KEY_LAUNCHES_FOR_CURRENT_MAJOR_VERSION = "ru.garvara.calendar.launchcounter.LAUNCHES_FOR_CURRENT_MAJOR_VERSION";
    private static final String KEY_DAY_FROM_INSTALL = "ru.garvara.calendar.DAY_FROM_INSTALL";
    /**
     * 86,400,000 ms; getDaysFromInstall divides by it in long arithmetic.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    private final Context mContext;

    /**
     * Prepare CalendarLaunchCounter for update current app version.
     * @param defaultPreviousVersion
     * @param defaultPreviousMajorVersion
     * @param currentMajorVersion
     */
    public DefaultLaunchCounterManager(Context context, int defaultPreviousVersion, int defaultPreviousMajorVersion, int currentMajorVersion) {
        mContext = context;

        //obtain previous and current versions
        int previousVersion = getApplicationPreferences().getInt(KEY_PREVIOUS_VERSION, defaultPreviousVersion);
        int previousMajorVersion = getApplicationPreferences().getInt(KEY_PREVIOUS_MAJOR_VERSION, defaultPreviousMajorVersion);
        // Read before the writes below, so these still hold what the last construction saved, or 0
        // on a first run.
        int savedCurrentVersion = getSavedCurrentVersion();
        int savedCurrentMajorVersion = getSavedCurrentMajorVersion();
        int appVersion = AppUtils.getCodeVersion(context);

        //if app current version is greater than ours
        if(savedCurrentVersion > 0 && appVersion > savedCurrentVersion){
            previousVersion = savedCurrentVersion;
            //clear counter for previous (current) version
            getApplicationPreferences().edit().putInt(KEY_LAUNCHES_FOR_CURRENT_VERSION, 0).commit();
        }

        //if major app version increased - increase our major version
        if(savedCurrentMajorVersion > 0 && currentMajorVersion > savedCurrentMajorVersion) {
            previousMajorVersion = savedCurrentMajorVersion;
            //clear counter for previous (current) version
            getApplicationPreferences().edit().putInt(KEY_LAUNCHES_FOR_CURRENT_MAJOR_VERSION, 0).commit();
        }

        //save versions
        final SharedPreferences.Editor appPreferencesEditor = getApplicationPreferences().edit();
        // All four are written in one commit, so the current values saved here are what the next
        // construction compares against.
        appPreferencesEditor.putInt(KEY_PREVIOUS_VERSION, previousVersion);
        appPreferencesEditor.putInt(KEY_PREVIOUS_MAJOR_VERSION, previousMajorVersion);
        appPreferencesEditor.putInt(KEY_CURRENT_VERSION, appVersion);
        appPreferencesEditor.putInt(KEY_CURRENT_MAJOR_VERSION, currentMajorVersion);
        appPreferencesEditor.commit();
    }

    private SharedPreferences getApplicationPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * The four version getters return DEFAULT_VERSION, 0, until the constructor has saved a value.
     */
    public int getSavedPreviousVersion() {
        return getApplicationPreferences().getInt(KEY_PREVIOUS_VERSION, DEFAULT_VERSION);
    }

    public int getSavedPreviousMajorVersion() {
        return getApplicationPreferences().getInt(KEY_PREVIOUS_MAJOR_VERSION, DEFAULT_VERSION);
    }

    public int getSavedCurrentVersion() {
        return getApplicationPreferences().getInt(KEY_CURRENT_VERSION, DEFAULT_VERSION);
    }

    public int getSavedCurrentMajorVersion() {
        return getApplicationPreferences().getInt(KEY_CURRENT_MAJOR_VERSION, DEFAULT_VERSION);
    }

    @Override
    public int getLaunchesForCurrentVersion() {
        return getApplicationPreferences().getInt(KEY_LAUNCHES_FOR_CURRENT_VERSION, DEFAULT_VERSION);
    }

    @Override
    public int getLaunchesForCurrentMajorVersion() {
        return getApplicationPreferences().getInt(KEY_LAUNCHES_FOR_CURRENT_MAJOR_VERSION, DEFAULT_VERSION);
    }

    @Override
    public void incrementLaunches() {
        int launches = getLaunchesForCurrentVersion();
        launches++;
        // The clamp keeps the stored count at most Integer.MAX_VALUE - 1: at that value the
        // increment gives MAX_VALUE and min brings it back, so the next ++ cannot wrap negative.
        launches = Math.min(launches, Integer.MAX_VALUE - 1);
        getApplicationPreferences().edit().putInt(KEY_LAUNCHES_FOR_CURRENT_VERSION, launches).commit();

        // The major counter is read and written separately, after the per-version commit, with the
        // same clamp.
        launches = getLaunchesForCurrentMajorVersion();
        launches++;
        launches = Math.min(launches, Integer.MAX_VALUE - 1);
        getApplicationPreferences().edit().putInt(KEY_LAUNCHES_FOR_CURRENT_MAJOR_VERSION, launches).commit();

        //update days from installation
        int dayFromInstall = getDaysFromInstall();
        int prevDayFromInstall = getApplicationPreferences().getInt(KEY_DAY_FROM_INSTALL, DEFAULT_VERSION);
        // Only a larger day count is saved, so the stored value keeps the highest count seen and
        // does not go down if the clock moves back.
        if(dayFromInstall > prevDayFromInstall){
            prevDayFromInstall = dayFromInstall;
            getApplicationPreferences().edit().putInt(KEY_DAY_FROM_INSTALL, prevDayFromInstall).commit();
        }
    }

    @Override
    public int getDaysFromInstall() {
        //get installation date
        final Date installTime = AppUtils.getInstallDateFromPackageManager(mContext);
        final long timeInInstallation = installTime.getTime();
        final long currTime = System.currentTimeMillis();
        // Long division truncates toward zero: 36 hours after install gives 1, and anything under
        // 24 hours gives 0.
        final long dayFromInstall = (currTime - timeInInstallation) / MILLIS_IN_DAY; //in days
        return (int) dayFromInstall;
    }

    public void dumpVersions(){
        //pattern:
        //[previousVersion = %d, previousMajorVersion = %d, currentVersion = %d, currentMajorVersion = %d]
        StringBuilder dump = new StringBuilder();
        dump.append("[");
        dump.append("previousVersion = ").append(getSavedPreviousVersion());
        dump.append(", previousMajorVersion = ").append(getSavedPreviousMajorVersion());
        dump.append(", currentVersion = ").append(getSavedCurrentVersion());
        dump.append(", currentMajorVersion = ").append(getSavedCurrentMajorVersion());
        dump.append("]");
    }
}
