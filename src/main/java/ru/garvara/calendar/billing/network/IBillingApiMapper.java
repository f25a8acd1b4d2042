/*
 * Contract for the billing backend. prepare sets up the connection before the other calls, which
 * report an unreachable service as ServiceUnavailableException. The calls cover support checks,
 * buy intents, product details, owned purchases and consumption.
 */
package ru.garvara.calendar.billing.network;

import android.app.PendingIntent;

import java.util.List;

import ru.garvara.calendar.billing.entities.ProductInfo;
import ru.garvara.calendar.billing.entities.Purchase;
import ru.garvara.core.exception.ServiceUnavailableException;
import ru.garvara.core.security.IPurchaseValidator;

public interface IBillingApiMapper {
    void prepare();

    boolean isBillingSupportedForInApps() throws ServiceUnavailableException;

    boolean isBillingSupportedForSubscriptions() throws ServiceUnavailableException;

    PendingIntent getBuyPendingIntent(String productId, String type, String developerPayload) throws ServiceUnavailableException;

    List<ProductInfo> getProductInfos(List<String> productIds) throws ServiceUnavailableException;

    /**
     * The validator decides which of the returned purchases are accepted.
     */
    List<Purchase> getPurchases(IPurchaseValidator validator) throws ServiceUnavailableException;

    /**
     * Returns whether the service reported the consumption as successful.
     */
    boolean consumePurchase(Purchase purchase) throws ServiceUnavailableException;
}
