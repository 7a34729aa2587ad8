/*
 * Checks the SDK's wire format against the local server: signed request bodies, JSON replies read
 * into AccountInfo and PayInfo, the init config read into DynamicInfo, and how the game's startup
 * reports an init when no server answers. Replies are written with single quotes and turned into
 * JSON bytes by utf8().
 */
package com.sh.androidptsdk;

import com.pelsara.swyj.gg.MainActivity;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.CommentInfo;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The wire protocol: signing, reading replies, init config and init without a server. */
public class ProtocolTest extends SdkTestBase {

    /**
     * Every apostrophe becomes a double quote, so values in these literals can't hold an
     * apostrophe.
     */
    private static byte[] utf8(String json) {
        return json.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void signedRequestIsAcceptedAndATamperedOneRefused() throws Exception {
        HashMap<String, Object> p = MobileInfoUtil.getPhoneMap();
        p.put("func", "init");
        // The phone info plus func=init is signed into a body with data= and &sign= parts, which
        // the tampered copies below alter.
        String body = CommonUtils.getAESsign(p);
        assertEquals(1, post(body).getInt("code"));
        // Three tamperings: a sign with a 0 put before it, data with AAAA put before it, and a
        // body cut off before &sign=. Each one must get code -2 and "sign error".
        for (String bad : new String[]{body.replace("&sign=", "&sign=0"), body.replace("data=", "data=AAAA"),
                body.substring(0, body.indexOf("&sign="))}) {
            JSONObject r = post(bad);
            assertEquals(-2, r.getInt("code"));
            assertEquals("sign error", r.getString("msg"));
        }
    }

    @Test
    public void repliesAreReadIntoAccountAndPayInfo() throws Exception {
        AccountInfo a = CommonUtils.encodeAccountInfo(utf8("{'code':1,'msg':'login success','data':{"
                + "'players_id':'100001','account':'p1','password':'pw','token':'tk','tick':1700000000,'is_phone':'1',"
                + "'is_verify':1,'age':20,'pi':'pi1','login_type':'google','is_alert_email':'1','is_email':'0',"
                + "'is_inner':'0','is_open_float':'1','is_register':1}}"));
        AccountInfo.Data d = a.getData();
        // The expected values line up one by one with the getters listed after them.
        assertEquals(Arrays.asList(1, "login success", "100001", "p1", "pw", "tk", 1700000000, "1", 1, 20, "pi1",
                "google", "1", "0", "0", "1", 1), Arrays.asList(a.getCode(), a.getMsg(), d.getPlayers_id(),
                d.getAccount(), d.getPassword(), d.getToken(), d.getTick(), d.getIs_phone(), d.getIs_verify(),
                d.getAge(), d.getPi(), d.getLogin_type(), d.getIs_alert_email(), d.getIs_email(), d.getIs_inner(),
                d.getIs_open_float(), d.getIs_register()));
        // A reply without data still gives a Data object, with empty strings and zero numbers.
        AccountInfo refused = CommonUtils.encodeAccountInfo(utf8("{'code':0,'msg':'wrong password'}"));
        assertEquals(Arrays.asList(0, "wrong password", "", "", 0), Arrays.asList(refused.getCode(),
                refused.getMsg(), refused.getData().getToken(), refused.getData().getIs_open_float(),
                refused.getData().getIs_register()));

        PayInfo pay = CommonUtils.encodePayInfo(utf8("{'code':1,'msg':'order created','data':{'ordernum':'10000001',"
                + "'money':'4.99','player_id':'100001','product_id':'sku1','url':'http://h/pay'}}"));
        PayInfo.Data o = pay.getData();
        assertEquals(Arrays.asList(1, "order created", "10000001", "4.99", "100001", "sku1", "http://h/pay"),
                Arrays.asList(pay.getCode(), pay.getMsg(), o.getOrdernum(), o.getMoney(), o.getPlayer_id(),
                        o.getProduct_id(), o.getUrl()));
        // A PayInfo reply without data reads the same way: empty strings where the fields are
        // missing.
        PayInfo unknown = CommonUtils.encodePayInfo(utf8("{'code':0,'msg':'unknown player'}"));
        assertEquals(Arrays.asList(0, "unknown player", "", ""), Arrays.asList(unknown.getCode(), unknown.getMsg(),
                unknown.getData().getUrl(), unknown.getData().getProduct_id()));
    }

    @Test
    public void initConfigIsReadIntoDynamicInfo() throws Exception {
        List<String> keys = Arrays.asList("bg_logo", "fb_fans", "float_hide_logo", "float_logo", "sm_logo",
                "is_change", "openfbpageurl", "phone", "qq", "qq_group", "protocol");
        for (String k : keys) {
            // Each plain key gets "<key>-value", so each getter's result can be matched by name.
            server.set(k, k + "-value");
        }
        // The key name is used exactly as the reader expects it.
        server.set("lointype", Arrays.asList("tourist", "google"));
        server.set("cs", Arrays.asList("mail: a@b.c", "hours: 10-19"));
        Map<String, Object> comment = new HashMap<>();
        comment.put("title", "T");
        comment.put("content", "C");
        comment.put("support", "S");
        comment.put("thank", "K");
        server.set("comment", comment);
        CommonUtils.initDynamicInfo();
        // The config loads asynchronously; once protocol holds its value, the other fields from
        // the same reply are read too.
        waitUntil(() -> "protocol-value".equals(DGG_SDK.getInstance().getDynamicInfo().getProtocol()));
        DynamicInfo info = DGG_SDK.getInstance().getDynamicInfo();
        for (String k : keys) {
            // The getter name is "get" plus the key with its first letter raised, for example
            // qq_group gives getQq_group.
            String getter = "get" + Character.toUpperCase(k.charAt(0)) + k.substring(1);
            assertEquals(k + "-value", DynamicInfo.class.getMethod(getter).invoke(info));
        }
        assertEquals(Arrays.asList("tourist", "google"), info.getLointype());
        assertEquals(Arrays.asList("mail: a@b.c", "hours: 10-19"), info.getCs());
        CommentInfo c = info.getCommentInfo();
        assertEquals(Arrays.asList("T", "C", "S", "K"), Arrays.asList(c.getTitle(), c.getContent(), c.getSupport(), c.getThank()));
    }

    @Test
    public void initWithoutServerReportsFailureToTheGame() {
        server.stop();
        // Dropping the singleton makes the new activity's startup run init from the start against
        // the stopped server.
        DGG_SDK.setInstance(null);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> game.status.getText().toString().contains("init "));
        // The expected message is the string resource pt_network_error, looked up by name through
        // MResource.
        String error = game.getString(MResource.getIdByName(game, MResource.string, "pt_network_error"));
        // The status must match exactly, including the code and the trailing newline, so this init
        // is the only report.
        assertEquals("init -11 fail err:" + error + "\n", game.status.getText().toString());
    }
}
