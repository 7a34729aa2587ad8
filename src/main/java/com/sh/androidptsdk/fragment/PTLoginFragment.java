/*
 * Shows the platform login dialog: account and password fields with a saved-account drop-down,
 * plus up to six third-party login buttons picked from the server's dynamic login-type list and
 * filtered by manifest keys. onCreateView builds and wires the views, then initView fills in the
 * last successfully used account, and onSaveInstanceState with onViewStateRestored carry the typed
 * values across recreation. Password login runs through doLogin, guest login through
 * getGuestAccount and then doRegister, and Facebook, Google, Line, Naver and Kakao through their
 * helpers and then dothreelogin. Each request posts an AES-signed map built on
 * MobileInfoUtil.getPhoneMap to CommonUtils.getRequestUrl, and each response is parsed into an
 * AccountInfo that is stored on DGG_SDK and saved locally when its code is 1.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.sh.androidptsdk.common.othersdk.Kakao.KaKaoLoginHelper;
import com.sh.androidptsdk.common.othersdk.Kakao.KakaoLoginCallback;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookLoginCallback;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.sh.androidptsdk.common.othersdk.line.LineLoginCallback;
import com.sh.androidptsdk.common.othersdk.line.LineLoginHelper;
import com.sh.androidptsdk.common.othersdk.naverLogin.NaverLoginCallback;
import com.sh.androidptsdk.common.othersdk.naverLogin.NaverLoginHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 平台登录注册界面
 */
public class PTLoginFragment extends PTBaseDialogFragment implements PopupWindowAdapter.PopupCallBack{

    private EditText mPtAccountEdittext = null;
    private ImageButton mPtClearAccountInput = null;
    private EditText mPtPwdEdittext = null;
    private ImageButton mPtClearPwdInput = null;
    private Button mPtBtnLogin = null;
    private RelativeLayout mPtRelForgetPwd = null;
    private TextView mPtTxAccountReg = null;
    private TextView mPtTxForgetPwd = null;
    private ImageView mPtVerticalImgLogo = null;
    private ImageButton mPtBtnDropDown = null;
    private ListPopupWindow mListPopupWindow = null;
    private RelativeLayout mPtRootRelEditText = null;
    /**
     * Read once, when the fragment is constructed, and then handed to the drop-down adapter, so
     * initView, delAccount and selectAccount all work on this same list object.
     */
    private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
    private PopupWindowAdapter adapter = null;

    private RelativeLayout mPtRelatLayout_item1, mPtRelatLayout_item2,mPtRelatLayout_item3,mPtRelatLayout_item4,mPtRelatLayout_item5,mPtRelatLayout_item6;
    private ImageButton mPtthreelogin_item1 , mPtthreelogin_item2,mPtthreelogin_item3,mPtthreelogin_item4,mPtthreelogin_item5,mPtthreelogin_item6;
    private CheckBox mptPwdDisplayCheckBox = null;
    private LinearLayout mPtThreeLoginLin = null;
    private TextView mPtThreeLoginNotice;
    /**
     * Whitelist of the login types this dialog can draw; getloginlist drops any server-sent type
     * not in it.
     */
    private String [] loginarray = {"tourist","line","facebook","google","kakao","naver"};
    private long mDownTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title feature must be requested before the dialog's content is set, which is why it
        // comes first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // A transparent window background lets only the inflated layout's own background show
        // around the dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(true);

        // Stays empty when DGG_SDK has no dynamic info or no login-type list, in which case no
        // third-party button is set up below.
        List loginTypes = new ArrayList();
        if (DGG_SDK.getInstance().getDynamicInfo() != null && DGG_SDK.getInstance().getDynamicInfo().getLointype() !=null){
            loginTypes =getloginlist(DGG_SDK.getInstance().getDynamicInfo().getLointype());
        }
        // Views are looked up by resource name through MResource rather than through R constants,
        // so every name below must exist in the host app's resources.
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_login"), null);

        mPtAccountEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_account_edittext"));
        mPtClearAccountInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_account_input"));
        mPtPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_edittext"));
        mPtClearPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_pwd_input"));
        mptPwdDisplayCheckBox = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_display_checkbox"));
        mPtBtnLogin = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_btn_login"));
        mPtRelForgetPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_rel_forget_pwd"));
        mPtTxAccountReg = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_account_reg"));
        mPtTxForgetPwd = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_forget_pwd"));
        mPtBtnDropDown = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_drop_down"));
        mPtRootRelEditText = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_root_Rel"));
        mPtThreeLoginNotice = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_threelogin_lin_notic"));

