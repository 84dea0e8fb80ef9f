/*
 * Embeds a video player inline in a host ViewGroup at a given size and offset, and can lift itself
 * into a full-screen window added through WindowManager and then put itself back. create() builds
 * the control overlay and the timer. setVideoUrl() installs a TextureRenderView, whose surface
 * callback opens an IMediaPlayer. The player's prepared, seek, buffering, info and error listeners
 * then drive mCurrentState, the loading spinner and the seek bar. One shared Timer runs two
 * once-a-second tasks: one refreshes progress and pauses for loading when the buffered lead falls
 * under CACHE_TIME, and the other samples bytes received by the app uid to estimate download rate.
 * mTargetState keeps what the caller asked for, so play() is replayed when a surface, the window
 * focus or the visibility comes back.
 */
package org.apache.weex.ui.view.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.jsnative.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.weex.ui.view.video.utils.PlayerUtils;
import org.apache.weex.ui.view.video.widget.IRenderView;
import org.apache.weex.ui.view.video.widget.ProgressWheel;
import org.apache.weex.utils.WXViewUtils;

/**
 * Implements the seek-bar listener so that the seek bar in the inflated control overlay reports
 * drag start and drag end to this view.
 */
public class LivePlayerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "LivePlayerView";
    /**
     * Values for mCurrentState and mTargetState. isInPlaybackState() rejects ERROR, IDLE and
     * PREPARING, so PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED all count as able to play.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Minimum buffered lead in milliseconds. It is compared with the seek bar's secondary progress
     * minus its progress, and both are in milliseconds because the seek bar's max is the duration.
     * Seeks are also clamped to CACHE_TIME plus 500 ms before the end.
     */
    private static final int CACHE_TIME = 5000;
    /**
     * Message codes for mShowMediaControlerHandler. Its switch acts on HIDE_MEDIA_CONTROLER and
     * TIMEOUT_MEDIA_LOADING; any other code reaches the empty default branch.
     */
    private static final int SHOW_MEDIA_CONTROLER = 1;
    private static final int HIDE_MEDIA_CONTROLER = 2;
    private static final int TIMEOUT_MEDIA_LOADING = 3;
    private static final int RETRY_BUILD = 4;
    /**
     * 播放状态接听器
     */
    private VideoPlayListener mVideoPlayListener;
    /**
     * Cast to Activity in the constructor to get the window manager and in the full-screen methods
     * to request orientation, so in practice it must be an Activity.
     */
    private Context mContext;
    // 渲染视图，目前是textureview
    private IRenderView mRenderView = null;
    // mediaplayer 实例
    private IMediaPlayer mMediaPlayer = null;
    // surfaceholder 参数
    private SurfaceTexture mSurfaceHolder = null;
    // 进度条控制视图
    private RelativeLayout mControlView = null;
    /**
     * Size of the inline box in pixels, taken from create() with the display size as a fallback.
     * It is also the box that onPrepared fits the video into and the size restored by
     * exitFullScreen.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set from onSurfaceChanged, but both size listeners overwrite them with the video's own
     * dimensions. onPrepared then scales them to fit the box, and requestFullScreen reads them to
     * choose the orientation.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    /**
     * Passed to each new render view in initRenderView; nothing here changes it from 0.
     */
    private int mCurrentAspectRatio = 0;
    /**
     * mCurrentState tracks what the player is actually doing. mTargetState records the last
     * request: play() sets PLAYING even before the player is prepared, and the prepared and
     * surface callbacks later start playback from it.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private String mUrl = null;
    /**
     * Duration in milliseconds, used as the seek bar max. It stays 0 until onPrepared, so
     * buffering updates before that compute a secondary progress of 0, which is skipped.
     */
    private int maxDuration = 0;
    /**
     * A single Timer thread shared by the progress task and the rate task. A TimerTask cannot be
     * scheduled again once cancelled, so each resume method builds a fresh task.
     */
    private Timer timer_video_time;
    private TimerTask task_video_timer, task_test_rate;
    // page 事件绑定，转场时使用，因为前后切换和转场切换是一个事件触发两次
    private int REAL_VISIBLE_STATE = STATE_IDLE;
    // 当前应用的id(标识多进程)
    private int APPLICATION_UID = Integer.MIN_VALUE;
    /**
     * -1 means there is no previous byte sample, so the next checkCurrentSpeed only stores a
     * baseline. mCurrentRate holds kilobytes per sample: -1 means unknown and 0 means TrafficStats
     * is unsupported.
     */
    private long mLastTimeRxBytes = -1;
    private long mCurrentRate = -1;
    /**
     * True from requestFullScreen until the end of exitFullScreen. It gates back-key handling,
     * focus-driven resume and the teardown in onDetachedFromWindow.
     */
    private boolean mIsFullScreenMode = false;
    private boolean mIsNetWorkConnect = false;
    /**
     * Host container given to create(). It is the inline parent that the full-screen button
     * compares against; when it is null that button does nothing.
     */
    private ViewGroup mRootView;

    /**
     * The listener may be null; each call site checks before invoking it.
     */
    public void setOnVideoPlayListener(VideoPlayListener videoPlayListener) {
        this.mVideoPlayListener =  videoPlayListener;
    }

    /**
     * 播放状态监听器
     */
    public interface VideoPlayListener{
        void onPause();
        void onStart();
        void onError();
        void onCompletion();
        void onPrepared();
    }
    /**
     * Control overlay views, looked up in create() and null before it runs. Most UI helpers
     * therefore check them for null.
     */
    private ImageView mn_player_iv_play_center;
    private RelativeLayout mn_rl_bottom_menu;
    private SeekBar mn_seekBar;
    private TextView mn_tv_time;
    private RelativeLayout mn_player_rl_progress;
    private ProgressWheel mn_player_progressBar;
    /**
     * The larger of the navigation bar and status bar heights. It is used as left and right
     * margins for the bottom menu in landscape full screen.
     */
    private int SYSTEMBAR_HEIGHT;
    /**
     * Bound to the main looper so that hiding controls and the loading timeout touch views on the
     * UI thread whichever thread posts the message.
     */
    private Handler mShowMediaControlerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HIDE_MEDIA_CONTROLER:
                    hideControl();
                    break;
                // Loading timed out: stop the progress tick, drop the player and rebuild the
                // render view for the same url. release(true) resets the target to IDLE, so the
                // new player prepares but waits for the centre play button instead of starting by
                // itself.
                case TIMEOUT_MEDIA_LOADING:
                    pauseVideoTimerTask();
                    release(true);
                    hideLoading();
                    setVideoUrl(mUrl);
                    if(mn_player_iv_play_center != null){
                        mn_player_iv_play_center.setVisibility(VISIBLE);
                    }
                    if(mLivePlayIv != null)mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
                    break;
                default:

                    break;
            }
        }
    };

    private ImageView mLivePlayIv;
    private ImageView mLivePlayBgIv;
    private ImageView mLiveFullScreenIv;
    /**
     * Inline translation offsets from create(), restored by exitFullScreen after the view returns
     * to mRootView.
     */
    private int mTransX;
    private int mTransY;

    public LivePlayerView(@NonNull Context context) {
        this(context,null);
    }

    /**
     * The context must be an Activity, because the window manager is obtained through an Activity
     * cast further down.
     */
    public LivePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mContext == null)
            throw new NullPointerException("init LivePlayerView fail,context is null!");
        // The uid selects which app's received bytes checkCurrentSpeed measures.
        APPLICATION_UID = mContext.getApplicationInfo().uid;
        setBackgroundColor(Color.BLACK);
        //wm
        mWindowManager = ((Activity) mContext).getWindowManager();
        //计算沉浸式 导航栏与状态栏高度
        int	navbar_height = StatusBarUitl.getNavigationBarHeight(mContext);
        int statusbar_height = StatusBarUitl.getStatusBarHeight(mContext);
        // Takes the larger of the two bar heights. If both are 0 or less it falls back to 100 dp;
        // for example, density 3 gives 300 px.
        if (navbar_height <= statusbar_height) {
            navbar_height = statusbar_height;
        }
        SYSTEMBAR_HEIGHT = navbar_height;
        if(SYSTEMBAR_HEIGHT<=0){
            float density = getResources().getDisplayMetrics().density;
            SYSTEMBAR_HEIGHT = (int)(100*density);
        }
        // On connect, rate sampling restarts; this returns early if create() has not yet built the
        // timer. On disconnect the baseline and rate are reset, so the first sample after
        // reconnecting only stores a new baseline.
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String s) {
                mIsNetWorkConnect = true;
                resumeSpeedTimerTask();
            }
            @Override
            public void onDisConnect(String s) {
                mIsNetWorkConnect = false;
                mLastTimeRxBytes = -1;
                mCurrentRate = -1;
                pauseSpeedTimerTask();
            }
        });
        // Read after the watcher is registered so the flag starts from the current connectivity.
        mIsNetWorkConnect = NetworkManager.getInstance().isNetworkAvailable();

    }

    /**
     * Surface lifecycle from the render view. isInPlaybackState() requires mSurfaceHolder to be
     * non-null, so nothing counts as playable while the surface is gone.
     */
    IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceChanged(@NonNull IRenderView holder, int format, int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
        }

        @Override
        public void onSurfaceCreated(@NonNull IRenderView holder, int width, int height) {
            // The first surface for a new render view opens the video, which is how setVideoUrl
            // leads to playback. When a player already exists, as on a recreated surface, it is
            // rebound and restarted if the target is still PLAYING.
            mSurfaceHolder = holder.getSurfaceTexture();
            if (mMediaPlayer != null) {
                if(isInPlaybackState()){
                    resumeVideoTimerTask();
                }
                holder.bindToMediaPlayer(mMediaPlayer);
                if (mTargetState == STATE_PLAYING) {
                    play();
                }
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView holder) {
            mSurfaceHolder = null;
        }
    };

    /**
     * Pushes the video size and sample aspect ratio to the render view and requests layout. A zero
     * width or height is ignored.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            mSurfaceWidth = mp.getVideoWidth();
            mSurfaceHeight = mp.getVideoHeight();
            mVideoSarNum = mp.getVideoSarNum();
            mVideoSarDen = mp.getVideoSarDen();
            if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                if (mRenderView != null) {
                    mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                }
                requestLayout();
            }
        }
    };

    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Runs once per prepareAsync. It takes a rate sample, starts the progress tick, clears
            // the loading overlay, and then sizes and possibly starts the video.
            if(mVideoPlayListener != null){
                mVideoPlayListener.onPrepared();
            }
            checkCurrentSpeed();
            resumeVideoTimerTask();
            hideLoading();
            mCurrentState = STATE_PREPARED;
            // The duration in milliseconds becomes the seek bar max, so progress values are
            // positions in milliseconds.
            maxDuration = (int) mp.getDuration();
            int progress = (int) mMediaPlayer.getCurrentPosition();
            if(mn_seekBar!= null){
                mn_seekBar.setMax(maxDuration);
                mn_seekBar.setProgress(progress);
            }
            if(mn_tv_time != null){
                mn_tv_time.setText(PlayerUtils.converLongTimeToStr(mMediaPlayer.getCurrentPosition()) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
            }
            if(mLivePlayIv != null){
                mLivePlayIv.setEnabled(true);
            }
            mSurfaceWidth = mp.getVideoWidth();
            mSurfaceHeight = mp.getVideoHeight();
            if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                if (mRenderView != null) {
                    //恢复视频显示为正常宽放配置
                    if((mSurfaceWidth * mVideoHeight) > (mVideoWidth * mSurfaceHeight)){
                        mSurfaceHeight = (int)(mVideoWidth * ((double)mSurfaceHeight / (double)mSurfaceWidth));
                        mSurfaceWidth = mVideoWidth;
                    }else if((mSurfaceWidth * mVideoHeight) < (mVideoWidth * mSurfaceHeight)){
                        mSurfaceWidth = (int)(mVideoHeight * ((double)mSurfaceWidth / (double)mSurfaceHeight));
                        mSurfaceHeight = mVideoHeight;
                    }else{
                        mSurfaceWidth = mVideoWidth;
                        mSurfaceHeight = mVideoHeight;
                    }
                    mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                    // && binds tighter than ||, so playback starts here when the render view does
                    // not wait for resize, or when the fitted size equals the box exactly.
                    if (!mRenderView.shouldWaitForResize() || mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (mTargetState == STATE_PLAYING) {
                            play();
                            mn_player_iv_play_center.setVisibility(GONE);
                        }
                    }
                }
            } else {
                if (mTargetState == STATE_PLAYING) {
                    play();
                    mn_player_iv_play_center.setVisibility(GONE);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Rewinds to 0 and marks both states PLAYBACK_COMPLETED. A later play() restarts the
            // tick and starts from the beginning, since that state still passes
            // isInPlaybackState().
            if(mVideoPlayListener != null){
                mVideoPlayListener.onCompletion();
            }
            if(mn_seekBar != null){
                mn_seekBar.setProgress(0);
            }
            if(mMediaPlayer != null)mMediaPlayer.seekTo(0);
            if(mLivePlayIv != null)mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
            if(mn_tv_time != null){
                mn_tv_time.setText(PlayerUtils.converLongTimeToStr(0) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
            }
            pauseVideoTimerTask();
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int arg2) {
            // 701: 开始缓冲
            if (what == 701) {
                // Acts only while a user seek is in flight, meaning the flag is false and not
                // null. A rate under 100 KB per sample, including the unknown rate -1, combined
                // with a backward seek into the buffered range, triggers an immediate loading
                // timeout that rebuilds the player, followed by a toast.
                if(mSeekToPositonComplete != null && !mSeekToPositonComplete){
                    mBufferLoadComplete = false;
                    if(mCurrentRate < 100 && !mIsForword){
                        mShowMediaControlerHandler.sendEmptyMessage(TIMEOUT_MEDIA_LOADING);
                        Toast toast = Toast.makeText(mContext,"当前网络环境差,请稍后重试...",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0, 0);
                        toast.show();
                    }
                }
            }
            // Returns true for every info code, including those it ignores.
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // Reports every error to the listener, then returns true so the player treats the
            // error as handled.
            LogUtils.e(TAG, "Error: " + framework_err + "," + impl_err);
            if(mVideoPlayListener != null){
                mVideoPlayListener.onError();
            }
            // The code pair (1, -1004) posts an immediate loading timeout, which rebuilds the
            // player for mUrl.
            if ( framework_err == 1 && impl_err == -1004) {
                //首次连接不上,自动重试
                mShowMediaControlerHandler.sendEmptyMessage(TIMEOUT_MEDIA_LOADING);
            } else if (framework_err == 1 && impl_err == -19) {
                mShowMediaControlerHandler.sendEmptyMessage(RETRY_BUILD);
            }
            return true;
        }
    };

    private IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        }
    };

    private WindowManager mWindowManager ;

    /**
     * Must run before setVideoUrl: initRenderView re-adds mControlView, and resumeVideoTimerTask
     * schedules on the timer built here. A width or height of 0 or less falls back to the display
     * size.
     */
    public void create(String url, int totranslationX, int totranslationY, int width, int height, final ViewGroup fl_video_hook) {
        this.mTransX = totranslationX;
        this.mTransY = totranslationY;
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        if(mVideoWidth <= 0){
            mVideoWidth = getResources().getDisplayMetrics().widthPixels;
        }
        if(mVideoHeight <= 0){
            mVideoHeight = getResources().getDisplayMetrics().heightPixels;
        }

        // Inflated without a parent; initRenderView adds it on top of the render view.
        mControlView = (RelativeLayout) View.inflate(mContext,R.layout.hljsn_hllpr_control_view,null);
        setBackgroundColor(Color.parseColor("#000000"));

        if (mControlView != null) {
            mn_seekBar = (SeekBar) mControlView.findViewById(R.id.mn_seekBar);
            mn_tv_time = (TextView) mControlView.findViewById(R.id.mn_tv_time);
            mn_player_rl_progress = (RelativeLayout) mControlView.findViewById(R.id.mn_player_rl_progress);
            mn_player_progressBar = (ProgressWheel) mControlView.findViewById(R.id.mn_player_progressBar);
            mn_player_iv_play_center = (ImageView) mControlView.findViewById(R.id.mn_player_iv_play_center);
            mn_rl_bottom_menu = (RelativeLayout) mControlView.findViewById(R.id.mn_rl_bottom_menu);
            mLivePlayBgIv = (ImageView) mControlView.findViewById(R.id.iv_player_ctl_bg);
            // Starting look: centre play button shown, bottom menu and loading overlay hidden.
            mn_seekBar.setOnSeekBarChangeListener(this);
            mn_player_iv_play_center.setVisibility(VISIBLE);
            hideControl();
            hideLoading();
            mLivePlayIv = (ImageView) mControlView.findViewById(R.id.iv_play);
            if (mLivePlayIv != null) {
                mLivePlayIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggles between pause and play. It is ignored until a player exists and
                        // a url is set.
                        if (mMediaPlayer != null && !TextUtils.isEmpty(mUrl)) {
                            if (isInPlaybackState() && mCurrentState == STATE_PLAYING) {
                                pause();
                            }else if(isInPlaybackState() && !mMediaPlayer.isPlaying()){
                                play();
                            }
                        }
                    }
                });
            }

            if (mn_player_iv_play_center != null) {
                mn_player_iv_play_center.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Needs network, a player and a url. While the player is still preparing,
                        // play() only records PLAYING as the target and shows loading; onPrepared
                        // then starts playback.
                        if (mIsNetWorkConnect && mMediaPlayer != null && !TextUtils.isEmpty(mUrl)) {
                            if (mn_player_iv_play_center != null && mn_player_iv_play_center.getVisibility() == VISIBLE) {
                                mn_player_iv_play_center.setVisibility(GONE);
                            }
                            if (mCurrentState == STATE_PREPARING) {
                                showLoading();
                            }
                            play();
                        }
                    }
                });
            }
            mLiveFullScreenIv = (ImageView)mControlView.findViewById(R.id.iv_fullscreen);
            if (mLiveFullScreenIv != null) {
                mLiveFullScreenIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mRootView != null) {
                            // Being a child of mRootView means the view is inline, so the button
                            // goes full screen; otherwise it is in the window-manager view and
                            // exits.
                            if (getParent().equals(mRootView)) {
                                requestFullScreen();
                            } else {
                                exitFullScreen();
                            }
                        }
                    }
                });
            }
        }

        //设置大小和位移
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mVideoWidth, mVideoHeight);
        // Attaches with the box size and offsets only when a host is given.
        this.mRootView = fl_video_hook;
        if(mRootView != null){
            setLayoutParams(lp);
            fl_video_hook.addView(this,lp);
            setTranslationX(totranslationX);
            setTranslationY(totranslationY);
        }

        setClickable(true);

        // Taps toggle the bottom menu, but only while the loading overlay is hidden.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mn_player_rl_progress.getVisibility() == GONE){
                    if(mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() == VISIBLE){
                        hideControl();
                    }else{
                        showControl();
                    }
                }
            }
        });
        // The timer must exist first, because resumeSpeedTimerTask returns early without it.
        initTimeTask();
        resumeSpeedTimerTask();
    }

    /**
     * Rejects an empty url. It builds a new render view, and the player is opened later from that
     * view's surface-created callback, not here.
     */
    public void setVideoUrl(String url) {
        if(TextUtils.isEmpty(url)){
            throw new IllegalArgumentException("url must not be null");
        }
        mUrl = url;
        initRenderView();
        requestLayout();
        invalidate();
    }

    public void play() {
        // Coming back from completion restarts the progress tick that onCompletion stopped.
        if(mCurrentState == STATE_PLAYBACK_COMPLETED){
            resumeVideoTimerTask();
        }
        // From ERROR it rebuilds everything. Because mTargetState is set to PLAYING after this,
        // the rebuilt player starts once it is prepared.
        if(mCurrentState == STATE_ERROR){
            release(true);
            setVideoUrl(mUrl);
        } else if (isInPlaybackState() && !mMediaPlayer.isPlaying() && mCurrentState != STATE_PLAYING) {
            mMediaPlayer.start();
            if(mLivePlayIv != null)mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_pause);
            if(mn_player_iv_play_center != null){
                mn_player_iv_play_center.setVisibility(GONE);
            }
            mCurrentState = STATE_PLAYING;
            if(mVideoPlayListener != null){
                mVideoPlayListener.onStart();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * Stops and releases the player and resets both states to IDLE; the control overlay is left
     * visible.
     */
    public void stop(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            release(true);
        }
        if(mControlView != null){
            mControlView.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets both channels to 0; no method here restores the volume.
     */
    public void mute(){
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0f, 0f);
        }
    }

    /**
     * Records PAUSED as the target even when nothing is playing, which keeps a pending prepare or
     * surface callback from starting playback. The play icon is set in every case.
     */
    public void pause() {
        if (isInPlaybackState() && mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if(mVideoPlayListener != null){
                mVideoPlayListener.onPause();
            }
        }
        mTargetState = STATE_PAUSED;
        //暂停
        if(mLivePlayIv != null)mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
    }

    /**
     * openVideo releases the current player and prepares a new one for mUrl on the existing render
     * view, so setVideoUrl must have run before.
     */
    public void resume() {
        openVideo();
    }

    public void requestFullScreen() {

        // Pauses the tick and the player before the window swap. Setting the counter to 1 lets the
        // focus gain in the new window bring it to 0.
        pauseVideoTimerTask();

        REAL_VISIBLE_STATE = 1;

        if (isInPlaybackState() && mCurrentState != STATE_PAUSED && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }

        // Clears any pending-seek flag so isInPlaybackState() is not blocked while the view
        // changes window.
        mSeekToPositonComplete = true;
        mIsFullScreenMode = true;

        if (mLiveFullScreenIv != null) {
            mLiveFullScreenIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_full_no);
        }
        hideControl();
        setTranslationX(0);
        setTranslationY(0);
        if (mRootView != null) {
            // A view can have only one parent, so it leaves the host before the window manager
            // adds it.
            mRootView.removeView(this);
        }

        // Wider-than-tall video asks for landscape; equal or taller asks for portrait.
        if (mSurfaceWidth > mSurfaceHeight) {
            //设置横屏
            if (mContext instanceof Activity) {
                ((Activity) mContext).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            //设置竖屏
            if (mContext instanceof Activity) {
                ((Activity) mContext).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // In landscape the bottom menu is inset by the system bar height on both sides.
        if (mn_rl_bottom_menu != null && mSurfaceWidth > mSurfaceHeight) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    WXViewUtils.dip2px(44));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(SYSTEMBAR_HEIGHT,0,SYSTEMBAR_HEIGHT,0); // 沉浸式兼容
            mn_rl_bottom_menu.setLayoutParams(params);
        }
        // Focus lets dispatchKeyEvent receive the back key while in the full-screen window.
        setFocusable(true);
        requestFocus();
        // The initial size is a placeholder, overwritten to fill the screen below; the type is an
        // application window.
        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(1000,256, WindowManager.LayoutParams.TYPE_APPLICATION);
        // From API 28 the window may extend into a short-edge display cutout.
        if(Build.VERSION.SDK_INT >= 28){
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.TOP| Gravity.LEFT;
        mWindowManager.addView(this, wlp);
    }

    public void exitFullScreen() {

        // Mirrors requestFullScreen: the tick and player are paused, and the counter is set to 1
        // before returning inline.
        pauseVideoTimerTask();

        REAL_VISIBLE_STATE = 1;

        if (isInPlaybackState() && mCurrentState != STATE_PAUSED && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mSeekToPositonComplete = true;

        // Restores the bottom menu's layout without the landscape side margins.
        if (mn_rl_bottom_menu != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    WXViewUtils.dip2px(44));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mn_rl_bottom_menu.setLayoutParams(params);
        }

        if (mLiveFullScreenIv != null) {
            mLiveFullScreenIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_full);
        }

        hideControl();

        //设置竖屏,再交由用户方向
        if (mContext instanceof Activity) {
            ((Activity) (mContext)).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((Activity) (mContext)).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // Must leave the window manager immediately, before being added back to mRootView, since
        // it cannot have two parents.
        mWindowManager.removeViewImmediate(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mVideoWidth,mVideoHeight);
        if(mRootView != null) {
            setLayoutParams(layoutParams);
            mRootView.addView(this, layoutParams);
            setTranslationX(mTransX);
            setTranslationY(mTransY);
        }
        // Cleared last, so the detach from the full-screen window above still sees full-screen
        // mode and skips teardown.
        mIsFullScreenMode = false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogUtils.d(TAG, "visibility=" + hasWindowFocus + ",SurfaceHolder=" + (mSurfaceHolder == null ? "null" : "OK")+",page::"+(mUrl==null?"null":mUrl));
        // Focus gain lowers the counter with a floor of -1. Only in full screen does it also
        // restart the tick and replay a requested play().
        if(hasWindowFocus){
            REAL_VISIBLE_STATE--;
            if (REAL_VISIBLE_STATE < -1) {
                REAL_VISIBLE_STATE = -1;
            }
            if(mIsFullScreenMode){
                if(isInPlaybackState()){
                    resumeVideoTimerTask();
                }
                if (mTargetState == STATE_PLAYING ) {
                    play();
                }
            }
        }else{
            // Focus loss raises the counter and pauses the player in full screen, or on API 24 and
            // lower.
            REAL_VISIBLE_STATE++;
            if ((mIsFullScreenMode || (Build.VERSION.SDK_INT <= 24))&& isInPlaybackState() && mCurrentState != STATE_PAUSED && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.d(TAG, "visibility=" + (visibility == VISIBLE) + ",SurfaceHolder=" + (mSurfaceHolder == null ? "null" : "OK")+",page::"+(mUrl==null?"null":mUrl));
        // Hidden: the counter goes up, the tick stops and the player pauses. Shown: the counter
        // goes down with a floor of -1, and playback resumes if it ends below 1. For example, 0 →
        // hidden 1 → shown 0 resumes.
        if (visibility != VISIBLE) {
            REAL_VISIBLE_STATE++;
            pauseVideoTimerTask();
            if( isInPlaybackState() && mCurrentState != STATE_PAUSED && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        } else {
            REAL_VISIBLE_STATE--;
            if (REAL_VISIBLE_STATE < -1) {
                REAL_VISIBLE_STATE = -1;
            }
            if (REAL_VISIBLE_STATE < 1) {
               if(isInPlaybackState()){
                   resumeVideoTimerTask();
               }
                if (isInPlaybackState() && mTargetState == STATE_PLAYING ) {
                    play();
                }
            }
        }
    }

    public void initRenderView() {
        // Tears down the previous render view and unbinds the player display before a new one
        // replaces it.
        if (mRenderView != null) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
            View renderUIView = mRenderView.getView();
            mRenderView.removeRenderCallback(mSHCallback);
            mRenderView = null;
            removeView(renderUIView);
            mSurfaceHolder = null;
        }
        // The new view carries over any known video size and sample ratio so its first layout uses
        // them.
        mRenderView = new TextureRenderView(mContext);
        mRenderView.setAspectRatio(mCurrentAspectRatio);
        if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
        }
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        }

        View renderUIView = mRenderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        mRenderView.addRenderCallback(mSHCallback);
        // The control overlay is removed and re-added after the render view so that it draws on
        // top.
        removeView(mControlView);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,Gravity.BOTTOM);
        addView(mControlView, lp1);
    }

    /**
     * The only player implementation used here; every player in this view comes from this method.
     */
    private IMediaPlayer createPlayer() {
        return new AndroidMediaPlayer();
    }

    /**
     * null means no user seek in this player lifecycle (release resets it), false means a seek is
     * in flight, and true means the seek finished. mBufferLoadComplete becomes true only when
     * buffering reaches 100% with no seek in that lifecycle.
     */
    private Boolean mSeekToPositonComplete = null;
    private Boolean mBufferLoadComplete = null;
    private void openVideo() {
        // release(false) frees the old player and resets the state to IDLE but keeps the target,
        // so a requested play survives reopening.
        release(false);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = createPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            // After a seek, playback resumes only if the view counts as visible (counter -1) and
            // PLAYING was requested. If the media is not fully buffered, it also needs a
            // CACHE_TIME lead; for example, progress 10000 and secondary 14000 give 4000, so
            // loading shows and the player pauses.
            mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    mSeekToPositonComplete = true;
                    resumeVideoTimerTask();
                    if (mBufferLoadComplete != null && mBufferLoadComplete ) {
                        //播放
                        hideLoading();
                        if (REAL_VISIBLE_STATE == -1) {
                            if (mTargetState == STATE_PLAYING) {
                                play();
                            }
                        }
                    } else {
                        int process = mn_seekBar.getProgress();
                        int secondprocess = mn_seekBar.getSecondaryProgress();
                        //启动loading
                        if(secondprocess - process >= CACHE_TIME) {
                            hideLoading();
                            if (REAL_VISIBLE_STATE == -1) {
                                if (mTargetState == STATE_PLAYING) {
                                    play();
                                }
                            }
                        }else {
                            showLoading();
                            hideControl();
                            if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
                                mMediaPlayer.pause();
                                mCurrentState = STATE_PAUSED;
                            }
                        }
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // Converts percent to a millisecond buffered mark; for example, a duration of
                    // 200000 at 30% gives 60000. Reaching 100 only counts as fully buffered when
                    // no seek has happened since the player was opened.
                    if (mIsNetWorkConnect && percent >= 0 && percent <= 100 && isInPlaybackState()) {
                        int secondProgress = maxDuration * percent / 100;
                        if(secondProgress != 0){
                            mn_seekBar.setSecondaryProgress(secondProgress);
                        }
                        if (percent == 100 && mSeekToPositonComplete == null) {
                            //缓存完成
                            mBufferLoadComplete = true;
                            hideLoading();
                        }
                    }
                }
            });
            mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);

            // Uri.parse accepts any string, so a bad url usually fails here in setDataSource.
            mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl), null);
            mRenderView.bindToMediaPlayer(mMediaPlayer);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();

            // The state stays PREPARING until onPrepared; isInPlaybackState() is false during that
            // time.
            mCurrentState = STATE_PREPARING;

        } catch (IOException ex) {
            LogUtils.e(TAG, "Unable to open content: " + mUrl, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            LogUtils.e(TAG, "Unable to open content: " + mUrl, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    private boolean isInPlaybackState() {
        // Playable means a player and a surface exist, the state is past PREPARING and not ERROR,
        // and no seek is pending; a null seek flag counts as done.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING&&(mSeekToPositonComplete == null ? true : mSeekToPositonComplete) &&mSurfaceHolder != null);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && (isInPlaybackState() && mMediaPlayer.isPlaying());
    }

    /**
     * A null render view clears the player's display instead of binding.
     */
    private void  bindSurfaceHolder(IMediaPlayer mp, IRenderView holder) {
        if (mp == null)
            return;

        if (holder == null) {
            mp.setDisplay(null);
        } else
            holder.bindToMediaPlayer(mp);
    }

    /**
     * Only detaches the display; the player keeps its state.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }

    /**
     * With false, the released player stays referenced because openVideo replaces it at once. With
     * true, the reference is dropped and the target resets to IDLE. In both cases the seek flag
     * resets and audio focus is abandoned.
     */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            if (cleartargetstate) {
                mMediaPlayer = null;
            }
        }
        mCurrentState = STATE_IDLE;
        if (cleartargetstate) {
            mTargetState = STATE_IDLE;
        }
        mSeekToPositonComplete = null;//一次完整生命周期
        if (mContext != null) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses playback and the tick so the one-second refresh does not overwrite the position
        // being dragged.
        if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        pauseVideoTimerTask();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Latest allowed seek target; for example, a duration of 60000 gives 54500, so a drop at
        // 58000 seeks to 54500.
        int maxCanSeekTo = (maxDuration - CACHE_TIME) - 500;
        if (mMediaPlayer != null && isInPlaybackState()) {
            // Marks the seek as pending, which makes isInPlaybackState() false until
            // onSeekComplete sets the flag true.
            mSeekToPositonComplete = false;
            hideControl();
            showLoading();
            int process = seekBar.getProgress();
            int secondprocess = seekBar.getSecondaryProgress();
            // A forward seek means the target is at or beyond the buffered mark; onInfo reads this
            // flag.
            if (process >= secondprocess) {
                mIsForword = true;
            } else {
                mIsForword = false;
            }
            if (mBufferLoadComplete != null && mBufferLoadComplete) {
                if (process < maxCanSeekTo) {
                    mMediaPlayer.seekTo(process);
                } else {
                    mMediaPlayer.seekTo(maxCanSeekTo);
                }
            } else {
                // Offline with less than CACHE_TIME buffered ahead of the target, the bar and
                // player snap back to the current position.
                if (!mIsNetWorkConnect && (secondprocess - process) < CACHE_TIME) {
                    // 无网络且缓存不足,回到当前播放位置
                    seekBar.setProgress((int) (mMediaPlayer.getCurrentPosition()));
                    mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
                } else if (process < maxCanSeekTo) {
                    mMediaPlayer.seekTo(process);
                } else {
                    mMediaPlayer.seekTo(maxCanSeekTo);
                }
            }

        }
    }

    /**
     * Creates the timer only once; destroyTimeTask clears it.
     */
    private void initTimeTask() {
        if (timer_video_time == null) {
            timer_video_time = new Timer();
        }
    }

    /**
     * Called from the detach teardown. It cancels the timer thread and both tasks so no tick runs
     * after release.
     */
    private void destroyTimeTask() {
        if (timer_video_time != null) {
            timer_video_time.cancel();
            timer_video_time = null;
        }
        if (task_video_timer != null) {
            task_video_timer.cancel();
            task_video_timer = null;
        }
        if (task_test_rate != null) {
            task_test_rate.cancel();
            task_test_rate = null;
        }
    }
    private boolean mIsForword = true;
    /**
     * Static main-looper handler that moves timer ticks from the Timer thread onto the UI thread.
     */
    final static Handler myHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Replaces any existing tick with a new task that runs now and then every 1000 ms.
     */
    private void resumeVideoTimerTask() {
        if (task_video_timer != null) {
            task_video_timer.cancel();
            task_video_timer = null;
        }

        task_video_timer = new TimerTask() {
            @Override
            public void run() {
                myHandler.post(new Runnable() {
                    public void run() {
                        // The seek bar and time text are refreshed only while the bottom menu is
                        // shown and the player is playing.
                        if(mn_rl_bottom_menu.getVisibility() == VISIBLE && mCurrentState == STATE_PLAYING){
                            int progress = (int) mMediaPlayer.getCurrentPosition() ;
                            mn_tv_time.setText(PlayerUtils.converLongTimeToStr(mMediaPlayer.getCurrentPosition()) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
                            mn_seekBar.setProgress(progress);
                        }

                        // The buffer check runs only when not fully buffered and no seek is
                        // pending. Near the end it does not wait: with duration 60000, progress
                        // 57000 and secondary 60000, the lead is 3000 but the remaining time is
                        // not over 5000 and secondary equals the max, so loading hides and play
                        // may resume.
                        if ((mBufferLoadComplete == null || !mBufferLoadComplete) && (mSeekToPositonComplete == null || mSeekToPositonComplete)) {
                            int process = mn_seekBar.getProgress();
                            int secondprocess = mn_seekBar.getSecondaryProgress();
                            if (secondprocess != 0 && maxDuration != 0) {
                                if ((secondprocess - process) < CACHE_TIME && ((maxDuration - process > CACHE_TIME) || secondprocess != maxDuration)) {
                                    //启动loading
                                    showLoading();
                                    hideControl();
                                    if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
                                        mMediaPlayer.pause();
                                        mCurrentState = STATE_PAUSED;
                                    }
                                } else {
                                    hideLoading();
                                    if (REAL_VISIBLE_STATE == -1) {
                                        if (mTargetState == STATE_PLAYING) {
                                            play();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        timer_video_time.schedule(task_video_timer, 0, 1000);
    }

    /**
     * Cancels the tick but keeps the reference; resumeVideoTimerTask replaces it.
     */
    private void pauseVideoTimerTask() {
        if (task_video_timer != null) {
            task_video_timer.cancel();
        }
    }

    /**
     * Does nothing before create() has built the timer. Otherwise it samples the rate now and
     * every 1000 ms.
     */
    private void resumeSpeedTimerTask() {
        if (timer_video_time == null) {
            return;
        }
        if (task_test_rate != null) {
            task_test_rate.cancel();
            task_test_rate = null;
        }

        task_test_rate = new TimerTask() {
            @Override
            public void run() {
                checkCurrentSpeed();
            }
        };

        timer_video_time.schedule(task_test_rate, 0, 1000);
    }

    /**
     * Resets the baseline so the sample after a restart does not count bytes received while
     * sampling was stopped.
     */
    private void pauseSpeedTimerTask() {
        if (task_test_rate != null) {
            mLastTimeRxBytes = -1;
            task_test_rate.cancel();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key release in full screen returns the view inline; the event is still passed to
        // the superclass.
        if (mIsFullScreenMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitFullScreen();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow,mSurfaceHolder = " + (mSurfaceHolder == null ? "null" : "OK"));
        // When reattached inline with the counter at -1 and a paused target, the player seeks to
        // the seek bar's position.
        if(!mIsFullScreenMode){
          if(REAL_VISIBLE_STATE == -1){
              if(mTargetState == STATE_PAUSED){
                  mMediaPlayer.seekTo(mn_seekBar.getProgress());
              }
          }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow,mSurfaceHolder = " + (mSurfaceHolder == null ? "null" : "OK") +",isFullScreen = "+mIsFullScreenMode);
        // Teardown only happens for a real inline detach of a finishing Activity. The full-screen
        // switch detaches too but keeps the player, and so does a passing inline detach, which
        // onAttachedToWindow and onSurfaceCreated pick up again; the surface is usually gone here.
        if(!mIsFullScreenMode && (mSurfaceHolder != null || (mContext instanceof Activity && ((Activity) mContext).isFinishing()))){
            //可以destroy了
            destroyTimeTask();
            // Releases the player, removes the render view and drops the host, so the full-screen
            // button does nothing afterwards.
            release(true);
            if (mRenderView != null) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
                View renderUIView = mRenderView.getView();
                mRenderView.removeRenderCallback(mSHCallback);
                mRenderView = null;
                removeView(renderUIView);
                mSurfaceHolder = null;
                mRootView = null;
            }
        }
    }

    /**
     * Stops and releases the player without resetting the states, the render view or the timer.
     */
    public void destroyMediaPlayer() {
        if (mMediaPlayer!= null)  {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    public void showControl(){
        // Time text and progress are refreshed before the menu is shown; without a player the
        // position is 0.
        long position = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
        int progress = (int) position;
        if(mn_tv_time != null){
            mn_tv_time.setText(PlayerUtils.converLongTimeToStr(position) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
        }
        if(mn_seekBar != null){
            mn_seekBar.setProgress(progress);
        }
        if(mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() != VISIBLE){
            mn_rl_bottom_menu.setVisibility(VISIBLE);
        }
    }
    public void hideControl(){
        if(mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() == VISIBLE){
            mn_rl_bottom_menu.setVisibility(GONE);
        }
    }
    public void showLoading(){
        if(mn_player_rl_progress != null && mn_player_rl_progress.getVisibility() != VISIBLE) {
            mn_player_rl_progress.setVisibility(VISIBLE);
        }
        if(mn_player_progressBar != null && mn_player_progressBar.getVisibility() != VISIBLE) {
            mn_player_progressBar.setVisibility(VISIBLE);
        }
        // A 30-second loading timeout is posted only if none is pending, so repeated calls do not
        // extend it.
        if(!mShowMediaControlerHandler.hasMessages(TIMEOUT_MEDIA_LOADING)){
            mShowMediaControlerHandler.sendEmptyMessageDelayed(TIMEOUT_MEDIA_LOADING,30*1000);
        }
    }

    public void hideLoading(){
        // Hiding the loading overlay also cancels its pending timeout.
        if (mShowMediaControlerHandler.hasMessages(TIMEOUT_MEDIA_LOADING)) { // 移除加载超时msg
            mShowMediaControlerHandler.removeMessages(TIMEOUT_MEDIA_LOADING);
        }
        if(mn_player_rl_progress != null && mn_player_rl_progress.getVisibility() == VISIBLE) {
            mn_player_rl_progress.setVisibility(GONE);
        }
        if(mn_player_progressBar != null && mn_player_progressBar.getVisibility() == VISIBLE) {
            mn_player_progressBar.setVisibility(GONE);
        }
    }

    /**
     * 检测当前网速
     */
    private long checkCurrentSpeed() {
        // Rate in KB since the previous sample. For example, 1048576 then 1150976 bytes give
        // 102400 / 1024 = 100. The rate task samples every 1000 ms, and onPrepared adds an extra
        // sample.
        long total = TrafficStats.getUidRxBytes(APPLICATION_UID);
        if (total == TrafficStats.UNSUPPORTED) {
            mCurrentRate = 0;
        } else {
            if (mLastTimeRxBytes != -1) {
                mCurrentRate = (total - mLastTimeRxBytes) / 1024;
            }
            mLastTimeRxBytes = total;
        }
        return mCurrentRate;
    }
}
