/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): order
 * creation. The framework's order server is not part of this project, so orders are made here.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.text.TextUtils;

public class PoolPayCreateOrder {
    private static int count;
    private final PoolPayInfo payInfo;
    private final String sdkUserId;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String sdkUserId, String url) {
        this.payInfo = payInfo;
        this.sdkUserId = sdkUserId;
        this.url = url;
    }

    /** Makes an order for a logged-in user with an amount and a server id, else reports why not. */
    public void createOrder(Activity activity, PoolPayOrderListener listener) {
        String error = null;
        if (TextUtils.isEmpty(sdkUserId)) {
            error = "create order failed: not logged in";
        } else if (TextUtils.isEmpty(payInfo.getAmount())) {
            error = "create order failed: missing amount";
        } else if (TextUtils.isEmpty(payInfo.getServerID())) {
            error = "create order failed: missing server id";
        }
        if (error != null) {
            PoolSdkLog.logError(error);
            listener.onCreateOrderFailed(error);
            return;
        }
        String queryId = System.currentTimeMillis() + "" + (++count);
        PoolSdkLog.logError("order " + queryId + " for user " + sdkUserId + " at " + url);
        listener.onCreateOrderSuccess(new PoolPayOrderInfo(queryId, payInfo.getServerID(),
                payInfo.getAmount(), payInfo.getRoleID()));
    }

    /** The store product id set as productId.AMOUNT.PRODUCTNAME in the settings, "" when none. */
    public String getProductIdByAmountAndProductName(PoolPayOrderInfo orderInfo, PoolPayInfo payInfo) {
        return PoolSdkConfig.getConfigByKey("productId." + orderInfo.getPostAmount() + "."
                + payInfo.getProductName());
    }
}
