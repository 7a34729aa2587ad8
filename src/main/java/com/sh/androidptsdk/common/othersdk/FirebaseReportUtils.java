/*
 * Wraps FirebaseAnalytics in a lazily built single instance. getInstance creates it with the first
 * Context it is given and ignores the Context on later calls. report logs an event with a Bundle,
 * using an empty Bundle for null, and register logs the sign-up event.
 */
package com.sh.androidptsdk.common.othersdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseReportUtils {

    private static volatile FirebaseReportUtils instance;
    /**
     * Static and assigned only in the constructor, so it is null until getInstance has run once.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private String REGISTER = FirebaseAnalytics.Event.SIGN_UP;

    private FirebaseReportUtils(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseReportUtils getInstance(Context context) {
        // There is no lock, so two threads calling this at once could each build an instance, and
        // the last one assigned is kept.
        if (instance == null) instance = new FirebaseReportUtils(context);
        return instance;
    }


    public void report(String event, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void report(String event) {
        report(event, null);
    }

    public void register() {
        report(REGISTER);
    }
}
