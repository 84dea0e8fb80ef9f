/*
 * Each touch sequence starts on ACTION_DOWN by clearing the previous pattern. It then adds points
 * under the finger in the order they are first touched, and evaluates the string of point numbers
 * on ACTION_UP. lineList and passWordSb grow together, one entry per selected point. onDraw
 * connects lineList in order and adds a trailing line to the finger. After a result,
 * clearDrawlineState decides how long the pattern stays visible before everything resets.
 */
package com.wellebex.gesturepasswordgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码连线层：按下/移动时命中 9 个点并在点之间连线，抬起时得到由点编号(1-9)组成的密码。
 * 校验模式下与 password 比较，回调 checkedSuccess / checkedFail（错误时点与线显示错误色）；
 * 设置模式下回调 onGestureCodeInput。
 */
public class GestureDrawline extends View {

    /**
     * All points supplied by the caller; hit tests them in list order.
     */
    private final List<GesturePoint> list;
    /**
     * Selected points in selection order; also stops a point from being chosen twice.
     */
    private final List<GesturePoint> lineList = new ArrayList<GesturePoint>();
    private final boolean isVerify;
    private final String password;
    private final GestureCallBack callBack;
    /**
     * Point numbers in selection order: touching 1, then 5, then 9 gives "159".
     */
    private final StringBuilder passWordSb = new StringBuilder();
    private final Paint paint;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int lineColor = Color.parseColor("#FFCEAD89");
    private int errorLineColor = Color.parseColor("#ffc70c1e");
    /**
     * Set on a failed check. It switches the line color and hides the trailing line until the next
     * reset.
     */
    private boolean isError = false;
    /**
     * False during the delayed error display, when touches are swallowed entirely.
     */
    private boolean isDrawEnable = true;
    private GesturePoint currentPoint;
    /**
     * -1 means no finger is down, which suppresses the trailing line.
     */
    private int touchX = -1;
    private int touchY = -1;
    private int viewWidth;
    private int viewHeight;

    public interface GestureCallBack {
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }

    public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
                           String password, GestureCallBack callBack) {
        super(context);
        this.list = list;
        this.isVerify = isVerify;
        this.password = password;
        this.callBack = callBack;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setViewWidth(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setLineColor(int normalColor, int errorColor) {
        lineColor = normalColor;
        errorLineColor = errorColor;
        invalidate();
    }

    public void setLineWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setEnableDraw(boolean enable) {
        isDrawEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size from setViewWidth when both values are positive, and default measurement
        // otherwise.
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(isError ? errorLineColor : lineColor);
        // Starts at 1 so that each segment joins a point to the one before it; fewer than two
        // points draw nothing here.
        for (int i = 1; i < lineList.size(); i++) {
            GesturePoint a = lineList.get(i - 1);
            GesturePoint b = lineList.get(i);
            canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), paint);
        }
        if (currentPoint != null && touchX >= 0 && !isError) {
            canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(), touchX, touchY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawEnable) {
            // Returning true still consumes the event, so a touch during the error delay does
            // nothing, not even the reset on DOWN.
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending delayed reset so it cannot wipe the pattern the user is now
                // drawing.
                handler.removeCallbacksAndMessages(null);
                resetPoints();
                hit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                finishInput();
                // Returns before the invalidate below; finishInput redraws, and touchX -1 removes
                // the trailing line.
                return true;
            default:
                return true;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }

    private void hit(int x, int y) {
        for (GesturePoint p : list) {
            // Takes the first unselected point that contains the touch, and at most one point per
            // event; a move that jumps past a point between events does not select it.
            if (p.contains(x, y) && !lineList.contains(p)) {
                p.setPointState(Constants.POINT_STATE_SELECTED);
                lineList.add(p);
                passWordSb.append(p.getNum());
                currentPoint = p;
                return;
            }
        }
    }

    private void finishInput() {
        invalidate();
        // A touch that hit no point gives no callback.
        if (passWordSb.length() == 0) {
            return;
        }
        String code = passWordSb.toString();
        if (isVerify) {
            // Exact string comparison, so both order and length must match.
            if (code.equals(password)) {
                callBack.checkedSuccess();
            } else {
                isError = true;
                for (GesturePoint p : lineList) {
                    p.setPointState(Constants.POINT_STATE_WRONG);
                }
                invalidate();
                // The callback comes after the error state is set, so the listener can call
                // clearDrawlineState with a delay to keep the wrong pattern visible.
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(code);
        }
    }

    /**
     * Restores every point, not only the selected ones, so stale wrong states are cleared as well.
     */
    private void resetPoints() {
        for (GesturePoint p : list) {
            p.setPointState(Constants.POINT_STATE_NORMAL);
        }
        lineList.clear();
        passWordSb.setLength(0);
        currentPoint = null;
        isError = false;
    }

    /**
     * 延时清除连线与选中状态（错误时先保留显示 delayTime 毫秒，其间不可绘制）
     */
    public void clearDrawlineState(long delayTime) {
        // Zero or a negative delay resets immediately.
        if (delayTime > 0) {
            // 保留错误显示期间不接受绘制，清除后恢复
            isDrawEnable = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetPoints();
                    isDrawEnable = true;
                    invalidate();
                }
            }, delayTime);
        } else {
            resetPoints();
            invalidate();
        }
    }
}
