package ru.garvara.calendar.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page or an e-mail draft for the user's feedback.
 */
public final class FeedbackUtils {

    public static void sendToGooglePlay(Context context) {
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * The draft has no recipient; the user chooses where to send it.
     */
    public static void sendToEmail(Context context, String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Also called from FeedbackTrainingService, and a service context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
