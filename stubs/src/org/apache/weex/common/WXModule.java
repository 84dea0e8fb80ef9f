// Stand-in for the Weex SDK (org.apache.weex, not served): the base of native modules a page calls.
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WXModule {
    private static final Map<String, WXModule> sGlobalModules = new HashMap<>();

    public WXSDKInstance mWXSDKInstance;
    private final Map<String, List<JSCallback>> mEvents = new HashMap<>();

    /** A page listens for an event this module fires (see WXSDKInstance.fireModuleEvent). */
    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        // This stub's listener takes a JSCallback, while the Weex SDK's addEventListener takes a
        // callback id String and an options map.
        List<JSCallback> list = mEvents.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            mEvents.put(eventName, list);
        }
        list.add(callback);
    }

    public List<JSCallback> getEventCallbacks(String eventName) {
        List<JSCallback> list = mEvents.get(eventName);
        return list == null ? Collections.<JSCallback>emptyList() : list;
    }

    /** The one shared object of a module registered as global; it serves the instance that calls it. */
    public static synchronized WXModule globalModule(String moduleName, WXSDKInstance instance) throws Exception {
        WXModule module = sGlobalModules.get(moduleName);
        Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
        if (module == null || module.getClass() != clazz) {
            module = clazz.newInstance();
            sGlobalModules.put(moduleName, module);
        }
        module.mWXSDKInstance = instance;
        return module;
    }
}
