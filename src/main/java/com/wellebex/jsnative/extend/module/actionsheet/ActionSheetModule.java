/*
 * Parses the options JSON and rejects it unless it has an items array. It then shows an
 * ActionSheet whose listener turns each outcome into one reply map. Every reply goes through
 * reply, which always sets result and adds data or message only when given. With uiThread=true,
 * create and ActionSheet.show run on the UI thread.
 */
package com.wellebex.jsnative.extend.module.actionsheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * The "actionSheet" module: shows an ActionSheet from the options
 * {title, message, items:[{type, message}]} and answers the callback with
 * {result:"success", data:{index, message}}, {result:"cancel"} or {result:"error", message}.
 */
public class ActionSheetModule extends WXModule {

    @JSMethod(uiThread = true)
    public void create(String options, final JSCallback callback) {
        JSONObject json;
        // Malformed JSON is handled the same way as missing options.
        try {
            json = JSON.parseObject(options);
        } catch (Exception e) {
            json = null;
        }
        // An empty items array passes this check; only a missing array is rejected.
        if (json == null || json.getJSONArray("items") == null) {
            reply(callback, "error", null, "items is required");
            return;
        }
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setActionListener(new ActionSheet.ActionListener() {
            @Override
            public void onError(String error) {
                reply(callback, "error", null, error);
            }

            @Override
            public void onCancel() {
                reply(callback, "cancel", null, null);
            }

            @Override
            public void onSelected(int index, String message) {
                Map<String, Object> data = new HashMap<>();
                data.put("index", index);
                data.put("message", message);
                reply(callback, "success", data, null);
            }
        });
        actionSheet.show(mWXSDKInstance.getContext(), json);
    }

    private static void reply(JSCallback callback, String result, Map<String, Object> data, String message) {
        // Without a callback the outcome is dropped silently.
        if (callback == null) {
            return;
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("result", result);
        if (data != null) {
            ret.put("data", data);
        }
        if (message != null) {
            ret.put("message", message);
        }
        // Uses invoke, not invokeAndKeepAlive, so each callback receives a single reply.
        callback.invoke(ret);
    }
}
