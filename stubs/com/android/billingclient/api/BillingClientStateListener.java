package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingClientStateListener: told how a connection went. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
