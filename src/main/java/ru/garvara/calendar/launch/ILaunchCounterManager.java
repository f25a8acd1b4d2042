package ru.garvara.calendar.launch;

public interface ILaunchCounterManager {
    /**
     * This is the fallback for every missing preference, counters included. The launch manager
     * treats 0 as "no version saved yet".
     */
    static final int DEFAULT_VERSION = 0;

    /**
     * return count of launches count for current app version.
     * @return current launch count for current app version. See also {@link #incrementLaunches()}
     */
    int getLaunchesForCurrentVersion();

    /**
     * Get count of launches count for current major app version.
     * @return current launch count for current major app version. See also {@link #incrementLaunches()}
     */
    int getLaunchesForCurrentMajorVersion();

    /*
     * Save count of launches application in preferences.
     */
    void incrementLaunches();

    /**
     * Get count of days from application installation.
     * @return count of days from application installation.
     */
    int getDaysFromInstall();
}
