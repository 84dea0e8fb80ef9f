/*
 * Static helpers for the system bars: they set or clear the light status bar flag on an activity's
 * decor view, and they read the status and navigation bar heights from the platform's own
 * dimension resources.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * Status bar and navigation bar helpers.
 */
public class StatusBarUitl {

    /**
     * Colour of the status bar text and icons: Color.BLACK gives dark content (light status bar),
     * any other value light content.
     */
    public static void setStatusTextColor(int style, Activity activity) {
        // The light status bar flag exists only from API 23 (M), so older devices and a null
        // activity are left unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starting from the current flags keeps the system UI bits set elsewhere; only the light
        // status bar bit is changed.
        int flags = decor.getSystemUiVisibility();
        if (style == Color.BLACK) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no dimen of that name, and the height is
        // then reported as 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
