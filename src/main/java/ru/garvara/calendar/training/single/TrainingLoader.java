/*
 * Loads, on a background thread, the training for one product id together with whether that
 * product is bought, and packs both into a FullTraining. The last delivered result is cached, so
 * restarting the loader hands it back without reloading unless a content change was flagged.
 */
package ru.garvara.calendar.training.single;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.training.ITrainingManager;

public final class TrainingLoader extends AsyncTaskLoader<FullTraining> {

  private final ITrainingManager mTrainingManager;
  private final IProductManager mProductManager;
  private final String mProductId;
  private FullTraining mCachedFullTraining;

  public TrainingLoader(Context context, ITrainingManager trainingManager,
                        IProductManager productManager, String productId) {
    super(context);
    mTrainingManager = trainingManager;
    mProductManager = productManager;
    mProductId = productId;
  }

  @Override
  protected void onStartLoading() {
    super.onStartLoading();

    // A reload happens when a content change is pending or nothing is cached yet; otherwise the
    // cached result is delivered at once.
    if (takeContentChanged() || mCachedFullTraining == null) {
      forceLoad();
    } else {
      deliverResult(mCachedFullTraining);
    }
  }

  @Override
  public FullTraining loadInBackground() {
    // The product manager is prepared before isProductBought is asked.
    mProductManager.prepareIfNeeded();
    Training training = mTrainingManager.getTraining(mProductId);
    boolean bought = mProductManager.isProductBought(mProductId);
    FullTraining fullTraining = new FullTraining(training, bought);
    return fullTraining;
  }

  @Override
  public void deliverResult(FullTraining data) {
    // Every delivered result is cached here, including ones from forceLoad, so the next
    // onStartLoading can reuse it.
    mCachedFullTraining = data;
    super.deliverResult(data);
  }
}
