/*
 * Shared helpers of the SDK. Static methods build the request URLs and the signed form body, parse
 * server replies into entities, load the dynamic config, validate input, and run the automatic
 * login. The single instance returned by getInstance() owns the saved-account list and the
 * web-dialog flag. Storage goes through SharedPreferencesUtils with DGG_SDK.mContext, so that
 * context must be set before the account methods do anything. Network replies arrive through
 * HttpUtils on the main thread, where results go to DGG_SDK's observer.
 */
package com.sh.androidptsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.CommentInfo;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.utils.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK公共方法：请求地址与签名、应答解析、动态配置、保存的账号与自动登录
 */
public class CommonUtils {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CommonUtils instance;
    /** Saved accounts, newest first, as a JSON array of names. */
    private static final String KEY_ACCOUNT_LIST = "account_list";
    /**
     * Holds the JSON written by SavaParams: the account name plus the request that logged it in.
     */
    private static final String KEY_RELOGIN = "relogin_token";
    /**
     * Reported to the observer when no reply arrived at all.
     */
    private static final int CODE_NO_RESPONSE = 1001;
    /**
     * Reported when a reply came but could not be read.
     */
    private static final int CODE_BAD_RESPONSE = 1003;
    /**
     * The whole text must match, so "+12345" passes while "1234" (four digits) and "12a45" fail.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

    /** Set by the web page dialog when it takes a back key, so the dialog under it skips it. */
    private boolean closeWebView = false;

