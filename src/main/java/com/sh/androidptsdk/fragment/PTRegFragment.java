/*
 * Runs a dialog for creating an account in one of two modes: email with a verification code
 * (mPtChooseType 1) or plain account name (mode 2). It also offers a guest shortcut and a link to
 * the user agreement. Text watchers and the mode toggle keep the submit button enabled only while
 * the fields meet the current mode's rules. OnRegAndLogin then checks the agreement checkbox and
 * the password length before doRegister posts an AES-signed "register" request behind a loading
 * fragment. On a result code of 1 the credentials are saved, all SDK fragments are closed, and the
 * flow continues to a screenshot, bind-email or login-notify step. getGuestAccount first asks the
 * server to create an account, then feeds it through the same doRegister path, while
 * getEmailVfCode requests a code and starts a 60-second countdown that onDestroyView cancels.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.adapter.PopupWindowAdapter;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.common.util.TimeCount;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class PTRegFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener, PopupWindowAdapter.PopupCallBack {
	private ImageButton mPtBtnRegBack = null;
	private EditText mPtAccountEdittext = null;
	private ImageButton mPtClearAccountInput = null;
	private EditText mPtPwdEdittext = null;
	private ImageButton mPtClearPwdInput = null;
    private ImageButton mPtClearVfCodeInput = null;
    private EditText mPtVfCodeEdittext = null;
	private Button mPtBtnRegAndLogin = null;
	private TextView mPtGetEmailCode = null;
	private TextView mPtReNoticText = null;
    private TextView mPtChooseRe = null;
    private TextView mPtGuestText = null;
	/**
	 * Countdown on the get-code text, created anew for each successful code request; onDestroyView
	 * cancels the latest one.
	 */
	private TimeCount time;
	private ListPopupWindow mListPopupWindow = null;
	/**
	 * Read once when the fragment object is built; selectAccount indexes into it and delAccount
	 * checks it for emptiness.
	 */
	private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
	private PopupWindowAdapter adapter = null;
	private LinearLayout mPtinputcodelin;
	/**
	 * 1 means email registration with the code row visible, 2 means account registration with it
	 * hidden; the watchers, OnChooseRe and OnRegAndLogin all branch on this value.
	 */
	public int mPtChooseType = 1;
	private CheckBox mPtCheckboxAgreeInteraction = null;
	private TextView mPtBtnUserAgreement = null;
    private TextView mPtBtnUserAgreementsure = null;
	private String tempAccount = "";
	private String tempPwd = "";

	/**
	 * Stores the tag of the screen to return to under "lastFragmentTag" in the arguments, so it
	 * survives recreation of the fragment.
	 */
	static PTRegFragment newInstance(String lastFragmentTag) {
		PTRegFragment f = new PTRegFragment();
		Bundle args = new Bundle();
		args.putString("lastFragmentTag", lastFragmentTag);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar is removed and the background made transparent before inflating, so only
		// the layout's own shape is visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Neither cancel nor an outside touch may dismiss the dialog, so leaving goes through
		// OnBack and returns to the previous screen.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_reg"), null);

		mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
		mPtAccountEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_phone_edittext"));
		mPtClearAccountInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_phone_input"));
		mPtPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_edittext"));
		mPtClearPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_pwd_input"));
        mPtVfCodeEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edittext_vf_code"));
        mPtGetEmailCode = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_get_vf_code"));
		mPtBtnRegAndLogin = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg"));
		mPtinputcodelin = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_linvfcode"));
		mPtClearVfCodeInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_vf_code_input"));
		mPtChooseRe = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_reg"));
		mPtReNoticText = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_real_notic"));
        mPtGuestText = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_guestlogin"));
        mPtPwdEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string, "pt_input_pwd_edit_hint"));
        mPtCheckboxAgreeInteraction = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_checkbox_agree_interaction"));
        mPtBtnUserAgreement = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_user_agreement"));
        mPtBtnUserAgreementsure = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_checkbox_agree_sure"));
		// Starts disabled because all fields are empty; the listeners below turn it on once the
		// inputs qualify.
		mPtBtnRegAndLogin.setEnabled(false);
         ChangeSize();
        mPtCheckboxAgreeInteraction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checkStatus) {
                DGGLogUtils.d("onCheckedChanged checkStatus = " + checkStatus);
            	// Enables submit when the box is checked, the account is non-empty and, in email
            	// mode, the code is non-empty; for example, checking it in mode 2 with account
            	// "abc" enables the button whatever the code field holds.
            	if (checkStatus && !TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && (mPtChooseType != 1 || !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString()))){
                    mPtBtnRegAndLogin.setEnabled(true);
                }else {
                    mPtBtnRegAndLogin.setEnabled(false);
                }
            }
        });

        mPtBtnUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DGGLogUtils.d("OnUserAgreement");
                if (DGG_SDK.getInstance().getDynamicInfo() != null ){
                    DGG_SDK.showFragment(getActivity(),"webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
                }
            }
        });
		mPtBtnRegBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnBack();
			}
		});

		mPtClearAccountInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnClearAccountInput();
			}
		});

		mPtClearPwdInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnClearPwdInput();
			}
		});
        mPtClearVfCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClearVfCode();
            }
        });
        mPtGetEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEmailVfCode();
            }
        });
		mPtBtnRegAndLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnRegAndLogin();
			}
		});

		mPtChooseRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                OnChooseRe();
			}
		});
        mPtGuestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGuestAccount();
            }
        });
		mPtAccountEdittext.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private CharSequence temp;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the field holds text.
				if (s.length() != 0) {
					mPtClearAccountInput.setVisibility(View.VISIBLE);
				} else {
					mPtClearAccountInput.setVisibility(View.GONE);
				}
				// Email mode needs account, code and a password of at least 6 characters; account
				// mode drops the code. For example, in mode 2 with account "abc" and password
				// "12345" the button stays off, and typing "6" turns it on. The checkbox is not
				// read here; OnRegAndLogin checks it on submit.
				if (mPtChooseType == 1){
					if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6 && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())){
						mPtBtnRegAndLogin.setEnabled(true);
					}else{
						mPtBtnRegAndLogin.setEnabled(false);
					}
				}else {
                    if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6){
                        mPtBtnRegAndLogin.setEnabled(true);
                    }else{
                        mPtBtnRegAndLogin.setEnabled(false);
                    }
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        mPtVfCodeEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    mPtClearVfCodeInput.setVisibility(View.VISIBLE);
                } else {
                    mPtClearVfCodeInput.setVisibility(View.GONE);
                }
                // Same enablement rule as the account watcher, so editing any of the three fields
                // re-evaluates the button.
                if (mPtChooseType == 1){
                    if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6 && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())){
                        mPtBtnRegAndLogin.setEnabled(true);
                    }else{
                        mPtBtnRegAndLogin.setEnabled(false);
                    }
                }else {
                    if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6){
                        mPtBtnRegAndLogin.setEnabled(true);
                    }else{
                        mPtBtnRegAndLogin.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		mPtPwdEdittext.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					mPtClearPwdInput.setVisibility(View.VISIBLE);
				} else {
					mPtClearPwdInput.setVisibility(View.GONE);
				}
                // Same rule again, so a password shortened below 6 characters disables the button
                // at once.
                if (mPtChooseType == 1){
                    if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6 && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())){
                        mPtBtnRegAndLogin.setEnabled(true);
                    }else{
                        mPtBtnRegAndLogin.setEnabled(false);
                    }
                }else {
                    if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6){
                        mPtBtnRegAndLogin.setEnabled(true);
                    }else{
                        mPtBtnRegAndLogin.setEnabled(false);
                    }
                }
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        super.onCreateView(inflater, container, savedInstanceState);
		initView();


		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			try {
				// An empty or absent saved value keeps the current text. setText fires the text
				// watchers, so the clear buttons and the submit button are recomputed from the
				// restored values.
				mPtPwdEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("password"))? mPtPwdEdittext.getText().toString():savedInstanceState.getString("password"));
				mPtAccountEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account"))? mPtAccountEdittext.getText().toString():savedInstanceState.getString("account"));
				mPtBtnRegAndLogin.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text"))? mPtBtnRegAndLogin.getText().toString():savedInstanceState.getString("btn_text"));
				initView();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null){
			try {
			    // Written under the same keys that onViewStateRestored reads back.
			    outState.putString("password",String.valueOf(mPtPwdEdittext.getText()));
				outState.putString("account",String.valueOf(mPtAccountEdittext.getText()));
				outState.putString("btn_text",String.valueOf(mPtBtnRegAndLogin.getText()));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}

	/**
	 * Down time of the last back-key event acted on, used to run OnBack once per key press.
	 */
	private long mDownTime = 0;
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		DGGLogUtils.d("onKey");
		// A back press delivers a down and an up event sharing one down time. For example, both
		// carry T: the first sees mDownTime differ from T, stores T and calls OnBack, returning
		// false; the second matches and is consumed with true. Every other key is consumed as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDownTime != event.getDownTime()) {
				mDownTime = event.getDownTime();
				OnBack();
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	public void OnBack() {
		dismiss();
		// The dialog is dismissed first and the previous screen, named by the tag passed to
		// newInstance, is shown in its place.
		DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
	}

	public void OnChooseRe(){
		// Switches from email to account mode: hides the code row, swaps the labels and hint, and
		// re-checks the button with mode 2 rules. The mode field is assigned last, so the watchers
		// keep the old rule until the switch is complete.
		if (mPtChooseType == 1){
			mPtReNoticText.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_account_reg"));
			mPtinputcodelin.setVisibility(View.GONE);
			mPtChooseRe.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_emaill_reg"));
			mPtAccountEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_account_hide"));
			if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6){
				mPtBtnRegAndLogin.setEnabled(true);
			}else{
				mPtBtnRegAndLogin.setEnabled(false);
			}
			mPtChooseType = 2;
		}else{
			// Switches back to email mode: shows the code row and re-checks the button with the
			// stricter rule that also needs a code.
			mPtReNoticText.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_emaill_reg"));
			mPtinputcodelin.setVisibility(View.VISIBLE);
			mPtChooseRe.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_account_reg"));
			mPtAccountEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_email_num"));
			if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()) && mPtPwdEdittext.getText().toString().length() >= 6 && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())){
				mPtBtnRegAndLogin.setEnabled(true);
			}else{
				mPtBtnRegAndLogin.setEnabled(false);
			}
			mPtChooseType = 1;
		}
	}
	public void OnClearAccountInput(){
		// setText fires the account watcher, which hides the clear button and disables submit.
		mPtAccountEdittext.setText("");
	}
    public void OnClearVfCode(){
        mPtVfCodeEdittext.setText("");
    }


	public void OnClearPwdInput() {
		mPtPwdEdittext.setText("");
	}

	public void OnUserAgreement() {
	    if (DGG_SDK.getInstance().getDynamicInfo() != null ){
            DGG_SDK.showFragment(getActivity(),"webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
        }
	}

	private void OnAccountReg() {
	}

	private void OnForgetPwd() {
		dismiss();
	}

	public void OnRegAndLogin() {
		try {
			DGGLogUtils.d("OnRegAndLogin");
			final String inputAccount = mPtAccountEdittext.getText().toString();
			final String inputPwd = mPtPwdEdittext.getText().toString();
			final String emailcode = mPtVfCodeEdittext.getText().toString();

			// Starts from the device-info map and adds the credentials; repassword repeats the
			// password because the confirmation is not entered separately here.
			HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
			params.put("account", inputAccount);
			params.put("password", inputPwd);
			params.put("repassword",inputPwd);
			// Email mode sends request type "3" together with the typed code, while account mode
			// sends type "1" with no code.
			if (mPtChooseType == 1){
				params.put("type", "3");
				params.put("code",emailcode);
			}else {
				params.put("type", "1");
			}

            // The agreement check happens before the password check, so an unchecked box produces
            // only the agreement toast.
            if (!mPtCheckboxAgreeInteraction.isChecked()){
                Toast.makeText(getActivity(), getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_user_agreement_notic")), Toast.LENGTH_SHORT).show();
                return;
            }

			// Accepts 6 to 16 characters; for example, a 17-character password shows the hint
			// toast and nothing is sent.
			if ( inputPwd.length() < 6 || inputPwd.length() > 16){
				Toast.makeText(getActivity(),getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_input_forgetpwd_edit_hint")), Toast.LENGTH_SHORT).show();
				return;
			}
			// Type 2 marks a user-initiated registration, so on success doRegister goes to the
			// bind-email or login path rather than the screenshot screen.
			doRegister(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doRegister(final HashMap<String, Object> params, final int type) throws IOException {
		// Added to the caller's map itself, so the success handler below reads account and
		// password from the same map.
		params.put("func", "register");
		// keep the password out of the log
		HashMap<String, Object> logParams = new HashMap<>(params);
		logParams.remove("password");
		logParams.remove("repassword");
		DGGLogUtils.d("doRegister params = " + logParams.toString());
		// The loading fragment is shown before the request; every path of the callback except the
		// switch-account return hides it again.
		PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,mPtAccountEdittext.getText().toString());
		DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
		HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
			@Override
			protected void onPostGet(HttpResponse httpResponse) {
				super.onPostGet(httpResponse);
				AccountInfo ptAccountInfo = new AccountInfo();
				try {
					// If the user switched accounts from the loading screen while waiting, the
					// flag is cleared and the result is dropped without further handling.
					if (ptLoadingAnimFragment.isSwitchAccount()){
						ptLoadingAnimFragment.setSwitchAccount(false);
						return;
					}
					if (httpResponse != null) {
						DGGLogUtils.d("doRegister httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
						// On HTTP 200 the body is parsed into an AccountInfo, stored as the SDK's
						// current account, and its message shown whatever the code.
						if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
							ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
							DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
							Toast.makeText(DGG_SDK.mContext, ptAccountInfo.getMsg(), Toast.LENGTH_SHORT).show();
							// Result code 1 is treated as success here and again below.
							if (ptAccountInfo.getCode() == 1){
								HashMap<String, Object> savaparms=new HashMap<>();
								savaparms.put("func", "login");
								savaparms.put("account", params.get("account"));
								savaparms.put("password", params.get("password"));
								// Saves a ready-made login request for this account and records
								// the account with its password, so a later login can reuse them.
								CommonUtils.SavaParams((String) params.get("account"), savaparms);
								CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"), false);
								// Closes every SDK fragment before the follow-up screen below is
								// shown.
								DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
							}
						} else {
							// A non-200 status becomes the result code, so it can never equal 1
							// and no success handling follows.
							ptAccountInfo.setCode(httpResponse.getResponseCode());
							ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
						}
					} else {
						// A null response is reported with code 1001 and the localized
						// network-error text.
						ptAccountInfo.setCode(1001);
						ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
					}
				} catch (Exception e) {
					DGGLogUtils.e("doLogin", e);
					// Any exception while handling the result, including a parse failure, ends as
					// code 1003 with the exception message.
					ptAccountInfo.setCode(1003);
					ptAccountInfo.setMsg(e.getMessage());
				}

				DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");

				// The follow-up step depends on the type argument: 1 comes from getGuestAccount,
				// any other value from OnRegAndLogin.
				if (ptAccountInfo.getCode() == 1) {
                  if (type == 1){
                      // A guest gets a screen showing the generated account and password.
                      DGG_SDK.showFragment(getActivity(), "screenshot_fragment", PTScreeshopFragment.newInstance((String) params.get("account"), (String) params.get("password")));
                  }else {
                      // The bind-email screen opens when the server asks for an email prompt ("1")
                      // and no email is set ("0"); otherwise login is reported.
                      if (ptAccountInfo.getCode() == 1 && ptAccountInfo.getData().getIs_alert_email().equals("1") && ptAccountInfo.getData().getIs_email().equals("0")){
                          DGG_SDK.showFragment(getActivity(),"bindemail_fragment", new PTBindEmailFragment());
                      }else {
                          // With no observer registered, neither OnLoginNotify nor loginSuccess
                          // runs.
                          if (DGG_SDK.getInstance().mObserver != null) {
                              DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                              DGG_SDK.getInstance().loginSuccess(getActivity(),ptAccountInfo);
                          }
                      }
                  }
                }
			}
		});
	}



    private void getGuestAccount(){
        try {
            // Asks the server to create a guest account using only the device-info map and func
            // "create".
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("func", "create");
            DGGLogUtils.d("createGuestAccount params = " + params.toString());
            HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    try {
                        if (httpResponse != null) {
                            DGGLogUtils.d("createGuestAccount httpResponse.getResponseCode() = " + httpResponse.getResponseCode());
                            // A non-200 status shows no toast and falls through to hiding the
                            // loading fragment.
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK){
                        	    AccountInfo ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                        	    if (ptAccountInfo.getCode() == 1){
                        	        // The generated account and password are registered in account
                        	        // mode (type "1") through doRegister, with repassword
                        	        // repeating the password.
                        	        HashMap<String, Object> registerParams = MobileInfoUtil.getPhoneMap();
                                    registerParams.put("account", ptAccountInfo.getData().getAccount());
                                    registerParams.put("password", ptAccountInfo.getData().getPassword());
                                    registerParams.put("repassword",ptAccountInfo.getData().getPassword());
                                    registerParams.put("type","1");
                                    doRegister(registerParams,1);
                                    // Returning skips the hideFragment call below, so the loading
                                    // fragment is left for doRegister's own callback to hide.
                                    return;
                                }else {
                                    // A failed creation shows the server's message, then reaches
                                    // hideFragment below.
                                    Toast.makeText(getActivity(), ptAccountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("getGuestAccount", e);
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DGGLogUtils.e("getGuestAccount",e);
        }
    }

    private void getEmailVfCode() {
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "code");
        // Sends whatever is in the account field, without checking it locally, as the address for
        // the code.
        params.put("account", mPtAccountEdittext.getText().toString());
        DGGLogUtils.d("getEmailVfCode params = " + params.toString());
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("getVfCode httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK){
                            // Defaults of -1 and "" are used when a key is missing, so a body
                            // without "code" never starts the countdown.
                            int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                            String msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            if (code == 1 ){
                                // Runs for 60000 ms on the get-code text; the reference is kept so
                                // onDestroyView can cancel it.
                                time = new TimeCount(getActivity(), 60000L, mPtGetEmailCode,2);
                                time.start();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DGGLogUtils.e("getVfCode",e);
                }
            }
        });
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the countdown so it does not keep updating the text after the view is torn down.
		if (time != null) {
			time.cancel();
		}
	}

	private void initView(){

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open account popup is closed on rotation, and the agreement text sizes are recomputed
		// for the new orientation.
		if (mListPopupWindow != null){
			mListPopupWindow.dismiss();
		}
		ChangeSize();
    }

	@Override
	public void delAccount(int pos, String account) {
		// Called by the popup adapter after an entry is removed; the popup is closed once the
		// shared list is empty.
		if (mAccountlist != null && mAccountlist.size() == 0){
			if (mListPopupWindow != null){
				mListPopupWindow.dismiss();
			}
		}
		// If the removed account is the one typed in, both account and password are cleared, and
		// the watchers disable submit.
		if (account.equals(mPtAccountEdittext.getText().toString())){
			mPtAccountEdittext.setText("");
			mPtPwdEdittext.setText("");
		}
	}

	@Override
	public void selectAccount(int pos) {
		// Fills the chosen account and puts the cursor at the end of its text.
		mPtAccountEdittext.setText(mAccountlist.get(pos));
		mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
		// The password is looked up in SharedPreferences under the account name and falls back to
		// "" when none is stored.
		mPtPwdEdittext.setText((String) SharedPreferencesUtils.getParam(getActivity(), mPtAccountEdittext.getText().toString(),""));
		mListPopupWindow.dismiss();
	}
    public void ChangeSize(){
		// Resizes the two agreement texts only when the device language contains "en" or "ko". The
		// size comes from dimen sp_12 in landscape and sp_10 in portrait. In any other orientation
		// textsize stays 0.
		if (MobileInfoUtil.phoneLanguage().contains("en") || MobileInfoUtil.phoneLanguage().contains("ko")){
            float textsize = 0;
            if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
                textsize = px2sp(getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(),MResource.dimen,"sp_12")));
            }else if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                textsize = px2sp(getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(),MResource.dimen,"sp_10")));
            }
            // TextView.setTextSize(float) takes scaled pixels, which is why the pixel dimension is
            // converted back with px2sp first.
            mPtBtnUserAgreement.setTextSize(textsize);
            mPtBtnUserAgreementsure.setTextSize(textsize);
        }
    }
	/**
	 * Divides by the display's scaledDensity and rounds half up by adding 0.5 before truncating.
	 * For example, 32 px at scaledDensity 3.0 gives 10.67 + 0.5 = 11.17, which becomes 11, while
	 * 31 px gives 10.83, which becomes 10.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
