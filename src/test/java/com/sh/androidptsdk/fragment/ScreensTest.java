package com.sh.androidptsdk.fragment;

import android.app.Dialog;

import com.sh.androidptsdk.SdkTestBase;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/** The screens that the SDK reaches only by going back, and the Facebook warning, open whole. */
public class ScreensTest extends SdkTestBase {

    @Test
    public void backOnlyScreensAndFacebookWarningOpen() {
        DGG_SDK.showFragment(activity, "main_fragment", new PTMainFragment());
        assertNotNull(view("main_fragment", "btn_on_account_login"));
        DGG_SDK.showFragment(activity, "login_fragment", PTRegAndLoginFragment.newInstance("main_fragment"));
        assertNotNull(view("login_fragment", "pt_btn_reg_and_login"));
        FacebookSdk.showFBbwranDialog(activity);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertNotNull(warn.findViewById(MResource.getIdByName(activity, MResource.id, "pt_warn_close")));
    }
}
