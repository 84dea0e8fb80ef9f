/*
 * Resolves resource ids by type and name at run time through Resources.getIdentifier in the
 * context's package, and builds drawable and string getters on top of that lookup.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Looks resources up by name at run time, so that a module works without the app's R class.
 * Every lookup gives 0 (or null) when the resource does not exist.
 */
public class ResUtil {

    /**
     * Each constant carries the resource type name that getIdentifier expects.
     */
    public enum ResType {
        ID("id"), LAYOUT("layout"), DRAWABLE("drawable"), ANIM("anim"), STRING("string"), RAW("raw");

        private final String typeName;

        ResType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /** A view id that no other generated or resource id uses. */
    public static int generateId() {
        // Delegates to View.generateViewId, which needs API 17 or later.
        return View.generateViewId();
    }

    public static int getResourceId(Context context, ResType type, String name) {
        if (context == null || type == null || name == null) {
            return 0;
        }
        // getIdentifier gives 0 for an unknown name; a null argument gives 0 before the lookup.
        return context.getResources().getIdentifier(name, type.getTypeName(), context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return getResourceId(context, ResType.ID, name);
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, ResType.LAYOUT, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, ResType.DRAWABLE, name);
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, ResType.ANIM, name);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // An id of 0 is checked here because passing it to getDrawable would throw.
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    public static String getString(Context context, String name) {
        int id = getResourceId(context, ResType.STRING, name);
        if (id == 0) {
            return null;
        }
        return context.getResources().getString(id);
    }
}
