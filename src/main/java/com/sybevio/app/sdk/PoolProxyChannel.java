/*
 * Bridges the PoolProxy framework to DGG_SDK: onCreate initialises DGG_SDK with game, market and
 * orientation settings from PoolSdkConfig and registers one DGGObserver whose callbacks feed the
 * framework listeners. login asks DGG_SDK to log in; a successful login notice becomes a
 * PoolLoginInfo that PoolLoginChecker checks before loginListener hears the result. pay first
 * creates a server order through PoolPayCreateOrder and only then hands a RequestPayInfo to
 * DGG_SDK. onCreate must run before login, pay or event tracking, since it initialises DGG_SDK,
 * installs the observer and fills the product table that trackEvent reads.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.common.entity.RequestPayInfo;
import com.sh.androidptsdk.utils.DGGObserver;
import com.sh.androidptsdk.utils.DGG_SDK;

import java.util.HashMap;
import java.util.Map;

public class PoolProxyChannel extends PoolProxy {

    /**
     * Created lazily by getInstance; the constructor is package-private, so code outside this
     * package gets the object only through it.
     */
    private static PoolProxyChannel instance;
    /**
     * Set by onCreate and onResume to the activity passed in, so it holds the most recently
     * created or resumed activity.
     */
    private Activity mContext;

    /**
     * Maps product ids from af_purchase events to DGG_SDK event names; it stays empty until
     * initSdkEventMap runs at the end of onCreate.
     */
    private HashMap<String, String> sdkEventMap = new HashMap<>();

    PoolProxyChannel() {
    }

    public static PoolProxyChannel getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResume(Activity paramActivity) {
        mContext = paramActivity;
    }

    @Override
    public void onDestroy(Activity paramActivity) {
        DGG_SDK.getInstance().onDestroy();
    }

    @Override
    public void onCreate(Activity paramActivity) {
        mContext = paramActivity;
        // hasInit is set before DGG_SDK reports whether initialisation worked; that outcome
        // reaches the framework later through OnInitNotify.
        PoolSdkHelper.hasInit = true;
        String gameId = PoolSdkConfig.getConfigByKey("gameId");
        String marketId = PoolSdkConfig.getConfigByKey("marketId");
        String orientation = PoolSdkConfig.getConfigByKey("orientation");
        // Orientation code for DGG_SDK is 1 only when the config value is exactly "1"; a missing
        // value or any other value, such as "0", gives 2.
        int ori = 2;
        if ("1".equals(orientation)) {
            ori = 1;
        }
        PoolSdkLog.logError("init start");

        DGG_SDK.getInstance().Initialization(paramActivity, gameId, marketId, ori);

        DGG_SDK.getInstance().PTSetObserver(new DGGObserver() {

            @Override
            public void OnSwitchAccount() {
                // A switch-account notice from DGG_SDK reaches the framework as a successful
                // logout, but only if a logout listener is set.
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                }
            }

            @Override
            public void OnPayNotify(PayBackInfo ptPayBackInfo) {
            }

            @Override
            public void OnLoginNotify(AccountInfo ptAccountInfo) {
                // Code 1 means success and sends the account to the server-side check instead of
                // straight to loginListener; any other code fails with the SDK message appended.
                if (ptAccountInfo.getCode() == 1) {
                    loginCheck(ptAccountInfo);
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginFailed("sdk login error:" + ptAccountInfo.getMsg());
                    }
                }
            }

            @Override
            public void OnInitNotify(int code, String msg) {
                PoolSdkLog.logError(code + "channel callback init:" + msg);
                // 1 --- 初始化成功
                if (code == 1) {
                    // The framework receives 11 for init success and -11 for failure;
                    // callBackListener is called without a null check, so it must be set before
                    // DGG_SDK reports back.
                    callBackListener.poolSdkCallBack(11, "success");
                } else {// 初始化失败
                    callBackListener.poolSdkCallBack(-11, "fail err:" + msg);
                }
            }
        });

        initSdkEventMap();
    }

    private void initSdkEventMap() {
        sdkEventMap.put("1062", "super_monthcard");
        sdkEventMap.put("1086", "mingwen_invest");
        sdkEventMap.put("1087", "qinkun_invest");
        sdkEventMap.put("1144", "kind_chest");
        sdkEventMap.put("1143", "diamond_chest");
        sdkEventMap.put("1137", "Platinum_chest");
        sdkEventMap.put("1028", "daily_pack_1");
        sdkEventMap.put("1030", "daily_pack_2");
    }

    @Override
    public void login(Activity paramActivity, String paramCustom) {// 登录
        // Kept so loginCheck can attach it to PoolLoginInfo when the login notice arrives later
        // through the observer.
        loginCustomString = paramCustom;
        DGG_SDK.getInstance().doLogin();

    }

    /**
     * Runs only from OnLoginNotify with code 1; openId is the players id as a string, the
     * timestamp is the current time in milliseconds, and the account name goes into the other
     * field.
     */
    private void loginCheck(AccountInfo accountInfo) {
        PoolLoginInfo info = createLoginInfo();

        info.setToken(accountInfo.getData().getToken());
        info.setTimestamp("" + System.currentTimeMillis());
        info.setOpenId("" + accountInfo.getData().getPlayers_id());
        info.setCustom(loginCustomString);
        info.setOther(accountInfo.getData().getAccount());
        PoolLoginChecker loginCheck = new PoolLoginChecker(info, loginListener);
        loginCheck.startCheck();
    }

    @Override
    public void pay(final Activity paramActivity, final PoolPayInfo poolPayInfo) {
        // Order creation runs first; DGG_SDK payment starts only in onCreateOrderSuccess, and a
        // failure goes to payListenter with the caller's custom string.
        final PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl());
        createOrder.createOrder(paramActivity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                // The product id sent to DGG_SDK is worked out by PoolPayCreateOrder from the
                // created order and the pay info.
                String itemId = createOrder.getProductIdByAmountAndProductName(poolOrderInfo, poolPayInfo);
                RequestPayInfo ptRequestPayInfo = new RequestPayInfo();
                ptRequestPayInfo.setOrderId(poolOrderInfo.getQueryId());// 服务器端生成的订单号
                ptRequestPayInfo.setCpExtend(poolOrderInfo.getQueryId());
                // ServerID must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException inside this callback.
                ptRequestPayInfo.setServerId(Integer.parseInt(poolOrderInfo.getServerID()));// 玩家所在区服编号
                // Gold is amount times exchange rate, cut toward zero by the int cast: amount
                // "6.99" with exchange "10" gives about 69.9 as a float, stored as 69.
                int gold = (int) (Float.parseFloat(poolPayInfo.getAmount()) * Integer.parseInt(poolPayInfo.getExchange()));
                ptRequestPayInfo.setGold(gold);// 充值点数
                // The money charged comes from the order's posted amount, not from the requested
                // amount used for gold above.
                float amount = Float.parseFloat(poolOrderInfo.getPostAmount());
                ptRequestPayInfo.setMoney(amount);// 金额
                ptRequestPayInfo.setRoleId(poolOrderInfo.getRoleID());// 玩家角色ID
                ptRequestPayInfo.setProduct(poolPayInfo.getProductDesc());// 商品名称
                ptRequestPayInfo.setRoleName(poolPayInfo.getRoleName());// 角色名称
                ptRequestPayInfo.setProductId(itemId);
                ptRequestPayInfo.setGrepType("");// 支付方式
                PoolSdkLog.logError("amount:" + amount);
                // 支付
                DGG_SDK.getInstance().doPayVersion(ptRequestPayInfo);
            }

            @Override
            public void onCreateOrderFailed(String errorMsg) {
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), errorMsg);
                }
            }
        });

    }

    @Override
    public void switchAccount(Activity paramActivity) {

    }

    @Override
    public void logout(Activity paramActivity) {

    }

    @Override
    public void submitRoleData(Activity paramActivity, PoolRoleInfo poolRoleInfo) {
        // Only call type "2" is forwarded, as the create_role event, and all other types are
        // ignored; getCallType must not be null, since equals is called on it.
        if (poolRoleInfo.getCallType().equals("2")) {
            DGG_SDK.getInstance().uploadData(paramActivity,"create_role");
        }
    }

    @Override
    public void showExitDialog(Activity paramActivity) {
    }

    @Override
    public void getChannelParams() {

    }

    @Override
    public void openChannelCenter(Activity paramActivity) {
    }

    @Override
    public boolean hasSwitchAccount() {
        // These four flags all report that switch account, logout, channel centre and exit dialog
        // are not offered; the matching methods here have empty bodies.
        return false;
    }

    @Override
    public boolean hasLogout() {
        return false;
    }

    @Override
    public boolean hasChannelCenter(Activity paramActivity) {
        return false;
    }

    @Override
    public boolean hasExitDialog() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
    }

    @Override
    public void onAttachedToWindow() {
        DGG_SDK.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        DGG_SDK.getInstance().onDetachedFromWindow();
    }

    @Override
    public void onStart(Activity paramActivity) {
    }

    @Override
    public void onRestart(Activity paramActivity) {
    }

    @Override
    public void onPause(Activity paramActivity) {
    }

    @Override
    public void onStop(Activity paramActivity) {
    }

    @Override
    public void onNewIntent(Activity paramActivity, Intent paramIntent) {
    }

    /**
     * These map-taking variants forward the same window events as the overrides above and always
     * return an empty string.
     */
    public String onAttachedToWindow(Map<Object, Object> map) {
        DGG_SDK.getInstance().onAttachedToWindow();
        return "";
    }

    public String onDetachedFromWindow(Map<Object, Object> map) {
        DGG_SDK.getInstance().onDetachedFromWindow();
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed on to DGG_SDK unfiltered.
        DGG_SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 退出弹窗
     *
     * @param mActivity 弹窗所在的activity
     */
    private void exitDialog(Activity mActivity) {
        // The positive button reports 1 and the negative one -1 to exitDialogListener; the dialog
        // itself only reports the choice and ends nothing.
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(mActivity);
        exitDialog.setTitle("确定要退出游戏吗？");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        exitDialog.show();
    }

    @Override
    public void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
        // get_gift_pack turns into first_purchase only when its type value is the string "1"; the
        // cast assumes type is stored as a String.
        if (eventType.equals("get_gift_pack")) {
            if ((eventValue != null) && eventValue.containsKey("type")) {
                String type = (String) eventValue.get("type");
                if ("1".equals(type)) {
                    DGG_SDK.getInstance().uploadData(context, "first_purchase");
                }
            }
        } else if (eventType.equals("af_fisrt_purchase")) {
            DGG_SDK.getInstance().uploadData(context, "first_purchase");
        } else if (eventType.equals("af_purchase")) {
            Log.i("PoolSDK", eventType + eventValue);
            if ((eventValue != null) && eventValue.containsKey("af_product_id")) {
                String itemId = (String) eventValue.get("af_product_id");
                Log.i("PoolSDK", "itemId:" + itemId);
                // Example: af_product_id "1062" uploads super_monthcard, while an id not in
                // sdkEventMap sends nothing.
                if (sdkEventMap.containsKey(itemId)) {
                    String sdkEventName = sdkEventMap.get(itemId);
                    DGG_SDK.getInstance().uploadData(context, sdkEventName);
                }
            }
        }
    }
}
