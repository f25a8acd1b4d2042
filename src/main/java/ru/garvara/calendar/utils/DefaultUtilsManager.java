/*
 * Supplies app dates. The install date is read from default shared preferences when stored;
 * otherwise it comes from AppUtils.getInstallDateTimeFromPackageManager. setInstallDate writes the
 * date as a DB_DATE_FORMAT string under PREFERENCE_KEY_INSTALL_DATE, the form getInstallDate later
 * parses back. The current date is delegated to AppUtils.
 */
package ru.garvara.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hirondelle.date4j.DateTime;

/**
 * Default impl.
 *
 * @see IUtilsManager
 */
public final class DefaultUtilsManager implements IUtilsManager {

    private final Context mContext;

    public DefaultUtilsManager(Context context) {
        mContext = context;
    }

    @Override
    public DateTime getInstallDate() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        DateTime dateTime;

        // Only a stored key is parsed; when it is absent, the package-manager value is returned
        // but not written back, so every such call queries it again.
        if (preferences.contains(PreferenceKeys.PREFERENCE_KEY_INSTALL_DATE)) {
            String strDate = preferences.getString(PreferenceKeys.PREFERENCE_KEY_INSTALL_DATE, null);
            dateTime = new DateTime(strDate);
        } else {
            dateTime = AppUtils.getInstallDateTimeFromPackageManager(mContext);
        }

        return dateTime;
    }

    @Override
    public void setInstallDate(DateTime installDate) {
        // The DB_DATE_FORMAT pattern keeps nanosecond seconds, so the string parsed in
        // getInstallDate keeps full precision.
        String strDate = installDate.format(DateFormats.DateTimeFormats.DB_DATE_FORMAT);

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        // commit writes synchronously on the calling thread before returning.
        preferences.edit()
                .putString(PreferenceKeys.PREFERENCE_KEY_INSTALL_DATE, strDate)
                .commit();
    }

    @Override
    public DateTime getCurrentDate() {
        return AppUtils.getCurrentDateTime();
    }

}
