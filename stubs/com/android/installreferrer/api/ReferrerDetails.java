package com.android.installreferrer.api;

/** Stand-in for Play's ReferrerDetails: the referrer and timestamps of this install. */
public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginSeconds;
    private final String installVersion;

    ReferrerDetails(String installReferrer, long installBeginSeconds, String installVersion) {
        this.installReferrer = installReferrer;
        this.installBeginSeconds = installBeginSeconds;
        this.installVersion = installVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    /** An organic install had no referrer click: 0. */
    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    /** An organic install had no referrer click: 0. */
    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    /** Not an instant app. */
    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
