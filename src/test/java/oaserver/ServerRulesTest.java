/*
 * Checks three server rules: requests must be signed over exactly what is sent, login passwords
 * must be XXTEA-encrypted with the shared key, and staff data needs a valid token and belongs to
 * its own account. Each request is sent with a fresh tag from tag(). onAnswer files the EventBus
 * answer under that tag, and await() waits through idleUntil until it appears. Bus registration
 * and the stored token are set up and cleared around every test.
 */
package oaserver;

import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSignUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.office.AppTest;
import com.mireno.office.utils.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The OA server's rules that every request of the app rests on: signature, encrypted password, token. */
public class ServerRulesTest extends AppTest {
    /**
     * Answers keyed by the request tag they came back with; entries are never removed, and tags
     * never repeat within one test.
     */
    private final Map<String, JSONObject> answers = new HashMap<>();
    /**
     * Number of requests sent so far; tag() raises it and await() rebuilds the latest tag from it.
     */
    private int sent;

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // Clears the stored token so the next test starts signed out.
        TXShareFileUtil.getInstance().putString("token", "");
    }

    @Subscribe
    public void onAnswer(TXNetworkEvent event) {
        answers.put(event.requestTag, (JSONObject) event.response);
    }

    @Test
    public void onlyRequestsSignedOverWhatIsSentAreServed() throws Exception {
        String url = InterfaceManager.INTERFACE_VERSION_UPDATE;
        assertAnswer(1, "发现新版本", post(url, version(), true));
        // With sign false the parameters go out unsigned through TXHttpUtil.
        assertAnswer(0, "签名错误", post(url, version(), false));
        RequestParams changed = version();
        TXSignUtil.getInstance().makeSign(url, "POST", changed, InterfaceManager.APP_SECRET, true);
        // Changes a value after signing, so the signature no longer matches what is sent.
        changed.put("clientversion", "1");
        assertAnswer(0, "签名错误", send(url, changed));
        RequestParams otherSecret = version();
        TXSignUtil.getInstance().makeSign(url, "POST", otherSecret, "other", true);
        assertAnswer(0, "签名错误", send(url, otherSecret));
        RequestParams asGet = version();
        // Signed as a GET but posted, so the method is part of what the signature covers.
        TXSignUtil.getInstance().makeSign(url, "GET", asGet, InterfaceManager.APP_SECRET, true);
        assertAnswer(0, "签名错误", send(url, asGet));
        RequestParams get = version();
        // makeGetRequest signs and sends as a GET, which is accepted.
        InterfaceManager.makeGetRequest(url, get, tag());
        assertAnswer(1, "发现新版本", await());
    }

    @Test
    public void passwordMustBeXxteaOfTheSharedKey() throws Exception {
        assertEquals(1, post(InterfaceManager.INTERFACE_LOGIN, login("123456", InterfaceManager.XXTEA_KEY), true).optInt("code"));
        assertEquals(0, post(InterfaceManager.INTERFACE_LOGIN, login("123456", "another key"), true).optInt("code"));
        RequestParams plain = login("123456", InterfaceManager.XXTEA_KEY);
        // A Base64 of the plain password, not encrypted, is refused.
        plain.put("password", Base64.encodeToString("123456".getBytes(), Base64.NO_WRAP));
        assertEquals(0, post(InterfaceManager.INTERFACE_LOGIN, plain, true).optInt("code"));
    }

    @Test
    public void staffDataNeedsAValidToken() throws Exception {
        TXShareFileUtil.getInstance().putString("token", "");
        assertAnswer(0, "请先登录", post(InterfaceManager.INTERFACE_HOME, new RequestParams(), true));
        // A well-formed but unknown token yields -1 rather than the 0 of a missing token.
        TXShareFileUtil.getInstance().putString("token", "0123456789abcdef0123456789abcdef");
        assertAnswer(-1, "登录已过期，请重新登录", post(InterfaceManager.INTERFACE_MEMBER, new RequestParams(), true));
        JSONObject user = post(InterfaceManager.INTERFACE_LOGIN, login("123456", InterfaceManager.XXTEA_KEY), true);
        // Stores the token returned by login; the signed requests that follow are then served.
        TXShareFileUtil.getInstance().putString("token", user.getJSONObject("data").getString("token"));
        JSONObject home = post(InterfaceManager.INTERFACE_HOME, new RequestParams(), true);
        assertEquals(1, home.optInt("code"));
        assertEquals(1, post(InterfaceManager.INTERFACE_MEMBER, new RequestParams("did", ""), true).optInt("code"));
        // the home counters are the signed-in account's own
        RequestParams other = login("123456", InterfaceManager.XXTEA_KEY);
        // Same password and key, but a second account, to compare its home counters.
        other.put("account", "zhangsan");
        TXShareFileUtil.getInstance().putString("token", post(InterfaceManager.INTERFACE_LOGIN, other, true).getJSONObject("data").getString("token"));
        JSONObject otherHome = post(InterfaceManager.INTERFACE_HOME, new RequestParams(), true);
        // Each of the four counters must differ between the two accounts.
        for (String counter : new String[]{"orderNum", "carNum", "approvalNum", "myApprovalNum"}) {
            assertNotEquals(home.getJSONObject("data").getString(counter), otherHome.getJSONObject("data").getString(counter));
        }
    }

    /** A version check with values that need encoding, so an accepted one proves both sides sign the decoded values. */
    private static RequestParams version() {
        RequestParams params = new RequestParams("clientversion", "0");
        params.put("note", "中文 & a=b +%");
        return params;
    }

    private static RequestParams login(String password, String key) {
        RequestParams params = new RequestParams("account", "lisi");
        // Encrypts the password's bytes with the key's bytes, then Base64 without line breaks.
        params.put("password", Base64.encodeToString(TXXXTEA.encrypt(password.getBytes(), key.getBytes()), Base64.NO_WRAP));
        return params;
    }

    private JSONObject post(String url, RequestParams params, boolean sign) throws Exception {
        // Unsigned requests skip InterfaceManager and go out with the parameters as given.
        if (!sign) {
            return send(url, params);
        }
        InterfaceManager.makePostRequest(url, params, tag());
        return await();
    }

    private JSONObject send(String url, RequestParams params) throws Exception {
        TXHttpUtil.getInstance().post(url, params, tag());
        return await();
    }

    private String tag() {
        // Pre-increment, so the first tag is "rules1" and each call gives a new one.
        return "rules" + (++sent);
    }

    private JSONObject await() throws Exception {
        // Assumes no other tag() call happened since the request being awaited.
        final String tag = "rules" + sent;
        idleUntil(() -> answers.containsKey(tag));
        return answers.get(tag);
    }

    private static void assertAnswer(int code, String msg, JSONObject answer) {
        // Shows the whole answer as the failure message when the code differs.
        assertEquals(answer.toString(), code, answer.optInt("code"));
        assertEquals(msg, answer.optString("msg"));
    }
}
