/*
 * Reads one field from JSON text and returns the caller's default when the text does not parse or
 * the field is absent.
 */
package com.sh.androidptsdk.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSON文本读取字段，缺失或无法解析时返回默认值
 */
public class JSONUtils {

    public static int getInt(String json, String key, int defaultValue) {
        try {
            // optInt also converts numeric text, so {"n":"5"} gives 5 for key "n".
            return new JSONObject(json).optInt(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        try {
            JSONObject o = new JSONObject(json);
            // isNull covers both a missing key and a JSON null, so a null value yields the default
            // rather than the text "null".
            return o.isNull(key) ? defaultValue : o.optString(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
