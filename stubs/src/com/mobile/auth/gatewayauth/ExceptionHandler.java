package com.mobile.auth.gatewayauth;

import android.util.Log;

/**
 * Stand-in for the number-auth SDK (not served): logs an exception the SDK caught.
 */
public class ExceptionHandler {
    public static void handle(Throwable e) {
        Log.e("AuthSDK", "exception", e);
    }
}
