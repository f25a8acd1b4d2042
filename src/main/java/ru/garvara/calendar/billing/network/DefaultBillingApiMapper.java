/*
 * Talks to the store's in-app billing service through its bound AIDL interface, using API version
 * 3 for every call. prepare binds the service and blocks until the connection callback hands the
 * binder over through a one-slot queue. The other methods then call mService and unpack the
 * response Bundles. When mService is null, the support and buy methods throw
 * ServiceUnavailableException, while the query and consume methods return empty lists or false.
 * RemoteException and JSONException are rewrapped as ServiceUnavailableException.
 */
package ru.garvara.calendar.billing.network;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

import ru.garvara.calendar.billing.entities.ProductInfo;
import ru.garvara.calendar.billing.entities.Purchase;
import ru.garvara.calendar.billing.entities.parser.ProductInfoJsonParser;
import ru.garvara.calendar.billing.entities.parser.PurchaseJsonParser;
import ru.garvara.core.exception.ServiceUnavailableException;
import ru.garvara.core.security.IPurchaseValidator;

public final class DefaultBillingApiMapper implements IBillingApiMapper {
    private final Context mContext;

    /**
     * Binder for the service; set by prepare and cleared on disconnect.
     */
    private IInAppBillingService mService;

    public DefaultBillingApiMapper(final Context context) {
        mContext = context;
    }

