/*
 * Runs a non-cancelable dialog in which the logged-in account binds an email address. The user
 * types an email, asks for a verification code, enters it and submits. Text watchers on both
 * fields show or hide each clear button, and they enable the bind button only while both fields
 * hold text. The code request and the bind request each show a shared "loading_fragment", post
 * AES-signed params through HttpUtils, toast the server's msg, and hide the loader in the
 * callback. The location argument decides between a close button (0) and a back button; a
 * successful bind, or a close at location 0, finishes login through DGG_SDK.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.adapter.PopupWindowAdapter;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.common.util.TimeCount;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Implements DialogInterface.OnKeyListener so that onKey can send the hardware back key to OnBack.
 */
public class PTBindEmailFragment  extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {


    /**
     * Only one of the back and close buttons is visible at a time; initView picks which one from
     * mlocation.
     */
    private ImageButton mPtBtnRegBack = null;
    private ImageButton mPtBtnRegClose = null;

    // 手机号，邮箱
    private EditText mPtEmailEdittext = null;
    /**
     * Visible only while the email field holds text, as set by the email watcher.
     */
    private ImageButton mPtClearAccountInput = null;

    // 验证码
    private EditText mPtVfCodeEdittext = null;
    private Button mPtBtnBind = null;
    /**
     * Tapping this view requests a code; it is also handed to TimeCount, which drives its
     * countdown.
     */
    private TextView mPtGetEmailCode = null;


    private TextView	mPtReNoticText= null;
    private ImageView mPtClearVfCodeInput=null;

    private ListPopupWindow mListPopupWindow = null;

    private PopupWindowAdapter adapter = null;

    /**
     * 0 selects the close button and enables the login completion in OnClose; any other value
     * selects the back button.
     */
    private int mlocation = 0;

    /**
     * Down time of the last back-key event acted on, so that onKey reacts once per press.
     */
    private long mDownTime = 0;
    /**
     * Created only after a successful code request; stays null otherwise and is cancelled in
     * onDestroyView.
     */
    private TimeCount time;
    /**
     * Read from the arguments in onCreate.
     */
    private String mlastFragmentTag;
    private String tempAccount = "";
    private String tempPwd = "";

