/*
 * Applies the immersive status bar setup by API level. From Lollipop, layout extends under the
 * status bar and the window draws the bar background in the given colour; on KitKat only the
 * translucent status flag is set. It then turns off fitsSystemWindows on the first child of
 * content, so that child is not padded down below the status bar.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：页面内容延伸到状态栏下方，状态栏背景为给定颜色（0 为透明），
 * 由页面自己的状态栏占位视图（BaseLayout）着色
 */
public class SystemBarSetting {

    public static void setSystemBar(Activity activity, View content, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // While translucent status is set, setStatusBarColor has no effect, so the flag is
            // cleared before the bar background is drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(color);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            ((ViewGroup) content).getChildAt(0).setFitsSystemWindows(false);
        }
    }
}