    /**
     * Appends every purchase whose signature passes the validator. It returns true only when the
     * code is 0, all three lists are present and every entry verified. A failed entry sets the
     * result to false but the loop continues, so later valid entries are still added.
     */
    private static boolean retrievePurchasesFromBundle(final List<Purchase> purchases, final String itemType, final Bundle ownedItems,
            final IPurchaseValidator validator) throws JSONException {
        boolean result = true;

        final int response = getResponseCodeFromBundle(ownedItems);
        if (response == 0 && ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
            final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            final ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            // The data and signature lists are read by the same index, so the signature list must
            // be at least as long as the data list.
            final int size = purchaseDataList.size();
            for (int i = 0; i < size; i++) {
                final String purchaseData = purchaseDataList.get(i);
                final String signature = signatureList.get(i);

                if (validator.verifyPurchase(purchaseData, signature)) {
                    final Purchase purchase = PurchaseJsonParser.parsePurchase(purchaseData);
                    purchases.add(purchase);
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    // A missing response code is treated as OK (0), an unknown type as error (6).
    private static int getResponseCodeFromBundle(final Bundle bundle) {
        final Object o = bundle.get("RESPONSE_CODE");
        int result = 6;
        if (o == null) {
            result = 0;
        } else if (o instanceof Integer) {
            result = (Integer) o;
        } else if (o instanceof Long) {
            result = (int) ((Long) o).longValue();
        }
        return result;
    }

    @Override
    public void prepare() {
        // Capacity one: onServiceConnected puts the single binder here and take below receives it.
        final BlockingQueue<IInAppBillingService> queue = new ArrayBlockingQueue<IInAppBillingService>(1);
        final ServiceConnection serviceConnection = new BillingServiceConnection(queue);
        final Intent intent = new Intent();
        // The explicit package targets the store app, because recent Android releases reject
        // implicit intents in bindService.
        intent.setPackage("com.android.vending");
        intent.setAction("com.android.vending.billing.InAppBillingService.BIND");
        // If binding fails, prepare returns at once and mService is left unchanged. On success,
        // take waits until onServiceConnected supplies the binder.
        if (mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                mService = queue.take();
            } catch (final InterruptedException ie) {
            }
        }
    }

    /**
     * Any response other than 0 counts as unsupported rather than as an error.
     */
    private boolean isBillingSupported(final String itemType) throws ServiceUnavailableException {
        if (mService == null) {
            throw new ServiceUnavailableException("Service was disconnected");
        }

        final String packageName = mContext.getPackageName();

        final int apiVersion = 3;
        int response;
        try {
            response = mService.isBillingSupported(apiVersion, packageName, itemType);
        } catch (final RemoteException ex) {
            throw new ServiceUnavailableException(ex);
        }

        final boolean supported = (response == 0);

        return supported;
    }

    @Override
    public boolean isBillingSupportedForInApps() throws ServiceUnavailableException {
        return isBillingSupported("inapp");
    }

    @Override
    public boolean isBillingSupportedForSubscriptions() throws ServiceUnavailableException {
        return isBillingSupported("subs");
    }

    /**
     * Throws when not connected, as isBillingSupported does, and when the service answers with a
     * non-zero code.
     */
    @Override
    public PendingIntent getBuyPendingIntent(final String productId, final String type, final String developerPayload) throws ServiceUnavailableException {
        // Without a bound store there is no intent to hand back; the manager handles this
        // exception.
        if (mService == null) {
            throw new ServiceUnavailableException("Service was disconnected");
        }
        PendingIntent pendingIntent = null;
        try {
            if (mService != null) {
                final int apiVersion = 3;
                final String packageName = mContext.getPackageName();
                final String sku = productId;

                // sku is the caller's product ID, passed through unchanged.
                final Bundle buyIntentBundle = mService.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
                final int responseCode = getResponseCodeFromBundle(buyIntentBundle);
                if (responseCode != 0) {
                    throw new ServiceUnavailableException("Error response code = " + responseCode);
                }

                // If BUY_INTENT is absent, getParcelable yields null and that null is returned.
                pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            }
        } catch (final RemoteException ex) {
            throw new ServiceUnavailableException(ex);
        }
        return pendingIntent;
    }

    /**
     * Fetches details for the given IDs, queried as in-app products only. A non-zero response
     * yields an empty list rather than an exception. A single malformed JSON entry fails the whole
     * call.
     */
    @Override
    public List<ProductInfo> getProductInfos(final List<String> productIds) throws ServiceUnavailableException {
        final List<ProductInfo> productList = new ArrayList<ProductInfo>();
        try {
            if (mService != null) {
                final Bundle idsBundle = new Bundle();
                // Copied into an ArrayList because putStringArrayList requires that type.
                idsBundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));

                final int apiVersion = 3;
                final String packageName = mContext.getPackageName();
                final String type = "inapp";
                final Bundle productsBundle = mService.getSkuDetails(apiVersion, packageName, type, idsBundle);
                final int response = getResponseCodeFromBundle(productsBundle);
                if (response == 0) {
                    final List<String> responseList = productsBundle.getStringArrayList("DETAILS_LIST");

                    for (final String jsonString : responseList) {
                        final ProductInfo productInfo = ProductInfoJsonParser.parseProductInfo(jsonString);
                        productList.add(productInfo);
                    }
                }
            }
        } catch (final RemoteException ex) {
            throw new ServiceUnavailableException(ex);
        } catch (final JSONException ex) {
            throw new ServiceUnavailableException(ex);
        }

        return productList;
    }

    /**
     * Collects owned purchases, in-app first and subscriptions second, fetching each type page by
     * page. Everything stops at the first page that fails validation or returns a non-zero code,
     * so a failure in-app skips subscriptions. Purchases gathered before that point are still
     * returned, including valid entries of the failing page.
     */
    @Override
    public List<Purchase> getPurchases(final IPurchaseValidator validator) throws ServiceUnavailableException {
        final List<Purchase> purchaseList = new ArrayList<Purchase>();
        try {
            if (mService != null) {
                final String[] itemTypesArray = { "inapp", "subs" };
                final int apiVersion = 3;
                final String packageName = mContext.getPackageName();

                for (final String itemType : itemTypesArray) {
                    boolean resultOk = false;
                    String continueToken = null;

                    do {
                        final Bundle ownedItems = mService.getPurchases(apiVersion, packageName, itemType, continueToken);
                        resultOk = DefaultBillingApiMapper.retrievePurchasesFromBundle(purchaseList, itemType, ownedItems, validator);
                        // An empty or missing continuation token ends paging for this type.
                        continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    } while (resultOk && !TextUtils.isEmpty(continueToken));

                    if (!resultOk) {
                        break;
                    }
                }
            }
        } catch (final RemoteException ex) {
            throw new ServiceUnavailableException(ex);
        } catch (final JSONException ex) {
            throw new ServiceUnavailableException(ex);
        }

        return purchaseList;
    }

    /**
     * Consumes the purchase by its token. Returns true only for response 0, and false when not
     * connected.
     */
    @Override
    public boolean consumePurchase(final Purchase purchase) throws ServiceUnavailableException {
        boolean consumed = false;

        try {
            if (mService != null) {
                final int apiVersion = 3;
                final String packageName = mContext.getPackageName();
                final String purchaseToken = purchase.purchaseToken;

                final int response = mService.consumePurchase(apiVersion, packageName, purchaseToken);

                consumed = (response == 0);
            }
        } catch (final RemoteException ex) {
            throw new ServiceUnavailableException(ex);
        }

        return consumed;
    }

    /**
     * Called from the connection callback. After it runs, every call treats the service as
     * unavailable.
     */
    private void onServiceDisconnected() {
        mService = null;
    }

    /**
     * Bridges the binder callbacks to the outer class. The connected binder goes into prepare's
     * queue, and a disconnect is forwarded to the outer onServiceDisconnected.
     */
    private class BillingServiceConnection implements ServiceConnection {
        private final BlockingQueue<IInAppBillingService> mQueue;

        public BillingServiceConnection(final BlockingQueue<IInAppBillingService> queue) {
            mQueue = queue;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            final IInAppBillingService serviceBinder = IInAppBillingService.Stub.asInterface(service);
            synchronized (mQueue) {
                try {
                    // put hands the binder to the take waiting in prepare, and notify wakes any
                    // thread waiting on the queue's monitor.
                    mQueue.put(serviceBinder);
                    mQueue.notify();
                } catch (final InterruptedException ie) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            DefaultBillingApiMapper.this.onServiceDisconnected();
        }
    }
}
