/*
 * Entry point for JavaScript calls from a WebView. Each action string "module.method" is resolved
 * to a plugin class, and a fresh plugin instance is made and given a callback object. The call is
 * then checked against the page URL's permissions and invoked with the parsed JSON params. exec
 * reports through the callback, while execSync returns a JSON string directly and prefers a method
 * with a Sync suffix. Both run on the WebView's JavaScript thread rather than the main thread, so
 * reading the page URL hops to the main thread. Failures map to codes 10000 (unsupported), 10001
 * (missing param), 10004 (internal error) and 10005 (no permission).
 */
package com.wellebex.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.JSAPI.HSJSSyncResult;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页中的 hsbridge 对象（LightWebView 添加）：把 LightJSBridge.call / callSync 的 "模块.方法"
 * 路由到注册的插件类（见 ClassUtil），结果经 WellebexJSBridgeCallback 回到 LightJSBridge.callbackFromNative。
 */
public class WellebexJSBridge {
    private static final String TAG = "WellebexJSBridge";
    private Context mContext;
    /**
     * The WebView supplies the pageid, the page URL and the target of every callback created here.
     */
    private WebView mWebView;

    public WellebexJSBridge(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * 异步调用：LightJSBridge.call(action, params, cb)
     */
    @JavascriptInterface
    public void exec(String url, String action, String callbackId, String params) {
        LogUtils.d(TAG, "exec action = " + action + ",params=" + params);
        if (TextUtils.isEmpty(action)) {
            LogUtils.e(TAG, "param action is null");
            return;
        }
        String pageid = getPageId();
        // Takes the text after the last dot, so "a.b.c" calls method c; without a dot lastIndexOf
        // is -1 and the whole action is used, but such actions are rejected just below.
        String methodName = action.substring(action.lastIndexOf(".") + 1);
        // A new plugin instance is made for every call, so plugins carry no instance state from
        // one call to the next.
        Object instance = getPlugin(action);
        // The dot test must pass before hasPermission runs, because its substring would throw on
        // an action with no dot.
        if (instance == null || action.indexOf(".") <= 0) {
            new WellebexJSBridgeCallback(callbackId, mWebView).sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
            return;
        }
        /**
         * system.addSchemeListener 和 push.addEventListener
         * 按 pageid 存储回调，之后的事件由插件按 pageid 取回
         */
        IPluginCallback callback = null;
        // Only these two listener actions reuse a stored callback, so later events reach the JS
        // callbackId that registered them; with no pageid they fall back to a one-shot callback.
        if (pageid != null && (action.equals("system.addSchemeListener") || action.equals("push.addEventListener"))) {
            callback = HSJSCallbackManager.getInstance().getJSCallback(pageid, methodName, callbackId, mWebView);
        }
        if (callback == null) {
            callback = new WellebexJSBridgeCallback(callbackId, mWebView);
        }
        // Injected by reflection; for a plugin without setPluginCallback, invoke returns null,
        // which is ignored, and the call goes on.
        ClassManager.invoke(instance, "setPluginCallback", new Object[]{callback}, new Class[]{IPluginCallback.class});
        try {
            // Malformed params throw JSONException, which is reported as code 10000 with the
            // parser's message.
            JSONObject jsonObject = parseParams(params, pageid);
            // A probe only, whose result is discarded: a missing method throws
            // NoSuchMethodException here, before the permission check, so unknown methods report
            // 10000 rather than 10005.
            instance.getClass().getMethod(methodName, JSONObject.class);
            // Permission is checked against the URL the WebView has loaded, not the url argument
            // passed from JS.
            if (!hasPermission(getPageUrl(), action)) {
                callback.sendFailInfoJavascript(null, "10005", "无权限的API:" + "[" + action + "]");
                return;
            }
            // An exception from the plugin method comes back from ClassManager.invoke as a
            // RuntimeException and lands in the generic handler as code 10004.
            Object result = ClassManager.invoke(instance, methodName, new Object[]{jsonObject}, new Class[]{JSONObject.class});
            // 无返回值的方法调用成功时 ClassManager.invoke 返回 Boolean.TRUE，null 表示没能调用
            if (result == null) {
                callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
            }
        } catch (JSONException e) {
            callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
        } catch (Exception e) {
            LogUtils.e(TAG, "exec " + action + " failed: " + e);
            callback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 同步调用：LightJSBridge.callSync(action, params)，返回 {info, data} 的 JSON 文本
     */
    @JavascriptInterface
    public String execSync(String url, String action, String params) {
        LogUtils.d(TAG, "execSync action = " + action + ",params=" + params);
        HSJSSyncResult syncResult = new HSJSSyncResult();
        if (TextUtils.isEmpty(action)) {
            return syncResult.generateFailInfoString(null, "10001", "缺少必要的参数:[action]");
        }
        String methodName = action.substring(action.lastIndexOf(".") + 1);
        Object instance = getPlugin(action);
        if (instance == null || action.indexOf(".") <= 0) {
            return syncResult.generateFailInfoString(null, "10000", "不支持或未集成的API:" + action);
        }
        // 同步调用没有 callbackId，回调对象不会向页面发送结果
        ClassManager.invoke(instance, "setPluginCallback", new Object[]{new WellebexJSBridgeCallback(null, mWebView)}, new Class[]{IPluginCallback.class});
        try {
            // A missing pageid is fine here: parseParams then simply adds no pageid key.
            JSONObject jsonObject = parseParams(params, getPageId());
            // put overwrites, so issync and bundleurl always hold the bridge's values even if JS
            // sent keys with those names.
            jsonObject.put("issync", true);
            jsonObject.put("bundleurl", url);
            Method method;
            // For "a.b" it tries bSync(JSONObject) first and falls back to b(JSONObject); if both
            // are missing, the NoSuchMethodException reaches the outer handler as code 10000.
            try {
                method = instance.getClass().getMethod(methodName + "Sync", JSONObject.class);
            } catch (NoSuchMethodException e) {
                method = instance.getClass().getMethod(methodName, JSONObject.class);
            }
            if (!hasPermission(getPageUrl(), action)) {
                return syncResult.generateFailInfoString(null, "10005", "无权限的API:" + "[" + action + "]");
            }
            Object result = ClassManager.invoke(instance, method.getName(), new Object[]{jsonObject}, new Class[]{JSONObject.class});
            // Only a String counts as a result; void methods (Boolean.TRUE) and other types are
            // reported as unsupported, so sync plugins must return the finished JSON text.
            if (result instanceof String) {
                return (String) result;
            }
            return syncResult.generateFailInfoString(null, "10000", "不支持或未集成的API:" + action);
        } catch (JSONException e) {
            return syncResult.generateFailInfoString(null, "10000", "不支持或未集成的API:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            return syncResult.generateFailInfoString(null, "10000", "不支持或未集成的API:" + action);
        } catch (Exception e) {
            LogUtils.e(TAG, "execSync " + action + " failed: " + e);
            return syncResult.generateFailInfoString(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    private Object getPlugin(String action) {
        // A failure to resolve or to construct is logged and becomes null, which both callers
        // report as unsupported.
        String className = ClassUtil.getClassFromName(action);
        if (className == null) {
            LogUtils.e(TAG, "no class registered for " + action);
            return null;
        }
        return ClassManager.newInstance(ClassManager.getClass(className));
    }

    /**
     * 页面的 pageid 是 WebView 的 tag（WebGMUFragment、WebGmuActivity 设置）
     */
    private String getPageId() {
        // A null WebView or a tag that is not a String yields null, which turns off pageid
        // injection and listener storage.
        Object tag = mWebView != null ? mWebView.getTag() : null;
        return tag instanceof String ? (String) tag : null;
    }

    /**
     * 当前页面实际加载的地址（WebView 方法须在主线程调用）
     */
    private String getPageUrl() {
        if (mWebView == null) {
            return null;
        }
        // On the main thread already, the URL is read directly; posting and then blocking in get
        // here would wait forever.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return mWebView.getUrl();
        }
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return mWebView.getUrl();
            }
        });
        // The calling thread blocks until the main thread runs the task; an interrupt or failure
        // gives a null URL.
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            LogUtils.e(TAG, "get page url failed: " + e);
            return null;
        }
    }

    private JSONObject parseParams(String params, String pageid) throws JSONException {
        // JS may send an empty string or the literal text null or undefined; all three become an
        // empty object.
        params = TextUtils.isEmpty(params) || params.equals("null") || params.equals("undefined") ? "{}" : params;
        JSONObject jsonObject = new JSONObject(params);
        // A pageid sent by JS is kept; only a missing one is filled from the WebView tag.
        if (!TextUtils.isEmpty(pageid) && !jsonObject.has("pageid")) {
            jsonObject.put("pageid", pageid);
        }
        return jsonObject;
    }

    /**
     * 按模块名（第一个点之前）检查权限
     */
    private boolean hasPermission(String url, String action) {
        // For "a.b.c" the module is "a"; callers must already have checked that the first dot is
        // past index 0, or substring throws.
        return JSAPIManager.getInstance().requestAction(url, action.substring(0, action.indexOf(".")));
    }
}
