/*
 * Exercises the light storage module through LightStorageManager. It covers key-value rows per
 * scope (app, page component, and the component's global scope), encrypted values, and log group,
 * log and runtime records. Each test gets the manager for the application that startCore returns.
 * The encryption test also reads the private db field by reflection, so it can inspect the stored
 * row itself. PAGE is the component key that the scoped calls share.
 */
package com.wellebex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightStorageManagerTest {
    static final String PAGE = "https://shop.example.com/list.html";

    LightStorageManager storage;

    @Before
    public void setUp() throws Exception {
        // the core starts the storage module on the test's own application
        storage = LightStorageManager.getInstance(CoreTestSupport.startCore());
    }

    /**
     * Reads the private db field so a test can check what the DAO stored rather than what the
     * manager returns.
     */
    private LightDatabase db() throws Exception {
        Field f = LightStorageManager.class.getDeclaredField("db");
        f.setAccessible(true);
        return (LightDatabase) f.get(storage);
    }

    @Test
    public void keyValuesPerScopeAreSetReadRemovedAndCleared() throws Exception {
        assertTrue(storage.insert4app("theme", "dark"));
        // Values keep their type: a JSONObject, a string and an int are stored, and each reads
        // back as the same type.
        assertTrue(storage.insert(Scope_type.Component, PAGE, "cart", new JSONObject().put("n", 2)));
        assertTrue(storage.insert(Scope_type.Component_global, PAGE, "lang", "zh"));
        assertTrue(storage.insert(Scope_type.Component, PAGE, "count", 7));

        assertEquals("dark", storage.syncQuery4app("theme"));
        assertEquals(2, ((JSONObject) storage.syncQuery(Scope_type.Component, PAGE, "cart")).getInt("n"));
        assertEquals(7, storage.syncQuery(Scope_type.Component, PAGE, "count"));
        // a component read falls back to the global scope
        assertEquals("zh", storage.syncQuery(Scope_type.Component, PAGE, "lang"));
        // A different page key sees none of PAGE's component values.
        assertNull(storage.syncQuery(Scope_type.Component, "https://other.example.com/", "cart"));
        // The count is two, cart and count; the global lang and the app-scope theme are not
        // included.
        assertEquals(2, storage.getLength4component(PAGE));

        // Inserting an existing key replaces its value instead of failing, so count goes from 7 to
        // 8.
        assertTrue(storage.insert(Scope_type.Component, PAGE, "count", 8));
        assertEquals(8, storage.syncQuery(Scope_type.Component, PAGE, "count"));
        assertTrue(storage.delete(Scope_type.Component, PAGE, "count"));
        assertNull(storage.syncQuery(Scope_type.Component, PAGE, "count"));
        // Clearing PAGE's component scope leaves the app scope alone, as the theme check below
        // shows.
        assertTrue(storage.clearScopeData(Scope_type.Component, PAGE));
        assertNull(storage.syncQuery(Scope_type.Component, PAGE, "cart"));
        assertTrue(storage.contains4app("theme"));
        assertFalse(storage.contains4app("missing"));
        assertNull(storage.syncQuery4app("missing"));
    }

    @Test
    public void encryptedValuesReadBackAsWrittenAndAreNotStoredInClear() throws Exception {
        // Scope App_lightgmu with a null page is the same app scope that syncQuery4app reads; the
        // trailing true asks for encryption.
        assertTrue(storage.insert(Scope_type.App_lightgmu, null, "token", "s3cret-value", true));
        assertTrue(storage.insert(Scope_type.App_lightgmu, null, "pin", 1234, true));

        assertEquals("s3cret-value", storage.syncQuery4app("token"));
        assertEquals(1234, storage.syncQuery4app("pin"));
        // The row is fetched directly by scope name and key; its value text must not contain the
        // plain secret.
        LightDataDict row = db().LightDataDao().getItem("app_lightgmu", "token");
        assertTrue(row.encrypted);
        assertFalse(row.value.contains("s3cret"));
    }

    @Test
    public void logAndRuntimeRecordsAreInsertedQueriedAndDeleted() throws Exception {
        // saveLogGroup returns the new group id under which the following log and runtime records
        // are filed.
        String group = storage.saveLogGroup("https://shop.example.com/", "page", "2026-12-14 10:00:00");
        assertFalse(group.isEmpty());
        assertTrue(storage.saveLog(group, "info", "opened", "list.html", "2026-12-14 10:00:01"));
        assertTrue(storage.saveLog(group, "error", "failed", "list.html", "2026-12-14 10:00:02"));
        JSONArray logs = (JSONArray) storage.getLogsByGroupId(group);
        assertEquals(2, logs.length());
        // Logs come back in insert order, so index 1 is the second log saved.
        assertEquals("failed", logs.getJSONObject(1).getString("message"));
        assertEquals("page", ((JSONObject) storage.getLogGroupById(group)).getString("type"));

        assertTrue(storage.saveRuntime(group, 12, 2048, 59.5, "2026-12-14 10:00:03"));
        assertTrue(storage.saveRuntime(group, 30, 4096, 60.0, "2026-12-14 10:00:04"));
        assertEquals(2, ((JSONArray) storage.getRuntimesByGroupId(group)).length());
        // getLastRuntime gives the most recent record, cpu 30 from the second save.
        assertEquals(30, ((JSONObject) storage.getLastRuntime()).getInt("cpu"));

        // Delete calls return row counts: two runtimes, then one group. Removing the group also
        // leaves no logs under its id.
        assertEquals(2, storage.deleteRuntimesByGroupId(group));
        assertEquals(1, storage.deleteLogGroup(group));
        assertEquals(0, ((JSONArray) storage.getLogsByGroupId(group)).length());
        assertEquals(0, ((JSONArray) storage.getAllLogGroup()).length());
    }
}
