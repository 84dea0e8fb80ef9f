/*
 * Stores hybrid-container settings and general key/value configuration, sending each read and
 * write to one of three backends. With a non-empty config domain, values go to a private
 * SharedPreferences file named after that domain. Otherwise they go to the light storage manager
 * from HybridCore when one is registered, keyed by Scope_type and app URL, or else to the
 * "hybrid-config" preferences file. String and object values written to either preferences backend
 * pass through Encrypt3Des and are decrypted on read, while int and boolean values are stored as
 * they are. doMigrate and hasMigrated move the preferences file's contents into the storage
 * manager and record that with a flag.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as a migration source for the light storage manager through DataMigrateInterface; the
 * string and object methods catch failures and print the stack trace, while the int, bool and
 * number methods have no try block.
 */
public class HybridConfig implements ILightStorageManager.DataMigrateInterface {
    /**
     * Default for getWebTimeOut, and the fallback in processTimeout when the configured text is
     * not an integer.
     */
    public static final int DEF_TIME_OUT_VALUE = 30000;
    /**
     * The getters below read docBase, theme, animIn, animOut, webTimeOut and webErrorUrl under
     * these keys; copyFile matches property names against four of them ignoring case.
     */
    public static final String KEY_WWW_ROOT = "docBase";
    public static final String KEY_THEME = "theme";
    public static final String KEY_ANIM_IN = "animIn";
    public static final String KEY_ANIM_OUT = "animOut";
    public static final String KEY_WEB_TIME_OUT = "webTimeOut";
    public static final String KEY_WEB_ERROR_URL = "webErrorUrl";
    public static final String KEY_MINI_APP = "isxui";
    /**
     * Name of the private preferences file held in mSharedPreferences.
     */
    public static final String HYBRID_SYSTEM_CONFIG_FILE = "hybrid-config";
    /**
     * Key passed to Encrypt3Des for every string encrypted into or decrypted from a preferences
     * file in this class.
     */
    private static final String ENCRYPTKEY3 = "hybrid600570";
    /**
     * Backs the getters, setStringBySp/getStringBySp and doMigrate, and serves domain-less calls
     * while no light storage manager is registered.
     */
    private final SharedPreferences mSharedPreferences;
    //按域名存储的自定义SP
    private static SharedPreferences mCustomSP;

    /**
     * Opens the private preferences file before load runs, so every getter has a backend from
     * construction on.
     */
    protected HybridConfig(Context context) {
        mSharedPreferences = context.getSharedPreferences(HYBRID_SYSTEM_CONFIG_FILE, Context.MODE_PRIVATE);
        load(context);
    }

    public String getDocBase() {
        // The asset root is the default, and a stored value without a trailing slash gets one,
        // e.g. "www" becomes "www/", so callers can append relative paths.
        String docBase = mSharedPreferences.getString(KEY_WWW_ROOT, "file:///android_asset/");
        if (!docBase.endsWith("/")) {
            docBase += "/";
        }
        return docBase;
    }

    public String getTheme() {
        return mSharedPreferences.getString(KEY_THEME, "");
    }

    public int getAnimIn() {
        // Values are animation resource ids as produced by processAnim; the default is the
        // platform slide-in animation.
        return mSharedPreferences.getInt(KEY_ANIM_IN, android.R.anim.slide_in_left);
    }

    public int getAnimOut() {
        return mSharedPreferences.getInt(KEY_ANIM_OUT, android.R.anim.slide_out_right);
    }

    public int getWebTimeOut() {
        return mSharedPreferences.getInt(KEY_WEB_TIME_OUT, DEF_TIME_OUT_VALUE);
    }

    public String getWebErrorUrl() {
        return mSharedPreferences.getString(KEY_WEB_ERROR_URL, "");
    }

