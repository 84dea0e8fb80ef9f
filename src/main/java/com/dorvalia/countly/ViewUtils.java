/*
 * Turns view ids into resource entry names and prefixes them with the activity's simple class name
 * for tracking keys.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 控件资源名，用于自动埋点的 itemId / pagePath
 */
public class ViewUtils {

    /**
     * 资源 id 的名字（如 "btn_ok"）；没有 id 或不是资源 id 时为 ""
     */
    public static String getResourceName(Context context, int id) {
        // View.NO_ID gives "" at once; an id that is not a resource gives "" through the caught
        // lookup exception.
        if (context == null || id == View.NO_ID) {
            return "";
        }
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "&lt;Activity 类名&gt;.&lt;资源名&gt;"；没有资源名时为 ""
     */
    public static String geResourceNameWithActivity(Activity activity, int id) {
        String name = getResourceName(activity, id);
        if (activity == null || name.length() == 0) {
            return name;
        }
        // For example, an activity class MainActivity and the name btn_ok give
        // "MainActivity.btn_ok".
        return activity.getClass().getSimpleName() + "." + name;
    }
}
