/*
 * Example game screen that drives the SDK only through the shared channel adapter. onCreate builds
 * one button per game call (login, pay, role submit and event tracking) and registers the
 * adapter's init, login, logout and pay listeners. It then initialises the SDK config and forwards
 * onCreate. Later lifecycle, window and activity-result events are forwarded as they arrive. Every
 * listener report is appended to the status text through show().
 */
package com.pelsara.swyj.gg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Example game: drives the SDK through the channel adapter as the aggregation framework would,
 * with one button per game call and a text view showing what the listeners report.
 */
public class MainActivity extends Activity {
    /**
     * One adapter instance from getInstance() serves every call and listener on this screen.
     */
    private final PoolProxyChannel proxy = PoolProxyChannel.getInstance();
    public Button login;
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        login = addButton(root, "Login");
        addButton(root, "Pay").setOnClickListener(v -> proxy.pay(this, examplePay()));
        addButton(root, "Submit role").setOnClickListener(v -> {
            PoolRoleInfo role = new PoolRoleInfo();
            // Only the call type is filled in; the role goes out with its other fields untouched.
            role.setCallType("2");
            proxy.submitRoleData(this, role);
        });
        addButton(root, "Track event").setOnClickListener(v -> {
            Map<String, Object> values = new HashMap<>();
            values.put("af_product_id", "1062");
            proxy.trackEvent(this, "af_purchase", values);
            show("tracked af_purchase 1062");
        });
        login.setOnClickListener(v -> proxy.login(this, "example-login"));
        status = new TextView(this);
        root.addView(status);
        setContentView(root);

        // Listeners are registered before the SDK config is initialised and onCreate is forwarded,
        // so any callback raised during those two calls already has a receiver.
        proxy.setCallBackListener((code, msg) -> show("init " + code + " " + msg));
        proxy.setLoginListener(new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo info) {
                show("login " + info.getOpenId() + " (" + info.getOther() + ", " + info.getCustom() + ")");
            }

            @Override
            public void onLoginFailed(String msg) {
                show("login failed: " + msg);
            }
        });
        proxy.setLogoutListener(() -> show("logout"));
        proxy.setPayListener((custom, msg) -> show("pay failed (" + custom + "): " + msg));
        PoolSdkConfig.init(this);
        // Forwarded last, after the config is initialised and the content view is set.
        proxy.onCreate(this);
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        root.addView(button);
        return button;
    }

    private static PoolPayInfo examplePay() {
        PoolPayInfo pay = new PoolPayInfo();
        pay.setAmount("0.99");
        pay.setExchange("60");
        pay.setProductName("diamond_60");
        pay.setProductDesc("60 diamonds");
        pay.setServerID("1");
        pay.setRoleID("10001");
        pay.setRoleName("Hero");
        pay.setCustom("example-pay");
        return pay;
    }

    /**
     * Listeners may report from any thread. runOnUiThread moves the append to the main thread,
     * where the TextView may be touched. Each report ends with a newline, so the view reads as a
     * log.
     */
    private void show(final String line) {
        runOnUiThread(() -> status.append(line + "\n"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hears resume after the activity has resumed, and hears pause before the activity
        // pauses, so its work stays inside the activity's resumed state.
        proxy.onResume(this);
    }

    @Override
    protected void onPause() {
        proxy.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        proxy.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        proxy.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        proxy.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of any activity started for a result from this screen are passed on to the
        // adapter too.
        proxy.onActivityResult(requestCode, resultCode, data);
    }
}
