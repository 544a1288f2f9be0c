/*
 * The store's side of the Play Billing stand-in. It answers unpaid: its catalogue is empty, the
 * user owns nothing and every purchase flow is cancelled, until a test's own call says otherwise.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPlayStore {
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<BillingClient> connected = new ArrayList<>();
    static int flowResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
    static List<Purchase> flowPurchases;

    private StandInPlayStore() {}

    public static void addProduct(String productId, String name, long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, name, priceAmountMicros, currencyCode));
    }

    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** How the next purchase flow ends: its response code and, for OK, the purchases it makes. */
    public static void setNextPurchaseFlow(int responseCode, List<Purchase> purchases) {
        flowResponseCode = responseCode;
        flowPurchases = purchases;
    }

    /** The store drops every open connection. */
    public static void disconnect() {
        for (BillingClient client : new ArrayList<>(connected)) {
            client.lostConnection();
        }
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
        setNextPurchaseFlow(BillingClient.BillingResponseCode.USER_CANCELED, null);
    }
}
