/*
 * Shows a dialog that lists customer-service contacts. initView reads the cs string list from the
 * SDK's dynamic info and appends one left-aligned gray TextView per entry to the cs_lin layout.
 * The on-screen back button and the hardware back key, received through the key listener
 * registered in onCreateView, both dismiss the dialog and show the previous fragment.
 */
package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.util.List;

/**
 * 联系客服
 */
public class PTContactServicesFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {

    private ImageButton mPtBtnBack = null;
    private LinearLayout mPtCsLinearLayout = null;
    private ScrollView mPtCsScrollView = null;
    /**
     * Down time of the last back-key event handled, so that one press triggers OnBack once.
     */
    private long mDownTime = 0;

    /**
     * Stores the previous fragment's tag in the arguments; it is not read in this class.
     */
    public static PTContactServicesFragment newInstance(String lastFragmentTag) {
        PTContactServicesFragment f = new PTContactServicesFragment();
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
        // 去除dialog的背景
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // Outside touches don't dismiss; the back key reaches onKey instead.
        getDialog().setCanceledOnTouchOutside(false);

        View rootView = inflater.inflate(MResource.getIdByName(getActivity(),
                MResource.layout,
                "fragment_pt_contact_services"), null);

        initView(rootView);

        // Without this registration, onKey would never receive the back key.
        getDialog().setOnKeyListener(this);
        return rootView;
    }


    private void initView(View rootView) {
        mPtBtnBack = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
        mPtCsLinearLayout = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "cs_lin"));
        mPtCsScrollView = rootView.findViewById(MResource.getIdByName(getActivity(), MResource.id, "cs_ScrollView"));

        // Assumes getDynamicInfo is non-null; an empty list leaves the contact layout empty.
        List<String> cs = DGG_SDK.getInstance().getDynamicInfo().getCs();
        DGGLogUtils.d("客服:" + cs);
        if (cs.size() > 0) {
            for (int i = 0; i < cs.size(); i++) {
                CreatTextview("" + cs.get(i));
            }
        }
        mPtBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });
    }


    /**
     * Each entry becomes a wrap-content TextView in #606060, appended in list order below the
     * earlier ones.
     */
    public void CreatTextview(String content) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.parseColor("#606060"));
        textView.setText(content);
        mPtCsLinearLayout.addView(textView);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 处理返回键按钮事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        // The first event of a back press runs OnBack and returns true, which consumes it; its
        // matching event and all other keys return false, leaving them to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDownTime != event.getDownTime()) {
                mDownTime = event.getDownTime();
                OnBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the dialog and shows the previous fragment from the base class under its tag.
     */
    private void OnBack() {
        dismiss();
        DGG_SDK.showFragment(getActivity(),
                getLastFragmentTag(),
                getLastFragment());
    }

}
