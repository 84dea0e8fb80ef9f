/*
 * Helpers that send an image.* action to the LightJSBridge module through the Weex module manager,
 * the way a native page's script does. callAsync registers the module, passes it the action name,
 * the JSON argument string and a Results callback, then runs the main looper once. call does the
 * same and then waits until Results holds an answer. Page gives the WXSDKInstance an activity and
 * gives tests a place to read started intents from.
 */
package com.wellebex.imageacquisition;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.extend.module.LightJSBridge;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXModuleManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page to run image.* calls from, and the call itself as a native page's script makes it (LightJSBridge.call). */
public final class ImageJSAPITestSupport {
    private ImageJSAPITestSupport() {
    }

    /**
     * Both lifecycle hooks are empty, so the page shows nothing; it exists only as the instance's
     * context and the target of started activities.
     */
    public static class Page extends PageBaseActivity {
        @Override
        protected void onSetContentView(Context context, ViewGroup contentView) {
        }

        @Override
        protected void onInitPage() {
        }
    }

    /**
     * invoke and invokeAndKeepAlive both append, so a callback that answers more than once keeps
     * every answer in arrival order. Each payload is cast to JSONObject, so any other type throws
     * ClassCastException.
     */
    public static final class Results implements JSCallback {
        public final List<JSONObject> all = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            all.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            all.add((JSONObject) data);
        }

        public JSONObject last() {
            // Null while nothing has arrived.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }

        public String code() {
            // Throws NullPointerException when there is no answer yet or the answer has no info
            // object.
            return last().getJSONObject("info").getString("error_code");
        }
    }

    public static Results call(WXSDKInstance instance, String action, String args) throws Exception {
        Results results = new Results();
        callAsync(instance, action, args, results);
        // Runs after callAsync has already idled the looper, so an answer posted to the main
        // thread is usually present on the first check.
        CoreTestSupport.await(() -> !results.all.isEmpty());
        return results;
    }

    /** The call alone: for actions that answer only after another screen. */
    public static void callAsync(WXSDKInstance instance, String action, String args, Results results) throws Exception {
        // Registered on every call so that a test needs no setup of its own; the name must match
        // the module name used below.
        WXSDKEngine.registerModule("LightJSBridge", LightJSBridge.class);
        // The bridge's call takes positional arguments: the action, the arguments as a JSON
        // string, then the callback.
        WXModuleManager.callModuleMethod(instance.getInstanceId(), "LightJSBridge", "call",
                new JSONArray(Arrays.asList(action, args, results)));
        // Runs work the call posted to the main looper, so an activity the action starts can be
        // read from shadowOf(page) straight after.
        ShadowLooper.idleMainLooper();
    }
}
