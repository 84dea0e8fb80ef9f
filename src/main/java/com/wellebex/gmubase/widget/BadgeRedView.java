/*
 * A TextView drawn as a small badge over another view. The styling methods convert dp to pixels
 * with the screen density and build a GradientDrawable background. Placement goes through
 * FrameLayout.LayoutParams because the badge always sits in a FrameLayout next to its target,
 * where gravity and margins position it. setTargetView detaches the badge from its current parent,
 * then either joins the target's FrameLayout parent or wraps the target in a new FrameLayout that
 * takes over the target's slot and layout params.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red point / number badge laid over a target view. setTargetView puts the badge into the target's
 * FrameLayout parent, or first wraps the target in a new FrameLayout at the same place. Sizes given to
 * setBackground, setBadgeMargin, setRedPointPadding and setRedPointTextSize are in dp.
 */
public class BadgeRedView extends TextView {
    private static final int DEFAULT_GRAVITY = Gravity.RIGHT | Gravity.TOP;

    public BadgeRedView(Context context) {
        super(context);
        init();
    }

    /**
     * Back to the default look: small white text on a red rounded background, top right of the target.
     */
    public void init() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, DEFAULT_GRAVITY));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setRedPointPadding(4, 1, 4, 1);
        setBackground(8, Color.RED);
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel: at density 2.75, 4 dp gives 4 * 2.75 + 0.5 = 11.5, which
        // truncates to 11.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dip2Px(dipRadius));
        drawable.setColor(badgeColor);
        setBackground(drawable);
    }

    public void setRedPointPadding(int left, int top, int right, int bottom) {
        setPadding(dip2Px(left), dip2Px(top), dip2Px(right), dip2Px(bottom));
    }

    public void setRedPointTextSize(int dip) {
        // Unlike init's 9 sp default, this size is in dp, so it does not follow the user's font
        // scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    /**
     * Existing FrameLayout params are returned as they are, so earlier gravity and margins are
     * kept; any other params are replaced with top-right WRAP_CONTENT defaults.
     */
    private FrameLayout.LayoutParams frameParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) lp;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, DEFAULT_GRAVITY);
        setLayoutParams(params);
        return params;
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = frameParams();
        params.gravity = gravity;
        // Setting the params again makes the view request a new layout, so the changed gravity
        // takes effect.
        setLayoutParams(params);
    }

    public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
        FrameLayout.LayoutParams params = frameParams();
        params.leftMargin = dip2Px(leftDip);
        params.topMargin = dip2Px(topDip);
        params.rightMargin = dip2Px(rightDip);
        params.bottomMargin = dip2Px(bottomDip);
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target only removes the badge.
        if (target == null) {
            return;
        }
        // With a FrameLayout parent the badge is laid over directly, and its gravity is measured
        // against that parent, not the target. A target with no ViewGroup parent gets no badge.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            // The container takes the target's index and params, so the surrounding layout stays
            // the same; the target then fills the container and the badge is added after it, so it
            // draws on top.
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
