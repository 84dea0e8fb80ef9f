/*
 * Stores per-scope key/value pairs, log groups with their log lines, and runtime samples (cpu,
 * pss, fps) in one Room database named "lightdata", shared through a process-wide singleton.
 * Key/value calls first turn a scope kind plus an optional page URL into a scope string with
 * getRealScope. They then serialize the value to JSON text with a Value_type index and upsert it
 * through insert2db inside a transaction. Reads reverse this with jsonstr2object, decrypting first
 * when the row was stored encrypted. Component-scope lookups, existence checks and deletes fall
 * through or cascade to the Component_global scope under the same key. Nearly every path catches
 * exceptions, prints them and returns false, 0, -1, null or an empty JSON value instead of
 * throwing.
 */
package com.wellebex.storage;

import android.app.ActivityManager;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LightStorageManager extends ILightStorageManager {

    private static final String COMMONKEY = "storagegmu";
    /**
     * Guards the creation of mInstance, so concurrent first calls build only one manager.
     */
    private static final Object sLock = new Object();
    private static LightStorageManager mInstance = null;

    /**
     * Created lazily by execute; it has a single thread, so queued tasks run one at a time in
     * submission order.
     */
    private ExecutorService mExecutorService;
    /**
     * Assigned once in init; the read paths null-check it and fall back to empty defaults, while
     * the write paths call it directly inside their try blocks and return false if it fails.
     */
    private LightDatabase db;

    /**
     * Creates the shared instance on the first call with a non-null context; a first call with
     * null returns null, and a later call with a context still creates it.
     */
    public static LightStorageManager getInstance(Context context) {
        synchronized (sLock) {
            if (mInstance == null && context != null) {
                mInstance = new LightStorageManager(context);
            }
            return mInstance;
        }
    }

    private LightStorageManager(Context context) {
        init(context);
    }

    public void init(Context mContext) {
        // Only the process whose name equals the package name checks and converts the database
        // file; secondary processes, and a null name from getCurProcessName, skip straight to
        // opening it.
        if (mContext.getPackageName().equals(getCurProcessName(mContext))) {
            if (AbsSQLManager.getInstance() != null) {
                // State 0 marks the file as still unencrypted; this conversion runs before the
                // Room build below, so the file is converted before it is opened through
                // AbsSqlEncryptFactory.
                int state = AbsSQLManager.getInstance().getCurrentDatabaseState(mContext, "lightdata");
                if (state == 0) {
                    //当前处于非加密状态，进行加密
                    AbsSQLManager.getInstance().encrypt(mContext, "lightdata");
                }
            }
        }
        // allowMainThreadQueries lets every synchronous method here run its queries on whatever
        // thread calls it, including the UI thread; the two migrations carry schema versions 1 and
        // 2 forward.
        db = Room.databaseBuilder(mContext, LightDatabase.class, "lightdata").allowMainThreadQueries().openHelperFactory(AbsSqlEncryptFactory.getInstance()).addMigrations(LightDatabase.MIGRATION_1_2, LightDatabase.MIGRATION_2_3).build();
    }

    /**
     * Queues a task on the single background thread, creating the executor on first use; a null
     * task, or an executor already shut down, is dropped silently.
     */
    private void execute(@Nullable Runnable task) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        if ((task == null) || (mExecutorService.isShutdown()) || (mExecutorService.isTerminated())) {
            return;
        }
        mExecutorService.execute(task);
    }

    /**
     * 一次性读取组件scope下全部key.
     *
     * @param connection
     * @return
     */
    @Override
    public List<String> getAllkeys4component(String connection) {
        List<String> data = null;
        if (db == null) return data;
        try {
            // Only Component scopes are read here, so connection must be a URL that getRealScope
            // can map; an unmappable URL leaves the result null rather than an empty list.
            String scope = getRealScope(Scope_type.Component, connection);
            if (!TextUtils.isEmpty(scope)) {
                data = db.LightDataDao().getAllkeys(scope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 获取组件scope下key value对的个数
     *
     * @param connection
     * @return
     */
    @Override
    public long getLength4component(String connection) {
        // Returns 0 for an unmappable scope, a missing database or a failed query, so callers
        // cannot tell these apart from a scope with no rows.
        long data = 0;
        if (db == null) return 0;
        String scope = getRealScope(Scope_type.Component, connection);
        try {
            if (!TextUtils.isEmpty(scope)) {
                data = db.LightDataDao().getLength(scope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * With isEncrypt true, the value's text is AES-encrypted and Base64-encoded before storage,
     * and syncQuery decrypts it when the row is read.
     */
    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, Object value, boolean isEncrypt) {//针对自动加解密逻辑
        return handleinsertparams(scopedomain, connection, key, value, isEncrypt);
    }

    /**
     * 插入数据通用接口
     *
     * @param key
     * @param value
     */
    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, Object value) {
        // Accepts a String, Number, Boolean, JSONObject, JSONArray or null; any other type makes
        // object2jsonstr return null, so nothing is written and false is returned.
        return handleinsertparams(scopedomain, connection, key, value);
    }

    /**
     * 批量插入
     *
     * @param scopedomain
     * @param connection
     * @param data
     * @return
     */
    @Override
    public boolean insertAll(Scope_type scopedomain, String connection, Map<String, Object> data) {
        return handleinsertparams(scopedomain, connection, data);
    }

    @Override
    public boolean insertAll4app(Map<String, Object> data) {
        // The app and global variants pass no connection, because getRealScope uses the fixed
        // scope name for those kinds.
        return insertAll(Scope_type.App_lightgmu, null, data);
    }

    @Override
    public boolean insertAll4global(Map<String, Object> data) {
        return insertAll(Scope_type.Component_global, null, data);
    }

    @Override
    public boolean insertAll4component(String connection, Map<String, Object> data) {
        return insertAll(Scope_type.Component, connection, data);
    }

    /**
     * 插入数据
     * 底层转json存储
     *
     * @param scopedomain
     * @param connection
     * @param key
     * @param value
     * @return
     */
    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, String value) {
        // The typed overloads pass the type explicitly instead of inspecting the value, except
        // that a null value is still recorded as Null.
        return handleinsertparams(scopedomain, connection, key, value, Value_type.String);
    }

    @Override
    public boolean insert4app(String key, String value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert4component(String connection, String key, String value) {
        return insert(Scope_type.Component, connection, key, value);
    }

    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, Number value) {
        return handleinsertparams(scopedomain, connection, key, value, Value_type.Number);
    }

    @Override
    public boolean insert4app(String key, Number value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, JSONObject value) {
        return handleinsertparams(scopedomain, connection, key, value, Value_type.Object);
    }

    @Override
    public boolean insert4app(String key, JSONObject value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key, Boolean value) {
        return handleinsertparams(scopedomain, connection, key, value, Value_type.Boolean);
    }

    @Override
    public boolean insert4app(String key, Boolean value) {
        return insert(Scope_type.App_lightgmu, null, key, value);
    }

    @Override
    public boolean insert(Scope_type scopedomain, String connection, String key) {
        // The key is stored with the text "null" and the Null type, because the null value
        // overrides the Boolean type passed here; contains then reports the key as present.
        return handleinsertparams(scopedomain, connection, key, null, Value_type.Boolean);
    }

    @Override
    public boolean insert4app(String key) {
        return insert(Scope_type.App_lightgmu, null, key);
    }

    /**
     * 批量插入
     *
     * @param scopedomain
     * @param connection
     * @param data
     * @return
     */
    private boolean handleinsertparams(Scope_type scopedomain, String connection, Map<String, Object> data) {
        boolean result = false;
        String scope = getRealScope(scopedomain, connection);
        if (TextUtils.isEmpty(scope) || data == null || data.size() <= 0) {
            return result;
        }
        List<LightDataDict> datas = new ArrayList<>();
        // Entries with an empty key or an unsupported value type are skipped silently; a null
        // value is kept as "null" with type Null.
        Iterator iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry) iterator.next();
            String key = (String) pairs.getKey();
            Object value = pairs.getValue();
            String value_data = object2jsonstr(value);
            // The inner overload maps the value to a Value_type and the outer one maps that to its
            // stored int; for example, an Integer 5 gives Number and then index 2.
            int value_type = getRealValueType(getRealValueType(value));

            if (!TextUtils.isEmpty(key) && value_data != null && value_type != Value_type.UnKnow.getIndex()) {
                LightDataDict valueDict = new LightDataDict();
                valueDict.scope = scope;
                valueDict.key = key;
                valueDict.value = value_data;
                valueDict.value_type = value_type;
                // Every row gets a fresh create time, unlike insert2db, which keeps the create
                // time of a row that already exists.
                valueDict.create_time = new Date();
                valueDict.modified_time = valueDict.create_time;
                datas.add(valueDict);
            }
        }
        // Returns false when no entry survived the filter, without opening a transaction.
        if (!datas.isEmpty()) {
            result = insertAll2db(datas);
        }
        return result;
    }

    private boolean handleinsertparams(Scope_type scopedomain, String connection, String key, Object value) {
        // Unlike the batch path, an empty key is not rejected here; the type comes from the value
        // itself, so a JSONArray is stored with index 5.
        String value_data = object2jsonstr(value);
        String scope = getRealScope(scopedomain, connection);
        int value_type = getRealValueType(getRealValueType(value));
        if (!TextUtils.isEmpty(scope) && value_data != null) {
            return insert2db(scope, key, value_data, value_type);
        }
        return false;
    }

    private boolean handleinsertparams(Scope_type scopedomain, String connection, String key, Object value, boolean isEncrypt) {
        boolean result = false;
        String scope = getRealScope(scopedomain, connection);
        // The type is taken before encryption, so a Number stays typed Number even though the
        // stored text becomes a Base64 string; syncQuery relies on this to parse the decrypted
        // text back into the original kind.
        int value_type = getRealValueType(getRealValueType(value));
        if (isEncrypt) {
            try {
                byte[] in = value.toString().getBytes("UTF8");
                // The AES key is the SHA-256 digest of the app id and the IV is sixteen zero
                // bytes; syncQuery rebuilds exactly the same pair to decrypt.
                byte[] key_data = EncryptUtils.sha256(AppConfig.getAppId());
                byte[] ivb = new byte[16];
                Arrays.fill(ivb, (byte) 0);
                byte[] out = EncryptUtils.encryptAES(in, key_data, ivb);
                // Base64.DEFAULT may insert line breaks into long output; syncQuery decodes with
                // the same flag, so the stored text round-trips.
                value = Base64.encodeToString(out, Base64.DEFAULT);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        String value_data = object2jsonstr(value);
        if (!TextUtils.isEmpty(scope) && value_data != null) {
            return insert2db(scope, key, value_data, value_type, isEncrypt);
        }
        return result;
    }

    private boolean handleinsertparams(Scope_type scopedomain, String connection, String key, Object value, Value_type value_type) {
        String value_data = object2jsonstr(value);
        String scope = getRealScope(scopedomain, connection);
        // A null value is recorded as Null whatever type the caller passed, matching the "null"
        // text that object2jsonstr produces for it.
        int value_type_int = getRealValueType(value == null ? Value_type.Null : value_type);
        if (!TextUtils.isEmpty(scope) && value_data != null) {
            return insert2db(scope, key, value_data, value_type_int);
        }
        return false;

    }

    /**
     * Returns JSON text for the supported kinds. Java null and JSONObject.NULL both become "null",
     * a String is returned raw without quotes, and numbers and booleans use toString, so 3.5 gives
     * "3.5". Anything else returns null, which every caller treats as a rejected value.
     */
    private String object2jsonstr(Object object) {
        String value_data = null;
        try {
            if (object == null || JSONObject.NULL.equals(object)) {
                value_data = "null";
            } else if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof JSONObject || object instanceof JSONArray) { //基础类型或json类型
                value_data = object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value_data;
    }

    /**
     * String-typed rows come back verbatim, so stored text such as "42" stays a String. Every
     * other type is reparsed with JSONTokener: "42" gives an Integer, "true" a Boolean, "null"
     * JSONObject.NULL and "{...}" a JSONObject. Malformed or null text returns null.
     */
    private Object jsonstr2object(String json, int value_type) {
        Object object = null;
        try {
            if (value_type == Value_type.String.getIndex()) {//字符串类型 直接返回
                object = json;
            } else {
                object = new JSONTokener(json).nextValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean clearScopeData(Scope_type scopedomain, String connection) {
        // Returns true whenever the delete ran, even if the scope had no rows; an unmappable scope
        // returns false.
        boolean result = false;
        String scope = getRealScope(scopedomain, connection);
        if (!TextUtils.isEmpty(scope)) {
            result = clearScopeDataFromdb(scope);
        }
        return result;
    }

    @Override
    public JSONObject getScopeData(Scope_type scopedomain, String connection) {
        // Returns an object holding keys and currentSize; it stays empty when the key list is
        // null.
        JSONObject resultObj = new JSONObject();
        try {
            List<String> data = this.getAllkeys4component(connection);
            if (data != null) {
                String[] strArr = data.toArray(new String[data.size()]);
                // The size is in whole kilobytes, rounded up by getScopeDataSizeFromdb.
                double size = getScopeDataSize(scopedomain, connection);
                // keys holds the Arrays.toString form, for example "[a, b]", which is a plain
                // string rather than a JSON array.
                resultObj.put("keys", Arrays.toString(strArr));
                resultObj.put("currentSize", size);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * Returns the scope's stored size rounded up to whole kilobytes, or 0 for an unmappable scope
     * or a failed query.
     */
    public double getScopeDataSize(Scope_type scopedomain, String connection) {
        double result = 0;
        String scope = getRealScope(scopedomain, connection);
        if (!TextUtils.isEmpty(scope)) {
            result = getScopeDataSizeFromdb(scope);
        }
        return result;
    }

    @Override
    public boolean delete4app(String key) {
        return delete(Scope_type.App_lightgmu, null, key);
    }


    @Override
    public boolean delete(Scope_type scopedomain, String connection, String key) {
        // A successful Component delete also deletes the same key from Component_global, and the
        // global result becomes the return value. Because deletefromdb counts zero deleted rows as
        // success, the global delete runs whenever the component query does not throw.
        boolean result = false;
        String scope = getRealScope(scopedomain, connection);
        if (!TextUtils.isEmpty(scope)) {
            result = deletefromdb(scope, key);
            if (result) {//删除成功的情况 才删全局数据
                if (scopedomain.getIndex() == Scope_type.Component.getIndex()) {
                    result = this.delete(Scope_type.Component_global, connection, key);
                }
            }

        }
        return result;
    }

    @Override
    public boolean delete4component(String connection, String key) {
        boolean result = false;
        result = delete(Scope_type.Component, connection, key);
        return result;
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public boolean contains(Scope_type scopedomain, String connection, String key) {
        // Component lookups fall back to Component_global when the component scope has no row for
        // the key; the recursion stops there because the global scope has no further fallback.
        boolean result = false;
        String scope = getRealScope(scopedomain, connection);
        if (!TextUtils.isEmpty(scope)) {
            int data = getItemCountsfromdb(scope, key);
            if (data > 0) {
                result = true;
            } else {
                if (scopedomain.getIndex() == Scope_type.Component.getIndex()) {
                    result = this.contains(Scope_type.Component_global, connection, key);
                }

            }
        }
        return result;
    }

    @Override
    public boolean contains4app(String key) {
        return contains(Scope_type.App_lightgmu, null, key);
    }

    private int getItemCountsfromdb(String scope, String key) {
        int data = 0;
        if (db != null) {
            try {
                data = db.LightDataDao().getItemCounts(scope, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public Object syncQuery(Scope_type scopedomain, String connection, String key) {
        // Returns the stored value rebuilt into its original kind: a String, Number, Boolean,
        // JSONObject, JSONArray or JSONObject.NULL. A Component miss falls back to
        // Component_global, and null is returned when nothing is found.
        String scope = getRealScope(scopedomain, connection);
        LightDataDict data = null;
        String value = null;
        if (!TextUtils.isEmpty(scope)) {
            data = syncQueryfromdb(scope, key);
            if (data != null) {
                // Encrypted rows hold the Base64 text of the AES ciphertext; a decoding or
                // decryption failure leaves value null, and jsonstr2object then returns null.
                if (data.encrypted) {
                    try {
                        byte[] in = Base64.decode(data.value, Base64.DEFAULT);
                        byte[] key_data = EncryptUtils.sha256(AppConfig.getAppId());
                        byte[] ivb = new byte[16];
                        Arrays.fill(ivb, (byte) 0);
                        byte[] out = EncryptUtils.decryptAES(in, key_data, ivb);
                        value = new String(out, "UTF-8");
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                } else {
                    value = data.value;
                }
                return jsonstr2object(value, data.value_type);
            } else {
                if (scopedomain.getIndex() == Scope_type.Component.getIndex()) {
                    return syncQuery(Scope_type.Component_global, connection, key);
                }
            }
        }
        return null;
    }

    @Override
    public Object syncQuery4app(String key) {
        return syncQuery(Scope_type.App_lightgmu, null, key);
    }

    @Override
    public Object syncQuery4component(String connection, String key) {
        return syncQuery(Scope_type.Component, connection, key);
    }


    private void queryfromdb(final String scope, final String key) {
        execute(new Runnable() {
            @Override
            public void run() {
                db.LightDataDao().getItem(scope, key);
            }
        });
    }

    /**
     * Returns null both for a missing row and for a failed query.
     */
    private LightDataDict syncQueryfromdb(final String scope, final String key) {
        LightDataDict result = null;
        if (db != null) {
            try {
                result = db.LightDataDao().getItem(scope, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Any non-negative row count counts as success, so deleting a key that does not exist returns
     * true; with db null, the call throws inside the try and false is returned.
     */
    private boolean deletefromdb(final String scope, final String key) {
        boolean result = false;
        try {
            int id = db.LightDataDao().deleteItem(scope, key);
            if (id >= 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean clearScopeDataFromdb(String scope) {
        boolean result = false;
        try {
            int id = db.LightDataDao().clearScopeDataItem(scope);
            if (id >= 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For example, 1500 bytes gives 1500 / 1024 ≈ 1.46, which rounds up to 2.0; 0 bytes gives 0.0.
     */
    private double getScopeDataSizeFromdb(String scope) {
        double result = 0.0;
        try {
            long size = db.LightDataDao().getScopeDataSize(scope);
            result = Math.ceil(size / 1024.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * All rows go in within one transaction, so a failure during insertAll leaves
     * setTransactionSuccessful unreached and ends the transaction without committing any of the
     * batch.
     */
    private boolean insertAll2db(List<LightDataDict> datas) {
        boolean result = false;
        try {
            db.beginTransaction();
            db.LightDataDao().insertAll(datas);
            result = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Upsert: the create-time lookup and the insert or update share one transaction, so an
     * existing row keeps its create time and only modified_time and the value change. A row count
     * of zero or less returns false, although the transaction is still marked successful.
     */
    private boolean insert2db(final String scope, final String key, final String value, final int value_type, boolean isEncrypt) {
        boolean result = false;
        try {
            db.beginTransaction();
            Date create_time = db.LightDataDao().getCreatedTime(scope, key);
            LightDataDict valueDict = new LightDataDict();
            valueDict.scope = scope;
            valueDict.key = key;
            valueDict.value = value;
            valueDict.value_type = value_type;
            valueDict.modified_time = new Date();
            valueDict.encrypted = isEncrypt;
            long count;
            if (create_time == null) {//首次插入
                valueDict.create_time = new Date();
                count = db.LightDataDao().insert(valueDict);
            } else {
                valueDict.create_time = create_time;
                count = db.LightDataDao().update(valueDict);
            }
            if (count > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * The same upsert as the overload above, except that the encrypted field is not assigned.
     */
    private boolean insert2db(final String scope, final String key, final String value, final int value_type) {
        boolean result = false;
        try {
            db.beginTransaction();
            Date create_time = db.LightDataDao().getCreatedTime(scope, key);
            LightDataDict valueDict = new LightDataDict();
            valueDict.scope = scope;
            valueDict.key = key;
            valueDict.value = value;
            valueDict.value_type = value_type;
            valueDict.modified_time = new Date();
            long count;
            if (create_time == null) {//首次插入
                valueDict.create_time = new Date();
                count = db.LightDataDao().insert(valueDict);
            } else {
                valueDict.create_time = create_time;
                count = db.LightDataDao().update(valueDict);
            }
            if (count > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * url in local  : qii_local_scheme + qii_local_path + connection + "/" + app
     * qii_local_scheme + qii_local_stream_path + projectname
     *
     * @param scopedomain
     * @param url
     * @return
     */
    private String getRealScope(Scope_type scopedomain, String url) {
        // App_lightgmu and Component_global map to their fixed names, which every caller shares.
        // Component needs a URL and yields a scope derived from it, and null whenever no rule
        // below matches.
        String scope = null;
        if (scopedomain.getIndex() == Scope_type.App_lightgmu.getIndex() || scopedomain.getIndex() == Scope_type.Component_global.getIndex()) {
            scope = scopedomain.getName();//定好全局 值
        } else if (scopedomain.getIndex() == Scope_type.Component.getIndex() && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // A string without a scheme, such as a bare path, is turned into a file URI with an
            // empty authority, so it takes the local branch.
            if (uri != null && uri.getScheme() == null) {
                uri = uri.buildUpon().scheme("file").build();
                uri = uri.getAuthority() == null ? uri.buildUpon().authority("").build() : uri;
            }
            if ("file".equals(uri.getScheme())) {
                if (uri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                    String tmppath = uri.getEncodedPath().substring(AppConfig.QII_LOCAL_PATH.length());
                    if (!TextUtils.isEmpty(tmppath)) {
                        // A remainder of "demo/index.html" splits to ["demo", "index.html"] and
                        // gives the scope name, "_demo" and the remote suffix. A single segment
                        // such as "index.html", or "demo/" (String.split drops its trailing empty
                        // piece), gets the fixed local scope. An empty remainder leaves scope
                        // null.
                        String[] paths = tmppath.split("/");
                        //qii_local_scheme + qii_local_path + connection + "/" + app
                        if (paths != null && paths.length > 1) {
                            scope = scopedomain.getName() + "_" + paths[0] + ".remote.light.com";
                        } else {
                            scope = scopedomain.getName() + "_www.local.light.com";
                        }
                    }
                } else if (uri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                    String tmpstr = uri.getEncodedPath().substring(AppConfig.QII_LOCAL_STREAM_PATH.length());
                    if (!TextUtils.isEmpty(tmpstr)) {
                        // Only the first segment after the stream prefix names the scope, so
                        // "proj/a/b" gives "_proj" plus the vhost suffix.
                        String[] paths = tmpstr.split("/");
                        //qii_local_scheme + qii_local_stream_path + projectname
                        if (paths != null && paths.length > 0) {
                            scope = scopedomain.getName() + "_" + paths[0] + ".vhost.light.com";
                        }
                    }
                }
            } else { //远程
                // A null suffix is treated as empty, which sends every remote host to the plain
                // host-name branch.
                String mH5HostSuffix = LightRequestHelper.getInstance().getH5HostSuffix();
                if (mH5HostSuffix == null) {
                    mH5HostSuffix = "";
                }
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Hosts outside the suffix keep their full host name after the underscore;
                    // endsWith is a plain string test with no dot boundary.
                    if (TextUtils.isEmpty(mH5HostSuffix) || !host.endsWith(mH5HostSuffix)) {// 非后缀
                        scope = scopedomain.getName() + "_" + host;
                    } else {// 后缀
                        if (!host.equals(mH5HostSuffix)) {
                            // For a host under the suffix, only its first dot-separated label is
                            // kept, so any host beginning with "abc." gives "_abc" plus the remote
                            // suffix, whatever labels follow.
                            String[] hoststr = host.split("\\.");
                            if (hoststr != null && hoststr.length > 0 && !TextUtils.isEmpty(hoststr[0])) {
                                scope = scopedomain.getName() + "_" + hoststr[0] + ".remote.light.com";
                            }
                        } else {
                            // When the host is the suffix itself, the first path segment names the
                            // scope instead; a URL with no path leaves scope null.
                            List<String> pathSegList = uri.getPathSegments();
                            if (pathSegList != null && !pathSegList.isEmpty() && !TextUtils.isEmpty(pathSegList.get(0))) {
                                scope = scopedomain.getName() + "_" + pathSegList.get(0) + ".remote.light.com";
                            }
                        }
                    }

                }
            }
        }
        return scope;
    }

    /**
     * Returns the int that is stored in the value_type column.
     */
    private int getRealValueType(Value_type value_type) {
        return value_type.getIndex();
    }

    /**
     * Maps a runtime value to its Value_type; JSONObject.NULL counts as Null like a Java null, and
     * any type that object2jsonstr cannot serialize becomes UnKnow.
     */
    private Value_type getRealValueType(Object object) {
        Value_type value_type = null;
        if (object == null || (JSONObject.NULL.equals(object))) {
            value_type = Value_type.Null;
        } else if (object instanceof String) {
            value_type = Value_type.String;
        } else if (object instanceof Number) {
            value_type = Value_type.Number;
        } else if (object instanceof Boolean) {
            value_type = Value_type.Boolean;
        } else if (object instanceof JSONObject) {
            value_type = Value_type.Object;
        } else if (object instanceof JSONArray) {
            value_type = Value_type.Array;
        } else {
            value_type = Value_type.UnKnow;
        }

        return value_type;
    }
    /////log

    /**
     * 插入日志 到本地存储
     *
     * @param groupId    同一次请求 id
     * @param level      日志级别
     * @param message    日志消息
     * @param origin     日志来源 url
     * @param createTime 日志创建时间
     * @return
     */
    @Override
    public boolean saveLog(String groupId, String level, String message, String origin, String createTime) {
        // origin and createTime may be null; only groupId, level and message are required.
        if (groupId == null || level == null || message == null) {
            return false;
        }
        return insertLog2db(groupId, level, message, origin, createTime);
    }

    /**
     * 根据请求的id 获取请求的所有日志
     *
     * @param groupId 同一次请求 id
     * @return 请求的对应的日志之json数组
     */
    @Override
    public Object getLogsByGroupId(String groupId) {
        // Returns an empty array for an empty id, a missing database or a failed query, because
        // logs2Json turns a null list into an empty array.
        JSONArray data;
        if (!TextUtils.isEmpty(groupId)) {
            List<LightLogDict> list = getLogsByGroupId2db(groupId);
            data = logs2Json(list);
        } else {
            data = new JSONArray();
        }
        return data;
    }

    /**
     * 根据请求的id, 删除本地所有的日志, 成功则返回删除的条数， 否则返回-1
     *
     * @param groupId 同一次请求 id
     * @return 删除的条数
     */
    @Override
    public int deleteLogsByGroupId(String groupId) {
        // Returns -1 for an empty id, a missing database or a failed delete.
        return deleteLogsByGroupId2db(groupId);
    }

    /**
     * 删除本地所有的日志, 成功则返回删除的条数， 否则返回-1
     *
     * @return 删除的条数
     */
    @Override
    public int deleteAllLogs() {
        return deleteAllLogs2db();
    }

    @Override
    public String saveLogGroup(String url, String type, String createTime) {
        // Inserts a group row, then returns as text the id of whatever getLastItem reports right
        // afterwards; a null url, a failed insert or an id of 0 give "".
        boolean result;
        String id = "";
        if (url != null) {
            result = insertLogGroup2db(url, type, createTime);
            if (result) {
                LightLogGroupDict data = getLastLogGroup2db();
                if (data != null && data.id != 0) {
                    id = data.id + "";
                }
            }
        }
        return id;
    }

    @Override
    public Object getLogGroupById(String id) {
        JSONObject data = null;
        if (!TextUtils.isEmpty(id)) {
            // A non-numeric id makes Integer.parseInt throw inside getLogGroupById2db, which
            // yields null, and logGroup2Json turns that into an empty object; this single-group
            // form writes id as a number.
            LightLogGroupDict info = getLogGroupById2db(id);
            data = logGroup2Json(info);
        } else {
            data = new JSONObject();
        }
        return data;
    }

    @Override
    public Object getAllLogGroup() {
        // Always returns a JSONArray, which is empty when there are no groups or the query failed.
        List<LightLogGroupDict> list = getAllLogGroupById2db();
        return logGroup2Json(list);
    }

    @Override
    public int deleteLogGroup(String groupId) {
        // 删除对应的日志
        deleteLogsByGroupId(groupId);

        // The group's logs are deleted first and that result is ignored; the return value is the
        // group delete count, or -1 for an empty or non-numeric id.
        return deleteLogGroup2db(groupId);
    }

    @Override
    public int deleteAllLogGroup() {
        // Clears every log row before clearing every group row; only the group count is returned.
        deleteAllLogs2db();

        return deleteAllLogGroup2db();
    }

    private int deleteAllLogs2db() {
        int data = -1;
        if (db != null) {
            try {
                data = db.LightLogDao().deleteAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private int deleteLogsByGroupId2db(String groupId) {
        int data = -1;
        if (!TextUtils.isEmpty(groupId) && db != null) {
            try {
                data = db.LightLogDao().deleteItems(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns null for a missing database or a failed query; its caller passes that through
     * logs2Json, which turns it into an empty array.
     */
    private List<LightLogDict> getLogsByGroupId2db(String groupId) {
        List<LightLogDict> data = null;
        if (db != null) {
            try {
                data = db.LightLogDao().getAllByGroupId(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private boolean insertLog2db(String groupId, String level, String message, String origin, String createTime) {
        boolean result = false;
        try {
            db.beginTransaction();
            LightLogDict logDict = new LightLogDict();
            logDict.groupId = groupId;
            logDict.level = level;
            logDict.message = message;
            logDict.origin = origin;
            logDict.create_time = createTime;

            long count = db.LightLogDao().insert(logDict);
            if (count > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * A JSONException on any entry discards the whole array and returns an empty one, never a
     * partial one.
     */
    private JSONArray logs2Json(List<LightLogDict> list) {
        JSONArray jsonArr = null;
        if (list == null || list.size() == 0) {
            return new JSONArray();
        }
        try {
            jsonArr = new JSONArray();
            JSONObject jsonObj = null;
            for (LightLogDict obj : list) {
                jsonObj = new JSONObject();
                jsonObj.put("id", obj.id);
                jsonObj.put("groupId", obj.groupId);
                jsonObj.put("level", obj.level);
                jsonObj.put("message", obj.message);
                jsonObj.put("origin", obj.origin);
                jsonObj.put("createTime", obj.create_time);
                jsonArr.put(jsonObj);
            }
        } catch (JSONException e) {
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    ////////runtime
    @Override
    public boolean saveRuntime(String groupId, int cpu, int pss, double fps, String createTime) {
        // Only groupId is required; cpu, pss and fps are stored as given, with no range checks.
        boolean result = false;
        if (groupId == null) return result;
        try {
            db.beginTransaction();
            LightRuntimeDict dataDict = new LightRuntimeDict();
            dataDict.groupId = groupId;
            dataDict.cpu = cpu;
            dataDict.pss = pss;
            dataDict.fps = fps;
            dataDict.create_time = createTime;
            long count = db.LightRuntimeDao().insert(dataDict);
            if (count > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public Object getRuntimesByGroupId(String groupId) {
        // Unlike the log reader, a missing database or a failed query returns null here, while an
        // empty id returns an empty array.
        List<LightRuntimeDict> list = null;
        JSONArray data = null;
        if (!TextUtils.isEmpty(groupId)) {
            if (db != null) {
                try {
                    list = db.LightRuntimeDao().getAllByGroupId(groupId);
                    data = runtime2Json(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            data = new JSONArray();
        }
        return data;
    }

    @Override
    public int deleteRuntimesByGroupId(String groupId) {
        int data = -1;
        if (!TextUtils.isEmpty(groupId) && db != null) {
            try {
                data = db.LightRuntimeDao().deleteItems(groupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public int deleteAllRuntimes() {
        int data = -1;
        if (db != null) {
            try {
                data = db.LightRuntimeDao().deleteAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public Object getLastRuntime() {
        // Returns null when there is no runtime row, no database, or the query fails.
        JSONObject data = null;
        if (db != null) {
            try {
                LightRuntimeDict info = db.LightRuntimeDao().getLastItem();
                data = runtime2Json(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private JSONArray runtime2Json(List<LightRuntimeDict> list) {
        JSONArray jsonArr = null;
        if (list == null || list.size() == 0) {
            return new JSONArray();
        }
        try {
            jsonArr = new JSONArray();
            JSONObject jsonObj = null;
            for (LightRuntimeDict obj : list) {
                jsonObj = new JSONObject();
                jsonObj.put("id", obj.id);
                jsonObj.put("groupId", obj.groupId);
                jsonObj.put("cpu", obj.cpu);
                jsonObj.put("pss", obj.pss);
                jsonObj.put("fps", obj.fps);
                // Runtime JSON uses the key "create_time", while log and log-group JSON use
                // "createTime".
                jsonObj.put("create_time", obj.create_time);
                jsonArr.put(jsonObj);
            }
        } catch (JSONException e) {
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * Returns null rather than an empty object when info is null or a put fails.
     */
    private JSONObject runtime2Json(LightRuntimeDict info) {
        JSONObject obj = null;
        if (info == null) {
            return obj;
        }
        try {
            obj = new JSONObject();
            obj.put("id", info.id);
            obj.put("groupId", info.groupId);
            obj.put("cpu", info.cpu);
            obj.put("pss", info.pss);
            obj.put("fps", info.fps);
            obj.put("create_time", info.create_time);
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    private int deleteAllLogGroup2db() {
        int data = -1;
        if (db != null) {
            try {
                data = db.LightLogGroupDao().deleteAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private int deleteLogGroup2db(String groupId) {
        int data = -1;
        if (!TextUtils.isEmpty(groupId) && db != null) {
            try {
                // Group ids are ints, so the text id from saveLogGroup is parsed back; a
                // non-numeric id is caught and -1 is returned.
                int id = Integer.parseInt(groupId);
                data = db.LightLogGroupDao().deleteItems(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private LightLogGroupDict getLogGroupById2db(String groupId) {
        LightLogGroupDict data = null;
        if (db != null) {
            try {
                int id = Integer.parseInt(groupId);
                data = db.LightLogGroupDao().getItem(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private LightLogGroupDict getLastLogGroup2db() {
        LightLogGroupDict data = null;
        if (db != null) {
            try {
                data = db.LightLogGroupDao().getLastItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private List<LightLogGroupDict> getAllLogGroupById2db() {
        List<LightLogGroupDict> data = null;
        if (db != null) {
            try {
                data = db.LightLogGroupDao().getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private boolean insertLogGroup2db(String url, String type, String createTime) {
        boolean result = false;
        try {
            db.beginTransaction();
            LightLogGroupDict dataDict = new LightLogGroupDict();
            dataDict.url = url;
            dataDict.type = type;
            dataDict.createTime = createTime;
            long count = db.LightLogGroupDao().insert(dataDict);
            if (count > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    private JSONArray logGroup2Json(List<LightLogGroupDict> list) {
        JSONArray jsonArr = null;
        if (list == null || list.size() == 0) {
            return new JSONArray();
        }
        try {
            jsonArr = new JSONArray();
            JSONObject jsonObj = null;
            for (LightLogGroupDict obj : list) {
                jsonObj = new JSONObject();
                // The list form writes id as a string, while the single-group form writes it as a
                // number.
                jsonObj.put("id", obj.id + "");
                jsonObj.put("type", obj.type);
                jsonObj.put("url", obj.url);
                jsonObj.put("createTime", obj.createTime);
                jsonArr.put(jsonObj);
            }
        } catch (JSONException e) {
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * Unlike runtime2Json, a null group gives an empty object, never null.
     */
    private JSONObject logGroup2Json(LightLogGroupDict info) {
        JSONObject jsonObj = null;
        if (info == null) {
            jsonObj = new JSONObject();
            return jsonObj;
        }
        try {
            jsonObj = new JSONObject();
            jsonObj.put("id", info.id);
            jsonObj.put("type", info.type);
            jsonObj.put("url", info.url);
            jsonObj.put("createTime", info.createTime);
        } catch (JSONException e) {
            jsonObj = new JSONObject();
        }
        return jsonObj;
    }


    /**
     * The index is what gets persisted in the value_type column and matched again by
     * jsonstr2object, so renumbering a constant changes how existing rows are decoded.
     */
    public enum Value_type {
        UnKnow("UnKnow", 0),
        String("String", 1),
        Number("Number", 2),
        Null("Null", 3),
        Boolean("Boolean", 4),
        Array("Array", 5),
        Object("Object", 6);

        private String name;
        private int index;

        private Value_type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Returns null for an index that no constant has.
         */
        public static String getName(int index) {
            for (Value_type c : Value_type.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        /**
         * Returns 0, the UnKnow index, when no constant has that name; equals is called on the
         * constant's name, so a null argument simply never matches.
         */
        public static int getIndex(String name) {
            for (Value_type c : Value_type.values()) {
                if (c.getName().equals(name)) {
                    return c.getIndex();
                }
            }
            return 0;
        }

        public String getName() {
            return name;
        }

        /**
         * The setters change the enum constant itself, so a new name or index applies to every
         * user of that constant in the process and to how later rows are written and read.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; any failure,
     * including a null process list, returns null, which makes init skip the encryption check.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}
