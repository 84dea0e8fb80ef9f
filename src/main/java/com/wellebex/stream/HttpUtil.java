/*
 * Builds a user agent string from the device model, the Android release, a fixed framework
 * version, the device id and the screen size. It caches the result in a static field, so later
 * calls return the same text.
 */
package com.wellebex.stream;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;

/**
 * 组装UA
 *
 */
public class HttpUtil {

    /**
     * Null until the first call; the value is cached even when the id or screen part was skipped,
     * so those parts are not retried.
     */
    private static String sDefaultUA = null;

    public static String assembleUserAgent() {
        if (TextUtils.isEmpty(sDefaultUA)) {
            StringBuffer ua = new StringBuffer();
            ua.append("dev/" + android.os.Build.MODEL);
            ua.append(" sys/android");
            ua.append(" sysv/" + android.os.Build.VERSION.RELEASE);
            ua.append(" fwv/1.0.0");
            try {
                // If the id lookup throws, the whole " did/" token is left out, since the
                // concatenation runs before append.
                ua.append(" did/" + LightRequestHelper.getInstance().getDeviceUUID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                WindowManager wm = (WindowManager) HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Screen size in pixels, for example " rt/1080*1920".
                ua.append(" rt/" + dm.widthPixels + "*" + dm.heightPixels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ua.append(" (LightOS/Web)");
            sDefaultUA = ua.toString();
        }
        return sDefaultUA;
    }

}
