/*
 * Runs a change-password dialog: three password fields, each with a clear button, a confirm button
 * and a back button. Every edit in a field refreshes that field's clear button and the confirm
 * button, and caps the field at 50 characters. Confirming checks lengths and that the two
 * new-password entries match, then posts an encrypted request and shows a loading fragment until
 * the response arrives. On success the stored password for the account is replaced and the dialog
 * returns. The back button, the hardware back key and success all go through OnBack, which
 * dismisses this dialog and reshows the previous screen.
 */
package com.sh.androidptsdk.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.HttpUtils.HttpListener;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Description : 修改密码
 */
public class PTModificationPwdFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener{
	private ImageButton mPtBtnBack = null;
	private EditText mPtOriginalPwdEdittext = null;
	private Button mPtBtnAffirmModification = null;
	private ImageButton mPtClearOriginalPwdInput = null;
	private EditText mPtNewPwdEdittext = null;
	private ImageButton mPtClearNewPwdInput = null;
	private EditText mPtRepetitionNewPwdEdittext = null;
	private ImageButton mPtClearRepetitionNewPwdInput = null;
	private ImageView mPtVerticalImgLogo = null;
	/**
	 * Down time of the last back-key event acted on by onKey, kept so that one physical press is
	 * handled at most once.
	 */
	private long mDownTime = 0L;


	/**
	 * 打开修改密码界面
	 */
	public static PTModificationPwdFragment newInstance(String lastFragmentTag) {
		PTModificationPwdFragment f = new PTModificationPwdFragment();
		Bundle args = new Bundle();
		// The tag of the screen to return to is carried in the fragment arguments, so it survives
		// being recreated from arguments.
		args.putString("lastFragmentTag",lastFragmentTag);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the floating ball while this dialog is shown.
		FloatBallUtils.getInstance().setFloatballVisible(false);
	}

	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window setup: no title bar, a transparent background so the inflated layout draws its
		// own shape, and no dismissal from taps outside the dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);

		//加载布局文件
		View rootView = inflater.inflate(MResource.getIdByName(getActivity(),MResource.layout,"fragment_pt_modification_pwd"),null);

		initView(rootView);

		// Sends dialog key events to onKey, so the hardware back key follows the same OnBack path
		// as the on-screen back button.
		getDialog().setOnKeyListener(this);

