/*
 * Runs one dialog that switches in place between a login form and a registration form, taking its
 * starting mode from the tag it was shown under and keeping the current mode in mFragmentTag.
 * initView lays out the widgets for that mode and fills the fields, either from the last saved
 * login or from a guest account fetched from the server. Text watchers and the agreement checkbox
 * then decide whether the submit button is enabled. Submitting posts the form through HttpUtils,
 * shows a loading dialog while it waits, stores the account on success and passes each finished
 * result to the SDK observer. Saved accounts are picked from a ListPopupWindow whose adapter calls
 * back into selectAccount and delAccount.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.adapter.PopupWindowAdapter;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.ScreenUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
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

/**
 * 注册与登录fragment
 */
public class PTRegAndLoginFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener, PopupWindowAdapter.PopupCallBack {
    private ImageButton mPtBtnRegBack = null;
    private EditText mPtAccountEdittext = null;
    private ImageButton mPtClearAccountInput = null;
    private EditText mPtPwdEdittext = null;
    private ImageButton mPtClearPwdInput = null;
    private CheckBox mPtCheckboxAgreeInteraction = null;
    private TextView mPtBtnUserAgreement = null;
    private Button mPtBtnRegAndLogin = null;
    private LinearLayout mPtLinAgreeInteraction = null;
    private RelativeLayout mPtRelForgetPwd = null;
    private TextView mPtTxAccountReg = null;
    private TextView mPtTxForgetPwd = null;
    private String mFragmentTag=""; //当前界面类型（注册或登录）
    private ImageView mPtVerticalImgLogo = null;
    private ImageButton mPtBtnDropDown = null;
    private ListPopupWindow mListPopupWindow = null;
    private RelativeLayout mPtRootRelEditText = null;
    /**
     * Read once, when the fragment is constructed. The same list instance goes to the
     * PopupWindowAdapter, so delAccount inspects whatever the adapter has left in it.
     */
    private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
    private PopupWindowAdapter adapter = null;
    private long mDownTime=0;   //上次处理的返回键按下时间，避免重复处理
    private String tempAccount = "";    //点击注册时，输入框中的值保存在临时变量，点击返回登录界面时恢复
    private String tempPwd = ""; //点击注册时，输入框中的值保存在临时变量，点击返回登录界面时恢复
    /**
     * Set in onCreateView when a saved state exists and cleared at the end of onViewStateRestored.
     * Because onCreateView runs first, both of the initView calls made during a rebuild skip the
     * guest-account request.
     */
    private boolean mRestoring = false; //重建时恢复保存的输入，不再获取新的游客账号


