/*
 * Loader that runs the product manager's preparation off the main thread and signals
 * ProductActivity when it is done.
 */
package ru.garvara.calendar.billing;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * <p>Загрузчик для подготовки менеджера продуктов в фоновом потоке.
 */
public class PrepareLoader extends AsyncTaskLoader<Boolean> {

    private final IProductManager mProductManager;

    public PrepareLoader(Context context, IProductManager productManager) {
        super(context);
        mProductManager = productManager;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a load on every start instead of delivering a cached result.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        // Blocks while preparing; the true result marks completion, not success.
        mProductManager.prepareIfNeeded();
        return true;
    }
}
