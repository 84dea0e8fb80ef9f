// Stand-in for the Weex SDK (org.apache.weex, not served). It runs no JavaScript: it keeps the Application,
// the adapters, and the components and modules registered by name, so pages rendered by WXSDKInstance
// and calls through bridge.WXModuleManager find them.
package org.apache.weex;

import android.app.Application;
import android.content.Context;

import org.apache.weex.appfram.globalevent.WXGlobalEventModule;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.common.WXException;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXDiv;
import org.apache.weex.ui.component.WXScroller;
import org.apache.weex.ui.component.WXWeb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WXSDKEngine {
    private static final Map<String, String> sCustomOptions = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Set<String> sGlobalModules = new HashSet<>();

    static {
        // The SDK's own components and modules that pages of this app use.
        sComponents.put("div", WXDiv.class);
        sComponents.put("scroller", WXScroller.class);
        sComponents.put("web", WXWeb.class);
        sModules.put("globalEvent", WXGlobalEventModule.class);
    }

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
    }

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("registerComponent: type and class are required");
        }
        sComponents.put(type, clazz);
        return true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, moduleClass, false);
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass, boolean global) throws WXException {
        if (moduleName == null || moduleClass == null) {
            throw new WXException("registerModule: name and class are required");
        }
        sModules.put(moduleName, moduleClass);
        if (global) {
            sGlobalModules.add(moduleName);
        } else {
            sGlobalModules.remove(moduleName);
        }
        return true;
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static boolean isGlobalModule(String moduleName) {
        return sGlobalModules.contains(moduleName);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        WXSDKManager.getInstance().setActivityNavBarSetter(setter);
    }

    /** Reloads the engine; with no JS framework here, the registrations simply stay. */
    public static void reload(Context context, boolean remoteDebug) {
        WXEnvironment.sRemoteDebugMode = remoteDebug;
    }
}
