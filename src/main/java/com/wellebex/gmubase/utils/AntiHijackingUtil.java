package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Warns the user when the app goes to the background without one of its own pages coming back,
 * i.e. when another app may be covering it. Off until setEnable(true).
 */
public class AntiHijackingUtil {

    private static final long NOTICE_DELAY = 1000;
    private static AntiHijackingUtil instance;
    private static boolean sEnable = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingNotice;

    private AntiHijackingUtil() {
    }

    public static synchronized AntiHijackingUtil getInstance() {
        if (instance == null) {
            instance = new AntiHijackingUtil();
        }
        return instance;
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    /** Called when a page pauses: the notice shows unless a page resumes before the delay. */
    public void alertNoticeDelayed(Activity activity) {
        if (!sEnable || activity == null) {
            return;
        }
        cancelNotice();
        final Context appContext = activity.getApplicationContext();
        mPendingNotice = new Runnable() {
            @Override
            public void run() {
                mPendingNotice = null;
                Toast.makeText(appContext, getAppName(appContext) + "已进入后台运行，请注意操作安全", Toast.LENGTH_LONG).show();
            }
        };
        mHandler.postDelayed(mPendingNotice, NOTICE_DELAY);
    }

    /** Called when a page resumes. */
    public void cancelNotice() {
        if (mPendingNotice != null) {
            mHandler.removeCallbacks(mPendingNotice);
            mPendingNotice = null;
        }
    }

    private static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
