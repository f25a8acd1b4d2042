// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: only
// getErrorDialog, which the app shows for connection errors that have no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in has no Play services app to install or update, so the dialog only tells the
     * error; requestCode is never answered.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