		return rootView;
	}

	/**初始化界面视图*/
	private void initView (View rootView){

		mPtBtnBack = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_btn_reg_back"));
		mPtOriginalPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_original_pwd_edittext"));
		mPtBtnAffirmModification = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_btn_affirm_modification"));
		mPtClearOriginalPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_clear_original_pwd_input"));
		mPtNewPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_new_pwd_edittext"));
		mPtClearNewPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_clear_new_pwd_input"));
		mPtRepetitionNewPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_repetition_new_pwd_edittext"));
		mPtClearRepetitionNewPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_clear_repetition_new_pwd_input"));
		mPtVerticalImgLogo = rootView.findViewById(MResource.getIdByName(getActivity(),MResource.id,"pt_vertical_img_logo"));

		// Any failure while building the image options or reading the dynamic info is printed and
		// ignored, so the dialog still opens without the remote logo.
		try {
			DisplayImageOptions options = DGG_SDK.getInstance().getImgOptions("pt_img_vertical_logo", "pt_img_vertical_logo");
			ImageLoader.getInstance().displayImage(DGG_SDK.getInstance().getDynamicInfo().getSm_logo(),mPtVerticalImgLogo, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPtBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnBack();
			}
		});	
		// Each clear button empties only its own field; the text watcher on that field then hides
		// the button and re-evaluates the confirm button.
		mPtClearOriginalPwdInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPtOriginalPwdEdittext.setText("");
				
			}
		});	
		mPtClearNewPwdInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPtNewPwdEdittext.setText("");
			}
		});	
		mPtClearRepetitionNewPwdInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPtRepetitionNewPwdEdittext.setText("");
			}
		});
		// Same watcher pattern on all three fields: temp is captured before each change,
		// onTextChanged refreshes this field's clear button and the confirm button, and
		// afterTextChanged enforces the 50-character cap.
		mPtOriginalPwdEdittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeClearBtnStatus(s,mPtClearOriginalPwdInput);
				changeAffirmModStatus();				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 限制密码长度
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = mPtOriginalPwdEdittext.getSelectionStart();
				selectionEnd = mPtOriginalPwdEdittext.getSelectionEnd();
				// When the text exceeds 50 characters, the character just before the cursor is
				// removed and the cursor position read before the deletion is applied again; e.g.
				// typing a 51st character with the cursor at 51 deletes the range 50 to 51.
				if (temp.length() > 50) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mPtOriginalPwdEdittext.setText(s);
					mPtOriginalPwdEdittext.setSelection(tempSelection);
				}
			}
			private CharSequence temp;				//监听前的文本  
			private int selectionStart;
			private int selectionEnd;
		});
		mPtNewPwdEdittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeClearBtnStatus(s,mPtClearNewPwdInput);
				changeAffirmModStatus();				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 限制密码长度
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = mPtNewPwdEdittext.getSelectionStart();
				selectionEnd = mPtNewPwdEdittext.getSelectionEnd();
				if (temp.length() > 50) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mPtNewPwdEdittext.setText(s);
					mPtNewPwdEdittext.setSelection(tempSelection);
				}
			}
			private CharSequence temp;				//监听前的文本  
			private int selectionStart;
			private int selectionEnd;
		});
		mPtRepetitionNewPwdEdittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeClearBtnStatus(s,mPtClearRepetitionNewPwdInput);
				changeAffirmModStatus();				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 限制密码长度
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = mPtRepetitionNewPwdEdittext.getSelectionStart();
				selectionEnd = mPtRepetitionNewPwdEdittext.getSelectionEnd();
				if (temp.length() > 50) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mPtRepetitionNewPwdEdittext.setText(s);
					mPtRepetitionNewPwdEdittext.setSelection(tempSelection);
				}
			}
			private CharSequence temp;				//监听前的文本  
			private int selectionStart;
			private int selectionEnd;
		});
		mPtBtnAffirmModification.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				affirmModification();
			}
		});
		// Clearing all three fields after the watchers are attached fires them once, which hides
		// every clear button and leaves the confirm button disabled at start.
		mPtOriginalPwdEdittext.setText("");
		mPtNewPwdEdittext.setText("");	
		mPtRepetitionNewPwdEdittext.setText("");
	}


	/**修改按钮的状态*/
	public void changeAffirmModStatus () {
		// Enabled only when all three fields are non-empty, e.g. old "abc", new "", repeat "x"
		// gives disabled; the six-character minimum is checked later, on click.
		if (!TextUtils.isEmpty(mPtOriginalPwdEdittext.getText().toString())
				&& !TextUtils.isEmpty(mPtNewPwdEdittext.getText().toString())
				&& !TextUtils.isEmpty(mPtRepetitionNewPwdEdittext.getText().toString())) {

			mPtBtnAffirmModification.setEnabled(true);
		}else {
			mPtBtnAffirmModification.setEnabled(false);
		}
	}

	/**改变清理按钮的是否显示状态*/
	public void changeClearBtnStatus (CharSequence s,ImageButton clearButton) {
		// Shows the clear button only while its field has text; GONE also removes the button from
		// the layout.
		if(s.length()!=0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {

			clearButton.setVisibility(View.GONE);
		}
	}



	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		//主要是防止连续弹出多个界面，当按下键回退键的速度快于界面展示时间时，多次回调销毁控制。在极短时间内仅执行一次,消除两次注册监听关闭界面回调。
		if(keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()){
			mDownTime = event.getDownTime();
			OnBack();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 响应返回按钮
	 */
	private void OnBack() {
		// Dismisses first, then asks the SDK to show the stored previous fragment via the base
		// class's tag and fragment.
		dismiss();
		DGG_SDK.showFragment(getActivity(),getLastFragmentTag(),getLastFragment());
	}

	/**
	 * 确认修改，联网修改
	 */
	private void affirmModification(){
		try {
			//校验输入的密码
			if(mPtOriginalPwdEdittext.getText().toString().length()<6 || mPtNewPwdEdittext.getText().toString().length()<6 || mPtRepetitionNewPwdEdittext.getText().toString().length()<6){
				Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext,MResource.string,"pt_password_length_min"),Toast.LENGTH_SHORT).show();
				return;
			}else if (!mPtNewPwdEdittext.getText().toString().equals(mPtRepetitionNewPwdEdittext.getText().toString())) {
				//弹出toast提示
				Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string,
						"pt_modification_pwd_password_inconformity"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The request body starts from the device info map and adds the function name, the
			// current account and all three passwords.
			HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
			params.put("func", "resetPassword");
			params.put("account", DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());//账号
			params.put("old_password", mPtOriginalPwdEdittext.getText().toString());//旧密码
			params.put("new_password", mPtNewPwdEdittext.getText().toString());//新密码
			params.put("re_new_password", mPtRepetitionNewPwdEdittext.getText().toString());//确认新密码
			//显示等待
			PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2, "");
			DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
			//联网修改密码
			HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpListener() {
				@Override
				protected void onPostGet(HttpResponse httpResponse) {
					super.onPostGet(httpResponse);

					//返回信息
					String msg="";
					try {
						//服务器返回的字符串解析
						if (null!=httpResponse) {
							DGGLogUtils.d("affirmModification httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
							if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
								// A code of 1 means success; a missing or unparsable code falls
								// back to -1 and is treated as failure.
								int state = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
								msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
								if(state==1){
									//修改密码成功
									SharedPreferencesUtils.setParam(DGG_SDK.mContext, (String) params.get("account"), (String) params.get("new_password"));//成功后更新本地保存的密码
									OnBack();
								}

							}else{
								msg = "httpResponse.getResponseCode() != 200";
							}
						} else {
							//请求网络失败
							msg = getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string,"pt_network_error"));
						}
					} catch (Exception e) {
						DGGLogUtils.e("httpPostStringAsync", e);
						msg = e.getMessage();
					}

					//显示结果
					DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Covers failures before the request is sent, such as missing account info; the
			// loading fragment may not have been shown yet.
			e.printStackTrace();
		}
	}





	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}





}
