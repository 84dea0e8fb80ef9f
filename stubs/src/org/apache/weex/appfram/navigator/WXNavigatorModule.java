// Stand-in for the Weex SDK (org.apache.weex, not served): the SDK's navigator, which hands push/pop to the
// IActivityNavBarSetter set on WXSDKEngine.
package org.apache.weex.appfram.navigator;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKManager.getInstance().getActivityNavBarSetter();
        // When no setter takes a push, this stub only reports WX_FAILED, while the Weex SDK falls
        // back to opening the URL itself.
        boolean ok = setter != null && setter.push(param);
        if (callback != null) {
            callback.invoke(ok ? "WX_SUCCESS" : "WX_FAILED");
        }
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKManager.getInstance().getActivityNavBarSetter();
        boolean ok = setter != null && setter.pop(param);
        if (callback != null) {
            callback.invoke(ok ? "WX_SUCCESS" : "WX_FAILED");
        }
    }
}
