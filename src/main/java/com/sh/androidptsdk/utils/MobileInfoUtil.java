package com.sh.androidptsdk.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * 每个请求都携带的游戏与设备信息
 */
public class MobileInfoUtil {

    /**
     * A new map: game and market id, sub-channel, SDK version, device model, OS version, language,
     * GAID, AppsFlyer id, install referrer and a timestamp in seconds.
     */
    public static HashMap<String, Object> getPhoneMap() {
        DGG_SDK sdk = DGG_SDK.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", sdk.getGameId());
        map.put("market_id", sdk.getMarket_id());
        map.put("sub_channel", sdk.getSub_Channel() == null ? "" : sdk.getSub_Channel());
        map.put("sdk_version", sdk.getSdkVersionName());
        map.put("device_model", Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("language", phoneLanguage());
        map.put("gaid", sdk.getGaid());
        map.put("af_id", sdk.getAf_id());
        map.put("referrer", sdk.getGoogleInstallParam());
        map.put("timestamp", System.currentTimeMillis() / 1000);
        return map;
    }

    /**
     * The device's language and country, e.g. "en-US" or "ko-KR".
     */
    public static String phoneLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
