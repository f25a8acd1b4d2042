// Stand-in for the YouTube Android Player API's
// com.google.android.youtube.player.YouTubeInitializationResult: the stand-in player never fails
// to start, so this only carries the members the app's failure path calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    INTERNAL_ERROR;

    /**
     * There is no YouTube app to install or update, so no error is one the user can mend.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
