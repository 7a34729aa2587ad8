package com.sh.androidptsdk;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.fragment.PTPhoneRegFragment;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (account, guest, email, phone), bind email, forget password, real name, agreement page. */
public class RegisterTest extends SdkTestBase {
    private static final String LOGIN = "login_fragment", REG = "reg_fragment", FORGET = "forget_fragment",
            BIND = "bindemail_fragment", PHONE = "phone_reg_fragment", REAL = "agree_real_fragment";

    private String text(String tag, String id) {
        return this.<EditText>view(tag, id).getText().toString();
    }

    private void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Game's Login, then the login dialog's register link: the register dialog in email mode. */
    private void openRegister() {
        activity.login.performClick();
        click(LOGIN, "pt_tx_account_reg");
        assertTrue(shown(REG));
    }

    /** Fills the register dialog (code only in email mode), ticks the agreement and submits. */
    private void submitRegister(String account, String pwd, String code) {
        type(REG, "pt_phone_edittext", account);
        type(REG, "pt_pwd_edittext", pwd);
        if (code != null) {
            type(REG, "pt_edittext_vf_code", code);
        }
        this.<CheckBox>view(REG, "pt_checkbox_agree_interaction").setChecked(true);
        click(REG, "pt_btn_reg");
    }

    /** Asks the dialog under tag for a code sent to address and returns it as the stand-in keeps it. */
    private String askCode(String tag, String address) {
        ShadowToast.reset();
        click(tag, "pt_tx_get_vf_code");
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        return server.lastCode(address);
    }

    private void registerByEmail(String email, String pwd) {
        openRegister();
        type(REG, "pt_phone_edittext", email);
        submitRegister(email, pwd, askCode(REG, email));
        waitUntil(() -> logins.size() == 1);
    }

    /** Whether the SDK's log holds the text. */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("DGG_SDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Opens the phone register dialog, asks the code for the phone and types it with a password. */
    private void fillPhoneRegister(String phone) {
        DGG_SDK.showFragment(activity, PHONE, new PTPhoneRegFragment());
        type(PHONE, "pt_phone_edittext", phone);
        this.<CheckBox>view(PHONE, "pt_checkbox_agree_interaction").setChecked(true);
        click(PHONE, "pt_btn_reg");
        type(PHONE, "pt_edittext_vf_code", askCode(PHONE, phone));
        type(PHONE, "pt_pwd_edittext", "secret1");
    }

    private static int cards(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("account_") && name.endsWith(".png"));
        return names == null ? 0 : names.length;
    }

    /** After a login: the game logs out and presses Login, the login dialog opens its forget link. */
    private void openForgetAfterLogout() {
        DGG_SDK.getInstance().doLoginOut();
        activity.login.performClick();
        click(LOGIN, "pt_tx_forget_pwd");
        assertTrue(shown(FORGET));
    }

    /** Account register (type 1) reports a login of the new account; the same name again gets the server message. */
    @Test
    public void registerAccountLogsInAndSameNameIsRefused() {
        openRegister();
        click(REG, "pt_reg_reg");
        submitRegister("hero01", "secret1", null);
        waitUntil(() -> logins.size() == 1 && status().contains("login "));
        AccountInfo info = logins.get(0);
        assertEquals(1, info.getCode());
        assertEquals(1, info.getData().getIs_register());
        assertEquals("hero01", info.getData().getAccount());
        assertTrue(status().contains("login " + info.getData().getPlayers_id() + " (hero01"));
        assertFalse(shown(REG));

        DGG_SDK.getInstance().doLoginOut(); // the game's switch account, so Login shows the dialog again
        openRegister();
        click(REG, "pt_reg_reg");
        submitRegister("hero01", "secret2", null);
        waitToast("account already exists");
        settle();
        assertEquals(1, logins.size());
        assertTrue(shown(REG));
    }

