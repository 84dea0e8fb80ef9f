package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the "BadgeView" widget of the android-viewbadger library (shipped as a jar, not served),
 * with the members TabBarButton calls: a small badge TextView laid over a target view, which it wraps
 * in a FrameLayout; positions 1..5 are top-left, top-right, bottom-left, bottom-right, centre; margins
 * are in px.
 */
public class BadgeView extends TextView {
    private final View target;
    private int position = 2;
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeColor = Color.RED;
    private FrameLayout container;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        applyBackground();
        setVisibility(GONE);
    }

    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        drawable.setColor(badgeColor);
        setBackground(drawable);
    }

    private void attach() {
        if (container != null || target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            container = (FrameLayout) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        container.addView(this);
    }

    private void applyLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);
    }

    public void show() {
        attach();
        applyLayout();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
    }

    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        applyBackground();
    }
}
