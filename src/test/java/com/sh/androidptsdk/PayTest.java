/*
 * Drives the example game's buttons and the SDK's pay, role and tracking entry points, then checks
 * the pay callbacks collected in `pays` and the events held by the AppsFlyerLib and
 * FirebaseAnalytics logs. Each event check records the size of a log before acting and compares
 * only what was appended, so events from earlier steps or tests don't count. Pay tests first go
 * through login(), which makes an account at the local server and waits until the game's status
 * shows the login.
 */
package com.sh.androidptsdk;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.fragment.PTWebViewFragment2;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay (web page and Google Play), role data and event tracking. */
public class PayTest extends SdkTestBase {

    /** Makes an account at the stand-in, then logs in with it through the login dialog. */
    private void login() throws Exception {
        // The account has to exist at the server before the login dialog can use it, so register
        // comes first.
        register("payer1", "secret1");
        loginOnScreen("payer1", "secret1");
        // Blocks until the game reports the login, so pay calls made afterwards run as a logged-in
        // player.
        waitUntil(() -> status().contains("login "));
    }

    /** Presses the example game's button at that place (0 login, 1 pay, 2 role, 3 track). */
    private void press(int index) {
        ((ViewGroup) activity.login.getParent()).getChildAt(index).performClick();
    }

    /**
     * Most recent pay callback; callers make sure at least one has arrived before asking.
     */
    private PayBackInfo lastPay() {
        return pays.get(pays.size() - 1);
    }

