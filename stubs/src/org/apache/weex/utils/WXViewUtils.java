// Stand-in for the Weex SDK (org.apache.weex, not served).
package org.apache.weex.utils;

import android.content.res.Resources;

import org.apache.weex.WXEnvironment;

public class WXViewUtils {
    private static Resources resources() {
        return WXEnvironment.getApplication() != null ? WXEnvironment.getApplication().getResources()
                : Resources.getSystem();
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * resources().getDisplayMetrics().density + 0.5f);
    }
}
