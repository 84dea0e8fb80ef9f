/*
 * Lazily creates one shared manager that forwards each crash service call to a delegate. The
 * constructor loads HLCrashServiceImpl by name, so a missing or unloadable class only logs an
 * error and leaves the delegate null; every forwarding method then does nothing instead of
 * throwing. setCrashAction can swap in another implementation at any time, and later calls go to
 * it.
 */
package com.wellebex.gmubase.crash;

import android.content.Context;
import android.util.Log;

/**
 * 这是一个单例，用来对Crash第三方SDK的管理和使用
 */

public class LightCrashManager implements HLCrashServiceInterface{
    private static LightCrashManager _crashManager = null;
    private static final String TAG = "LightCrashManager";
    private HLCrashServiceInterface crashAction;

    private LightCrashManager(){
        Class<?> cls;
        try {
            cls = Class.forName("com.wellebex.gmubase.crash.HLCrashServiceImpl");
            // Needs a public no-argument constructor, and the loaded class must implement
            // HLCrashServiceInterface for the cast to succeed.
            crashAction = (HLCrashServiceInterface)cls.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LightCrashManager:ClassNotFoundException- ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "LightCrashManager:IllegalAccessException- ", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "LightCrashManager:InstantiationException- ", e);
        }
    }

    public static LightCrashManager getInstance(){
        // Created on the first call; later calls return the same object.
        if(_crashManager == null) {
            _crashManager = new LightCrashManager();
        }
        return _crashManager;
    }

    public HLCrashServiceInterface getCrashAction() {
        return crashAction;
    }

    public void setCrashAction(HLCrashServiceInterface crashAction) {
        // Passing null turns every forwarding method into a no-op.
        this.crashAction = crashAction;
    }


    @Override
    public void initServiceWithAppkey(Context context, String appkey, String serviceURL) {
        // Each forwarding method checks for null the same way, so calls made while no delegate
        // exists are dropped, not queued.
        if (crashAction != null) {
            crashAction.initServiceWithAppkey(context, appkey, serviceURL);
        }
    }

    @Override
    public void resetServiceWithAppkey(Context context, String appkey, String serviceURL) {
        if (crashAction != null) {
            crashAction.resetServiceWithAppkey(context, appkey, serviceURL);
        }
    }

    @Override
    public void setUserInfo(CrashUserInfo userInfo) {
        if (crashAction != null) {
            crashAction.setUserInfo(userInfo);
        }
    }

    @Override
    public void setCustomValue(String key, String value) {
        if (crashAction != null) {
            crashAction.setCustomValue(key, value);
        }
    }

    @Override
    public void reportException(Exception exception) {
        if (crashAction != null) {
            crashAction.reportException(exception);
        }
    }

    @Override
    public void reportError(Error error) {
        if (crashAction != null) {
            crashAction.reportError(error);
        }
    }
}
