/*
 * Keeps an in-memory cache of purchases per product id and runs buy, restore and consume
 * operations through an injected billing mapper, purchase validator and analytics plugin. A
 * purchase starts in requestProductPurchase and comes back through onProcessTransaction, where it
 * is verified and parsed. processTransactionInternal then adds it to the cache and reports it to
 * analytics and listeners. A restore replaces the whole cache with the purchases the mapper
 * returns and tells listeners which products newly became bought or refunded. The async variants
 * run on one background thread, while cache swaps, consume removals and restore or consume
 * notifications are posted to the main looper.
 */
package ru.garvara.calendar.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

import ru.garvara.calendar.billing.analytics.ICommerceAnalyticsPlugin;
import ru.garvara.calendar.billing.entities.ProductInfo;
import ru.garvara.calendar.billing.entities.Purchase;
import ru.garvara.calendar.billing.entities.parser.PurchaseJsonParser;
import ru.garvara.calendar.billing.network.DefaultBillingApiMapper;
import ru.garvara.calendar.billing.network.IBillingApiMapper;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.exception.ServiceUnavailableException;
import ru.garvara.core.security.IPurchaseValidator;
import ru.garvara.core.security.SecurePurchaseValidator;

/**
 * <p>Менеджер продуктов для совершения покупок, развязанный от аналитики покупок и режима отладки покупок.
 */
public class DefaultProductManager implements IProductManager {

    /**
     * <p>False, если нужно симулировать покупку.
     */
    public static boolean RELEASE = true;

    /**
     * Receives onProductPurchased for each purchase that processTransactionInternal finds bought,
     * together with the cause recorded when the request started.
     */
    private final ICommerceAnalyticsPlugin mCommerceAnalyticsPlugin;
    /**
     * Supplies buy intents, product infos, server purchase lists and consumption; wherever its
     * calls throw ServiceUnavailableException, the caller here catches the exception in place.
     */
    private final IBillingApiMapper mNetworkLoader;
    /**
     * Checks the signature of purchase data in onProcessTransaction and is handed to the mapper
     * when purchases are fetched for a restore.
     */
    private final IPurchaseValidator mPurchaseValidator;

    /**
     * A single worker thread, so restoreAsync and consumePurchaseAsync jobs run one at a time in
     * the order they were submitted.
     */
    private final Executor mOperationExecutor;
    /**
     * Tasks posted to the main looper run in post order, so a cache swap posted by a restore is
     * applied before the restore notification posted after it.
     */
    private final Handler mUiHandler;

    /**
     * Called in registration order on the notifying thread: for purchases, the thread that calls
     * processTransactionInternal; for restores and consumption, the main thread.
     */
    private final List<ProductStateListener> mProductStateListeners;

    /**
     * Maps each product id to its purchases, sorted by Purchase.PurchaseComparator; the last entry
     * of each list is read as the product's current state.
     */
    private final Map<String, List<Purchase>> mProductPurchaseMap;
    /**
     * Holds a cause per product id, set when a purchase is requested and read when the bought
     * purchase is reported; onProcessTransaction clears every entry after each result.
     */
    private final Map<String, CreationCause> mProductPurchaseSourceMap;

    /**
     * Volatile so isReady can be read without the lock; it is written only inside the synchronized
     * block of prepareIfNeeded.
     */
    private volatile boolean mReady;

    public DefaultProductManager(IBillingApiMapper networkLoader,
                                 IPurchaseValidator purchaseValidator,
                                 ICommerceAnalyticsPlugin commerceAnalyticsPlugin) {
        mNetworkLoader = networkLoader;
        mPurchaseValidator = purchaseValidator;
        mCommerceAnalyticsPlugin = commerceAnalyticsPlugin;
        mOperationExecutor = Executors.newFixedThreadPool(1);
        mUiHandler = new Handler(Looper.getMainLooper());
        mProductStateListeners = new ArrayList<>();
        mProductPurchaseMap = new HashMap<>();
        mProductPurchaseSourceMap = new HashMap<>();
    }

    /**
     * Builds the production wiring: a DefaultBillingApiMapper over the given context and a
     * SecurePurchaseValidator built from a constant key string.
     */
    public static DefaultProductManager createDefault(Context context, ICommerceAnalyticsPlugin commerceAnalyticsPlugin) {
        IBillingApiMapper networkLoader = new DefaultBillingApiMapper(context);
        IPurchaseValidator purchaseValidator = new SecurePurchaseValidator("YOUR_BASE64_ENCODED_PUBLIC_KEY");
        return new DefaultProductManager(networkLoader, purchaseValidator, commerceAnalyticsPlugin);
    }

