package com.sh.androidptsdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

/**
 * 网页支付：the pay page dialog. The page reports its outcome through PTPay.onPayResult(code, msg).
 */
public class PTWebViewFragment2 extends PTWebViewFragment {

    public static PTWebViewFragment2 newInstance(String url, String productId, String playerId, String money) {
        PTWebViewFragment2 f = new PTWebViewFragment2();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("productId", productId);
        args.putString("playerId", playerId);
        args.putString("money", money);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initWebView(WebView webView) {
        webView.addJavascriptInterface(new PTPayInterface(), "PTPay");
        super.initWebView(webView);
    }

    /**
     * The pay page opens over the game, not over an SDK screen, so closing it leaves the flag alone.
     */
    @Override
    protected void OnBack() {
        dismissAllowingStateLoss();
    }

    /**
     * Code 1 logs the purchase; every outcome goes to the observer, then the dialog closes.
     */
    void onPayResult(int code, String msg) {
        Bundle args = getArguments();
        String productId = args.getString("productId");
        String money = args.getString("money");
        DGGLogUtils.d("onPayResult code=" + code + " msg=" + msg);
        if (code == 1) {
            DGG_SDK.getInstance().purchase(productId, args.getString("playerId"), money);
        }
        PayBackInfo info = new PayBackInfo();
        info.setCode(code);
        info.setMsg(msg);
        info.setProductId(productId);
        info.setMoney(money);
        if (DGG_SDK.getInstance().mObserver != null) {
            DGG_SDK.getInstance().mObserver.OnPayNotify(info);
        }
        OnBack();
    }

    /** The object the page calls as window.PTPay. */
    public class PTPayInterface {
        /** Called on the WebView's JavaScript thread; the result is handled on the main thread. */
        @JavascriptInterface
        public void onPayResult(final int code, final String msg) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    PTWebViewFragment2.this.onPayResult(code, msg);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                new Handler(Looper.getMainLooper()).post(r);
            }
        }
    }
}
