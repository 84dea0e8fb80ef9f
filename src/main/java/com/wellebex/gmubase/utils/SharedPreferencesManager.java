/*
 * Stores framework preferences. The static getters and setters check storage() on every call: a
 * present light storage receives the value, otherwise the "hybrid-preferences" file opened from
 * HybridCore's context does. Each getter returns a fixed default for unset keys. The instance
 * methods serialise maps with Java serialisation as Base64 text through the same choice, but use
 * the file opened in the constructor. hasMigrated and doMigrate copy the file into the light
 * storage once and record a flag.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Framework preferences (flags, versions, cached maps). Like HybridConfig, values go to the light
 * storage module when it is present and to the SharedPreferences file otherwise; doMigrate copies
 * the file into the light storage.
 */
public class SharedPreferencesManager implements ILightStorageManager.DataMigrateInterface {

    private static final String PREFERENCE_FILE = "hybrid-preferences";
    private static final String KEY_HAS_MIGRATED = "sharedpreferences_hasMigrated";

    private final SharedPreferences mSharedPreferences;

    public SharedPreferencesManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        // Needs HybridCore's context to be set before any static method is called.
        return HybridCore.getInstance().getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static ILightStorageManager storage() {
        return HybridCore.getLightStorageManager();
    }

    /** "" when unset. */
    public static String getStringPreferenceSaveValue(String key) {
        if (storage() != null) {
            Object v = storage().syncQuery4app(key);
            // An absent value or JSON null both give "".
            return v == null || JSONObject.NULL.equals(v) ? "" : v.toString();
        }
        return prefs().getString(key, "");
    }

    /** false when unset. */
    public static Boolean getBooleanPreferenceSaveValue(String key) {
        if (storage() != null) {
            Object v = storage().syncQuery4app(key);
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            // A stored text "TRUE" or "true" also counts as true.
            return v != null && "true".equalsIgnoreCase(v.toString());
        }
        return prefs().getBoolean(key, false);
    }

    /** 0 when unset. */
    public static int getIntegerPreferenceSaveValue(String key) {
        if (storage() != null) {
            Object v = storage().syncQuery4app(key);
            // Only Number values are read. A value stored as the text "5" gives 0.
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }
        return prefs().getInt(key, 0);
    }

    /** 0 when unset. */
    public static long getLongPreferenceSaveValue(String key) {
        if (storage() != null) {
            Object v = storage().syncQuery4app(key);
            // An Integer stored through the int setter is widened here. Example: 7 becomes 7L.
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        }
        return prefs().getLong(key, 0L);
    }

    public static boolean containsKey(String key) {
        if (storage() != null) {
            return storage().contains4app(key);
        }
        return prefs().contains(key);
    }

    public static void setPreferenceValue(String key, String value) {
        if (storage() != null) {
            storage().insert4app(key, value);
            return;
        }
        // commit writes synchronously on the calling thread.
        prefs().edit().putString(key, value).commit();
    }

    public static void setPreferenceValue(String key, boolean value) {
        if (storage() != null) {
            storage().insert4app(key, Boolean.valueOf(value));
            return;
        }
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void setPreferenceValue(String key, int value) {
        if (storage() != null) {
            storage().insert4app(key, Integer.valueOf(value));
            return;
        }
        prefs().edit().putInt(key, value).commit();
    }

    public static void setPreferenceValue(String key, long value) {
        if (storage() != null) {
            storage().insert4app(key, Long.valueOf(value));
            return;
        }
        prefs().edit().putLong(key, value).commit();
    }

    /** Writes into the preferences file fileName. */
    public static void setPreferenceValue(String fileName, String key, boolean value) {
        // Always writes to the named file and never to the light storage.
        HybridCore.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /**
     * The map stored under key by saveListMapDataToSharePreference; an empty map when none is
     * stored.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, List> getListMapDataFromSharePreference(String key) throws IOException, ClassNotFoundException {
        String data;
        if (storage() != null) {
            Object v = storage().syncQuery4app(key);
            data = v == null ? null : v.toString();
        } else {
            data = mSharedPreferences.getString(key, null);
        }
        // An empty or absent value gives a fresh empty map.
        if (data == null || data.length() == 0) {
            return new HashMap<String, List>();
        }
        // Uses NO_WRAP to match saveListMapDataToSharePreference. Corrupt data throws IOException
        // or ClassNotFoundException to the caller.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
        try {
            return (HashMap<String, List>) ois.readObject();
        } finally {
            ois.close();
        }
    }

    /** Stores the map serialised (Base64 text) under key. */
    public void saveListMapDataToSharePreference(String key, HashMap<String, List> map) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(map);
            // The stream is closed before the bytes are read, so the serialised data is complete.
            oos.close();
            String data = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            if (storage() != null) {
                storage().insert4app(key, data);
            } else {
                mSharedPreferences.edit().putString(key, data).commit();
            }
        } catch (IOException e) {
            // A value in the map that cannot be serialised ends up here, and nothing is stored.
            LogUtils.e("SharedPreferencesManager", "saveListMapDataToSharePreference: " + e.getMessage());
        }
    }

    @Override
    public boolean hasMigrated() {
        if (storage() == null) {
            // Without light storage there is no target, so the flag always reads false.
            return false;
        }
        Object v = storage().syncQuery4app(KEY_HAS_MIGRATED);
        return v instanceof Boolean ? (Boolean) v : false;
    }

    /**
     * Copies every entry of the preferences file into the light storage; the flag is set only when
     * the copy succeeded, so a failed copy is repeated next time.
     */
    @Override
    public void doMigrate() {
        if (storage() == null) {
            return;
        }
        Map<String, ?> all = mSharedPreferences.getAll();
        if (all != null && !all.isEmpty()) {
            // If insertAll4app reports failure, the method returns before the flag is set.
            if (!storage().insertAll4app(new HashMap<String, Object>(all))) {
                return;
            }
        }
        // An empty file skips the copy and still sets the flag.
        storage().insert4app(KEY_HAS_MIGRATED, Boolean.TRUE);
    }
}
