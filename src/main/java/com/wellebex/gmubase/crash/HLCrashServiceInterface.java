/*
 * A crash service is set up by initServiceWithAppkey and set up again by resetServiceWithAppkey.
 * Exceptions and errors are reported through separate methods.
 */
package com.wellebex.gmubase.crash;

import android.content.Context;

/**
 * Description: crash统计服务接口
 */
public interface HLCrashServiceInterface {

    void initServiceWithAppkey(Context context, String appkey, String serviceURL);

    void resetServiceWithAppkey(Context context, String appkey, String serviceURL);

    void setUserInfo(CrashUserInfo crashUserInfo);

    void setCustomValue(String key, String value);

    void reportException(Exception exception);

    void reportError(Error error);
}