    /**
     * The first check skips the lock once the instance exists; the second check stops two threads
     * that both passed the first from creating two instances.
     */
    public static CommonUtils getInstance() {
        if (instance == null) {
            synchronized (CommonUtils.class) {
                if (instance == null) {
                    instance = new CommonUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Application meta-data as text, "" when absent.
     */
    public static String getManifestMeta(Context context, String key) {
        try {
            // Without GET_META_DATA, metaData would be null. Non-text values come back as text, so
            // an integer 123 gives "123"; a missing package or key gives "".
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An asset file's text, trimmed; "" when absent.
     */
    public static String ReadAssets(Context context, String name) {
        // The stream is closed in every case. trim drops a trailing newline; a missing asset
        // raises IOException and yields "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Account calls share this one endpoint and are told apart by their func field, as
     * initDynamicInfo's func=init shows.
     */
    public static String getRequestUrl() {
        return Constant.Base_URL + "/single/account";
    }

    public static String getRequestOrder() {
        return Constant.Base_URL + "/single/charge";
    }

    public static String getRequestGoogleCallBack() {
        return Constant.Base_URL + "/single/googlepay";
    }

    /**
     * The form body: data = Base64(AES/ECB of the params' JSON, key APP_KEY), sign = md5(data + APP_KEY).
     */
    public static String getAESsign(Map<String, Object> params) {
        try {
            // Field order in the JSON follows the map's iteration order.
            String json = new JSONObject(params).toString();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is APP_KEY's UTF-8 bytes, which AES accepts only at 16, 24 or 32 bytes; any
            // other length fails here and surfaces as the IllegalStateException below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.APP_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // NO_WRAP keeps line breaks out of the form field.
            String data = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            byte[] md5 = MessageDigest.getInstance("MD5").digest((data + Constant.APP_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            // Masking with 0xff stops negative bytes from sign-extending, and %02x keeps leading
            // zeros, so 0x0a becomes "0a" and the sign is always 32 hex characters.
            for (byte b : md5) {
                sign.append(String.format("%02x", b & 0xff));
            }
            // Base64 text can contain +, / and =, which form decoding would change, so data is
            // URL-encoded. The sign is plain hex and needs no encoding; it is computed over the
            // unencoded data.
            return "data=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + sign;
        } catch (Exception e) {
            // Every signing failure reaches the caller as an unchecked exception.
            throw new IllegalStateException("request signing failed", e);
        }
    }

    /**
     * Reads the server's {code, msg, data} reply into an AccountInfo; data is never null.
     */
    public static AccountInfo encodeAccountInfo(byte[] body) throws JSONException {
        // Throws JSONException when the body is not a JSON object; callers catch it.
        JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
        AccountInfo info = new AccountInfo();
        // A missing code becomes -1, which never equals the success code 1.
        info.setCode(o.optInt("code", -1));
        info.setMsg(o.optString("msg", ""));
        JSONObject d = o.optJSONObject("data");
        // An empty object lets every read below fall back to its default: "" for text and 0 for
        // numbers.
        if (d == null) {
            d = new JSONObject();
        }
        AccountInfo.Data data = new AccountInfo.Data();
        data.setPlayers_id(d.optString("players_id", ""));
        data.setAccount(d.optString("account", ""));
        data.setPassword(d.optString("password", ""));
        data.setToken(d.optString("token", ""));
        data.setTick(d.optInt("tick"));
        data.setIs_phone(d.optString("is_phone", ""));
        data.setIs_verify(d.optInt("is_verify"));
        data.setAge(d.optInt("age"));
        data.setPi(d.optString("pi", ""));
        data.setLogin_type(d.optString("login_type", ""));
        data.setIs_alert_email(d.optString("is_alert_email", ""));
        data.setIs_email(d.optString("is_email", ""));
        data.setIs_inner(d.optString("is_inner", ""));
        data.setIs_open_float(d.optString("is_open_float", ""));
        data.setIs_register(d.optInt("is_register"));
        info.setData(data);
        return info;
    }

    /**
     * Reads the server's order reply into a PayInfo; data is never null.
     */
    public static PayInfo encodePayInfo(byte[] body) throws JSONException {
        JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
        PayInfo info = new PayInfo();
        info.setCode(o.optInt("code", -1));
        info.setMsg(o.optString("msg", ""));
        JSONObject d = o.optJSONObject("data");
        if (d == null) {
            d = new JSONObject();
        }
        PayInfo.Data data = new PayInfo.Data();
        data.setOrdernum(d.optString("ordernum", ""));
        data.setMoney(d.optString("money", ""));
        data.setPlayer_id(d.optString("player_id", ""));
        data.setProduct_id(d.optString("product_id", ""));
        data.setUrl(d.optString("url", ""));
        info.setData(data);
        return info;
    }

    /**
     * Posts func=init; code 1 hands the config to DGG_SDK.setDynamicInfo. The observer hears the
     * server's code and message, 1001 without a reply, or 1003 for an unreadable one.
     */
    public static void initDynamicInfo() throws IOException {
        // The device fields come first, and func is then added to the same map.
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "init");
        HttpUtils.httpPostStringAsync(getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                int code;
                String msg;
                try {
                    // There are three outcomes. No reply gives 1001 with the network-error text. A
                    // non-200 status is passed on as the code, so a 502 reply reports 502. A 200
                    // reply reports the server's own code and msg.
                    if (httpResponse == null) {
                        code = CODE_NO_RESPONSE;
                        msg = networkError();
                    } else if (httpResponse.getResponseCode() != 200) {
                        code = httpResponse.getResponseCode();
                        msg = "httpResponse.getResponseCode() != 200";
                    } else {
                        JSONObject o = new JSONObject(new String(httpResponse.getResponseBody(), StandardCharsets.UTF_8));
                        code = o.optInt("code", -1);
                        msg = o.optString("msg", "");
                        // With code 1, data must be present: {"code":1} alone throws from
                        // getJSONObject and is reported as 1003, not 1.
                        if (code == 1) {
                            DGG_SDK.getInstance().setDynamicInfo(readDynamicInfo(o.getJSONObject("data")));
                        }
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("initDynamicInfo", e);
                    code = CODE_BAD_RESPONSE;
                    msg = String.valueOf(e.getMessage());
                }
                // The observer hears every outcome, on the main thread.
                if (DGG_SDK.getInstance().mObserver != null) {
                    DGG_SDK.getInstance().mObserver.OnInitNotify(code, msg);
                }
            }
        });
    }

    private static DynamicInfo readDynamicInfo(JSONObject d) {
        DynamicInfo info = new DynamicInfo();
        // optString without a default gives "" for missing keys.
        info.setBg_logo(d.optString("bg_logo"));
        info.setFb_fans(d.optString("fb_fans"));
        info.setFloat_hide_logo(d.optString("float_hide_logo"));
        info.setFloat_logo(d.optString("float_logo"));
        info.setSm_logo(d.optString("sm_logo"));
        info.setIs_change(d.optString("is_change"));
        info.setOpenfbpageurl(d.optString("openfbpageurl"));
        info.setPhone(d.optString("phone"));
        info.setQq(d.optString("qq"));
        info.setQq_group(d.optString("qq_group"));
        info.setProtocol(d.optString("protocol"));
        // Missing arrays become empty lists, never null.
        info.setLointype(toList(d.optJSONArray("lointype")));
        info.setCs(toList(d.optJSONArray("cs")));
        // The comment block is optional; when it is absent, no CommentInfo is set.
        JSONObject c = d.optJSONObject("comment");
        if (c != null) {
            CommentInfo comment = new CommentInfo();
            comment.setTitle(c.optString("title"));
            comment.setContent(c.optString("content"));
            // The server key "support" is stored through setSuport.
            comment.setSuport(c.optString("support"));
            comment.setThank(c.optString("thank"));
            info.setCommentInfo(comment);
        }
        return info;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array yields an empty list; non-text elements are added as their text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static String networkError() {
        // Needs DGG_SDK.mContext to be set.
        return DGG_SDK.mContext.getString(MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_network_error"));
    }

    /**
     * False, with a toast, for an empty account, a type-2 account that is no phone number, or a
     * password outside 6 to 16 characters.
     */
    public static boolean checkAccountInfo(String account, String password, int type) {
        String tip = null;
        // Type 2 requires the phone format; any other type only needs a non-empty account.
        if (TextUtils.isEmpty(account) || (type == 2 && !isPhone(account))) {
            tip = "pt_please_input_account_hide";
        } else if (password == null || password.length() < 6 || password.length() > 16) {
            tip = "pt_password_length_min";
        }
        if (tip == null) {
            return true;
        }
        // Without a context no toast is shown, but the check still fails.
        if (DGG_SDK.mContext != null) {
            Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, tip), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * A phone number: 5 to 15 digits with an optional leading "+".
     */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * The saved account names, newest first, in a new list.
     */
    public List<String> getSaveAccountList() {
        // A fresh list on every call, so changing it does not change storage; updateAccountToSp
        // writes changes back.
        List<String> list = new ArrayList<>();
        if (DGG_SDK.mContext == null) {
            return list;
        }
        try {
            // The "[]" default gives an empty list when nothing is saved. If the stored text is
            // not a JSON array, the error is logged and the list returned holds what was read so
            // far.
            JSONArray array = new JSONArray((String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, KEY_ACCOUNT_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            DGGLogUtils.e("getSaveAccountList", e);
        }
        return list;
    }

    /**
     * The newest saved account and its password, empty text when none is saved.
     */
    public AccountInfo getLastLoginAccount() {
        AccountInfo info = new AccountInfo();
        AccountInfo.Data data = new AccountInfo.Data();
        List<String> list = getSaveAccountList();
        // Index 0 is the newest account, because updateAccountToSp inserts at the front.
        String account = list.isEmpty() ? "" : list.get(0);
        data.setAccount(account);
        // The password is stored under the account name itself as the key.
        data.setPassword(account.isEmpty() ? "" : (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, account, ""));
        info.setData(data);
        return info;
    }

    /**
     * Puts the account first in the saved list with its password under the account's own key, or
     * with delete removes both.
     */
    public void updateAccountToSp(String account, String password, boolean delete) {
        // Nothing is stored without a context or an account name.
        if (DGG_SDK.mContext == null || TextUtils.isEmpty(account)) {
            return;
        }
        List<String> list = getSaveAccountList();
        // Removing first avoids duplicates: with [b, a] saved, saving a gives [a, b].
        list.remove(account);
        if (delete) {
            // A delete removes the password key and leaves the account out of the list.
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, account, null);
        } else {
            list.add(0, account);
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, account, password == null ? "" : password);
        }
        // The list is written back in both cases.
        SharedPreferencesUtils.setParam(DGG_SDK.mContext, KEY_ACCOUNT_LIST, new JSONArray(list).toString());
    }

    /**
     * Stores relogin_token: the account name and the request that logs it in again.
     */
    public static void SavaParams(String account, Map<String, Object> params) {
        try {
            JSONObject token = new JSONObject();
            // The key spellings "acount_name" and "params" are what AutoAccount is asked for, so
            // they must stay as written.
            token.put("acount_name", account);
            // The params are nested as JSON text inside the token; getParams parses them back into
            // a map.
            token.put("params", new JSONObject(params).toString());
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, KEY_RELOGIN, token.toString());
        } catch (JSONException e) {
            DGGLogUtils.e("SavaParams", e);
        }
    }

    /**
     * Reads "acount_name" or "params" out of a relogin token, "" when there is none.
     */
    public static String AutoAccount(String key, String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        try {
            // A missing key gives "" as well.
            return new JSONObject(token).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The request map again from its JSON text (empty when there is none).
     */
    public static HashMap<String, Object> getParams(String text) {
        HashMap<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(text);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON types: numbers come back as Integer, Long or Double, and
                // nested objects as JSONObject.
                map.put(key, o.get(key));
            }
        } catch (JSONException e) {
            DGGLogUtils.e("getParams", e);
        }
        return map;
    }

    /**
     * Posts the saved login request with fresh device info. On code 1 it stores the account,
     * saves the token again, closes the SDK screens and tells the observer; otherwise it shows the
     * message and the login screen.
     */
    public static void Autologin(final Activity activity, final Map<String, Object> params) {
        // The caller's map is copied, then fresh device fields overwrite any saved fields with the
        // same names.
        HashMap<String, Object> request = new HashMap<>(params);
        request.putAll(MobileInfoUtil.getPhoneMap());
        HttpUtils.httpPostStringAsync(getRequestUrl(), request, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo info = null;
                try {
                    // Only an HTTP 200 reply is parsed; any other status leaves info null.
                    if (httpResponse != null && httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        info = encodeAccountInfo(httpResponse.getResponseBody());
                    }
                } catch (JSONException e) {
                    DGGLogUtils.e("Autologin", e);
                }
                if (info != null && info.getCode() == 1) {
                    DGG_SDK.getInstance().setPTAccountInfo(info);
                    String account = info.getData().getAccount();
                    // The saved account list changes only when the request carried a password.
                    if (params.get("password") != null) {
                        getInstance().updateAccountToSp(account, String.valueOf(params.get("password")), false);
                    }
                    // The original params are saved, without the device fields, so the next
                    // automatic login adds fresh ones.
                    SavaParams(account, params);
                    if (activity != null) {
                        DGG_SDK.getInstance().closeAllFragment(activity.getFragmentManager());
                    }
                    // The observer hears the login before loginSuccess runs.
                    if (DGG_SDK.getInstance().mObserver != null) {
                        DGG_SDK.getInstance().mObserver.OnLoginNotify(info);
                        DGG_SDK.getInstance().loginSuccess(activity, info);
                    }
                    return;
                }
                // When no activity is given, the SDK's stored context shows the toast.
                Context context = activity != null ? activity : DGG_SDK.mContext;
                // When info is null (no reply, a non-200 status or an unreadable body), the
                // network-error text is used; a server-side failure shows the server's own msg.
                String msg = info != null ? info.getMsg() : networkError();
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                // Every failure ends on the login screen, so the user can log in by hand.
                DGG_SDK.showFragment(activity, "login_fragment", new PTLoginFragment());
            }
        });
    }

    /**
     * Saves the view as a PNG under the SDK folder (the account card of a new account).
     */
    public static void screenshot(View view, Activity activity) {
        if (view == null) {
            DGGLogUtils.e("screenshot: no view");
            return;
        }
        // A view that was never laid out reports 0 here. It is then measured with no limits and
        // laid out at its natural size.
        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 || h == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
            view.layout(0, 0, w, h);
        }
        // If the view still has no size, nothing is saved.
        if (w == 0 || h == 0) {
            DGGLogUtils.e("screenshot: empty view");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(DGG_SDK.getInstance().getPthySdcardDir());
        // The name carries the current time in milliseconds, so each call writes a new file.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        // The folder is created if needed; if it cannot be created, the write below fails and is
        // logged.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DGGLogUtils.e("screenshot", e);
            return;
        }
        DGGLogUtils.d("screenshot saved: " + file.getPath());
        if (activity != null) {
            // Scanning makes the new image visible to gallery apps.
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        }
    }

    /**
     * Reads the advertising id off the main thread and hands it to DGG_SDK.setGaid.
     */
    public void getGAID(final Context context) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, hence the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // A null id is not stored.
                    if (id != null) {
                        DGG_SDK.getInstance().setGaid(id);
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("getGAID", e);
                }
            }
        }).start();
    }

    public boolean isCloseWebView() {
        return closeWebView;
    }

    /**
     * Nothing in this class resets the flag; it stays true until setCloseWebView(false) is called.
     */
    public void setCloseWebView(boolean closeWebView) {
        this.closeWebView = closeWebView;
    }
}
