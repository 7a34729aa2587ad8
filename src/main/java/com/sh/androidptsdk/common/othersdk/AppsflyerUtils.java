/*
 * Wraps the AppsFlyer library in a single shared instance. startTracking must run first: it marks
 * the wrapper as initialized, passes the Android ID, starts the library with the given dev key,
 * hands the AppsFlyer UID to DGG_SDK and registers a conversion listener. The login, register,
 * purchase and custom event methods return without sending anything until that call has been made.
 * Conversion data from the listener replaces a stored map that getConversionData returns.
 */
package com.sh.androidptsdk.common.othersdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sh.androidptsdk.utils.DGG_SDK;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerUtils {

    /**
     * Set only by startTracking and never cleared. While false, login, register, purchase,
     * customEvent and logEvent send nothing.
     */
    private boolean isinit = false;
    /**
     * Begins as an empty map and is replaced wholesale by the map the success callback receives,
     * so getConversionData returns an empty map until that callback runs.
     */
    private Map<String, Object> conversionData = new HashMap<>();

    /**
     * The instance is built when Holder is first touched by getInstance, and the JVM initializes a
     * class only once.
     */
    private static class Holder {
        static final AppsflyerUtils INSTANCE = new AppsflyerUtils();
    }

    private void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }

    public void startTracking(Context context, String devkey) {
        // Set before the library is started, so the flag is already true even if a later line
        // throws.
        isinit = true;
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        // The context is cast to Activity to reach its Application, so passing any other kind of
        // Context throws ClassCastException.
        AppsFlyerLib.getInstance().start(((Activity) context).getApplication(), devkey);
        // The UID is read right after start and stored on DGG_SDK for use elsewhere.
        DGG_SDK.getInstance().setAf_id(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        conversion(context);
    }

    /**
     * 上传事件
     *
     * @param context context
     * @param event   事件（注意：该项内容若以“af_”开头属于AppsFlyer保留名称，开发者可自定义除“af_”以外的任意名称）；
     * @param map     附带参数
     */
    public void logEvent(Context context, String event, HashMap<String, Object> map) {
        // Delegates to customEvent, so it has the same isinit check and the same handling of a
        // null map.
        customEvent(context, event, map);
    }

    public void setCustomerId(String playerId) {
        // Not guarded by isinit; the id is passed to the library even before startTracking.
        AppsFlyerLib.getInstance().setCustomerUserId(playerId);
    }

    /**
     * 上传登录事件
     *
     * @param context  context
     * @param playerId 玩家ID
     */
    public void login(Context context, String playerId) {
        if (!isinit) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("playerid", playerId);
        AppsFlyerLib.getInstance().logEvent(context, "af_login", map);
    }

    /**
     * 上传注册事件
     *
     * @param context  context
     * @param playerId 玩家ID
     */
    public void register(Context context, String playerId) {
        if (!isinit) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("playerid", playerId);
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", map);
    }

    /**
     * 上传购买事件（商品、金额、货币类型）
     *
     * @param context   context
     * @param platform  支付平台（未使用）
     * @param productId 商品ID
     * @param currency  货币类型
     * @param price     总金额
     */
    public void purchase(Context context, String platform, String productId, String currency, long price) {
        if (!isinit) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("af_content_type", "consume");
        map.put("af_content_id", productId);
        // The price is sent as the long it arrives as and the quantity is fixed at 1, so
        // purchase(ctx, p, "gem", "USD", 99) logs af_revenue 99 with af_quantity 1.
        map.put("af_revenue", price);
        map.put("af_quantity", 1);
        map.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", map);
    }

    /**
     * 转化跟踪
     *
     * @param context context
     */
    public void conversion(Context context) {
        // Not guarded by isinit. Only the success callback stores data; the failure and
        // attribution callbacks do nothing.
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                setConversionData(map);
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });
    }

    /**
     * 上传事件（自定义事件)
     *
     * @param context context
     * @param event   事件（注意：该项内容若以“af_”开头属于AppsFlyer保留名称，开发者可自定义除“af_”以外的任意名称）；
     * @param map     附带参数
     */
    public void customEvent(Context context, String event, HashMap map) {
        if (!isinit) return;
        // A null map is replaced with an empty one, so the library always receives a non-null map.
        if (map == null) map = new HashMap<>();
        AppsFlyerLib.getInstance().logEvent(context, event, map);
    }



    public static AppsflyerUtils getInstance() {
        return Holder.INSTANCE;
    }

    public Map<String, Object> getConversionData() {
        return conversionData;
    }
}
