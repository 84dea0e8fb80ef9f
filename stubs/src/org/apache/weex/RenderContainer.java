// Stand-in for the Weex SDK (org.apache.weex, not served): the view a page's root view is put in.
package org.apache.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