    /**
     * Loads the raw "system" resource as Java properties and writes each entry into
     * mSharedPreferences, converting the doc base, animation and timeout values to their stored
     * forms first.
     */
    private void copyFile(Context context) {
        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            // A zero id means no raw resource named "system" was found, so nothing is written.
            int id = ResUtil.getResourceId(context, ResUtil.ResType.RAW, "system");
            if (id == 0) {
                return;
            }
            inputStream = context.getResources().openRawResource(id);
            props.load(inputStream);
            Set<String> allKeyValues = props.stringPropertyNames();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Keys are compared ignoring case and saved under the canonical constant, so "DOCBASE"
            // and "docbase" both end up under "docBase"; unmatched keys are copied as strings
            // under their own names.
            for (String key : allKeyValues) {
                if (KEY_WWW_ROOT.equalsIgnoreCase(key)) {
                    editor.putString(KEY_WWW_ROOT, processDocBase(props.getProperty(key)));
                } else if (KEY_ANIM_IN.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_ANIM_IN, processAnim(context, props.getProperty(key)));
                } else if (KEY_ANIM_OUT.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_ANIM_OUT, processAnim(context, props.getProperty(key)));
                } else if (KEY_WEB_TIME_OUT.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_WEB_TIME_OUT, processTimeout(props.getProperty(key)));
                } else {
                    editor.putString(key, props.getProperty(key));
                }
            }
            // commit writes every key together and synchronously; if loading the properties threw,
            // nothing is written.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and a caught failure, so the stream opened above is closed
        // either way.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a decimal string, e.g. "15000" gives 15000, while "15s", an empty string or null
     * gives DEF_TIME_OUT_VALUE.
     */
    private int processTimeout(String property) {
        int timeOut = DEF_TIME_OUT_VALUE;
        try {
            timeOut = Integer.parseInt(property);
        } catch (Exception ignored) {
        }
        return timeOut;
    }

    /**
     * Keeps only the part after the last dot and looks it up as an anim resource, so
     * "R.anim.fade_in" resolves the id of fade_in; an empty or null value yields 0.
     */
    private int processAnim(Context context, String value) {
        int id = 0;
        if (!TextUtils.isEmpty(value)) {
            String[] temp = value.split("\\.");
            String name = temp[temp.length - 1];
            id = ResUtil.getResourceId(context, ResUtil.ResType.ANIM, name);
        }
        return id;
    }

    /**
     * Normalises a doc base before it is stored: an empty value becomes the asset root, and a
     * missing trailing slash is appended.
     */
    private String processDocBase(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "file:///android_asset/";
        }
        if (!value.endsWith("/")) {
            value = value + "/";
        }
        return value;
    }

    private void load(Context context) {
    }

    /**
     * Checks the App_lightgmu scope with no app URL, or mSharedPreferences when no storage manager
     * is registered.
     */
    public boolean containKey(String key) {
        return containKey(key, Scope_type.App_lightgmu, null);
    }

    /**
     * These overloads pass a null config domain, so they reach either the storage manager or
     * mSharedPreferences, never a per-domain file.
     */
    public boolean containKey(String key, Scope_type scope, String appUrl) {
        return containKey(null, key, scope, appUrl);
    }

    public void deleteConfig(String key, Scope_type scope, String appUrl) {
        deleteConfig(null, key, scope, appUrl);
    }

    public String getStringConfig(String key, Scope_type scope, String appUrl) {
        return getStringConfig(null, key, scope, appUrl);
    }

    public int getIntConfig(String key) {
        return getIntConfig(key, Scope_type.App_lightgmu, null);
    }

    public int getIntConfig(String key, Scope_type scope, String appUrl) {
        return getIntConfig(null, key, scope, appUrl);
    }

    public void setStringConfig(String key, String value, Scope_type scope, String appUrl) {
        setStringConfig(null, key, value, scope, appUrl);
    }

    public void setObjectConfig(String key, Object value, boolean isGlobal, Scope_type scope, String appUrl) {
        setObjectConfig(null, key, value, isGlobal, scope, appUrl);
    }

    public void setObjectConfig(String key, Object value, Scope_type scope, String appUrl) {
        setObjectConfig(null, key, value, scope, appUrl);
    }

    public Object getObjectConfig(String key, Scope_type scope, String appUrl) {
        return getObjectConfig(null, key, scope, appUrl);
    }

    public void setIntConfig(String key, int value) {
        setIntConfig(key, value, Scope_type.App_lightgmu, null);
    }

    public void setIntConfig(String key, int value, Scope_type scope, String appUrl) {
        setIntConfig(null, key, value, scope, appUrl);
    }

    public boolean getBoolConfig(String key) {
        return getBoolConfig(key, Scope_type.App_lightgmu, null);
    }

    public boolean getBoolConfig(String key, Scope_type scope, String appUrl) {
        return getBoolConfig(null, key, scope, appUrl);
    }

    public void setBoolConfig(String key, boolean value) {
        setBoolConfig(key, value, Scope_type.App_lightgmu, null);
    }

    public void setBoolConfig(String key, boolean value, Scope_type scope, String appUrl) {
        setBoolConfig(null, key, value, scope, appUrl);
    }

    /**
     * An empty key is reported as absent; otherwise the key is looked up in the same backend that
     * the getters and setters would use for these arguments.
     */
    public boolean containKey(String configDomain, String key, Scope_type scope, String appUrl) {
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    return mSharedPreferences.contains(key);
                } else {
                    return HybridCore.getLightStorageManager().contains(scope, appUrl, key);
                }
            } else {
                // The static mCustomSP is repointed to this domain's file on each domain call, so
                // it refers to the domain last used by any instance.
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                return mCustomSP.contains(key);
            }
        }
        return false;
    }

    /**
     * Does nothing unless containKey finds the key in the backend it would delete from, so a
     * missing key causes no write.
     */
    public void deleteConfig(String configDomain, String key, Scope_type scope, String appUrl) {
        if (containKey(configDomain, key, scope, appUrl)) {
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.remove(key);
                    editor.commit();
                } else {
                    HybridCore.getLightStorageManager().delete(scope, appUrl, key);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    /**
     * Returns "" for an empty key and null when the query or decryption throws; storage manager
     * values come back as stored, preferences values as the decrypted string.
     */
    public Object getObjectConfig(String configDomain, String key, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Object v = null;
        try {
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    v = Encrypt3Des.decrypt(mSharedPreferences.getString(key, null), ENCRYPTKEY3);
                } else {
                    v = HybridCore.getLightStorageManager().syncQuery(scope, appUrl, key);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                v = Encrypt3Des.decrypt(mCustomSP.getString(key, null), ENCRYPTKEY3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Starts from "", which is what an exception leaves behind; on the storage manager path a
     * missing value or JSONObject.NULL maps to null and anything else to its toString, e.g. a
     * stored Integer 7 yields "7".
     */
    public String getStringConfig(String configDomain, String key, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String v = "";
        try {
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    v = Encrypt3Des.decrypt(mSharedPreferences.getString(key, null), ENCRYPTKEY3);
                } else {
                    Object objV = HybridCore.getLightStorageManager().syncQuery(scope, appUrl, key);
                    v = objV != null && !JSONObject.NULL.equals(objV) ? objV.toString() : null;
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                v = Encrypt3Des.decrypt(mCustomSP.getString(key, null), ENCRYPTKEY3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Encrypts value.toString() for the preferences backends but hands the original object and
     * isGlobal to the storage manager; a null value makes toString throw, which is caught, so
     * nothing is written.
     */
    public void setObjectConfig(String configDomain, String key, Object value, boolean isGlobal, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String v = value.toString();
            v = Encrypt3Des.encrypt(v, ENCRYPTKEY3);
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, v);
                    editor.commit();
                } else {
                    HybridCore.getLightStorageManager().insert(scope, appUrl, key, value, isGlobal);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, v);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the overload above, except that the storage manager insert takes no isGlobal flag.
     */
    public void setObjectConfig(String configDomain, String key, Object value, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String v = value.toString();
            v = Encrypt3Des.encrypt(v, ENCRYPTKEY3);
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, v);
                    editor.commit();
                } else {
                    HybridCore.getLightStorageManager().insert(scope, appUrl, key, value);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, v);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The storage manager receives the plain value, while both preferences files receive the
     * encrypted form that getStringConfig decrypts.
     */
    public void setStringConfig(String configDomain, String key, String value, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String v = value;
            v = Encrypt3Des.encrypt(v, ENCRYPTKEY3);
            if (TextUtils.isEmpty(configDomain)) {
                if (null == HybridCore.getLightStorageManager()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, v);
                    editor.commit();
                } else {
                    HybridCore.getLightStorageManager().insert(scope, appUrl, key, value);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, v);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preferences paths read a stored int with 0 as the default; the storage manager path
     * accepts any Number and truncates it, e.g. a stored Double 2.9 yields 2, while a String "5"
     * or a missing value yields 0.
     */
    public int getIntConfig(String configDomain, String key, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        if (TextUtils.isEmpty(configDomain)) {
            if (null == HybridCore.getLightStorageManager()) {
                return mSharedPreferences.getInt(key, 0);
            } else {
                Object v = HybridCore.getLightStorageManager().syncQuery(scope, appUrl, key);
                return v instanceof Number ? ((Number) v).intValue() : 0;
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
            return mCustomSP.getInt(key, 0);
        }
    }

    /**
     * Ints are written unencrypted, so getIntConfig reads them back directly with no decryption
     * step.
     */
    public void setIntConfig(String configDomain, String key, int value, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(configDomain)) {
            if (null == HybridCore.getLightStorageManager()) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(key, value);
                editor.commit();
            } else {
                HybridCore.getLightStorageManager().insert(scope, appUrl, key, value);
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mCustomSP.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Only a stored Boolean counts on the storage manager path, so a String "true" yields false.
     */
    public boolean getBoolConfig(String configDomain, String key, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (TextUtils.isEmpty(configDomain)) {
            if (null == HybridCore.getLightStorageManager()) {
                return mSharedPreferences.getBoolean(key, false);
            } else {
                Object v = HybridCore.getLightStorageManager().syncQuery(scope, appUrl, key);
                return v instanceof Boolean ? (Boolean) v : false;
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
            return mCustomSP.getBoolean(key, false);
        }
    }

    public void setBoolConfig(String configDomain, String key, boolean value, Scope_type scope, String appUrl) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(configDomain)) {
            if (null == HybridCore.getLightStorageManager()) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean(key, value);
                editor.commit();
            } else {
                HybridCore.getLightStorageManager().insert(scope, appUrl, key, value);
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(configDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mCustomSP.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * These three box the primitive and pass it to setNumberConfig.
     */
    public void setLongConfig(String key, long value, Scope_type scope, String appUrl) {
        setNumberConfig(key, value, scope, appUrl);
    }

    public void setFloatConfig(String key, float value, Scope_type scope, String appUrl) {
        setNumberConfig(key, value, scope, appUrl);
    }

    public void setDoubleConfig(String key, double value, Scope_type scope, String appUrl) {
        setNumberConfig(key, value, scope, appUrl);
    }

    /**
     * Writes only through the storage manager; with none registered, nothing is stored, because
     * this method has no preferences or domain fallback.
     */
    public void setNumberConfig(String key, Number value, Scope_type scope, String appUrl) {
        if (null != HybridCore.getLightStorageManager()) {
            HybridCore.getLightStorageManager().insert(scope, appUrl, key, value);
        }
    }

    /**
     * Targets mSharedPreferences whether or not a storage manager is registered, storing the
     * encrypted form that getStringBySp reads back.
     */
    public void setStringBySp(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String v = value;
            v = Encrypt3Des.encrypt(v, ENCRYPTKEY3);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, v);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If decryption throws, the raw stored string is returned unchanged; an empty key returns "".
     */
    public String getStringBySp(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String v = mSharedPreferences.getString(key, null);
        try {
            v = Encrypt3Des.decrypt(v, ENCRYPTKEY3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Copies every entry of mSharedPreferences into the storage manager, splitting the keys
     * between the app insert and the global insert; every branch calls
     * HybridCore.getLightStorageManager() directly, so one must be registered before this runs.
     */
    @Override
    public void doMigrate() {
        Map<String, ?> allContent = mSharedPreferences.getAll();
        if (allContent != null && allContent.size() > 0) {
            // Keys in this list, plus any key starting with "showbadge", go to vMap for
            // insertAll4app; every other key goes to gMap for insertAll4global. For example
            // "user.token" and "showbadge_home" land in vMap and "theme" in gMap, while
            // "assetspath" is skipped below.
            String[] global_keys = {"APP_VERSION", "APP_VERSION_CODE", "APP_IS_FIRST_RUNNING",
                    "user.uid", "user.token", "user.mobile", "user.nickname", "user.photoURL",
                    "user.ExpiryDate", "user.extraInfo", "gestureStatus", "gestureLock", "OpenFinger",
                    "jsnPageId", "assetspath", "app_first_running", "screen_width", "widgetAccessTime", "switchTabIndex"};

            ArrayList<String> keylist = new ArrayList<>(Arrays.asList(global_keys));
            // Copying into a HashMap gives a map with Object values to iterate, separate from the
            // map that getAll returned.
            HashMap<String, Object> tempMap = new HashMap<>(allContent);
            HashMap<String, Object> vMap = new HashMap<>();//普通
            HashMap<String, Object> gMap = new HashMap<>();//全局
            String v = "";
            for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                String k = entry.getKey();
                if ("assetspath".equals(k)) {
                    continue;
                }
                Object value = entry.getValue();
                // String values are decrypted before being moved, and the stored string is moved
                // unchanged if decryption throws; ints and booleans pass through as they are.
                try {
                    if (value instanceof String) {
                        v = Encrypt3Des.decrypt((String) value, ENCRYPTKEY3);
                        value = v;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (keylist.contains(k) || k.startsWith("showbadge")) {
                    vMap.put(k, value);
                } else {
                    gMap.put(k, value);
                }
            }
            // The flag is written only when every non-empty insert reports success, and the global
            // insert is skipped if the app insert failed, so a failure leaves hasMigrated false
            // and the migration can run again.
            boolean dataOk = true;
            if (!vMap.isEmpty()) {
                dataOk = HybridCore.getLightStorageManager().insertAll4app(vMap);
            }
            if (dataOk) {
                if (gMap.isEmpty() || HybridCore.getLightStorageManager().insertAll4global(gMap)) {
                    HybridCore.getLightStorageManager().insert4app("hybridconfig_hasMigrated", true);
                }
            }
        } else {
            // An empty preferences file has nothing to move, so it is marked as migrated at once.
            HybridCore.getLightStorageManager().insert4app("hybridconfig_hasMigrated", true);
        }
    }

    /**
     * Reads the flag that doMigrate writes in the app scope; anything other than a stored Boolean,
     * including a missing flag, counts as not migrated.
     */
    @Override
    public boolean hasMigrated() {
        Object hasMigarted = HybridCore.getLightStorageManager().syncQuery4app("hybridconfig_hasMigrated");
        return hasMigarted instanceof Boolean ? (Boolean) hasMigarted : false;
    }
}
