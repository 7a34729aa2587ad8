package com.sh.androidptsdk;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelsara.swyj.gg.MainActivity;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGObserver;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.http.HttpResponse;
import com.sh.platformserver.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the platform stand-in, then the example game (which starts the SDK through
 * PoolProxyChannel) and waits for init; records what the SDK tells its observer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final List<AccountInfo> logins = new ArrayList<>();
    protected final List<PayBackInfo> pays = new ArrayList<>();
    protected int switches;

    @Before
    public void startSdk() throws Exception {
        server = new PlatformServer(18080);
        server.start();
        DGG_SDK.setInstance(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        final DGGObserver channel = DGG_SDK.getInstance().mObserver;
        DGG_SDK.getInstance().PTSetObserver(new DGGObserver() {
            public void OnInitNotify(int code, String msg) {
                channel.OnInitNotify(code, msg);
            }

            public void OnLoginNotify(AccountInfo info) {
                logins.add(info);
                channel.OnLoginNotify(info);
            }

            public void OnPayNotify(PayBackInfo info) {
                pays.add(info);
                channel.OnPayNotify(info);
            }

            public void OnSwitchAccount() {
                switches++;
                channel.OnSwitchAccount();
            }
        });
        waitUntil(() -> status().contains("init "));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the example game's listeners reported, one line each. */
    protected String status() {
        return activity.status.getText().toString();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Idles briefly so that requests in flight are answered, then runs what they posted. */
    protected static void settle() {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected Fragment fragment(String tag) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of that id name in a shown SDK screen. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String tag, String idName) {
        Fragment f = fragment(tag);
        assertTrue("no " + tag, f != null && f.getView() != null);
        return (T) f.getView().findViewById(MResource.getIdByName(activity, MResource.id, idName));
    }

    protected void click(String tag, String idName) {
        view(tag, idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Posts a form body through the SDK's HttpUtils; the stand-in's JSON reply. */
    protected static JSONObject post(String body) throws Exception {
        final HttpResponse[] reply = new HttpResponse[1];
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), body, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse r) {
                reply[0] = r;
            }
        });
        waitUntil(() -> reply[0] != null);
        return new JSONObject(new String(reply[0].getResponseBody(), StandardCharsets.UTF_8));
    }

    /** A signed request of these keys and values, as another client of the platform sends it. */
    protected static JSONObject call(String... kv) throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return post(CommonUtils.getAESsign(p));
    }

    /** Creates the account at the stand-in as the register screen does; returns its player id. */
    protected static String register(String account, String pwd) throws Exception {
        JSONObject r = call("func", "register", "type", "1", "account", account, "password", pwd, "repassword", pwd);
        assertEquals(r.optString("msg"), 1, r.getInt("code"));
        return r.getJSONObject("data").getString("players_id");
    }

    /** Presses the game's Login, types into the login dialog and presses its login button. */
    protected void loginOnScreen(String account, String pwd) {
        activity.login.performClick();
        type("login_fragment", "pt_account_edittext", account);
        type("login_fragment", "pt_pwd_edittext", pwd);
        click("login_fragment", "pt_login_btn_login");
    }

    /** Whether the SDK screen is on (a closed one stays in the back stack, removed). */
    protected boolean shown(String tag) {
        return fragment(tag) != null && fragment(tag).isAdded();
    }

    protected void type(String tag, String idName, String text) {
        ((EditText) view(tag, idName)).setText(text);
    }

    protected String string(String name) {
        return activity.getString(MResource.getIdByName(activity, MResource.string, name));
    }
}
