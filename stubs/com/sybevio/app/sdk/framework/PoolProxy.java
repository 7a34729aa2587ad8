/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): the
 * abstract base of a channel adapter, holding the host's listeners and the checked login's user id.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

public abstract class PoolProxy {

    /** The user id of the last login that PoolLoginChecker accepted; "" before that. */
    protected static String sdkUserId = "";

    protected PoolSdkCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolLogoutListener logoutListener;
    protected PoolPayListener payListenter;
    protected PoolExitDialogListener exitDialogListener;
    protected String loginCustomString;

    public void setCallBackListener(PoolSdkCallBackListener listener) {
        callBackListener = listener;
    }

    public void setLoginListener(PoolLoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(PoolLogoutListener listener) {
        logoutListener = listener;
    }

    public void setPayListener(PoolPayListener listener) {
        payListenter = listener;
    }

    protected PoolLoginInfo createLoginInfo() {
        return new PoolLoginInfo();
    }

    /** Where the framework would create orders; the stand-in makes them itself and logs this. */
    protected String createPayCreateOrderUrl() {
        return "local:/order/" + PoolSdkConfig.getConfigByKey("gameId");
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onAttachedToWindow();

    public abstract void onDetachedFromWindow();

    public abstract void login(Activity activity, String custom);

    public abstract void switchAccount(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PoolPayInfo payInfo);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);

    public abstract void showExitDialog(Activity activity);

    public abstract void getChannelParams();

    public abstract void openChannelCenter(Activity activity);

    public abstract boolean hasSwitchAccount();

    public abstract boolean hasLogout();

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract boolean hasExitDialog();

    public abstract void trackEvent(Context context, String eventType, Map<String, Object> eventValue);
}