    /**
     * Flattens the cache into one list; products come in HashMap iteration order, and each
     * product's entries keep their list order. Restores use this list as the already known
     * baseline.
     */
    protected static List<Purchase> createProductPurchaseList(Map<String, List<Purchase>> productPurchaseMap) {
        List<Purchase> purchases = new ArrayList<>();
        for (List<Purchase> productPurchases : productPurchaseMap.values()) {
            purchases.addAll(productPurchases);
        }
        return purchases;
    }

    /**
     * Groups purchases by productId and sorts each group with PurchaseComparator, giving the same
     * shape as mProductPurchaseMap; an empty input gives an empty map.
     */
    protected static Map<String, List<Purchase>> createProductPurchaseMap(List<Purchase> purchases) {
        Map<String, List<Purchase>> productPurchaseMap = new HashMap<>();
        for (Purchase purchase : purchases) {
            appendPurchaseToProductMap(productPurchaseMap, purchase);
        }
        Purchase.PurchaseComparator comparator = new Purchase.PurchaseComparator();
        for (String productId : productPurchaseMap.keySet()) {
            List<Purchase> productPurchases = productPurchaseMap.get(productId);
            Collections.sort(productPurchases, comparator);
        }
        return productPurchaseMap;
    }

    /**
     * Creates the product's list the first time the id appears; an equal purchase is added again,
     * since nothing checks for duplicates.
     */
    private static void appendPurchaseToProductMap(Map<String, List<Purchase>> productPurchaseMap, Purchase purchase) {
        String productId = purchase.productId;
        List<Purchase> productPurchases = productPurchaseMap.get(productId);
        if (productPurchases == null) {
            productPurchases = new ArrayList<>();
            productPurchaseMap.put(productId, productPurchases);
        }
        productPurchases.add(purchase);
    }

    /**
     * True only if the product has at least one purchase and its last entry has purchaseState 0; a
     * missing key or an empty list gives false. Example: entries with states [0, 2] give false
     * because the last entry has state 2.
     */
    private static boolean extractFromProductPurchaseMap(Map<String, List<Purchase>> productPurchaseMap, String productId) {
        boolean result = false;
        List<Purchase> purchases = productPurchaseMap.get(productId);
        if (purchases != null && !purchases.isEmpty()) {
            Purchase purchase = purchases.get(purchases.size() - 1); // последняя покупка продукта
            if (purchase.purchaseState == 0) {
                result = true;
            }
        }
        return result;
    }

    private static Set<String> extractProductIdsFromPurchases(Set<Purchase> purchases) {
        Set<String> productIds = new HashSet<>();
        for (Purchase purchase : purchases) {
            productIds.add(purchase.productId);
        }
        return productIds;
    }

    /**
     * An absent RESPONSE_CODE counts as 0, an Integer is used as is, a Long is narrowed to int,
     * and any other type falls back to 6.
     */
    private static int getResponseCodeFromIntent(Intent intent) {
        int result = 6;
        Object o = intent.getExtras().get("RESPONSE_CODE");
        if (o == null) {
            result = 0;
        } else if (o instanceof Integer) {
            result = (Integer) o;
        } else if (o instanceof Long) {
            result = (int) (long) o;
        }
        return result;
    }

    public boolean isReady() {
        return mReady;
    }

    @Override
    public void prepareIfNeeded() {
        // The lock keeps two threads from both running the first preparation; isProductBought and
        // getProductPurchaseTime take the same lock.
        synchronized (this) {
            if (!isReady()) {
                mNetworkLoader.prepare();
                List<Purchase> cachedPurchases = createProductPurchaseList(mProductPurchaseMap);
                // Rebuilds the cache synchronously on this thread without listener callbacks, so
                // purchases found during preparation raise no restore notifications.
                restoreInternal(cachedPurchases, false, false);
            }
            // Set even when restoreInternal failed or RELEASE is false, so later calls skip both
            // the mapper's prepare and the initial fetch.
            mReady = true;
        }
    }

    protected Map<String, List<Purchase>> getProductPurchaseMap() {
        // Copies only the map; the purchase lists inside are the same objects the cache holds.
        return new HashMap<>(mProductPurchaseMap);
    }

    protected void setProductPurchaseMap(Map<String, List<Purchase>> productPurchaseMap) {
        // The field is final, so the new contents are copied into the existing map; the lists from
        // the argument are stored as they are.
        mProductPurchaseMap.clear();
        mProductPurchaseMap.putAll(productPurchaseMap);
    }

    @Override
    public boolean isProductBought(String productId) {
        synchronized (this) {
            return extractFromProductPurchaseMap(mProductPurchaseMap, productId);
        }
    }

    @Override
    public Long getProductPurchaseTime(String productId) {
        // Applies the same rule as isProductBought: returns the purchase time of the last entry
        // only when its state is 0, otherwise null.
        synchronized (this) {
            Long time = null;
            List<Purchase> purchases = mProductPurchaseMap.get(productId);
            if (purchases != null && !purchases.isEmpty()) {
                Purchase purchase = purchases.get(purchases.size() - 1); // последняя покупка продукта
                if (purchase.purchaseState == 0) {
                    time = purchase.purchaseTime;
                }
            }
            return time;
        }
    }

