package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Alibaba cloud push SDK's Xiaomi channel (not served): there is no vendor
 * channel here, so registering only logs.
 */
public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("PushSDK", "Xiaomi channel not available (" + appId + ")");
    }
}
