/*
 * Reads the Play install referrer and hands it to DGG_SDK as a Base64-encoded JSON string. connect
 * opens the referrer service, and when setup returns OK the seven referrer fields are copied into
 * a JSONObject, which is serialized, encoded and stored through setGoogleInstallParam. The
 * connection is closed after whatever setup result arrives, so each connect call performs at most
 * one read.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInstallReferrer {

    private InstallReferrerClient referrerClient;
    private Context mcontext;

    public GoogleInstallReferrer(Context context) {
        mcontext = context;
        referrerClient = InstallReferrerClient.newBuilder(mcontext).build();
    }

    public void connect() {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                DGGLogUtils.d("GoogleInstallReferrer onInstallReferrerSetupFinished code==" + responseCode);
                // Only OK reads any data. Other codes, such as FEATURE_NOT_SUPPORTED or
                // SERVICE_UNAVAILABLE, skip the switch body and go straight to closing the
                // connection, so nothing is stored.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            // getInstallReferrer is a remote call that can throw RemoteException,
                            // which is caught below along with JSONException, and
                            // setGoogleInstallParam is not reached in either case.
                            ReferrerDetails response = referrerClient.getInstallReferrer();

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("install_referrer", response.getInstallReferrer());//获取渠道
                            // The timestamps are long values in seconds, and google_play_instant
                            // is stored as a boolean.
                            jsonObject.put("referrer_click_timestamp_seconds", response.getReferrerClickTimestampSeconds());
                            jsonObject.put("install_begin_timestamp_seconds", response.getInstallBeginTimestampSeconds());
                            jsonObject.put("referrer_click_timestamp_server_seconds", response.getReferrerClickTimestampServerSeconds());
                            jsonObject.put("install_begin_timestamp_server_seconds", response.getInstallBeginTimestampServerSeconds());
                            jsonObject.put("install_version", response.getInstallVersion());
                            jsonObject.put("google_play_instant", response.getGooglePlayInstantParam());

                            // NO_WRAP keeps the Base64 output on a single line, so the value can
                            // be passed on as-is.
                            DGG_SDK.getInstance().setGoogleInstallParam(Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP));
                        } catch (RemoteException | JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Placed after the switch so the connection is closed for every response code,
                // whether or not the read succeeded.
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }
            }

            // Disconnects are ignored and no retry is made, because the single read has already
            // happened or failed.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
