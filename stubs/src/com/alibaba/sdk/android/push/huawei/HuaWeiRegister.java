package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Alibaba cloud push SDK's Huawei channel (not served): registering only logs.
 */
public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("PushSDK", "Huawei channel not available");
    }
}
