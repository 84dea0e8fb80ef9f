/*
 * Application whose class setup loads the native library "secidea-native" and passes this class
 * and the value 2 to NativeHelper.a. getInstance and onCreate have no Java body and are provided
 * natively.
 */
package com.wellebex.application.base;

import android.app.Application;

import com.secidea.helper.NativeHelper;

/**
 * application
 */
public class CommonApplication extends Application {
    private static CommonApplication mCommonApplication;

    static {
		System.loadLibrary("secidea-native");
		NativeHelper.a(CommonApplication.class, 2);
	}

    public native static CommonApplication getInstance();

    @Override
    public native void onCreate();
}
