/*
 * Lets JavaScript move the scroller with the given component ref in this Weex instance by a
 * horizontal offset; a ref that resolves to nothing, or to a component other than a WXScroller, is
 * ignored.
 */
package com.wellebex.jsnative.extend.module;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXScroller;

public class ScrollViewModule extends WXModule {

    @JSMethod(uiThread = true)
    public void followedHorizontalScroll(String ref, float offset){
        WXComponent scrollview = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        if(scrollview instanceof WXScroller){
            ((WXScroller) scrollview).followedHorizontalScroll(offset);
        }
    }
}
