/*
 * Ties debug-only behaviour to whether the installed app is debuggable, read through the shared
 * HybridCore context.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * Debug build switches: in a debuggable build the JSAPI permission gate is on.
 */
public class DebugTool {

    public static boolean isDebug() {
        Context context = HybridCore.getInstance().getContext();
        // Before HybridCore holds a context this reports false, so the switch stays off.
        return context != null && BaseTool.isApkDebugable(context);
    }

    /** The global switch of a debug build: nothing outside a debuggable build turns it on. */
    public static boolean isDebugGlobalJSAPIPermissionSwitch() {
        return isDebug();
    }
}
