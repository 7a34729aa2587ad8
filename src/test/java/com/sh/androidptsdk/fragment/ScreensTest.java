/*
 * Covers SDK screens that a test cannot reach by going forward, the Facebook warning dialog, the
 * input length limit of each text field and how typed input survives an activity recreation.
 * Screens are shown directly through DGG_SDK.showFragment under the tags that SdkTestBase's view()
 * and type() look up. A tag such as login_fragment is used for more than one fragment class, so
 * closeAllFragment is called before the same tag is shown again with another class. After
 * controller.recreate() the activity field is reassigned, because every helper reads views through
 * it.
 */
package com.sh.androidptsdk.fragment;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sh.androidptsdk.SdkTestBase;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The SDK's screens: those reached only by going back, the Facebook warning, and typing rules. */
public class ScreensTest extends SdkTestBase {

    @Test
    public void backOnlyScreensAndFacebookWarningOpen() {
        // Shown directly because these screens are otherwise only opened by going back from other
        // screens.
        DGG_SDK.showFragment(activity, "main_fragment", new PTMainFragment());
        assertNotNull(view("main_fragment", "btn_on_account_login"));
        DGG_SDK.showFragment(activity, "login_fragment", PTRegAndLoginFragment.newInstance("main_fragment"));
        assertNotNull(view("login_fragment", "pt_btn_reg_and_login"));
        FacebookSdk.showFBWarnDialog(activity);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertNotNull(warn.findViewById(MResource.getIdByName(activity, MResource.id, "pt_warn_close")));
    }

    /** A character typed at the end of a full field is dropped and the cursor stays at the end. */
    private void typePastLimit(String tag, String idName, int limit) {
        // Worked example for limit 6: the field holds "aaaaaa" with the cursor at 6; appending "b"
        // must leave "aaaaaa" with the cursor still at 6.
        EditText field = view(tag, idName);
        // A char array is all '\0', so replacing it gives exactly limit copies of 'a'.
        String full = new String(new char[limit]).replace('\0', 'a');
        field.setText(full);
        field.setSelection(limit);
        field.getText().append("b");
        assertEquals(tag + " " + idName, full, field.getText().toString());
        assertEquals(limit, field.getSelectionStart());
    }

    @Test
    public void typingPastEachFieldsLimitDropsTheCharacter() {
        // The game's Login button shows the login dialog, whose fields take 100 characters; the
        // register-and-login fragment shown under the same tag later takes 20 and 16.
        activity.login.performClick();
        typePastLimit("login_fragment", "pt_account_edittext", 100);
        typePastLimit("login_fragment", "pt_pwd_edittext", 100);
        // Closed first so that the next showFragment puts a new fragment class under
        // login_fragment rather than finding the old one.
        DGG_SDK.getInstance().closeAllFragment(activity.getFragmentManager());
        DGG_SDK.showFragment(activity, "login_fragment", PTRegAndLoginFragment.newInstance("main_fragment"));
        typePastLimit("login_fragment", "pt_account_edittext", 20);
        typePastLimit("login_fragment", "pt_pwd_edittext", 16);
        DGG_SDK.showFragment(activity, "bindemail_fragment", new PTBindEmailFragment());
        typePastLimit("bindemail_fragment", "pt_phone_edittext", 50);
        typePastLimit("bindemail_fragment", "pt_edittext_vf_code", 50);
        DGG_SDK.showFragment(activity, "forget_fragment", new PTForgetPwdFragment());
        typePastLimit("forget_fragment", "pt_pwd_edittext", 50);
        typePastLimit("forget_fragment", "pt_edittext_vf_code", 50);
        DGG_SDK.showFragment(activity, "modification_pwd_fragment", new PTModificationPwdFragment());
        typePastLimit("modification_pwd_fragment", "pt_original_pwd_edittext", 50);
        typePastLimit("modification_pwd_fragment", "pt_new_pwd_edittext", 50);
        typePastLimit("modification_pwd_fragment", "pt_repetition_new_pwd_edittext", 50);
        DGG_SDK.showFragment(activity, "phone_reg_fragment", new PTPhoneRegFragment());
        typePastLimit("phone_reg_fragment", "pt_pwd_edittext", 20);
        typePastLimit("phone_reg_fragment", "pt_edittext_vf_code", 6);
        DGG_SDK.showFragment(activity, "screenshot_fragment", PTScreeshopFragment.newInstance("guest1", "secret1"));
        typePastLimit("screenshot_fragment", "pt_screenshot_accountedittext", 20);
    }

    private String text(String tag, String idName) {
        return this.<EditText>view(tag, idName).getText().toString();
    }

    /** The login dialog and the register dialog keep what was typed when the activity is recreated. */
    @Test
    public void typedInputSurvivesRecreation() {
        // A saved account that a restored login dialog could refill its fields with; the asserts
        // require the typed values instead.
        CommonUtils.getInstance().updateAccountToSp("older", "pw-older", false);
        activity.login.performClick();
        type("login_fragment", "pt_account_edittext", "typed1");
        type("login_fragment", "pt_pwd_edittext", "pw-typed");
        controller.recreate();
        // recreate() builds a new activity instance, and the helpers read views through this
        // field.
        activity = controller.get();
        assertEquals("typed1", text("login_fragment", "pt_account_edittext"));
        assertEquals("pw-typed", text("login_fragment", "pt_pwd_edittext"));

        DGG_SDK.getInstance().closeAllFragment(activity.getFragmentManager());
        DGG_SDK.showFragment(activity, "login_fragment", PTRegAndLoginFragment.newInstance("main_fragment"));
        click("login_fragment", "pt_tx_account_reg");
        waitUntil(() -> text("login_fragment", "pt_account_edittext").startsWith("guest"));
        // Lets all posted replies run, so no late reply overwrites the text typed next.
        settle();
        type("login_fragment", "pt_account_edittext", "typed2");
        type("login_fragment", "pt_pwd_edittext", "pw-typed2");
        this.<CheckBox>view("login_fragment", "pt_checkbox_agree_interaction").setChecked(true);
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals("typed2", text("login_fragment", "pt_account_edittext"));
        assertEquals("pw-typed2", text("login_fragment", "pt_pwd_edittext"));
        // The button keeps the register-and-login label, so the dialog is still in register mode
        // after recreation.
        assertEquals(string("pt_reg_and_login"), this.<TextView>view("login_fragment", "pt_btn_reg_and_login").getText().toString());
        assertTrue(this.<CheckBox>view("login_fragment", "pt_checkbox_agree_interaction").isChecked());
    }
}
