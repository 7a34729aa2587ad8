/*
 * Wraps the Facebook SDK for login, link and photo sharing, and opening a Facebook page. A static
 * CallbackManager must be set through setMcallbackManager before the constructor registers the
 * login callback with it. The host activity must also forward onActivityResult so that login and
 * share results reach the registered callbacks. login either reports the current unexpired token
 * at once or starts a permission request, whose result travels back through onActivityResult and
 * the manager to the callback set in setfacebook. share and registerShareListener use one cached
 * static ShareDialog, while shareimg creates its own and shows a warning dialog when photo sharing
 * is unsupported.
 */
package com.sh.androidptsdk.common.othersdk.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sh.androidptsdk.fragment.PTMainFragment;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSdk {

	private static String[] permissionList = new String[] { "public_profile", "email" };

	private  static Activity mactivity =null;
	/**
	 * Created lazily and shared by share and registerShareListener. Callbacks registered on it by
	 * registerShareListener therefore also receive the results of dialogs opened by share.
	 */
	private  static ShareDialog shareDialog = null;

	/**
	 * Static and replaced by each constructor call. The login success path and the auto-login path
	 * in login both report to the most recently constructed instance's callback.
	 */
	private  static FacebookLoginCallback mcallback = null;
	private static PTMainFragment mfragment = null;

	private static LoginButton mloginbutton= null;
	/**
	 * Must be non-null before the constructor runs, because setfacebook registers the login
	 * callback with it. login also refuses to start a new login while it is null.
	 */
	private static CallbackManager mcallbackManager = null;

	private static Dialog FBwarndialog = null;

	public static void setMcallbackManager(CallbackManager mcallbackManager) {
		FacebookSdk.mcallbackManager = mcallbackManager;
	}

	/**
	 * Weak, so the activity can be collected after it is gone. The Toast in onError uses whatever
	 * get() returns at that time.
	 */
	public WeakReference<Activity> reference;

	public FacebookSdk(Activity activity, FacebookLoginCallback mcallback) {
		reference = new WeakReference<>(activity);
		FacebookSdk.mcallback = mcallback;
		setfacebook();
	}

	/**
	 * 作用: 格式化商品价格
	 */
	private static String getPrice(String price) {
		// Keeps only digits and dots, so "$1,234.50" becomes "1234.50". Every dot is kept, and
		// empty or null input yields "0".
		if (TextUtils.isEmpty(price)) {
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < price.length(); i++) {
			char word = price.charAt(i);
			// 判断是不是一个数字
			if (word >= '0' && word <= '9') {
				sb.append(word);
			} else if (word == '.') {
				// 判断是不是"."号
				sb.append(word);
			}
		}
		return sb.toString();
	}

	// 获取KeyHash
	public static void getKeyHash(Activity context) {

		try {
			// Computes the SHA-1 digest of each signing certificate and Base64-encodes it, with a
			// trailing newline under DEFAULT. The result is only logged. Lookup failures are
			// printed and ignored.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				DGGLogUtils.d("hasekey =     " + keyhash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	// Facebook回调界面
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does nothing when no manager has been set. In that case login and share results never
		// reach the registered callbacks.
		if (mcallbackManager != null) {
			mcallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setfacebook() {
		//参数① 为Facebook 注册登录 传入一个 FacebookCallback 回调
		LoginManager.getInstance().registerCallback(mcallbackManager,new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				DGGLogUtils.d( "登陆成功:"+"..............");
				// The second argument here is the Facebook user id, not a refresh token or a
				// nickname.
				mcallback.onSuccess(loginResult.getAccessToken().getToken(),loginResult.getAccessToken().getUserId());
			}

			@Override
			public void onCancel() {
				DGGLogUtils.d("登录取消:");
			}

			@Override
			public void onError(FacebookException exception) {
				DGGLogUtils.d( "登陆失败:"+exception.toString());
				if (exception != null){
					Toast.makeText(reference.get(),exception.toString(),Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// 判断是否登陆
	public static boolean isLogin() {
		// Reads the SDK's cached token, so this is true without any network check until the
		// token's expiry time passes.
		return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
	}

	/**
	 * An unexpired cached token is reported synchronously and no login UI appears. Otherwise the
	 * request asks only for public_profile, and its result comes back through onActivityResult.
	 */
	public static void login(Activity activity) {
		// 获取KeyHash
		getKeyHash(activity);
		// 判断当前是否已经登陆
		if (isLogin()) {
			DGGLogUtils.d("facebook  auto login");
			mcallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(),AccessToken.getCurrentAccessToken().getUserId());
			return;
		}

		if (mcallbackManager == null) {
			DGGLogUtils.d("Login: param loginCallback id null");
			return;
		}

		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	// 获取Facebook 登陆后的昵称
	private static void getNickName(final FacebookLoginCallback facebookCallback) {
		// Unlike setfacebook, this passes the profile name as the second argument. The name is an
		// empty string when the Graph response has no JSON object.
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
											GraphResponse response) {
						String nickName = "";
						if(object != null)
							nickName = object.optString("name");

						facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(),nickName);
					}
				});
		request.executeAsync();
	}

	public static void logout(){
		if (isLogin()){
			LoginManager.getInstance().logOut();
			DGGLogUtils.d("logout: facebook" );
		}

	}

	/**
	 * The success path loads "javascript:facebookShareSuccess('')" into the WebView on the UI
	 * thread. Success, cancel and error all finish the activity.
	 */
	public static void registerShareListener(final Activity context, final WebView webView){

		if (shareDialog ==null){
			shareDialog = new ShareDialog(context);
		}

		shareDialog.registerCallback(mcallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				DGGLogUtils.d("onSuccess分享成功>>>>>> ");
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String jsMethod = String.format("javascript:%s('%s')", "facebookShareSuccess", "");
						webView.loadUrl(jsMethod);
					}
				});
				context.finish();
			}

			@Override
			public void onCancel() {
				Log.i("fqSdk", "分享取消");
				context.finish();
			}

			@Override
			public void onError(FacebookException error) {
				Log.i("fqSdk", "分享失败");
				context.finish();
			}
		});
	}

	/**
	 * msg serves as both the quote and the hashtag. When the link dialog cannot be shown, nothing
	 * happens and no callback is told.
	 */
	public static void share(final Activity context, String msg , String url){

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(msg)
				.setShareHashtag(new ShareHashtag.Builder().setHashtag(msg).build())
				.build();

		if (FacebookSdk.shareDialog == null) {
			FacebookSdk.shareDialog = new ShareDialog(context);
		}
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			FacebookSdk.shareDialog.show(context, content);
		}
	}



	/**
	 * Uses a fresh dialog rather than the cached one, so only this call's shareCallback hears the
	 * result. The hashtag is built empty.
	 */
	public static void shareimg(final Activity context, Bitmap image, final FacebookShareCallback shareCallback){

		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(image)
				.build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setShareHashtag(new ShareHashtag.Builder().build())
				.build();

		final ShareDialog shareDialog = new ShareDialog(context);

		if (ShareDialog.canShow(SharePhotoContent.class)) {

			shareDialog.registerCallback(mcallbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					DGGLogUtils.d("fb shareimg success");
					shareCallback.onSuccess();
				}
				@Override
				public void onCancel() {
					DGGLogUtils.d("fb shareimg cancel");
					shareCallback.onCancel();
				}
				@Override
				public void onError(FacebookException e) {
					DGGLogUtils.d("fb sharimg error："+e.getMessage());
					shareCallback.onError(e.getMessage());
				}
			});
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		}else {
			DGGLogUtils.d("Not support share dialog："  );
			// An unsupported photo dialog is reported as an error first, and then the warning
			// dialog is offered.
			shareCallback.onError("Not support share dialog："  );
			showFBWarnDialog(context);
		}
	}

	public static void OpenFbPage(Context context) {
		// An empty URL from the SDK's dynamic info means nothing is opened.
		String Openfbpageurl = DGG_SDK.getInstance().getDynamicInfo().getOpenfbpageurl();
		if (!TextUtils.isEmpty(Openfbpageurl)){
			DGGLogUtils.d("fb:"+Openfbpageurl);
			OpenFbUrl(context,Openfbpageurl);
		}
	}

	public static void OpenFbUrl(Context activity, String facebook_url){
		try {
			facebook_url = facebook_url.toLowerCase().replace("www.", "m.");
			if (!facebook_url.startsWith("http"))
				facebook_url = "https://" + facebook_url;
			Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebook_url);
			DGGLogUtils.d("startFacebook: uri = " + uri.toString());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return;
		} catch (Throwable e) {
		}
		// Reached when the fb: intent throws, for example when no app handles it. The rewritten
		// URL, not the original, is opened as a plain view intent.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_url)));
	}

	public static void showFBWarnDialog(Activity activity) {
		if (DGG_SDK.getInstance().getDynamicInfo() == null || DGG_SDK.getInstance().getDynamicInfo().getCommentInfo() == null)
			return;
		// The previous line already returned when comment info is null, so the left operand of &
		// is false. The whole condition is therefore true, and the dialog is built whenever
		// comment info exists, whatever its title.
		if (!(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo() == null & TextUtils.isEmpty(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getTitle()))) {
			// Screen metrics are captured before show() so the width computed below uses the full
			// display width. For example, a 1080-pixel-wide portrait screen gives a dialog 864
			// pixels wide.
			DisplayMetrics dm=new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int layoutId = MResource.getIdByName(activity, MResource.layout, "common_pt_warn");
			View dialogView = LayoutInflater.from(activity).inflate(layoutId, null);

			TextView close = dialogView.findViewById(MResource.getIdByName(activity, MResource.id, "pt_warn_close"));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FBwarndialog != null){
						FBwarndialog.dismiss();
					}
				}
			});

			// Each call replaces the static dialog. The close listener reads the field when
			// clicked, so it dismisses the newest dialog.
			FBwarndialog = new Dialog(activity);
			FBwarndialog.setContentView(dialogView);
			FBwarndialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			FBwarndialog.setCanceledOnTouchOutside(false); // 点击Dialog外部区域不关闭Dialog
			FBwarndialog.show();

			// The width is set after show(): 60% in landscape and 80% in portrait. Other
			// orientations keep the default size.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				FBwarndialog.getWindow().setLayout((int)(dm.widthPixels*0.6),WindowManager.LayoutParams.WRAP_CONTENT);//设置dialog宽高
			}else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				FBwarndialog.getWindow().setLayout((int)(dm.widthPixels*0.8),WindowManager.LayoutParams.WRAP_CONTENT);//设置dialog宽高
			}
		}
	}

	public static CallbackManager getMcallbackManager() {
		return mcallbackManager;
	}

}
