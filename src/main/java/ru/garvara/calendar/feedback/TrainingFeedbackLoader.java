/*
 * Runs the feedback manager's training check on a background thread through the support loader
 * framework and returns true once it finishes; the result carries no information.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.training.ITrainingManager;

public class TrainingFeedbackLoader extends AsyncTaskLoader<Boolean> {

    private final Context mApplication;
    private final IFeedbackManager mFeedbackManager;
    private final ITrainingManager mTrainingManager;
    private final IProductManager mProductManager;

    public TrainingFeedbackLoader(Context context, IFeedbackManager feedbackManager, ITrainingManager trainingManager, IProductManager productManager) {
        super(context);
        // Keeps the application context, so the background work doesn't hold on to the activity
        // that created the loader.
        mApplication = context.getApplicationContext();
        mFeedbackManager = feedbackManager;
        mTrainingManager = trainingManager;
        mProductManager = productManager;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a load on every start, with no cached result, so each start runs a fresh check.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        mFeedbackManager.checkTrainingsStatus(mApplication, mTrainingManager, mProductManager);
        return true;
    }
}
