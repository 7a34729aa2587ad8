/*
 * Imitates Play Billing with no store behind it: startConnection always reports OK, sku details
 * are built for every requested product without a store lookup, and a billing flow shows no
 * purchase screen but decides its outcome at once, unlike the library, whose outcome depends on
 * the user and on Play.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient (the SkuDetails / queryPurchases generation). It
 * answers unpaid: a billing flow ends in onPurchasesUpdated with USER_CANCELED, unless a test has
 * called approveNextPurchase(), which makes only the next flow end OK with a Purchase of the
 * flow's product and obfuscated ids. Unconsumed purchases are kept, like Play's, across clients:
 * queryPurchases lists them, buying the same product again gives ITEM_ALREADY_OWNED and
 * consumeAsync removes them. Every callback runs on the main thread.
 */
public class BillingClient {

    /** Response codes of BillingResult. */
    public static final class BillingResponseCode {
        /**
         * Only six response codes are defined here; the library also has others, such as
         * BILLING_UNAVAILABLE, DEVELOPER_ERROR and FEATURE_NOT_SUPPORTED.
         */
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static boolean approveNext;

    /** Test hook: the next billing flow (only that one) ends paid. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = connectionResult();
        final List<SkuDetails> details = new ArrayList<>();
        if (connected) {
            for (String sku : params.skus) {
                // Every requested product is made into details with no price or title from a
                // store, where the library returns only products that Play knows.
                details.add(new SkuDetails(sku, params.type));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** Returns whether the flow started; how it ended reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launch = connectionResult();
        BillingResult outcome = launch;
        List<Purchase> bought = null;
        if (connected) {
            synchronized (BillingClient.class) {
                if (owned(params.skuDetails.getSku())) {
                    outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                } else if (!approveNext) {
                    outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
                } else {
                    approveNext = false;
                    Purchase purchase = newPurchase(params);
                    unconsumed.add(purchase);
                    bought = new ArrayList<>();
                    bought.add(purchase);
                }
            }
        }
        final BillingResult result = outcome;
        final List<Purchase> purchases = bought;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return launch;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        BillingResult outcome = connectionResult();
        if (connected) {
            outcome = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
            synchronized (BillingClient.class) {
                for (Purchase purchase : unconsumed) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        unconsumed.remove(purchase);
                        outcome = new BillingResult(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        final BillingResult result = outcome;
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    /** The unconsumed purchases of that type, answered at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (connected) {
            synchronized (BillingClient.class) {
                for (Purchase purchase : unconsumed) {
                    if (skuType.equals(purchase.type)) {
                        list.add(purchase);
                    }
                }
            }
        }
        return new Purchase.PurchasesResult(connectionResult(), list);
    }

    private BillingResult connectionResult() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected; call startConnection.");
    }

    private static boolean owned(String sku) {
        for (Purchase purchase : unconsumed) {
            if (purchase.getSkus().get(0).equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            // There is no Play signing key here, so the purchase carries no signature.
            return new Purchase(json.toString(), "", params.skuDetails.type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a BillingClient; like Play, it needs a listener and pending purchases enabled. */
    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A listener and enablePendingPurchases() are required.");
            }
            return new BillingClient(context, listener);
        }
    }
}
