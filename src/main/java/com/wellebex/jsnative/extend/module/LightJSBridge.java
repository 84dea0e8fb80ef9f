/*
 * Weex module that sends a JavaScript call named like "group.method" to a native plugin object
 * through reflection. The action resolves to a class name: a fixed one for "head." actions,
 * otherwise one looked up by ClassUtil. An instance of that class is created, given a callback
 * wrapper, checked for a public method named after the last dot, and then invoked with the parsed
 * JSON arguments. Before the invocation, the permission for the group (the text before the first
 * dot) is checked against the page's bundle URL. Failures go back to JavaScript through a new
 * LightJSAPICallback with code 10000 (unsupported), 10005 (no permission) or 10004 (internal
 * error).
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;
import com.wellebex.plugin.ClassManager;
import com.wellebex.plugin.ClassUtil;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSBridge extends WXModule {
private String TAG="LightJSBridge";
    @JSMethod(uiThread = false)
    public void call(String action, String args, JSCallback jsCallback) {
        WXLogUtils.d(TAG,"call action = " + action + ",args=" + args);
        /**
         * 通过 action 获取 class
         *
         * 通过 class 获取具体对象
         *          新建 pluginCallback
         * 通过 args 生成 jsonobject
         */
        if (TextUtils.isEmpty(action)) {
            WXLogUtils.e(TAG,"param action is null");
            // An empty action returns without touching jsCallback, so the JavaScript side gets no
            // reply at all; the same is true when className below resolves to null.
            return;
        }

        String className = null;
        if(action.startsWith("head.")){
            className = "com.wellebex.jsnative.extend.module.HeadModule";
        }
        else {
            className = ClassUtil.getClassFromName(action);
        }
        if (className != null) {
            Class<?> clazz = ClassManager.getClass(className);
            if (clazz != null) {
                Object instance = null;
                String pageid = AppConfig.getConfig("jsnPageId");
                /**
                 * system.addSchemeListener 和 push.addEventListener
                 *使用pageid变量获取存储的LightJSAPICallback对象
                 */
                instance  = ClassManager.newInstance(clazz);
                // Takes the text after the last dot: "system.addSchemeListener" gives
                // "addSchemeListener". An action with no dot gives the whole string, because
                // lastIndexOf returns -1 and -1 + 1 is 0.
                String methodName = action.substring(action.lastIndexOf(".") + 1);
                // These two listener actions keep one callback per pageid and method; registering
                // again replaces it, so later events reach the newest callback. With no pageid the
                // call gets a plain callback.
                if(pageid != null && (action.equals("system.addSchemeListener")||action.equals("push.addEventListener"))){
                    ClassManager.invoke(instance, "setPluginCallback", new Object[]{LightJSCallbackManager.getInstance().getJSCallback(pageid, methodName ,jsCallback ,mWXSDKInstance)}, new Class[]{IPluginCallback.class});
                }
                else {
                    ClassManager.invoke(instance, "setPluginCallback", new Object[]{new LightJSAPICallback(jsCallback ,mWXSDKInstance)}, new Class[]{IPluginCallback.class});
                }
                try {
                    // Empty args, or the literal text "null", become an empty object so that the
                    // JSONObject constructor does not throw.
                    args = TextUtils.isEmpty(args) || args.equals("null") ? "{}" : args;
                    JSONObject jsonObject = new JSONObject(args);

                /*  调入原生插件中  */
                    if (!TextUtils.isEmpty(pageid)) {
                        // The page id from AppConfig is added to every argument object when
                        // present, so plugins receive it without the JavaScript side sending it.
                        jsonObject.put("pageid", pageid);
                    }
                    // A failed instantiation is answered as an unsupported API before any
                    // reflection on the instance's class.
                    if (instance == null || methodName == null) {
                        LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                        callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                        return;
                    }

                    Class<?> instanceClass = instance.getClass();
                    // Only checks that a public one-argument JSONObject method exists. A missing
                    // method throws NoSuchMethodException, which is answered below with code
                    // 10000.
                    instanceClass.getMethod(methodName,
                            JSONObject.class);

                    // The permission key is the group: for "push.addEventListener" it is "push".
                    // An action without a dot makes substring(0, -1) throw, and the generic catch
                    // answers that with code 10004.
                    boolean hasPermission = JSAPIManager.getInstance().requestAction(mWXSDKInstance.getBundleUrl(), action.substring(0, action.indexOf(".")));
                    if(!hasPermission){
                        LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                        callback.sendFailInfoJavascript(null, "10005", "无权限的API:"+"["+action+"]");
                        return;
                    }


                    Object result = ClassManager.invoke(instance, methodName, new Object[]{jsonObject},
                            new Class[]{JSONObject.class});
                    //当result为null，应该有回调
                    if (result == null){
                        // Only a null return is treated as failure; any other return value is not
                        // sent back from here.
                        LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                        callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                        return;
                    }

                } catch (JSONException e) {
                    LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                    // Here the parser's message, not the action, goes into the error text.
                    callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + e.getMessage());
                } catch (NoSuchMethodException e) {
                    LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                    callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
                } catch (Exception e) {
                    LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                    // Any other exception raised in the try block becomes code 10004 and carries
                    // the exception message.
                    callback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            } else {
                // The class name resolved, but ClassManager returned no class for it.
                LightJSAPICallback callback = new LightJSAPICallback(jsCallback, mWXSDKInstance);
                callback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:" + action);
            }
        }
    }

}
