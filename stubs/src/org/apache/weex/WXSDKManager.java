// Stand-in for the Weex SDK (org.apache.weex, not served): holds the adapters, the live instances and the
// render manager.
package org.apache.weex;

import android.os.Handler;
import android.os.Looper;

import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.ui.WXRenderManager;

import java.util.HashMap;
import java.util.Map;

public class WXSDKManager {
    private static WXSDKManager sManager;
    private final WXRenderManager mRenderManager = new WXRenderManager();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXSDKInstance> mInstances = new HashMap<>();
    private InitConfig mConfig = new InitConfig();
    private IActivityNavBarSetter mNavBarSetter;

    public static synchronized WXSDKManager getInstance() {
        if (sManager == null) {
            sManager = new WXSDKManager();
        }
        return sManager;
    }

    void setInitConfig(InitConfig config) {
        mConfig = config == null ? new InitConfig() : config;
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return mConfig.jsExceptionAdapter;
    }

    void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        mNavBarSetter = setter;
    }

    public IActivityNavBarSetter getActivityNavBarSetter() {
        return mNavBarSetter;
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        // Posts the runnable as given to a main-looper Handler, where the Weex SDK first wraps it
        // so that an exception it throws is caught.
        mUiHandler.postDelayed(runnable, delayMillis);
    }

    void putInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(String instanceId) {
        mInstances.remove(instanceId);
        mRenderManager.removeRenderStatement(instanceId);
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return mInstances.get(instanceId);
    }
}