    @Override
    public void requestProductPurchase(final Activity activity, final int requestCode, final String productId, String productType, CreationCause cause) {
        // Recorded before either branch, so processTransactionInternal can attach the cause
        // whether the purchase comes from a result intent or from the simulated path.
        mProductPurchaseSourceMap.put(productId, cause);
        if (RELEASE) {
            try {
                PendingIntent pendingIntent = mNetworkLoader.getBuyPendingIntent(productId, productType, null);
                // The result comes back through the activity's onActivityResult with requestCode.
                // A refused start notifies nobody; only the activity is finished.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (ServiceUnavailableException | IntentSender.SendIntentException ignore) {
                // No buy screen and no result follow a refused request: the invisible
                // ProductActivity would stay up with nothing to show.
                activity.finish();
            }
        } else {
            // In debug mode a purchase with state 0 is built on the main thread after 3000 ms and
            // fed to processTransactionInternal, so listeners and analytics see it like a real
            // purchase; then the activity is finished.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long purchaseTime = System.currentTimeMillis();
                    // The order id and token both come from the current time in ms: a time of 1000
                    // gives order id "1000" and token "2000".
                    String orderId = String.valueOf(purchaseTime);
                    int purchaseState = 0;
                    String developerPayload = null;
                    String purchaseToken = String.valueOf(purchaseTime * 2);
                    Purchase purchase = new Purchase(orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken);
                    processTransactionInternal(purchase);
                    activity.finish();
                }
            }, 3000L);
        }
    }

    @Override
    public void onProcessTransaction(int resultCode, Intent responseData) {
        // A null intent skips all processing but still clears the cause map.
        if (responseData != null) {
            int responseCode = getResponseCodeFromIntent(responseData);
            String purchaseData = responseData.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = responseData.getStringExtra("INAPP_DATA_SIGNATURE");
            // Only response code 0 with both purchase data and signature present goes on; anything
            // else is dropped with no callback.
            if (responseCode == 0) {
                if (purchaseData != null && signature != null) {
                    try {
                        // The raw JSON is parsed only after its signature checks out; an
                        // unparsable payload is dropped through the JSONException catch.
                        if (mPurchaseValidator.verifyPurchase(purchaseData, signature)) {
                            Purchase purchase = PurchaseJsonParser.parsePurchase(purchaseData);
                            processTransactionInternal(purchase);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }
        }
        // Clears the causes of every product, not only this one, so a cause lasts for a single buy
        // flow.
        mProductPurchaseSourceMap.clear();
    }

    private void processTransactionInternal(Purchase purchase) {
        String productId = purchase.productId;
        appendPurchaseToProductMap(mProductPurchaseMap, purchase);
        // Re-sorts the list so the new entry takes its sorted place before the last entry is
        // checked.
        Collections.sort(mProductPurchaseMap.get(productId), new Purchase.PurchaseComparator());
        // Analytics and listeners fire only if the product's last entry is bought; a purchase that
        // sorts before a later entry with another state is stored without any report.
        boolean purchased = isProductBought(productId);
        if (purchased) {
            // Null when no requestProductPurchase call stored a cause for this product.
            CreationCause cause = mProductPurchaseSourceMap.get(productId);
            mCommerceAnalyticsPlugin.onProductPurchased(productId, purchase.orderId, cause);
            for (ProductStateListener listener : mProductStateListeners) {
                listener.onProductPurchased(this, productId, cause);
            }
        }
    }

    @Override
    public List<ProductInfo> retrieveProductInfos(List<String> productIds) {
        List<ProductInfo> infos;
        try {
            infos = mNetworkLoader.getProductInfos(productIds);
        } catch (ServiceUnavailableException ignore) {
            // A failed lookup yields an empty list instead of an exception.
            infos = new ArrayList<>();
        }
        return infos;
    }

    @Override
    public void restore() {
        // The current cache is the baseline that decides which server purchases count as new.
        List<Purchase> cachedPurchases = createProductPurchaseList(mProductPurchaseMap);
        // The swap is posted to the main thread because restoreAsync calls this from the worker
        // thread, and listeners are told of new buys and refunds.
        restoreInternal(cachedPurchases, true, true);
    }

    @Override
    public void restoreAsync() {
        mOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                restore();
            }
        });
    }

    /**
     * Returns true only when RELEASE is set and the mapper's fetch succeeded; in debug mode or on
     * ServiceUnavailableException the cache is left untouched and false is returned.
     */
    private boolean restoreInternal(List<Purchase> cachedPurchases, boolean rebuildMapOnMainThread, boolean shouldNotifyListeners) {
        boolean result = false;
        if (RELEASE) {
            try {
                List<Purchase> networkPurchases = mNetworkLoader.getPurchases(mPurchaseValidator);
                List<Purchase> oldPurchases = new ArrayList<>(cachedPurchases);
                oldPurchases.removeAll(networkPurchases);
                List<Purchase> freshPurchases = new ArrayList<>(networkPurchases);
                // Server purchases that are absent from the baseline, compared with Purchase's
                // equals.
                freshPurchases.removeAll(cachedPurchases);
                Set<Purchase> restoredPurchases = new HashSet<>();
                Set<Purchase> refundedPurchases = new HashSet<>();
                // The new cache is built from the server list alone, so cached entries the server
                // no longer returns are dropped.
                Map<String, List<Purchase>> productPurchaseMap = createProductPurchaseMap(networkPurchases);
                for (String productId : productPurchaseMap.keySet()) {
                    List<Purchase> productPurchases = productPurchaseMap.get(productId);
                    if (!productPurchases.isEmpty()) {
                        Purchase purchase = productPurchases.get(productPurchases.size() - 1);
                        // A product counts only if its last server entry is new: state 0 goes to
                        // restored, state 2 to refunded, and other states to neither. Example:
                        // cache {A1} and server {A1, B1 with state 0} give fresh {B1} and restored
                        // ids {B}, and A is not reported again.
                        if (freshPurchases.contains(purchase)) {
                            boolean bought = purchase.purchaseState == 0;
                            if (bought) {
                                restoredPurchases.add(purchase);
                            } else if (purchase.purchaseState == 2) {
                                refundedPurchases.add(purchase);
                            }
                        }
                    }
                }
                // True from restore, which may run off the main thread, so the swap is posted;
                // false from prepareIfNeeded, which replaces the map directly under its lock.
                if (rebuildMapOnMainThread) {
                    setProductPurchaseMapOnMainThread(productPurchaseMap);
                } else {
                    setProductPurchaseMap(productPurchaseMap);
                }
                // No notification is sent when both sets are empty or when the call comes from
                // prepareIfNeeded.
                if (shouldNotifyListeners && restoredPurchases.size() + refundedPurchases.size() > 0) {
                    final Set<String> restoredProductIds = extractProductIdsFromPurchases(restoredPurchases);
                    final Set<String> refundedProductIds = extractProductIdsFromPurchases(refundedPurchases);
                    notifyAboutRestoreAndRefund(restoredProductIds, refundedProductIds);
                }
                result = true;
            } catch (ServiceUnavailableException ignore) {
            }
        }
        return result;
    }

    private void setProductPurchaseMapOnMainThread(final Map<String, List<Purchase>> productPurchaseMap) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                setProductPurchaseMap(productPurchaseMap);
            }
        });
    }

    /**
     * Posted after the swap, so listeners run once the cache already holds the server state.
     */
    private void notifyAboutRestoreAndRefund(final Set<String> restoredProductIds, final Set<String> refundedProductIds) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProductStateListener listener : mProductStateListeners) {
                    listener.onProductsRestored(DefaultProductManager.this, restoredProductIds, refundedProductIds);
                }
            }
        });
    }

    @Override
    public void consumePurchase(String productId) {
        boolean consumed = false;
        try {
            // Reads the cache on the calling thread, which is the worker thread when the call
            // comes from consumePurchaseAsync.
            List<Purchase> purchases = mProductPurchaseMap.get(productId);
            if (purchases != null) {
                // Consumes only the first entry with state 0 in sorted order and stops, even if
                // the product has more.
                for (Purchase purchase : purchases) {
                    if (purchase.purchaseState == 0) {
                        consumed = mNetworkLoader.consumePurchase(purchase);
                        break;
                    }
                }
            }
        } catch (ServiceUnavailableException ignore) {
        }
        // Listeners hear of consumption when the mapper reports success, and always in debug mode,
        // even with no cached purchase.
        if (consumed || !RELEASE) {
            notifyAboutConsume(productId);
        }
    }

    @Override
    public void consumePurchaseAsync(final String productId) {
        mOperationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                consumePurchase(productId);
            }
        });
    }

    private void notifyAboutConsume(final String productId) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The product's whole entry leaves the cache before listeners run, so
                // isProductBought returns false for it inside their callbacks.
                mProductPurchaseMap.remove(productId);
                for (ProductStateListener listener : mProductStateListeners) {
                    listener.onProductConsumed(DefaultProductManager.this, productId);
                }
            }
        });
    }

    @Override
    public void registerProductStateListener(ProductStateListener listener) {
        // There is no duplicate check, so a listener added twice is called twice until it has been
        // removed twice.
        mProductStateListeners.add(listener);
    }

    @Override
    public void unregisterProductStateListener(ProductStateListener listener) {
        mProductStateListeners.remove(listener);
    }

}
