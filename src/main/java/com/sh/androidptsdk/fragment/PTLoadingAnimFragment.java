/*
 * Shows a loading dialog in one of two modes, chosen by the type passed to newInstance. The
 * opening mode shows an account line, a countdown and a switch-account button; any other type
 * shows only the loading animation. When the view is built, a TimerTask is scheduled on a
 * background thread, and after delay it posts a message to the handler. The handler dismisses the
 * dialog and, in opening mode, starts an automatic login from the stored relogin token.
 * mStateEnable tracks whether the fragment may change its UI, and a timeout that arrives while it
 * is false is held in mTimeOutPending and replayed from onResume.
 */
package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.common.util.TimeCount;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class PTLoadingAnimFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {

	/**
	 * Static, so one value is shared by all instances; shouldlogin returns it.
	 */
	private static boolean isLoginLoading = false;
	/**
	 * newInstance stores one of these in the arguments. Any value other than TYPE_OPENING takes
	 * the plain branch in initLoading, while the back key dismisses only for exactly
	 * TYPE_LOGINING.
	 */
	private static final int TYPE_OPENING = 1;
	private static final int TYPE_LOGINING = 2;

	private ImageView mLoadingImageView = null;
	private ImageView mPtLoginLoadingView = null;
	/**
	 * Holds the background of whichever image view matches the mode; release stops it and sets it
	 * to null.
	 */
	private AnimationDrawable animationDrawable = null;

	/**
	 * Created with the fragment and used for the single timeout; release cancels it, which also
	 * drops a task that has not run yet.
	 */
	private Timer timer = new Timer();
	/**
	 * Milliseconds until the handler closes the dialog.
	 */
	private long delay = 3 * 1000;
	private Button mPtBtnSwitchAccount = null;
	private TextView mPtLoginLoginingAccount = null;
	private LinearLayout mPtLinLoginLoading = null;
	private LinearLayout mPtLinLoading = null;
	private TextView mPtLoginNumberTextView = null;
	private int mLoadingType = TYPE_OPENING;
	private String account = "";
	/**
	 * True from onStart or onResume until onSaveInstanceState or onStop; the handler dismisses the
	 * dialog only while it is true.
	 */
	public boolean mStateEnable = true;
	private TimeCount time;
	/**
	 * Set to true when the user leaves through the switch-account button or through the back key
	 * in TYPE_LOGINING mode; read through isSwitchAccount.
	 */
	private boolean mIsSwitchAccount = false;
	private TimerTask task;
	private String autoAccount;
	private ImageView mPtHorizontalLogo = null;
	/**
	 * Set when the timeout fires while mStateEnable is false, so onResume can resend it.
	 */
	private boolean mTimeOutPending = false;

	/**
	 * Values are kept in the arguments so they survive recreation; onCreate reads them back.
	 * account may be null.
	 */
	static PTLoadingAnimFragment newInstance(int loadingType,String account) {
		PTLoadingAnimFragment f = new PTLoadingAnimFragment();
		Bundle args = new Bundle();
		args.putInt("mLoadingType", loadingType);
		args.putString("account",account);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, the defaults TYPE_OPENING and "" remain.
		if(getArguments()!=null){
			this.mLoadingType = getArguments().getInt("mLoadingType");
			this.account=	getArguments().getString("account");
		}
		DGGLogUtils.d("mLoadingType=="+mLoadingType);
		if(mLoadingType == TYPE_OPENING){
			// Only opening mode needs autoAccount, which is the AutoAccount result for
			// "acount_name" over the stored "relogin_token" (default ""); initLoading appends it
			// to the tips text.
			autoAccount = CommonUtils.AutoAccount("acount_name", (String)SharedPreferencesUtils.getParam(DGG_SDK.mContext, "relogin_token", ""));
			DGGLogUtils.d("记录的登陆秘钥已读取");
		}
	}

	/**
	 * The timer thread cannot touch the dialog, so the timeout arrives here as a message on the
	 * thread that created the fragment. While state is saved, a dismiss would commit a fragment
	 * transaction and throw, so the timeout is kept and handled again in onResume.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (isStateEnable()) {
				// Dismisses first, then in opening mode flags that a login is due and starts
				// Autologin with params built from the same stored token.
				PTLoadingAnimFragment.this.dismiss();
				DGGLogUtils.d("handler mLoadingType = " + mLoadingType);
				if(mLoadingType == TYPE_OPENING){
					DGG_SDK.getInstance().setShouldLoign(true);
					CommonUtils.Autologin(getActivity(), CommonUtils.getParams(CommonUtils.AutoAccount("params",(String)SharedPreferencesUtils.getParam(DGG_SDK.mContext, "relogin_token", ""))));
				}
			} else {
				mTimeOutPending = true;
			}
			// Returning false lets Handler.handleMessage run too; a plain Handler does nothing
			// there.
			return false;
		}
	});

	/**
	 * Down time of the last back event acted on; the down and up events of one press share it.
	 */
	private long mDownTime=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DGGLogUtils.d("tag = " + getTag());
		// Must run before the dialog content is set, which happens after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_loading_anim"),
				null);

		// initView must come first, because initLoading reads the view fields it fills.
		initView(rootView);
		initLoading();

		getDialog().setOnKeyListener(this);
		return rootView;
	}

	private void initLoading(){
		if(mLoadingType == TYPE_OPENING){
			mPtLinLoginLoading.setVisibility(View.VISIBLE);
			mPtLinLoading.setVisibility(View.GONE);
			// The cast assumes the layout gives this view an AnimationDrawable background; any
			// other drawable throws ClassCastException.
			animationDrawable = (AnimationDrawable) mPtLoginLoadingView.getBackground();
			mPtLoginLoginingAccount.setText(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_auto_login_tips"))+autoAccount);
			// The countdown runs 4 s, while the timeout closes the dialog after delay (3 s).
			time = new TimeCount(getActivity(), 4 * 1000, mPtLoginNumberTextView,TYPE_OPENING);
			time.start();
		}else{
			mPtLinLoginLoading.setVisibility(View.GONE);
			mPtLinLoading.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
		}
		animationDrawable.start();
		// Touches outside do not close the dialog, so it ends only by timeout, a button or the
		// back key.
		getDialog().setCanceledOnTouchOutside(false);
		// Both modes get the timeout.
		handlerTimeOut();
	}

	private void initView(View rootView) {
		mLoadingImageView = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_loading_animation"));
		mPtLoginLoadingView = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_loading_animation"));
		mPtBtnSwitchAccount = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_switch_account"));
		mPtLoginLoginingAccount = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_logining_account"));
		mPtLinLoginLoading = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_lin_login_loading"));
		mPtLinLoading  = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_lin_loading"));
		mPtHorizontalLogo = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_horizontal_logo"));
		mPtLoginNumberTextView = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_login_number_text"));
		
		// Dismisses and marks the switch before showing a new PTLoginFragment under the
		// "login_fragment" tag.
		mPtBtnSwitchAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PTLoadingAnimFragment.this.dismiss();
				mIsSwitchAccount = true;
				DGG_SDK.getInstance().setShouldLoign(true);
				DGG_SDK.showFragment(getActivity(), "login_fragment",new PTLoginFragment());
			}
		});
	}

	// 超时后通过handler关闭加载框
	private void handlerTimeOut() {
		// run executes on the Timer thread, so it only sends a message; the callback does not
		// check what.
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// One-shot: fires once, after delay ms (3000).
		timer.schedule(task, delay);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);	
		// release runs from both onDismiss and onDestroy; it nulls each field it clears, so the
		// second call does nothing.
		release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public void onStart() {
		mStateEnable = true;
		super.onStart();
	}

	@Override
	public void onResume() {
		mStateEnable = true;
		super.onResume();
		if (mTimeOutPending) {
			mTimeOutPending = false;
			// Goes through handleMessage again, which now sees mStateEnable true and dismisses.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Restores the values saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			mLoadingType = savedInstanceState.getInt("mLoadingType");
			account = savedInstanceState.getString("account");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Cleared before super saves state, so a timeout that arrives from here on is held rather
		// than committing a dismiss.
		mStateEnable = false;
		outState.putInt("mLoadingType", mLoadingType);
		outState.putString("account", account);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		mStateEnable = false;
		super.onStop();
	}

	private void release() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (time != null) {
			time.cancel();
			time = null;
		}
	}
	public void setSwitchAccount(boolean value){
		mIsSwitchAccount = value;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acts only on the first back event with a new down time. For example, a press with down
		// time T: ACTION_DOWN records T and returns false, and ACTION_UP with the same T falls
		// through and returns true.
		if(keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()){
			mDownTime = event.getDownTime();
			if(mLoadingType == TYPE_LOGINING) {
				dismiss();
				mIsSwitchAccount = true;
			}
			return false;
		}
		// Consumes later back events of the same press; other keys are not consumed.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	public boolean isStateEnable() {
		return mStateEnable;
	}

	public boolean isSwitchAccount() {
		return mIsSwitchAccount;
	}
	public boolean shouldlogin(){
		return isLoginLoading;
	}
}
