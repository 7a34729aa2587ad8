/*
 * Robolectric tests of the float ball that appears after login and of the account centre it opens:
 * contact info, password change, email binding and account switching. Each test logs in through
 * the login dialog using helpers inherited from SdkTestBase. It then drives fragments by tag and
 * view id name and checks toasts, the platform server's answers and the saved account. Lifecycle
 * calls on the activity and its controller check that the ball follows window attach and detach
 * and stays away after destroy.
 */
package com.sh.androidptsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.androidptsdk.common.floatball.FloatBallManager;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.kakao.sdk.user.UserApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Float ball after login, the account centre behind it, and the lifecycle calls that drive it. */
public class AccountCentreTest extends SdkTestBase {
    /**
     * Seven characters, inside the 6 to 16 length range that LoginTest shows checkAccountInfo
     * accepting.
     */
    private static final String PWD = "secret1";
    private static final String NAME = "player1";
    /** Registers an account at the stand-in, then logs in with it through the login dialog. */
    private void login() throws Exception {
        register(NAME, PWD);
        loginOnScreen(NAME, PWD);
        waitUntil(() -> status().contains("login 1"));
    }

    /**
     * Searches the activity's decor view tree by the manager's tag, so it returns null whenever
     * the ball is not attached there.
     */
    private View ball() {
        return activity.getWindow().getDecorView().findViewWithTag(FloatBallManager.BALL_TAG);
    }

    @Test
    public void ballShownAfterLoginFollowsWindowAndOpensAccountCentre() throws Exception {
        login();
        assertNotNull(ball());
        // Detaching the window removes the ball, and reattaching brings it back, which the click
        // below relies on.
        activity.onDetachedFromWindow();
        settle();
        assertNull(ball());
        activity.onAttachedToWindow();
        settle();
        ball().performClick();
        TextView account = view("details_fragment", "pt_tx_details_account");
        assertTrue(account.getText().toString().contains(NAME));
        // The ball is removed while the details fragment is showing.
        assertNull("hidden while the centre is open", ball());
    }

    @Test
    public void noBallWhenAccountHasFloatOff() throws Exception {
        // Float is turned off before login, so the login answer carries that setting.
        server.setOpenFloat(false);
        login();
        settle();
        assertNull(ball());
    }

    @Test
    public void accountCentreServicesPasswordEmailAndSwitch() throws Exception {
        login();
        ball().performClick();
        click("details_fragment", "pt_contact_services");
        ViewGroup cs = view("contact_services_fragment", "cs_lin");
        // The services screen shows one TextView per contact line the server returns, two here.
        assertEquals(2, cs.getChildCount());
        assertEquals("Email: support@example.com", ((TextView) cs.getChildAt(0)).getText().toString());
        assertEquals("Hours: 10:00-19:00 (UTC+9)", ((TextView) cs.getChildAt(1)).getText().toString());
        click("contact_services_fragment", "pt_btn_reg_back");

        click("details_fragment", "pt_modification_pwd");
        changePwd(PWD, "newpass1", "newpass1");
        // Once the change succeeds, the details fragment is back. A direct login call with the new
        // password must return code 1, and the saved last-login entry must hold the new password.
        waitUntil(() -> fragment("details_fragment") != null);
        assertEquals(1, call("func", "login", "account", NAME, "password", "newpass1").getInt("code"));
        assertEquals("newpass1", CommonUtils.getInstance().getLastLoginAccount().getData().getPassword());

        click("details_fragment", "pt_bind_phone");
        String email = "p1@example.com";
        type("bindemail_fragment", "pt_phone_edittext", email);
        click("bindemail_fragment", "pt_tx_get_vf_code");
        // The verification code can only be typed after the server has issued one for this email.
        waitUntil(() -> server.lastCode(email) != null);
        type("bindemail_fragment", "pt_edittext_vf_code", server.lastCode(email));
        click("bindemail_fragment", "pt_btn_reg");
        // Binding the email leads to a second login report.
        waitUntil(() -> logins.size() == 2);
        JSONObject relogin = call("func", "login", "account", NAME, "password", "newpass1");
        // The server now marks the account as email-bound, so opening the bind entry again only
        // shows the already-bound toast.
        assertEquals("1", relogin.getJSONObject("data").getString("is_email"));
        ball().performClick();
        click("details_fragment", "pt_bind_phone");
        assertEquals(string("pt_details_bind_email_already"), ShadowToast.getTextOfLatestToast());

        click("details_fragment", "pt_switch_account");
        // Switching logs out, fires the switch callback exactly once, removes the ball and clears
        // the SDK's login state.
        assertTrue(status().contains("logout"));
        assertEquals(1, switches);
        assertNull(ball());
        assertFalse(DGG_SDK.getInstance().isLoginSucc());
    }

