package com.android.installreferrer.api;

/** Stand-in for Play's InstallReferrerStateListener: told how a connection went. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
