/*
 * Static helpers: a colour selector that shows one colour while pressed and another otherwise, and
 * the app's version name read from the package manager through the Context held by HybridCore.
 */
package com.wellebex.megmu.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * "我的"页面工具方法
 */
public class Tool {

    /**
     * 按下时显示高亮色，其余状态显示普通色
     */
    public static StateListDrawable createSelector(int normalColor, int highLightColor) {
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
        ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);
        // Order matters here: StateListDrawable uses the first state set that matches, so the
        // pressed+enabled entry must come before the enabled-only one, or it would never show.
        selector.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, highLightDrawable);
        selector.addState(new int[] { android.R.attr.state_enabled },
                normalColorDrawable);
        // An empty state set matches every state, so disabled views also get the normal colour.
        selector.addState(new int[] {}, normalColorDrawable);
        return selector;
    }

    /**
     * 应用版本名（versionName），取不到时返回空串
     */
    public static String getVersionName() {
        // Relies on HybridCore already holding a Context, and looks up the app's own package by
        // name.
        Context context = HybridCore.getInstance().getContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, so callers always get a
            // non-null string, empty at worst.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Tool", "getVersionName: " + e.getMessage());
            return "";
        }
    }
}
