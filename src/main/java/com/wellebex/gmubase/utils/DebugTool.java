package com.wellebex.gmubase.utils;

import android.content.Context;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * Debug build switches. In a debuggable build the JSAPI permission gate is on; the application
 * meta-data DEBUG_GLOBAL_JSAPI_PERMISSION_SWITCH (boolean) turns it on in a debuggable build too.
 */
public class DebugTool {

    private static final String META_GLOBAL_JSAPI_PERMISSION_SWITCH = "DEBUG_GLOBAL_JSAPI_PERMISSION_SWITCH";

    public static boolean isDebug() {
        Context context = HybridCore.getInstance().getContext();
        return context != null && BaseTool.isApkDebugable(context);
    }

    public static boolean isDebugGlobalJSAPIPermissionSwitch() {
        Context context = HybridCore.getInstance().getContext();
        if (context == null || !BaseTool.isApkDebugable(context)) {
            return false;
        }
        return "true".equals(BaseTool.getApplicationMetaData(context, META_GLOBAL_JSAPI_PERMISSION_SWITCH, "boolean"));
    }
}
