// Stand-in for this app's Weex fork's PlayerUtils (not served): a play time as mm:ss, or hh:mm:ss from an hour on.
package org.apache.weex.ui.view.video.utils;

import java.util.Locale;

public class PlayerUtils {
    public static String converLongTimeToStr(long time) {
        long seconds = time / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
