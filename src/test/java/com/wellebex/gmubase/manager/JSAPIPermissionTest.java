/*
 * Tests JSAPIManager.requestAction, which decides whether a page URL may call a named JS API. When
 * the jsapiPerSwitch preference is off, every call passes. When it is on, an offline page under
 * the stream directory may use only the APIs listed for its package and version, taken either from
 * a saved preference map or from the package's manifest.json. Plain web pages instead follow the
 * switches in main.gmu.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSAPIPermissionTest {
    Application app;
    String stream;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // Sets the manager's StreamDirectory to a known path so that page URLs built from it map
        // onto package folders such as w1/1.0.
        stream = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
        CoreTestSupport.set(JSAPIManager.class, "StreamDirectory", stream);
        // Empties the static preset map so permissions from an earlier test cannot leak into this
        // one.
        JSAPIManager.preset_offlineVersionJsApiMap.clear();
    }

    @Test
    public void offlinePagesGetOnlyTheirPackagesApisWhenTheSwitchIsOn() throws Exception {
        JSAPIManager gate = JSAPIManager.getInstance();
        String page = "file://" + stream + "/w1/1.0/index.html";
        // No switch is set yet, so even an API the package never lists is allowed.
        assertTrue("switch off: everything passes", gate.requestAction(page, "device"));

        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        HashMap<String, List> saved = new HashMap<>();
        // The map key names package w1 and version 1.0, matching the page path, and lists only
        // storage for it.
        saved.put("w1.vhost.light.com_1.0", Arrays.asList("storage"));
        new SharedPreferencesManager(app).saveListMapDataToSharePreference("light_jsapiPermission_map", saved);
        // Package w2 has no saved entry, so its permissions must come from its manifest.json.
        CoreTestSupport.sandboxFile("stream/w2/2.0/manifest.json", "{\"config\":{\"jsapi_permission\":[\"user\"]}}");

        assertTrue(gate.requestAction(page, "storage"));
        assertFalse(gate.requestAction(page, "device"));
        // native passes even though neither list names it.
        assertTrue(gate.requestAction(page, "native"));
        assertTrue(gate.requestAction("file://" + stream + "/w2/2.0/a.html", "user"));
        assertFalse(gate.requestAction("file://" + stream + "/w2/2.0/a.html", "storage"));
        // An empty page URL is refused.
        assertFalse(gate.requestAction("", "storage"));
    }

    @Test
    public void plainH5PagesFollowMainGmusSwitches() throws Exception {
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"config\":{\"jsapiPerSwitch\":true}}");
        // main.gmu turns the switch on, but plain H5 pages still pass until disableH5JSAPI is also
        // set.
        assertTrue(JSAPIManager.getInstance().requestAction("https://h5.example/a.html", "storage"));
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"config\":{\"jsapiPerSwitch\":true,\"disableH5JSAPI\":true}}");
        assertFalse(JSAPIManager.getInstance().requestAction("https://h5.example/a.html", "storage"));
        // a bad main.gmu turns the switch off
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{config");
        assertTrue(JSAPIManager.getInstance().requestAction("https://h5.example/a.html", "storage"));
    }

    @Test
    public void aFallbackPageWithAShortPathIsRefusedWithoutThrowing() throws Exception {
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        // Only the preference switch is on here. This URL path has too few segments to name a
        // package and version, so the call must return false rather than throw.
        assertFalse(JSAPIManager.getInstance().requestAction("https://fallback.qinglight.com/index.html", "storage"));
    }
}
