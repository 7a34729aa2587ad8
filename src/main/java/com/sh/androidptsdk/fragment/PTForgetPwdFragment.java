/*
 * Shows a password-reset dialog that collects an account, a new password and a verification code,
 * and sends two requests to the SDK server. onCreateView builds the view and wires its buttons and
 * text watchers. Tapping the code link runs getEmailCode, which posts a "forgetPassword" request
 * and, on success, starts a 60-second countdown held in the shared time field. The reset button
 * runs OnForgetPwd, which posts a "changePassword" request; on success it saves the new
 * credentials and returns to the previous fragment through OnBack. Each request shows a
 * "loading_fragment" overlay that its response callback hides again under the same tag.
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
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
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

/**
 * Also acts as a DialogInterface.OnKeyListener whose onKey reports every key event as handled.
 */
public class PTForgetPwdFragment  extends PTBaseDialogFragment implements DialogInterface.OnKeyListener{

    private ImageButton mPtBtnRegBack = null;
    private EditText mPtAccountEdittext = null;
    private ImageButton mPtClearAccountInput = null;
    private EditText  mPtPwdEdittext = null;
    private ImageButton mPtClearPwdInput = null;
    private ImageButton mPtClearVfCodeInput = null;
    private EditText mPtVfCodeEdittext = null;
    private Button mPtBtnResetPwd = null;
    private TextView mPtGetEmailCode = null;
    private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
    public int mPtChooseType = 1;
    /**
     * Null until a code request succeeds; onDestroyView cancels it if it was started.
     */
    private TimeCount time;
    private long mDownTime = 0;
    private String tempAccount = "";
    private String tempPwd = "";

