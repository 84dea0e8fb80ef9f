/*
 * Checks round trips through the framework's config stores: AppConfig values, HybridCore memory
 * config and app data, a domain value in HybridConfig that lands in a SharedPreferences file, and
 * a value saved and read back with a key string. For the domain value it reads the raw preferences
 * XML to show that the key name is stored but the value text is not. startCore in setUp gives each
 * test a new core on its own application.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.Interface.ILightStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Persistent (encrypted) and memory config through HybridCore, HybridConfig and AppConfig. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
    }

    @Test
    public void valuesReadBackAndDomainValuesAreNotStoredInClear() throws Exception {
        AppConfig.setConfig("city", "Lyon");
        assertEquals("Lyon", AppConfig.getConfig("city"));
        HybridCore.getInstance().writeMemoryConfig("session", "s1");
        assertEquals("s1", HybridCore.getInstance().readMemoryConfig("session"));
        HybridCore.getInstance().writeAppDataForKey("obj", 42);
        // 42 is boxed to an Integer, so the check passes only if an Integer equal to it comes
        // back.
        assertEquals(42, HybridCore.getInstance().readAppDataForKey("obj"));

        HybridConfig config = HybridCore.getInstance().getConfig();
        config.setStringConfig("userdomain", "card", "4111-1111", ILightStorageManager.Scope_type.App_lightgmu, null);
        assertEquals("4111-1111", config.getStringConfig("userdomain", "card", ILightStorageManager.Scope_type.App_lightgmu, null));
        // The userdomain store is read directly from shared_prefs/userdomain.xml under the app's
        // data directory.
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/userdomain.xml");
        String stored = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        assertTrue(stored.contains("card"));
        // The key name is readable in the file while the digits do not appear, so the value is
        // written in transformed form.
        assertFalse(stored.contains("4111"));

        // The returned text must differ from the plain value, and reading with the same key string
        // must restore it.
        String cipher = HybridCore.getInstance().saveEncryptValue("pin", "1234", "0123456789abcdef01234567");
        assertNotEquals("1234", cipher);
        assertEquals("1234", HybridCore.getInstance().getEncryptValue("pin", "0123456789abcdef01234567"));

        AppConfig.deleteConfig("city");
        // Either null or an empty string counts as deleted.
        assertTrue(AppConfig.getConfig("city") == null || AppConfig.getConfig("city").isEmpty());
        // a key never written reads back empty, not an error
        assertEquals("", HybridCore.getInstance().getEncryptValue("nothing", "0123456789abcdef01234567"));
    }
}
