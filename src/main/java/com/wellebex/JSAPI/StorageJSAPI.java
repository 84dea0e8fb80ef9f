/*
 * Exposes key-value storage to a JavaScript bridge through write, read, delete, clear and get-all
 * calls, all backed by the HybridCore singleton. Each public entry point returns a JSON string
 * built by HSJSSyncResult; when the request is not marked issync, it also pushes that outcome to
 * the JavaScript side through the shared static IPluginCallback. The write, read and delete entry
 * points check the parameters and fan out any "multi_param" array to a helper method per item.
 * Their results then go through getSyncResult, which wraps them as success envelopes or passes
 * failure objects through. Failures carry a code: 10001 for a missing parameter, 10002 for bad
 * format, 10003 for no data found and 10004 for an internal error.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用存储API
 *
 */
public class StorageJSAPI {

    /**
     * Static, so one callback is shared by every StorageJSAPI instance; while it is null, nothing
     * is pushed to JavaScript and only the returned strings report outcomes.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * Replaces the shared callback for all instances. Calls made before this only return strings,
     * and getBundleUrl yields null for them.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {

        mPluginCallback = pluginCallback;
    }

    /**
     * <pre>
     * 通用写入接口
     * <b>需对应到frame中HybridCore.writeObject(key,object);</b>
     * </pre>
     */
    public String writeData(JSONObject params) {

        String result = "";
        // A null request always triggers the callback when one is set, because issync cannot be
        // read yet, and it reports a missing key.
        if (params == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
            return result;
        }
        // In sync mode the bundle URL comes from the request itself rather than from the callback;
        // it is read once here so it can be copied into each multi_param item.
        boolean isSync = params.optBoolean("issync", false);
        String syncBundleUrl = "";
        if (isSync) {
            syncBundleUrl = params.optString("bundleurl");
        }

        try {
            //多组参数
            if (params != null && params.has("multi_param")) {
                // optJSONArray gives null when "multi_param" is not an array, so a non-array value
                // falls into the empty-batch branch below and succeeds with an empty array.
                JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
                if (multiParamsJSONArray != null && multiParamsJSONArray.length() > 0) {
                    JSONArray resultJSONArray = new JSONArray();
                    for (int i = 0; i < multiParamsJSONArray.length(); i++) {
                        // Each item is edited in place so that writeDataHelper sees the caller's
                        // issync flag and bundle URL, since it reads them only from its own
                        // argument.
                        JSONObject itemJSONObject = multiParamsJSONArray.optJSONObject(i);
                        itemJSONObject.put("issync", isSync); // 透传 issync 属性
                        // A top-level bundleurl overrides any per-item bundleurl only in sync mode
                        // and only when it is non-empty.
                        if (isSync && !TextUtils.isEmpty(syncBundleUrl)) {
                            // 同步获取 bundleurl 为了异步通用
                            itemJSONObject.put("bundleurl", syncBundleUrl);
                        }
                        // With multi set to true, the helper skips the up-front key/value presence
                        // check and returns a per-item object instead of returning early.
                        Object obj = writeDataHelper(itemJSONObject, true);
                        System.out.println("xxx-" + obj);
                        // Only JSONObject results are collected, so the output array keeps one
                        // entry per item in input order.
                        if (obj instanceof JSONObject)
                            resultJSONArray.put((JSONObject) obj);
                    }

                    // In async mode the whole batch is pushed once as an array, after every item
                    // has been written.
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
                    }

                    // A JSONArray is always wrapped as a success envelope by getSyncResult, even
                    // when some items inside it carry failure info.
                    result = getSyncResult(resultJSONArray);
                } else {
                    // An empty or non-array multi_param is treated as a successful batch with no
                    // entries.
                    JSONArray resultJSONArray = new JSONArray();
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
                    }

                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    result = hsjsSyncResult.generateSuccessInfo(resultJSONArray).toString();
                }
            } else {
                // Single write: the helper's object has a "result" field on success, which
                // getSyncResult wraps, while a failure object lacks it and is passed through as
                // is.
                result = getSyncResult(writeDataHelper(params, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown by a helper or the storage layer aborts the whole request,
            // including a partly processed batch, and is reported as 10004 with the exception
            // message.
            if (!isSync && mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());

            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

        return result;
    }

    /**
     * writeData逻辑帮助类 方便多参数处理
     *
     * @throws Exception
     */
    public Object writeDataHelper(JSONObject param, boolean multi) throws Exception {
        // Writes one key-value pair. In single mode it returns {"result":"success"} or a failure
        // object; in batch mode it returns {"data":{"result":"success"}} or the failure object
        // itself.
        JSONObject jsonObject = param;
        // issync is taken from the item itself, which writeData has already copied in for batch
        // items.
        boolean isSync = param == null ? false : param.optBoolean("issync", false);
        JSONObject result = null;
        // Only single mode demands both "key" and "value" up front; batch items missing them are
        // caught by the later checks instead.
        if (!multi && (jsonObject == null || (!jsonObject.has("key") || !jsonObject.has("value")))) {
            if (!isSync && mPluginCallback != null) {
                // The message names the first missing field, but the returned object below uses a
                // generic missing-parameter text whichever field was absent.
                if (!jsonObject.has("key"))
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                else if (!jsonObject.has("value"))
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
                else
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:");
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:");
        } else {
            // 处理key是否为字符串的判断
            Object keyObject = jsonObject.opt("key");
            // isNull is true both for a missing key and for an explicit JSON null, so in batch
            // mode an item without "key" ends up here with 10001.
            if (jsonObject.isNull("key")) {
                if (!isSync && mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            } else if (!(keyObject instanceof String)) {
                if (!isSync && mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                result = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
            } else {
                // Past the instanceof check, the key is known to be a String, so optString returns
                // it unchanged.
                String key = jsonObject.optString("key", "");
                Object value = jsonObject.opt("value");
                String scope = jsonObject.optString("scope",
                        "");
                // Only a real JSON boolean turns encryption on; a string such as "true" is ignored
                // here, although optBoolean alone would coerce it.
                Object encrypted_obj = jsonObject.opt("encrypted");
                boolean encrypted = false;
                if (encrypted_obj instanceof Boolean) {
                    encrypted = jsonObject.optBoolean("encrypted");
                }
                // Storage defaults to the file domain; any domain value other than "memory"
                // (case-insensitive) also goes to file storage.
                String domain = "file";
                // Only the exact, case-sensitive value "global" selects the Component_global scope
                // type below.
                String component_scope = jsonObject.optString("component_scope", "");
                result = new JSONObject();
                if (jsonObject.has("domain")) {
                    domain = jsonObject.getString("domain");
                }
                // opt returns Java null only when "value" is absent; an explicit JSON null arrives
                // as JSONObject.NULL and passes this check.
                if (TextUtils.isEmpty(key.trim()) || value == null) {
                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    // In batch mode the failure replaces result and falls through to the envelope
                    // step at the end, which keeps it because it has an "info" field.
                    if (multi) {
                        if (TextUtils.isEmpty(key.trim())) {
                            result = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                        } else if (value == null) {
                            result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[value]");
                        }
                    } else {
                        if (!isSync && mPluginCallback != null)
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                        // In single mode, an empty key and a missing value both return the same
                        // 10002 "key cannot be empty" failure.
                        return hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    }
                } else {
                    // A scope is appended to the stored name, e.g. key "token" with scope "user"
                    // is written as "token_user"; readDataHelper and deleteDataHelper build the
                    // name the same way, so they find the entry.
                    if (!TextUtils.isEmpty(scope)) {
                        key = key + "_" + scope;
                    }

                    // The memory domain stores the value's string form, so objects and numbers are
                    // flattened to text there.
                    if ("memory".equalsIgnoreCase(domain)) {
                        HybridCore.getInstance().writeMemoryConfig(key, value.toString());
                    } else {
                        // File writes default to the per-component scope, isolated by bundle URL,
                        // unless component_scope is "global".
                        ILightStorageManager.Scope_type targetScopeType = ILightStorageManager.Scope_type.Component;
                        if ("global".equals(component_scope)) {
                            targetScopeType = ILightStorageManager.Scope_type.Component_global;
                        }


                        // Sync calls use the bundle URL carried in the request, which can be null;
                        // async calls ask the callback for the current one.
                        if (isSync) {
                            HybridCore.getInstance().writeObject(key, value, encrypted, targetScopeType, jsonObject.optString("bundleurl", null));
                        } else {
                            HybridCore.getInstance().writeObject(key, value, encrypted, targetScopeType, this.getBundleUrl());
                        }
                    }

                }

                // This step is reached in single mode only after a successful write, because
                // single-mode failures have already returned.
                if (!multi) {
                    result = new JSONObject();
                    result.put("result", "success");
                    if (!isSync && mPluginCallback != null) {

                        mPluginCallback.sendSuccessInfoJavascript(result);
                    }
                } else {
                    // The code treats an object with an "info" field as a failure and returns it
                    // unwrapped; otherwise it nests the object under "data".
                    JSONObject resultJSONObject = new JSONObject();
                    // "result" is added after result is placed under "data"; the same object is
                    // shared, so the output is still {"data":{"result":"success"}}.
                    if (!result.has("info")) {
                        resultJSONObject.put("data", result);
                        result.put("result", "success");
                    }
                    if (result.has("info"))
                        resultJSONObject = result;
                    result = resultJSONObject;
                }
            }
        }

        // Single-mode validation failures reach here as the failure object, and the callback has
        // already been notified unless the call was sync.
        return result;
    }

    /**
     * <pre>
     * 通用读取接口
     * <b>需对应到frame中HybridCore.readObject(key);</b>
     * </pre>
     */
    public String readData(JSONObject params) {

        String result = "";
        if (params == null) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");

            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
            return result;
        }

        // Same flow as writeData: sync mode returns only the string, while async mode also pushes
        // each outcome through the callback.
        boolean isSync = params.optBoolean("issync", false);
        String syncBundleUrl = "";
        if (isSync) {
            syncBundleUrl = params.optString("bundleurl");
        }

        try {
            //多组参数
            if (params != null && params.has("multi_param")) {
                // A non-array multi_param yields null here and is answered with an empty success
                // array.
                JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
                if (multiParamsJSONArray != null && multiParamsJSONArray.length() > 0) {
                    JSONArray resultMultiParamsJSONArray = new JSONArray();
                    for (int i = 0; i < multiParamsJSONArray.length(); i++) {
                        JSONObject itemJSONObject = multiParamsJSONArray.optJSONObject(i);
                        // issync and the bundle URL are copied into each item because
                        // readDataHelper reads them only from its own argument.
                        itemJSONObject.put("issync", isSync); // 透传 issync 属性
                        if (isSync && !TextUtils.isEmpty(syncBundleUrl)) {
                            // 同步获取 bundleurl 为了异步通用
                            itemJSONObject.put("bundleurl", syncBundleUrl);
                        }
                        // A failed item does not stop the batch; its failure object is kept in the
                        // array at its position.
                        Object obj = readDataHelper(itemJSONObject, true);
                        if (obj != null && obj instanceof JSONObject)
                            resultMultiParamsJSONArray.put((JSONObject) obj);
                    }

                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultMultiParamsJSONArray);
                    }

                    // The batch array is wrapped as success, and per-item failures stay visible
                    // inside it through their "info" fields.
                    result = getSyncResult(resultMultiParamsJSONArray);
                } else {
                    JSONArray resultMultiParamsJSONArray = new JSONArray();
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultMultiParamsJSONArray);
                    }

                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    result = hsjsSyncResult.generateSuccessInfo(resultMultiParamsJSONArray).toString();
                }
            } else {
                // For a single read, getSyncResult wraps the helper's {"result": value}, while a
                // failure object is returned as its plain string.
                result = getSyncResult(readDataHelper(params, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are caught here, so a failed read of one batch item drops the results of
            // the items already read.
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

        return result;
    }

    /**
     * readData逻辑帮助类 方便多参数处理
     *
     * @throws Exception
     */
    public Object readDataHelper(JSONObject param, boolean multi) throws Exception {
        JSONObject jsonObject = param;
        JSONObject object = null;
        // The flag comes from the item, which readData has already set for batch entries.
        boolean isSync = param == null ? false : param.optBoolean("issync", false);
        // Only single mode rejects a missing "key" here; batch items without one fall into the
        // isNull branch below.
        if (!multi && (jsonObject == null || !jsonObject.has("key"))) {
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            object = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]");
        } else {
            object = new JSONObject();
            Object keyObject = jsonObject.opt("key");
            // key 存在但值为 null
            if (jsonObject.isNull("key")) {
                // Single and batch modes both notify the callback here unless sync, because this
                // branch does not check multi.
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                object = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            } else if (!(keyObject instanceof String)) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002",
                            "参数格式不正确:[key必须为字符串]");
                }
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                object = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
            } else {
                // key_copy keeps the name before the scope is appended, so the emptiness check
                // tests what the caller passed rather than "_scope".
                String key = jsonObject.optString("key", "");
                String key_copy = key;
                String component_scope = jsonObject.optString("component_scope", "");
                String scope = jsonObject
                        .optString("scope", "");
                // Composes the stored name exactly as writeDataHelper does, e.g. "token" + "user"
                // becomes "token_user".
                if (!TextUtils.isEmpty(scope)) {
                    key = key + "_" + scope;
                }
                // trim makes a key of only spaces count as empty.
                if (TextUtils.isEmpty(key_copy.trim())) {
                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    object = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    // In batch mode an empty key does not return; the read still runs below with
                    // the composed name, but the 10002 failure stays in object unless a missing
                    // value replaces it with 10003.
                    if (!multi) {
                        if (!isSync && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                        }
                        return object;
                    }
                }
                String domain = "file";
                if (jsonObject.has("domain")) {
                    domain = jsonObject.getString("domain");
                }
                Object result = null;
                // Memory-domain reads use only the composed key; component_scope and the bundle
                // URL do not apply there.
                if ("memory".equalsIgnoreCase(domain)) {
                    result = HybridCore.getInstance().readMemoryConfig(key);
                } else {
                    ILightStorageManager.Scope_type targetScopeType = ILightStorageManager.Scope_type.Component;
                    // The scope type must match the one used when writing, or the lookup will not
                    // find the entry.
                    if ("global".equals(component_scope)) {
                        targetScopeType = ILightStorageManager.Scope_type.Component_global;
                    }
                    // Sync reads use the request's bundle URL, which may be null; async reads take
                    // it from the callback.
                    if (isSync) {
                        result = HybridCore.getInstance().readObject(key, targetScopeType, jsonObject.optString("bundleurl", null));
                    } else {
                        result = HybridCore.getInstance().readObject(key, targetScopeType, this.getBundleUrl());
                    }
                }

                // A null result is reported as 10003, and the message includes the composed key
                // with its scope suffix.
                if (result == null) {
                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    object = hsjsSyncResult.generateFailInfo(null, "10003", "没有找到符合条件的数据:[key:" + key + "]");
                    if (!multi) {
                        if (!isSync && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[key:" + key + "]");
                        }
                        return object;
                    }
                }
                // Batch output nests the value as {"data":{"result": value}} so that the items in
                // the array look like written items.
                JSONObject mutilResultObject = new JSONObject();
                // Single mode reaches here only with a non-null value, so the callback always
                // receives a found result.
                if (!multi) {// 不是多参数的时候 直接返回读取结果
                    JSONObject resultJSONObject = new JSONObject();
                    resultJSONObject.put("result", result);
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJSONObject);
                    }
                    object = resultJSONObject;
                } else {
                    // A batch item that already failed, i.e. has "info", is returned unchanged
                    // instead of being wrapped.
                    if (!object.has("info")) {
                        mutilResultObject.put("result", result);
                        JSONObject dataResultObject = new JSONObject();
                        dataResultObject.put("data", mutilResultObject);
                        object = dataResultObject;
                    }
                }
            }
        }

        return object;
    }

    /**
     * <pre>
     * 通用删除接口
     * <b>需对应到frame中HybridCore.deleteConfig(key);</b>
     * </pre>
     */
    public String deleteData(JSONObject params) {


        String result = "";
        if (params == null) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
            return result;
        }
        boolean isSync = params.optBoolean("issync", false);
        String syncBundleUrl = "";
        if (isSync) {
            syncBundleUrl = params.optString("bundleurl");
        }

        try {
            //多组参数
            if (params != null && params.has("multi_param")) {
                JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
                if (multiParamsJSONArray != null && multiParamsJSONArray.length() > 0) {
                    JSONArray resultJSONArray = new JSONArray();
                    for (int i = 0; i < multiParamsJSONArray.length(); i++) {
                        JSONObject itemJSONObject = multiParamsJSONArray.optJSONObject(i);
                        itemJSONObject.put("issync", isSync); // 透传 issync 属性
                        if (isSync && !TextUtils.isEmpty(syncBundleUrl)) {
                            // 同步获取 bundleurl 为了异步通用
                            itemJSONObject.put("bundleurl", syncBundleUrl);
                        }
                        // Like the other batch loops, each item carries the caller's issync flag
                        // and bundle URL into the helper.
                        Object obj = deleteDataHelper(itemJSONObject, true);
                        System.out.println("xxx-" + obj);
                        if (obj instanceof JSONObject)
                            resultJSONArray.put((JSONObject) obj);
                    }

                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
                    }

                    // The collected per-item results are wrapped together as one success array.
                    result = getSyncResult(resultJSONArray);
                } else {
                    JSONArray resultJSONArray = new JSONArray();
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
                    }

                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    result = hsjsSyncResult.generateSuccessInfo(resultJSONArray).toString();
                }
            } else {
                // A single delete gives {"result":"success"}, which is wrapped, or a failure
                // object, which is passed through as its string.
                result = getSyncResult(deleteDataHelper(params, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());

            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

        return result;
    }

    /**
     * deleteData逻辑帮助类 方便多参数处理
     *
     * @throws Exception
     */
    public Object deleteDataHelper(JSONObject param, boolean multi) throws Exception {
        JSONObject jsonObject = param;
        JSONObject resultJO = null;
        // Deletes one entry. Unlike the write and read helpers, a missing key is handled by the
        // final else in both single and batch modes.
        boolean isSync = param == null ? false : param.optBoolean("issync", false);

        // Starts empty so the batch envelope below has an object to nest when the delete succeeds.
        resultJO = new JSONObject(); // 返回 data 拼装的对象
        String indexKey = "key";
        // has is false both for a null item and for an absent key, so both reach the 10001 branch
        // at the end.
        if (jsonObject != null && jsonObject.has(indexKey)) {

            // 处理key是否为字符串的判断
            Object keyObject = jsonObject.opt("key");
            // key 存在但值为 null
            if (jsonObject.isNull("key")) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                resultJO = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            } else if (!(keyObject instanceof String)) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
                }
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                resultJO = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
            } else {
                // The key is trimmed before the scope is added, so " token " with scope "user"
                // deletes "token_user".
                String key = jsonObject.optString("key", "").trim();

                String scope = jsonObject
                        .optString("scope", "");
                String component_scope = jsonObject.optString("component_scope", "");
                String domain = "file";
                if (jsonObject.has("domain")) {
                    domain = jsonObject.getString("domain");
                }
                // Only the single-mode branch returns early here; in batch mode the 10002 failure
                // goes on to the envelope step, which keeps it because it has "info".
                if (TextUtils.isEmpty(key)) {
                    HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                    resultJO = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    if (!multi) {
                        if (!isSync && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                        }
                        return resultJO;
                    }
                } else {

                    // Composes the stored name the same way as the write and read helpers, so the
                    // right entry is removed.
                    if (!TextUtils.isEmpty(scope)) {
                        key = key + "_" + scope;
                    }
                    // Memory and file deletions are separate stores; deleting from one never
                    // touches the other.
                    if ("memory".equalsIgnoreCase(domain)) {
                        HybridCore.getInstance().deleteMemoryConfig(key);
                    } else {
                        ILightStorageManager.Scope_type targetScopeType = ILightStorageManager.Scope_type.Component;
                        if ("global".equals(component_scope)) {
                            targetScopeType = ILightStorageManager.Scope_type.Component_global;
                        }
                        if (isSync) {
                            HybridCore.getInstance().deleteConfig(key, targetScopeType, jsonObject.optString("bundleurl", null));
                        } else {
                            HybridCore.getInstance().deleteConfig(key, targetScopeType, this.getBundleUrl());
                        }
                    }
                }

                // A single-mode success replaces resultJO with {"result":"success"}; this is
                // reached only when the key was non-empty.
                if (!multi) {
                    resultJO = new JSONObject();
                    resultJO.put("result", "success");
                    if (!isSync && mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJO);
                    }
                } else {
                    // resultJO is nested first and marked afterwards; because it is the same
                    // object, the output is {"data":{"result":"success"}}.
                    JSONObject resultJSONObject = new JSONObject();
                    if (!resultJO.has("info")) {
                        resultJSONObject.put("data", resultJO);
                        resultJO.put("result", "success");
                    }
                    if (resultJO.has("info"))
                        resultJSONObject = resultJO;
                    // Batch mode returns here, so the shared return at the end serves only single
                    // mode and the missing-key case.
                    return resultJSONObject;
                }
            }
        } else {
            // A missing key is reported as 10001; the callback fires only in single async mode,
            // while batch items just carry the failure.
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            resultJO = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            if (!multi) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
            }

        }
        return resultJO;
    }

    /**
     * Supplies the bundle URL for async calls; without a callback, or with one that reports null,
     * storage is called with a null bundle URL.
     */
    private String getBundleUrl() {
        if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null)
            return mPluginCallback.getBundleUrl();
        return null;
    }

    /**
     * Turns a helper or batch result into the returned string, and any other type yields "{}".
     */
    private String getSyncResult(Object objectWillResult) {
        HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
        String sresult = "{}";
        if (objectWillResult instanceof JSONObject) {
            // The code treats a "result" field as the mark of success: such objects are wrapped by
            // generateSuccessInfo.
            if (((JSONObject) objectWillResult).has("result")) {
                sresult = hsjsSyncResult.generateSuccessInfo((JSONObject) objectWillResult).toString();
            } else {
                // Objects without "result", such as failure objects, are returned as their JSON
                // text with no extra wrapper.
                sresult = objectWillResult.toString();
            }
        } else if (objectWillResult instanceof JSONArray) {
            // Arrays are always wrapped as success, whatever their items contain.
            sresult = hsjsSyncResult.generateSuccessInfo((JSONArray) objectWillResult).toString();
        }
        return sresult;
    }

    /**
     * 清空通用存储
     */
    @SuppressWarnings("deprecation")
    public String clearData(JSONObject params) {
        String result = "";
        // A null request counts as async, so the bundle URL then comes from the callback.
        boolean isSync = params != null && params.optBoolean("issync", false);
        try {
            boolean clearSuccess = false;
            if (isSync) {
                // Only the per-component scope is cleared; entries stored with component_scope
                // "global" or in the memory domain are not affected.
                clearSuccess = HybridCore.getInstance().clearScopeData(ILightStorageManager.Scope_type.Component, params.optString("bundleurl", null));
            } else {
                clearSuccess = HybridCore.getInstance().clearScopeData(ILightStorageManager.Scope_type.Component, this.getBundleUrl());
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            // A false result from clearScopeData is reported as 10004 with no detail text after
            // the prefix.
            if (clearSuccess) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
                // A success carries no payload; the callback also receives a null object.
                result = hsjsSyncResult.generateSuccessInfoString((JSONObject) null);
            } else {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
                }
                result = hsjsSyncResult.generateFailInfoString(null, "10004", "API内部错误:");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

        return result;
    }

    /**
     * 用于获取Scope范围内的存储数据
     *
     * @param params 可带 issync 与 bundleurl
     */
    public String getDataInfo(JSONObject params) {
        String result = "";
        // The params-null guard keeps the sync branch, which reads bundleurl from params,
        // reachable only when params exist.
        boolean isSync = params != null && params.optBoolean("issync", false);
        try {

            JSONObject dataObj = null;
            if (isSync) {
                // Returns the stored data of the per-component scope only, not the global or
                // memory entries.
                dataObj = HybridCore.getInstance().getScopeData(ILightStorageManager.Scope_type.Component, params.optString("bundleurl", null));
            } else {
                dataObj = HybridCore.getInstance().getScopeData(ILightStorageManager.Scope_type.Component, this.getBundleUrl());
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            // A null result is reported as 10003; an empty but non-null object counts as success.
            if (dataObj == null) {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10003",
                            "没有找到符合条件的数据:");
                }
                // The failure object goes through getSyncResult, which wraps it only if it has a
                // "result" field and otherwise returns its JSON text unchanged.
                result = getSyncResult(hsjsSyncResult.generateFailInfo(null, "10003",
                        "没有找到符合条件的数据:"));
            } else {
                if (!isSync && mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(dataObj);
                }

                // On success the whole scope object is both pushed (async only) and returned as
                // the success payload.
                result = hsjsSyncResult.generateSuccessInfoString(dataObj);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            result = hsjsSyncResult.generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }

        return result;
    }


}
