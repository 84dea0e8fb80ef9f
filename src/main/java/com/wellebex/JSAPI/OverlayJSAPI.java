/*
 * Holds the callback set by the host and passes an overlay page's text result back to the opener
 * as JSON.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透明层JSAPI：透明层页面调用 dismiss(data) 关闭时，把 data 作为结果回传给打开透明层的页面
 */
public class OverlayJSAPI {
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void sendResult(String data) {
        // With no callback set, the result is dropped.
        if (mPluginCallback == null) {
            return;
        }
        try {
            // Null or empty data is sent as a null success result. Text that is not a JSON object,
            // such as "[1]", fails with code 10002.
            mPluginCallback.sendSuccessInfoJavascript(TextUtils.isEmpty(data) ? null : new JSONObject(data));
        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[data]");
        }
    }
}
