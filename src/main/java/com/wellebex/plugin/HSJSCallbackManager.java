/*
 * Keeps one bridge callback per page id and method name in a two-level table, so events that
 * arrive after the original call can still reach the page that registered. Registering and looking
 * up go through the same synchronized getJSCallback: a callback id with a WebView creates and
 * stores a callback, while nulls only read. removeJSCallbacks drops the page's entries that belong
 * to one WebView and prunes the page's table once it is empty. The table is touched only inside
 * synchronized methods of the single instance.
 */
package com.wellebex.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 按 pageid 保存持续回调的 WellebexJSBridgeCallback（如 system.addSchemeListener、push.addEventListener），
 * 每个 pageid 下按方法名各存一个，之后的事件由插件按 pageid 和方法名取回。
 */
public class HSJSCallbackManager {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads calling it first
     * still share one instance.
     */
    private static HSJSCallbackManager mInstance;
    /**
     * Outer key is the pageid, inner key the method name; Hashtable rejects null keys, which is
     * why null pageid and empty method names are turned away first.
     */
    private Hashtable<String, Hashtable<String, WellebexJSBridgeCallback>> mCallBackTable =
            new Hashtable<String, Hashtable<String, WellebexJSBridgeCallback>>();

    private HSJSCallbackManager() {
    }

    public static synchronized HSJSCallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSJSCallbackManager();
        }
        return mInstance;
    }

    public WellebexJSBridgeCallback getJSCallback(String pageid, String methodname) {
        // Passing null for both callbackId and webView makes this a pure lookup that never stores
        // anything.
        return getJSCallback(pageid, methodname, null, null);
    }

    /**
     * 给了 callbackId 和 webView 就新建并保存（替换已存的）；否则返回已存的回调，没有时返回 null。
     */
    public synchronized WellebexJSBridgeCallback getJSCallback(String pageid, String methodname, String callbackId, WebView webView) {
        // An empty pageid is not rejected and is used as an ordinary key.
        if (pageid == null || TextUtils.isEmpty(methodname)) {
            return null;
        }
        Hashtable<String, WellebexJSBridgeCallback> table = mCallBackTable.get(pageid);
        // A plain lookup for an unknown pageid also leaves an empty inner table behind; a later
        // removeJSCallbacks for that pageid removes it.
        if (table == null) {
            table = new Hashtable<String, WellebexJSBridgeCallback>();
            mCallBackTable.put(pageid, table);
        }
        WellebexJSBridgeCallback callback = table.get(methodname);
        // Both values are needed to register, and a new registration replaces the stored one for
        // that method, so only the newest callback id receives later events.
        if (callbackId != null && webView != null) {
            callback = new WellebexJSBridgeCallback(callbackId, webView);
            table.put(methodname, callback);
        }
        return callback;
    }

    /**
     * 页面关闭时移除它的 WebView 在 pageid 下保存的回调，pageid 下不再有回调时一并移除。
     */
    public synchronized void removeJSCallbacks(String pageid, WebView webView) {
        Hashtable<String, WellebexJSBridgeCallback> table = pageid == null ? null : mCallBackTable.get(pageid);
        if (table == null) {
            return;
        }
        // Removing through the iterator is what lets entries be dropped while walking the table's
        // values.
        Iterator<WellebexJSBridgeCallback> it = table.values().iterator();
        while (it.hasNext()) {
            // The WebView is compared by identity, so callbacks registered under the same pageid
            // by a different WebView are kept.
            if (it.next().mWeakRefWebView.get() == webView) {
                it.remove();
            }
        }
        if (table.isEmpty()) {
            mCallBackTable.remove(pageid);
        }
    }
}
