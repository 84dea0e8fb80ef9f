// Stand-in for the Weex SDK (org.apache.weex, not served): the plain "div" container, a vertical layout.
package org.apache.weex.ui.component;

import android.content.Context;
import android.widget.LinearLayout;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public class WXDiv extends WXVContainer<LinearLayout> {
    public WXDiv(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected LinearLayout initComponentHostView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
}
