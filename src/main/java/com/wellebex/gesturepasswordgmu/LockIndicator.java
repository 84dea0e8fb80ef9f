/*
 * A small preview of a 3x3 gesture pattern: nine circles numbered 1 to 9, where a cell is drawn
 * filled when its digit appears in the path string. The attribute constructor derives circle size
 * and spacing from the XML layout_width. setPath and onError change what is drawn and request a
 * redraw, and onMeasure fixes the view to a square of mIndicatorWidth.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class LockIndicator extends View {
    private Paint paint;
    private String lockPassStr;

    private int numRow = 3; // 行数
    private int numColum = 3; // 列数

    private int patternWidth = 14;
    private int patternHeight = 14;

    private int rowSpacing = 7;
    private int columnSpacing = 7;

    /**
     * Side of the square view in pixels; the default of 56 stays when layout_width is wrap_content
     * or absent, and when the one-argument constructor is used.
     */
    private float mIndicatorWidth = 56;

    private int strokeWidth = 1;

    private boolean inErrorMode = false;

    private int mNormalColor = Color.parseColor("#FFCEAD89");
    private int mSelectColor = Color.parseColor("#FFCEAD89");
    private int mErrorColor = Color.parseColor("#ffc70c1e");

    public LockIndicator(Context context) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        // android:setAntiAlias 设置是否使用抗锯齿功能
        // 会消耗较大资源，绘制图形速度会变慢。
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        patternWidth = (int) (getResources().getDisplayMetrics().widthPixels
                * patternWidth / 720f);

        // Reads the raw layout_width text: match_parent or fill_parent takes the full screen
        // width, while wrap_content or no value keeps the default.
        String layouts = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "layout_width");
        if ("fill_parent".equals(layouts) || "match_parent".equals(layouts)) {
            mIndicatorWidth = getResources().getDisplayMetrics().widthPixels;
        } else if ("wrap_content".equals(layouts) || null == layouts) {
        } else {
            // A dip suffix loses three characters and any other suffix loses two, so "40dp"
            // becomes 40 and is multiplied by density, giving 80 at density 2.
            if (layouts.contains("dip"))
                layouts = layouts.substring(0, layouts.length() - 3);
            else
                layouts = layouts.substring(0, layouts.length() - 2);

            if (!TextUtils.isEmpty(layouts)) {
                mIndicatorWidth = Float.parseFloat(layouts);
                mIndicatorWidth *= getResources().getDisplayMetrics().density;
            }
        }
        // Circle diameter is mIndicatorWidth divided by 4 for three columns, and the spacing is half the
        // diameter, for example 56 gives 14 and 7.
        patternWidth = (int) (mIndicatorWidth / ((numColum * 3 - 1) / 2f));
        rowSpacing = (int) (patternWidth / 2f);

        // The clamps keep circles at least 2 pixels wide and gaps at least 1, even for very small
        // widths.
        patternWidth = (patternWidth > 2) ? patternWidth : 2;
        patternHeight = patternWidth;

        rowSpacing = (rowSpacing > 1) ? rowSpacing : 1;
        columnSpacing = rowSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        int y = 0;
        for (int i = 0; i < numRow; i++) {
            for (int j = 0; j < numColum; j++) {
                // Centres step by one diameter plus one gap; with a diameter of 14 and a gap of 7
                // the columns sit at 7, 28 and 49, and the 6.5 radius keeps the last circle inside
                // 56.
                x = patternHeight * j + (j + 1) * columnSpacing;
                y = patternWidth * i + (i + 1) * rowSpacing;
                // Cell number in reading order, so i 1 and j 2 give 6.
                String curNum = String.valueOf(numColum * i + (j + 1));

                if (!TextUtils.isEmpty(lockPassStr)) {
                    // Membership is tested by character search, so the path "1596" fills cells 1,
                    // 5, 9 and 6, and the order of the path is not drawn.
                    if (lockPassStr.indexOf(curNum) == -1) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(mSelectColor); // 外圈
                    } else {
                        if (inErrorMode) {
                            // 错误色填充
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(mErrorColor);
                        } else {
                            // 选中色填充
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(mSelectColor);
                        }
                    }
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(mSelectColor);// 外圈
                }
                // The radius is half the diameter less half a pixel, which keeps the 1-pixel
                // stroke inside the cell.
                canvas.drawCircle(x, y, patternWidth / 2f - 0.5f, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square of mIndicatorWidth regardless of what the parent offers.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) (mIndicatorWidth),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (mIndicatorWidth),
                        MeasureSpec.EXACTLY));
    }

    /**
     * 设置路径
     */
    public void setPath(String password) {
        this.lockPassStr = password;
        invalidate();
    }

    /**
     * Integer.MIN_VALUE keeps the current colour; no redraw is requested here, so new colours
     * appear at the next redraw, for example after setPath or onError.
     */
    public void setCircleColor(int normalc, int selectc, int errorc) {
        if (normalc != Integer.MIN_VALUE) {
            this.mNormalColor = normalc;
        }
        if (selectc != Integer.MIN_VALUE) {
            this.mSelectColor = selectc;
        }
        if (errorc != Integer.MIN_VALUE) {
            this.mErrorColor = errorc;
        }
    }

    /**
     * Error mode paints the filled cells in mErrorColor until it is turned off again.
     */
    public void onError(boolean error) {
        inErrorMode = error;
        invalidate();
    }

}
