/*
 * Drives a two-step phone dialog used to register an account, bind a phone to the current account,
 * or reset a password, depending on the operation type passed to newInstance. Step 1 collects the
 * phone number; the main button then moves to step 2, where a verification code (and, except when
 * binding, a password) is entered and submitted. Each server action posts a parameter map built
 * from MobileInfoUtil.getPhoneMap() to CommonUtils.getRequestUrl(), shows a tagged loading
 * fragment while waiting, and hides it in the async callback. mCurOperationStatus and
 * mOperationType are shared by the click handlers, text watchers, back handling and
 * changeContentView, which redraws the panels whenever the step changes.
 */
package com.sh.androidptsdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.util.HttpUtils;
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

public class PTPhoneRegFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener ,View.OnClickListener{
    /**
     * View id that onClick(View) compares against; a click on a view carrying this id closes the
     * dialog and reopens the previous fragment.
     */
    private final int mBackViewId = 10001;
    private ImageButton mPtClearPhoneInput = null;
    private EditText mPtPhoneEdittext = null;
    private EditText mPtEdittextVfCode = null;
    private EditText mPtPwdEdittext = null;
    private ImageButton mPtClearPwdInput = null;
    private ImageButton mPtClearVfCodeInput = null;
    private TextView mPtBtnUserAgreement = null;
    private TextView mPtTxRegTips = null;
    private TextView mPtTxGetVfCode = null;
    private CheckBox mPtCheckboxAgreeInteraction = null;
    private Button mPtBtnReg = null;
    private ImageButton mPtBtnRegBack = null;
    /**
     * Step counter moved only by the main button (up) and OnBack (down); changeContentView treats
     * any value other than 1 as the code step.
     */
    private int mCurOperationStatus = 1;//1 : 输入手机号， 2 ：输入验证码
    private LinearLayout mPtLinInputPhone = null;
    private LinearLayout mPtLinInputVfCode = null;
    private RelativeLayout mPtLinPwd = null;
    /**
     * Read from the arguments in onCreate and from saved state; it selects which request the main
     * button and the code link send.
     */
    private int mOperationType = 1;//1：注册  2 ：绑定   3：重置密码
    private ImageView mPtVerticalImgLogo = null;
    /**
     * Code and password typed in step 2, stashed by OnBack and written back by changeContentView,
     * so going back to the phone step and forward again keeps them.
     */
    private String tempVfCode = "",tempPwd = "";

    /**
     * Countdown started after a code request succeeds; onDestroyView cancels it and resets the
     * link label.
     */
    private TimeCount time;
    /**
     * Builds the dialog with its arguments; mOperationType is read back in onCreate, and
     * lastFragmentTag is stored for returning to the caller.
     */
    static PTPhoneRegFragment newInstance(String lastFragmentTag,int operationType) {
        PTPhoneRegFragment f = new PTPhoneRegFragment();
        Bundle args = new Bundle();
        args.putString("lastFragmentTag", lastFragmentTag);
        args.putInt("mOperationType", operationType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field keeps its default of 1, so the dialog runs as registration.
        if(null != getArguments()) {
            mOperationType = getArguments().getInt("mOperationType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window feature must be requested before the content is added, so this comes before
        // inflating the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel turned off, the back key does not close the dialog on its own; back presses
        // reach onKey and are routed through OnBack.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_pnhoe_reg"), null);

        // Every newly created view starts on the phone step; saved state may move it to step 2
        // later in onViewStateRestored.
        mCurOperationStatus = 1;
        initView(rootView);
        // The base class's view is not used; only the inflated layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Looks up every widget by resource name, wires the listeners, then draws the panel for the
     * current step; the listeners all share mPtBtnReg's enabled state, so the order in which they
     * run decides the final state.
     */
    private void initView(View rootView){
        mPtClearPhoneInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_phone_input"));
        mPtPhoneEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_phone_edittext"));
        mPtEdittextVfCode = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edittext_vf_code"));
        mPtPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_edittext"));
        mPtClearPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_pwd_input"));
        mPtClearVfCodeInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_vf_code_input"));
        mPtBtnUserAgreement = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_user_agreement"));
        mPtTxRegTips = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_reg_tips"));
        mPtTxGetVfCode = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_get_vf_code"));
        mPtCheckboxAgreeInteraction = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_checkbox_agree_interaction"));
        mPtBtnReg = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg"));
        mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
        mPtLinInputPhone = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_lin_input_phone"));
        mPtLinInputVfCode = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_lin_input_verification_code"));
        mPtLinPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "common_pt_pwd_input"));
		
		mPtVerticalImgLogo = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_vertical_img_logo"));
        // A missing dynamic info object or image options throws here; the catch only logs it, so
        // the dialog still opens with the layout's own logo.
        try {
            DisplayImageOptions options = DGG_SDK.getInstance().getImgOptions("pt_img_vertical_logo", "pt_img_vertical_logo");
            ImageLoader.getInstance().displayImage(DGG_SDK.getInstance().getDynamicInfo().getSm_logo(), mPtVerticalImgLogo, options);
        }catch (Exception e){
            e.printStackTrace();
        }

        mPtClearPhoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtPhoneEdittext.setText("");
            }
        });

        mPtClearVfCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtEdittextVfCode.setText("");
            }
        });

        mPtClearPwdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtPwdEdittext.setText("");
            }
        });

        mPtBtnRegBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DGGLogUtils.d("OnBack");
                OnBack();
            }
        });

        mPtBtnUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DGGLogUtils.d("OnUserAgreement");
                // The agreement page opens only when dynamic info has loaded; otherwise the click
                // does nothing.
                if(DGG_SDK.getInstance().getDynamicInfo() != null) {
                    DGG_SDK.showFragment(getActivity(), "webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
                }
            }
        });

        // First of two watchers on the phone field. Text watchers run in the order they were
        // added, so the later one added below runs after this and its checkbox check decides the
        // button state; for example "138" typed with the box unchecked is enabled here and then
        // disabled there.
        mPtPhoneEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!TextUtils.isEmpty(mPtPhoneEdittext.getText().toString())) {
                    mPtBtnReg.setEnabled(true);
                }else{
                    mPtBtnReg.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs while this is the only watcher on the phone field, so the button starts disabled.
        mPtPhoneEdittext.setText("");
        mPtCheckboxAgreeInteraction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checkStatus) {
                DGGLogUtils.d("onCheckedChanged checkStatus = "+checkStatus);
                // Ticking the box enables the button only if a phone number is already typed;
                // unticking always disables it.
                if(checkStatus && !TextUtils.isEmpty(mPtPhoneEdittext.getText().toString())) {
                    mPtBtnReg.setEnabled(true);
                }else{
                    mPtBtnReg.setEnabled(false);
                }
            }
        });

        // Keeps the button enabled only when the code has at least 4 characters and a password is
        // present, and shows the password clear button while the field has text.
        mPtPwdEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart ;
            private int selectionEnd ;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!TextUtils.isEmpty(mPtEdittextVfCode.getText().toString()) && mPtEdittextVfCode.getText().toString().length() >= 4 && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                    mPtBtnReg.setEnabled(true);
                }else{
                    mPtBtnReg.setEnabled(false);
                }
                if(s.length() != 0) {
                    mPtClearPwdInput.setVisibility(View.VISIBLE);
                } else {
                    mPtClearPwdInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtPwdEdittext.getSelectionStart();
                selectionEnd = mPtPwdEdittext.getSelectionEnd();
                // When the text seen in beforeTextChanged is longer than 20 characters, the
                // character just before the cursor is removed and the trimmed text is written
                // back, with the cursor put at its old position.
                if (temp.length() > 20) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    // Calling setText inside afterTextChanged runs this watcher again on the
                    // trimmed text.
                    mPtPwdEdittext.setText(s);
                    mPtPwdEdittext.setSelection(tempSelection);
                }
            }
        });

        // Watches the code field; besides the code-plus-password rule, a code of 4 or more
        // characters alone enables the button when binding, because that step has no password row.
        mPtEdittextVfCode.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart ;
            private int selectionEnd ;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Example: code "1234" with an empty password enables the button only when
                // mOperationType is 2; with "123" it stays disabled whatever the type.
                if((!TextUtils.isEmpty(mPtEdittextVfCode.getText().toString()) && mPtEdittextVfCode.getText().toString().length() >= 4 && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString()))
                || (mPtEdittextVfCode.getText().toString().length() >= 4 && !TextUtils.isEmpty(mPtEdittextVfCode.getText().toString())&& mOperationType == 2)){
                    mPtBtnReg.setEnabled(true);
                }else{
                    mPtBtnReg.setEnabled(false);
                }
                if(s.length() != 0) {
                    mPtClearVfCodeInput.setVisibility(View.VISIBLE);
                }else{
                    mPtClearVfCodeInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtEdittextVfCode.getSelectionStart();
                selectionEnd = mPtEdittextVfCode.getSelectionEnd();
                // Same trimming as the password field, with a limit of 6 characters in place of
                // 20.
                if (temp.length() > 6) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtEdittextVfCode.setText(s);
                    mPtEdittextVfCode.setSelection(tempSelection);
                }
            }
        });
        // Added after the first phone watcher, so this check, which also needs the agreement box
        // ticked, is the last to set the button state on each edit.
        mPtPhoneEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart ;
            private int selectionEnd ;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() != 0) {
                    mPtClearPhoneInput.setVisibility(View.VISIBLE);
                }else{
                    mPtClearPhoneInput.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(mPtPhoneEdittext.getText().toString()) && mPtCheckboxAgreeInteraction.isChecked()) {
                    mPtBtnReg.setEnabled(true);
                }else{
                    mPtBtnReg.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In step 1 any type just advances to step 2; in step 2 the type picks binding (2), reset
        // (3) or, for any other value, registration.
        mPtBtnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurOperationStatus == 1) {
                    mCurOperationStatus++;
                    changeContentView();
                }else if(mOperationType == 2 && mCurOperationStatus == 2){
                    doBindingPhone();
                }else if(mOperationType == 3 && mCurOperationStatus == 2) {
                    doResetPwd();
                }else{
                    doRegister();
                }
            }
        });

        // Type 3 asks for a password-reset code; every other type requests the plain verification
        // code.
        mPtTxGetVfCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOperationType == 3) {
                    getResetVfCode();
                }else {
                    getVfCode();
                }
            }
        });
        // Lets onKey see back presses, since the dialog itself is not cancelable.
        getDialog().setOnKeyListener(this);
        // Draws step 1 on first creation, filling the step-2 fields from the empty temp values.
        changeContentView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the step first and redraws, then puts the saved texts back; each setText runs
        // the watchers, so the button state follows the restored text. mOperationType is restored
        // last, after changeContentView has already used the value set in onCreate.
        if(null != savedInstanceState) {
            try {
                mCurOperationStatus = savedInstanceState.getInt("mCurOperationStatus");
                changeContentView();
                mPtPhoneEdittext.setText(savedInstanceState.getString("mPtPhoneEdittext"));
                mPtEdittextVfCode.setText(savedInstanceState.getString("mPtEdittextVfCode"));
                mPtPwdEdittext.setText(savedInstanceState.getString("mPtPwdEdittext"));
                mPtTxRegTips.setText(savedInstanceState.getString("mPtTxRegTips"));
                // Restores the checkbox through its selected flag, the same flag written in
                // onSaveInstanceState.
                mPtCheckboxAgreeInteraction.setSelected(savedInstanceState.getBoolean("mPtCheckboxAgreeInteraction"));
                mOperationType = savedInstanceState.getInt("mOperationType");
            }catch (Exception e){
                DGGLogUtils.e("onSaveInstanceState",e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the step, the three field texts, the tip text and the operation type under the
        // keys read back in onViewStateRestored.
        if(null != outState) {
            try {
                outState.putInt("mCurOperationStatus", mCurOperationStatus);
                outState.putString("mPtPhoneEdittext", mPtPhoneEdittext.getText().toString());
                outState.putString("mPtEdittextVfCode", mPtEdittextVfCode.getText().toString());
                outState.putString("mPtPwdEdittext", mPtPwdEdittext.getText().toString());
                outState.putString("mPtTxRegTips", mPtTxRegTips.getText().toString());
                outState.putBoolean("mPtCheckboxAgreeInteraction", mPtCheckboxAgreeInteraction.isSelected());
                outState.putInt("mOperationType", mOperationType);
            }catch (Exception e){
                DGGLogUtils.e("onSaveInstanceState",e);
            }
        }
    }

    /**
     * Registers with phone number, password and code. CommonUtils.checkAccountInfo must pass
     * first, or nothing is sent. The async callback turns every outcome into an AccountInfo with a
     * code: server value on HTTP 200, the HTTP status otherwise, 1001 when there is no response,
     * 1003 when an exception is thrown.
     */
    private void doRegister(){
        try {
            if(!CommonUtils.checkAccountInfo(mPtPhoneEdittext.getText().toString(), mPtPwdEdittext.getText().toString(), 2)) {
                return;
            }
            final HashMap<String, Object> params  = MobileInfoUtil.getPhoneMap();
            params.put("func", "register");
            params.put("account", mPtPhoneEdittext.getText().toString());
            params.put("password",mPtPwdEdittext.getText().toString());
            // The same password is sent as both password and repassword, since this form has a
            // single password field.
            params.put("repassword", mPtPwdEdittext.getText().toString());
            params.put("code", mPtEdittextVfCode.getText().toString());
            params.put("type", 2);
            DGGLogUtils.d("doRegister params ="+paramsForLog(params));
            // The loading fragment is kept in a final local so the callback can ask whether the
            // user switched account while waiting.
            final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2, mPtPhoneEdittext.getText().toString());
            DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    AccountInfo ptAccountInfo = new AccountInfo();
                    boolean toAgreeReal = false;
                    try {
                        // When an account switch happened during the request, the flag is cleared
                        // and the callback stops here, so nothing below runs: the loading fragment
                        // is not hidden by this code and no observer is notified.
                        if(ptLoadingAnimFragment.isSwitchAccount()) {
                            ptLoadingAnimFragment.setSwitchAccount(false);
                            return;
                        }
                        if(null != httpResponse){
                            DGGLogUtils.d("doRegister httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                            if(httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                // The parsed result is stored on the SDK before the code is
                                // checked, so a failed registration still replaces the stored
                                // account info.
                                DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                                if (ptAccountInfo.getCode() == 1) {//注册成功
                                    // On success the phone number and password from the request
                                    // map are saved as the remembered account.
                                    CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"), false);
									// An unverified account (is_verify 0) goes to the real-name
									// agreement screen and sets toAgreeReal, which holds back the
									// login notification below.
									if(ptAccountInfo.getData().getIs_verify() == 0 && getActivity() != null){
                                        toAgreeReal = true;
                                        DGG_SDK.showFragment(getActivity(), "agree_real_fragment", PTAgreeRealViewFragment.newInstance("main_fragment"));
                                    }
                                }
                            }else{
                                ptAccountInfo.setCode(httpResponse.getResponseCode());
                                ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                            }
                        }else{
                            ptAccountInfo.setCode(1001);
                            ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                        }
                    }catch (Exception e){
                        DGGLogUtils.e("httpPostStringAsync", e);
                        ptAccountInfo.setCode(1003);
                        ptAccountInfo.setMsg(e.getMessage());
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    // Success closes every SDK fragment after taking a screenshot of this view,
                    // then shows the saved-account toast.
                    if(null != ptAccountInfo && ptAccountInfo.getCode() == 1) {
                        CommonUtils.screenshot(getView(), getActivity());
                        DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                        Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_save_account_info_succ"), Toast.LENGTH_SHORT).show();
                    }
                    // The observer hears the result whether it succeeded or failed, unless the
                    // agreement screen was opened; loginSuccess is called only when an observer is
                    // set.
                    if(!toAgreeReal) {
                        if (DGG_SDK.getInstance().mObserver != null) {
                            DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                            DGG_SDK.getInstance().loginSuccess(getActivity(),ptAccountInfo);
                        }
                    }
                }
            });
        }catch (Exception e) {
            DGGLogUtils.e("doRegister", e);
        }
    }

    /**
     * Copies the map and drops the three password keys, so log lines show every other request
     * field without the passwords and the map sent to the server is untouched.
     */
    private static String paramsForLog(HashMap<String, Object> params) {
        HashMap<String, Object> copy = new HashMap<String, Object>(params);
        copy.remove("password");
        copy.remove("repassword");
        copy.remove("new_password");
        return copy.toString();
    }

    /**
     * Binds the typed phone to the account held in the SDK's current account info; the request
     * carries no password. The server's msg, or an error text, is shown as a toast in every case.
     */
    private void doBindingPhone(){
        try {
            final HashMap<String, Object> params  = MobileInfoUtil.getPhoneMap();
            params.put("func", "bindPhone");
            params.put("account", DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());
            params.put("phone",mPtPhoneEdittext.getText().toString());
            params.put("code", mPtEdittextVfCode.getText().toString());
            DGGLogUtils.d("doBindingPhone params = "+params.toString());
            DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    String msg = null;
                    try {
                        if(null != httpResponse){
                            DGGLogUtils.d("bindPhone httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                            if(httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                                msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                                if (code == 1) {//绑定成功
                                    // Two calls because the dialog is on step 2: the first moves
                                    // back to step 1, the second, now seeing step 1, dismisses the
                                    // dialog and reopens the previous fragment.
                                    OnBack();
                                    OnBack();
                                }
                            }else{
                                msg = "httpResponse.getResponseCode() != 200";
                            }
                        }else{
                            msg = getActivity().getResources().getString(MResource.getIdByName(getActivity(),MResource.string,"pt_network_error"));
                        }
                    }catch (Exception e){
                        DGGLogUtils.e("httpPostStringAsync", e);
                        msg = e.getMessage();
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e) {
            DGGLogUtils.e("doBindingPhone", e);
        }
    }

    /**
     * Resets the password for the typed phone number using the code and the new password; the
     * result message is toasted whether or not the reset succeeded.
     */
    private void doResetPwd(){
        try {
            final HashMap<String, Object> params  = MobileInfoUtil.getPhoneMap();
            params.put("func", "changePassword");
            params.put("account", mPtPhoneEdittext.getText().toString());
            params.put("new_password", mPtPwdEdittext.getText().toString());
            params.put("code", mPtEdittextVfCode.getText().toString());
            DGGLogUtils.d("doResetPwd  params = "+paramsForLog(params));
            DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    String msg = null;
                    try {
                        if(null != httpResponse){
                            DGGLogUtils.d("doResetPwd httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                            if(httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                                msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                                if (code == 1) {//重置成功
                                    // After a successful reset the new password is stored in
                                    // shared preferences under the phone number, then the login
                                    // screen is shown.
                                    SharedPreferencesUtils.setParam(DGG_SDK.mContext,mPtPhoneEdittext.getText().toString(),mPtPwdEdittext.getText().toString());
                                    DGG_SDK.showFragment(getActivity(),"login_fragment", PTRegAndLoginFragment.newInstance("main_fragment"));
                                }
                            }else{
                                msg = "httpResponse.getResponseCode() != 200";
                            }
                        }else{
                            msg = getActivity().getResources().getString(MResource.getIdByName(getActivity(),MResource.string,"pt_network_error"));
                        }
                    }catch (Exception e){
                        DGGLogUtils.e("httpPostStringAsync", e);
                        msg = e.getMessage();
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e) {
            DGGLogUtils.e("doResetPwd", e);
        }
    }

    /**
     * Cancelling stops further ticks; onFinish is then called by hand so the code link gets its
     * label back and becomes clickable again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (time != null) {
            time.cancel();
            time.onFinish();
            time = null;
        }
    }

    /**
     * Countdown on the get-code link: each second it shows the whole seconds left and blocks
     * clicks, and at the end restores the label and clicks.
     */
    public class TimeCount extends CountDownTimer {
        private final static int TICK_INTERVAL = 1000;
        private TextView button;
        private Context context;

        public TimeCount(Context context,long millisInFuture, TextView button) {
            super(millisInFuture, TICK_INTERVAL);
            this.button = button;
            this.context = context;
        }
        @Override
        public void onFinish() {
            button.setText(MResource.getIdByName(context, MResource.string, "pt_get_verification_code"));
            button.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            button.setClickable(false);
            // Integer division drops the fraction, so 59400 ms left shows "59s".
            button.setText(millisUntilFinished/1000+"s");
        }
    }

    /**
     * Requests a verification code for the typed phone number. The server's msg is toasted on HTTP
     * 200, and a 60-second countdown starts only when the code is 1; other HTTP statuses show
     * nothing. The loading fragment is hidden after the catch, so it goes away on every path that
     * reaches the callback.
     */
    private void getVfCode(){
        final HashMap<String, Object> params  = MobileInfoUtil.getPhoneMap();
        params.put("func", "code");
        params.put("phone",mPtPhoneEdittext.getText().toString());
        DGGLogUtils.d("getVfCode params = "+params.toString());
        DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
        HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                try {
                    if(null != httpResponse){
                        DGGLogUtils.d("getVfCode httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        if(httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                            String msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                            if (code == 1) {
                                // A new timer replaces the field; any timer still running keeps
                                // its own reference to the link and also writes to it.
                                time = new TimeCount(getActivity(),60000L,mPtTxGetVfCode);
                                time.start();
                            }
                        }
                    }else{
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    DGGLogUtils.e("getVfCode", e);
                }
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
            }
        });
    }

    /**
     * Same flow as getVfCode, but it asks for a password-reset code, and the setup before the
     * request is wrapped in a try so a failure there is only logged.
     */
    private void getResetVfCode(){
        try {
            final HashMap<String, Object> params  = MobileInfoUtil.getPhoneMap();
            params.put("func", "forgetPassword");
            params.put("phone",mPtPhoneEdittext.getText().toString());
            DGGLogUtils.d("getResetVfCode params = "+params.toString());
            DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    try {
                        if(null != httpResponse){
                            DGGLogUtils.d("getResetVfCode httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                            if(httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                                String msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                if (code == 1) {
                                    time = new TimeCount(getActivity(), 60000L,mPtTxGetVfCode);
                                    time.start();
                                }
                            }
                        }else{
                            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        DGGLogUtils.e("getResetVfCode", e);
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                }
            });
        }catch (Exception e) {
            DGGLogUtils.e("getResetVfCode", e);
        }
    }

    /**
     * Shows the panel for the current step. Step 2 fills the tip with the typed phone, restores
     * the stashed code and password, focuses the code field, and adjusts labels for binding
     * (password row hidden) or reset. The setText calls run the field watchers, which recompute
     * the button state.
     */
    private void changeContentView(){
        if(mCurOperationStatus == 1) {
            mPtLinInputPhone.setVisibility(View.VISIBLE);
            mPtLinInputVfCode.setVisibility(View.GONE);
            mPtBtnReg.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_next_step"));
            mPtPhoneEdittext.setFocusable(true);
            mPtPhoneEdittext.setFocusableInTouchMode(true);
            mPtPhoneEdittext.requestFocus();
        }else{
            mPtLinInputPhone.setVisibility(View.GONE);
            mPtLinInputVfCode.setVisibility(View.VISIBLE);
            mPtBtnReg.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_reg"));
            mPtTxRegTips.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_login_email_num"));
            // Appends the phone number to the tip text set just above, so the tip names the number
            // the code goes to.
            mPtTxRegTips.setText(mPtTxRegTips.getText()+mPtPhoneEdittext.getText().toString());
            mPtPwdEdittext.setText(tempPwd);
            mPtEdittextVfCode.setText(tempVfCode);
            mPtEdittextVfCode.setFocusable(true);
            mPtEdittextVfCode.setFocusableInTouchMode(true);
            mPtEdittextVfCode.requestFocus();
            if(mOperationType == 2) {
                mPtBtnReg.setText("绑定");
                mPtLinPwd.setVisibility(View.GONE);
            }
            if(mOperationType == 3) {
                mPtTxRegTips.setText("即将发送验证码到已绑定手机号："+mPtPhoneEdittext.getText().toString());
                mPtBtnReg.setText("重置");
                mPtPwdEdittext.setHint("请输入新密码");
            }
             // The password field is unfocused so focus stays on the code field requested above.
             mPtPwdEdittext.clearFocus();
        }
    }

    /**
     * Down time of the last back event handled, so one press is acted on only once.
     */
    private long mDownTime = 0;
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        // A flag set elsewhere after a web view closes swallows exactly one key event here: it is
        // cleared and the key is passed on unhandled.
        if(CommonUtils.getInstance().isCloseWebView()) {
            CommonUtils.getInstance().setCloseWebView(false);
            return false;
        }
        // The down and up events of one press carry the same down time, so only the first of them
        // reaches OnBack; a new press has a new down time and is handled again.
        if(keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()) {
            mDownTime = event.getDownTime();
            OnBack();
            return true;
        }
        return false;
    }

    /**
     * Back action shared by the back button, the back key and a successful bind. From step 1 it
     * closes the dialog and reopens the fragment named by the base class; from step 2 it stashes
     * the code and password, returns to step 1 and enables the button so "next" can be pressed
     * again.
     */
    private void OnBack(){
        if(mCurOperationStatus == 1) {
            dismiss();
            DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
        }else {
            mCurOperationStatus--;
            mPtBtnReg.setEnabled(true);
            tempVfCode = mPtEdittextVfCode.getText().toString();
            tempPwd = mPtPwdEdittext.getText().toString();
            changeContentView();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the view with id 10001 is handled; clicks from any other view are ignored.
        if(view.getId() == mBackViewId) {
            dismiss();
            DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
        }
    }
}
