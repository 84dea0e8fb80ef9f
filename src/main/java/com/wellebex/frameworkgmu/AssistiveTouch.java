/*
 * Places a draggable floating image button inside a BaseLayout, which forwards its layout, attach,
 * detach and touch callbacks here through the listener interface that createDragBall registers.
 * init reads the button's size, margin, fade delay, faded alpha, image source and click action.
 * The drag helper moves the button, keeps it inside the layout and slides it to the nearest edge
 * on release. Position and an active flag live in a private SharedPreferences file, and after a
 * drag settles the shared PositionObservable tells every registered instance to lay itself out
 * again from the stored values. After waitingTime milliseconds without a drag, the button fades to
 * the configured alpha.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.BaseLayout;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class AssistiveTouch implements Observer,AssistiveTouchListener {
    View floatingBtn;
    BaseLayout floatingDraggedView;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * One instance is shared by all buttons through the singleton. This object registers in the
     * constructor and in showDragBall, and unregisters on detach and in hiddenDragBall.
     */
    PositionObservable observable = PositionObservable.getInstance();

    //以下配置字段
    private double xMargin=18;//X边距
    /**
     * Once initConfig runs, this is overwritten with the pixel value of xMargin, so the 18 here
     * never takes effect.
     */
    private double yMargin=18;//Y边距
    /**
     * Delay in milliseconds, cast to long when the fade step is posted.
     */
    private double waitingTime=5000;//等待渐变时间
    private double alpha=0.5;//透明度
    private double height=60;//高度
    private double width=60;//宽度
    private String action;//触发事件 openGmu 路径
    private String src;//按钮src

    private Context  context;
    private Handler  handler=new Handler();
    private Handler mainHandler;
    public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
    public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";
    public static final String KEY_ACTIVATE = "KEY_ACTIVATE";


    JSONObject config;
    /**
     * Fade step posted on handler. On the UI thread it applies the faded alpha and stores the
     * inactive flag, so a later restorePosition keeps the button faded. It casts context to
     * Activity, so the context passed in must be one.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (floatingBtn!=null){
                        floatingBtn.setAlpha((float) alpha);
                        if(editor!=null){
                            editor.putBoolean(KEY_ACTIVATE,false);
                            editor.commit();
                        }
                    }

                }
            });

        }
    };
    public AssistiveTouch(final Context context, BaseLayout baseLayout){
        this.context=context;
        // Bound to the main looper. It runs the delayed image load and restorePosition's alpha
        // update.
        mainHandler=new Handler(context.getMainLooper());

        floatingBtn = new ImageView(context);

        floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        floatingDraggedView= baseLayout;
        observable.addObserver(this);
        // All instances use the same preferences file name, so they read and write the same stored
        // position and flag.
        sp = context.getSharedPreferences("FloatingDraggedView",Context.MODE_PRIVATE);

        editor = sp.edit();

    }

    public void init(JSONObject jsonParams){
        initConfig(jsonParams);
        createDragBall();
    }

    private void initConfig(JSONObject jsonParams){
        config =jsonParams;
        if(config!=null){
            src= config.optString("src");
            action = config.optString("action");
            // A missing, zero or negative value falls back to 5000; for example, -3 becomes 5000.
            waitingTime= (config.optDouble("waitingTime",5000) > 0 ? config.optDouble("waitingTime",5000):5000);
            alpha= config.optDouble("alpha",0.5);
            // Values outside 0..1 reset to 0.5, so 1.5 becomes 0.5, while exactly 0 or 1 is kept.
            if(alpha < 0 || alpha > 1){ //修正alpha值
                alpha = 0.5;
            }
            height = (config.optDouble("height",60) > 0 ? config.optDouble("height",60):60) ;
            width = (config.optDouble("width",60) > 0 ? config.optDouble("width",60) : 60);
            // One "margin" key sets both margins. Zero is kept, and a negative value falls back to
            // 18 dp.
            xMargin=(config.optDouble("margin",18) >= 0 ? config.optDouble("margin",18):18);
        }else{
            src= null;
            action = null;
            waitingTime= 5000;
            alpha = 0.5;
            height= 60;
            width = 60;
            xMargin=18;
        }

        //dp 转 px
        xMargin=GmuUtils.dip2px(context, (float) xMargin);

        // Copied only after the dp-to-px conversion, so both margins are in pixels.
        yMargin=xMargin;

        if(!TextUtils.isEmpty(src)){
            // Only when the context's own simple class name is GMUActivity is the image loaded one
            // second later on the main thread. Any other context loads it at once. An empty
            // source, or one that yields no bitmap, hides the button.
            if(context.getClass().getSimpleName().equals("GMUActivity")){
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getBallBg(src);
                        if (bitmap != null) {
                            ((ImageView) floatingBtn).setImageBitmap(bitmap);
                        } else {
                            floatingBtn.setVisibility(View.GONE);
                        }
                    }
                },1000);
            }else{
                Bitmap bitmap = getBallBg(src);
                if (bitmap != null) {
                    ((ImageView) floatingBtn).setImageBitmap(bitmap);
                } else {
                    floatingBtn.setVisibility(View.GONE);
                }
            }

        }else{
            floatingBtn.setVisibility(View.GONE);
        }
    }


    private Bitmap getBallBg(String src) {
        Bitmap bitmap;
        if (src.startsWith("base64://")) {
            bitmap = ImageTool.base64ToBitmap(src.substring("base64://".length()));
        } else {
            bitmap = ImageTool.getImageFromGmuIconFolder(context, src);
        }
        return bitmap;
    }


    /**
     * Runs when a drag starts. It restores full opacity, cancels a pending fade and stores the
     * active flag.
     */
    public void activateBall(){
        if(floatingBtn!=null){
            floatingBtn.setAlpha(1);
            handler.removeCallbacks(runnable);
            if(editor!=null){
                editor.putBoolean(KEY_ACTIVATE,true);
                editor.commit();
            }
        }


    }

    public void showMenuDialog(){
        // With an empty action, a click does nothing.
        if(!TextUtils.isEmpty(action)){
            GmuManager.getInstance().openGmu(context,action,null,null);
        }
    }

    public void restorePosition() {
        if (sp == null || floatingBtn == null) {
            return;
        }
        float x = sp.getFloat(KEY_FLOATING_X, -1f);
        float y = sp.getFloat(KEY_FLOATING_Y, -1f);
        // Both coordinates at -1 mean no position has been saved yet. The button then goes to the
        // right edge minus the margin, at two thirds of the height. For example, a 1080-wide
        // layout, 180-wide button and 54 px margin give x 846, and a height of 1920 gives y 1280.
        if(x==-1f&&y==-1f){
            x=(float)(floatingDraggedView.getMeasuredWidth()-floatingBtn.getMeasuredWidth())-(float)xMargin;
            y=floatingDraggedView.getMeasuredHeight()*2/3;
        }
        // The button is laid out directly at the stored coordinates. This runs on each forwarded
        // layout pass and each observer update.
        floatingBtn.layout((int) x, (int) y, (int) x + floatingBtn.getMeasuredWidth(), (int) y + floatingBtn.getMeasuredHeight());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingBtn != null) {
                    // If the button is active, it goes to full opacity and the fade countdown
                    // restarts. If inactive, the faded alpha is applied again and no fade is
                    // queued.
                    boolean activate=sp.getBoolean(KEY_ACTIVATE,false);
                    if(activate){
                        floatingBtn.setAlpha(1);
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, (long) waitingTime);
                    }else{
                        floatingBtn.setAlpha((float) alpha);
                        handler.removeCallbacks(runnable);
                    }

                }

            }
        });

    }


    void savePosition(){
        if (editor == null || floatingBtn == null) {
            return;
        }
        // getX and getY give the button's current on-screen position. commit writes synchronously.
        float x = floatingBtn.getX();
        float y = floatingBtn.getY();
        editor.putFloat(KEY_FLOATING_X, x);
        editor.putFloat(KEY_FLOATING_Y, y);
        editor.commit();
    }


    @Override
    public void update(Observable o, Object arg) {// 检测位置是否发生改变
        // Another drag has settled, so this instance reloads the shared stored position.
        restorePosition();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        restorePosition();
    }

    @Override
    public void onDetachedFromWindow() {
        // The position is saved, then the observer and the pending fade are removed, so neither
        // touches the view after it is detached.
        savePosition();
        observable.deleteObserver(this);
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onAttachedToWindow() {
        // The dp size is converted to pixels, and the button sits below the status bar content.
        // Index -1 appends it as the last child.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GmuUtils.dip2px(context,(float)width), GmuUtils.dip2px(context,(float)height));
        layoutParams.addRule(RelativeLayout.BELOW,floatingDraggedView.getStatusbarContent().getId());
        floatingBtn.setLayoutParams(layoutParams);
        floatingDraggedView.addView(floatingBtn, -1, layoutParams);
        handler.postDelayed(runnable, (long) waitingTime);
        // Unlike initConfig, this also accepts a direct subclass of GMUActivity. There the button
        // starts marked active until the fade step runs.
        if(context.getClass().getSimpleName().equals("GMUActivity")||context.getClass().getSuperclass().getSimpleName().equals("GMUActivity")){
            if(editor!=null){
                editor.putBoolean(KEY_ACTIVATE,true);
                editor.commit();
            }
        }

    }

    ViewDragHelper dragHelper;
    private void createDragBall() {
        // Built on the BaseLayout with a sensitivity of 1.0.
        dragHelper  = ViewDragHelper.create(floatingDraggedView, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the floating button can be captured; other children are never dragged.
                return child == floatingBtn;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the top edge within 0 to the layout height minus the button height. For
                // example, with a height of 1920 and a 180-high button, a top of 2000 becomes
                // 1740.
                if (top > floatingDraggedView.getHeight() - child.getMeasuredHeight()) {
                    top = floatingDraggedView.getHeight() - child.getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > floatingDraggedView.getWidth() - child.getMeasuredWidth()) {
                    left = floatingDraggedView.getWidth() - child.getMeasuredWidth();
                } else if (left < 0) {
                    left = 0;
                }
                return left;
            }


            @Override
            public int getViewVerticalDragRange(View child) {
                // A positive range lets the helper treat the button as vertically draggable.
                return floatingDraggedView.getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return floatingDraggedView.getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Saves on every move, including the settling slide, so the final snapped position
                // ends up stored.
                savePosition();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Settling follows a release. It starts the fade timer and notifies all observers,
                // this one included, so each re-lays itself from the stored position. Dragging
                // marks the button active.
                if (state == ViewDragHelper.STATE_SETTLING) {
                    handler.postDelayed(runnable, (long) waitingTime);
                    observable.update();
                } else if (state == ViewDragHelper.STATE_DRAGGING) {
                    activateBall();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == floatingBtn) {
                    float x = floatingBtn.getX();
                    float y = floatingBtn.getY();
                    //置顶或吸边
                    if (x < floatingDraggedView.getMeasuredWidth() / (float) 2 - releasedChild.getMeasuredWidth() / (float) 2) {
                        if (y < floatingDraggedView.getMeasuredHeight() / (float) 2 - releasedChild.getMeasuredHeight() / (float) 2) {
                            if (x < y) {
                                x = (float) xMargin;
                            } else {
                                y = (float) yMargin;
                            }
                        } else {
                            if (x < (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight()) - y) {
                                x =  (float) xMargin;
                            } else {
                                y = (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() -  (float) yMargin);
                            }
                        }
                    } else {
                        if (y < floatingDraggedView.getMeasuredHeight() / (float) 2 - releasedChild.getMeasuredHeight() / (float) 2) {
                            if ((floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth()) - x < y) {
                                x = (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() -  (float) xMargin);
                            } else {
                                y = (  (float) yMargin);
                            }
                        } else {
                            if ((floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth()) - x < (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight()) - y) {
                                x = (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() - (float) xMargin);
                            } else {
                                y = (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - (float) yMargin);
                            }
                        }
                    }
                    // Starts settling toward the snapped point. The invalidate triggers
                    // computeScroll, which advances the slide.
                    dragHelper.smoothSlideViewTo(releasedChild, (int) x, (int) y);
                    floatingDraggedView.invalidate();
                }
            }
        });

        floatingDraggedView.setAssistiveTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the layout keeps receiving the rest of the gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }
    @Override
    public void computeScroll() {
        // Advances the slide one step per frame and invalidates again until it finishes.
        if (dragHelper.continueSettling(true)) {
            floatingDraggedView.invalidate();
        }
    }

    @Override
    public void hiddenDragBall() {
       if(floatingBtn!=null){
           floatingBtn.setVisibility(View.GONE);
           // Removing the listener stops layout and touch callbacks from reaching this object
           // while it is hidden.
           floatingDraggedView.setAssistiveTouchListener(null);
           observable.deleteObserver(this);
           handler.removeCallbacks(runnable);
       }
    }

    @Override
    public void showDragBall() {
        if(floatingBtn!=null){
            floatingBtn.setVisibility(View.VISIBLE);
            floatingDraggedView.setAssistiveTouchListener(this);
            observable.addObserver(this);
            handler.removeCallbacks(runnable);
            // Restarts the fade countdown from zero after the button is shown again.
            handler.postDelayed(runnable, (long) waitingTime);
        }
    }

    /**
     * A lazily created singleton. update marks the observable as changed first, because
     * java.util.Observable skips notification otherwise.
     */
    static class PositionObservable extends Observable {
        /*被观察者*/
        public static PositionObservable sInstance;
        public static PositionObservable getInstance() {
            if (sInstance == null) {
                sInstance = new PositionObservable();
            }
            return sInstance;
        }
        public void update() {
            setChanged();
            notifyObservers();
        }
    }
}
