/*
 * Shows a freshly issued account and password in read-only fields and lets the user save a
 * screenshot of them before login continues. Both the save button and the back path dismiss the
 * dialog and then either open the bind-email screen or report a successful login. The account and
 * password come from arguments set by newInstance and are read once in onCreate. The dialog cannot
 * be cancelled by touch or the cancel path, so these buttons or the back key are the only way out.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sh.androidptsdk.adapter.PopupWindowAdapter;
import com.sh.androidptsdk.common.util.TimeCount;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.util.List;

public class PTScreeshopFragment extends PTBaseDialogFragment implements OnKeyListener{
	private ImageButton mPtBtnRegBack = null;
	private EditText mPtAccountEdittext = null;
	private EditText mPtPWDEdittext = null;
	private Button mPtBtnSaveScreenshot = null;
	private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
	private PopupWindowAdapter adapter = null;
	/**
	 * Down time of the last back-key event acted on, so one physical press triggers OnBack only
	 * once.
	 */
	private long mDownTime = 0L;
	private String account;
	private String pwd;
	private TimeCount time;
	
	static PTScreeshopFragment newInstance(String account,String pwd){
		PTScreeshopFragment f = new PTScreeshopFragment();
		Bundle args = new Bundle();
		args.putString("account", account);
		args.putString("pwd", pwd);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments both values become empty strings; with arguments, a missing key yields
		// whatever getString returns.
		this.account = getArguments() != null ? getArguments().getString("account") : "";
		this.pwd = getArguments() != null ? getArguments().getString("pwd") : "";
	}

	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Blocks cancelling the dialog, so leaving goes through OnBack or doScreenshot and the
		// login flow always continues.
		this.setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(MResource.getIdByName(getActivity(),MResource.layout,"fragment_pt_screenshot"),null);
		mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_btn_reg_back"));
		mPtAccountEdittext = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_screenshot_accountedittext"));
		mPtPWDEdittext = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_screenshot_pwdedittext"));
		mPtBtnSaveScreenshot = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_btn_reg"));
		
		//禁止获取文本输入框焦点
		mPtAccountEdittext.setText(account);
		mPtPWDEdittext.setText(pwd);
		mPtAccountEdittext.setFocusable(false);
		mPtPWDEdittext.setFocusable(false);
		
		mPtBtnRegBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				OnBack();
			}
		});
		//截图按钮的点击监听
		mPtBtnSaveScreenshot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				doScreenshot();
			}
		});
		//限制账号输入长度
		mPtAccountEdittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = mPtAccountEdittext.getSelectionStart();
				selectionEnd = mPtAccountEdittext.getSelectionEnd();
				// The account field is capped at 20 characters by deleting the character before
				// the cursor, e.g. a 21st character typed at position 21 removes the range 20 to
				// 21.
				if (temp.length() > 20) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mPtAccountEdittext.setText(s);
					mPtAccountEdittext.setSelection(tempSelection);
				}
			}
			private CharSequence temp;				//监听前的文本  
			private int selectionStart;
			private int selectionEnd;
		});

		// The base class view is created only for its side effects; the layout inflated here is
		// what is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();
	}

	public void onAttach(Context context) {
		super.onAttach(context);
	}

	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		//主要是防止连续弹出多个界面，当按下键回退键的速度快于界面展示时间时，多次回调销毁控制。在极短时间内仅执行一次,消除两次注册监听关闭界面回调。
		if(keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()){
			mDownTime = event.getDownTime();
			OnBack();
			return false;
		}else{
			return true;
		}
	}
	//返回按钮回调
		public void OnBack() {
			dismiss();
			// Nothing happens after dismissal when no account info is loaded. If the email alert
			// flag is "1" and the email flag is "0", the bind-email dialog opens; otherwise the
			// observer is notified and loginSuccess runs.
			if (DGG_SDK.getInstance().getPTAccountInfo() != null) {
				/** 绑定邮箱 */
				if (DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_alert_email().equals("1") 
					&& DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_email().equals("0")) {
					DGG_SDK.showFragment(getActivity(), "bindemail_fragment", new PTBindEmailFragment());
				} else {
					if (DGG_SDK.getInstance().mObserver != null) {
						//回调注册登陆成功信息
						DGG_SDK.getInstance().mObserver.OnLoginNotify(DGG_SDK.getInstance().getPTAccountInfo());
						// loginSuccess runs only when an observer is registered, since both calls
						// sit inside the same null check.
						DGG_SDK.getInstance().loginSuccess(getActivity(), DGG_SDK.getInstance().getPTAccountInfo());
					}				
				}
			}
		}
		
		//保存截图后继续登录
		private void doScreenshot(){
			// Dismisses, saves a screenshot of this fragment's root view, then follows the same
			// account-info branching as OnBack.
			dismiss();
			CommonUtils.screenshot(getView(), getActivity());
			if (DGG_SDK.getInstance().getPTAccountInfo() != null) {
				/** 绑定邮箱 */
				if (DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_alert_email().equals("1") 
					&& DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_email().equals("0")) {
					DGG_SDK.showFragment(getActivity(), "bindemail_fragment", new PTBindEmailFragment());
				} else {
					if (DGG_SDK.getInstance().mObserver != null) {
						//回调注册登陆成功信息
						DGG_SDK.getInstance().mObserver.OnLoginNotify(DGG_SDK.getInstance().getPTAccountInfo());
						DGG_SDK.getInstance().loginSuccess(getActivity(), DGG_SDK.getInstance().getPTAccountInfo());
					}				
				}
			}
		}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
