/*
 * Routes feedback events to two controllers that share one SharedPreferences instance and
 * analytics plugin. On launch it may show the one-time rating dialog, but only with network access
 * and at least one day since install. The training calls go to TrainingController, which notifies
 * about finished purchased trainings and handles that notification's tap and dismiss.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.AppUtils;

public class DefaultFeedbackManager implements IFeedbackManager {

    /**
     * Minimum days since install before the rating dialog: with 1, a launch on day 0 shows
     * nothing, and from day 1 on it may.
     */
    private static final int DAYS_FROM_INSTALL = 1;

    private final RatingController mRatingController;
    private final TrainingController mTrainingController;

    public DefaultFeedbackManager(SharedPreferences preferences, IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin) {
        mRatingController = new RatingController(preferences, feedbackAnalyticsPlugin);
        mTrainingController = new TrainingController(preferences, feedbackAnalyticsPlugin);
    }

    @Override
    public void onLaunch(Context activity, int daysFromInstall) {
        if (AppUtils.isInternetEnabled(activity) && daysFromInstall >= DAYS_FROM_INSTALL) {
            boolean canBeShown = mRatingController.canBeShown();
            if (canBeShown) {
                mRatingController.show(activity);
            }
        }
    }

    @Override
    public synchronized void checkTrainingsStatus(Context context, ITrainingManager trainingManager,
                                                  IProductManager productManager) {
        mTrainingController.checkTrainingStatus(context, trainingManager, productManager);
    }

    @Override
    public void onTrainingNotificationCancel() {
        mTrainingController.onTrainingNotificationCancel();
    }

    @Override
    public void onTrainingNotificationClick(Context context, String trainingId, String trainingName) {
        mTrainingController.onTrainingNotificationClick(context, trainingId, trainingName);
    }

}
