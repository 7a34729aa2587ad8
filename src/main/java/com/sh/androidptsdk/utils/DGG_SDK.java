/*
 * A process-wide singleton that a game uses as the SDK's entry point. Initialization stores the
 * Activity context, game and market ids, orientation and storage directory, sets up the image
 * loader, and configures third-party login, analytics and billing helpers from manifest metadata.
 * The singleton then holds the logged-in account, the dynamic config and flags such as auto-login.
 * doLogin reads these to choose between a loading dialog and a login dialog, and loginSuccess and
 * doLoginOut change them. doPayVersion posts an order to the server and sends the reply to a web
 * page or to Google Play billing, reporting results through the DGGObserver. Initialization must
 * run first, because many methods read the static mContext and the helpers it creates.
 */
package com.sh.androidptsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.sh.androidptsdk.BuildConfig;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.common.entity.RequestPayInfo;
import com.sh.androidptsdk.common.othersdk.AppsflyerUtils;
import com.sh.androidptsdk.common.othersdk.FirebaseReportUtils;
import com.sh.androidptsdk.common.othersdk.Kakao.KaKaoLoginHelper;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookShareCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleInstallReferrer;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.sh.androidptsdk.common.othersdk.googlepay.GooglePayHelper;
import com.sh.androidptsdk.common.othersdk.line.LineLoginHelper;
import com.sh.androidptsdk.common.othersdk.naverLogin.NaverLoginHelper;
import com.sh.androidptsdk.common.permissiongen.PermissionGen;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.fragment.PTLoadingAnimFragment;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.fragment.PTWebViewFragment2;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Per-session state (account, ids, flags) lives in instance fields, while the context is static so
 * that anonymous callbacks and static helpers can reach it through DGG_SDK.mContext.
 */
public class DGG_SDK {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile DGG_SDK instance;
    /**
     * Stays null until PTSetObserver is called. The 6002 failure paths in doPayVersion check it
     * for null before calling it, and doLoginOut does the same before OnSwitchAccount.
     */
    public DGGObserver mObserver = null;
    /**
     * Starts true. doLoginOut sets it to false, so a doLogin after logout skips the auto-login
     * branch and shows the login form.
     */
    private boolean isAutoLogin = true;
    /**
     * Guards the auto-login branch of doLogin: doLogin clears it before showing the loading
     * dialog, and loginSuccess sets it back to true.
     */
    private boolean shouldLoign = true;
    private String af_id = "";
    private String gaid = "";
    /**
     * Set from the account's is_inner in loginSuccess. purchase reports to AppsFlyer only when
     * this equals "0", so nothing is reported while it holds its initial empty value.
     */
    private String inner = "";
    private String GoogleInstallParam = "";

    public void setMsub_channel(String msub_channel) {
        this.msub_channel = msub_channel;
    }

    /**
     * Filled in Initialization from the agent.txt asset and returned by getSub_Channel. It stays
     * null if Initialization fails before that step.
     */
    private String msub_channel;

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

     /**
     * 当前手游SDK版本号
     */
    public String getSdkVersionName() {
        // Fixed string that goes with the version code 3 returned below.
        return "1.0.0.3";
    }

    public int getSdkVersionCode() {
        return 3;
    }

    public void setShouldLoign(boolean shouldLoign) {
        this.shouldLoign = shouldLoign;
    }

