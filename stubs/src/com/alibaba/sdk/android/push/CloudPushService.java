package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Alibaba cloud push SDK (not served): the push service; see
 * noonesdk.PushServiceFactory for the in-memory implementation.
 */
public interface CloudPushService {
    /**
     * Only the device target exists here; the real interface also declares account and alias
     * targets.
     */
    int DEVICE_TARGET = 1;

    void setLogLevel(int level);

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

    void listTags(int target, CommonCallback callback);
}
