// Stand-in for the Weex SDK (org.apache.weex, not served): lets a page listen for global events
// (WXSDKInstance.fireGlobalEventCallback).
package org.apache.weex.appfram.globalevent;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {
    @Override
    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        mWXSDKInstance.addEventListener(eventName, callback);
    }
}
