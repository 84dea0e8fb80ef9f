package com.mobile.auth.log;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the number-auth SDK (not served): the SDK's event log (1002 request sent, 1003
 * success, 1004 gateway error, 1005 timeout), written to the Android log.
 */
public class EventReporter {
    public static void report(Context context, String code, String extra) {
        Log.i("AuthSDK", "event " + code + " " + extra);
    }
}
