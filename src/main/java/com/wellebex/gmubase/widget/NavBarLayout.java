/*
 * Builds the title bar entirely in code: a left and a right horizontal LinearLayout pinned to the
 * bar's edges, each holding buttons wrapped in their own FrameLayout, and a TitleViewLayout
 * centered between them. The buttons and the title block are created once and handed out through
 * getters, so pages configure them directly. The title and colour setters forward to the title
 * block. A custom title view replaces that block until recoverDefaultTitleView, and
 * setContentTouchAble can make the whole bar swallow touches.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * Title bar of a page, 47 dp high: back, left1 and left2 buttons on the left, right2 and right1 on the
 * right (right1 outermost), and the title block in the middle, which a custom title view can replace.
 * Each button sits in its own FrameLayout so a badge can be laid over it. Only the back button shows at
 * first; pages show the others when their config names them.
 */
public class NavBarLayout extends RelativeLayout {
    /** Asset icon names (gmu/gmu_icon/<name>.png) of the buttons, used to find their "_alpha" variants. */
    public String backButtonDrawableFileName = null;
    public String leftButton1DrawableFileName = null;
    public String leftButton2DrawableFileName = null;
    public String rightButton1DrawableFileName = null;
    public String rightButton2DrawableFileName = null;

    private final Button mBackBtn;
    private final Button mLeftBtn1;
    private final Button mLeftBtn2;
    private final Button mRightBtn1;
    private final Button mRightBtn2;
    private final LinearLayout mLeftContainer;
    private final LinearLayout mRightContainer;
    private final TitleViewLayout mTitleView;
    /**
     * Non-null only while a custom title is shown; both setCustomTitleView and
     * recoverDefaultTitleView use it to remove the previous custom view.
     */
    private View mCustomTitleView;
    /**
     * Read in dispatchTouchEvent; it starts true, so the bar takes touches without any call.
     */
    private boolean mTouchAble = true;

