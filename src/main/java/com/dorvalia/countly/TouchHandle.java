/*
 * Hit-testing by screen coordinates. eventViewHit walks the decor view tree depth-first, topmost
 * children first, and reports the deepest visible, clickable view whose screen rectangle holds the
 * touch point. There is one listener at a time: registering again replaces it, and until one is
 * registered, touches are ignored.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在 Activity 的视图树中找出触摸点下最内层的可点击控件，并通知监听者
 */
public class TouchHandle {

    public interface OnViewClickListener {
        void onButtonTouch(MotionEvent event, View view);
    }

    private OnViewClickListener mListener;

    public TouchHandle() {
    }

    public void registerViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void eventViewHit(Activity activity, MotionEvent event) {
        if (activity == null || event == null || mListener == null || activity.getWindow() == null) {
            return;
        }
        // Raw coordinates are relative to the screen, matching the getLocationOnScreen bounds used
        // in contains.
        View hit = findClickable(activity.getWindow().getDecorView(), (int) event.getRawX(), (int) event.getRawY());
        if (hit != null) {
            mListener.onButtonTouch(event, hit);
        }
    }

    private static View findClickable(View view, int x, int y) {
        // An invisible view, or one that misses the point, prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !contains(view, x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // 后加入的子控件在上层，先查
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = findClickable(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // When no child qualifies, the view itself counts if it is clickable. A clickable row
        // holding only plain text views is therefore returned for a touch on its text.
        return view.isClickable() ? view : null;
    }

    private static boolean contains(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Rect.contains excludes the right and bottom edges, so a point exactly on them misses.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(x, y);
    }
}
