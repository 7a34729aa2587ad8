/*
 * Runs a Google Play purchase as a chain of asynchronous callbacks on one GoogleBillingManager:
 * connect, look up the product, launch the purchase, then consume each purchase that comes back.
 * After a successful consume, the sale is reported through DGG_SDK and the purchase's original
 * JSON is posted to a server callback URL. searchUnconsumed repeats the connect step and consumes
 * purchases the account still holds. startGooglePay calls it when the store answers that the item
 * is already owned. The caller's PayListener is kept in a field, so each startGooglePay call
 * replaces the listener that paySuccess and payError report to.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHelper {

    /**
     * Created once per helper from the activity and shared by the purchase flow, the
     * unconsumed-purchase search and consumption.
     */
    private GoogleBillingManager billingManager;

    /**
     * Set only by startGooglePay and null before the first call, in which case paySuccess and
     * payError do nothing; searchUnconsumed never changes it.
     */
    private PayListener payListener;

    /**
     * Used to build the billing manager and checked for null before the server callback is sent.
     */
    private Activity activity;

    public GooglePayHelper(Activity mActivity) {
        activity = mActivity;
        billingManager = new GoogleBillingManager(activity);
    }

    public interface PayListener {
        void onSuccess();

        void onError(int code, String msg);

    }

    /**
     * Each billing step starts only from the previous step's onSuccess, and an onError at connect,
     * product lookup or purchase goes to payError with the store's code and message, so later
     * steps never run after a failure.
     */
    public void startGooglePay(final String orderId, final String productId, final String playerid, final String money, String GrepType, final PayListener payListener) {
        this.payListener = payListener;
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

                billingManager.getProductDetail(productId, new GoogleBillingManager.GoogleBillingResultListener<SkuDetails>() {
                    @Override
                    public void onSuccess(final SkuDetails skuDetails) {
                        billingManager.startPay(skuDetails, orderId, money, new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                            @Override
                            public void onSuccess(List<Purchase> purchases) {
                                paySuccess();
                                for (Purchase purchase : purchases) {
                                    DGGLogUtils.e("googlepay success appsfly upload  purchase");
                                    payListener.onSuccess();
                                    // Each purchase is consumed right after it is reported, which
                                    // lets the same product be bought again and triggers the sale
                                    // report and server callback in consumePurchase.
                                    consumePurchase(purchase);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                payError(code, msg);
                                // ITEM_ALREADY_OWNED means an earlier purchase of this product is
                                // still unconsumed; the error is still reported to the listener
                                // first, and the search then consumes the leftover purchase so a
                                // later attempt can go through.
                                if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    searchUnconsumed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        payError(code, msg);
                    }
                });

            }

            @Override
            public void onError(int code, String msg) {
                payError(code, msg);
            }
        });
    }

    /**
     * Connects, lists the account's current purchases, queries SKU details for them and then
     * consumes every purchase found; errors at any of these steps are dropped without reaching the
     * PayListener.
     */
    public void searchUnconsumed() {
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                billingManager.searchPurchase(new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                    @Override
                    public void onSuccess(final List<Purchase> purchases) {
                        // A null or empty purchase list ends the search without any query or
                        // consume.
                        if (purchases == null || purchases.size() == 0) {
                            return;
                        }
                        List<String> skuList = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Only the first SKU of each purchase is collected, so two purchases
                            // give a two-entry list whatever their SKU counts.
                            skuList.add(purchase.getSkus().get(0));
                        }
                        billingManager.querySkuDetails(skuList, new GoogleBillingManager.GoogleBillingResultListener<List<SkuDetails>>() {
                            @Override
                            public void onSuccess(List<SkuDetails> skuDetails) {
                                // The returned SKU details are not read; the query only gates
                                // consumption, and every purchase from the search is consumed once
                                // it succeeds.
                                for (Purchase purchase : purchases) {
                                    consumePurchase(purchase);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    //对比服务器给的tokenList和purchase中获得的list,如果能对上,说明该笔订单是应该消耗的
    private List<Purchase> getCheckedPurchases(List<String> tokens, List<Purchase> purchaseList) {
        List<Purchase> consumedPurchase = new ArrayList<>();
        if (tokens.size() == 0) {
            DGGLogUtils.e("server callback token list size is 0");
            return consumedPurchase;
        }
        for (String token : tokens) {
            for (Purchase purchase : purchaseList) {
                if (token.equals(purchase.getPurchaseToken())) {
                    consumedPurchase.add(purchase);
                }
            }
        }
        return consumedPurchase;
    }

    /**
     * Consumes one purchase, then reports the sale and posts it to the server; a failed consume
     * only logs its code and message, so neither report is sent.
     */
    private void consumePurchase(final Purchase purchase) {
        billingManager.consume(purchase, new GoogleBillingManager.GoogleBillingResultListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                DGGLogUtils.d("googlepay consume success: playload=" + purchase.getDeveloperPayload() + "   orderID=" + purchase.getOrderId() + "   sku=" + purchase.getSkus().get(0) + "    tOriginalJson=" + purchase.getOriginalJson() + "   PurchaseToken=" + purchase.getPurchaseToken() + "  " + purchase.getSignature());

                try {
                    // The order id and amount are read back from two fields of the purchase's own
                    // JSON rather than from startGooglePay's arguments, so this path also works
                    // for purchases found by searchUnconsumed.
                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                    String sku = purchase.getSkus().get(0);
                    String orderId = jsonObject.getString("obfuscatedProfileId");
                    String money = jsonObject.getString("obfuscatedAccountId");


                    DGG_SDK.getInstance().purchase(sku, orderId, money);

                } catch (JSONException e) {
                    // A missing field or bad JSON skips the DGG_SDK report, but the server
                    // callback below still runs.
                    e.printStackTrace();
                }
                //后台验证
                doConsumeServer(purchase);

            }

            @Override
            public void onError(int code, String msg) {
                DGGLogUtils.d("googlepay consume fail   code=" + code + "   msg=" + msg);
            }
        });
    }

    private void countPaySuccess(Purchase takenPurchases, List<Map<String, String>> okMap) {
        DGGLogUtils.d("counting...");
        String token = takenPurchases.getPurchaseToken();
        for (int i = 0; i < okMap.size(); i++) {
            if (okMap.get(i).get("purchaseToken").equals(token)) {
                String currency = okMap.get(i).get("currency");
                String newOrderId = takenPurchases.getDeveloperPayload();
                String money = okMap.get(i).get("amount");
            }
        }
    }

    private void paySuccess() {
        if (payListener != null) {
            payListener.onSuccess();
        }
    }

    private void payError(int code, String msg) {
        if (payListener != null) {
            payListener.onError(code, msg);
        }
    }

    /**
     * Builds the phone info map from MobileInfoUtil, adds the purchase's original JSON, turns the
     * map into a signed string with CommonUtils.getAESsign and posts it to the Google callback
     * URL; the reply body is logged and no outcome reaches the PayListener.
     */
    public void doConsumeServer(Purchase purchase) {
        try {
            // The activity comes straight from the constructor, so a helper built with null sends
            // nothing here.
            if (activity == null) {
                DGGLogUtils.e("mContext = null,请检查！");
                return;
            }
            HashMap<String, Object> paramsHashMap = MobileInfoUtil.getPhoneMap();
            paramsHashMap.put("original_json", purchase.getOriginalJson());


            DGGLogUtils.d("doConsumeServer params = " + paramsHashMap.toString());
            String jsonString = CommonUtils.getAESsign(paramsHashMap);
            HttpUtils.httpPostString(CommonUtils.getRequestGoogleCallBack(),
                    jsonString, new HttpUtils.HttpListener() {

                        @Override
                        protected void onPostGet(HttpResponse httpResponse) {
                            super.onPostGet(httpResponse);
                            PayInfo payInfo = new PayInfo();

                            try {
                                if (httpResponse != null) {


                                    DGGLogUtils.d("doRegister httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                                    switch (httpResponse.getResponseCode()) {
                                        case HttpURLConnection.HTTP_OK:


                                            break;
                                        case HttpURLConnection.HTTP_FORBIDDEN://403
                                            break;
                                        case HttpURLConnection.HTTP_NOT_FOUND://404

                                            break;
                                        case HttpURLConnection.HTTP_INTERNAL_ERROR://500
                                            break;

                                        default:

                                            break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

        } catch (Exception e) {

        }
    }

}
