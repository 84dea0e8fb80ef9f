/*
 * Turns a JSON event request from the JavaScript bridge into a call on the registered
 * InformationCollection and answers through the plugin callback with either success or an error
 * code. The callback is held in a static field, so setPluginCallback must run before sendEvent,
 * and the last callback set serves every instance.
 */
package com.wellebex.gmubase.buryingPoint;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
    private static IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * 上报数据
     *
     * @param args 上报数据
     */
    public void sendEvent(JSONObject args) {
        try {
            // Checks run in order and the first failure answers and returns: a missing event gives
            // 10001, a bad event, attributes or duration gives 10002, and a missing collector or a
            // JSON error gives 10004.
            if (args == null || !args.has("event")) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[event]");
                return;
            }
            // Trimmed first, so " click " becomes "click"; a blank value or the literal text
            // "null" is then rejected.
            String eventId = args.getString("event").trim();
            if (TextUtils.isEmpty(eventId) || eventId.equals("null")) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[event]不能为空");
                return;
            }
            HashMap<String, String> attributes = new HashMap();
            if (args.has("attributes")) {
                Object attributesObj = args.get("attributes");
                if (!(attributesObj instanceof JSONObject)) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[attributes]");
                    return;
                }
                JSONObject attributesJson = args.optJSONObject("attributes");
                Iterator<String> mapIterator = attributesJson.keys();
                while (mapIterator.hasNext()) {
                    String key = mapIterator.next();
                    String value = attributesJson.getString(key);
                    attributes.put(key, value);
                }
            }
            long duration = 0;
            if (args.has("duration")) {
                Object durationParam = args.get("duration");
                // Only an Integer passes, so a duration of 1.5 or "5" is rejected; when the key is
                // absent the duration stays 0 and the three-argument sendEvent still receives it.
                if (!(durationParam instanceof Integer)) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[duration]");
                    return;
                }
                duration = args.optInt("duration");
            }
            JSONObject jsonObject = null;
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().sendEvent(eventId, attributes, duration);
                // The success reply carries a null JSON object.
                mPluginCallback.sendSuccessInfoJavascript(jsonObject);
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "埋点服务未设置");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }
}
