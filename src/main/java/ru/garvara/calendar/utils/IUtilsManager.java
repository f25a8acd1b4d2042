package ru.garvara.calendar.utils;

import hirondelle.date4j.DateTime;

/**
 * Utils manager for app dates, such as install date, current date etc.
 *
 * @see DefaultUtilsManager
 */
public interface IUtilsManager {

    /**
     * Get install date from app
     *
     * @return {@link DateTime} object
     */
    DateTime getInstallDate();

    /**
     * Set Install date for app
     */
    void setInstallDate(DateTime installDate);

    /**
     * Get current date
     */
    DateTime getCurrentDate();

}
