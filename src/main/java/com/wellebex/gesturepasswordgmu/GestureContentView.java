/*
 * Builds the 3x3 grid of gesture points: nine ImageViews inside a square of three blockWidth
 * cells, with a GesturePoint for each cell that records its bounds and colours. The same point
 * list goes to a GestureDrawline, which also gets the password and callback and sits beneath this
 * view in the parent. Colour, line and touch settings are forwarded either to the points or to the
 * line layer.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码内容区
 */
public class GestureContentView extends ViewGroup {

    private boolean isVerify;
    private List<GesturePoint> list;
    private GestureDrawline gestureDrawline;
    /**
     * Inset divisor: each dot is inset from every side of its cell by blockWidth / baseNum.
     */
    private int baseNum = 6;// 边距基数
    private int blockWidth;// 每个点区域的宽度
    private Context context;
    private int mNormalColor = Color.parseColor("#FFCECECE");
    private int mSelectColor = Color.parseColor("#FFCEAD89");
    private int mErrorColor = Color.parseColor("#ffc70c1e");

    public GestureContentView(Context context, boolean isVerify,
                              String passWord, ViewGroup parent, int itemwidth,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        this.context = context;
        this.isVerify = isVerify;
        list = new ArrayList<GesturePoint>();
        this.blockWidth = itemwidth;
        // The points must exist before GestureDrawline is built, because it is handed this same
        // list.
        addChild();
        gestureDrawline = new GestureDrawline(context, list, isVerify,
                passWord, callBack);
        gestureDrawline.setViewWidth(blockWidth * 3, blockWidth * 3);
        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(
                blockWidth * 3, blockWidth * 3);
        lytp.gravity = Gravity.CENTER;
        gestureDrawline.setLayoutParams(lytp);
        this.setLayoutParams(lytp);
        // The line layer is added first, so the parent draws this view's dots above the lines.
        parent.addView(gestureDrawline);
        parent.addView(this);
    }

    private void addChild() {
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            addView(image);
            invalidate();
            // Cell i sits at row i / 3 and column i % 3; with blockWidth 120 the inset is 20, so
            // cell 4 (row 1, column 1) spans 140 to 220 on both axes.
            int row = i / 3;
            int col = i % 3;
            // 坐标
            int leftX = blockWidth * col + blockWidth / baseNum;
            int topY = blockWidth * row + blockWidth / baseNum;
            int rightX = blockWidth * col + blockWidth - blockWidth / baseNum;
            int bottomY = blockWidth * row + blockWidth - blockWidth / baseNum;
            // Points are numbered 1 to 9 in reading order, from top-left to bottom-right.
            GesturePoint p = new GesturePoint(leftX, rightX, topY, bottomY,
                    image, i + 1, mNormalColor, mSelectColor, mErrorColor);
            list.add(p);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / 3;
            int col = i % 3;
            View v = getChildAt(i);
            // Uses the same formula as addChild, so each ImageView covers exactly the bounds
            // stored in its GesturePoint.
            v.layout(blockWidth * col + blockWidth / baseNum, blockWidth * row
                            + blockWidth / baseNum,
                    blockWidth * col + blockWidth - blockWidth / baseNum,
                    blockWidth * row + blockWidth - blockWidth / baseNum);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view and every child are measured at exactly 3 × blockWidth; onLayout then shrinks
        // each child to its own cell.
        int widthSpec = MeasureSpec.makeMeasureSpec(blockWidth * 3,
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(blockWidth * 3,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.measure(widthSpec, heightSpec);
        }
    }

    /**
     * @category 清除委托
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }


    public void setCircleColor(final int normalc, final int selectc, final int errorc) {
        {
            // Integer.MIN_VALUE means keep the current colour; the resulting three colours are
            // then pushed to every point.
            if (normalc != Integer.MIN_VALUE) {
                mNormalColor = normalc;
            }
            if (selectc != Integer.MIN_VALUE) {
                mSelectColor = selectc;
            }
            if (errorc != Integer.MIN_VALUE) {
                mErrorColor = errorc;
            }
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setCircleColor(mNormalColor, mSelectColor, mErrorColor);
                }
            }
        }
    }

    /**
     * 设置线的颜色
     */
    public void setLineColor(final int normalc, final int errorc) {
        if (gestureDrawline != null) {
            gestureDrawline.setLineColor(normalc, errorc);
        }
    }

    public void setLineWidth(int width) {
        if (gestureDrawline != null) {
            // A width of zero or below falls back to 5.
            width = width <= 0 ? 5 : width;
            gestureDrawline.setLineWidth(width);
        }
    }

    public void setEnableTouch(boolean isEnable) {
        if (gestureDrawline != null) {
            gestureDrawline.setEnableDraw(isEnable);
        }
    }

}
