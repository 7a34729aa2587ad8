/*
 * Immutable pair of an HTTP status code and the raw response body. The byte array is stored and
 * returned as given, with no copy.
 */
package com.sh.androidptsdk.utils.http;

/**
 * HTTP应答：状态码与应答体
 */
public class HttpResponse {
    private final int responseCode;
    private final byte[] responseBody;

    public HttpResponse(int responseCode, byte[] responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }
}