    /**
     * Packs location and the previous fragment's tag into the arguments so they survive
     * recreation; onCreate reads them back under the same keys.
     */
    static PTBindEmailFragment newInstance(String lastFragmentTag, int location) {
        PTBindEmailFragment f = new PTBindEmailFragment();
        Bundle args = new Bundle();
        args.putInt("location", location);
        args.putString("lastFragmentTag", lastFragmentTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mlocation stays 0, so the close button shows and mlastFragmentTag
        // stays null.
        if (getArguments() != null) {
            mlocation = getArguments().getInt("location");
            mlastFragmentTag = getArguments().getString("lastFragmentTag");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 去除dialog的背景
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches cannot dismiss the dialog; it leaves only through OnBack,
        // OnClose or a successful bind.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // The layout and each view id are looked up by name at runtime through MResource.
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(),
                MResource.layout,
                "fragment_pt_bindemail"), null);
        mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_btn_reg_back"));
        mPtBtnRegClose = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_btn_reg_close"));
        // The email field uses the layout id "pt_phone_edittext".
        mPtEmailEdittext = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_phone_edittext"));
        mPtClearAccountInput = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_clear_phone_input"));
        mPtClearVfCodeInput = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_clear_vf_code_input"));
        mPtVfCodeEdittext = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_edittext_vf_code"));
        mPtGetEmailCode = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_tx_get_vf_code"));
        mPtBtnBind = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_btn_reg"));


        mPtReNoticText = rootView.findViewById(MResource.getIdByName(
                getActivity(),
                MResource.id,
                "pt_real_notic"));


        // Must run after the back and close buttons are found, because it sets their visibility.
        initView();

        mPtBtnRegBack.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });

        mPtBtnRegClose.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                OnClose();
            }
        });

        mPtClearAccountInput.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                OnClearAccountInput();
            }
        });

        mPtClearVfCodeInput.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                OnClearVfCode();
            }
        });

        mPtGetEmailCode.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                getEmailVfCode();
            }

        });

        mPtBtnBind.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                OnBindEmail();
            }
        });

        mPtEmailEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private  int  selectionStart;
            private  int  selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field hides the clear button, and any text shows it.
                if (s.length() == 0) {
                    mPtClearAccountInput.setVisibility(View.GONE);
                } else {
                    mPtClearAccountInput.setVisibility(View.VISIBLE);
                }

                // The same both-fields-non-empty check appears in the code watcher, so an edit to
                // either field updates the bind button.
                if (!TextUtils.isEmpty(mPtEmailEdittext.getText().toString())
                        && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())) {
                    mPtBtnBind.setEnabled(true);
                } else {
                    mPtBtnBind.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the sequence given before the change so that afterTextChanged can check
                // its length.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtEmailEdittext.getSelectionStart();
                selectionEnd = mPtEmailEdittext.getSelectionEnd();
                // Past 50 characters, deletes from one before the cursor to the selection end,
                // which drops the character just typed. It then sets the text again and moves the
                // cursor back to where it was.
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtEmailEdittext.setText(s);
                    mPtEmailEdittext.setSelection(tempSelection);
                }
            }
        });

        // Mirrors the email watcher: it toggles the code clear button, applies the same
        // bind-button rule and the same 50-character limit.
        mPtVfCodeEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private  int  selectionStart;
            private  int  selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    mPtClearVfCodeInput.setVisibility(View.GONE);
                } else {
                    mPtClearVfCodeInput.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(mPtEmailEdittext.getText().toString())
                        && !TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())) {
                    mPtBtnBind.setEnabled(true);
                } else {
                    mPtBtnBind.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mPtVfCodeEdittext.getSelectionStart();
                selectionEnd = mPtVfCodeEdittext.getSelectionEnd();
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtVfCodeEdittext.setText(s);
                    mPtVfCodeEdittext.setSelection(tempSelection);
                }
            }
        });
        // The view returned by the base class is not used; the inflated rootView is returned, and
        // initView runs again after the base call.
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the email text and the bind button label written by onSaveInstanceState. A
        // missing or empty saved value keeps the field's current text. Exceptions are logged and
        // not rethrown.
        if (savedInstanceState != null) {// Restore value of members from saved state
            try {
                mPtEmailEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account")) ? mPtEmailEdittext.getText().toString() : savedInstanceState.getString("account"));
                mPtBtnBind.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text")) ? mPtBtnBind.getText().toString() : savedInstanceState.getString("btn_text"));
                initView();
            } catch (Exception e) {
                e.printStackTrace();
                DGGLogUtils.e("onSaveInstanceState", e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            try {
                // The keys "account" and "btn_text" must match the ones read in
                // onViewStateRestored.
                outState.putString("account", String.valueOf(mPtEmailEdittext.getText()));
                outState.putString("btn_text", String.valueOf(mPtBtnBind.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                DGGLogUtils.e("onSaveInstanceState", e);
            }
        }
    }

    /**
     * Location 0 shows close and hides back; any other location shows back and hides close.
     */
    private void initView() {

        if (mlocation == 0) {
            mPtBtnRegClose.setVisibility(View.VISIBLE);
            mPtBtnRegBack.setVisibility(View.GONE);
        } else {
            mPtBtnRegClose.setVisibility(View.GONE);
            mPtBtnRegBack.setVisibility(View.VISIBLE);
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
     * 处理返回键按钮事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        // A single press sends a down event and an up event with the same getDownTime. Comparing
        // against mDownTime therefore runs OnBack once per press; that first event returns false,
        // and every other event returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDownTime != event.getDownTime()) {
                mDownTime = event.getDownTime();
                OnBack();
                return false;
            }
        }

        return true;
    }

    /**
     * Dismisses this dialog and shows the previous fragment that the base class supplies, under
     * its tag.
     */
    public void OnBack() {
        dismiss();
        DGG_SDK.showFragment(getActivity(),
                getLastFragmentTag(),
                getLastFragment());
    }

    /**
     * Always dismisses. Only at location 0, and only with a registered observer, does it report
     * the current account through OnLoginNotify, close every SDK fragment and call loginSuccess;
     * elsewhere it just dismisses.
     */
    public void OnClose() {
        dismiss();
        if (mlocation == 0) {
            if (DGG_SDK.getInstance().mObserver != null) {
                DGG_SDK.getInstance().mObserver.OnLoginNotify(DGG_SDK.getInstance().getPTAccountInfo());
                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                DGG_SDK.getInstance().loginSuccess(getActivity(),
                        DGG_SDK.getInstance().getPTAccountInfo());
            }
        }
    }

    /**
     * Setting "" fires the email watcher, which hides the clear button and disables bind.
     */
    public void OnClearAccountInput() {
        mPtEmailEdittext.setText("");
    }

    public void OnClearPwdInput() {

    }

    /**
     * Like OnClearAccountInput, this triggers the code watcher, which disables bind.
     */
    public void OnClearVfCode() {
        mPtVfCodeEdittext.setText("");
    }

    /**
     * Opens the protocol from the dynamic info in PTWebViewFragment under "webview_fragment"; does
     * nothing when dynamic info is null.
     */
    public void OnUserAgreement() {
        if (DGG_SDK.getInstance().getDynamicInfo() != null) {
            DGG_SDK.showFragment(getActivity(),
                    "webview_fragment",
                    PTWebViewFragment.newInstance(
                            DGG_SDK.getInstance().getDynamicInfo().getProtocol()
                    ));
        }
    }


    private void OnForgetPwd() {
        dismiss();
    }

    private void OnAccountReg() {

    }

    /**
     * Builds params from the device map plus the SDK account name, the typed code and the email;
     * doBindEmail adds func and sends them. Any exception, such as missing account info, is only
     * printed, and no request is sent.
     */
    public void OnBindEmail() {
        // 绑定邮箱
        try {
            DGGLogUtils.d("bindemail");
            String email = mPtEmailEdittext.getText().toString();
            String emailcode = mPtVfCodeEdittext.getText().toString();
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("account", DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());
            params.put("code", emailcode);
            params.put("email", email);
            doBindEmail(params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the email field's text under "account", with func "code" and is_debug "1". The loader
     * is shown before posting and hidden in the callback.
     */
    private void getEmailVfCode() {
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "code");
        params.put("account", mPtEmailEdittext.getText().toString());
        params.put("is_debug", "1");
        DGGLogUtils.d("getEmailVfCode params = " + params.toString());
        PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2, "");
        DGG_SDK.showFragment(getActivity(),
                "loading_fragment",
                ptLoadingAnimFragment);
        HttpUtils.httpPostString(
                CommonUtils.getRequestUrl(),
                CommonUtils.getAESsign(params),
                new HttpUtils.HttpListener() {
                    @Override
                    protected void onPostGet(HttpResponse httpResponse) {
                        try {
                            if (httpResponse != null) {
                                DGGLogUtils.d("getVfCode httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                                // Responses other than 200 produce no toast. A missing code
                                // defaults to -1 and a missing msg to "", so a reply without a
                                // code never counts as success.
                                if (HttpURLConnection.HTTP_OK == httpResponse.getResponseCode()) {
                                    int code = JSONUtils.getInt(
                                            new String(httpResponse.getResponseBody()),
                                            "code",
                                            -1);
                                    String msg = JSONUtils.getString(
                                            new String(httpResponse.getResponseBody()),
                                            "msg",
                                            "");
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    // Only code 1 starts the countdown, which ties TimeCount to
                                    // mPtGetEmailCode; other codes just show the toast.
                                    if (code == 1) {
                                        // 60秒倒计时后才能重新获取验证码
                                        time = new TimeCount(getActivity(), 60000L, mPtGetEmailCode, 2);
                                        time.start();
                                    }
                                }
                            } else {
                                // A null response means no reply was received, and it shows the
                                // network-error string resource.
                                Toast.makeText(getActivity(), MResource.getIdByName(getActivity(),
                                        MResource.string,
                                        "pt_network_error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DGGLogUtils.e("getVfCode", e);
                        }
                        // Placed after the try block so the loader is hidden on every path,
                        // exceptions included.
                        DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    }
                });
    }


    /**
     * Adds func "bindEmail" to the params from OnBindEmail and posts them the same way as
     * getEmailVfCode.
     */
    private void doBindEmail(HashMap<String, Object> params) {
        params.put("func", "bindEmail");
        DGGLogUtils.d("doBindEmail params = " + params.toString());
        PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2, "");
        DGG_SDK.showFragment(getActivity(),
                "loading_fragment",
                ptLoadingAnimFragment);
        HttpUtils.httpPostString(
                CommonUtils.getRequestUrl(),
                CommonUtils.getAESsign(params),
                new HttpUtils.HttpListener() {
                    @Override
                    protected void onPostGet(HttpResponse httpResponse) {
                        try {
                            if (httpResponse != null) {
                                DGGLogUtils.d("doBindEmail httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                                if (HttpURLConnection.HTTP_OK == httpResponse.getResponseCode()) {
                                    int code = JSONUtils.getInt(
                                            new String(httpResponse.getResponseBody()),
                                            "code",
                                            -1);
                                    String msg = JSONUtils.getString(
                                            new String(httpResponse.getResponseBody()),
                                            "msg",
                                            "");
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    // On code 1 with an observer, stores the submitted email in
                                    // the account data through setIs_email before notifying. The
                                    // listener and loginSuccess then see the bound email. Without
                                    // an observer, success only shows the toast.
                                    if (code == 1) {
                                        if (DGG_SDK.getInstance().mObserver != null) {
                                            DGG_SDK.getInstance().getPTAccountInfo().getData().setIs_email((String) params.get("email"));
                                            DGG_SDK.getInstance().mObserver.OnLoginNotify(DGG_SDK.getInstance().getPTAccountInfo());
                                            DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                                            DGG_SDK.getInstance().loginSuccess(getActivity(),
                                                    DGG_SDK.getInstance().getPTAccountInfo());
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), MResource.getIdByName(getActivity(),
                                        MResource.string,
                                        "pt_network_error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Unlike the code request, this path only logs the exception; the
                            // loader is still hidden below.
                            DGGLogUtils.e("getVfCode", e);
                        }
                        DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown that getEmailVfCode started, since the view it updates is being
        // destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
