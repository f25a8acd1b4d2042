package ru.garvara.calendar.utils;

import hirondelle.date4j.DateTime;

/**
 * Fixed dates of the store-screenshot world: January 2016 seen on the 25th, the day that
 * StoreScreenGoalDao and StoreScreenEventsManager fill by hand. Earlier days with unreached goals
 * then show as failed and later ones as in process.
 */
public final class StoreScreenUtilsManager implements IUtilsManager {

    private static final DateTime INSTALL_DATE = new DateTime(2016, 1, 1, 0, 0, 0, 0);

    private static final DateTime CURRENT_DATE = new DateTime(2016, 1, 25, 0, 0, 0, 0);

    @Override
    public DateTime getInstallDate() {
        return INSTALL_DATE;
    }

    /**
     * Ignored, like every write to the store-screen data.
     */
    @Override
    public void setInstallDate(DateTime installDate) {
    }

    @Override
    public DateTime getCurrentDate() {
        return CURRENT_DATE;
    }

}