    /**
     * Stores the caller's tag under "lastFragmentTag" in the arguments Bundle. Arguments survive
     * re-creation, unlike fields set directly on the instance.
     */
    static PTRegAndLoginFragment newInstance(String lastFragmentTag) {
        PTRegAndLoginFragment f = new PTRegAndLoginFragment();
        // 通过Bundle的形式进行数据传递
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
        // The tag passed when the dialog was shown, "login_fragment" or "reg_fragment", picks the
        // starting mode. Switching modes later changes only mFragmentTag, so getTag() continues to
        // report the original mode.
        mFragmentTag = getTag();
        mRestoring = savedInstanceState != null;
        DGGLogUtils.d("mFragmentTag = "+mFragmentTag);
        // Removing the title bar and giving the window a transparent background lets the inflated
        // layout draw the whole visible dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The key listener is set here and again in onStart. Since the dialog is made
        // non-cancelable just below, the back key only has an effect through onKey.
        getDialog().setOnKeyListener(this); //监听手机返回键
        setCancelable(false);//设置点击空白处不关闭对话框
        getDialog().setCanceledOnTouchOutside(false);//设置点击空白处不关闭对话框
        // The layout and every view id are looked up at runtime by resource name through
        // MResource, so the names here must match the resource files exactly.
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_reg_and_login"), null);
        mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
        mPtAccountEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_account_edittext"));
        mPtClearAccountInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_account_input"));
        mPtPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_edittext"));
        mPtClearPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_pwd_input"));
        mPtCheckboxAgreeInteraction = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_checkbox_agree_interaction"));
        mPtBtnUserAgreement = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_user_agreement"));
        mPtBtnRegAndLogin = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_and_login"));
        mPtLinAgreeInteraction = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_lin_agree_interaction"));
        mPtRelForgetPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_rel_forget_pwd"));
        mPtTxAccountReg = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_account_reg"));
        mPtTxForgetPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_forget_pwd"));
        mPtVerticalImgLogo = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_vertical_img_logo"));
        mPtBtnDropDown = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_drop_down"));
        mPtRootRelEditText = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_root_Rel"));
        // Any failure while reading the logo URL or loading the image is caught and printed, so
        // view creation carries on with whatever image the options supply.
        try {
            DisplayImageOptions options = DGG_SDK.getInstance().getImgOptions("pt_img_vertical_logo", "pt_img_vertical_logo");
            ImageLoader.getInstance().displayImage(DGG_SDK.getInstance().getDynamicInfo().getSm_logo(), mPtVerticalImgLogo, options);
        }catch (Exception e){
            e.printStackTrace();
        }
        mPtBtnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rotation of 180 marks the list as open. Tapping again only turns the arrow
                // back, and the popup's dismiss listener also resets the arrow to 0.
                if(mPtBtnDropDown.getRotation()==180){
                    mPtBtnDropDown.setRotation(0);
                }else{
                    mPtBtnDropDown.setRotation(180);
                    showListPopupWindow();
                }
            }
        });
        /******************************************************************************************************************************************************
         * 点击返回
         ******************************************************************************************************************************************************/
        mPtBtnRegBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnBack();
            }
        });
        /******************************************************************************************************************************************************
         * 点击清除账号输入框
         ******************************************************************************************************************************************************/
        mPtClearAccountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClearAccountInput();
            }
        });
        /******************************************************************************************************************************************************
         * 点击清除密码输入框
         ******************************************************************************************************************************************************/
        mPtClearPwdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClearPwdInput();
            }
        });
        /******************************************************************************************************************************************************
         * 打开互动使用协议网页
         ******************************************************************************************************************************************************/
        mPtBtnUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnUserAgreement();
            }
        });
        /******************************************************************************************************************************************************
         * 注册或者登录
         ******************************************************************************************************************************************************/
        mPtBtnRegAndLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRegAndLogin();
            }
        });
        /******************************************************************************************************************************************************
         * 显示账号注册界面
         ******************************************************************************************************************************************************/
        mPtTxAccountReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAccountReg();

            }
        });
        /******************************************************************************************************************************************************
         * 忘记密码
         ******************************************************************************************************************************************************/
        mPtTxForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnForgetPwd();
            }
        });
        // Requires both fields to be non-empty as well as the box to be checked. The checkbox row
        // is visible only in register mode, so this mostly matters there.
        mPtCheckboxAgreeInteraction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checkStatus) {
                DGGLogUtils.d("onCheckedChanged checkStatus = "+checkStatus);
                if (checkStatus&&!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())&&!TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                    mPtBtnRegAndLogin.setEnabled(true);
                }else {
                    mPtBtnRegAndLogin.setEnabled(false);
                }
            }
        });
        //账号输入框监听限制在20个字以内
            mPtAccountEdittext.addTextChangedListener(new TextWatcher() {
                // Only the length of this value is read, and only in afterTextChanged, to decide
                // whether the account is over the limit.
                private CharSequence temp;// 监听前的文本
                private int selectionStart;
                private int selectionEnd;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The clear button is shown only while the field holds text. Programmatic
                    // setText calls, including those in initView, pass through here as well.
                    if (s.length()!=0){
                        mPtClearAccountInput.setVisibility(View.VISIBLE);
                    }else {
                        mPtClearAccountInput.setVisibility(View.GONE);
                    }
                    // Login needs both fields filled. Register also needs the agreement box
                    // checked. Any other tag leaves the button's enabled state as it was.
                    if (mFragmentTag.equals("login_fragment")){
                        if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())&&!TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                            mPtBtnRegAndLogin.setEnabled(true);
                        }else {
                            mPtBtnRegAndLogin.setEnabled(false);
                        }
                    }else if(mFragmentTag.equals("reg_fragment")){
                        if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())&&!TextUtils.isEmpty(mPtPwdEdittext.getText().toString())&&mPtCheckboxAgreeInteraction.isChecked()) {
                            mPtBtnRegAndLogin.setEnabled(true);
                        }else {
                            mPtBtnRegAndLogin.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectionStart = mPtAccountEdittext.getSelectionStart();
                    selectionEnd = mPtAccountEdittext.getSelectionEnd();
                    // Once the length goes past 20, one character is removed just before the
                    // cursor. For example, typing a 21st character with the cursor at 21 deletes
                    // the range 20 to 21, and the edited text is then written back into the field.
                    if (temp.length() > 20) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        mPtAccountEdittext.setText(s);
                        mPtAccountEdittext.setSelection(tempSelection);
                    }
                }
            });
        //密码输入框监听限制在16个字以内
            mPtPwdEdittext.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;// 监听前的文本
                private int selectionStart;
                private int selectionEnd;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (s.length()!=0){
                        mPtClearPwdInput.setVisibility(View.VISIBLE);
                    }else {
                        mPtClearPwdInput.setVisibility(View.GONE);
                    }
                    // Applies the same enable rules as the account watcher, so editing either
                    // field re-evaluates the button.
                    if (mFragmentTag.equals("login_fragment")){
                        if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())&&!TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                            mPtBtnRegAndLogin.setEnabled(true);
                        }else {
                            mPtBtnRegAndLogin.setEnabled(false);
                        }
                    }else if(mFragmentTag.equals("reg_fragment")){
                        if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())&&!TextUtils.isEmpty(mPtPwdEdittext.getText().toString())&&mPtCheckboxAgreeInteraction.isChecked()) {
                            mPtBtnRegAndLogin.setEnabled(true);
                        }else {
                            mPtBtnRegAndLogin.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    selectionStart = mPtPwdEdittext.getSelectionStart();
                    selectionEnd = mPtPwdEdittext.getSelectionEnd();
                    // Applies the same trim as the account field, but the limit is 16 characters.
                    // A 17th character is removed from just before the cursor.
                    if (temp.length() > 16) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        mPtPwdEdittext.setText(s);
                        mPtPwdEdittext.setSelection(tempSelection);
                    }
                }
            });


        // initView runs last so that its setText calls go through the watchers already attached
        // above. This sets the clear-button visibility and the submit button's enabled state for
        // the initial text.
        super.onCreateView(inflater,container,savedInstanceState);
        initView();

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only runs after re-creation. The mode comes from the Bundle, initView rebuilds that
        // mode's layout, and then the saved field and button values are laid over it.
        if (savedInstanceState != null) {
            // 恢复保存的输入框、按钮文字及界面类型
            try {
                mFragmentTag = savedInstanceState.getString("mFragmentTag");
                initView();
                // An empty saved value keeps the text initView just put in. For example, an empty
                // saved password in login mode leaves the last-login password showing.
                mPtPwdEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("password"))?mPtPwdEdittext.getText().toString():savedInstanceState.getString("password"));
                mPtAccountEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account"))?mPtAccountEdittext.getText().toString():savedInstanceState.getString("account"));
                mPtBtnRegAndLogin.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text"))?mPtBtnRegAndLogin.getText().toString():savedInstanceState.getString("btn_text"));
                // setChecked fires the checkbox listener, which re-evaluates the submit button
                // against the restored field values.
                mPtCheckboxAgreeInteraction.setChecked(savedInstanceState.getBoolean("checkbox"));
            }catch (Exception e){
                DGGLogUtils.e("onSaveInstanceState",e);
            }
        }
        // Cleared here so that a later switch into register mode, through OnAccountReg, requests a
        // new guest account again.
        mRestoring = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存输入框、按钮文字及界面类型，重建时恢复
        if (outState != null) {
            try {
                // Saves both fields, the button caption, the checkbox and the current mode.
                // Together these let onViewStateRestored rebuild the form that was on screen.
                outState.putString("password", String.valueOf(mPtPwdEdittext.getText()));
                outState.putString("account", String.valueOf(mPtAccountEdittext.getText()));
                outState.putString("btn_text", String.valueOf(mPtBtnRegAndLogin.getText()));
                outState.putBoolean("checkbox", mPtCheckboxAgreeInteraction.isChecked());
                outState.putString("mFragmentTag",mFragmentTag);
            }catch (Exception e){
                DGGLogUtils.e("onSaveInstanceState",e);
            }
        }
    }

    private void initView() {
        // The account field takes focus each time the layout is rebuilt, which includes every mode
        // switch.
        mPtAccountEdittext.setFocusable(true);
        mPtAccountEdittext.setFocusableInTouchMode(true);

        mPtAccountEdittext.requestFocus();
        mPtPwdEdittext.clearFocus();
       // The clear buttons are hidden first. The setText calls further down fire the watchers,
       // which show them again when a field ends up non-empty.
       mPtClearAccountInput.setVisibility(View.GONE);
       mPtClearPwdInput.setVisibility(View.GONE);
        // Register mode shows the agreement row, hides the forgot-password row and the
        // saved-account arrow, and empties both fields before any guest account arrives.
        if(mFragmentTag.equals("reg_fragment")){
            mPtBtnRegAndLogin.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_reg_and_login"));
            mPtLinAgreeInteraction.setVisibility(View.VISIBLE);
            mPtRelForgetPwd.setVisibility(View.GONE);
            // Passwords show as plain text in register mode and are masked in login mode.
            mPtPwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPtPwdEdittext.setText("");
            mPtAccountEdittext.setText("");
            // Skipped during a rebuild. This keeps the restored input from being overwritten by a
            // new guest account from the server.
            if (!mRestoring) {
                getGuestAccount();   //获取游客账号
            }
            mPtBtnDropDown.setVisibility(View.GONE);
        }else if (mFragmentTag.equals("login_fragment")){
            //获取最后一次登录成功记录，显示在输入框中
            mPtAccountEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getAccount());
            // Login mode fills both fields from the last successful login and places the cursor at
            // the end of the account.
            mPtPwdEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getPassword());
            mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
            mPtBtnRegAndLogin.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_login"));
            mPtLinAgreeInteraction.setVisibility(View.GONE);
            mPtRelForgetPwd.setVisibility(View.VISIBLE);
            mPtPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The arrow appears only when at least one saved account exists. A null or empty list
            // hides it.
            if (mAccountlist!=null&&mAccountlist.size()>0){
                mPtBtnDropDown.setVisibility(View.VISIBLE);
            }else{
                mPtBtnDropDown.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
       DGGLogUtils.d("onResume");

    }


    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onStart() {
        super.onStart();
        // Registers the key listener again each time the dialog starts, so back-key handling holds
        // after the dialog is stopped and restarted.
        getDialog().setOnKeyListener(this); //监听手机返回键
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DGGLogUtils.d("onAttach");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        DGGLogUtils.d("onAttachFragment");
    }

    /**
     * 监听返回按键
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        // While this flag is set, one key event is passed through untouched and the flag is
        // cleared. Closing a web view then does not also trigger OnBack here.
        if(CommonUtils.getInstance().isCloseWebView()){
            CommonUtils.getInstance().setCloseWebView(false);
            return false;
        }
        // The down and up events of a single press share the same getDownTime value. Recording it
        // makes OnBack run once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK&&mDownTime!=event.getDownTime()){
            mDownTime = event.getDownTime();
            OnBack();//按下返回页面
            return false;
        }
        // The second event of an already handled back press is consumed by returning true. Any
        // other key returns false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * 点击返回按钮
     */
    public void OnBack(){
        DGGLogUtils.d("OnBack");
        // A dialog first shown as login that has been switched into register mode goes back to
        // login in place. The values saved by OnAccountReg then replace the last-login values that
        // initView just filled in.
        if(getTag().equals("login_fragment")&&mFragmentTag.equals("reg_fragment")){
            mFragmentTag = "login_fragment";
            initView();
            mPtAccountEdittext.setText(tempAccount);
            mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
            mPtPwdEdittext.setText(tempPwd);

        }else{
            // In every other case the dialog closes and the fragment given by getLastFragment is
            // shown under getLastFragmentTag.
            dismiss();
          DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
        }
    }

    /**
     * 清除账号编辑框
     */
    public void OnClearAccountInput(){
        DGGLogUtils.d("OnClearAccountInput");
        // Setting empty text fires the watcher, which hides the clear button and disables the
        // submit button.
        mPtAccountEdittext.setText("");
    }

    /**
     * 清除密码编辑框
     */
    public void OnClearPwdInput(){
        DGGLogUtils.d("OnClearPwdInput");
        mPtPwdEdittext.setText("");
    }

    /**
     * 打开互动使用协议
     */
    public void OnUserAgreement(){
        // Nothing happens when the SDK has no dynamic info. Otherwise the protocol URL opens in a
        // separate web view fragment.
        if(DGG_SDK.getInstance().getDynamicInfo()!=null) {
            DGGLogUtils.d("OnUserAgreement  url = "+DGG_SDK.getInstance().getDynamicInfo().getProtocol());
            DGG_SDK.showFragment(getActivity(), "webview_fragment",PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
        }
    }

    /**
     * 点击注册按钮
     */
    private void OnAccountReg() {
        // Switches to register mode in place. The current input is kept in tempAccount and tempPwd
        // so that OnBack can put it back.
        mFragmentTag = "reg_fragment";
        tempAccount = mPtAccountEdittext.getText().toString();
        tempPwd = mPtPwdEdittext.getText().toString();
        initView();
    }

    /**
     * 点击忘记密码
     */
    private void OnForgetPwd() {
        // The phone fragment receives the current mode as its previous tag, along with the number
        // 3.
        dismiss();
     DGG_SDK.showFragment(getActivity(), "phone_reg_fragment",PTPhoneRegFragment.newInstance(mFragmentTag, 3));
    }

    /**
     * 点击注册或者登录
     */
    public void OnRegAndLogin(){
        try{
            DGGLogUtils.d("OnRegAndLogin");
            String account = mPtAccountEdittext.getText().toString();
            String pwd = mPtPwdEdittext.getText().toString();
            // Only the type passed to checkAccountInfo changes here. An account that
            // CommonUtils.isPhone accepts is validated as type 2, and every other account as type
            // 1.
            int playType = 1;  //手机号账号为 2，其余为 1
            if(CommonUtils.isPhone(account)){
                playType = 2;
            }
            // When validation fails, nothing is sent and no loading dialog is shown.
            if(!CommonUtils.checkAccountInfo(account,pwd,playType)){
                return;
            }
            // The device fields from MobileInfoUtil are sent with every request. repassword is
            // always the same as password, because the form has a single password field.
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("account", account);
            params.put("password", pwd);
            params.put("repassword", pwd);
            // The mode is a single value, so at most one of these two calls runs. Any exception
            // raised while building or sending the request is caught and printed below.
            if(mFragmentTag.equals("reg_fragment")){
                doRegister(params);
            }
            if(mFragmentTag.equals("login_fragment")){
                doLogin(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    private void doRegister(final HashMap<String, Object> params) throws IOException {
        // Registration uses func "register" with type "1". The success path below still saves func
        // "login" for the account, so stored parameters will later log in rather than register.
        params.put("func", "register");
        params.put("type", "1");
        //打开Loading页面，提示用户注册中
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,mPtAccountEdittext.getText().toString());
            // The loading dialog is created with mode 2 and the account name. The response handler
            // checks it afterwards for a switch-account request.
            DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    AccountInfo ptAccountInfo = new AccountInfo();  //返回的账号信息
                    try {
                        // If the user chose to switch accounts while waiting, the flag is reset
                        // and the handler returns at once. It hides no loading dialog and sends no
                        // notification.
                        if (ptLoadingAnimFragment.isSwitchAccount()){
                            ptLoadingAnimFragment.setSwitchAccount(false);
                            return;
                        }
                        if (httpResponse!=null){
                            DGGLogUtils.d("doLogin httpResponse.getResponseCode() = "+httpResponse.getResponseCode());
                            // Only an HTTP 200 body is parsed. The parsed info is passed to the
                            // SDK before its code is checked, so failure codes from the server are
                            // stored as well.
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                                // A code of 1 counts as success. The account's login parameters
                                // and password are saved, and every SDK fragment is closed.
                                if (ptAccountInfo.getCode() == 1) {
                                    HashMap<String, Object> savaparms = new HashMap<String, Object>();
                                    savaparms.put("func", "login");
                                    savaparms.put("account", params.get("account"));
                                    savaparms.put("password", params.get("password"));
                                    CommonUtils.SavaParams((String) params.get("account"), savaparms);   //保存该账号的登录参数
                                    CommonUtils.getInstance().updateAccountToSp((String)params.get("account"),(String)params.get("password"),false);
                                    DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                                }
                            } else {
                                // For any other HTTP status, the status itself, for example 500,
                                // becomes the result code.
                                ptAccountInfo.setCode(httpResponse.getResponseCode());
                                ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                            }

                        }else{
                            // A null response is reported as code 1001 with the network-error
                            // text. Any exception thrown while handling becomes code 1003 carrying
                            // its message.
                            ptAccountInfo.setCode(1001);
                            ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("doLogin", e);
                        ptAccountInfo.setCode(1003);
                        ptAccountInfo.setMsg(e.getMessage());
                    }
                    // Unless the handler returned early, the loading dialog is hidden on every
                    // path, including failures.
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    // A successful registration also captures the current view through
                    // CommonUtils.screenshot and shows a toast that the account info was saved.
                    if (ptAccountInfo != null&& ptAccountInfo.getCode() == 1) {
                        CommonUtils.screenshot(getView(), getActivity());
                        DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                        Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_save_account_info_succ"), Toast.LENGTH_SHORT).show();
                    }
                    // When an observer is set, it receives the result, and loginSuccess is called
                    // with whatever code was set above, whether it succeeded or failed.
                    if (DGG_SDK.getInstance().mObserver != null) {
                        DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                        DGG_SDK.getInstance().loginSuccess(getActivity(), ptAccountInfo);
                    }
                }
            });
        }

    /**
     * 登录
     */
    private void doLogin(final HashMap<String, Object> params)  {
        //加载指示动画提示用户正在登录中
        params.put("func", "login");
        // The flow matches doRegister but sends func "login", and success is not followed by a
        // screenshot or toast.
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,mPtAccountEdittext.getText().toString());
            DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    AccountInfo ptAccountInfo = new AccountInfo();  //返回的账号信息
                    try {
                        // A switch-account request made while the login was pending drops the
                        // response, the same way as in doRegister.
                        if (ptLoadingAnimFragment.isSwitchAccount()){
                            ptLoadingAnimFragment.setSwitchAccount(false);
                            return;
                        }
                        if (httpResponse!=null){
                            DGGLogUtils.d("doLogin httpResponse.getResponseCode() = "+httpResponse.getResponseCode());
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                                if (ptAccountInfo.getCode() == 1) {
                                    HashMap<String, Object> savaparms = new HashMap<String, Object>();
                                    savaparms.put("func", "login");
                                    savaparms.put("account", params.get("account"));
                                    savaparms.put("password", params.get("password"));
                                    CommonUtils.SavaParams((String) params.get("account"), savaparms);   //保存该账号的登录参数
                                    CommonUtils.getInstance().updateAccountToSp((String)params.get("account"),(String)params.get("password"),false);
                                    DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                                }
                            } else {
                                ptAccountInfo.setCode(httpResponse.getResponseCode());
                                ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                            }

                        }else{
                            ptAccountInfo.setCode(1001);
                            ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("doLogin", e);
                        ptAccountInfo.setCode(1003);
                        ptAccountInfo.setMsg(e.getMessage());
                    }
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    // The observer and loginSuccess receive the same AccountInfo, including
                    // failure codes such as 1001 and 1003.
                    if (DGG_SDK.getInstance().mObserver != null) {
                        DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                        DGG_SDK.getInstance().loginSuccess(getActivity(), ptAccountInfo);
                    }
                }
            });
    }

    /**
     * 获取游客账号
     */
    private void getGuestAccount(){
        try {
            HashMap<String, Object> params =  MobileInfoUtil.getPhoneMap();
            // func "create" asks the server for a guest account, using only the device parameters.
            params.put("func", "create");
            DGGLogUtils.d("createGuestAccount params = " + params.toString());

            // The loading dialog here is built with the no-argument constructor, so the handler
            // below does not check for a switch-account request.
            DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
            HttpUtils.httpPostStringAsync(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    try {
                        if(httpResponse != null){
                            DGGLogUtils.d("createGuestAccount httpResponse.getResponseCode() = "+httpResponse.getResponseCode());
                            // Only a 200 response fills the fields. Setting them fires the
                            // watchers, which then enable the button if the agreement box is
                            // checked.
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                AccountInfo ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                mPtAccountEdittext.setText(ptAccountInfo.getData().getAccount());
                                mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
                                mPtPwdEdittext.setText(ptAccountInfo.getData().getPassword());
                            }
                        }else{
                            // A null response shows a network-error toast. A non-200 status
                            // changes nothing and shows nothing.
                            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("getGuestAccount", e);
                    }
                    // Runs after the catch block, so the loading dialog is hidden whether or not
                    // parsing succeeded.
                    DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                }
            });
        } catch (Exception e) {
            DGGLogUtils.e("getGuestAccount", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 显示已保存账号的下拉列表框
    private void showListPopupWindow() {
        // A new popup and adapter are built each time the list opens, using the same account list
        // instance.
        mListPopupWindow = new ListPopupWindow(getActivity());// 初始化一个下拉列表框类
        adapter = new PopupWindowAdapter(getActivity(), mAccountlist);
        adapter.setCallBack(this);
        mListPopupWindow.setAdapter(adapter);// 下拉列表框的适配器
        // The width is the anchor's width plus the pxToDp result for 25. The horizontal offset
        // below uses the pxToDp result for -10.
        mListPopupWindow.setWidth((int) (mPtRootRelEditText.getWidth()+ScreenUtils.pxToDp(getActivity(), 25f)));// 设置下拉框的宽度
        mListPopupWindow.setAnchorView(mPtRootRelEditText);// 设置锚点，也就是说设置以哪个组件为基准来定位列表框
        mListPopupWindow.setHorizontalOffset((int)ScreenUtils.pxToDp(getActivity(), -10f));
        // A modal popup takes touches outside its bounds, so tapping elsewhere dismisses it. The
        // dismiss listener then turns the arrow back to 0.
        mListPopupWindow.setModal(true);// 设置为模态
        mListPopupWindow.show();// 显示出来
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               mPtBtnDropDown.setRotation(0);
            }
        });
    }
    //配置变化（如横竖屏切换）时关闭下拉列表
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, such as rotating the screen, an open list is dismissed.
        if(mListPopupWindow!=null){
            mListPopupWindow.dismiss();
        }
    }

    /**
     * The emptiness check reads the list shared with the adapter. Once it is empty, the popup
     * closes and the arrow is hidden. If the deleted account is the one in the account field, both
     * fields are cleared.
     */
    @Override
    public void delAccount(int pos,String account) {
            // 删除后列表内已没有账号
        if(mAccountlist!=null&&mAccountlist.size()==0){
            if(mListPopupWindow!=null) {
                mListPopupWindow.dismiss();
            }
            mPtBtnDropDown.setVisibility(View.GONE);
        }
        if(account.equals(mPtAccountEdittext.getText().toString())){
            mPtAccountEdittext.setText("");
            mPtPwdEdittext.setText("");
        }
    }

    /**
     * Fills the account from the list at pos and the password from the preference stored under
     * that account name, which is empty when none exists. It then closes the popup.
     */
    @Override
    public void selectAccount(int pos) {
        mPtAccountEdittext.setText(mAccountlist.get(pos));
        mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
        // The key is read back from the field, so it matches the text that was just set.
        mPtPwdEdittext.setText((String) SharedPreferencesUtils.getParam(getActivity(), mPtAccountEdittext.getText().toString(), ""));
        mListPopupWindow.dismiss();
    }


}
