/*
 * Decides when to ask for feedback on a purchased training and posts the notification for it. A
 * background check finds purchased trainings whose result notification hasn't been shown and whose
 * finish time has passed. Finish time is purchase time plus the training's days plus one. The
 * check picks the earliest of these and notifies. Preference flags record each training as shown
 * and mark one notification as pending; tapping or dismissing it clears the pending mark through
 * the two services, and a tap also opens a feedback email.
 */
package ru.garvara.calendar.feedback;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.util.List;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.NotificationConstants;
import ru.garvara.calendar.utils.PreferenceKeys;

public class TrainingController {

    private static final int TRAINING_FINISH_NEXT_DAY = 1;

    private final SharedPreferences mPreferences;
    private final IFeedbackAnalyticsPlugin mFeedbackAnalyticsPlugin;

    public TrainingController(SharedPreferences preferences, IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin) {
        mPreferences = preferences;
        mFeedbackAnalyticsPlugin = feedbackAnalyticsPlugin;
    }

    @WorkerThread
    public void checkTrainingStatus(Context context,
                                    ITrainingManager trainingManager,
                                    IProductManager productManager) {
        // While the boolean under this key is true, the whole check is skipped; it defaults to
        // false when absent.
        boolean notificationShowing = mPreferences.getBoolean("ru.garvara.calendar.preference.TRAINING_RESULT_NOTIFICATION_SHOWING",
                false);
        if (!notificationShowing) {
            // Lets the product manager prepare before purchase times are queried below.
            productManager.prepareIfNeeded();

            List<Training> trainings = trainingManager.getTrainings();
            Training pickedTraining = null;
            // Starting the minimum at now keeps only trainings that have already finished: a
            // finish time equal to or after now is never picked, so one finishing a minute from
            // now waits for a later check.
            long minFinishTime = System.currentTimeMillis();
            for (Training t : trainings) {
                String trainingId = t.productId;
                boolean resultNotificationShown = mPreferences.getBoolean(
                        PreferenceKeys.getResultNotificationShownPreferenceKeyForTraining(trainingId),
                        false);
                // A null purchase time skips the training.
                Long purchaseTime = productManager.getProductPurchaseTime(trainingId);
                //training is purchased and result notification hasn't been shown yet
                if (!resultNotificationShown && purchaseTime != null) {
                    long finishTime = getTrainingFinishTime(purchaseTime, t);
                    //pick the finished training with the earliest finish time
                    if (finishTime < minFinishTime) {
                        minFinishTime = finishTime;
                        pickedTraining = t;
                    }
                }
            }
            if (pickedTraining != null) {
                onPickTrainingForResults(context, pickedTraining);
            }
        }
    }

    public void onTrainingNotificationCancel() {
        // Only the pending mark is removed; the per-training shown flag stays, so the same
        // training is never notified again, while others become eligible at the next check.
        mPreferences.edit().remove(PreferenceKeys.PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWING).commit();
    }

    public void onTrainingNotificationClick(Context context, String trainingId, String trainingName) {
        // A tap clears the pending mark here too, because the tap path goes through
        // FeedbackTrainingService rather than the cancel service.
        mPreferences.edit().remove(PreferenceKeys.PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWING).commit();

        // The training name is formatted into the subject string resource.
        String subject = context.getString(R.string.training_feedback_email_subject, trainingName);
        String text = context.getString(R.string.training_feedback_email_text);
        FeedbackUtils.sendToEmail(context, subject, text);

        mFeedbackAnalyticsPlugin.onTrainingResultNotificationClick(trainingId);
    }

    /**
     * Example: a 7-day training bought at time P finishes at P + 8 × INTERVAL_DAY, eight days of
     * milliseconds later; a 0-day training finishes one day after purchase.
     */
    private long getTrainingFinishTime(long purchaseTime, Training training) {
        //training days plus one extra day after the last one
        long time = purchaseTime + AlarmManager.INTERVAL_DAY * (training.sizeInDays() + TRAINING_FINISH_NEXT_DAY);
        return time;
    }

    private void onPickTrainingForResults(Context context, Training training) {
        String trainingId = training.productId;
        Intent intent = new Intent(context, FeedbackTrainingService.class);
        intent.putExtra(FeedbackTrainingService.EXTRA_TRAINING_ID, trainingId);
        intent.putExtra(FeedbackTrainingService.EXTRA_TRAINING_NAME, training.title);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the notification carries the id and name of the training just picked.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(context, FeedbackTrainingCancelService.class);
        // The different service class makes this a distinct pending intent, even though it shares
        // request code 0 with the tap intent.
        PendingIntent cancelOperation = PendingIntent.getService(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = new Notification.Builder(context);
        nb.setSmallIcon(R.drawable.metal_rmd_small_icon);
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.metal_rmd_icon);
        nb.setLargeIcon(bigIcon);
        nb.setContentTitle(context.getString(R.string.feedback));
        nb.setContentText(context.getString(R.string.get_training_feedback));
        nb.setContentIntent(operation);
        nb.setDeleteIntent(cancelOperation);
        nb.setAutoCancel(true);

        // SettingsActivity writes these three to the package-named file, which the schedulers
        // read too; mPreferences is the default file, where they never change.
        final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Vibration and sound default to on when the settings file has no value.
        boolean vibrate = settings.getBoolean(PreferenceKeys.PREFERENCE_KEY_VIBRATE, true);
        if (vibrate) {
            nb.setVibrate(NotificationConstants.VIBRATE_PATTERN);
        }
        boolean soundOn = settings.getBoolean(PreferenceKeys.PREFERENCE_KEY_SOUND_ON, true);
        if (soundOn) {
            String ringtoneUriStr = settings.getString(PreferenceKeys.PREFERENCE_KEY_SOUND_RINGTONE, null);
            // An unset or empty ringtone string falls back to the system default notification
            // sound.
            nb.setSound(TextUtils.isEmpty(ringtoneUriStr) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(ringtoneUriStr), AudioManager.STREAM_NOTIFICATION);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationConstants.TRAINING_RESULT_NOTIFICATION_ID, nb.getNotification());

        // The per-training flag keeps this training from being picked again. The showing flag,
        // cleared on tap or dismiss, holds off the next training: its notification would replace
        // this one under id 3 and its tap would ask about the other training.
        mPreferences.edit()
                .putBoolean(PreferenceKeys.getResultNotificationShownPreferenceKeyForTraining(trainingId), true)
                .putBoolean(PreferenceKeys.PREFERENCE_KEY_TRAINING_RESULT_NOTIFICATION_SHOWING, true)
                .commit();

        mFeedbackAnalyticsPlugin.onTrainingResultNotificationShow(trainingId);
    }
}
