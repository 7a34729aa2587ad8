/*
 * Wraps the Play Billing client for one-time in-app products: it connects, looks up product
 * details, launches the purchase sheet, receives the result, and consumes the purchase. Each
 * operation reports back through a GoogleBillingResultListener, with either a success value or a
 * response code and a debug message, and the callback is skipped when the listener is null. The
 * query, pay, consume and search calls go straight to billingClient without checking
 * isGoogleConnected, so startConnect should finish with onSuccess first. startPay stores its
 * listener in a field that onPurchasesUpdated reads later, so purchase results reach the listener
 * from the latest startPay call.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sh.androidptsdk.utils.DGGLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class implements PurchasesUpdatedListener because the constructor registers this object as
 * the client's purchase listener, so purchase outcomes arrive in onPurchasesUpdated rather than as
 * a return from startPay.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingClient billingClient;
    /**
     * Only a successful setup callback sets this, and only a service disconnect clears it;
     * disConnect leaves it unchanged.
     */
    private boolean isGoogleConnected = false;

    public GoogleBillingManager(Activity activity) {
        this.activity = activity;
        // enablePendingPurchases is set at build time so that pending purchases can be delivered,
        // and setListener(this) sends purchase updates from this client to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * A callback shared by all operations. T is the success payload (Boolean, SkuDetails, a list
     * of SkuDetails or Purchase, or a single Purchase). onError receives either the service's
     * BillingResponseCode or ERROR for local validation failures, along with a message.
     */
    public interface GoogleBillingResultListener<T> {
        void onSuccess(T t);

        void onError(int errorCode, String msg);
    }

    /**
     * 連接GooglePlay
     *
     * @param listener
     */
    public void startConnect(GoogleBillingResultListener<Boolean> listener) {
        log("googlepay connect server");
        // If an earlier setup succeeded and no disconnect has been seen since, the listener gets
        // success at once and the service is not contacted.
        if (isGoogleConnected) {
            log("已连接");
            if (listener != null) {
                listener.onSuccess(true);
            }
        } else {
            log("googlepay connect server  loading");
            // The outcome arrives later on the state listener, and isGoogleConnected stays false
            // until then, so a second call made before that also calls startConnection.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        log("googlepay connect server  success");
                        isGoogleConnected = true;
                        if (listener != null) {
                            listener.onSuccess(true);
                        }
                    } else {
                        log("googlepay connect server  fiail： " + billingResult.getDebugMessage());
                        if (listener != null) {
                            // The service's response code is passed through unchanged, so callers
                            // can tell, for example, BILLING_UNAVAILABLE from SERVICE_UNAVAILABLE.
                            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    log("googlepay connect server - stop connect ");
                    // Only the flag is reset here and no reconnect is attempted; the next
                    // startConnect call makes the new connection.
                    isGoogleConnected = false;
                }
            });
        }
    }

    /**
     * Looks up one product by wrapping productId in a one-element list for querySkuDetails, then
     * picks the returned entry whose SKU equals productId exactly.
     */
    public void getProductDetail(final String productId, final GoogleBillingResultListener<SkuDetails> listener) {
        log("googlepay query productId：" + productId);
        // A null or empty productId fails at once with ERROR, and no service call is made.
        if (TextUtils.isEmpty(productId)) {
            log("googlepay query fail , productId=null");
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is is empty");
            }
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            querySkuDetails(skuList, new GoogleBillingResultListener<List<SkuDetails>>() {
                @Override
                public void onSuccess(List<SkuDetails> skuDetailsList) {
                    SkuDetails skuDetails = null;
                    // An unknown SKU can come back as an empty list, which leaves skuDetails null
                    // and sends the request to the error branch. For example, if productId is
                    // "gold_100" and the list holds only "gold_50", onError is called with ERROR.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails detail : skuDetailsList) {
                            log("googlepay query success   " + detail.getSku() + "  productid=" + productId);
                            if (productId.equals(detail.getSku())) {//匹配商品
                                log("googlepay query success pipei：" + productId);
                                skuDetails = detail;
                                break;
                            }
                        }
                    }
                    if (listener != null) {
                        if (skuDetails != null) {
                            listener.onSuccess(skuDetails);
                        } else {
                            listener.onError(BillingClient.BillingResponseCode.ERROR, "SkuDetail is is empty:" + productId);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Query failures are forwarded with their original code and message.
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Only the INAPP type is queried, so subscription IDs are not looked up. A null or empty list
     * fails with ERROR without calling the service.
     */
    public void querySkuDetails(List<String> productList, final GoogleBillingResultListener<List<SkuDetails>> listener) {
        if (productList != null && productList.size() != 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                log("查询成功:" + billingResult.getDebugMessage() + "list:" + skuDetailsList.size());
                                // The whole list goes to the listener in the order and count the
                                // service returned, and the per-item logging runs after the
                                // callback.
                                if (listener != null) {
                                    listener.onSuccess(skuDetailsList);
                                }
                                for (SkuDetails detail : skuDetailsList) {
                                    log("查询成功1:" + detail.getSku());
                                }
                            } else {
                                log(billingResult.getResponseCode() + ",查询失败：" + billingResult.getDebugMessage());
                                if (listener != null) {
                                    listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                                }
                            }
                        }
                    }
            );
        } else {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is is empty");
            }
        }
    }

    /**
     * Set only by startPay and never cleared. A second startPay replaces it before the first flow
     * ends, and later purchase updates also go to whichever listener was set last.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    /**
     * 拉起Google的支付面板
     *
     * @param skuDetails 商品信息，根据查询商品接口获取
     * @param listener
     */
    public void startPay(SkuDetails skuDetails, String orderId, String money, GoogleBillingResultListener<List<Purchase>> listener) {
        log("调起谷歌支付：" + orderId);
        // orderId is required because it is carried inside the purchase. When it is empty, no flow
        // is launched and payResultListener keeps its previous value.
        if (TextUtils.isEmpty(orderId)) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "orderId is empty!");
            }
            log("调起失败，订单号为空");
        } else {
            // Stored before launching so the asynchronous result in onPurchasesUpdated has a
            // listener to reach.
            payResultListener = listener;
            //把订单号（透传字段）传递给google的订单
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(money)//金额
                    .setObfuscatedProfileId(orderId)//订单号
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * 支付结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK passes the purchases list through as given; any other code, such as USER_CANCELED or
        // ITEM_ALREADY_OWNED, goes to onError with that code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("支付成功");
            if (payResultListener != null) {
                payResultListener.onSuccess(purchases);
            }
        } else {
            log(billingResult.getResponseCode() + "，支付失败：" + billingResult.getDebugMessage());
            if (payResultListener != null) {
                payResultListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 消耗商品
     *
     * @param purchase
     */
    public void consume(final Purchase purchase, final GoogleBillingResultListener<Purchase> listener) {
        // Consuming marks a one-time product as used so it can be bought again, and the request
        // needs only the purchase token.
        log("消耗商品");
        // A null purchase fails with ERROR, and no service call is made.
        if (purchase == null) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "purchaseToken is empty!");
            }
        } else {
            DGGLogUtils.d("第三方订单：" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (listener != null) {
                            // On success the listener gets the original Purchase rather than
                            // outToken, so the caller keeps the order data.
                            listener.onSuccess(purchase);
                        }
                        log("消耗成功");
                    } else {
                        if (listener != null) {
                            listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        log("消耗失败：" + billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     * 查询未消耗掉的商品
     *
     * @param listener
     */
    public void searchPurchase(GoogleBillingResultListener<List<Purchase>> listener) {
        // queryPurchases is synchronous, so the listener is called before this method returns.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        log("查询未消耗商品");
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("查询成功");
            if (listener != null) {
                // The list holds INAPP purchases the user still owns, and callers can pass each
                // one to consume.
                listener.onSuccess(purchasesResult.getPurchasesList());
            }
        } else {
            log(purchasesResult.getResponseCode() + "，查询失败：" + purchasesResult.getBillingResult().getDebugMessage());
            if (listener != null) {
                listener.onError(purchasesResult.getResponseCode(), purchasesResult.getBillingResult().getDebugMessage());
            }
        }
    }


    public void disConnect() {
        // Ends the client's connection without touching isGoogleConnected.
        billingClient.endConnection();
    }

    private void log(String msg) {
        DGGLogUtils.d(msg);
    }
}
