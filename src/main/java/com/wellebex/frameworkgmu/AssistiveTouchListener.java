/*
 * Callbacks through which a layout forwards its View lifecycle, touch and scroll hooks, plus
 * requests to hide or show the drag ball.
 */
package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

/**
 * Floating ball attached to a BaseLayout: the layout hands its layout, window and touch events to
 * it and asks it to hide or show the ball.
 */
public interface AssistiveTouchListener {
    void onLayout(boolean changed, int l, int t, int r, int b);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void computeScroll();

    void hiddenDragBall();

    void showDragBall();
}
