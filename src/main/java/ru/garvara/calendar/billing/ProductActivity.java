/*
 * Hosts one purchase: it prepares the product manager through PrepareLoader, then starts the buy
 * flow with the product id, type and cause from its launch intent. The result arrives in
 * onActivityResult, is handed to the manager, and the activity finishes.
 */
package ru.garvara.calendar.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.utils.CreationCause;

/**
 * <p>Активити для покупки продукта.
 */
public final class ProductActivity extends FragmentActivity {

    public final static String EXTRA_PRODUCT_ID = "ru.garvara.calendar.billing.intent.extra.PRODUCT_ID";
    public final static String EXTRA_PRODUCT_TYPE = "ru.garvara.calendar.billing.intent.extra.PRODUCT_TYPE";
    public static final String EXTRA_CREATION_CAUSE = "ru.garvara.calendar.intent.extra.CREATION_CAUSE";

    private static final int PREPARE_LOADER_ID = 1;
    /**
     * Passed to the manager as the request code and checked in onActivityResult; only results with
     * this code reach onProcessTransaction.
     */
    private static final int PRODUCT_MANAGER_REQUEST_CODE = 1;

    private IProductManager mProductManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must implement IManagerFactory, otherwise this cast throws.
        IManagerFactory managerFactory = (IManagerFactory) getApplication();
        mProductManager = managerFactory.getProductManager();

        // initLoader reuses a loader that already exists under this id instead of creating a new
        // one.
        getSupportLoaderManager().initLoader(PREPARE_LOADER_ID, null, new PrepareLoaderCallbacks());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRODUCT_MANAGER_REQUEST_CODE) {
            mProductManager.onProcessTransaction(resultCode, data);
        }
        // Finishes for any request code, so the flow ends after one result.
        finish();
    }

    private void onPrepared() {
        String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        String productType = getIntent().getStringExtra(EXTRA_PRODUCT_TYPE);

        // Null when the launching intent carried no cause.
        CreationCause cause = (CreationCause) getIntent().getSerializableExtra(EXTRA_CREATION_CAUSE);
        mProductManager.requestProductPurchase(this, PRODUCT_MANAGER_REQUEST_CODE, productId, productType, cause);
        // Destroying the loader keeps onLoadFinished from being delivered again when the activity
        // restarts, which would start a second purchase request.
        getSupportLoaderManager().destroyLoader(PREPARE_LOADER_ID);
    }

    private class PrepareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Loader<Boolean> loader = null;
            // Any other id yields null.
            if (id == PREPARE_LOADER_ID) {
                loader = new PrepareLoader(ProductActivity.this, mProductManager);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            onPrepared();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            // ignore
        }

    }

}
