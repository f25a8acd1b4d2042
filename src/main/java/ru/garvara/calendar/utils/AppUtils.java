package ru.garvara.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ru.garvara.calendar.lite.R;

/**
 * Small app-wide helpers: null-safe equality, stream copying, package facts, the device id and
 * today's date.
 */
public final class AppUtils {

    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Null equals null. Null never equals a non-null value. Otherwise lhs.equals decides.
     */
    public static <T> boolean fieldEqualsCompat(final T lhs, final T rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    /**
     * Copies until the end of in. Neither stream is closed; the caller owns both.
     */
    public static void copyStreamContent(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[IO_BUFFER_SIZE];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }

    /**
     * Decodes with the platform default charset, the one JsonDbContentParser writes with.
     */
    public static String readStringFromInputStream(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStreamContent(in, out);
        return out.toString();
    }

    @SuppressWarnings("deprecation")
    public static int getCodeVersion(Context context) {
        return getOwnPackageInfo(context).versionCode;
    }

    /**
     * Today at 00:00:00.000000000 with every unit set, the form CalendarContent keys have; a
     * date-only DateTime would never equal them.
     */
    public static DateTime getCurrentDateTime() {
        return CalendarHelper.convertDateToDateTime(new Date(), false);
    }

    /**
     * A random id made on the first call and kept in the default preferences, so the device keeps
     * it for as long as the app's data lives.
     */
    public static String getDeviceIdWithUid(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = preferences.getString(PreferenceKeys.PREFERENCE_KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit() writes at once, so the id is on disk before any row carries it.
            preferences.edit().putString(PreferenceKeys.PREFERENCE_KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public static Date getInstallDateFromPackageManager(Context context) {
        return new Date(getOwnPackageInfo(context).firstInstallTime);
    }

    /**
     * The install day at 00:00, in the same form as getCurrentDateTime, so days can be counted
     * between the two.
     */
    public static DateTime getInstallDateTimeFromPackageManager(Context context) {
        return CalendarHelper.convertDateToDateTime(getInstallDateFromPackageManager(context), false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isInternetEnabled(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Some locales format month and weekday names in lower case, e.g. "январь".
     */
    public static String uppercaseFirstLetter(String text, Locale locale) {
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }

    /**
     * Product id of each training with the XML resource of its programme, in the order the
     * trainings are listed.
     */
    public static List<Pair<String, Integer>> getTrainingPairs() {
        final List<Pair<String, Integer>> pairs = new ArrayList<>();
        pairs.add(Pair.create(TrainingProducts.TEST_TRAINING, R.xml.training_test));
        pairs.add(Pair.create(TrainingProducts.PROSPERITY_TRAINING, R.xml.training_prosperity));
        pairs.add(Pair.create(TrainingProducts.COMMUNICATION_TRAINING, R.xml.training_communication));
        pairs.add(Pair.create(TrainingProducts.DIET_TRAINING, R.xml.training_diet));
        return pairs;
    }

    private static PackageInfo getOwnPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed while its code runs.
            throw new IllegalStateException(e);
        }
    }

}
