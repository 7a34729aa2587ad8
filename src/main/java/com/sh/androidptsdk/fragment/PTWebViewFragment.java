package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.MResource;

/**
 * 网页对话框：shows a web page (e.g. the user agreement) with a close button over the current screen.
 */
public class PTWebViewFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {
    protected WebView mWebView = null;
    private long mDownTime = 0;

    public static PTWebViewFragment newInstance(String url) {
        PTWebViewFragment f = new PTWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen under the page stays as it is, so the base class's hiding is not called.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_webview"), null);
        mWebView = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_webview"));
        rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_webview_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnBack();
                    }
                });
        initWebView(mWebView);
        getDialog().setOnKeyListener(this);
        return rootView;
    }

    /**
     * Links open inside the dialog; the page may run JavaScript.
     */
    protected void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString("url");
        DGGLogUtils.d("webview url = " + url);
        webView.loadUrl(url == null ? "" : url);
    }

    /**
     * 处理返回键按钮事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()) {
            mDownTime = event.getDownTime();
            OnBack();
            return true;
        }
        return false;
    }

    /**
     * Closes the page. The flag tells the screen under it to let the rest of this key press pass.
     */
    protected void OnBack() {
        CommonUtils.getInstance().setCloseWebView(true);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
