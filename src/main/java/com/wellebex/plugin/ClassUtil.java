/*
 * Resolves the class name that implements a JS action, returning null when neither the runtime map
 * nor the resources give a non-empty value.
 */
package com.wellebex.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.util.HashMap;

/**
 * 由 JS 的 action（"模块.方法"）找到实现它的插件类名。
 * 先查 GmuManager.registJSAPI 注册的模块（"模块.方法" 优先，其次 "模块"），
 * 再查字符串资源：jsapi_模块_方法 优先，其次 jsapi_模块，值为类的全名。
 */
public class ClassUtil {

    public static String getClassFromName(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (HybridCore.getInstance() == null) {
            return null;
        }
        int dot = action.indexOf('.');
        // For "a.b.c" the module is "a"; with no dot, or a dot at index 0, the whole action is
        // treated as the module.
        String module = dot > 0 ? action.substring(0, dot) : action;
        HashMap customMap = GmuManager.getInstance().getJSAPIMap();
        if (customMap != null) {
            // An exact action key wins even when its value is empty or not a String; the module
            // key in the map is then not tried, and lookup moves on to resources.
            Object className = customMap.containsKey(action) ? customMap.get(action) : customMap.get(module);
            if (className instanceof String && !TextUtils.isEmpty((String) className)) {
                return (String) className;
            }
        }
        Context context = HybridCore.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // Every dot becomes an underscore: "a.b.c" looks up jsapi_a_b_c, then falls back to
        // jsapi_a.
        String className = getString(context, "jsapi_" + action.replace('.', '_'));
        // Without a dot the action already is the module, so the second lookup would only repeat
        // the first.
        if (className == null && dot > 0) {
            className = getString(context, "jsapi_" + module);
        }
        return className;
    }

    private static String getString(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists; empty values are folded into null,
        // so callers test one case only.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        String value = context.getString(id);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
