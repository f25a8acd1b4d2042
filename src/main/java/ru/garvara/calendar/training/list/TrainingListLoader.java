/*
 * Loads the trainings in the background, pairs each with whether its product is bought, and caches
 * the last result. It listens for product state changes from its constructor until onReset, and
 * every purchase, restore or consume marks the content changed on the main thread, which reloads a
 * started loader or makes the next start reload.
 */
package ru.garvara.calendar.training.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.CreationCause;

public final class TrainingListLoader
        extends AsyncTaskLoader<List<FullTraining>>
        implements IProductManager.ProductStateListener {

    private final ITrainingManager mTrainingManager;
    private final IProductManager mProductManager;
    private final Handler mUiHandler;

    private List<FullTraining> mCachedTrainings;

    public TrainingListLoader(Context context, ITrainingManager trainingManager,
                              IProductManager productManager) {
        super(context);

        mTrainingManager = trainingManager;
        mProductManager = productManager;
        mUiHandler = new Handler(Looper.getMainLooper());

        mProductManager.registerProductStateListener(this);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A change flagged while stopped, or no result yet, forces a fresh load; otherwise the
        // cached list is delivered again without touching the managers.
        if (takeContentChanged() || mCachedTrainings == null) {
            forceLoad();
        } else {
            deliverResult(mCachedTrainings);
        }
    }

    @Override
    public List<FullTraining> loadInBackground() {
        // The product manager is prepared before isProductBought is asked, all on this background
        // thread.
        mProductManager.prepareIfNeeded();

        List<Training> trainings = mTrainingManager.getTrainings();
        List<FullTraining> fullTrainings = new ArrayList<>();

        for (Training training : trainings) {
            boolean bought = mProductManager.isProductBought(training.productId);

            fullTrainings.add(new FullTraining(training, bought));
        }

        return fullTrainings;
    }

    @Override
    public void deliverResult(List<FullTraining> data) {
        // Cached before delivery so a later onStartLoading can redeliver the same list.
        mCachedTrainings = data;

        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ends the listener registration made in the constructor.
        mProductManager.unregisterProductStateListener(this);
    }

    @Override
    public void onProductPurchased(IProductManager sender, String productId, CreationCause cause) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onProductsRestored(IProductManager sender, Set<String> restoredProductIds, Set<String> refundedProductIds) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onProductConsumed(IProductManager sender, String productId) {
        notifyContentChangedOnMainThread();
    }

    private void notifyContentChangedOnMainThread() {

        class NotifyAboutChangesCallback implements Runnable {

            @Override
            public void run() {
                TrainingListLoader.this.onContentChanged();
            }
        }

        // Posting to the main looper runs onContentChanged on the main thread, whatever thread
        // delivered the product callback.
        mUiHandler.post(new NotifyAboutChangesCallback());
    }
}
