/*
 * Receives a Facebook share outcome: success, cancel, or an error message.
 */
package com.sh.androidptsdk.common.othersdk.facebook;

/**
 * Facebook 分享结果回调
 */
public interface FacebookShareCallback {
    void onSuccess();

    void onCancel();

    void onError(String msg);
}
