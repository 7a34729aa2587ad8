/*
 * Sends form-encoded POST requests on a new background thread and hands the reply to a listener on
 * the main thread. httpPostStringAsync signs a parameter map into the body first; httpPostString
 * takes a ready body. post() does the blocking exchange and returns null only when an exception
 * occurs.
 */
package com.sh.androidptsdk.common.util;

import android.os.Handler;
import android.os.Looper;

import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求：后台线程POST表单，主线程回调结果
 */
public class HttpUtils {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 应答回调，在主线程执行；请求失败时应答为null
     */
    public abstract static class HttpListener {
        protected void onPostGet(HttpResponse httpResponse) {
            DGGLogUtils.d("onPostGet code = " + (httpResponse == null ? "none" : httpResponse.getResponseCode()));
        }
    }

    /**
     * Signs the map with CommonUtils.getAESsign and posts it.
     */
    public static void httpPostStringAsync(String url, Map<String, Object> params, HttpListener listener) {
        // Signing runs on the calling thread before any thread starts, so a signing failure is
        // thrown to the caller and never reaches the listener.
        httpPostString(url, CommonUtils.getAESsign(params), listener);
    }

    /**
     * Posts the form body off the main thread and hands the reply (or null) to the listener on
     * the main thread.
     */
    public static void httpPostString(final String url, final String body, final HttpListener listener) {
        // Each call starts its own thread; there is no pool or queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = post(url, body);
                // With no listener the request is still sent and the reply is dropped.
                if (listener == null) {
                    return;
                }
                // The listener runs on the main thread, so it may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostGet(response);
                    }
                });
            }
        }).start();
    }

    private static HttpResponse post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body bytes are encoded first so their exact length is known; the stream then
            // sends them without buffering, and the bytes written must match this length.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            int code = conn.getResponseCode();
            // From status 400 up, the body is read from the error stream, so failing replies keep
            // their text; that stream may be null, hence the check below.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            // Any status comes back as a response; for example, a 500 reply yields
            // HttpResponse(500, its body). Only exceptions give null.
            return new HttpResponse(code, buf.toByteArray());
        } catch (Exception e) {
            DGGLogUtils.e("httpPostString " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