    /**
     * The caller's tag is stored in the arguments Bundle under "lastFragmentTag", so it survives
     * the framework recreating the fragment, and OnBack can return to that screen.
     */
    static PTForgetPwdFragment newInstance(String lastFragmentTag) {
        PTForgetPwdFragment f = new PTForgetPwdFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dialog has no title bar and a transparent window background, so only the inflated
        // layout is drawn. Together with the non-cancelable settings below, this means back
        // presses and outside touches do not close the dialog; the back button handled by OnBack
        // is the way out.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // The layout and every view id are looked up by resource name through MResource at run
        // time, so these names must match the resources packaged with the host app.
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_forget_pwd"), null);

        mPtBtnRegBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
        mPtAccountEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_phone_edittext"));
        mPtClearAccountInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_phone_input"));
        mPtPwdEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_pwd_edittext"));
        mPtClearPwdInput = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_pwd_input"));
        mPtVfCodeEdittext = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edittext_vf_code"));
        mPtGetEmailCode =  rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_get_vf_code"));
        mPtBtnResetPwd =  rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg"));
        // The reset button starts disabled; the three text watchers below enable it once every
        // field has text.
        mPtBtnResetPwd.setEnabled(false);
        mPtClearVfCodeInput =   rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_vf_code_input"));
        mPtPwdEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string, "pt_input_forgetpwd_edit_hint"));

        mPtBtnRegBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                OnBack();
            }
        });

        mPtGetEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEmailCode();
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


        mPtBtnResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnForgetPwd();
            }
        });


        // Account watcher: shows the clear button while the field has text. It re-checks all three
        // fields because a change to any one of them can flip the button's state.
        mPtAccountEdittext.addTextChangedListener(  new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                {
                    mPtClearAccountInput.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPtClearAccountInput.setVisibility(View.GONE);
                }

                // The reset button is enabled only if account, password and code are all
                // non-empty. For example, account "a", password "" and code "123" leave it
                // disabled.
                if(TextUtils.isEmpty( mPtAccountEdittext.getText().toString()) ||TextUtils.isEmpty( mPtPwdEdittext.getText().toString())|| TextUtils.isEmpty( mPtVfCodeEdittext.getText().toString()))
                {
                    mPtBtnResetPwd.setEnabled(false);
                }
                else
                {
                    mPtBtnResetPwd.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart =  mPtAccountEdittext.getSelectionStart();
                selectionEnd =  mPtAccountEdittext.getSelectionEnd();
            }
        });


        // Password watcher: same clear-button and enable logic as the account field, plus a
        // 50-character cap applied in afterTextChanged.
        mPtPwdEdittext.addTextChangedListener(  new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                {
                    mPtClearPwdInput.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPtClearPwdInput.setVisibility(View.GONE);
                }

                if(TextUtils.isEmpty( mPtAccountEdittext.getText().toString()) ||TextUtils.isEmpty( mPtPwdEdittext.getText().toString())|| TextUtils.isEmpty( mPtVfCodeEdittext.getText().toString()))
                {
                    mPtBtnResetPwd.setEnabled(false);
                }
                else
                {
                    mPtBtnResetPwd.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart =  mPtPwdEdittext.getSelectionStart();
                selectionEnd =  mPtPwdEdittext.getSelectionEnd();
                // drop the last typed character once the input exceeds 50 characters
                if (temp.length() > 50) {
                    // The character just before the cursor is removed from s. The text is then set
                    // again and the cursor placed back at the saved position. setText fires this
                    // watcher once more with the shorter text; for example, a 51-character entry
                    // is cut back to 50, which no longer passes the check.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtPwdEdittext.setText(s);
                    mPtPwdEdittext.setSelection(tempSelection);
                }
            }
        });


        // Verification-code watcher: it has the same clear-button toggle, the same enable check
        // and the same 50-character cap as the password field.
        mPtVfCodeEdittext.addTextChangedListener(  new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                {
                    mPtClearVfCodeInput.setVisibility(View.VISIBLE);
                }
                else
                {
                    mPtClearVfCodeInput.setVisibility(View.GONE);
                }

                if(TextUtils.isEmpty( mPtAccountEdittext.getText().toString()) ||TextUtils.isEmpty( mPtPwdEdittext.getText().toString())|| TextUtils.isEmpty( mPtVfCodeEdittext.getText().toString()))
                {
                    mPtBtnResetPwd.setEnabled(false);
                }
                else
                {
                    mPtBtnResetPwd.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart =  mPtVfCodeEdittext.getSelectionStart();
                selectionEnd =  mPtVfCodeEdittext.getSelectionEnd();
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mPtVfCodeEdittext.setText(s);
                    mPtVfCodeEdittext.setSelection(tempSelection);
                }
            }
        });



        // The base class's onCreateView runs only after all views are wired, and its return value
        // is ignored; the dialog shows rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return rootView;
    }


    /**
     * Restores the password, account and button text written by onSaveInstanceState. An empty or
     * missing saved value keeps the field's current text. The verification code is not part of the
     * saved state. Setting the text fires the watchers, so the clear buttons and the reset
     * button's enabled state are recomputed. Any exception is logged and the rest of the restore
     * is skipped.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null) {
            try {
                mPtPwdEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("password")) ? mPtPwdEdittext.getText().toString() : savedInstanceState.getString("password"));
                mPtAccountEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account")) ? mPtAccountEdittext.getText().toString() : savedInstanceState.getString("account"));
                mPtBtnResetPwd.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text")) ? mPtBtnResetPwd.getText().toString() : savedInstanceState.getString("btn_text"));
                initView();
            } catch (Exception e)
            {
                DGGLogUtils.e("onSaveInstanceState", e);
            }
        }
    }

    /**
     * The keys "password", "account" and "btn_text" must match the ones read back in
     * onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState!=null) {
            try {

                outState.putString("password", String.valueOf(mPtPwdEdittext.getText()));
                outState.putString("account", String.valueOf(mPtAccountEdittext.getText()));
                outState.putString("btn_text", String.valueOf(mPtBtnResetPwd.getText()));
            } catch (Exception e) {
                DGGLogUtils.e("onSaveInstanceState",e);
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
     * Stops the resend countdown once the view it updates is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dismisses this dialog first and then shows the previous fragment, using the tag and instance
     * from the base class. Both the back button and a successful password change come here.
     */
    public void OnBack()
    {
        DGGLogUtils.d("OnBack");
        dismiss();
        DGG_SDK.showFragment(getActivity(),getLastFragmentTag(),getLastFragment());
    }


    /**
     * Returning true marks every key event as consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Setting empty text fires the account watcher, which hides this clear button and disables the
     * reset button.
     */
    public void OnClearAccountInput()
    {
        DGGLogUtils.d("OnClearAccountInput");
        mPtAccountEdittext.setText("");
    }
    /**
     * Clearing the code fires its watcher, which hides the clear button and disables the reset
     * button.
     */
    public void OnClearVfCode()
    {
        DGGLogUtils.d("OnClearAccountInput");
        mPtVfCodeEdittext.setText("");
    }
    /**
     * Clearing the password fires its watcher the same way, hiding its clear button and disabling
     * the reset button.
     */
    public void OnClearPwdInput()
    {
        DGGLogUtils.d("OnClearPwdInput");
        mPtPwdEdittext.setText("");
    }


    /**
     * Opens the protocol URL in a web view fragment, but only when the SDK's dynamic info is
     * present; otherwise it does nothing.
     */
    public void OnUserAgreement()
    {
        if(DGG_SDK.getInstance().getDynamicInfo()!=null) {
            DGGLogUtils.d("OnUserAgreement  url = " + DGG_SDK.getInstance().getDynamicInfo().getProtocol());
            DGG_SDK.showFragment(getActivity(), "webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
        }
    }

    private void OnAccountReg()
    {


    }


    private void initView()
    {

    }

    private void getEmailCode()
    {
            getEmailVfCode();
    }


    /**
     * Builds the request from the device parameters returned by MobileInfoUtil.getPhoneMap and
     * adds the three field values. doChangePassword adds the "func" key. Any exception, including
     * the IOException that doChangePassword declares, is printed and not passed on.
     */
    public void OnForgetPwd()
    {
        try {

            DGGLogUtils.d("OnForgetPwdb");
            final String inputAccount = mPtAccountEdittext.getText().toString();
            final String inputPwd = mPtPwdEdittext.getText().toString();
            final String inputCode = mPtVfCodeEdittext.getText().toString();
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("account", inputAccount);
            params.put("new_password", inputPwd);
            params.put("code", inputCode);
            doChangePassword(params);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Sends only the device parameters, the "forgetPassword" func and the account. The loading
     * overlay is shown before the request and hidden at the end of the callback.
     */
    private void getEmailVfCode()
    {
        HashMap<String, Object> params =  MobileInfoUtil.getPhoneMap();
        params.put("func", "forgetPassword");
        params.put("account", mPtAccountEdittext.getText().toString());
        DGGLogUtils.d("getEmailVfCode params = " + params.toString());
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,"");
        DGG_SDK.showFragment(getActivity(),"loading_fragment",ptLoadingAnimFragment);

        // The parameter map is signed with CommonUtils.getAESsign before it is posted to the
        // shared request URL. The listener runs once the response or a null result arrives.
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener()
        {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("getVfCode httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        // Only an HTTP 200 body is parsed. "code" defaults to -1 and "msg" to an
                        // empty string, and the server's msg is shown whatever the code. A non-200
                        // response produces no toast.
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            int code = JSONUtils.getInt(new String(httpResponse.getResponseBody()), "code", -1);
                            String msg = JSONUtils.getString(new String(httpResponse.getResponseBody()), "msg", "");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            // A code of 1 counts as success. It starts a 60000 ms countdown that
                            // drives the mPtGetEmailCode view, stored in time so onDestroyView can
                            // cancel it.
                            if (code == 1) {
                                // 60 second countdown before the code can be requested again
                                time = new TimeCount(getActivity(), 60000, mPtGetEmailCode, 2);
                                time.start();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    DGGLogUtils.e("getVfCode", e);
                }

                // This sits after the try/catch, so the overlay is hidden after a success, a
                // failure, a null response or an exception.
                DGG_SDK.hideFragment(getFragmentManager(),"loading_fragment");
            }
        });


    }





    /**
     * Adds "func" to the caller's map in place. The same map is read again in the callback to save
     * the account and the new password.
     */
    private void doChangePassword(HashMap<String, Object> params)  throws IOException
    {
        params.put("func", "changePassword");
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,"");
        DGG_SDK.showFragment(getActivity(),"loading_fragment",ptLoadingAnimFragment);

        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(params), new HttpUtils.HttpListener()
        {

            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                try
                {
                    // If the loading fragment was flagged for an account switch, the flag is reset
                    // and the response is dropped. The early return also skips the hideFragment
                    // call at the end.
                    if(ptLoadingAnimFragment.isSwitchAccount())
                    {
                        ptLoadingAnimFragment.setSwitchAccount(false);
                        return;
                    }

                    if (httpResponse != null)
                    {
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + new String(httpResponse.getResponseBody()));
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {

                            int code =  JSONUtils.getInt(new String(httpResponse.getResponseBody()),"code",-1);
                            String msg =  JSONUtils.getString(new String(httpResponse.getResponseBody()),"msg","");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            if(code == 1)
                            {
                                // On code 1, the account and new password from the request map are
                                // stored through updateAccountToSp with false, and then OnBack
                                // closes this dialog.
                                CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("new_password"),false);
                                OnBack();
                            }
                        }
                    } else
                    {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    DGGLogUtils.e("doLogin",e);
                }

                // Hides the overlay for every outcome that reaches this point, including a caught
                // exception.
                DGG_SDK.hideFragment(getFragmentManager(),"loading_fragment");
            }
        });
    }

}
