/*
 * Lets JavaScript write log lines at five levels. Each level method delegates to print, which
 * checks that params carries a String content field and writes it through LogUtils under the tag
 * "Light". The outcome goes back through a callback held in a static field, so whichever callback
 * was set last via setPluginCallback receives results for every instance. With no callback set,
 * validation failures and successes are dropped without notice.
 */
package com.wellebex.JSAPI;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志管理模块
 * 
 */
public class LogJSAPI {
    
    private static IPluginCallback mPluginCallback = null;
    
    /**
     * 设置当前插件的结果回调接口
     * 
     * @param callback 结果回调接口
     */
    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * info级别日志
     * 
     * @param params 请求参数,json格式
     */
    public void info(JSONObject params) {
        print("info", params);
    }

    /**
     * debug级别日志
     * 
     * @param params 请求参数,json格式
     */
    public void debug(JSONObject params) {
        print("debug", params);
    }

    /**
     * warn级别日志
     * 
     * @param params 请求参数,json格式
     */
    public void warn(JSONObject params) {
        print("warn", params);
    }

    /**
     * error级别日志
     * 
     * @param params 请求参数,json格式
     */
    public void error(JSONObject params) {
        print("error", params);
    }

    /**
     * verbose级别日志
     * 
     * @param params 请求参数,json格式
     */
    public void verbose(JSONObject params) {
        print("verbose", params);
    }
    
    /**
     * 日志输出
     * 
     * @param action 输出级别，info/warn/debug/error/verbose
     * @param params 请求参数,json格式
     */
    public void print(String action, JSONObject params) {
        try {
            // Missing params or a missing key gives 10001. A key present with a JSON null gives
            // 10002 instead, as does any non-String value such as a number.
            if (params == null || !params.has("content")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001",
                            "缺少必要的参数:[content]");
                }
            } else if (params.isNull("content"))
            {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002",
                            "参数格式不正确:content应为String类型");
                }
	    }else {
                Object obj = params.get("content");
                if (obj instanceof String) {
                    String content = params.getString("content");
                    // An action outside the five known levels logs nothing but still reports
                    // success.
                    String tag = "Light";
                    if ("info".equals(action)) {
                        LogUtils.i(tag, content, true);
                    } else if ("warn".equals(action)) {
                        LogUtils.w(tag, content, true);
                    } else if ("debug".equals(action)) {
                        LogUtils.d(tag, content, true);
                    } else if ("error".equals(action)) {
                        LogUtils.e(tag, content, true);
                    } else if ("verbose".equals(action)) {
                        LogUtils.v(tag, content, true);
                    }
                    if (mPluginCallback != null) {
                        // Success is reported with a null payload, so the logged content is not
                        // echoed back.
                        JSONObject resultObject = null;
                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002",
                                "参数格式不正确:content应为String类型");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }
}
