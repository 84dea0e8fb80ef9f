/*
 * Calls storage.* and native.*Data through a WellebexJSBridge bound to a plain web view.
 * Synchronous results come back from execSync. Asynchronous ones are read from the script
 * evaluated on the page. Stored keys are scoped to the calling page URL unless the global scope is
 * requested, and error codes separate a missing parameter (10001), a wrong type (10002) and an
 * absent key (10003).
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.plugin.WellebexJSBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * storage.* and native.*Data called by a page through the JS bridge: sync calls return the result, async ones answer
 * through LightJSBridge.callbackFromNative on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJSAPITest {
    /**
     * Every call passes this URL as the caller, so all calls share one page scope. The other-page
     * checks pass a different origin.
     */
    static final String PAGE = "https://shop.example.com/list.html";

    WebView page;
    WellebexJSBridge bridge;

    @Before
    public void setUp() throws Exception {
        Application app = CoreTestSupport.startCore();
        page = new WebView(app);
        page.loadUrl(PAGE);
        bridge = new WellebexJSBridge(app, page);
    }

    /**
     * Parses the JSON that execSync returns directly.
     */
    private JSONObject sync(String action, String params) throws Exception {
        return new JSONObject(bridge.execSync(PAGE, action, params));
    }

    /** The result the page's callback receives. */
    private JSONObject async(String action, String params) throws Exception {
        // The last script before the call is kept, so the await can tell when the answer has
        // arrived.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        bridge.exec(PAGE, action, "cb", params);
        CoreTestSupport.await(() -> {
            String js = shadowOf(page).getLastEvaluatedJavascript();
            return js != null && !js.equals(before);
        });
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // clear it: the same answer twice would look unchanged
        page.evaluateJavascript("", null);
        // The answer has the form callbackFromNative("cb",{...},flag), so the JSON lies between
        // the first and the last comma.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(',')));
    }

    /**
     * Every answer carries info.error_code, and "0" means success.
     */
    private static String code(JSONObject result) throws Exception {
        return result.getJSONObject("info").getString("error_code");
    }

    @Test
    public void setGetRemoveSyncAndAsync() throws Exception {
        assertEquals("0", code(sync("storage.writeData", "{\"key\":\"cart\",\"value\":{\"n\":2}}")));
        JSONObject read = sync("storage.readData", "{\"key\":\"cart\"}");
        // An object value is stored as an object and read back with its field n.
        assertEquals(2, read.getJSONObject("data").getJSONObject("result").getInt("n"));

        // An encrypted value reads back as the plain string abc.
        assertEquals("0", code(async("storage.writeData", "{\"key\":\"token\",\"value\":\"abc\",\"encrypted\":true}")));
        assertEquals("abc", async("storage.readData", "{\"key\":\"token\"}").getJSONObject("data").getString("result"));
        assertEquals("0", code(async("storage.deleteData", "{\"key\":\"token\"}")));
        // Reading a deleted key gives 10003.
        assertEquals("10003", code(async("storage.readData", "{\"key\":\"token\"}")));

        assertEquals("0", code(sync("storage.deleteData", "{\"key\":\"cart\"}")));
        assertEquals("10003", code(sync("storage.readData", "{\"key\":\"cart\"}")));

        // native.writeData/readData/deleteData share the page's storage
        assertEquals("0", code(async("native.writeData", "{\"key\":\"nick\",\"value\":\"Ann\"}")));
        assertEquals("Ann", sync("storage.readData", "{\"key\":\"nick\"}").getJSONObject("data").getString("result"));
        assertEquals("Ann", async("native.readData", "{\"key\":\"nick\"}").getJSONObject("data").getString("result"));
        assertEquals("0", code(async("native.deleteData", "{\"key\":\"nick\"}")));
        assertEquals("10003", code(async("native.readData", "{\"key\":\"nick\"}")));
    }

    @Test
    public void missingKeyAndOtherPagesScopeGiveTheCodesErrors() throws Exception {
        // A missing key gives 10001, and a numeric key gives 10002.
        assertEquals("10001", code(sync("storage.readData", "{}")));
        assertEquals("10002", code(sync("storage.writeData", "{\"key\":5,\"value\":1}")));
        // Writing without a value gives 10001 on the asynchronous path too.
        assertEquals("10001", code(async("storage.writeData", "{\"key\":\"a\"}")));

        assertEquals("0", code(sync("storage.writeData", "{\"key\":\"mine\",\"value\":1}")));
        // The same key read from another origin is not found (10003), because page storage is
        // scoped to the caller's URL.
        JSONObject other = new JSONObject(bridge.execSync("https://other.example.com/", "storage.readData", "{\"key\":\"mine\"}"));
        assertEquals("10003", code(other));
        // the global scope is shared by all pages
        assertEquals("0", code(sync("storage.writeData", "{\"key\":\"shared\",\"value\":1,\"component_scope\":\"global\"}")));
        other = new JSONObject(bridge.execSync("https://other.example.com/", "storage.readData", "{\"key\":\"shared\"}"));
        assertEquals(1, other.getJSONObject("data").getInt("result"));
    }
}
