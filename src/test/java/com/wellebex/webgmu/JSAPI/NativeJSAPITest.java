/*
 * Calls native.* actions the way a web page does, through WebTestSupport.call on the WebView of a
 * second web page opened over a first. Each reply is a script whose middle argument is JSON. reply
 * slices that out, code picks its info.error_code, and data asserts code 0 and returns the data
 * object. Tests then check the Android side effect: the clipboard, broadcasts, the shadow
 * WebView's back calls, app config, or the activity finishing. tearDown clears the config keys
 * that switchTab leaves behind.
 */
package com.wellebex.webgmu.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** native.* as a page calls it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class NativeJSAPITest {
    Application app;
    FragmentActivity activity;
    WebGMUFragment page;
    WebView web;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        FragmentActivity home = WebTestSupport.open("gmu://web?startPage=index.html");
        // A second page opens over home, so the page under test has another page beneath it.
        GmuManager.getInstance().openGmu(home, "gmu://web?startPage=privacy.html");
        activity = WebTestSupport.startNext(home);
        page = WebTestSupport.page(activity, WebGMUFragment.class);
        web = page.mWebView;
    }

    /** switchTab outside the tab page leaves the index for the next main page; later tests start their own. */
    @org.junit.After
    public void tearDown() {
        AppConfig.setConfig("switchTabIndex", "");
        AppConfig.setConfig("action_stfs", "");
    }

    private String call(String action, String params) {
        return WebTestSupport.call(web, action, params);
    }

    private static JSONObject reply(String script) throws Exception {
        // Takes the text between the first and the last comma. For f(1,{"a":1,"b":2},2) this
        // yields {"a":1,"b":2}; commas inside the JSON are kept, because only the outermost two
        // are used.
        return new JSONObject(script.substring(script.indexOf(',') + 1, script.lastIndexOf(',')));
    }

    private static String code(String script) throws Exception {
        return reply(script).getJSONObject("info").getString("error_code");
    }

    private JSONObject data(String action, String params) throws Exception {
        JSONObject r = reply(call(action, params));
        assertEquals(r.toString(), "0", r.getJSONObject("info").getString("error_code"));
        // optJSONObject gives null when the reply has no data object, so callers that ignore the
        // result still pass.
        return r.optJSONObject("data");
    }

    @Test
    public void clipboardIsWrittenAndRead() throws Exception {
        data("native.setClipBoardContent", "{\"value\":\"copied text\"}");
        ClipboardManager cbm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cbm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied text", data("native.getClipBoardContent", "{}").getString("result"));
        // A missing value is answered with 10001 and a blank value with 10002.
        assertEquals("10001", code(call("native.setClipBoardContent", "{}")));
        assertEquals("10002", code(call("native.setClipBoardContent", "{\"value\":\"  \"}")));
    }

    @Test
    public void deviceAppAndNetworkInfo() throws Exception {
        JSONObject system = data("native.getSystemInfo", "{}");
        assertEquals("Android", system.getString("platform"));
        assertTrue(system.getInt("windowWidth") > 0);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, system.getString("version"));
        assertEquals(version, data("native.version", "{}").getString("version"));
        assertTrue(data("native.getStatusBarHeight", "{}").has("height"));
        String net = data("native.getNetworkStatus", "{}").getString("result");
        // The shadow's default active network makes the result WIFI or WWAN; setting it to null
        // yields noNetwork.
        assertTrue(net, net.equals("WIFI") || net.equals("WWAN"));
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("noNetwork", data("native.getNetworkStatus", "{}").getString("result"));
    }

    @Test
    public void navigationGoesBackInThePageThenClosesItAndSwitchesTabs() throws Exception {
        // With canGoBack true, back navigates inside the WebView instead of closing the page, and
        // one goBack call is recorded.
        shadowOf(web).setCanGoBack(true);
        call("native.back", "{}");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("10002", code(call("native.back", "{\"number\":-1}")));
        // Index 1 is kept in switchTabIndex for the next main page; index 7 is refused with 10002.
        assertEquals("0", code(call("native.switchTab", "{\"index\":1}")));
        assertEquals("1", AppConfig.getConfig("switchTabIndex"));
        assertEquals("10002", code(call("native.switchTab", "{\"index\":7}")));
        assertEquals("0", code(call("native.close", "{}")));
        // The finish lands on a later looper turn, so the looper is idled before the check.
        WebTestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastLanguageAndOfflineCache() throws Exception {
        data("native.sendContentBroadcast", "{\"action\":\"com.example.NEWS\",\"content\":\"hello\"}");
        // The last broadcast in the list is the one this call sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.example.NEWS", sent.getAction());
        assertEquals("hello", sent.getStringExtra("content"));

        assertEquals("10002", code(call("native.setMutipleLanguages", "{\"language\":\"fr\"}"))); // en and back: StartTest

        data("native.clearWidget", "{\"widgetID\":\"shop\"}");
        assertEquals("10001", code(call("native.clearWidget", "{}")));
        data("native.setMaxCacheSize", "{\"maxCacheSize\":20}");
        // A negative size is answered with 10001.
        assertEquals("10001", code(call("native.setMaxCacheSize", "{\"maxCacheSize\":-3}")));
    }
}
