/*
 * Provides one shared executor that posts every runnable to the main thread's Looper, so callbacks
 * always run later on the UI thread and never inline, even when the caller is already on it.
 */
package com.wellebex.servicegmu.rpc.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 请求结果回调所在的线程：主线程
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    private final Executor mainExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    };

    public static Platform get() {
        return PLATFORM;
    }

    public Executor defaultCallbackExecutor() {
        return mainExecutor;
    }

    public void execute(Runnable runnable) {
        defaultCallbackExecutor().execute(runnable);
    }
}
