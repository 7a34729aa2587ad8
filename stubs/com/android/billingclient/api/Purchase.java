package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase: every field is read from its original JSON (orderId,
 * productId, purchaseToken, obfuscatedAccountId, obfuscatedProfileId, ...).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;
    final String type;

    Purchase(String originalJson, String signature, String type) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
        this.type = type;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return parsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return parsed.optString("developerPayload");
    }

    /**
     * Reads only productId, so a purchase without one gives a list holding one empty string; Play
     * Billing also reads a productIds array and gives an empty list then.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(parsed.optString("productId"));
        return skus;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(parsed.optString("obfuscatedAccountId", null));
    }

    /** Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id of a purchase. */
    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }

    /** Stand-in for Play Billing's PurchasesResult: the answer of queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
