/*
 * Robolectric tests of the SDK login dialog and the state behind it: account login against the
 * local platform server, auto-login through the loading screen, the saved account list and its
 * dropdown, and the local rules in CommonUtils.checkAccountInfo. They also cover the relogin token
 * and which login icons are shown. Each test drives fragments by tag and view id name through
 * SdkTestBase helpers and checks the status text, the reported logins and what CommonUtils saved.
 */
package com.sh.androidptsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account login, auto-login, the saved account list and the rules they rest on. */
public class LoginTest extends SdkTestBase {

    /**
     * Current text of an EditText inside the login dialog.
     */
    private String text(String idName) {
        return ((EditText) view("login_fragment", idName)).getText().toString();
    }

    @Test
    public void accountLoginIsReportedSavedAndAutoLoggedInNextTime() throws Exception {
        // register returns the player id, which the status line must echo as "login <id> (player1,
        // example-login)".
        String id = register("player1", "secret1");
        loginOnScreen("player1", "secret1");
        waitUntil(() -> status().contains("login " + id + " (player1, example-login)"));
        assertEquals(1, logins.get(0).getCode());
        assertFalse(shown("login_fragment"));
        // A successful login closes the dialog and saves exactly this one account.
        assertEquals(Arrays.asList("player1"), CommonUtils.getInstance().getSaveAccountList());

        // With a saved login, the button opens the loading screen instead of the dialog. The
        // auto-login reports a second login with the same player id, after which the loading
        // screen closes.
        activity.login.performClick();
        assertTrue(shown("loading_fragment"));
        assertFalse(shown("login_fragment"));
        waitUntil(() -> logins.size() == 2);
        assertEquals(id, logins.get(1).getData().getPlayers_id());
        settle();
        assertFalse(shown("loading_fragment"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndReportsNothing() throws Exception {
        register("player2", "secret2");
        loginOnScreen("player2", "wrong22");
        waitUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // A refused login reports nothing to the observer, adds no status line and saves no
        // account.
        assertTrue(logins.isEmpty());
        assertFalse(status().contains("login "));
        assertTrue(CommonUtils.getInstance().getSaveAccountList().isEmpty());
    }

    /** Creates the account at the stand-in and saves its login as the one the loading screen auto-logs in with. */
    private static void registerForAutoLogin(String account, String pwd) throws Exception {
        register(account, pwd);
        HashMap<String, Object> saved = new HashMap<>();
        saved.put("func", "login");
        saved.put("account", account);
        saved.put("password", pwd);
        // The saved map has the same func, account and password keys a login request uses.
        CommonUtils.SavaParams(account, saved);
    }

    @Test
    public void switchAccountDuringAutoLoginOpensLoginScreen() throws Exception {
        registerForAutoLogin("player3", "secret3");
        activity.login.performClick();
        click("loading_fragment", "pt_btn_switch_account");
        assertTrue(shown("login_fragment"));
        assertFalse(shown("loading_fragment"));
        Thread.sleep(3500); // the loading screen's auto-login timeout is 3 s
        settle();
        // Choosing switch account cancelled the auto-login, so no login happens even after the
        // timeout passes and the dialog stays open.
        assertTrue(logins.isEmpty());
        assertTrue(shown("login_fragment"));
    }

    @Test
    public void autoLoginTimeoutInBackgroundRunsOnResume() throws Exception {
        registerForAutoLogin("player4", "secret4");
        activity.login.performClick();
        assertTrue(shown("loading_fragment"));
        // Pausing and stopping before the timeout lets it pass with no login. Resuming then runs
        // the held-back auto-login for player4 and closes the loading screen.
        controller.pause().stop();
        Thread.sleep(3500); // the loading screen's auto-login timeout is 3 s
        settle();
        assertTrue(logins.isEmpty());
        controller.start().resume();
        waitUntil(() -> logins.size() == 1);
        assertEquals("player4", logins.get(0).getData().getAccount());
        settle();
        assertFalse(shown("loading_fragment"));
    }

    @Test
    public void savedAccountListSelectsAndDeletes() throws Exception {
        CommonUtils.getInstance().updateAccountToSp("older", "pw-older", false);
        // The dialog pre-fills the newest saved account and its password, here "newer" and
        // "pw-newer".
        CommonUtils.getInstance().updateAccountToSp("newer", "pw-newer", false);
        activity.login.performClick();
        assertEquals("newer", text("pt_account_edittext"));
        assertEquals("pw-newer", text("pt_pwd_edittext"));

        click("login_fragment", "pt_btn_drop_down");
        ListPopupWindow popup = popup();
        ListAdapter rows = popup.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // The list is newest first, so row 1 is "older". Picking it fills both fields and closes
        // the popup.
        row(rows, 1, "pt_tx_account").performClick();
        assertEquals("older", text("pt_account_edittext"));
        assertEquals("pw-older", text("pt_pwd_edittext"));
        assertFalse(popup.isShowing());

        click("login_fragment", "pt_btn_drop_down");
        rows = popup().getListView().getAdapter();
        // Deleting row 0 ("newer") shrinks the adapter to one row, removes the account from the
        // saved list and clears its stored entry, so getParam falls back to "". The fields keep
        // "older".
        row(rows, 0, "pt_btn_del_save_account").performClick();
        assertEquals(1, rows.getCount());
        assertEquals(Arrays.asList("older"), CommonUtils.getInstance().getSaveAccountList());
        assertEquals("", SharedPreferencesUtils.getParam(activity, "newer", ""));
        assertEquals("older", text("pt_account_edittext"));
    }

    /**
     * The popup is a private field of the fragment, read by reflection; the assertion also
     * requires it to be showing.
     */
    private ListPopupWindow popup() throws Exception {
        Field f = PTLoginFragment.class.getDeclaredField("mListPopupWindow");
        f.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) f.get(fragment("login_fragment"));
        assertTrue(popup.isShowing());
        return popup;
    }

    private View row(ListAdapter rows, int pos, String idName) {
        // Builds the row view with no convertView or parent, then finds a child by resource id
        // name.
        return rows.getView(pos, null, null).findViewById(MResource.getIdByName(activity, MResource.id, idName));
    }

    @Test
    public void checkAccountInfoRules() {
        // An empty account fails with the please-input toast. With type 2, "name" fails while
        // "+8612345678" passes. With type 1, passwords of 6 and 16 characters pass, while 17 and 5
        // fail, the short one with the minimum-length toast.
        assertFalse(CommonUtils.checkAccountInfo("", "secret", 1));
        assertEquals(activity.getString(MResource.getIdByName(activity, MResource.string, "pt_please_input_account_hide")),
                ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.checkAccountInfo("name", "secret", 2));
        assertTrue(CommonUtils.checkAccountInfo("+8612345678", "secret", 2));
        assertTrue(CommonUtils.checkAccountInfo("name", "secret", 1));
        assertTrue(CommonUtils.checkAccountInfo("name", "0123456789abcdef", 1));
        assertFalse(CommonUtils.checkAccountInfo("name", "0123456789abcdefg", 1));
        assertFalse(CommonUtils.checkAccountInfo("name", "12345", 1));
        assertEquals(activity.getString(MResource.getIdByName(activity, MResource.string, "pt_password_length_min")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedListIsNewestFirstAndGivesLastLogin() {
        CommonUtils cu = CommonUtils.getInstance();
        // With nothing saved, the last-login entry still exists, with account "".
        assertEquals("", cu.getLastLoginAccount().getData().getAccount());
        cu.updateAccountToSp("a", "pw-a", false);
        cu.updateAccountToSp("b", "pw-b", false);
        // Saving "a" again moves it to the front and replaces its password, giving [a, b] and last
        // login a with "pw-a2".
        cu.updateAccountToSp("a", "pw-a2", false);
        assertEquals(Arrays.asList("a", "b"), cu.getSaveAccountList());
        assertEquals("a", cu.getLastLoginAccount().getData().getAccount());
        assertEquals("pw-a2", cu.getLastLoginAccount().getData().getPassword());
        // Passing true removes "a", so "b" with "pw-b" becomes the last login.
        cu.updateAccountToSp("a", "", true);
        assertEquals("b", cu.getLastLoginAccount().getData().getAccount());
        assertEquals("pw-b", cu.getLastLoginAccount().getData().getPassword());
    }

    @Test
    public void reloginTokenRoundTrip() {
        String none = (String) SharedPreferencesUtils.getParam(activity, "relogin_token", "");
        // Before any save the token is empty; AutoAccount then yields "" for the name, and
        // getParams of its params yields an empty map.
        assertEquals("", CommonUtils.AutoAccount("acount_name", none));
        assertTrue(CommonUtils.getParams(CommonUtils.AutoAccount("params", none)).isEmpty());
        HashMap<String, Object> saved = new HashMap<>();
        saved.put("func", "google");
        saved.put("access_token", "tok");
        saved.put("userId", "u@example.com");
        CommonUtils.SavaParams("google_1", saved);
        String token = (String) SharedPreferencesUtils.getParam(activity, "relogin_token", "");
        // After SavaParams, the stored relogin_token gives back both the account name and a map
        // equal to the one saved.
        assertEquals("google_1", CommonUtils.AutoAccount("acount_name", token));
        assertEquals(saved, CommonUtils.getParams(CommonUtils.AutoAccount("params", token)));
    }

    @Test
    public void loginTypeFilterAndShownIcons() throws Exception {
        server.set("lointype", Arrays.asList("facebook", "google"));
        CommonUtils.initDynamicInfo();
        // Waits for a second init: two "init " lines split the status into three pieces.
        waitUntil(() -> status().split("init ").length == 3);
        activity.login.performClick();
        String[] icons = {"pt_login_facebook", "pt_login_google"};
        for (int i = 1; i <= 6; i++) {
            View slot = view("login_fragment", "pt_login_relaytivelayout_item_" + i);
            // Only the two configured types fill slots, in order, with their icons; slots 3 to 6
            // are GONE.
            assertEquals("slot " + i, i <= 2 ? View.VISIBLE : View.GONE, slot.getVisibility());
            if (i <= 2) {
                assertEquals(MResource.getIdByName(activity, MResource.drawable, icons[i - 1]),
                        shadowOf(view("login_fragment", "pt_login_img_" + i).getBackground()).getCreatedFromResId());
            }
        }

        PTLoginFragment login = (PTLoginFragment) fragment("login_fragment");
        List<?> all = Arrays.asList("naver", "weibo", "tourist", "kakao", "line");
        // From the five types, "weibo" is dropped. Removing the Line and Naver meta-data keys from
        // the manifest then drops "line" and "naver" as well, so the filter depends on those keys.
        assertEquals(Arrays.asList("naver", "tourist", "kakao", "line"), login.getloginlist(all));
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.remove("Line_ChannelID");
        meta.remove("Naver_Client_Secret");
        assertEquals(Arrays.asList("tourist", "kakao"), login.getloginlist(all));
    }
}
