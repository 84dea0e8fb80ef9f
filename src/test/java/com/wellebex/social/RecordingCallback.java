/*
 * Stands in for the page side of the plugin bridge by routing every success and failure overload
 * of IPluginCallback into two recorders. Success replies keep only the JSON's string form, and
 * failures keep only the error code and message. Keepalive flags, result data and error numbers
 * are dropped, so tests compare plain strings.
 */
package com.wellebex.social;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Page side of the bridge in the social tests: records each reply as "ok <json>" or "fail <code> <msg>". */
public class RecordingCallback implements IPluginCallback {
    /**
     * Kept in arrival order. All writes go through the synchronized helpers, so replies added from
     * a worker thread and from the test thread never overlap mid-add.
     */
    public final List<String> replies = new ArrayList<>();

    /**
     * Null before any reply, otherwise the most recent one.
     */
    public synchronized String last() {
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    private synchronized void ok(Object json) {
        replies.add("ok " + json);
    }

    private synchronized void fail(String code, String msg) {
        // A null code or message is written as the word null, e.g. "fail null timeout".
        replies.add("fail " + code + " " + msg);
    }

    @Override
    public String getBundleUrl() {
        // No bundle URL is reported to the plugins under test.
        return null;
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json) {
        ok(json);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json) {
        ok(json);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg) {
        fail(errorCode, errorMsg);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg) {
        fail(errorCode, errorMsg);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg) {
        fail(errorCode, errorMsg);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json, boolean keepalive) {
        ok(json);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json, boolean keepalive) {
        ok(json);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive) {
        fail(errorCode, errorMsg);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive) {
        fail(errorCode, errorMsg);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive) {
        fail(errorCode, errorMsg);
    }
}
