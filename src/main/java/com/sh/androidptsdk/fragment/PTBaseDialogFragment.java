/*
 * Tracks the tag of the dialog that was shown before this one, hides that dialog when this one
 * builds its view, and maps the tag back to a new dialog instance for back navigation. The tag
 * comes from the "lastFragmentTag" argument in onCreate. It is written to the saved state and read
 * back in onViewStateRestored, so it survives activity recreation. On resume and on configuration
 * change, the window is resized by orientation unless the "mLoadingType" argument is 1. onCreate
 * also dismisses the dialog with a toast when the SDK is initialised but no observer is set.
 */
package com.sh.androidptsdk.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

/**
 * dialog fragment的基类
 * 功能中包含修改fragment横竖屏大小的功能，和fragment中隐藏、显示，以及前一个fragment
 * 的管理功能
 */
public class PTBaseDialogFragment extends DialogFragment {
	/**
	 * Empty or null means no previous dialog; getLastFragmentTag then reports "main_fragment".
	 */
	private String mLastFragmentTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getArguments() != null) {	
				mLastFragmentTag = getArguments().getString("lastFragmentTag");
			}
			// Skipped if reading the arguments throws, because both steps share one try block.
			checkSdkEnv();
		} catch (Exception e) {
			DGGLogUtils.e("onCreate",e);	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getLastFragmentTag never returns an empty string, so this hide runs every time, with
		// "main_fragment" when no tag was stored.
		if (!TextUtils.isEmpty(getLastFragmentTag())) {
			DGG_SDK.hideFragment(getFragmentManager(), getLastFragmentTag());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Dismisses only when the SDK reports it is initialised and has no observer. Before
	 * initialisation the dialog stays open.
	 */
	private void checkSdkEnv() {
		if (!DGG_SDK.getInstance().isInitSdk()) {
			return;
		}
		if (DGG_SDK.getInstance().mObserver != null ) {
			return;
		}
		Toast.makeText(getActivity(), 
				MResource.getIdByName(getActivity(), MResource.string, "pt_please_set_callback_tips"), Toast.LENGTH_SHORT).show();
		dismiss();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// getInt returns 0 for a missing key, so only an explicit 1 skips the resize.
		if (getArguments() != null && getArguments().getInt("mLoadingType") == 1) {
			//加载图
		} else {
			changeDialogWH();
		}
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		if (getArguments() != null && getArguments().getInt("mLoadingType") == 1) {
			//加载图
		} else {
			changeDialogWH();
		}
	}
	
	private void changeDialogWH() {
		// getDialog returns null when the fragment is not shown as a dialog, and the resize is
		// then skipped.
		Dialog dialog=getDialog();
		if(dialog!=null){
			DisplayMetrics dm = new DisplayMetrics();
			// The width is read at call time, so after rotation it matches the new orientation.
			// For example, 1920 px wide in landscape gives a 960 px dialog.
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
				// Any other orientation value leaves the size unchanged.
				dialog.getWindow().setLayout((int) (dm.widthPixels * 0.5), LayoutParams.WRAP_CONTENT);

		    } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
				// For example, a 1080 px wide portrait screen gives an 864 px dialog; the height
				// wraps the content.
				dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), LayoutParams.WRAP_CONTENT);
		    }
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			try {
				// Replaces the tag read from arguments in onCreate. A bundle without the key gives
				// null, which then reads as no tag.
				mLastFragmentTag = savedInstanceState.getString("lastFragmentTag");
			} catch (Exception e) {
				DGGLogUtils.e("onViewStateRestored",e);	
			}				
		}
	}
	
	/**
	 *需要保留之前fragment的记录，如果activity因为资源问题杀死了，所以要记录
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("lastFragmentTag", mLastFragmentTag);
		} catch (Exception e) {
			DGGLogUtils.e("onSaveInstanceState",e);	
		}
		
	}
	
	public void setLastFragmentTag(String tag) {
		mLastFragmentTag = tag;
	}
	
	/**
	 * Each call builds a new instance. Any unrecognised tag, including null or empty, falls back
	 * to PTLoginFragment, even though getLastFragmentTag reports "main_fragment" for an empty tag.
	 */
	public DialogFragment getLastFragment() {
		if ("main_fragment".equals(mLastFragmentTag)) {
			return new PTMainFragment();
		} else if ("login_fragment".equals(mLastFragmentTag)) {
			return new PTLoginFragment();
		} else if ("reg_fragment".equals(mLastFragmentTag)) {
			return new PTRegAndLoginFragment();
		} else if ("phone_reg_fragment".equals(mLastFragmentTag)) {
			return new PTPhoneRegFragment();
		} else if ("details_fragment".equals(mLastFragmentTag)) {
			return new PTDetailsFragment();
		} else if ("modification_pwd_fragment".equals(mLastFragmentTag)) {
			return new PTModificationPwdFragment();
		} else if ("contact_services_fragment".equals(mLastFragmentTag)) {
			return new PTContactServicesFragment();
		}
		return new PTLoginFragment();
	}
	
	public String getLastFragmentTag() {
		if (TextUtils.isEmpty(mLastFragmentTag)) {
			return "main_fragment";
		}
		return mLastFragmentTag;
	}
	
}
