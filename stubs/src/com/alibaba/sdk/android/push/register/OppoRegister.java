package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Alibaba cloud push SDK's OPPO channel (not served): registering only logs.
 */
public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("PushSDK", "OPPO channel not available (" + appKey + ")");
    }
}
