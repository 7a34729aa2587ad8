/*
 * Shows the main login-choice dialog, whose buttons open registration or account login, start
 * Google or Facebook sign-in, or close the dialog. Both third-party paths end in dothreelogin. It
 * posts the provider token, the provider name under "func" and the user id, together with the
 * device map, to the SDK request URL. When the returned code is 1, these three values are saved
 * under the account name and all SDK fragments are closed. For every outcome the loading fragment
 * is hidden and the observer, if set, receives the AccountInfo.
 */
package com.sh.androidptsdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookLoginCallback;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class PTMainFragment extends PTBaseDialogFragment {

	private LinearLayout mOneKeyRegBtn = null;
	private LinearLayout mOnEmailLoginBtn = null;
	private LinearLayout mOnAccountLoginBtn = null;
	private LinearLayout mOnGoogleLoginBtn = null;
	private LinearLayout mOnFacebookLoginlin=null;
	private ImageView mPtHorizontalLogo = null;
	private ImageButton mPtBtnBack=null;
	/**
	 * Facebook permission names, exposed as a public constant.
	 */
	public static final String[] permissionList = new String[] {
			"public_profile", "email" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DGGLogUtils.d("tag = " + getTag());
		// Title removal must happen before the dialog content is set; the transparent background
		// leaves only the layout visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_main"), null);
		mOneKeyRegBtn = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "btn_on_one_key_reg"));
		mOnEmailLoginBtn = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "btn_on_email_login"));
		mOnAccountLoginBtn = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "btn_on_account_login"));
		mPtHorizontalLogo = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_horizontal_logo"));
		mPtBtnBack= rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
		mOnGoogleLoginBtn = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "btn_on_google_login"));
		mOnFacebookLoginlin= rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "btn_on_facebook_login"));
		callbackManager = CallbackManager.Factory.create();
		// On success, the Facebook token and user id become a "facebook" request for dothreelogin.
		// onError is empty, so errors reach neither the observer nor the log.
		new FacebookSdk(getActivity(),new FacebookLoginCallback() {
			@Override
			public void onSuccess(String token, String userid) {
				DGGLogUtils.d("facebook success     userid="+userid);
				HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
				params.put("access_token", token);
				params.put("userId", userid);
				params.put("func","facebook");
				dothreelogin(params,userid);
			}

			@Override
			public void onError(String error) {

			}
		});
		mOnFacebookLoginlin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FacebookSdk.login(getActivity());
			}
		});
		mOneKeyRegBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnOneKeyReg();
			}
		});
		mOnAccountLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnAccountLogin();
			}
		});
		mPtBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mOnGoogleLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnGoogleLogin();
			}
		});
		// The logo comes from dynamic info, with the named image as loader fallback. Any
		// exception, such as getDynamicInfo returning null, is printed and the view is still
		// returned.
		try {
			DisplayImageOptions options = DGG_SDK.getInstance().getImgOptions("pt_img_horizontal_logo", "pt_img_horizontal_logo");
			ImageLoader.getInstance().displayImage(DGG_SDK.getInstance().getDynamicInfo().getBg_logo(),mPtHorizontalLogo,options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	private CallbackManager callbackManager;
	@Override
	public void onResume() {
		super.onResume();
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	public void OnOneKeyReg(){
		DGGLogUtils.d("OnOneKeyReg");
		if(getActivity()!=null){
			// Both registration and account login open PTRegAndLoginFragment with "main_fragment"
			// and differ only in the tag. The getActivity check skips the call once the fragment
			// is detached.
			DGG_SDK.showFragment(getActivity(), "reg_fragment",PTRegAndLoginFragment.newInstance("main_fragment"));
		}
	}
	public void OnAccountLogin(){
		DGGLogUtils.d("OnAccountLogin");
		if(getActivity()!=null){
			DGG_SDK.showFragment(getActivity(), "login_fragment",PTRegAndLoginFragment.newInstance("main_fragment"));
		}

	}
	public void OnGoogleLogin(){
		DGGLogUtils.d("OnGoogleLogin");
		if(getActivity()!=null){
			 // On success the Google id token and account name become a "google" request; errors
			 // are only logged.
			 GoogleLoginHelper.googleLogin(getActivity(), new GoogleLoginCallback() {
				 @Override
				 public void onSuccess(String idtoken, String accountname) {
					 DGGLogUtils.d("OnGoogleLogin suess  :"+accountname);
					 HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
					 params.put("access_token", idtoken);
					 params.put("func","google");
					 params.put("userId", accountname);
					 dothreelogin(params,accountname);
				 }
				 @Override
				 public void onError(String error) {
					 DGGLogUtils.d("OnGoogleLogin error  :"+error);
				 }
			 });

		}
	}



	/**
	 * Asynchronous: onPostGet runs when the response arrives. params must hold access_token, func
	 * and userId, because the success branch copies them. accountName is the key used to save
	 * them.
	 */
	private void dothreelogin(HashMap<String, Object>params,final String accountName){
		DGGLogUtils.d("dothreelogin params = "+params.keySet().toString());
		HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {

			@Override
			protected void onPostGet(HttpResponse response) {
				super.onPostGet(response);
				boolean toAgreeReal = false;
				// Starts empty; each branch below fills its code and message before the observer
				// is notified.
				AccountInfo ptInfo = new AccountInfo();
				try {
					if (response != null) {
						DGGLogUtils.d("doLogin httpResponse.getResponseBody() = "
								+ new String(response.getResponseBody()));
						if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
							ptInfo = CommonUtils.encodeAccountInfo(response.getResponseBody());
							// The parsed info is stored even when its code is not 1.
							DGG_SDK.getInstance().setPTAccountInfo(ptInfo);
							if (ptInfo.getCode() == 1) {
								//登陆成功保存参数
								HashMap<String, Object> autoparams = MobileInfoUtil.getPhoneMap();
								autoparams.put("access_token", params.get("access_token"));
								autoparams.put("func", params.get("func"));
								autoparams.put("userId", params.get("userId"));
								CommonUtils.SavaParams(accountName, autoparams);
								DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
							}
						}else{
							// A non-200 status becomes the code, for example 500.
							ptInfo.setCode(response.getResponseCode());
							ptInfo.setMsg("httpResponse.getResponseCode() != 200");
						}
					}else{
						// A null response gives code 1001, and an exception, including one from
						// parsing, gives code 1003.
						ptInfo.setCode(1001);
						ptInfo.setMsg(getActivity().getResources().getString(
								MResource.getIdByName(getActivity(),MResource.string, "pt_network_error")));
					}
				} catch (Exception e) {
					DGGLogUtils.e("doLogin", e);
					ptInfo.setCode(1003);
					ptInfo.setMsg(e.getMessage());
				}
				// Runs after every branch, so the loading dialog is hidden whatever the outcome.
				DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
				if (!toAgreeReal) {
					if (DGG_SDK.getInstance().mObserver != null) {
						DGG_SDK.getInstance().mObserver.OnLoginNotify(ptInfo);
					}
				}
			}
		});
	}
}
