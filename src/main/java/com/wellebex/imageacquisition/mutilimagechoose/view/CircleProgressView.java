/*
 * Draws a round progress indicator whose radius is a fixed 20dp, shrunk when the view is too small
 * to hold it. Setters store their values and request a redraw. Padding and outline width are given
 * in dp and turned into pixels when set. onDraw reads every field on each pass, so the setters can
 * be called in any order. setProgress clamps to 0..100 and uses postInvalidate, so it can be
 * called off the UI thread.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：外圈描边，进度样式 0 为圆环（中间显示百分比），1 为内部扇形填充，2 为内部扇形（带内边距）
 */
public class CircleProgressView extends View {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_FILL_IN = 1;
    public static final int STYLE_FILL_IN_ARC = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int progressStyle = STYLE_NORMAL;
    private int innerPadding;
    private int outerColor = Color.WHITE;
    private int outerSize = 1;
    private int reachColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    /**
     * Preferred radius in pixels, set once from 20dp; onDraw may shrink it.
     */
    private int radius;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = (int) (20 * density);
    }

    public void setInnerPadding(int innerPadding) {
        this.innerPadding = dp(innerPadding);
        invalidate();
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
        invalidate();
    }

    public void setOuterSize(int outerSize) {
        this.outerSize = dp(outerSize);
        invalidate();
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate, unlike invalidate, may be called from a worker thread.
        postInvalidate();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is capped by half the smaller side minus the outline width. For example, a
        // 30x30 view with outerSize 2 gives min(radius, 15 - 2) = 13.
        float r = Math.min(radius, Math.min(cx, cy) - outerSize);
        // Angles start at 12 o'clock (-90 degrees); for example, progress 25 gives a 90 degree
        // sweep.
        float sweep = progress * 360f / 100;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerSize);
        paint.setColor(outerColor);
        canvas.drawCircle(cx, cy, r, paint);
        if (progressStyle == STYLE_NORMAL) {
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(normalColor);
            // The unreached part starts where the reached arc will end and covers the remaining
            // 360 - sweep degrees.
            canvas.drawArc(rect, -90 + sweep, 360 - sweep, false, paint);
            paint.setColor(reachColor);
            canvas.drawArc(rect, -90, sweep, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            // drawText places the baseline at y, so shifting it r/6 below the centre brings the
            // text near the middle.
            canvas.drawText(progress + "%", cx, cy + r / 6, paint);
        } else {
            // The sector stays inside the outline's inner edge; style 2 shrinks it further by
            // innerPadding.
            float inner = r - outerSize / 2f - (progressStyle == STYLE_FILL_IN_ARC ? innerPadding : 0);
            rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(reachColor);
            canvas.drawArc(rect, -90, sweep, true, paint);
        }
    }
}
