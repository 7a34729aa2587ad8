package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeResponseListener: told how a consume went. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
