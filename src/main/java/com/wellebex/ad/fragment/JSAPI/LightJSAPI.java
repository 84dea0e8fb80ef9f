/*
 * Keeps one process-wide plugin callback in a static field, which each call to setPluginCallback
 * replaces.
 */
package com.wellebex.ad.fragment.JSAPI;

import com.wellebex.JSAPI.IPluginCallback;

public class LightJSAPI {
    private static IPluginCallback mPluginCallback = null;
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }
}
