/*
 * Contract for feedback prompts: a hook on app launch, a training check that must run off the main
 * thread, and callbacks for dismissing or tapping the training-result notification.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;
import android.support.annotation.WorkerThread;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.training.ITrainingManager;

public interface IFeedbackManager {

    void onLaunch(Context activity, int daysFromInstall);

    @WorkerThread
    void checkTrainingsStatus(Context context, ITrainingManager trainingManager, IProductManager productManager);

    void onTrainingNotificationCancel();

    void onTrainingNotificationClick(Context context, String trainingId, String trainingName);

}
