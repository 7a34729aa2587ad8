package com.sh.androidptsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.kakao.sdk.user.UserApiClient;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.navercorp.nid.NaverIdLoginSDK;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookShareCallback;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party logins from the login screen, Facebook page and share, and the Google Play rating dialog. */
public class ThirdPartyTest extends SdkTestBase {
    /**
     * Request codes that the SDK's Google and Line sign-in use for startActivityForResult;
     * answer() asserts them so that a result is never delivered to the wrong flow.
     */
    private static final int GOOGLE_REQUEST = 9999, LINE_REQUEST = 987456;

    /** Opens the login screen from the example game's Login button. */
    private void openLoginScreen() {
        // Facebook login logs the app's key hash; Robolectric's package has no signature.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        activity.login.performClick();
        assertNotNull("login screen", fragment("login_fragment"));
    }

    /** Answers the activity that the SDK just started for result, through the game's onActivityResult. */
    private Intent answer(int requestCode, int resultCode, Intent result) {
        // Takes the oldest activity that was started for a result and not yet handled, so each
        // answer() consumes exactly one start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for result", started);
        assertEquals(requestCode, started.requestCode);
        // Delivers the result as if the started screen had finished; the returned intent lets
        // callers check what the SDK asked for.
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    @Test
    public void eachThirdPartyButtonLogsInWithItsProvider() {
        LoginManager.getInstance().logOut(); // a Facebook token left by another class skips the sign-in
        // The buttons follow the init config's lointype: tourist, line, facebook, google, kakao, naver.
        String[] providers = {"line", "facebook", "google", "kakao", "naver"};
        try {
            // Button numbers are the provider's index plus 2, so line is pt_login_img_2, facebook
            // 3, google 4, kakao 5 and naver 6; img_1 would be the tourist entry.
            for (int i = 0; i < providers.length; i++) {
                String p = providers[i];
                openLoginScreen();
                // Only the provider under test gets a token, so a click on another button cannot
                // be satisfied by an account left from an earlier pass.
                UserApiClient.setSignedInAccount("kakao".equals(p) ? "kakao-token" : null, "kakao-refresh");
                NaverIdLoginSDK.setSignedInAccount("naver".equals(p) ? "naver-token" : null, "naver-refresh");
                click("login_fragment", "pt_login_img_" + (i + 2));
                if (p.equals("facebook")) {
                    answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                            .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                            .putExtra(LoginManager.EXTRA_USER_ID, "fb-user"));
                } else if (p.equals("google")) {
                    Intent asked = answer(GOOGLE_REQUEST, Activity.RESULT_OK, new Intent()
                            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token")
                            .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com"));
                    assertEquals("example-web-client.apps.googleusercontent.com",
                            asked.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
                } else if (p.equals("line")) {
                    Intent asked = answer(LINE_REQUEST, Activity.RESULT_OK, new Intent()
                            .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token")
                            .putExtra(LineLoginApi.EXTRA_USER_ID, "line-user"));
                    assertEquals("1600000001", asked.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
                }
                // Each pass adds exactly one login, so after pass i the list must hold i + 1
                // entries; logins.get(i) is then this provider's.
                final int n = i + 1;
                waitUntil(() -> logins.size() == n);
                AccountInfo info = logins.get(i);
                assertEquals(p, 1, info.getCode());
                assertEquals(p, info.getData().getLogin_type());
                assertEquals(p + " new player", 1, info.getData().getIs_register());
                assertFalse(p, fragment("login_fragment").isAdded());
                // Waits for the game's own listener line, since the observer records the login
                // before the game updates its status text.
                waitUntil(() -> status().contains("login " + info.getData().getPlayers_id() + " ("));
                DGG_SDK.getInstance().doLoginOut(); // switch account, so Login shows the login screen again
            }
        } finally {
            // Runs even when an assertion fails, so later tests do not start with a Kakao or Naver
            // account already signed in.
            UserApiClient.setSignedInAccount(null, null);
            NaverIdLoginSDK.setSignedInAccount(null, null);
        }
    }

    /**
     * Facebook is pt_login_img_3 and Line pt_login_img_2; both are cancelled, Facebook with no
     * result intent and Line with an empty one.
     */
    @Test
    public void cancelledFacebookOrLineSignInReportsNothing() {
        LoginManager.getInstance().logOut();
        openLoginScreen();
        click("login_fragment", "pt_login_img_3");
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        click("login_fragment", "pt_login_img_2");
        answer(LINE_REQUEST, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertTrue(logins.isEmpty());
        assertFalse(status().contains("login"));
        assertTrue("login screen stays", fragment("login_fragment").isAdded());
        // A cancelled Facebook sign-in must leave no access token that a later login would reuse.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookPageOpensTheConfiguredUrl() throws Exception {
        // Before reinit() the page comes from the init config loaded in startSdk.
        DGG_SDK.getInstance().OpenFbPage(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("fb://facewebmodal/f?href=https://m.facebook.com/", started.getDataString());

        // Another page from the init config: lower-cased, www. made m., https added; none opens nothing.
        reinit("www.Facebook.com/ExampleGame");
        DGG_SDK.getInstance().OpenFbPage(activity);
        assertEquals("fb://facewebmodal/f?href=https://m.facebook.com/examplegame",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty page must start no activity at all.
        reinit("");
        DGG_SDK.getInstance().OpenFbPage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void reinit(String fbPage) throws Exception {
        server.set("openfbpageurl", fbPage);
        CommonUtils.initDynamicInfo();
        waitUntil(() -> fbPage.equals(DGG_SDK.getInstance().getDynamicInfo().getOpenfbpageurl()));
    }

    @Test
    public void facebookShareResultReachesTheShareCallback() {
        final List<String> results = new ArrayList<>();
        FacebookShareCallback callback = new FacebookShareCallback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onCancel() {
                results.add("cancel");
            }

            public void onError(String msg) {
                results.add("error " + msg);
            }
        };
        // Any small bitmap will do; only how many photos reach the share intent is checked.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        DGG_SDK.getInstance().facebookshareImg(activity, image, callback);
        // The three answers map to the three callback methods: OK gives success, a cancel with no
        // data gives cancel, and a cancel carrying EXTRA_ERROR gives error followed by its
        // message.
        Intent asked = answer(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(1, asked.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());
        DGG_SDK.getInstance().facebookshareImg(activity, image, callback);
        answer(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        DGG_SDK.getInstance().facebookshareImg(activity, image, callback);
        answer(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED,
                new Intent().putExtra(ShareDialog.EXTRA_ERROR, "no network"));
        assertEquals("[success, cancel, error no network]", results.toString());
    }

    @Test
    public void ratingDialogShowsTheInitConfigTextsAndItsButtonsWork() {
        DGG_SDK.getInstance().showComment(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game?", text(dialog, "pt_dialog_title"));
        assertEquals("Please rate us on Google Play.", text(dialog, "pt_dialog_content"));
        assertEquals("Thank you for your support!", text(dialog, "pt_dialog_cancel"));
        assertEquals("Rate now", text(dialog, "pt_dialog_sure"));

        // The cancel button only closes the dialog; nothing is started.
        dialog.findViewById(id("pt_dialog_cancel")).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        DGG_SDK.getInstance().showComment(activity);
        dialog = ShadowDialog.getLatestDialog();
        // The confirm button closes the dialog and opens the Play store page of this package over
        // plain http.
        dialog.findViewById(id("pt_dialog_sure")).performClick();
        settle();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
    }

    private int id(String name) {
        return MResource.getIdByName(activity, MResource.id, name);
    }

    /**
     * Reads a TextView in the dialog by its resource id name.
     */
    private String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(id(idName))).getText().toString();
    }
}
