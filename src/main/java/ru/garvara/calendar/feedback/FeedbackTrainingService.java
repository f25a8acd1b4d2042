/*
 * Handles a tap on the training-result notification. It reads the training id and name from the
 * intent extras and passes them to the feedback manager, which clears the pending mark and opens a
 * feedback email.
 */
package ru.garvara.calendar.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ru.garvara.calendar.factory.IManagerFactory;

public class FeedbackTrainingService extends Service {

    public static final String EXTRA_TRAINING_ID = "ru.garvara.calendar.feedback.intent.extra.TRAINING_ID";
    public static final String EXTRA_TRAINING_NAME = "ru.garvara.calendar.feedback.intent.extra.TRAINING_NAME";

    private IFeedbackManager mFeedbackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        IManagerFactory application = (IManagerFactory) getApplication();
        mFeedbackManager = application.getFeedbackManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; then there is nothing to
        // report and the service only stops.
        if (intent != null) {
            String trainingId = intent.getStringExtra(EXTRA_TRAINING_ID);
            String trainingName = intent.getStringExtra(EXTRA_TRAINING_NAME);
            mFeedbackManager.onTrainingNotificationClick(this, trainingId, trainingName);
        }
        stopSelf();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
