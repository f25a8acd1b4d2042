/*
 * Shows a one-time rating dialog and routes the answer by score: four stars or more lead to the
 * store listing, lower scores to a feedback email. A preference flag records that the dialog was
 * shown, so canBeShown is false afterwards. Each show, OK tap and cancel is reported to the
 * analytics plugin.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.PreferenceKeys;

public class RatingController {

    private static final int GOOD_RATING = 4;

    private final SharedPreferences mPreferences;
    private final IFeedbackAnalyticsPlugin mFeedbackAnalyticsPlugin;

    public RatingController(SharedPreferences preferences, IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin) {
        mPreferences = preferences;
        mFeedbackAnalyticsPlugin = feedbackAnalyticsPlugin;
    }

    public boolean canBeShown() {
        boolean wasShown = mPreferences.getBoolean(PreferenceKeys.PREFERENCE_KEY_RATING_DIALOG_SHOWN, false);
        return !wasShown;
    }

    public void show(Context context) {
        // The flag is committed before the dialog appears, so even if the user leaves without
        // answering, the dialog is never offered again.
        mPreferences.edit().putBoolean(PreferenceKeys.PREFERENCE_KEY_RATING_DIALOG_SHOWN, true).commit();
        showRatingDialog(context);

        mFeedbackAnalyticsPlugin.onRatingDialogShow();
    }

    private void showRatingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.rating_layout, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogListener listener = new DialogListener(context, ratingBar);
        builder
                .setMessage(R.string.rating_message)
                .setView(view)
                .setPositiveButton(R.string.ok, listener)
                .setOnCancelListener(listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onPositiveAction(Context context, int rating) {
        if (rating >= GOOD_RATING) {
            FeedbackUtils.sendToGooglePlay(context);
        } else {
            // Below four, the feedback email is prepared from string resources and a long toast
            // follows it.
            FeedbackUtils.sendToEmail(context, context.getString(R.string.rating_email_subject), context.getString(R.string.rating_email_text));
            Toast toast = Toast.makeText(context, R.string.rating_email_toast, Toast.LENGTH_LONG);
            toast.show();
        }

        mFeedbackAnalyticsPlugin.onRatingDialogPositiveClick(rating);
    }

    private void onNegativeAction() {
        mFeedbackAnalyticsPlugin.onRatingDialogNegativeClick();
    }

    /**
     * One listener serves both the OK button and dialog cancellation, so a back press or outside
     * touch is reported as a negative answer, as is any button other than positive.
     */
    private class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        private final Context mContext;
        private final RatingBar mRatingBar;

        private DialogListener(Context context, RatingBar ratingBar) {
            mContext = context;
            mRatingBar = ratingBar;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            onNegativeAction();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The bar's float rating is rounded to the nearest whole star, halves up: 3.5
                // becomes 4 and goes to the store, while 3.4 becomes 3 and goes to email.
                onPositiveAction(mContext, Math.round(mRatingBar.getRating()));
            } else {
                onNegativeAction();
            }
        }
    }
}