    /** Guest button: create then register; the account card shows name and password, its button saves a PNG and logs in. */
    @Test
    public void guestLoginShowsAccountCardThenLogsIn() {
        File dir = new File(DGG_SDK.getInstance().getPthySdcardDir());
        int cards = cards(dir);
        activity.login.performClick();
        click(LOGIN, "pt_login_img_1");
        waitUntil(() -> shown("screenshot_fragment"));
        String account = text("screenshot_fragment", "pt_screenshot_accountedittext");
        String pwd = text("screenshot_fragment", "pt_screenshot_pwdedittext");
        assertTrue(account, account.startsWith("guest"));
        assertTrue(pwd.length() >= 6);
        assertFalse(logged(pwd));
        assertTrue(logins.isEmpty());

        click("screenshot_fragment", "pt_btn_reg");
        waitUntil(() -> logins.size() == 1);
        assertEquals(account, logins.get(0).getData().getAccount());
        assertEquals(1, logins.get(0).getData().getIs_register());
        assertEquals(pwd, CommonUtils.getInstance().getLastLoginAccount().getData().getPassword());
        assertFalse(shown("screenshot_fragment"));
        assertEquals(cards + 1, cards(dir));
    }

    /** Email register with the code the stand-in sent. */
    @Test
    public void registerByEmailWithCode() {
        registerByEmail("ann@example.com", "secret1");
        AccountInfo info = logins.get(0);
        assertEquals(1, info.getCode());
        assertEquals("ann@example.com", info.getData().getAccount());
        assertEquals("1", info.getData().getIs_email());
        assertEquals(1, info.getData().getIs_register());
    }

