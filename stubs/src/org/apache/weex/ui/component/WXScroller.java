// Stand-in for the Weex SDK (org.apache.weex, not served): the "scroller" container, here a horizontal
// scroll view; followedHorizontalScroll is this app's fork's member and scrolls it to the offset.
package org.apache.weex.ui.component;

import android.content.Context;
import android.widget.HorizontalScrollView;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public class WXScroller extends WXVContainer<HorizontalScrollView> {
    public WXScroller(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected HorizontalScrollView initComponentHostView(Context context) {
        return new HorizontalScrollView(context);
    }

    public void followedHorizontalScroll(float offset) {
        if (getHostView() != null) {
            getHostView().scrollTo((int) offset, getHostView().getScrollY());
        }
    }
}