    /**
     * Fills the old, new and repeated password fields and taps confirm; the fragment applies its
     * checks on the tap.
     */
    private void changePwd(String old, String pwd, String repeat) {
        type("modification_pwd_fragment", "pt_original_pwd_edittext", old);
        type("modification_pwd_fragment", "pt_new_pwd_edittext", pwd);
        type("modification_pwd_fragment", "pt_repetition_new_pwd_edittext", repeat);
        click("modification_pwd_fragment", "pt_btn_affirm_modification");
    }

    @Test
    public void passwordChangeRefusesShortMismatchedAndWrongOld() throws Exception {
        login();
        ball().performClick();
        click("details_fragment", "pt_modification_pwd");
        // A five-character password and a mismatched repeat are refused locally with toasts. A
        // wrong old password goes to the server, and its message is toasted.
        changePwd(PWD, "12345", "12345");
        assertEquals(string("pt_password_length_min"), ShadowToast.getTextOfLatestToast());
        changePwd(PWD, "newpass1", "newpass2");
        assertEquals(string("pt_modification_pwd_password_inconformity"), ShadowToast.getTextOfLatestToast());
        changePwd("wrongold", "newpass1", "newpass1");
        waitUntil(() -> "wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragment("modification_pwd_fragment"));
        // The fragment stays open and the original password still logs in, so none of the three
        // attempts changed the account.
        assertEquals(1, call("func", "login", "account", NAME, "password", PWD).getInt("code"));
    }

    @Test
    public void thirdPartyAccountCannotChangePasswordOrBindEmail() {
        // Sets a signed-in account on the library client, so tapping the fifth login icon
        // completes a third-party login without account or password.
        UserApiClient.setSignedInAccount("kakao-access", "kakao-refresh");
        activity.login.performClick();
        click("login_fragment", "pt_login_img_5");
        waitUntil(() -> status().contains("login 1"));
        ball().performClick();
        click("details_fragment", "pt_modification_pwd");
        assertEquals(string("pt_details_modification_pwd_threelogin"), ShadowToast.getTextOfLatestToast());
        click("details_fragment", "pt_bind_phone");
        assertEquals(string("pt_details_bind_email_threelogin"), ShadowToast.getTextOfLatestToast());
        // For a third-party account both entries only toast a refusal and neither fragment opens.
        assertNull(fragment("modification_pwd_fragment"));
        assertNull(fragment("bindemail_fragment"));
    }

    @Test
    public void destroyStopsResumedActivitiesFromShowingBall() throws Exception {
        login();
        activity.onDetachedFromWindow();
        Robolectric.buildActivity(Activity.class).setup();
        settle();
        // After the game activity detaches and another activity resumes, ball() finds the ball
        // again.
        assertNotNull("a resumed activity shows the ball", ball());
        // Once the game activity is destroyed, the same detach-and-resume sequence no longer
        // brings the ball back.
        controller.pause().stop().destroy();
        activity.onDetachedFromWindow();
        Robolectric.buildActivity(Activity.class).setup();
        settle();
        assertNull(ball());
    }
}
