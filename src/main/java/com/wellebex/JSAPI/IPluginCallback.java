/*
 * Contract for answering the calling page. Each success or failure method has a keepalive
 * overload. The failure variants differ only in how much detail they carry: result data as JSON or
 * text, error code, error number and message.
 */
package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result channel from a JSAPI module back to the page that called it. keepalive keeps the JS
 * callback registered for further results.
 */
public interface IPluginCallback {

    /**
     * Address of the bundle the calling page belongs to.
     */
    String getBundleUrl();

    void sendSuccessInfoJavascript(JSONObject json);

    void sendSuccessInfoJavascript(JSONArray json);

    /**
     * The shown caller passes a JSErrors.ERROR_MAP key as errorCode, such as "10002", with a
     * message naming the bad parameter.
     */
    void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg);

    void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg);

    void sendFailInfoJavascript(String errorCode, String errorMsg);

    /**
     * Without the keepalive flag, the shorter overloads leave the registration choice to the
     * implementation.
     */
    void sendSuccessInfoJavascript(JSONObject json, boolean keepalive);

    void sendSuccessInfoJavascript(JSONArray json, boolean keepalive);

    void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive);

    void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive);

    void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive);
}