    /**
     * Phone register with its code, then the real-name dialog it opens for the unverified account.
     * No screen opens the phone dialog in register mode except getLastFragment("phone_reg_fragment"),
     * which shows a plain new PTPhoneRegFragment as done here.
     */
    @Test
    public void registerByPhoneWithCodeThenRealNameVerification() {
        fillPhoneRegister("01012345678");
        click(PHONE, "pt_btn_reg");
        // a new account is not verified yet: the real-name dialog comes before the login report
        waitUntil(() -> shown(REAL));
        settle();
        assertTrue(logins.isEmpty());

        type(REAL, "pt_edt_name", "Kim Minsu");
        type(REAL, "pt_edt_idcard", "110101199003071234");
        click(REAL, "pt_btn_ok");
        waitUntil(() -> logins.size() == 1 && status().contains("login "));
        AccountInfo info = logins.get(0);
        assertEquals(1, info.getCode());
        assertEquals("01012345678", info.getData().getAccount());
        assertEquals("1", info.getData().getIs_phone());
        assertEquals(1, info.getData().getIs_verify());
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), info.getData().getAge());
        assertFalse(shown(REAL));
        assertFalse(logged("Kim Minsu"));
        assertFalse(logged("110101199003071234"));
    }

    /** A phone register that gets no reply is reported to the game as failed and closes the loading dialog. */
    @Test
    public void phoneRegisterWithoutReplyReportsFailure() {
        fillPhoneRegister("01087654321");
        server.stop();
        click(PHONE, "pt_btn_reg");
        waitUntil(() -> logins.size() == 1);
        assertEquals(1001, logins.get(0).getCode());
        assertTrue(status().contains("login failed"));
        settle();
        assertFalse(shown("loading_fragment"));
    }

    /** The register dialog's guest link shows the new account's card; its password stays out of the log. */
    @Test
    public void guestFromRegisterDialogKeepsPasswordOutOfLog() {
        openRegister();
        click(REG, "pt_reg_guestlogin");
        waitUntil(() -> shown("screenshot_fragment"));
        String pwd = text("screenshot_fragment", "pt_screenshot_pwdedittext");
        assertTrue(pwd.length() >= 6);
        assertFalse(logged(pwd));
    }

    /** A guest account that the server refuses: its message shows and the loading dialog closes. */
    @Test
    public void refusedGuestAccountClosesLoading() throws Exception {
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        refusing.createContext("/", ex -> {
            byte[] reply = "{\"code\":-1,\"msg\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        refusing.start();
        try {
            activity.login.performClick();
            click(LOGIN, "pt_login_img_1");
            waitToast("busy");
            settle();
            assertFalse(shown("loading_fragment"));
        } finally {
            refusing.stop(0);
        }
    }

    /** A register whose reply asks for an email bind opens the bind dialog; its code binds the email at the stand-in. */
    @Test
    public void bindEmailAskedByServerThenBound() {
        server.setAskEmailBind(true);
        openRegister();
        click(REG, "pt_reg_reg");
        submitRegister("binder1", "secret1", null);
        waitUntil(() -> shown(BIND));
        settle();
        assertTrue(logins.isEmpty());

        type(BIND, "pt_phone_edittext", "bind@example.com");
        String code = askCode(BIND, "bind@example.com");
        type(BIND, "pt_edittext_vf_code", code);
        click(BIND, "pt_btn_reg");
        waitUntil(() -> logins.size() == 1);
        assertEquals("binder1", logins.get(0).getData().getAccount());
        assertFalse(shown(BIND));

        // the stand-in now sends the account's forget-password code to the bound address
        openForgetAfterLogout();
        type(FORGET, "pt_phone_edittext", "binder1");
        askCode(FORGET, "bind@example.com");
        assertEquals("verification code sent to bind@example.com", ShadowToast.getTextOfLatestToast());
    }

    /** Forget password from the login dialog with the code sent to the bound email, then login with the new one. */
    @Test
    public void forgetPasswordWithCodeThenLoginWithNewPassword() {
        registerByEmail("fp@example.com", "secret1");
        openForgetAfterLogout();
        type(FORGET, "pt_phone_edittext", "fp@example.com");
        String code = askCode(FORGET, "fp@example.com");
        type(FORGET, "pt_pwd_edittext", "newpass1");
        type(FORGET, "pt_edittext_vf_code", code);
        click(FORGET, "pt_btn_reg");
        waitToast("password changed");
        assertTrue(shown(LOGIN));

        type(LOGIN, "pt_account_edittext", "fp@example.com");
        type(LOGIN, "pt_pwd_edittext", "newpass1");
        click(LOGIN, "pt_login_btn_login");
        waitUntil(() -> logins.size() == 2);
        assertEquals(1, logins.get(1).getCode());
        assertEquals(0, logins.get(1).getData().getIs_register());
    }

    /** The register dialog's agreement link loads the init config's protocol URL; closing sets the close flag. */
    @Test
    public void agreementLinkShowsProtocolPageAndCloses() {
        CommonUtils.getInstance().setCloseWebView(false);
        openRegister();
        click(REG, "pt_btn_user_agreement");
        WebView web = view("webview_fragment", "pt_webview");
        assertEquals("http://127.0.0.1:18080/single/protocol", shadowOf(web).getLastLoadedUrl());
        click("webview_fragment", "pt_webview_close");
        assertTrue(CommonUtils.getInstance().isCloseWebView());
        assertFalse(shown("webview_fragment"));
        assertTrue(shown(REG));
    }

    /** The register dialog sends nothing without the agreement ticked or with a password outside 6-16. */
    @Test
    public void registerNeedsAgreementAndPasswordOf6To16() {
        openRegister();
        click(REG, "pt_reg_reg");
        type(REG, "pt_phone_edittext", "rule01");
        type(REG, "pt_pwd_edittext", "secret1");
        click(REG, "pt_btn_reg");
        settle();
        assertEquals(string("pt_user_agreement_notic"), ShadowToast.getTextOfLatestToast());
        for (String pwd : new String[]{"12345", "12345678901234567"}) {
            submitRegister("rule01", pwd, null);
            settle();
            assertEquals(string("pt_input_forgetpwd_edit_hint"), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(logins.isEmpty());
    }
}
