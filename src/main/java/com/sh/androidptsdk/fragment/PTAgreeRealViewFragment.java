/*
 * Shows a dialog, which cannot be cancelled by the user, that collects a name and an ID card
 * number for real-name verification. The confirm button calls AgreeReal. AgreeReal checks both
 * fields, adds the account from the SDK's stored account info to the device parameter map, and
 * passes the map to doagreereal. doagreereal sets "func" to "verify" and posts the AES-signed map
 * to the SDK request URL. Its response callback shows the server message, and on code 1 with an
 * observer set it notifies the observer, closes the SDK fragments and runs the login-success flow.
 * Sizing, hiding of the previous dialog and the back-navigation target come from
 * PTBaseRealDialogFragment.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 实名认证fragment
 */
public class PTAgreeRealViewFragment extends PTBaseRealDialogFragment implements OnKeyListener {

    /**
     * Bound in onCreateView from ids looked up by name. AgreeReal reads the two text fields, so it
     * only works once the view exists.
     */
    private EditText mPtNameEdittext = null;
    private EditText mPtIdCardEdittext = null;
    private TextView mPtAgreeReal = null;
    /**
     * Tag this fragment was added under, captured in onCreateView and used only for logging.
     */
    private String mFragmentTag = "";
    /**
     * Down time of the last BACK event seen by onKey. A press's down and up events share the same
     * down time, so comparing it logs each press once.
     */
    private long mDownTime = 0;

    /**
     * The tag stored under "lastFragmentTag" is read by the base onCreate. It names the dialog to
     * hide when this one opens and the dialog OnBack returns to.
     */
    static PTAgreeRealViewFragment newInstance(String lastFragmentTag) {
        PTAgreeRealViewFragment fragment = new PTAgreeRealViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lastFragmentTag", lastFragmentTag);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentTag = this.getTag();
        DGGLogUtils.d("mFragmentTag = " + mFragmentTag);
        // The title feature has to be requested before the dialog's content is set after this
        // method returns. The transparent background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 30% of screen width. The base class onResume then resizes it
        // to 40% or 80% by orientation, since no "mLoadingType" argument is set.
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.3), LayoutParams.WRAP_CONTENT);
        getDialog().setOnKeyListener(this);
        // With cancelable off, BACK does not dismiss the dialog. onKey only logs it, so nothing in
        // this class closes the dialog on back.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);//设置点击空白地方不消失

        // Layout and view ids are resolved by resource name through MResource rather than through
        // generated R constants.
        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_agreereal"), null);
        mPtNameEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edt_name"));
        mPtIdCardEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edt_idcard"));
        mPtAgreeReal = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_ok"));

        mPtAgreeReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreeReal();
            }
        });
        // Called only for its side effect of hiding the previous dialog; the view it returns is
        // discarded in favour of the inflated one.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        DGGLogUtils.d("onResume");

    }

    /**
     * 实名认证
     */
    public void AgreeReal() {
        // Any exception here is caught and only printed, so the user sees no message for it.
        try {
            String name = mPtNameEdittext.getText().toString();
            String idCard = mPtIdCardEdittext.getText().toString();
            // Either one empty blocks the request. Whitespace-only input counts as filled.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                Toast.makeText(getActivity(), "姓名和身份证号码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Starts from the device-info map and adds three entries; doagreereal then adds a
                // fourth. For name "A" and ID "B", the map gains account, real_name=A and
                // real_id=B before func=verify.
                HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                params.put("account",DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());
                params.put("real_name",name);
                params.put("real_id",idCard);
                doagreereal(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setOnKeyListener(this);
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
     * Returns false for every key, so no event is consumed here. For BACK, mDownTime makes the up
     * event of the same press skip the log line.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDownTime != event.getDownTime()) {
                mDownTime = event.getDownTime();
                DGGLogUtils.d("返回键");
            }
            return false;
        }
        return false;
    }

    /**
     * 返回功能
     */
    public void OnBack() {
        // Shows the dialog named by the stored previous tag, or "main_fragment" when none was
        // given. getLastFragment builds a new instance for that tag.
        DGGLogUtils.d("OnBack");
        DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
    }

    private void doagreereal(final HashMap<String, Object> param) throws IOException {

        // Changes the caller's map in place. The whole map, including the entered name and ID
        // number, goes into the signed body, but only its keys are logged.
        param.put("func", "verify");
        DGGLogUtils.d("doagreereal param = " + param.keySet());
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), CommonUtils.getAESsign(param), new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                // A null response skips all handling but still reaches the hide call at the end.
                if (httpResponse != null) {
                    try {
                        DGGLogUtils.d("doagreereal httpResponse.getResponseCode() = " + httpResponse.getResponseCode());
                        // Only HTTP 200 is parsed; any other status shows the network error string
                        // instead of a server message.
                        if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            AccountInfo ptAccountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            // Uses the SDK's stored context rather than getActivity(), so the
                            // toast does not depend on this fragment still being attached.
                            Toast.makeText(DGG_SDK.mContext, ptAccountInfo.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                            // Code 1 means success; other codes only show the server message.
                            // Success also needs an observer: it is notified first, then the SDK
                            // fragments are closed, then loginSuccess runs with the parsed
                            // account.
                            if (ptAccountInfo.getCode() == 1) {
                                if (DGG_SDK.getInstance().mObserver != null) {
                                    DGG_SDK.getInstance().mObserver.OnLoginNotify(ptAccountInfo);
                                    DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                                    DGG_SDK.getInstance().loginSuccess(getActivity(), ptAccountInfo);
                                }
                            }
                        } else {
                            Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_network_error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parsing or UI errors in the callback are logged under the tag "doLogin".
                        DGGLogUtils.e("doLogin", e);
                    }
                }
                // Runs after every callback, including null responses and caught exceptions, so
                // the loading dialog is removed in all these cases.
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
            }
        });
    }
}
