/*
 * Keeps the same previous-dialog tracking, hiding and saved-state handling as
 * PTBaseDialogFragment. It differs in three ways: onCreate also applies the SDK's stored
 * orientation to the activity, the landscape width is 40% of the screen, and getLastFragment maps
 * "login_fragment" and unknown tags differently. Subclasses depend on calling super.onCreate so
 * the tag and orientation are set, and super.onCreateView so the previous dialog is hidden.
 * PTAgreeRealViewFragment relies on this base for sizing on resume and for its back target.
 */
package com.sh.androidptsdk.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

public class PTBaseRealDialogFragment extends DialogFragment {
	/**
	 * Null or empty means no previous dialog; getLastFragmentTag then reports "main_fragment".
	 */
	private String mLastFragmentTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getArguments() != null) {
				mLastFragmentTag = this.getArguments().getString("lastFragmentTag");
			}
			// A change of requested orientation can recreate the activity, so the tag is also kept
			// in the saved state below.
			this.getActivity().setRequestedOrientation(DGG_SDK.getInstance().getOrientation());
			checkSdkEnv();
		} catch (Exception e) {
			// If the orientation call throws, checkSdkEnv is skipped because both share this try
			// block; the exception is only logged.
			DGGLogUtils.e("onCreate",e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Always true, because getLastFragmentTag substitutes "main_fragment" for an empty tag.
		if (!TextUtils.isEmpty(getLastFragmentTag())) {
			DGG_SDK.hideFragment(getFragmentManager(), getLastFragmentTag());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Dismisses only when the SDK reports it is initialised and no observer is set.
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
		// getInt returns 0 when the key is absent, so only an explicit 1 leaves the size alone.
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
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// For example, a 1920 px wide landscape screen gives a 768 px dialog.
				Log.i("info", "landscape");
				// This runs on resume and on configuration change, so it replaces any width set in
				// a subclass's onCreateView.
				dialog.getWindow().setLayout((int) (dm.widthPixels * 0.4), LayoutParams.WRAP_CONTENT);

			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.i("info", "portrait");
				// For example, a 1080 px wide portrait screen gives an 864 px dialog; any other
				// orientation value leaves the size unchanged.
				dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			try {
				// A bundle without the key gives null, which getLastFragmentTag treats as
				// "main_fragment".
				mLastFragmentTag = savedInstanceState.getString("lastFragmentTag");
			} catch (Exception e) {
				DGGLogUtils.e("onViewStateRestored",e);
			}
		}
	}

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

	public DialogFragment getLastFragment() {
		// Each call builds a new instance rather than reusing the hidden one.
		DGGLogUtils.d("getLastFragment ="+mLastFragmentTag);
		if ("main_fragment".equals(mLastFragmentTag)) {
			return new PTMainFragment();
		} else if ("login_fragment".equals(mLastFragmentTag)) {
			// Both "login_fragment" and "reg_fragment" give PTRegAndLoginFragment. Any
			// unrecognised tag, including null or empty, gives PTMainFragment, which matches the
			// "main_fragment" default below.
			return new PTRegAndLoginFragment();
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
		return new PTMainFragment();
	}

	/**
	 * Never returns an empty string; callers such as OnBack and onCreateView rely on this default.
	 */
	public String getLastFragmentTag() {
		if (TextUtils.isEmpty(mLastFragmentTag)) {
			return "main_fragment";
		}
		return mLastFragmentTag;
	}

}
