package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for Play's InstallReferrerClient. It connects OK (on the main thread) and tells an
 * organic install: referrer "utm_source=google-play&utm_medium=organic", the install time and
 * version the PackageManager has for this package.
 */
public class InstallReferrerClient {
    public static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    /** Response codes of onInstallReferrerSetupFinished. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
    }

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always reports OK without reaching Play, unlike the library, which binds to the Play Store
     * service and can report other codes.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Not connected; call startConnection.");
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new ReferrerDetails(ORGANIC_REFERRER, info.firstInstallTime / 1000, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public void endConnection() {
        connected = false;
    }

    /** Builds an InstallReferrerClient. */
    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