    public NavBarLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The height is 47 dp times density, truncated; density 2.75 gives 129 px.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (47 * density)));
        setBackgroundColor(0xFF3A7BD5);

        mLeftContainer = new LinearLayout(context);
        // The generated ids let the containers serve as anchors in RelativeLayout rules, as
        // setCustomTitleView does with RIGHT_OF and LEFT_OF.
        mLeftContainer.setId(ResUtil.generateId());
        mLeftContainer.setOrientation(LinearLayout.HORIZONTAL);
        mLeftContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftContainer, leftLp);

        mRightContainer = new LinearLayout(context);
        mRightContainer.setId(ResUtil.generateId());
        mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightContainer, rightLp);

        // Creation order is display order within each container: back, left1 and left2 from the
        // left, then right2 before right1, so right1 ends up nearest the right edge.
        mBackBtn = addButton(mLeftContainer, density);
        mLeftBtn1 = addButton(mLeftContainer, density);
        mLeftBtn2 = addButton(mLeftContainer, density);
        mRightBtn2 = addButton(mRightContainer, density);
        mRightBtn1 = addButton(mRightContainer, density);
        // Hiding a button leaves its FrameLayout wrapper in place, so with WRAP_CONTENT and the 8
        // dp side margins each hidden slot still takes 16 dp of width.
        mLeftBtn1.setVisibility(GONE);
        mLeftBtn2.setVisibility(GONE);
        mRightBtn1.setVisibility(GONE);
        mRightBtn2.setVisibility(GONE);

        mTitleView = new TitleViewLayout(context);
        mTitleView.setGravity(Gravity.CENTER);
        // The title spans the bar minus 100 dp on each side and is centered on the whole bar, so
        // its position does not depend on which buttons show, unlike a custom title, which is
        // anchored between the containers.
        addView(mTitleView, titleLayoutParams((int) (100 * density)));
    }

    private Button addButton(LinearLayout container, float density) {
        FrameLayout wrapper = new FrameLayout(getContext());
        LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The wrapper carries the 8 dp side spacing, and as a FrameLayout parent it lets a badge
        // such as BadgeRedView be laid over the button.
        wrapperLp.leftMargin = (int) (8 * density);
        wrapperLp.rightMargin = (int) (8 * density);
        container.addView(wrapper, wrapperLp);
        Button button = new Button(getContext());
        button.setId(ResUtil.generateId());
        // Both the TextView and the View minimums are set to 30 dp, because a Button's style sets
        // its own minimums and the larger ones would otherwise win.
        button.setMinWidth((int) (30 * density));
        button.setMinimumWidth((int) (30 * density));
        button.setMinHeight((int) (30 * density));
        button.setMinimumHeight((int) (30 * density));
        // Zero padding and a transparent background keep the 30 dp button compact; an icon set
        // later as its background is what setButtonColor tints.
        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        wrapper.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (30 * density), Gravity.CENTER));
        return button;
    }

    /** Title area between the two button groups, at least sideMargin away from either edge. */
    private LayoutParams titleLayoutParams(int sideMargin) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        lp.addRule(CENTER_IN_PARENT);
        return lp;
    }

    public Button getBackBtn() {
        return mBackBtn;
    }

    public Button getLeftBtn1() {
        return mLeftBtn1;
    }

    public Button getLeftBtn2() {
        return mLeftBtn2;
    }

    public Button getRightBtn1() {
        return mRightBtn1;
    }

    public Button getRightBtn2() {
        return mRightBtn2;
    }

    public TitleViewLayout getTitleView() {
        return mTitleView;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setTitle(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getTitle();
    }

    public void setSecondTitle(CharSequence title) {
        mTitleView.setSecondTitle(title);
    }

    public void setTitleColor(int color) {
        mTitleView.setTitleColor(color);
        mTitleView.setSecondTitleColor(color);
    }

    /**
     * Colours the text of every button and tints its current icon with the given mode (DST leaves
     * icons as they are).
     */
    public void setButtonColor(int color, PorterDuff.Mode mode) {
        // PorterDuff DST keeps the destination pixels, so with that mode the icon stays as it is
        // while the text still takes the new colour.
        for (Button button : new Button[]{mBackBtn, mLeftBtn1, mLeftBtn2, mRightBtn1, mRightBtn2}) {
            button.setTextColor(color);
            Drawable background = button.getBackground();
            // A null mode changes only the text. The filter goes on the drawable set now, so an
            // icon set afterwards is not tinted.
            if (background != null && mode != null) {
                background.setColorFilter(color, mode);
            }
        }
    }

    public void setCustomTitleView(View view) {
        // Anchoring between the two button containers makes the custom title fill exactly the
        // space the buttons leave.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RIGHT_OF, mLeftContainer.getId());
        lp.addRule(LEFT_OF, mRightContainer.getId());
        setCustomTitleView(view, lp);
    }

    /**
     * Shows view in place of the title block; recoverDefaultTitleView brings the title back.
     */
    public void setCustomTitleView(View view, LayoutParams lp) {
        if (mCustomTitleView != null) {
            removeView(mCustomTitleView);
        }
        // The view is detached from any old parent first, because addView throws for a view that
        // already has one.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        mCustomTitleView = view;
        // The title block is hidden, not removed, so recoverDefaultTitleView can show it again
        // with its text intact.
        mTitleView.setVisibility(GONE);
        addView(view, lp);
    }

    public View getCustomTitleView() {
        return mCustomTitleView;
    }

    public void recoverDefaultTitleView() {
        if (mCustomTitleView != null) {
            removeView(mCustomTitleView);
            mCustomTitleView = null;
        }
        mTitleView.setVisibility(VISIBLE);
    }

    /**
     * Whether the bar's buttons answer touches; false while the side menu is being dragged open.
     */
    public void setContentTouchAble(boolean touchable) {
        mTouchAble = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Returning true while disabled consumes every event, so no child button sees it and the
        // touch does not pass to views behind the bar.
        return mTouchAble ? super.dispatchTouchEvent(ev) : true;
    }
}
