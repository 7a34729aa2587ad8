package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for AppsFlyer's AppsFlyerLib: keeps every event it is given (read them with
 * {@link #getLoggedEvents()}) and writes it to the log. The UID is one random id per install, kept
 * in SharedPreferences. No attribution service is reachable, so no conversion data ever arrives.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<LoggedEvent> EVENTS = new ArrayList<>();

    /** One event as it was logged. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private boolean collectImei = true;
    private String androidId;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Events logged so far, oldest first (a copy). */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Application application, String devKey) {
        Log.d(TAG, "start devKey=" + devKey + " uid=" + getAppsFlyerUID(application)
                + " androidId=" + androidId + " collectIMEI=" + collectImei);
    }

    /** The install's id: made once at random, then read back from SharedPreferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                prefs.edit().putString("uid", uid).apply();
            }
            return uid;
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Map<String, Object> copy = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        synchronized (EVENTS) {
            EVENTS.add(new LoggedEvent(name, copy));
        }
        Log.d(TAG, "logEvent " + name + " " + copy + " customerUserId=" + customerUserId);
    }

    /** Kept, but never called: no conversion data reaches this device. */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        Log.d(TAG, "conversion listener registered: " + conversionListener);
    }
}
