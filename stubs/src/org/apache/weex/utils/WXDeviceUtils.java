// Stand-in for the Weex SDK (org.apache.weex, not served): no device here resizes pages automatically.
package org.apache.weex.utils;

import android.content.Context;

public class WXDeviceUtils {
    public static boolean isAutoResize(Context context) {
        return false;
    }
}
