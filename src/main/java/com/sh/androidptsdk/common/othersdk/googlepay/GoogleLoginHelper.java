/*
 * A static helper for Google Sign-In, plus a rating prompt that links to the app's Play Store
 * page. googleLogin needs setGoogleServerClientId to have been called; it stores the callback and
 * activity in static fields, builds a sign-in client that requests email, ID and an ID token, and
 * starts the sign-in activity. The host activity must forward its onActivityResult here, where the
 * result for RC_GET_AUTH_CODE is unpacked and sent to the stored callback as an ID token and
 * account name, or as an error message. showGooglePlayDialog builds a two-button dialog from
 * DGG_SDK's dynamic comment info, and its support button opens the store page.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

public class GoogleLoginHelper {
    /**
     * Must run before googleLogin. A null or empty value makes googleLogin log and return without
     * starting sign-in.
     */
    public static void setGoogleServerClientId(String googleServerClientId) {
        GOOGLE_SERVER_CLIENT_ID = googleServerClientId;
    }

    private static String GOOGLE_SERVER_CLIENT_ID;

    /**
     * The request code passed to startActivityForResult and checked in onActivityResult; results
     * carrying any other code are ignored there.
     */
    private static final int RC_GET_AUTH_CODE = 9999;

    private static GoogleSignInClient googleSignInClient;
    /**
     * Only the callback from the most recent googleLogin call is kept, and loginSuccess and
     * loginFailed report to it.
     */
    private static GoogleLoginCallback googleLoginCallback;
    private static Dialog dialog;
    /**
     * Holds the Activity from the last googleLogin call for the failure Toast in onActivityResult.
     */
    private static Context mcontext;

    /**
     * Google登录
     *
     * @param context  Activity Context
     * @param callback 登录结果回调
     */
    public static void googleLogin(Activity context, GoogleLoginCallback callback) {
        // A null activity or a missing client ID makes the method return early without invoking
        // the callback, so the caller gets no result in those cases.
        if (context == null) {
            DGGLogUtils.d("google login failed. context is null:");
            return;
        }
        mcontext = context;
        if (TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_ID)) {
            DGGLogUtils.d("google login failed. client ID is null");
            return;
        }
        DGGLogUtils.d("google login . client ID = " + GOOGLE_SERVER_CLIENT_ID + "     packagename=" + context.getPackageName());

        googleLoginCallback = callback;
        //构建GoogleSignInOptions
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .build();
        //获取google登录请求客户端
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        //获取登录意图，非静默登录，即需要用户认证
        Intent signInIntent = googleSignInClient.getSignInIntent();
        //开始登录，返回code给Activity
        context.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * Returns the account on success and null otherwise, and also notifies the stored callback.
     * For any other request code it returns null and makes no callback.
     */
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GET_AUTH_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException for failures such as a cancelled sign-in, and the
                // exception text goes into both the error message and a Toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginSuccess(account);
                return account;
            } catch (ApiException e) {
                loginFailed("Sign-in failed" + e);
                Toast.makeText(mcontext, e.toString(), Toast.LENGTH_SHORT).show();
            } catch (Throwable throwable) {
                // Any other exception is only printed: the callback is not told, and null is
                // returned.
                throwable.printStackTrace();
            }
        }
        return null;
    }

    private static void loginSuccess(GoogleSignInAccount account) {
        if (account == null) {
            loginFailed("account is null");
            return;
        }
        if (googleLoginCallback != null) {
            DGGLogUtils.d("google login success: " + account.getId());
            // An ID token is available because the options asked for requestIdToken with the
            // server client ID.
            googleLoginCallback.onSuccess(account.getIdToken(), account.getAccount().name);
        }
    }

    private static void loginFailed(String msg) {
        if (googleLoginCallback != null) {
            googleLoginCallback.onError(msg);
        }
    }

    /**
     * 登出
     */
    public static void signOut() {
        if (googleSignInClient == null) {
            DGGLogUtils.d("google Sign-out failed. signInClient is null");
            return;
        }
        // The Task returned by signOut is not observed, so its outcome is not reported.
        googleSignInClient.signOut();
    }

    /**
     * release resource
     */
    public static void destroy() {
        // After this call, signOut and revokeAccess log and return until googleLogin builds a new
        // client.
        googleSignInClient = null;
    }

    /**
     * 移除授权
     */
    public void revokeAccess(OnCompleteListener<Void> completeListener) {
        // This is an instance method, yet it reads the static client, so any instance reaches the
        // same client.
        if (googleSignInClient == null) {
            DGGLogUtils.d("google revokeAccess failed. signInClient is null");
            return;
        }
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(completeListener);
    }


    public static void showGooglePlayDialog(Activity activity) {
        // The dialog shows only when comment info exists and has a non-empty title; otherwise the
        // method does nothing.
        if (DGG_SDK.getInstance().getDynamicInfo().getCommentInfo() != null &&
                !TextUtils.isEmpty(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getTitle())) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            View dialogView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, MResource.layout, "common_pt_google_dialog"), null);
            TextView title = dialogView.findViewById(MResource.getIdByName(activity, MResource.id, "pt_dialog_title"));
            TextView content = dialogView.findViewById(MResource.getIdByName(activity, MResource.id, "pt_dialog_content"));
            Button thank = dialogView.findViewById(MResource.getIdByName(activity, MResource.id, "pt_dialog_cancel"));
            Button support = dialogView.findViewById(MResource.getIdByName(activity, MResource.id, "pt_dialog_sure"));

            title.setText(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getTitle());
            content.setText(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getContent());
            thank.setText(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getThank());
            support.setText(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getSupport());

            thank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is a static field pointing at the last dialog built, and both buttons
                    // dismiss that one.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showGooglePlayStore(activity);
                }
            });
            // Assigned before show so the click handlers above can find it.
            dialog = new Dialog(activity);
            dialog.setContentView(dialogView);
            // The transparent window background lets the inflated layout's own shape show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Touching outside does not close the dialog, but the back key can still cancel it
            // because setCancelable is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            // The width is applied after show(). In any orientation other than landscape or
            // portrait, the layout's own width stays.
            dialog.show();
            // 设置宽度
            if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                //横屏
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
            }else if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                // Width is a fraction of the screen width. For example, a 1080-pixel portrait
                // screen gives 0.6 × 1080 = 648 pixels, and a 2340-pixel landscape screen gives
                // 0.4 × 2340 = 936.
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    public static String getGoogleServerClientId() {
        return GOOGLE_SERVER_CLIENT_ID;
    }


    public static void showGooglePlayStore(final Activity activity) {
        // Posted to the UI thread so the method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appPkg = activity.getPackageName();
                // The URL is built from the running package name, so it always points at this
                // app's own listing, and ACTION_VIEW leaves it to whatever app handles the link.
                String url = "http://play.google.com/store/apps/details?id=" + appPkg;
                DGGLogUtils.d("showGooglePlayStore url :" + url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

}
