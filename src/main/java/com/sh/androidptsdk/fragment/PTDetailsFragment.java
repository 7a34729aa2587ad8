/*
 * A dialog that shows the signed-in account and offers four actions: change password, bind email,
 * contact services and switch account. The floating ball is hidden when the dialog is created and
 * shown again by OnBack, which both the back button and the Back key call. The password, email and
 * contact actions dismiss this dialog and open another fragment through DGG_SDK.showFragment. The
 * password and email actions first check the login type in the account info held by DGG_SDK.
 */
package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

/**个人中心*/
public class PTDetailsFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener{
	private ImageButton mPtBtnBack = null;
	private TextView mPtDetailsAccount = null;
	private String mAccount = "";
	private RelativeLayout mPtModificationPwd,mPtBindEmail,mPtContactServices,mPtSwitchAccount;
	private ImageView mPtHorizontalLogo = null;
	private long mDownTime = 0;

	/**
	 * The caller's tag goes into the arguments Bundle under "lastFragmentTag", so it is kept when
	 * the framework re-creates the fragment.
	 */
	public static PTDetailsFragment newInstance(String lastFragmentTag) {
		PTDetailsFragment f = new PTDetailsFragment();
		Bundle args = new Bundle();
		args.putString("lastFragmentTag", lastFragmentTag);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The floating ball stays hidden while this dialog is up; OnBack makes it visible again.
		FloatBallUtils.getInstance().setFloatballVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is added, so this setup
		// runs before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(
				MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_details"), null);
		// If finding a view or attaching listeners throws, the error is only printed and the
		// partly wired view is still shown, possibly without the key listener.
		try {
			initView(rootView);
			getDialog().setOnKeyListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initView(View rootView){
		mPtBtnBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
		mPtDetailsAccount = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_details_account"));
		mPtModificationPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_modification_pwd"));
		mPtBindEmail = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_bind_phone"));
		mPtContactServices = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_contact_services"));
		mPtSwitchAccount = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_switch_account"));
		mPtHorizontalLogo = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_horizontal_logo"));
		//设置账号
		if (DGG_SDK.getInstance().getPTAccountInfo() != null && !TextUtils.isEmpty(DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount())) {
			mAccount = DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount();
		}
		// The label is drawn in dark grey and followed by a full-width colon, with the account in
		// light grey; when the account is empty, only the label shows.
		mPtDetailsAccount.setText(Html.fromHtml("<font color=\"#3e3a39\">"+getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_details_account"))+"：</font>"+"<font color=\"#a9adb1\">"+mAccount+"</font>"));
		mPtBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnBack();
			}
		});
		//设置修改事件监听
		mPtModificationPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "normal" login type may change its password; any other type gets a
				// toast, and the dialog stays open.
				if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getLogin_type().equals("normal") ) {
					Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_modification_pwd_threelogin"), Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				// This dialog's own tag is passed to the next fragment's factory.
				DGG_SDK.showFragment(getActivity(), "modification_pwd_fragment",PTModificationPwdFragment.newInstance(PTDetailsFragment.this.getTag()));
			}
		});
		//绑定邮箱事件
		mPtBindEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getLogin_type().equals("normal")) {
					Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_bind_email_threelogin"), Toast.LENGTH_SHORT).show();
					return;
				}
				// An Is_email value of "0" means no email is bound yet; any other value counts as
				// already bound.
				if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_email().equals("0")) {
					Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_bind_email_already"), Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				// Unlike the other actions, this passes the fixed tag "details_fragment" and the
				// number 1 rather than this dialog's tag.
				DGG_SDK.showFragment(getActivity(), "bindemail_fragment",
						PTBindEmailFragment.newInstance("details_fragment", 1));
			}
		});
		//联系客服事件
		mPtContactServices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				DGG_SDK.showFragment(getActivity(), "contact_services_fragment",
						PTContactServicesFragment.newInstance(PTDetailsFragment.this.getTag()));
			}
		});
		//切换帐号事件
		mPtSwitchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before logout; the floating ball is not made visible on
				// this path.
				dismiss();
				DGG_SDK.getInstance().doLoginOut();
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		DGGLogUtils.d("onKey");
        if(keyCode == KeyEvent.KEYCODE_BACK){
			// ignore repeated events of the same key press
			if (mDownTime == event.getDownTime()) {
				return false;
			}
			mDownTime = event.getDownTime();
        	OnBack();
            return true;
        }
		return false;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Closing the dialog and showing the floating ball again undoes the hiding done in onCreate.
	 */
	private void OnBack(){
		dismiss();
		FloatBallUtils.getInstance().setFloatballVisible(true);
	}
}
