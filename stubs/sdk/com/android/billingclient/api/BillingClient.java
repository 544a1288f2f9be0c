/*
 * Stand-in for Play Billing's client, talking to StandInPlayStore. Setup needs the Play Store app
 * on the device; answers arrive on the main thread, as from the real service.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private boolean isReady() {
        return StandInPlayStore.connected.contains(this);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not installed")));
            return;
        }
        StandInPlayStore.connected.add(this);
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    void lostConnection() {
        StandInPlayStore.connected.remove(this);
        handler.post(stateListener::onBillingServiceDisconnected);
    }

    public void endConnection() {
        StandInPlayStore.connected.remove(this);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!isReady()) {
            handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        // The params are ignored and every owned purchase is returned, while Play Billing returns
        // only purchases of the requested product type.
        List<Purchase> purchases = new ArrayList<>(StandInPlayStore.owned);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails found = StandInPlayStore.catalogue.get(product.productId);
            if (found != null) {
                details.add(found);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!StandInPlayStore.catalogue.containsKey(productId)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product " + productId);
        }
        for (Purchase purchase : StandInPlayStore.owned) {
            if (purchase.getProducts().contains(productId)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Already owned " + productId);
            }
        }
        // No purchase screen is shown: the outcome preset through
        // StandInPlayStore.setNextPurchaseFlow is used once and then reset to USER_CANCELED, and
        // granted purchases are owned at once, unlike Play, where the user decides on the store's
        // screen.
        int code = StandInPlayStore.flowResponseCode;
        List<Purchase> purchases = code == BillingResponseCode.OK ? StandInPlayStore.flowPurchases : null;
        StandInPlayStore.setNextPurchaseFlow(BillingResponseCode.USER_CANCELED, null);
        if (purchases != null) {
            StandInPlayStore.owned.addAll(purchases);
        }
        handler.post(() -> listener.onPurchasesUpdated(result(code, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // When not connected this reports ITEM_NOT_OWNED, where Play Billing reports
        // SERVICE_DISCONNECTED.
        boolean removed = isReady() && StandInPlayStore.owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onConsumeResponse(result(code, removed ? "Consumed" : "Not owned"), params.purchaseToken));
    }
}
