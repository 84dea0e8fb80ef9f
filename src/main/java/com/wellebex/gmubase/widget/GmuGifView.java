/*
 * Draws an animated GIF decoded into an android.graphics.Movie from a raw resource, a file or a
 * caller's stream. onMeasure shrinks the movie uniformly to fit the parent's limits, and onLayout
 * centres it. onDraw sets the frame time from the uptime clock and, while the view is visible and
 * not paused, schedules the next draw, so drawing repeats frame after frame. Visibility and screen
 * callbacks update isVisible, which stops or restarts that loop; pause and play freeze the
 * animation and resume it at the same frame by shifting movieStart.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GmuGifView extends View {

    /**
     * Fallback loop length in milliseconds, used when the decoded movie reports a duration of 0.
     */
    private final int DEFAULT_MOVIE_VIEW_DURATION=1000;
    private Context context;
    private int currentAnimationTime;
    private Movie movie;
    /**
     * Uptime at which frame 0 would have been shown; 0 means not yet started, and
     * updateAnimationTime fills it in on the first draw.
     */
    private long movieStart;
    private int movieMeasuredMovieWidth;
    private int movieMeasuredMovieHeight;
    private float movieScale;
    private float movieLeft;
    private float movieTop;
    private int movieMovieResourceId;
    /**
     * volatile so a pause or play set from another thread is seen by the next onDraw.
     */
    private volatile boolean isPaused;
    final int buffersize = 16 * 1024;
    private String movieFilePath = "";
    private boolean isVisible = true;

    public int getMovieMovieResourceId() {
        return movieMovieResourceId;
    }

    /**
     * 在res/raw添加Gif格式的文件，赋予资源id，最后在布局的xml文件中，定义id和宽高
     * @param movieMovieResourceId gif图片的资源id
     */
    public void setMovieMovieResourceId(int movieMovieResourceId) {
        this.movieMovieResourceId = movieMovieResourceId;
        this.movie = Movie.decodeStream(context.getResources().openRawResource(this.movieMovieResourceId));
        requestLayout();
    }
    public String getMovieFilePath() {
        return movieFilePath;
    }
    /**
     * 在gif图片的基础上，可以通过文件路径放置gif文件
     * @param movieFilePath gif图片的文件路径
     */
    public void setMovieFilePath(String movieFilePath) {
        File file = new File(movieFilePath);
        // A missing file leaves the current movie and path unchanged.
        if (file.exists()) {
            this.movieFilePath = movieFilePath;
            InputStream stream = null;
            try {
                stream = new BufferedInputStream(
                        new FileInputStream(file),buffersize);
                // The buffered stream supports mark and reset, so the decoder can rewind within
                // the first 16 KB.
                stream.mark(buffersize);
                this.movie = Movie.decodeStream(stream);
                requestLayout();
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }finally {
                if (stream != null){
                    try{
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Decodes the GIF and returns FrameLayout params at its natural pixel size, or null if
     * decoding fails, which leaves movie null. The caller keeps the stream and must close it.
     */
    public FrameLayout.LayoutParams setImage(InputStream inputReader){
        FrameLayout.LayoutParams params = null;
        movie = Movie.decodeStream(inputReader);
        if (movie != null){
            params = new FrameLayout.LayoutParams(movie.width(), movie.height());
            requestLayout();
        }
        return params;
    }
    public RelativeLayout.LayoutParams setImage4RelativeLayout(InputStream inputReader){
        RelativeLayout.LayoutParams params = null;
        movie = Movie.decodeStream(inputReader);
        if (movie != null){
            params = new RelativeLayout.LayoutParams(movie.width(), movie.height());
            requestLayout();
        }
        return params;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public GmuGifView(Context context,
                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context,attrs,-1);
    }

    public GmuGifView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context,attrs,defStyle);
    }

    public GmuGifView(Context context) {
        super(context);
        this.context = context;
        init(context,null,-1);
    }

    private void init(Context context,AttributeSet attrs, int defStyle) {
        //LAYER_TYPE_SOFTWARE:以位图方式渲染
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void play() {
        if (isPaused) {
            isPaused = false;
            // Backdates the start by the frozen time, so the next computed time equals the point
            // where pause stopped. For example, pausing at 300 ms and resuming at uptime 10000
            // gives movieStart 9700.
            movieStart = android.os.SystemClock.uptimeMillis() - currentAnimationTime;
            invalidate(); //请求onDraw()去更新ui
        }
    }

    public void pause() {
        if (!isPaused) {
            isPaused = true;
            invalidate();//请求onDraw()去更新ui
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            //设置最大允许比例
            float maxWidthScale = 1;
            float maxHeightScale = 1;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            //MeasureSpec.UNSPECIFIED：父容器不对view有任何限制，要多大有多大（listview）
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    //按比例缩小
                    maxWidthScale = movieWidth * 1.0f / maximumWidth;
                }
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    maxHeightScale = movieHeight * 1.0f / maximumHeight;
                }
            }

            //按较大的比例等比缩小，使gif完整放入view
            float scale = 1 / Math.max(maxWidthScale, maxHeightScale);
            movieScale = scale;
            movieMeasuredMovieWidth = (int) (movieWidth * scale);
            movieMeasuredMovieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(movieMeasuredMovieWidth, movieMeasuredMovieHeight);

        } else {
            //如果没有gif就按照默认的最低阈值来设置view的尺寸
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie; for example, a 300 px wide view and a 200 px movie give a left
        // offset of 50.
        movieLeft = (getWidth() - movieMeasuredMovieWidth) / 2f;
        movieTop = (getHeight() - movieMeasuredMovieHeight) / 2f;
        isVisible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (movie != null) {
            // Each unpaused draw asks for another through invalidateView, which keeps the
            // animation running. When paused, the same frame is redrawn and no further draw is
            // scheduled.
            if (!isPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    private void invalidateView() {
        if (isVisible) {
            if (Build.VERSION.SDK_INT >= 16) {
                // On API 16 and above, the next draw is synchronised with the display's animation
                // frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    //计算GIF动画的时间
    private void updateAnimationTime() {
        long now = android.os.SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie == null ? 0 : movie.duration();
        if (duration == 0) {
            //如果没有找到gif时长,就采用默认时长
            duration = DEFAULT_MOVIE_VIEW_DURATION;
        }
        // Wraps elapsed time into the loop; for example, 2500 ms elapsed with an 800 ms GIF gives
        // a frame time of 100.
        currentAnimationTime = (int) ((now - movieStart) % duration);
    }

    private void drawMovieFrame(Canvas canvas) {
        // 绘制动画当前帧
        if (movie != null) {
            movie.setTime(currentAnimationTime);
        }
        canvas.save();
        canvas.scale(movieScale, movieScale);
        if (movie != null) {
            // The position is divided by the scale because the canvas is already scaled: offset 50
            // at scale 0.5 is passed as 100 and lands at 50 on screen.
            movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
        }
        canvas.restore();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off clears isVisible, so invalidateView stops scheduling draws until the screen
        // comes back on.
        isVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isVisible = visibility == VISIBLE;

        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility also drives isVisible, so the loop resumes through invalidateView when
        // the window is shown again.
        isVisible = visibility == VISIBLE;
        invalidateView();
    }
}
