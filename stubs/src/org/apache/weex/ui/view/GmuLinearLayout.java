// Stand-in for this app's Weex fork (not served): the horizontal layout that hosts picker wheels.
package org.apache.weex.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

public class GmuLinearLayout extends LinearLayout {
    public GmuLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
