package com.sh.androidptsdk.utils;

/**
 * 平台服务器地址与请求签名密钥
 */
public class Constant {
    /**
     * Platform server base URL. DGG_SDK.Initialization replaces it with the manifest "domain".
     */
    public static String Base_URL = "";

    /**
     * 16-byte key: the request JSON is AES-encrypted with it, and the MD5 sign is taken over the
     * encrypted text followed by this key.
     */
    public static final String APP_KEY = "Pt5dkS1gnK3y2024";

    public static void setBase_URL(String base_URL) {
        Base_URL = base_URL;
    }
}
