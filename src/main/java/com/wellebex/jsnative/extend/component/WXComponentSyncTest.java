/*
 * Uses a plain placeholder View as the host view and exposes getText. Because of uiThread=false,
 * getText runs on the calling JS thread, not the UI thread. It returns a map holding the
 * component's ref and the name of the thread that served the call, so a page can check which
 * thread answered.
 */
package com.wellebex.jsnative.extend.component;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

/**
 * The "synccomponent" test component: a plain view with a method a page calls synchronously, off
 * the UI thread, that returns its answer directly.
 */
public class WXComponentSyncTest extends WXComponent<View> {

    public WXComponentSyncTest(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return new View(context);
    }

    @JSMethod(uiThread = false)
    public Map<String, Object> getText() {
        Map<String, Object> result = new HashMap<>();
        result.put("ref", getRef());
        // The thread name shows which thread actually ran this method.
        result.put("thread", Thread.currentThread().getName());
        return result;
    }
}
