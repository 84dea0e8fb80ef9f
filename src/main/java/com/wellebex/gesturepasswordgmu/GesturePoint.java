/*
 * Holds one cell of the pattern grid: its hit rectangle, its center for drawing lines, its number,
 * and the circle drawn into its ImageView. Every state or color change rebuilds the circle
 * drawable, so the image always shows the latest state and colors.
 */
package com.wellebex.gesturepasswordgmu;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * 手势密码的一个点：区域、编号(1-9)、状态，以及显示它的 ImageView
 */
public class GesturePoint {
    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    private ImageView image;
    private int centerX;
    private int centerY;
    private int num;
    private int pointState;
    private int normalColor;
    private int selectColor;
    private int errorColor;

    public GesturePoint(int leftX, int rightX, int topY, int bottomY,
                        ImageView image, int num, int normalColor, int selectColor, int errorColor) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        // Integer halves: left 0 and right 101 give centerX 50.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        this.num = num;
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        this.errorColor = errorColor;
        // Applies the normal look at once, so the image shows a circle before any touch.
        setPointState(Constants.POINT_STATE_NORMAL);
    }

    public void setCircleColor(int normalColor, int selectColor, int errorColor) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        this.errorColor = errorColor;
        // Repaints with the new colors and keeps the current state.
        setPointState(pointState);
    }

    /**
     * 正常状态画空心圆，选中/错误状态画对应颜色的实心圆
     */
    public void setPointState(int state) {
        pointState = state;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The stroke scales with the width but is at least 2 px: width 90 gives 3, and width 45
        // gives 1, which is raised to 2.
        int stroke = Math.max(2, (rightX - leftX) / 30);
        if (state == Constants.POINT_STATE_SELECTED) {
            circle.setColor(selectColor);
            circle.setStroke(stroke, selectColor);
        } else if (state == Constants.POINT_STATE_WRONG) {
            circle.setColor(errorColor);
            circle.setStroke(stroke, errorColor);
        } else {
            // Fill 0 is fully transparent, leaving only the ring.
            circle.setColor(0);
            circle.setStroke(stroke, normalColor);
        }
        // A point with no image still keeps its state and hit rectangle.
        if (image != null) {
            image.setImageDrawable(circle);
        }
    }

    /**
     * 坐标是否落在该点区域内
     */
    public boolean contains(int x, int y) {
        // Left and top edges are inclusive and right and bottom are exclusive, so two cells that
        // share an edge never both match.
        return x >= leftX && x < rightX && y >= topY && y < bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }
}
