/*
 * A no-op feedback manager: every callback returns at once, so no rating dialog is shown, no
 * training check runs and no notification appears. Callers can use it wherever an IFeedbackManager
 * is needed, with no side effects.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.training.ITrainingManager;

public class StoreFeedbackManager implements IFeedbackManager {

    @Override
    public void onLaunch(Context activity, int daysFromInstall) {
        //do nothing
    }

    @Override
    public void checkTrainingsStatus(Context context, ITrainingManager trainingManager, IProductManager productManager) {
        //do nothing
    }

    @Override
    public void onTrainingNotificationCancel() {
        //do nothing
    }

    @Override
    public void onTrainingNotificationClick(Context context, String trainingId, String trainingName) {
        //do nothing
    }
}
