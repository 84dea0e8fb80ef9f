// Stand-in for this app's Weex fork's ProgressWheel (not served): the player's buffering indicator, here the
// system indeterminate progress bar.
package org.apache.weex.ui.view.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressWheel extends ProgressBar {
    public ProgressWheel(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
