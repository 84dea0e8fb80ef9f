package com.mobile.auth.log;

import android.util.Log;

/**
 * Stand-in for the number-auth SDK (not served): error log.
 */
public class Logger {
    public static void logError(String msg) {
        Log.e("AuthSDK", String.valueOf(msg));
    }
}
