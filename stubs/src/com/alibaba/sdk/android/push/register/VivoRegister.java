package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Alibaba cloud push SDK's vivo channel (not served): registering only logs.
 */
public class VivoRegister {
    public static void register(Context context) {
        Log.i("PushSDK", "vivo channel not available");
    }
}
