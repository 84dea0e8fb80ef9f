// Stand-in for the GCanvas Weex plugin (not served): the "canvas" component, here an empty view.
package com.taobao.gcanvas.bridges.weex;

import android.content.Context;
import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

public class WXGCanvasWeexComponent extends WXComponent<View> {
    public WXGCanvasWeexComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return new View(context);
    }
}
