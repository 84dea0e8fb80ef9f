/*
 * Exercises the bridge that web pages call. `setUp` starts the core, opens the web GMU start page,
 * and keeps that page's `WebView` and bridge. `call` sends one action and returns the callback
 * script; `code` pulls `error_code` out of it. The tests cover the callback script's shape, the
 * error codes for unknown actions and bad parameters, synchronous replies, mapping action keys to
 * classes, and per-page permissions read from an offline pack's manifest.
 */
package com.wellebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The page's hsbridge object: routing "module.method" to the registered class and the replies. */
@RunWith(RobolectricTestRunner.class)
public class WellebexJSBridgeTest {
    WebView web;
    WellebexJSBridge bridge;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        web = WebTestSupport.page(WebTestSupport.open("gmu://web?startPage=index.html"), WebGMUFragment.class).mWebView;
        bridge = WebTestSupport.bridge(web);
    }

    /**
     * Returns what `WebTestSupport.call` gives for the action, which the assertions read as the
     * script sent back to the page.
     */
    private String call(String action, String params) {
        return WebTestSupport.call(web, action, params);
    }

    /**
     * A reply looks like `LightJSBridge.callbackFromNative("hsbcb_1",{...},false)`. The text
     * between the first comma and the last comma is the JSON object, even when that JSON contains
     * commas itself.
     */
    private static String code(String reply) throws Exception {
        String json = reply.substring(reply.indexOf(',') + 1, reply.lastIndexOf(','));
        return new JSONObject(json).getJSONObject("info").getString("error_code");
    }

    @Test
    public void pageGetsTheResultUnderItsCallbackIdAndErrorsByCode() throws Exception {
        // A successful call answers with `error_code` "0", the message "success" and the module's
        // data, under the callback id the page passed.
        assertEquals("LightJSBridge.callbackFromNative(\"hsbcb_1\",{\"info\":{\"error_code\":\"0\",\"error_message\":\"success\"},\"data\":{\"result\":\"success\"}},false)",
                call("screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));
        // Code 10000 covers an unknown module, an unknown method on a known module, an action with
        // no method part, and params that are not JSON. Its message names the action.
        String unknown = call("nosuch.run", "{}");
        assertEquals("10000", code(unknown));
        assertTrue(unknown, unknown.contains("不支持或未集成的API:nosuch.run"));
        assertEquals("10000", code(call("log.shout", "{}")));
        assertEquals("10000", code(call("log", "{}")));
        assertEquals("10000", code(call("log.info", "{not json")));
        // The text "undefined" gets a separate code, 10001, while a proper `content` field
        // succeeds with 0.
        assertEquals("10001", code(call("log.info", "undefined")));
        assertEquals("0", code(call("log.info", "{\"content\":\"x\"}")));
    }

    @Test
    public void syncCallReturnsTheModulesJson() throws Exception {
        // `execSync` returns the module's JSON itself rather than a callback script. An upload
        // build answers with a non-empty `taskId`.
        JSONObject built = new JSONObject(bridge.execSync(web.getUrl(), "upload.build",
                "{\"url\":\"http://127.0.0.1:1/u\",\"filePath\":\"/tmp/a\",\"name\":\"a\"}"));
        assertEquals("0", built.getJSONObject("info").getString("error_code"));
        assertTrue(built.getJSONObject("data").getString("taskId").length() > 0);
        // An action that exists but has no synchronous form answers 10000, the same code as an
        // unknown action.
        JSONObject noSync = new JSONObject(bridge.execSync(web.getUrl(), "vibrator.vibrateShort", "{}"));
        assertEquals("10000", noSync.getJSONObject("info").getString("error_code"));
        assertEquals("10000", new JSONObject(bridge.execSync(web.getUrl(), "nosuch.run", "{}"))
                .getJSONObject("info").getString("error_code"));
    }

    @Test
    public void actionKeysAppModulesAndOfflinePagePermissions() throws Exception {
        // screen.resetSupportScreenOrientation is registered on its own key (ScreenJSAPI), the rest of "screen" elsewhere
        assertEquals("com.wellebex.JSAPI.ScreenJSAPI", ClassUtil.getClassFromName("screen.resetSupportScreenOrientation"));
        assertEquals("com.wellebex.webgmu.JSAPI.NativeJSAPI", ClassUtil.getClassFromName("screen.setScreenOrientation"));
        // `registJSAPI` adds a new action key for an existing class, so "shake.vibrateShort"
        // reaches the vibrator methods.
        GmuManager.getInstance().init();
        GmuManager.getInstance().registJSAPI("shake", "com.wellebex.JSAPI.VibratorJSAPI");
        assertEquals("0", code(call("shake.vibrateShort", "{}")));

        // `StreamDirectory` is a private static field of `JSAPIManager`. The pack directory under
        // it gets a unique name from `nanoTime`, plus the version 1.0.0, so a page inside it
        // counts as an offline pack page.
        Field dir = JSAPIManager.class.getDeclaredField("StreamDirectory");
        dir.setAccessible(true);
        String pack = dir.get(null) + "/perm" + System.nanoTime() + "/1.0.0";
        CoreTestSupport.sandboxFile("x", "");
        java.io.File manifest = new java.io.File(pack, "manifest.json");
        manifest.getParentFile().mkdirs();
        // The manifest grants only the "log" module to pages of this pack.
        java.nio.file.Files.write(manifest.toPath(), "{\"config\":{\"jsapi_permission\":[\"log\"]}}".getBytes());
        // Setting this preference to 1 turns the permission check on. The calls below are then
        // judged against the manifest above.
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        String page = "file://" + pack + "/index.html";
        web.loadUrl(page);
        bridge.exec(page, "log.info", "hsbcb_1", "{\"content\":\"x\"}");
        assertEquals("0", code(WebTestSupport.lastScript(web)));
        // "vibrator" is not in the manifest's list, so this call is refused with 10005, and the
        // message names the action.
        bridge.exec(page, "vibrator.vibrateShort", "hsbcb_1", "{}");
        String denied = WebTestSupport.lastScript(web);
        assertEquals("10005", code(denied));
        assertTrue(denied, denied.contains("无权限的API:[vibrator.vibrateShort]"));
    }
}
