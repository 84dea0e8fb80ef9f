// Stand-in for this app's Weex fork (not served): its Glide-based drawable loader. No page drawable is loaded
// through it here, so it only holds its context.
package org.apache.weex.adapter;

import android.content.Context;

public class GlideBasedDrawableLoader implements IDrawableLoader {
    private final Context mContext;

    public GlideBasedDrawableLoader(Context context) {
        mContext = context;
    }
}
