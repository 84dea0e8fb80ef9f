package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
    }

    /** Unset flags read as false / "" (privacy and permission-tip gates, update type). */
    @Test
    public void valuesReadBackAndUnsetOnesHaveDefaults() {
        assertFalse(SharedPreferencesManager.getBooleanPreferenceSaveValue("permissionTipFlag"));
        assertEquals("", SharedPreferencesManager.getStringPreferenceSaveValue("updateType"));
        assertFalse(SharedPreferencesManager.containsKey("jsapiPerSwitch"));

        SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
        SharedPreferencesManager.setPreferenceValue("updateType", "force");
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        SharedPreferencesManager.setPreferenceValue("live_notify_time", 86400000L * 30);

        assertTrue(SharedPreferencesManager.getBooleanPreferenceSaveValue("permissionTipFlag"));
        assertEquals("force", SharedPreferencesManager.getStringPreferenceSaveValue("updateType"));
        assertTrue(SharedPreferencesManager.containsKey("jsapiPerSwitch"));
        assertEquals(1, SharedPreferencesManager.getIntegerPreferenceSaveValue("jsapiPerSwitch"));
        assertEquals(86400000L * 30, SharedPreferencesManager.getLongPreferenceSaveValue("live_notify_time"));
    }

    /** The JSAPI permission map of offline packages is reloaded, extended and saved again. */
    @Test
    public void listMapSurvivesANewManager() throws Exception {
        HashMap<String, List> map = new SharedPreferencesManager(app).getListMapDataFromSharePreference("light_jsapiPermission_map");
        assertTrue(map.isEmpty());
        map.put("demo.vhost.light.com_1.0", Arrays.asList("system.getInfo", "storage.setItem"));
        new SharedPreferencesManager(app).saveListMapDataToSharePreference("light_jsapiPermission_map", map);

        HashMap<String, List> back = new SharedPreferencesManager(app).getListMapDataFromSharePreference("light_jsapiPermission_map");
        assertTrue(back.get("demo.vhost.light.com_1.0").contains("storage.setItem"));
    }
}
