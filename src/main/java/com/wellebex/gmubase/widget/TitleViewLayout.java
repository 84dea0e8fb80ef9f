/*
 * Stacks two title lines vertically: a main label above a second label, both white, single-line
 * and ellipsized in the middle. The second label sits in a centered horizontal container that
 * starts hidden and is shown only while setSecondTitle has non-empty text. The getters expose the
 * labels and the container so callers can restyle them directly.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleViewLayout extends LinearLayout {
    private TextView mTitleLabel;
    private TextView mSecondTitleLabel;
    private LinearLayout mSecondTitleViewContainer;

    public TitleViewLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        // Heights are given in dp and converted with the screen density, e.g. 19 dp at density 3.0
        // is 57 px.
        float density = getResources().getDisplayMetrics().density;
        mTitleLabel = new TextView(context);
        mTitleLabel.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)(19 * density),
                1));
        mTitleLabel.setGravity(Gravity.CENTER);
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitleLabel.setTextColor(Color.WHITE);
        mTitleLabel.setEllipsize(TruncateAt.MIDDLE);
        mTitleLabel.setSingleLine();
        addView(mTitleLabel);
        mSecondTitleViewContainer = new LinearLayout(this.getContext());
        LayoutParams secondLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)(15 * density));
        // A 3 dp gap separates the two lines; the second line is 15 dp tall.
        secondLayoutParam.topMargin = (int)(3* density);
        mSecondTitleViewContainer.setLayoutParams(secondLayoutParam);
        mSecondTitleViewContainer.setGravity(Gravity.CENTER);
        mSecondTitleViewContainer.setOrientation(HORIZONTAL);
        // GONE means an empty second line takes no space, so the main title keeps the full height.
        mSecondTitleViewContainer.setVisibility(GONE);
        addView(mSecondTitleViewContainer);
        mSecondTitleLabel = new TextView(context);
        mSecondTitleLabel.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int) (15 * density)));
        mSecondTitleLabel.setGravity(Gravity.CENTER);
        mSecondTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mSecondTitleLabel.setTextColor(Color.WHITE);
        mSecondTitleLabel.setEllipsize(TruncateAt.MIDDLE);
        mSecondTitleLabel.setSingleLine();
        mSecondTitleViewContainer.addView(mSecondTitleLabel);
    }

    public void setTitle(CharSequence title) {
        mTitleLabel.setText(title);
    }

    public void setSecondTitle(CharSequence title) {
        mSecondTitleLabel.setText(title);
        // Null or empty text hides the container; any other text shows it.
        mSecondTitleViewContainer.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public CharSequence getTitle() {
        return mTitleLabel.getText();
    }

    public CharSequence getSecondTitle() {
        return mSecondTitleLabel.getText();
    }

    public void setTitleColor(@ColorInt int color) {
        mTitleLabel.setTextColor(color);
    }

    public void setSecondTitleColor(@ColorInt int color) {
        mSecondTitleLabel.setTextColor(color);
    }

    public LinearLayout getSecondTitleViewContainer() {
        return mSecondTitleViewContainer;
    }

    public TextView getTitleLabel() {
        return mTitleLabel;
    }

    public TextView getSecondTitleLabel() {
        return mSecondTitleLabel;
    }
}
