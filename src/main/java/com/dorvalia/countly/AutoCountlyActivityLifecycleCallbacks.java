/*
 * Hooks every activity of the application for automatic tracking. On each resume, the window's
 * callback is swapped for a dynamic proxy that reports touches to AutoCountly and then forwards
 * every call to the activity's own callback. Resume and pause themselves are forwarded to
 * AutoCountly, and the other lifecycle steps do nothing.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 自动埋点的 Activity 生命周期回调：resume/pause 交给 AutoCountly，并包装 Window.Callback，
 * 让触摸事件经过 AutoCountly.dispatchTouchEvent
 */
public class AutoCountlyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Wrapping runs before AutoCountly sees the resume, and it repeats on every resume. The
        // proxy check in wrapWindowCallback turns those repeats into no-ops.
        wrapWindowCallback(activity);
        AutoCountly.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AutoCountly.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static void wrapWindowCallback(final Activity activity) {
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        final Window.Callback original = window.getCallback();
        // A callback that is already a proxy class is left as it is, so proxies never nest and one
        // touch is never reported twice.
        if (original == null || Proxy.isProxyClass(original.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The touch is reported before the original callback handles it, whatever
                        // the original then returns.
                        if ("dispatchTouchEvent".equals(method.getName()) && args != null && args.length == 1) {
                            AutoCountly.getInstance().dispatchTouchEvent(activity, (MotionEvent) args[0]);
                        }
                        try {
                            return method.invoke(original, args);
                        } catch (InvocationTargetException e) {
                            // Rethrowing the cause passes the callback's own exception up instead
                            // of the reflection wrapper.
                            throw e.getCause();
                        }
                    }
                }));
    }
}
