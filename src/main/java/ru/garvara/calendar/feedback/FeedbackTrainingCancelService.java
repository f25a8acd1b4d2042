/*
 * Runs when the training-result notification is dismissed and clears the pending mark through the
 * app's feedback manager, so a later check may notify about another training.
 */
package ru.garvara.calendar.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ru.garvara.calendar.factory.IManagerFactory;

public class FeedbackTrainingCancelService extends Service {

    private IFeedbackManager mFeedbackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        IManagerFactory application = (IManagerFactory) getApplication();
        mFeedbackManager = application.getFeedbackManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFeedbackManager.onTrainingNotificationCancel();
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
