package ru.garvara.core.security;

/**
 * Decides whether purchase data really comes from the store.
 */
public interface IPurchaseValidator {

    /**
     * @param signedData the purchase JSON exactly as the store sent it
     * @param signature  the store's base64 signature of signedData
     * @return true only if the signature verifies
     */
    boolean verifyPurchase(String signedData, String signature);

}