    /**
     * Names of the AppsFlyer events logged from index `from` to the end, in order. For example,
     * with a size of 5 taken before and two events added since, subList(5, 7) yields just those
     * two.
     */
    private static List<String> afSince(int from) {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getLoggedEvents().subList(from, AppsFlyerLib.getLoggedEvents().size())) {
            names.add(e.name);
        }
        return names;
    }

    private static List<String> fbSince(int from) {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents().subList(from, FirebaseAnalytics.getLoggedEvents().size())) {
            names.add(e.name);
        }
        return names;
    }

    /**
     * Scans the whole log and overwrites `found` on every match, so the newest event with that
     * name wins; null when none matches.
     */
    private static AppsFlyerLib.LoggedEvent lastAf(String name) {
        AppsFlyerLib.LoggedEvent found = null;
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getLoggedEvents()) {
            found = name.equals(e.name) ? e : found;
        }
        return found;
    }

    @Test
    public void webPayShowsThePayPageAndReportsItsResult() throws Exception {
        login();
        // Snapshot of the log size, so afSince(af) sees only events caused by this test.
        int af = AppsFlyerLib.getLoggedEvents().size();
        press(1);
        waitUntil(() -> fragment("webview_fragment") != null);
        // The order this pay button just created; the expected page URL is built from its number.
        String order = server.lastOrderNum();
        WebView web = view("webview_fragment", "pt_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/single/paypage?ordernum=" + order, url);

        // What the page's Pay button does: pay at the stand-in, then hand its answer to PTPay.
        try (InputStream in = new URL(url.replace("paypage?", "paypage/pay?")).openStream()) {
            // The pay endpoint is the page URL with "paypage?" turned into "paypage/pay?", so it
            // keeps the same ordernum; its JSON code and msg go to onPayResult unchanged.
            JSONObject r = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ((PTWebViewFragment2.PTPayInterface) shadowOf(web).getJavascriptInterface("PTPay"))
                    .onPayResult(r.getInt("code"), r.getString("msg"));
        }
        // Lets queued main-thread work run before the result, the fragment state and the events
        // are checked.
        settle();
        assertTrue(server.isPaid(order));
        assertEquals(1, lastPay().getCode());
        assertEquals("0.99", lastPay().getMoney());
        // The fragment is still found by tag but is no longer added, so the pay result closed the
        // page.
        assertFalse(fragment("webview_fragment").isAdded());
        assertEquals(Collections.singletonList("af_purchase"), afSince(af));
        assertEquals("0.99", lastAf("af_purchase").values.get("af_revenue"));
    }

    @Test
    public void googlePlayPayNeedsLoginIsUnpaidByDefaultAndPaidOnlyWhenApproved() throws Exception {
        // A fresh framework: no checked login yet.
        Field userId = PoolProxy.class.getDeclaredField("sdkUserId");
        // Clears the static login id by reflection so PoolProxy behaves as if no login was
        // checked, whatever earlier tests did.
        userId.setAccessible(true);
        userId.set(null, "");
        // The same pay info is reused for all three pay calls below.
        PoolPayInfo pay = new PoolPayInfo();
        pay.setAmount("4.99");
        pay.setExchange("60");
        pay.setProductName("diamond_300");
        pay.setServerID("1");
        pay.setRoleID("10001");
        // The custom value comes back in the failure text, "pay failed (gp): ...".
        pay.setCustom("gp");
        PoolProxyChannel.getInstance().pay(activity, pay);
        waitUntil(() -> status().contains("pay failed (gp): create order failed: not logged in"));
        // The failure comes before any order is created at the server.
        assertNull(server.lastOrderNum());

        login();
        PoolProxyChannel.getInstance().pay(activity, pay);
        // Without an approval queued, billing answers USER_CANCELED; the order exists at the
        // server but stays unpaid.
        waitUntil(() -> !pays.isEmpty());
        String unpaid = server.lastOrderNum();
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, lastPay().getCode());
        assertFalse(server.isPaid(unpaid));

        // Approves only the next purchase, so the third call is the one that pays.
        BillingClient.approveNextPurchase();
        PoolProxyChannel.getInstance().pay(activity, pay);
        // Waits for a new order number, different from the cancelled one, that the server marks as
        // paid.
        waitUntil(() -> !unpaid.equals(server.lastOrderNum()) && server.isPaid(server.lastOrderNum()));
        settle();
        assertEquals(9000, lastPay().getCode());
        assertEquals("com.pelsara.swyj.gg.diamond300", lastPay().getProductId());
        // The purchase event carries the server's order number of the approved pay.
        assertEquals(server.lastOrderNum(), lastAf("af_purchase").values.get("af_orderid"));
        // Paying the second order leaves the cancelled one unpaid.
        assertFalse(server.isPaid(unpaid));
    }

    @Test
    public void roleDataAndTrackedPurchaseReachBothAnalytics() {
        int af = AppsFlyerLib.getLoggedEvents().size();
        int fb = FirebaseAnalytics.getLoggedEvents().size();
        // Three calls (role button, track button, a level-up role submit) must give just two
        // events, in this order, in both logs.
        press(2);
        press(3);
        PoolRoleInfo levelUp = new PoolRoleInfo();
        levelUp.setCallType("3");
        PoolProxyChannel.getInstance().submitRoleData(activity, levelUp);
        List<String> expected = Arrays.asList("create_role", "super_monthcard");
        assertEquals(expected, afSince(af));
        assertEquals(expected, fbSince(fb));
    }

    /**
     * Six calls give three events, so three inputs log nothing; the expected list fixes names and
     * order, and both logs must match it.
     */
    @Test
    public void trackEventBranches() {
        int af = AppsFlyerLib.getLoggedEvents().size();
        int fb = FirebaseAnalytics.getLoggedEvents().size();
        PoolProxyChannel ch = PoolProxyChannel.getInstance();
        ch.trackEvent(activity, "get_gift_pack", Collections.singletonMap("type", (Object) "1"));
        ch.trackEvent(activity, "get_gift_pack", Collections.singletonMap("type", (Object) "2"));
        // A null parameter map is accepted.
        ch.trackEvent(activity, "af_fisrt_purchase", null);
        ch.trackEvent(activity, "af_purchase", Collections.singletonMap("af_product_id", (Object) "1143"));
        ch.trackEvent(activity, "af_purchase", Collections.singletonMap("af_product_id", (Object) "4242"));
        ch.trackEvent(activity, "level", Collections.singletonMap("af_product_id", (Object) "1062"));
        List<String> expected = Arrays.asList("first_purchase", "first_purchase", "diamond_chest");
        assertEquals(expected, afSince(af));
        assertEquals(expected, fbSince(fb));
    }

    @Test
    public void uploadDataRenamesThreeEventsForFirebaseOnly() {
        // Each row holds the name sent and the name Firebase must get; AppsFlyer gets the sent
        // name unchanged. The last row shows that a name outside the three is passed on as is.
        String[][] cases = {{"af_achievement_unlocked", "unlock_achievement"},
                {"af_tutorial_completion", "tutorial_complete"}, {"af_level_achieved", "level_up"},
                {"af_content_view", "af_content_view"}};
        for (String[] c : cases) {
            // Snapshots are taken per row, so each case is checked alone.
            int af = AppsFlyerLib.getLoggedEvents().size();
            int fb = FirebaseAnalytics.getLoggedEvents().size();
            DGG_SDK.getInstance().uploadData(activity, c[0]);
            assertEquals(Collections.singletonList(c[0]), afSince(af));
            assertEquals(Collections.singletonList(c[1]), fbSince(fb));
        }
    }

    @Test
    public void registerAndLoginAreReported() throws Exception {
        int af = AppsFlyerLib.getLoggedEvents().size();
        int fb = FirebaseAnalytics.getLoggedEvents().size();
        // Three replies: a new registration, a login of an existing player, and a refusal with
        // code 0.
        for (String reply : new String[]{"{\"code\":1,\"data\":{\"players_id\":\"77\",\"is_register\":1}}",
                "{\"code\":1,\"data\":{\"players_id\":\"77\",\"is_register\":0}}", "{\"code\":0,\"msg\":\"no\"}"}) {
            DGG_SDK.getInstance().loginSuccess(activity, CommonUtils.encodeAccountInfo(reply.getBytes(StandardCharsets.UTF_8)));
        }
        // All three calls reach AppsFlyer, while Firebase gets only sign_up.
        assertEquals(Arrays.asList("af_complete_registration", "af_login", "af_login"), afSince(af));
        assertEquals(Collections.singletonList("sign_up"), fbSince(fb));
        assertEquals("77", lastAf("af_login").values.get("playerId"));
        // get(fb) is the first Firebase event after the snapshot, the sign_up of the first reply.
        assertEquals("77", FirebaseAnalytics.getLoggedEvents().get(fb).params.getString("playerId"));
    }
}
