package com.wellebex.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 由 JS 的 action（"模块.方法"）找到实现它的插件类名。
 * 注册方式是字符串资源：jsapi_模块_方法 优先，其次 jsapi_模块，值为类的全名。
 */
public class ClassUtil {

    public static String getClassFromName(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        Context context = HybridCore.getInstance() != null ? HybridCore.getInstance().getContext() : null;
        if (context == null) {
            return null;
        }
        String className = getString(context, "jsapi_" + action.replace('.', '_'));
        int dot = action.indexOf('.');
        if (className == null && dot > 0) {
            className = getString(context, "jsapi_" + action.substring(0, dot));
        }
        return className;
    }

    private static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        String value = context.getString(id);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
