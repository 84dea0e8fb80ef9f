/*
 * On devices below API 21 where the install flag is not yet set, the main process starts
 * LoadDexActivity. It then polls a shared preference until installFinish sets the flag or a minute
 * passes, and only after that installs MultiDex itself. Other processes skip the wait. The
 * preference file is opened in multi-process mode, so a flag written by another process becomes
 * visible here.
 */
package com.wellebex.application.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;

import java.io.FileInputStream;
import java.io.IOException;

import com.wellebex.hybrid.app.SingletonManagerApplication;

/**
 * 支持 MultiDex 的 Application：虚拟机不支持 MultiDex 时，首次启动由 LoadDexActivity 在界面中安装 dex，
 * 安装完成后调用 installFinish 记录，主进程等待该记录后继续启动
 */
public class SingletonManagerMultiDexApplication extends SingletonManagerApplication {
    private static final String PREF_NAME = "multidex";
    private static final String KEY_INSTALLED = "dex_installed";
    /**
     * Upper bound, in milliseconds, on how long startup blocks waiting for the flag.
     */
    private static final long WAIT_TIMEOUT = 60 * 1000;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // LoadDexActivity 所在的进程不等待，由它安装 dex
        if (needWait(base) && isMainProcess(base)) {
            waitForDexInstall(base);
        }
        MultiDex.install(this);
    }

    /**
     * LoadDexActivity 安装 dex 完成后调用
     */
    public void installFinish(Context context) {
        // commit writes synchronously, so the flag is stored before this returns and the polling
        // loop can see it.
        prefs(context).edit().putBoolean(KEY_INSTALLED, true).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    private boolean needWait(Context context) {
        // 5.0 及以上虚拟机原生支持 MultiDex
        return Build.VERSION.SDK_INT < 21 && !prefs(context).getBoolean(KEY_INSTALLED, false);
    }

    private static boolean isMainProcess(Context context) {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            // cmdline holds the process name followed by NUL bytes; trim strips them because NUL
            // sorts below space, so the main process reads exactly its package name.
            String name = n > 0 ? new String(buf, 0, n).trim() : "";
            return context.getPackageName().equals(name);
        } catch (IOException e) {
            // If the name cannot be read, the process is treated as main and therefore waits.
            return true;
        }
    }

    private void waitForDexInstall(Context context) {
        Intent intent = new Intent(context, LoadDexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        long start = System.currentTimeMillis();
        // Polls every 200 ms, and needWait rereads the preference each time. An interrupt ends the
        // wait early; MultiDex.install still runs afterwards.
        while (needWait(context) && System.currentTimeMillis() - start < WAIT_TIMEOUT) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
