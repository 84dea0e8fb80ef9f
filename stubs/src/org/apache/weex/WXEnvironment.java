// Stand-in for the Weex SDK (org.apache.weex, not served): process-wide settings of the engine.
package org.apache.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    static Application sApplication;
    public static boolean sRemoteDebugMode = false;
    public static boolean sDebugServerConnectable = false;
    public static String sRemoteDebugProxyUrl = "";

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isApkDebugable() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
