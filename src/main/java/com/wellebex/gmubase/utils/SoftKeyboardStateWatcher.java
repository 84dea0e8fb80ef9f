/*
 * Detects the soft keyboard by listening to every global layout of the given root view and
 * comparing the bottom of the window's visible frame with the root view's height. A single opened
 * flag makes each transition fire once: it flips only when the covered height crosses a quarter of
 * the screen height, and then the listeners are notified in the order they were added. The
 * constructor registers the listener, so the watcher is live as soon as it is built.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes, judged from how much of the root view
 * the window still shows.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View activityRootView;
    private final Activity activity;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView, Activity activity) {
        this.activityRootView = activityRootView;
        this.activity = activity;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = activityRootView.getRootView().getHeight();
        // Example: a root height of 1920 and a visible frame bottom of 1100 give heightDiff 820,
        // which is above 1920 / 4 = 480, so the keyboard counts as open with a height of 820.
        int heightDiff = screenHeight - r.bottom;
        // 可见区域被遮挡超过屏幕高度的1/4，视为软键盘弹出
        if (!isSoftKeyboardOpened && heightDiff > screenHeight / 4) {
            isSoftKeyboardOpened = true;
            // Iterating over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (SoftKeyboardStateListener listener : new LinkedList<SoftKeyboardStateListener>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff <= screenHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new LinkedList<SoftKeyboardStateListener>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
