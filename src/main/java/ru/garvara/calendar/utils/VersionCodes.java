package ru.garvara.calendar.utils;

import android.os.Build;

/**
 * One place to read the platform API level, so code can branch on it.
 */
public final class VersionCodes {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

}