        mPtThreeLoginLin = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_threelogin_lin"));

        mPtRelatLayout_item1 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_1"));
        mPtRelatLayout_item2 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_2"));
        mPtRelatLayout_item3 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_3"));
        mPtRelatLayout_item4 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_4"));
        mPtRelatLayout_item5 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_5"));
        mPtRelatLayout_item6 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_relaytivelayout_item_6"));

        mPtthreelogin_item1 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_1"));
        mPtthreelogin_item2 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_2"));
        mPtthreelogin_item3 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_3"));
        mPtthreelogin_item4 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_4"));
        mPtthreelogin_item5 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_5"));
        mPtthreelogin_item6 = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_login_img_6"));




        // Text sizes are set before the buttons are filled, and are set again on each
        // configuration change.
        ChangeSize();

        if (loginTypes !=null && loginTypes.size()>0){
            // Weight sum equals the number of shown types so the visible items share the row's
            // width evenly; for example three types give a sum of 3 with each item taking a third.
            mPtThreeLoginLin.setWeightSum(loginTypes.size());
            for (int i =0,j=loginTypes.size();i<j;i++){
                // Only indexes 0 to 5 have a slot; with no default branch, any seventh or later
                // type is simply skipped.
                switch (i){
                    case 0:
                        setThreeloginImg(mPtRelatLayout_item1,""+loginTypes.get(i),mPtthreelogin_item1);
                        break;
                    case 1:
                        setThreeloginImg(mPtRelatLayout_item2,""+loginTypes.get(i),mPtthreelogin_item2);
                        break;
                    case 2:
                        setThreeloginImg(mPtRelatLayout_item3,""+loginTypes.get(i),mPtthreelogin_item3);
                        break;
                    case 3:
                        setThreeloginImg(mPtRelatLayout_item4,""+loginTypes.get(i),mPtthreelogin_item4);
                        break;
                    case 4:
                        setThreeloginImg(mPtRelatLayout_item5,""+loginTypes.get(i),mPtthreelogin_item5);
                        break;
                    case 5:
                        setThreeloginImg(mPtRelatLayout_item6,""+loginTypes.get(i),mPtthreelogin_item6);
                        break;
                }
            }
        }

        mPtPwdEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string, "pt_login_input_pwd_edit_hint"));

        // The Facebook helper is built once per view creation with its callback; the Facebook
        // button later only calls the static FacebookSdk.login, and a success here goes straight
        // to dothreelogin with func "facebook".
        new FacebookSdk(getActivity(), new FacebookLoginCallback() {
            @Override
            public void onSuccess(String token, String userid) {
                DGGLogUtils.d("facebook success  userid="+userid);
                HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                params .put("access_token", token);
                params .put("userId", userid);
                params.put("func", "facebook");
                dothreelogin(params,userid);
            }
            @Override
            public void onError(String msg) {

            }
        });




            // Checked applies the password mask and unchecked shows the plain text; initView
            // starts the field masked.
            mptPwdDisplayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    if (ischeck){
                        mPtPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else {
                        mPtPwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
            });

            // Rotation doubles as the popup's open flag: 180 means the list is shown. A click
            // while at 180 only turns the arrow back; the popup's dismiss listener also resets it
            // to 0.
            mPtBtnDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPtBtnDropDown.getRotation() == 180){
                        mPtBtnDropDown.setRotation(0);
                    }else {
                        mPtBtnDropDown.setRotation(180);
                        showListPopupWindow();
                    }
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

        mPtBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRegAndLogin();
            }
        });

        mPtTxAccountReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAccountReg();
            }
        });

        mPtTxForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnForgetPwd();
            }
        });

        // Keeps the clear button and the login button in step with the account text; the password
        // watcher below does the same for its own field.
        mPtAccountEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    mPtClearAccountInput.setVisibility(View.VISIBLE);
                } else {
                    mPtClearAccountInput.setVisibility(View.GONE);
                }
                // Login is only enabled while both fields are non-empty, so either watcher has to
                // check both fields, not just its own.
                if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                    mPtBtnLogin.setEnabled(true);
                } else {
                    mPtBtnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtAccountEdittext.getSelectionStart();
                selectionEnd = mPtAccountEdittext.getSelectionEnd();
                // When the text captured before the edit is longer than 100 characters, one
                // character ending at the cursor is deleted and the text and cursor are put back;
                // setText runs this watcher again.
                if (temp.length() > 100) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtAccountEdittext.setText(s);
                    mPtAccountEdittext.setSelection(tempSelection);
                }
            }
        });

        // Same rules as the account watcher: clear-button visibility, login enablement from both
        // fields, and the 100-character trim.
        mPtPwdEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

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
                if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) && !TextUtils.isEmpty(mPtPwdEdittext.getText().toString())) {
                    mPtBtnLogin.setEnabled(true);
                } else {
                    mPtBtnLogin.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtPwdEdittext.getSelectionStart();
                selectionEnd = mPtPwdEdittext.getSelectionEnd();
                if (temp.length() > 100) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtPwdEdittext.setText(s);
                    mPtPwdEdittext.setSelection(tempSelection);
                }
            }
        });
        // Runs after all listeners are attached, so the text that initView sets next already goes
        // through both watchers and updates the clear and login buttons.
        super.onCreateView(inflater,container,savedInstanceState);
        initView();
        return rootView;
    }

    /**
     * 根据下发的列表。过滤需要显示的登陆方式
     */

    public List getloginlist(List list){

        // Keeps the server's order, and a type listed twice by the server is added twice, since
        // every match in the whitelist loop appends.
        List<String> shownTypes = new ArrayList<String>();

        for (int i = 0; i<list.size();i++){
            for (int j =0;j<loginarray.length;j++){
                if(loginarray[j].equals(list.get(i))){
                    shownTypes.add(""+list.get(i));
                }
            }
        }
        // Types whose manifest meta-data is missing are removed in place. After remove(k), k--
        // makes the next pass read the element that slid into slot k. Example: ["line","google"]
        // with an empty Line_ChannelID removes "line", k goes to -1, then 0, and "google" is
        // checked and kept.
        for (int k = 0;k<shownTypes.size();k++){
            if (shownTypes.get(k).equals("line")){
                String   Line_ChannelID= CommonUtils.getManifestMeta(getActivity(),"Line_ChannelID");
                if (TextUtils.isEmpty(Line_ChannelID)){
                    // k is an int, so this is List.remove(int) and removes by position, not by
                    // value.
                    shownTypes.remove(k);
                    k--;
                    continue;
                }
            }
            if (shownTypes.get(k).equals("kakao")){
                String   KAKAO_APP_KEY= CommonUtils.getManifestMeta(getActivity(),"KAKAO_APP_KEY");
                if (TextUtils.isEmpty(KAKAO_APP_KEY)){
                    shownTypes.remove(k);
                    k--;
                    continue;
                }
            }
            if (shownTypes.get(k).equals("naver")){
                String   Naver_ClientID= CommonUtils.getManifestMeta(getActivity(),"Naver_ClientID");
                String   Naver_Client_Secret= CommonUtils.getManifestMeta(getActivity(),"Naver_Client_Secret");
                // Naver needs both its client id and its secret; either one missing hides it.
                if (TextUtils.isEmpty(Naver_ClientID) || TextUtils.isEmpty(Naver_Client_Secret)){
                    shownTypes.remove(k);
                    k--;
                }
            }
        }
        return shownTypes;
    }

    /**
     * 根据登陆类型设置第三方登陆按钮
     *
     */
    public void setThreeloginImg(RelativeLayout itemLayout,String type,ImageButton button){


        // Each branch sets the button image and click action and then makes the item visible. A
        // type with no match, or whose keys are missing, leaves the item's visibility as the
        // layout set it.
        if ("naver".equals(type)){
            String   Naver_ClientID= CommonUtils.getManifestMeta(getActivity(),"Naver_ClientID");
            String   Naver_Client_Secret= CommonUtils.getManifestMeta(getActivity(),"Naver_Client_Secret");
            if (!TextUtils.isEmpty(Naver_ClientID) && !TextUtils.isEmpty(Naver_Client_Secret)){ //判断必传参数是否为空
                // The Naver helper is initialised here, when the button is shown, so OnNaverLogin
                // only works after this has run for a "naver" entry.
                NaverLoginHelper.init(getActivity(),Naver_ClientID,Naver_Client_Secret);
                button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_naver"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DGGLogUtils.d("点击：naver");
                        OnNaverLogin();
                    }
                });
                itemLayout.setVisibility(View.VISIBLE);
            }
        }
        if ("kakao".equals(type)){
            String   KAKAO_APP_KEY= CommonUtils.getManifestMeta(getActivity(),"KAKAO_APP_KEY");
            DGGLogUtils.d("KAKAO_APP_KEY = "+KAKAO_APP_KEY);
            if (!TextUtils.isEmpty(KAKAO_APP_KEY)){

                itemLayout.setVisibility(View.VISIBLE);
                button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_kakao"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DGGLogUtils.d("点击：kakao");
                        OnKakaoLogin();
                    }
                });
            }
        }

        // Guest login needs no manifest key; a click creates a new account on the server through
        // getGuestAccount.
        if ("tourist".equals(type)){
            button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_tourist"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DGGLogUtils.d("点击：tourist");
                    getGuestAccount();
                }
            });
            itemLayout.setVisibility(View.VISIBLE);
        }
        if ("line".equals(type)){
            String   Line_ChannelID= CommonUtils.getManifestMeta(getActivity(),"Line_ChannelID");
            if (!TextUtils.isEmpty(Line_ChannelID)){

                button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_line"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DGGLogUtils.d("点击：line");

                        OnLineLogin();
                    }
                });


                itemLayout.setVisibility(View.VISIBLE);
            }


        }
        // Facebook and Google have no manifest check in this method or in getloginlist, so they
        // show whenever the server lists them.
        if ("facebook".equals(type)){
            button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_facebook"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DGGLogUtils.d("点击：facebook");

                    FacebookSdk.login(getActivity());
                }
            });
            itemLayout.setVisibility(View.VISIBLE);
        }
        if ("google".equals(type)){
            button.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable, "pt_login_google"));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DGGLogUtils.d("点击：google");
                    OnGoogleLogin();
                }
            });
            itemLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)  {
        super.onViewStateRestored(savedInstanceState);
        // Only restores on recreation. initView first resets the fields to the last saved login,
        // then each saved value replaces it unless the saved value is empty, in which case the
        // current text stays.
        if (savedInstanceState != null){
            try {
                initView();
                // The password is restored before the account, matching the keys written in
                // onSaveInstanceState.
                mPtPwdEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("password"))?mPtPwdEdittext.getText().toString():savedInstanceState.getString("password"));
                mPtAccountEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account"))?mPtAccountEdittext.getText().toString():savedInstanceState.getString("account"));
                mPtBtnLogin.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text"))?mPtBtnLogin.getText().toString():savedInstanceState.getString("btn_text"));
            } catch (Exception e) {
                e.printStackTrace();
                DGGLogUtils.e("onSaveInstanceState",e);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState){
            try {
                // The typed password, the account and the login button's label are kept in the
                // bundle under "password", "account" and "btn_text", the same keys
                // onViewStateRestored reads.
                outState.putString("password",String.valueOf(mPtPwdEdittext.getText()));
                outState.putString("account",String.valueOf(mPtAccountEdittext.getText()));
                outState.putString("btn_text",String.valueOf(mPtBtnLogin.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                DGGLogUtils.e("onSaveInstanceState",e);
            }


        }

    }

    /**
     * Resets the form to its starting state; called at the end of onCreateView and again from
     * onViewStateRestored.
     */
    private void initView(){
        mPtAccountEdittext.setFocusable(true);
        mPtAccountEdittext.setFocusableInTouchMode(true);
        mPtAccountEdittext.requestFocus();
        mPtPwdEdittext.clearFocus();

        // The clear buttons are hidden first, and the setText calls just below then show them
        // again through the watchers whenever the filled-in text is not empty.
        mPtClearAccountInput.setVisibility(View.GONE);
        mPtClearPwdInput.setVisibility(View.GONE);

        //上一次登陆成功的账号
        mPtAccountEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getAccount());
        mPtPwdEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getPassword());
        // Puts the cursor after the last character of the filled-in account.
        mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
        mPtBtnLogin.setText(MResource.getIdByName(getActivity(), MResource.string, "pt_login"));
        mPtRelForgetPwd.setVisibility(View.VISIBLE);

        mPtPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());


        // The drop-down arrow and the show-password box are offered only when at least one saved
        // account exists.
        if (mAccountlist != null && mAccountlist.size() > 0) {
            mPtBtnDropDown.setVisibility(View.VISIBLE);
            mptPwdDisplayCheckBox.setVisibility(View.VISIBLE);
        }else {
            mPtBtnDropDown.setVisibility(View.GONE);
            mptPwdDisplayCheckBox.setVisibility(View.GONE);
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
     * Setting empty text fires the account watcher, which hides this clear button and disables
     * login.
     */
    public void  OnClearAccountInput() {
        mPtAccountEdittext.setText("");
    }

    public void OnClearPwdInput() {
        mPtPwdEdittext.setText("");
    }

    /**
     * Opens the agreement page from the dynamic info's protocol value; with no dynamic info
     * nothing happens.
     */
    public void OnUserAgreement() {
        if (DGG_SDK.getInstance().getDynamicInfo()!=null){
            DGG_SDK.showFragment(getActivity(), "webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
        }

    }

    //点击账号注册
    private void OnAccountReg() {

        DGGLogUtils.d("点击账号注册");
        // The login dialog is not dismissed here, and "login_fragment" is passed to the register
        // screen.
        DGG_SDK.showFragment(getActivity(), "reg_fragment", PTRegFragment.newInstance("login_fragment"));
    }

    //忘记密码
    private void OnForgetPwd() {
        // Unlike registration, this dialog is dismissed before the forgot-password screen opens.
        dismiss();
        DGG_SDK.showFragment(getActivity(), "forget_fragment", PTForgetPwdFragment.newInstance("login_fragment"));
    }

    //登录
    public void OnRegAndLogin() {
        try {
            DGGLogUtils.d("OnRegAndLogin");
            String inputAccount = mPtAccountEdittext.getText().toString();
            String inputPwd = mPtPwdEdittext.getText().toString();

            // Passed to CommonUtils.checkAccountInfo together with the typed account and password;
            // a false result stops the login before any request.
            int players_type = 1;

            if (!CommonUtils.checkAccountInfo(inputAccount, inputPwd,players_type)) {
                return;
            }
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("account", inputAccount);
            params.put("password", inputPwd);
            // The password is sent a second time as "repassword"; doLogin then adds func "login".
            params.put("repassword", inputPwd);

            doLogin(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册接口的封装
     *
     * @param params
     * @throws IOException
     */
    private void doRegister(final HashMap<String, Object> params) throws IOException {
        // Registration posts func "register" with type "1" alongside the account and password
        // fields the caller put in.
        params.put("func", "register");
        params.put("type", "1");
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo ptAccountInfo = new AccountInfo();
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("doRegister httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        // Status 200 is parsed into AccountInfo and stored on DGG_SDK; code 1
                        // means success. Other statuses keep the HTTP code as the result code, a
                        // null response gives 1001, and an exception gives 1003.
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                            //存储登录的账号和密码，以及用户的信息，并更新账号数据库。
                            if (ptAccountInfo.getCode() == 1) {
                                //存储登录的账号和密码
                                HashMap<String,Object> savaparms = new HashMap<>();
                                savaparms.put("func","login");
                                savaparms.put("account",params.get("account"));
                                savaparms.put("password",params.get("password"));
                                // On success the account and password are saved under the account
                                // name with func "login", and the saved-account list is updated
                                // before all SDK fragments close.
                                CommonUtils.SavaParams((String) params.get("account"),savaparms);
                                CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"), false);
                                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());

                            }

                        }else{
                            ptAccountInfo.setCode(httpResponse.getResponseCode());
                            ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }

                    }else{
                        ptAccountInfo.setCode(1001);
                        ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                    }
                }catch(Exception e){
                    DGGLogUtils.e("doLogin",e);
                    ptAccountInfo.setCode(1003);
                    ptAccountInfo.setMsg(e.getMessage());
                }

                // Hides the loading screen that getGuestAccount showed and left open for this
                // request.
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                // After a successful registration with no bound e-mail ("0"), a screen is opened
                // that gets the new account and password.
                if (ptAccountInfo.getCode() == 1&&ptAccountInfo.getData().getIs_email().equals("0")) {
                    DGG_SDK.showFragment(getActivity(), "screenshot_fragment", PTScreeshopFragment.newInstance((String) params.get("account"), (String) params.get("password")));
                }
            }
        });
    }


    /**
     * 执行登录
     *
     * @param params
     */
    private void doLogin(HashMap<String, Object> params) {
        // The loading screen gets the typed account and is shown before the request; the response
        // handler hides it on every path except the switch-account one.
        params.put("func", "login");
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2, mPtAccountEdittext.getText().toString());
        DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
        DGGLogUtils.d("doLogin domain = "+CommonUtils.getRequestUrl());
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);

                AccountInfo ptAccountInfo = new AccountInfo();
                try {
                    // If the user chose to switch account on the loading screen, the flag is
                    // cleared and the response is dropped: nothing is parsed, saved, hidden or
                    // reported from inside this handler.
                    if (ptLoadingAnimFragment.isSwitchAccount()) {
                        ptLoadingAnimFragment.setSwitchAccount(false);
                        return;
                    } else {
                        if (httpResponse != null) {
                            DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                            // Result codes follow the same rules as in doRegister: 1 is success, a
                            // non-200 status becomes the code, 1001 is a null response and 1003 an
                            // exception.
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                                //存储登录的账号和密码，以及整个的账号信息
                                if (ptAccountInfo.getCode() == 1){
                                    HashMap<String,Object> savaparms = new HashMap<>();
                                    savaparms.put("func","login");
                                    savaparms.put("account",params.get("account"));
                                    savaparms.put("password",params.get("password"));
                                    // The password login is saved under the account name, and
                                    // updateAccountToSp refreshes the list that the drop-down
                                    // reads.
                                    CommonUtils.SavaParams((String) params.get("account"),savaparms);
                                    CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"), false);
                                    DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                                }
                            }else {
                                ptAccountInfo.setCode(httpResponse.getResponseCode());
                                ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                            }
                        }else{
                            ptAccountInfo.setCode(1001);
                            ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                        }
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin",e);
                    ptAccountInfo.setCode(1003);
                    ptAccountInfo.setMsg(e.getMessage());
                }

                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                if (ptAccountInfo != null) {
                    // The message is shown for success and failure alike; for non-200 replies it
                    // is the fixed status text set above.
                    Toast.makeText(getActivity(), ptAccountInfo.getMsg(),Toast.LENGTH_SHORT).show();
                }

                if (ptAccountInfo.getCode() == 1) {
                    // A successful account that has is_alert_email "1" and is_email "0" is sent to
                    // the bind-email screen instead of being reported; otherwise the observer and
                    // loginSuccess are called, and only when an observer is registered.
                    if (ptAccountInfo.getData().getIs_alert_email().equals("1")&&ptAccountInfo.getData().getIs_email().equals("0")) {
                        DGG_SDK.showFragment(getActivity(), "bindemail_fragment", new PTBindEmailFragment());
                    } else {

                        if (DGG_SDK.getInstance().mObserver != null) {
                            DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                            DGG_SDK.getInstance().loginSuccess(getActivity(), ptAccountInfo);
                        }

                    }
                }
            }
        });
    }

    /**
     * 获取游客登录的账号登录密码，然后完成游客登录。
     */
    private void getGuestAccount() {
        // Guest login is two requests: func "create" returns a new account and password, and
        // doRegister then registers them.
        try {
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("func", "create");
            DGGLogUtils.d("createGuestAccount params = "+params.toString());
            // The loading screen is shown with an empty account because the guest account does not
            // exist yet.
            final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,"");
            DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
            HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    AccountInfo ptAccountInfo = new AccountInfo();
                    try {
                        if (httpResponse != null) {
                            DGGLogUtils.d("createGuestAccount httpResponse.getResponseCode() = " + httpResponse.getResponseCode());
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                if (ptAccountInfo.getCode() == 1) {
                                    // A fresh phone map is built so the create call's "func" entry
                                    // is not carried into the register request, which sets its
                                    // own.
                                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                                    params.put("account", ptAccountInfo.getData().getAccount());
                                    params.put("password", ptAccountInfo.getData().getPassword());
                                    params.put("repassword", ptAccountInfo.getData().getPassword());
                                    // On this path the loading screen stays open; doRegister hides
                                    // it when its own reply arrives.
                                    doRegister(params);
                                } else {
                                    Toast.makeText(getActivity(), ptAccountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            // Code 0 makes the check below hide the loading screen after the
                            // network-error toast.
                            ptAccountInfo.setCode(0);
                            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("getGuestAccount", e);
                    }

                    // Any result other than 1 hides the loading screen here, since no register
                    // request follows it.
                    if (ptAccountInfo != null && ptAccountInfo.getCode() != 1) {
                        DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    }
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
        // A new popup and adapter are built on every open. The adapter gets the shared
        // mAccountlist and reports picks and deletions back through selectAccount and delAccount.
        mListPopupWindow = new ListPopupWindow(getActivity());
        adapter = new PopupWindowAdapter(getActivity(), mAccountlist);
        adapter.setCallBack(this);

        mListPopupWindow.setAdapter(adapter);
        // Width is the input row's width plus the value ScreenUtils.pxToDp returns for 25, and the
        // same helper gives the -10 left shift used just below.
        int width = (int) (mPtRootRelEditText.getWidth() + ScreenUtils.pxToDp(getActivity(), 25));
        mListPopupWindow.setWidth(width);
        mListPopupWindow.setAnchorView(mPtRootRelEditText);
        mListPopupWindow.setHorizontalOffset((int) ScreenUtils.pxToDp(getActivity(), -10));
        // Modal, so touches outside close the popup, and the dismiss listener then turns the arrow
        // back to 0.
        mListPopupWindow.setModal(true);
        mListPopupWindow.show();
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPtBtnDropDown.setRotation(0);
            }
        });

    }

    /**
     * 旋转屏幕
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closing the popup on rotation avoids leaving it anchored to the old layout; its dismiss
        // listener also resets the arrow.
        if (mListPopupWindow != null) {
            mListPopupWindow.dismiss();
        }

        ChangeSize();
    }

    @Override
    public void delAccount(int pos,String account) {
        // Reads the list object shared with the adapter; when it is empty the popup closes and the
        // drop-down arrow is hidden.
        if (mAccountlist != null && mAccountlist.size() == 0) {
            if (mListPopupWindow != null) {
                mListPopupWindow.dismiss();
            }
            mPtBtnDropDown.setVisibility(View.GONE);

        }

        // When the deleted account is the one in the field, both fields are cleared so its
        // password is not left behind.
        if (account.equals(mPtAccountEdittext.getText().toString())){
            mPtAccountEdittext.setText("");
            mPtPwdEdittext.setText("");
        }

    }

    @Override
    public void selectAccount(int pos) {
        mPtAccountEdittext.setText(mAccountlist.get(pos));
        mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
        // The password comes from SharedPreferences keyed by the account name, with "" if none was
        // saved.
        mPtPwdEdittext.setText((String) SharedPreferencesUtils.getParam(getActivity(),mPtAccountEdittext.getText().toString(),""));
        // Reached only from the adapter of a popup built in showListPopupWindow, so
        // mListPopupWindow is set by then.
        mListPopupWindow.dismiss();
    }

    public void OnGoogleLogin() {
        DGGLogUtils.d("OnGoogleLogin");
        if (getActivity() != null) {
            // A Google success sends the id token as access_token with func "google" and the
            // account name as userId; errors are only logged.
            GoogleLoginHelper.googleLogin(getActivity(),new GoogleLoginCallback() {
                @Override
                public void onSuccess(String idtoken,String accountname) {
                    DGGLogUtils.d("OnGoogleLogin suess  :"+accountname);
                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                    params .put("access_token", idtoken);
                    params.put("func", "google");
                    params.put("userId", accountname);
                    dothreelogin(params,accountname);
                }

                @Override
                public void onError(String msg) {
                    DGGLogUtils.d("OnGoogleLogin error  :"+msg);
                }
            });
        }

    }

    public void OnLineLogin() {
        DGGLogUtils.d("OnLineLogin");
        if (getActivity() != null) {
            // A Line success sends the token with func "line" and the returned account as userId;
            // errors are ignored.
            LineLoginHelper.lineLogin(getActivity(), new LineLoginCallback() {
                @Override
                public void onSuccess(String token,String account) {
                    DGGLogUtils.d("line login succes");
                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                    params .put("access_token", token);
                    params.put("func", "line");
                    params.put("userId", account);
                    dothreelogin(params,account);
                }

                @Override
                public void onError(String msg) {

                }
            });
        }

    }

    public void OnNaverLogin() {
        DGGLogUtils.d("OnNaverLogin");
        if (getActivity() != null){
            // A Naver success sends the token and refreshToken with func "naver" and no userId, so
            // dothreelogin saves a null userId for it.
            NaverLoginHelper.Login(getActivity(), new NaverLoginCallback() {
                @Override
                public void onSuccess(String token,String refreshToken) {

                    DGGLogUtils.d("naver login succes");
                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                    params .put("access_token", token);
                    params.put("func", "naver");
                    params.put("refreshToken", refreshToken);
                    dothreelogin(params,"");
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

    public void OnKakaoLogin() {
        DGGLogUtils.d("OnKakaoLogin");
        if (getActivity() != null){
            // A Kakao success builds the same shape of request as Naver, with func "kakao" and the
            // refresh token instead of a userId.
            KaKaoLoginHelper.Login(getActivity(), new KakaoLoginCallback() {
                @Override
                public void onSuccess(String token, String refreshToken) {
                    DGGLogUtils.d("kakao login succes");
                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                    params .put("access_token", token);
                    params.put("func", "kakao");
                    params.put("refreshToken", refreshToken);
                    dothreelogin(params,"");
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

    /**
     *  第三方登陆请求的封装
     * @param params 请求参数
     */
    private void dothreelogin(final HashMap<String, Object> params,String accountName) {

        DGGLogUtils.d("dothreelogin func = "+params.get("func"));
        // The same posting and result-code rules as doLogin apply, but no loading screen is shown
        // here, and the "loading_fragment" hide below runs on every path.
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);

                boolean toAgreeReal = false;

                AccountInfo ptAccountInfo = new AccountInfo();
                try {
                    if (httpResponse != null){
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            DGG_SDK.getInstance().setPTAccountInfo(ptAccountInfo);
                            //存储登录的账号和密码，以及整个的账号信息。。
                            if (ptAccountInfo.getCode() == 1){
                                HashMap<String,Object> autoparams = MobileInfoUtil.getPhoneMap();
                                autoparams.put("access_token",params.get("access_token"));
                                autoparams.put("func",params.get("func"));
                                autoparams.put("userId",params.get("userId"));
                                // On success, the token, func and userId are saved under the
                                // account name the server returned, not under any name the
                                // provider gave.
                                CommonUtils.SavaParams(ptAccountInfo.getData().getAccount(),autoparams);
                                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                            }
                        }else {
                            ptAccountInfo.setCode(httpResponse.getResponseCode());
                            ptAccountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    }else {
                        ptAccountInfo.setCode(1001);
                        ptAccountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_network_error")));
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin",e);
                    ptAccountInfo.setCode(1003);
                    ptAccountInfo.setMsg(e.getMessage());
                }

                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");

                // toAgreeReal is never set to true, so the observer (when one is registered) and
                // loginSuccess get every result, including non-200, 1001 and 1003 failures.
                if (!toAgreeReal){
                    if (DGG_SDK.getInstance().mObserver != null) {
                        DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                        DGG_SDK.getInstance().loginSuccess(getActivity(),ptAccountInfo);
                    }

                }

            }
        });

    }

    /**
     * Turns pixels into scaled pixels and rounds half up: 38 px at a scaledDensity of 3.0 gives
     * 12.67 + 0.5 = 13.17, which is cut to 13.
     */
    public static int px2sp(Context context, float pxValue) {

        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;

        return (int) (pxValue / fontScale + 0.5f);//四舍五入取整

    }

    public void ChangeSize(){

        // Only languages whose code contains "en" or "ko" get these sizes; in any other language
        // the layout's sizes stay as they are.
        if (MobileInfoUtil.phoneLanguage().contains("en") || MobileInfoUtil.phoneLanguage().contains("ko")){
            float noticeTextSize = 0;
            float linkTextSize = 0;
            // Each dimen is read in pixels and turned back into sp because
            // TextView.setTextSize(float) takes sp. An orientation that is neither landscape nor
            // portrait leaves both sizes at 0, and they are still applied.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                //横屏

                noticeTextSize = px2sp( getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_12")));
                linkTextSize = px2sp( getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_15")));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //竖屏
                noticeTextSize = px2sp( getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_9")));
                linkTextSize = px2sp( getActivity(),getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_12")));

            }
            // Changes the notice text above the third-party row and the two link texts, register
            // and forgot password.
            mPtThreeLoginNotice.setTextSize(noticeTextSize);
            mPtTxAccountReg.setTextSize(linkTextSize);
            mPtTxForgetPwd.setTextSize(linkTextSize);

        }


    }

}
