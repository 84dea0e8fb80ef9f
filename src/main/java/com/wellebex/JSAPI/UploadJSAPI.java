/*
 * Runs a file-upload lifecycle for JavaScript through UploadManager. build creates a task and
 * returns its taskId, uploadFile starts that task and streams progress, header and finish events,
 * and abort cancels it. buildSync builds the same task but returns the result string directly
 * instead of using the callback. The taskId string is the only link between calls, so uploadFile
 * and abort expect a key from an earlier build. Codes are 10001 for missing keys, 10002 for bad
 * values and 10004 for internal errors.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.network.UploadAsyncTask;
import com.wellebex.gmubase.network.UploadManager;
import com.wellebex.gmubase.utils.BaseTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadJSAPI {
    /**
     * Used by every handler except buildSync.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * JSAPI 文件上传系列方法-build方法-同步回调
     */
    public String buildSync(JSONObject jsonObject) {
        // Checks that url, filePath and name are present, in that order, then that none is empty
        // or the literal text "null" in any letter case. The first failure is returned. Unlike
        // build, values are neither type-checked nor trimmed, so a number in "url" is accepted as
        // its text form.
        String result;
        if (jsonObject == null) {
            result = new HSJSSyncResult().generateFailInfoString(null, "10004", "API内部错误:unknow");
        }
        else if (!jsonObject.has("url")) {
            result = new HSJSSyncResult().generateFailInfoString(null, "10001", "缺少必要的参数:[url]");
        }
        else if (!jsonObject.has("filePath")) {
            result = new HSJSSyncResult().generateFailInfoString(null, "10001", "缺少必要的参数:[filePath]");
        }
        else if (!jsonObject.has("name")) {
            result = new HSJSSyncResult().generateFailInfoString(null, "10001", "缺少必要的参数:[name]");
        }
        else {
            String url = jsonObject.optString("url");
            String filePath = jsonObject.optString("filePath");
            String name = jsonObject.optString("name");
            if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
                result = new HSJSSyncResult().generateFailInfoString(null, "10002", "参数格式不正确:[url]不能为空");
            }
            else if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
                result = new HSJSSyncResult().generateFailInfoString(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            else if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
                result = new HSJSSyncResult().generateFailInfoString(null, "10002", "参数格式不正确:[name]不能为空");
            } else {
                JSONObject header = jsonObject.optJSONObject("header");
                JSONObject formData = jsonObject.optJSONObject("formData");
                Object obj = jsonObject.opt("timeout");
                // The timeout is 3000 unless BaseTool.toInteger gives an Integer: "timeout": 10000
                // gives 10000, and a missing or unconvertible value keeps 3000.
                int timeout = 3 * 1000;
                Integer timeoutinteger = BaseTool.toInteger(obj);
                if(timeoutinteger != null){
                    timeout = timeoutinteger;
                }
                // The task is configured here and identified afterwards only by its key, which is
                // returned as taskId.
                UploadAsyncTask uploadAsyncTask = UploadManager.getInstance().build(url, filePath, name);
                uploadAsyncTask.setFormData(formData);
                uploadAsyncTask.setHeader(header);
                uploadAsyncTask.setTimout(timeout);
                JSONObject backJson = new JSONObject();
                try {
                    // If put throws, backJson stays empty and success is still returned, just
                    // without a taskId.
                    backJson.put("taskId", uploadAsyncTask.getKey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result = new HSJSSyncResult().generateSuccessInfoString(backJson);
            }
        }
        return result;
    }

    /**
     * JSAPI 文件上传系列方法-build方法
     */
    public void build(JSONObject jsonObject){
        // Each of url, filePath and name goes through three passes: presence (10001), then a
        // String type check (10002), then the trimmed text must be non-empty and not "null"
        // (10002). For example, "url": 5 fails the type check, and "url": "  " passes it but fails
        // once trimmed.
        if(jsonObject == null){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:unknow");
            }
            return;
        }
        if(!jsonObject.has("url")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
            }
            return ;
        }
        if(!jsonObject.has("filePath")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        if(!jsonObject.has("name")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[name]");
            }
            return;
        }

        Object urlObj = jsonObject.opt("url");
        if(urlObj == null || !(urlObj instanceof String)){
            if (mPluginCallback != null) {
                // The "不能为空" suffix is added only when the value is JSONObject.NULL; other
                // non-string values get the bare message.
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]"+(urlObj == JSONObject.NULL?"不能为空":""));
            }
            return;
        }
        Object filePathObj = jsonObject.opt("filePath");
        if(filePathObj == null || (!(filePathObj instanceof String))){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]"+(filePathObj == JSONObject.NULL?"不能为空":""));
            }
            return;
        }
        Object nameObj = jsonObject.opt("name");
        if(nameObj == null || (!(nameObj instanceof String))){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[name]"+(nameObj == JSONObject.NULL?"不能为空":""));
            }
            return;
        }

        // Trimmed values are passed to the task, so " a.png " is stored as "a.png", which
        // buildSync does not do.
        String url = jsonObject.optString("url").trim();
        String filePath = jsonObject.optString("filePath").trim();
        String name = jsonObject.optString("name").trim();
        if(TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不能为空");
            }
            return;
        }
        if(TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }

        if(TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[name]不能为空");
            }
            return;
        }

        JSONObject header = jsonObject.optJSONObject("header");
        JSONObject formData = jsonObject.optJSONObject("formData");
        Object obj = jsonObject.opt("timeout");
        // Same timeout rule as buildSync: 3000 unless the value converts to an Integer.
        int timeout = 3 * 1000;
        Integer timeoutinteger = BaseTool.toInteger(obj);
        if(timeoutinteger != null){
            timeout = timeoutinteger;
        }
        UploadAsyncTask uploadAsyncTask = UploadManager.getInstance().build(url, filePath, name);
        uploadAsyncTask.setFormData(formData);
        uploadAsyncTask.setHeader(header);
        uploadAsyncTask.setTimout(timeout);
        JSONObject backJson = new JSONObject();
        try {
            // Success is sent only after the key is stored, so JavaScript receives taskId in the
            // same payload.
            backJson.put("taskId", uploadAsyncTask.getKey());
            if(mPluginCallback != null){
                mPluginCallback.sendSuccessInfoJavascript(backJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * JSAPI 文件上传系列方法-uploadFile方法
     * 主动上传一个文件,由build函数生成
     * @param jsonObject build函数返回导入参数中的taskId
     */
    public void uploadFile(JSONObject jsonObject){
        // Validates taskId the way build validates its fields (presence, String type, non-empty
        // trimmed text that is not "null"). It then starts the upload and reports only through the
        // event callbacks below, never with a direct success.
        if(jsonObject == null || !jsonObject.has("taskId")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        }
        Object taskObj = jsonObject.opt("taskId");
        if(taskObj == null || !(taskObj instanceof String)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]"+(taskObj == JSONObject.NULL?"不能为空":""));
            }
            return;
        }
        String taskKey = jsonObject.optString("taskId").trim();
        if(TextUtils.isEmpty(taskKey) || "null".equalsIgnoreCase(taskKey)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        UploadManager.getInstance().upload(taskKey, new IUploadCallback() {
            @Override
            public void onProgressUpdate(String taskId, long upsize,
                                         long totalsize) {
                // Progress and header events use the true flag, and finish is the only event sent
                // without it.
                if(mPluginCallback != null){
                    try {
                        JSONObject result = new JSONObject();
                        // The percentage is rounded half up by adding 0.5 before the int cast,
                        // then capped at 100. Examples: 1 of 3 bytes gives 33.3 + 0.5, so 33; 2 of
                        // 3 gives 67. A totalsize of 0 gives 100 when bytes were sent (infinity is
                        // capped) and 0 when none were, since (int) of NaN is 0.
                        float percent = (1.0f*upsize/totalsize)*100;
                        percent += 0.5f;
                        if(percent > 100.0f){
                            percent = 100.0f;
                        }
                        // The payload also carries the raw byte counts, so a page can compute its
                        // own precision.
                        result.put("type", "progress");
                        result.put("taskId", taskId);
                        result.put("progress", (int)percent);
                        result.put("totalBytesSent", upsize);
                        result.put("totalBytesExpectedToSend", totalsize);
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    } catch (Exception e) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onHeaderReceived(String taskId,
                                         JSONObject header) {
                if(mPluginCallback != null){
                    JSONObject result = new JSONObject();
                    try {
                        // The response header object is forwarded under "result" along with the
                        // task's id.
                        result.put("type", "header");
                        result.put("taskId", taskId);
                        result.put("result", header);
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFinish(String key, int statuscode,
                                 String result) {
                if(mPluginCallback != null){
                    JSONObject responseData = new JSONObject();
                    try {
                        // Carries the HTTP status code and the response body string received from
                        // UploadManager.
                        responseData.put("type", "finish");
                        responseData.put("taskId", key);
                        responseData.put("statusCode", statuscode);
                        responseData.put("result", result);
                        mPluginCallback.sendSuccessInfoJavascript(responseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * JSAPI 文件上传系列方法-abort方法
     * 取消由build函数生成的上传任务
     * @param jsonObject build函数返回导入参数中的taskId
     */
    public void abort(JSONObject jsonObject){
        // Uses the same taskId validation as uploadFile. Success is sent once UploadManager.abort
        // returns, whether or not the key matched a task, since abort returns no result to check.
        if(jsonObject == null || !jsonObject.has("taskId")){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[taskId]");
            }
            return;
        }
        Object taskObj = jsonObject.opt("taskId");
        if(taskObj == null || !(taskObj instanceof String)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]"+(taskObj == JSONObject.NULL?"不能为空":""));
            }
            return;
        }

        String taskKey = jsonObject.optString("taskId").trim();
        if(TextUtils.isEmpty(taskKey) || "null".equalsIgnoreCase(taskKey)){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        UploadManager.getInstance().abort(taskKey);

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }

}
