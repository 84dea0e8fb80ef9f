/*
 * Process-wide registry of LightJSAPICallback objects, keyed first by page id and then by method
 * name, that LightJSBridge uses for listener registrations it must find again later. The
 * four-argument getJSCallback creates or replaces an entry when both jsCallback and the instance
 * are given; the two-argument form only reads. A provider is created for a page on its first
 * lookup, even a read-only one, and this class has no code that removes entries.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;

import java.util.Hashtable;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

public class LightJSCallbackManager {
    private static LightJSCallbackManager mInstance;
    private static Hashtable<String, JSCallbackProvider> mCallBackTable = null;//用于存储 各个pageid对应LightJSAPICallback

    private LightJSCallbackManager() {

    }

    public static LightJSCallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightJSCallbackManager();
            // The static table is created only here, together with the singleton, so it exists
            // once getInstance has been called.
            mCallBackTable = new Hashtable<String, JSCallbackProvider>();
        }
        return mInstance;
    }

    public LightJSAPICallback getJSCallback(String pageid, String methodname){
        return getJSCallback(pageid ,methodname ,null ,null);
    }

    /**
     * Creates and stores a new callback, replacing any stored one, when both jsCallback and the
     * instance are given. Otherwise it returns the stored callback, so the two-argument overload
     * can return null.
     */
    public LightJSAPICallback getJSCallback(String pageid, String methodname, JSCallback jsCallback, WXSDKInstance mWXSDKInstance) {
        JSCallbackProvider provider;
        // Hashtable rejects null keys, so a null pageid makes containsKey throw
        // NullPointerException.
        if(!mCallBackTable.containsKey(pageid)){//当前pageid还未存储
            provider = new JSCallbackProvider(pageid);
            mCallBackTable.put(pageid,provider);
        }
        else {
            provider = mCallBackTable.get(pageid);
        }
        LightJSAPICallback callback = provider.getCallback(methodname);
        if(callback == null || (jsCallback != null && mWXSDKInstance != null)){
            if(jsCallback != null && mWXSDKInstance != null){
                callback = new LightJSAPICallback(jsCallback ,mWXSDKInstance);
                provider.addMethod(methodname, callback);
            }
        }
        return callback;
    }

    /**
     * 存储methodname 及对应的 LightJSAPICallback
     */
    public class JSCallbackProvider{
        private Hashtable<String, LightJSAPICallback> table = new Hashtable<String, LightJSAPICallback>();

        public JSCallbackProvider(String pageid){}

        public LightJSAPICallback getCallback(String methodname){
            return table.get(methodname);
        }

        public void addMethod(String methodname, LightJSAPICallback callback){
            // An empty method name or a null callback is dropped without notice, so a callback
            // returned by getJSCallback is not always the stored one.
            if(!TextUtils.isEmpty(methodname) && callback != null)
            table.put(methodname, callback);
        }
    }
}