    public void setAf_id(String af_id) {
        this.af_id = af_id;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setInner(String inner) {
        this.inner = inner;
    }

    /**
     * Replaces the singleton without locking. Later getInstance calls return the object passed
     * here, and passing null makes the next getInstance build a new one.
     */
    public static void setInstance(DGG_SDK instance_) {
        instance = instance_;
    }

    public void setGoogleInstallParam(String googleInstallParam_) {
        GoogleInstallParam = googleInstallParam_;
    }

    public static DGG_SDK getInstance() {
        // The unlocked check skips synchronization once the instance exists. The check repeated
        // inside the lock keeps two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (DGG_SDK.class) {
                if (instance == null) {
                    instance = new DGG_SDK();
                }
            }
        }
        return instance;
    }

    /**
     * Has an empty body. The sub-channel is actually stored through setMsub_channel.
     */
    public void setSub_Channel() {
    }

    /**
     * 上下文
     */
    public static Context mContext;
    /**
     * 游戏ID
     */
    private String mGameId = "";
    /**
     * 渠道ID
     */
    private String mMarket_id = "";
    /**
     * 当前screen 方向
     */
    private int mOrientation = 0;
    /**
     * 账号信息
     */
    private AccountInfo mPTAccountInfo = null;
    /**
     * SDK sdcard路径
     */
    public String mPthySdcardDir = "/mnt/sdcard/pthy";

    /**
     * 动态配置
     */
    private DynamicInfo dynamicInfo;

    /**
     * 初始化参数：游戏ID,渠道ID
     */
    public void Initialization(Context context, String gameId, String market_id, int orientation) {
        // The whole setup is wrapped in one try. An exception is printed and the remaining steps
        // are skipped, so fields set later, such as googlePayHelper and firebaseReportUtils, can
        // stay null.
        try {
            // The static context is assigned first because CheckFirstEnter below is passed
            // mContext.
            mContext = context;
            CommonUtils.getInstance().getGAID(context);
            // The SDK is flagged as initialized before any config is read, so isInitSdk returns
            // true even if a later step throws.
            getInstance().setInitSdk(true);
            // The manifest meta "domain" overrides the base URL only when it is non-empty.
            // Otherwise Constant keeps its existing base URL.
            if(!TextUtils.isEmpty(CommonUtils.getManifestMeta(context,"domain"))){
                Constant.setBase_URL(CommonUtils.getManifestMeta(context,"domain"));
            }
            getInstance().mGameId = gameId;
            getInstance().mMarket_id = market_id;
            getInstance().setMsub_channel(CommonUtils.ReadAssets(context,"agent.txt"));
            getInstance().setOrientation(orientation);

            // Runs before the storage directory is set. It only touches shared preferences,
            // AppsFlyer and the install referrer.
            CheckFirstEnter(mContext);
            // Must come before initImageLoader, which builds its disk cache path from
            // getPthySdcardDir.
            getInstance().setPthySdcardDir(getDir(context));
            initImageLoader(context);

            //initial appsflyers util
            final String AF_DEVKEY = CommonUtils.getManifestMeta(context, "AppsFlyerDevKey");
            DGGLogUtils.d("AF_DEVKEY = " + AF_DEVKEY);
            // AppsFlyer tracking and conversion start only when an AppsFlyerDevKey meta value is
            // configured.
            if (!TextUtils.isEmpty(AF_DEVKEY)) {
                AppsflyerUtils.getInstance().startTracking(context, AF_DEVKEY);
                AppsflyerUtils.getInstance().conversion(context);
            }

            String FacebookAppID = CommonUtils.getManifestMeta(context, "FacebookAppID");
            // A Facebook callback manager is created and handed to FacebookSdk only when a
            // FacebookAppID meta value exists.
            if (!TextUtils.isEmpty(FacebookAppID)) {
                CallbackManager callbackManager = CallbackManager.Factory.create();
                FacebookSdk.setMcallbackManager(callbackManager);
            }
            // Unlike the optional helpers above, Kakao init runs unconditionally. It casts the
            // application context to android.app.Application.
            KaKaoLoginHelper.init((android.app.Application) context.getApplicationContext());

            // registerRePort and uploadData call this helper, so they depend on Initialization
            // having reached this line.
            firebaseReportUtils = FirebaseReportUtils.getInstance(context.getApplicationContext());

            GoogleLoginHelper.setGoogleServerClientId(CommonUtils.getManifestMeta(context, "Google_Web_ClientId"));
            DGGLogUtils.d("google_client_id = " + CommonUtils.getManifestMeta(context, "Google_Web_ClientId"));

            // The Google Play branch of doPayVersion uses this helper. It is built with the
            // context cast to Activity.
            googlePayHelper = new GooglePayHelper((Activity) context);

            CommonUtils.initDynamicInfo();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * SDK目录：API 29及以上用应用私有目录，否则按读存储权限选外部存储或缓存目录
     */
    public String getDir(Context context){
        // For example, for a package com.example.game on API 29 or higher, the result is <external
        // files dir>/.pthy/com.example.game. Every branch ends in ".pthy" followed by the package
        // name.
        String path ;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            path=context.getExternalFilesDir("")+ File.separator + ".pthy"+File.separator + context.getPackageName();
        }else {
            // Below API 29, the shared external storage root is used only when
            // READ_EXTERNAL_STORAGE is granted. Otherwise the app's external cache directory is
            // used.
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                path = Environment.getExternalStorageDirectory().getPath()+File.separator+ ".pthy"+File.separator +context.getPackageName();
            }else {
                path = context.getExternalCacheDir()+ File.separator
                        + ".pthy"+File.separator  + context.getPackageName();
            }
        }

        DGGLogUtils.d("file path = " + path);
        return path;
    }

    private void requestPermissions() {
        // Request code 3002 identifies the result of this permission prompt when PermissionGen
        // delivers it.
        PermissionGen.with((Activity) mContext).addRequestCode(3002)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK
                )
                .request();
    }


    private void initImageLoader(Context context) {
        // Cached images are written to an imgCache folder inside the SDK directory chosen by
        // getDir.
        File sdcard = new File(getPthySdcardDir() + File.separator + "imgCache");
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext());
        // Five loader threads run at priority NORM_PRIORITY - 2. LIFO loads the most recently
        // requested images first.
        builder.threadPoolSize(5);
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in memory, rather than a separate bitmap for
        // each target view size.
        builder.denyCacheImageMultipleSizesInMemory();
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.memoryCache(new LruMemoryCache(3 * 1024 * 1024));
        builder.memoryCacheSize(5 * 1024 * 1024);
        builder.memoryCacheSizePercentage(50);
        // The disk cache is an UnlimitedDiskCache rooted at imgCache. A 50 MB size and a 350-file
        // count are also passed to the builder.
        builder.diskCache(new UnlimitedDiskCache(sdcard));
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.diskCacheFileCount(350);

        // Cached files are named by the MD5 hash of the image URI, which keeps file names free of
        // URL characters.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.imageDownloader(new BaseImageDownloader(context
                .getApplicationContext()));
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // Verbose loader logging is enabled only in debug builds of the SDK.
        if (BuildConfig.DEBUG) {
            builder.writeDebugLogs();
        }
        // ImageLoader is a global singleton, and this init must run before any display call uses
        // it.
        ImageLoader.getInstance().init(builder.build());
    }

    public DisplayImageOptions getImgOptions(String showImageForEmptyUri, String showImageOnFail) {
        // The two drawable names are resolved to resource ids through MResource using mContext, so
        // the options need Initialization to have run. RGB_565 uses 2 bytes per pixel instead of
        // 4, and power-of-two sampling shrinks large images by factors such as 2 or 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(MResource.getIdByName(mContext, MResource.drawable, showImageForEmptyUri))
                .showImageOnFail(MResource.getIdByName(mContext, MResource.drawable, showImageOnFail))
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }


    //0、1为debug   2为release
    private int ptSdkEnv = 2;

    public boolean isDebugEnv() {
        return ptSdkEnv == 0 || ptSdkEnv == 1;
    }

    private void setDebugEnv(int env) {
        ptSdkEnv = env;
        // Passes the debug flag to the logger, so log output follows the environment value.
        DGGLogUtils.setIsDebug(isDebugEnv());
    }

    private boolean isInitSdk;

    public void setInitSdk(boolean initSdk) {
        isInitSdk = initSdk;
    }

    public boolean isInitSdk() {
        return isInitSdk;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }
    public boolean isShouldLoign() {
        return shouldLoign;
    }
    public void doLogin() {
        // Auto-login needs two things: AutoAccount must return a non-empty value for key
        // "acount_name" given the stored relogin_token (default ""), and the auto-login flag must
        // be on. If both hold but shouldLoign is false, neither dialog is shown.
        if (!TextUtils.isEmpty(CommonUtils.AutoAccount("acount_name", (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "relogin_token", "")))
                && getInstance().isAutoLogin()) {
            if (isShouldLoign()) {
                DGGLogUtils.d("自动登录");
                // Cleared before the loading dialog is added, so repeated doLogin calls don't
                // stack loading dialogs until loginSuccess resets the flag.
                getInstance().setShouldLoign(false);
                showFragment((Activity) mContext, "loading_fragment", new PTLoadingAnimFragment());
            }

        } else if(mContext != null){
            // Without a usable stored token, or after logout, the login form is shown, but only if
            // a context exists.
            showFragment((Activity) mContext, "login_fragment", new PTLoginFragment());
        }
    }


    /**
     * add fragment
     */
    public static void showFragment(Activity activity, String tag, DialogFragment fragment) {
        // Failures such as committing after the activity saved its state are caught and logged, so
        // the call never throws to the game.
        try {
            if (activity != null) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is added without a container, so a DialogFragment shows as a
                // dialog. The back stack entry uses the same tag, so Back pops it.
                fragmentTransaction.add(fragment, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.show(fragment).commit();

            } else {
                DGGLogUtils.e("showFragment error, activity == null");
            }

        } catch (Exception e) {
            DGGLogUtils.e("showFragment", e);
        }

    }

    /**
     * hide fragment
     */
    public static void hideFragment(FragmentManager fragmentManager, String tag) {
        try {
            // Looks the fragment up by tag. When none is attached, nothing happens.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            // Only a fixed message is logged on failure; the exception itself is not.
            DGGLogUtils.d("hideFragment");
        }

    }

    /**
     * 关闭所有的Fragment
     */
    public void closeAllFragment(FragmentManager fragmentManager) {
        // Each tag is removed on its own, and any tag with no attached fragment is simply skipped.
        hideFragment(fragmentManager, "loading_fragment");
        hideFragment(fragmentManager, "reg_fragment");
        hideFragment(fragmentManager, "main_fragment");
        hideFragment(fragmentManager, "login_fragment");
        hideFragment(fragmentManager, "phone_reg_fragment");
        hideFragment(fragmentManager, "agree_real_fragment");
        hideFragment(fragmentManager, "bindemail_fragment");
        hideFragment(fragmentManager, "reg_fragment");
        hideFragment(fragmentManager, "screenshot_fragment");



        // The float ball is shown only for a successful login whose is_open_float is exactly "1".
        // Any other value hides it.
        if (isLoginSucc() && getInstance().getPTAccountInfo().getData().getIs_open_float().equals("1")) {
            FloatBallUtils.getInstance().setFloatballVisible(true);
        }else {
            FloatBallUtils.getInstance().setFloatballVisible(false);
        }
    }

    public void PTSetObserver(DGGObserver observer) {
        mObserver = observer;
    }



    /**
     * 设置账号信息
     */
    public void setPTAccountInfo(AccountInfo accountInfo) {
        mPTAccountInfo = accountInfo;
    }

    /**
     * Logout clears the account, turns off auto-login, hides the float ball, notifies the observer
     * with OnSwitchAccount, and then signs out of third-party providers.
     */
    public void doLoginOut() {
        mPTAccountInfo = null;
        getInstance().setAutoLogin(false);
        FloatBallUtils.getInstance().setFloatballVisible(false);
        if (getInstance().mObserver != null) {
            getInstance().mObserver.OnSwitchAccount();
        }
        threeloginout();

    }

    public void threeloginout() {
        // Facebook and Google sign-out always run. Naver runs only when both its client id and
        // secret are configured, and Kakao only when its app key is.
        FacebookSdk.logout();
        GoogleLoginHelper.signOut();

        final String Naver_ClientID = CommonUtils.getManifestMeta(mContext, "Naver_ClientID");
        final String Naver_Client_Secret = CommonUtils.getManifestMeta(mContext, "Naver_Client_Secret");
        if (!TextUtils.isEmpty(Naver_ClientID) && !TextUtils.isEmpty(Naver_Client_Secret)) {
            NaverLoginHelper.loginout();
        }

        final String KAKAO_APP_KEY = CommonUtils.getManifestMeta(mContext, "KAKAO_APP_KEY");
        if (!TextUtils.isEmpty(KAKAO_APP_KEY)) {
            KaKaoLoginHelper.loginout();
        }
    }

    /**
     * 判断登录是否成功
     */
    public boolean isLoginSucc() {
        // A login counts only when an account exists, its code is 1 and its token is non-empty.
        // The null check comes first, so no field of a null account is read.
        return getPTAccountInfo() != null && getPTAccountInfo().getCode() == 1 && !TextUtils.isEmpty(getPTAccountInfo().getData().getToken());
    }


    /**
     * 获取账号信息
     */
    public AccountInfo getPTAccountInfo() {
        return mPTAccountInfo;
    }

    /**
     * 获取当前游戏ID
     */
    public String getGameId() {
        return mGameId;
    }

    /**
     * 获取当前平台MarketId
     */
    public String getMarket_id() {
        return mMarket_id;
    }

    /**
     * 获取当前游戏横竖屏对应值
     */
    public int getOrientation() {
        return mOrientation;
    }


    /**
     * SDK路径
     */
    public void setPthySdcardDir(String value) {
        mPthySdcardDir = value;
    }

    public String getPthySdcardDir() {
        return mPthySdcardDir;
    }


    public String getSub_Channel() {

        return msub_channel;
    }

    public void setOrientation(int value) {
        mOrientation = value;
    }

    private FirebaseReportUtils firebaseReportUtils;
    /**
     * 设置动态配置并初始化悬浮球
     */
    public void setDynamicInfo(DynamicInfo info) {
        // Every call starts a new thread to initialize the float ball.
        dynamicInfo = info;

        new Thread(new Runnable() {
            @Override
            public void run() {
                FloatBallUtils.getInstance().initFloatBall();
            }
        }).start();
    }

    public DynamicInfo getDynamicInfo() {
        return dynamicInfo;
    }

    public void onAttachedToWindow() {
        FloatBallUtils.getInstance().onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        FloatBallUtils.getInstance().onDetachedFromWindow();
    }

    public void onDestroy() {
        FloatBallUtils.getInstance().onDestroy();
    }

    /**
     * 登录成功后上报注册/登录事件
     */
    public void loginSuccess(Context context, AccountInfo ptAccountInfo) {
        // Replies whose code is not 1 are ignored. A new account (is_register == 1) reports
        // registration before login. Setting shouldLoign to true lets doLogin auto-login again.
        if (ptAccountInfo.getCode() != 1) {
            return;
        }
        // The account's is_inner decides whether purchase() reports to AppsFlyer.
        getInstance().setInner(ptAccountInfo.getData().getIs_inner());
        // is_register == 1 marks a new account. The "" prefix turns the numeric player id into a
        // string, so an id of 1024 is reported as "1024".
        if (ptAccountInfo.getData().getIs_register() == 1) {
            registerRePort(context, "" + ptAccountInfo.getData().getPlayers_id());
        }
        loginRePort(context, "" + ptAccountInfo.getData().getPlayers_id());
        getInstance().setShouldLoign(true);
    }

    /**
     * 开始支付
     */

    private GooglePayHelper googlePayHelper;

    /**
     * Creates a server order and then pays either on a web page or through Google Play. It returns
     * silently without a context, a request or a logged-in account. An order that can't be made
     * (no reply, a non-200 reply, a server code other than 1, a parse failure) is reported to the
     * observer as 6002.
     */
    public void doPayVersion(final RequestPayInfo ptRequestPayInfo) {
        try {
            if (mContext == null) {
                DGGLogUtils.e("mContext = null,请检查！");
                return;
            }
            if (ptRequestPayInfo == null) {
                DGGLogUtils.e("ptRequestPayInfo = null,请检查！");
                return;
            }
            if (getInstance().getPTAccountInfo() == null) {
                DGGLogUtils.e("请先登陆,请检查！");
                return;
            }
            // Starts from the device info map, then adds the order fields below.
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();

            params.put("func", "order");
            params.put("cp_order_num", ptRequestPayInfo.getOrderId());
            params.put("account", getInstance().getPTAccountInfo().getData().getAccount());
            params.put("server", ptRequestPayInfo.getServerId());
            params.put("player_id", getInstance().getPTAccountInfo().getData().getPlayers_id());
            params.put("role_id", ptRequestPayInfo.getRoleId());
            params.put("role_name", ptRequestPayInfo.getRoleName());
            params.put("gold", ptRequestPayInfo.getGold());
            params.put("money", ptRequestPayInfo.getMoney());
            params.put("product", ptRequestPayInfo.getProduct());
            params.put("cp_ext", ptRequestPayInfo.getCpExtend());
            params.put("version", ptRequestPayInfo.getVersion());
            params.put("product_id", ptRequestPayInfo.getProductId());


            DGGLogUtils.d("getorder   domain=" + Constant.Base_URL + "/single/charge" +
                    "      param=" + params.toString());

            // The params go through CommonUtils.getAESsign before the post. The server reply
            // arrives asynchronously in onPostGet.
            HttpUtils.httpPostString(CommonUtils.getRequestOrder(),
                    CommonUtils.getAESsign(params),
                    new HttpUtils.HttpListener() {

                        @Override
                        protected void onPostGet(HttpResponse httpResponse) {
                            super.onPostGet(httpResponse);

                            PayInfo payInfo = new PayInfo();
                            // A single PayBackInfo per order is filled in and sent to the observer
                            // by whichever branch finishes.
                            final PayBackInfo ptPayBackInfo = new PayBackInfo();

                            try {
                                if (httpResponse != null) {
                                    // The body is logged before the status check. If reading it
                                    // throws, the catch below reports 6002.
                                    DGGLogUtils.d("httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));

                                    if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        payInfo = CommonUtils.encodePayInfo(httpResponse.getResponseBody());
                                        if (payInfo.getCode() == 1) {
                                             // A web URL takes priority over a product id. When
                                             // the code is 1 but neither is present, neither
                                             // branch runs and the observer hears nothing.
                                             if (!TextUtils.isEmpty(payInfo.getData().getUrl())){
                                                //如果后台返回了网页的地址使用网页支付
                                                DGG_SDK.showFragment((Activity) DGG_SDK.mContext, "webview_fragment", PTWebViewFragment2.newInstance(payInfo.getData().getUrl(),
                                                        ptRequestPayInfo.getProductId(),"" +getInstance().getPTAccountInfo().getData().getPlayers_id(),""+ptRequestPayInfo.getMoney()));

                                            }else   if (!TextUtils.isEmpty(payInfo.getData().getProduct_id())) {
                                                final PayInfo finalPayInfo = payInfo;

                                                // The order number, product id, player id and money
                                                // come from the server's reply; only the grep type
                                                // comes from the game's request.
                                                googlePayHelper.startGooglePay(payInfo.getData().getOrdernum(), payInfo.getData().getProduct_id(),
                                                        payInfo.getData().getPlayer_id(), payInfo.getData().getMoney(),
                                                        ptRequestPayInfo.getGrepType(), new GooglePayHelper.PayListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // Success is reported as 9000, with the product id
                                                                // and money taken from the server order.
                                                                ptPayBackInfo.setCode(9000);
                                                                ptPayBackInfo.setProductId(finalPayInfo.getData().getProduct_id());
                                                                ptPayBackInfo.setMoney(finalPayInfo.getData().getMoney());
                                                                DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                                            }

                                                            @Override
                                                            public void onError(int code, String msg) {
                                                                // Billing errors pass the helper's own code and
                                                                // message straight to the observer.
                                                                ptPayBackInfo.setCode(code);
                                                                ptPayBackInfo.setMsg(msg);
                                                                DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                                            }
                                                        });
                                            }

                                        } else {
                                            // A server refusal shows its message as a toast, when
                                            // it has one, before it is reported as 6002.
                                            if (!TextUtils.isEmpty(payInfo.getMsg())) {
                                                Toast.makeText(DGG_SDK.mContext, payInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                            }
                                            ptPayBackInfo.setCode(6002);
                                            ptPayBackInfo.setMsg(payInfo.getMsg());
                                            if (DGG_SDK.getInstance().mObserver != null) {
                                                DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                            }
                                        }
                                    } else {
                                        // A non-200 HTTP status is reported as 6002 with a fixed
                                        // message.
                                        ptPayBackInfo.setCode(6002);
                                        ptPayBackInfo.setMsg("httpResponse.getResponseCode() != 200");
                                        if (DGG_SDK.getInstance().mObserver != null) {
                                            DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                        }
                                    }
                                } else {
                                    // A missing response is reported as 6002 with no message.
                                    ptPayBackInfo.setCode(6002);
                                    if (DGG_SDK.getInstance().mObserver != null) {
                                        DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                    }
                                }
                            } catch (Exception e) {
                                DGGLogUtils.e("doPayVersion", e);
                                // Parse or UI errors inside the callback also become 6002, using
                                // the exception's message.
                                ptPayBackInfo.setCode(6002);
                                ptPayBackInfo.setMsg(e.getMessage());
                                if (DGG_SDK.getInstance().mObserver != null) {
                                    DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            DGGLogUtils.e("doPayVersion", e);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result is forwarded to the Facebook, Google and Line helpers in turn.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        LineLoginHelper.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reports an AppsFlyer purchase event when inner is "0"
     */

    public void purchase(String productId_, String order_id_, String money_) {
        // For example, an account with is_inner "0" triggers an af_purchase event with quantity 1
        // and currency USD, while "1" or the initial empty value reports nothing.
        if (getInstance().getInner().equals("0")) {
            DGGLogUtils.d("appsflyer      =" + productId_ + "   " + order_id_);
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_content_type", "consume");
            eventValue.put("af_content_id", productId_);
            eventValue.put("af_orderid", order_id_);
            eventValue.put("af_revenue", money_);
            eventValue.put("af_quantity", 1);
            eventValue.put("af_currency", "USD");
            AppsflyerUtils.getInstance().logEvent(mContext, "af_purchase", eventValue);
        }
    }

    public void CheckFirstEnter(Context context) {

        // The first_enter preference defaults to "0" and is set to "1" right after, so the
        // af_login custom event and install referrer lookup run only while it is still "0".
        if (SharedPreferencesUtils.getParam(context, "first_enter", "0").equals("0")) {
            DGGLogUtils.d("first enter");
            String name = "af_login";
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("content", name);
            AppsflyerUtils.getInstance().customEvent(context, name, eventValue);
            SharedPreferencesUtils.setParam(context, "first_enter", "1");

            //firstenter ga install referrer
            GoogleInstallReferrer googleInstallReferrer=new GoogleInstallReferrer(context);
            googleInstallReferrer.connect();
        }

    }

    /**
     * A registration is sent to two services: AppsFlyer gets af_complete_registration and Firebase
     * gets sign_up, both with the same playerId.
     */
    public void registerRePort(Context context, String id) {

        //for appsflyer
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("playerId", id);
        AppsflyerUtils.getInstance().logEvent(context, "af_complete_registration", eventValue);

        //for firebase
        Bundle bundle = new Bundle();
        bundle.putString("playerId", id);
        firebaseReportUtils.report("sign_up", bundle);

    }

    /**
     * A login is reported only to AppsFlyer, not to Firebase.
     */
    public void loginRePort(Context context, String id) {

        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("playerId", id);
        AppsflyerUtils.getInstance().logEvent(context, "af_login", eventValue);

    }

    public void uploadData(Context context, String name) {
        String firebaseEventName = name;
        // Three AppsFlyer names are mapped to Firebase event names, and any other name passes
        // through unchanged. For example, "af_level_achieved" reaches Firebase as "level_up" while
        // AppsFlyer still gets "af_level_achieved".
        if (name.equals("af_achievement_unlocked")) {
            firebaseEventName = "unlock_achievement";
        }
        if (name.equals("af_tutorial_completion")) {
            firebaseEventName = "tutorial_complete";
        }
        if (name.equals("af_level_achieved")) {
            firebaseEventName = "level_up";
        }
        firebaseReportUtils.report(firebaseEventName);

        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("content", name);
        // AppsFlyer always receives the original name, with the same name also stored under the
        // "content" key.
        AppsflyerUtils.getInstance().customEvent(context, name, eventValue);
    }

    public void OpenFbPage(Context context) {
        // A null context returns silently, without opening the Facebook page.
        if (context == null) {
            return;
        }
        FacebookSdk.OpenFbPage(context);
    }

    public void showComment(Activity activity_) {
        // A null activity returns silently, without showing the Google Play dialog.
        if (activity_ == null) {
            return;
        }
        GoogleLoginHelper.showGooglePlayDialog(activity_);

    }

    public void facebookshareImg(Activity activity_, Bitmap imgbitmap, FacebookShareCallback callback) {
        // A null activity returns silently. Otherwise the bitmap and callback go to
        // FacebookSdk.shareimg.
        if (activity_ == null) {
            return;
        }
        FacebookSdk.shareimg(activity_, imgbitmap,callback);
    }

    public String getAf_id() {
        return af_id;
    }

    public String getGaid() {
        return gaid;
    }


    /**
     * Returns the value set by loginSuccess from is_inner, or "" before any login.
     */
    public String getInner() {
        return inner;
    }


    public String getGoogleInstallParam() {
        return GoogleInstallParam;
    }


}
