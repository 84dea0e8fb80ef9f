/*
 * Runs a gesture-lock screen in one of four flows chosen from the input parameters: "set" draws a
 * new gesture twice and stores it, "update" checks the old gesture and then reopens this screen in
 * set mode, "close" checks the gesture and then clears it, and any other value verifies it.
 * onSetContentView picks the flow, and onInitPage then loads colours and limits from the GMU
 * config, binds the views and builds a GestureContentView for setting or for checking. Every
 * outcome is reported both as a broadcast through GestureCallbackHandle and through the static
 * jsapiCallback. Fingerprint authentication through BiometricPromptManager can replace drawing, or
 * is offered after a gesture is set. Too many wrong draws schedule a lockout countdown.
 */
package com.wellebex.gesturepasswordgmu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gesturepasswordgmu.biometriclib.BiometricPromptManager;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onInitPage reads funType and mShowCustomBtn, and only onSetContentView assigns them, so the page
 * depends on onSetContentView running first.
 */
public class gesturePwGMUActivity extends PageBaseActivity implements View.OnClickListener {
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    private static final String TAG = gesturePwGMUActivity.class.getSimpleName();

    /**
     * Tag sent with most broadcasts. In set mode it comes from the "extras" input, which is
     * "update" when this screen was reopened by the update flow. Otherwise it is "update", "close"
     * or "verify". backHandle also checks it to decide which back payload to send.
     */
    private String verify;//设置，update，校验

    /**
     * Hook for callers outside the broadcast path. Set receives the confirmed code, Verify
     * receives the stored password, Close receives "success", Cancel fires on back in set, update
     * and close, Error fires when a lockout starts, Other fires on "forget" and Additional fires
     * on the other-account link.
     */
    public static interface JSAPICallback {
        void onGesturePasswordOther();
        void onGesturePasswordSet(String gesPwd);
        void onGesturePasswordCancel();
        void onGesturePasswordVerify(String gesPwd);
        void onGesturePasswordUpdate(String gesPwd);
        void onGesturePasswordError();
        void onGesturePasswordClose(String gesPwd);
        void onGesturePasswordAdditional();
    }

    /*
     * UI组件定义
     */
    private TextView mTextTip;          //触摸绘制状态提示，改变显示颜色
    private FrameLayout mGestureContainer;  //手势绘制容器
    private GestureContentView mGestureContentView; //手势绘制view
    private TextView mTextReset;            //重置提示控件
    private TextView text_additional;            //其他账号登录
    private Toast mToast;
    /**
     * Assigned in onInitPage and read by fininsh(). It always holds the most recently initialised
     * instance.
     */
    public static gesturePwGMUActivity instance;
    /**
     * Static, so it is shared by every instance and set from outside this class. While it is null,
     * results go out only as broadcasts.
     */
    public static JSAPICallback jsapiCallback=null;

    /*
     * Layout定义
     */
    private ImageView mImgUserLogo;
    private RelativeLayout mMainLayout;
    private LockIndicator mLockIndicator;
    private LinearLayout rela;

    /*
     * 声明变量
     */
    private String mParamSetUpcode = null; //校正的手势密码 （手势密码操作(设置、校验、重绘制)）
    private String mParamPhoneNumber;    //用户账户（手机号）
    private int mParamIntentCode;           //跳转当前activity的功能分类code编号
    /**
     * Drives the two-step set flow. It is true while waiting for the first draw and false while
     * waiting for the confirming draw. onClick and a mismatch set it back to true.
     */
    private boolean mIsFirstInput = true;   //是否是首次输入手势密码
    /**
     * First valid draw in set mode. The second draw is compared with it using equals.
     */
    private String mFirstPassword = null;   //设置状态下第一次输入的手势密码
    private String mConfirmPassword = null; //设置状态下第二次输入的手势密码

    /*
     * JSON解析录入信息
     */
    private String funType;//改变相应界面的显示
    private boolean mShowCustomBtn = false; //是否显示手势底部自定义按钮

    /*
     * 标识变量
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0; //计数错误次数
    /**
     * Created when the activity is constructed. It posts attemptLockout 2 seconds after the last
     * allowed failure.
     */
    private Handler mhandler = new Handler();               //锁屏使用的handler
    public CountDownTimer mCountdownTimer = null;   //倒计时锁屏定时器

    private int mBackgroundColor = Color.WHITE;   //背景色
    private int mHeaderColor = Color.WHITE;       //头部颜色
    private int mCorrectSelectColor = Color.parseColor("#FFCEAD89");  //选中正确点颜色
    private int mDefaultColor = Color.parseColor("#FFCECECE");    //手势正常状态颜色
    private int mErrorColor = Color.parseColor("#ffc70c1e");      //验证错误状态颜色：触摸的点没有覆盖正确的,导致密码输入错误
    private int mNoticeTxtColor = Color.DKGRAY;   //提示、次字体颜色
    private int mHeaderTextColor = Color.BLACK; //头部字体颜色
    /**
     * Copied from the default selected colour when the activity is constructed. A configured
     * selectedColor therefore leaves the line colour unchanged unless lineColor is also
     * configured.
     */
    private int mLineColor = mCorrectSelectColor;  //线条颜色
    /**
     * Stays 0 when mGmuConfig is null, because only parserGmuConfig assigns it (3 when the style
     * lacks a positive lineWidth).
     */
    private int mLineWidth;     //线条粗度

    private int errorCount = 1;
    /**
     * parserGmuConfig replaces it with maxNumberOfRetries, or sets it back to 5 when that value is
     * missing or not positive.
     */
    private int mMaxFailedAttempts = 5; //错误次数达到5次锁屏
    /**
     * Static, so the value last computed by parserGmuConfig carries over to later instances. The
     * default of 32000 equals (30 + 2) * 1000.
     */
    public static long FAILED_ATTEMPT_TIMEOUT_MS = 32000; //半分钟锁屏
    /**
     * Set from minNumberOfNodes, with 4 as the fallback when a config exists. It stays 1 without a
     * GMU config.
     */
    private int mMinSelectNodes = 1;
    private int mFreeztime = 30; //单位是秒
    //锁定期间是否尚未发送失败回调
    private Boolean flagforCallback=true;
    private TextView mCustomBottom; //底部自定义按钮
    /**
     * Starts the lockout. It clears the drawn lines after 1 second, disables every child of the
     * gesture view and of its container, and disables both text links. Everything stays disabled
     * until the CountDownTimer's onFinish turns it back on.
     */
    Runnable attemptLockout = new Runnable() {

        @Override
        public void run() {
            mGestureContentView.clearDrawlineState(1000);
            disableSubControls(mGestureContentView, false);
            disableSubControls(mGestureContainer, false);
            mTextReset.setEnabled(false);
            text_additional.setEnabled(false);

            // Runs for the timeout plus 1 ms and ticks every second. With freezeTime 30 the total
            // is 32001 ms.
            mCountdownTimer = new CountDownTimer(FAILED_ATTEMPT_TIMEOUT_MS + 1, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Integer seconds minus one. At 32001 ms the first tick gives 32 - 1 = 31. Any
                    // tick with less than 2 seconds left gives 0, which takes the else branch
                    // below.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;

                    if (secondsRemaining > 0) {
                        if(mGestureContentView!=null){
                            mGestureContentView.setEnableTouch(false);
                        }
                        // The first tick only reports the failure. The FAIL_ACTION broadcast goes
                        // first because finish() destroys and nulls mGestureCallback. When a JS
                        // callback is set, the activity closes here, so a JS caller never sees the
                        // countdown.
                        if (flagforCallback) {
                            flagforCallback=false;
                            if (mGestureCallback != null) {
                                mGestureCallback.sendBroadcast(getApplicationContext(), "FAIL_ACTION", verify);
                            }
                            if (jsapiCallback!=null) {
                                jsapiCallback.onGesturePasswordError();
                                getActivity().finish();
                            }
                        } else {
                            // Later ticks show the countdown. With freezeTime 30 the visible
                            // values run from about 30 down to 1.
                            mTextTip.setTextColor(mErrorColor);
                            mTextTip.setText(secondsRemaining + " 秒后重试");
                        }
                    } else {
                        // Touch and the prompt come back here, one tick before onFinish. The
                        // disabled child views are turned back on only in onFinish.
                        flagforCallback=true;

                        if(mGestureContentView!=null){
                            mGestureContentView.setEnableTouch(true);
                        }
                        mTextTip.setTextColor(mNoticeTxtColor);
                        mTextTip.setText("请绘制手势密码");
                    }
                }

                @Override
                public void onFinish() {
                    disableSubControls(mGestureContentView, true);
                    disableSubControls(mGestureContainer, true);
                    mTextReset.setEnabled(true);
                    text_additional.setEnabled(true);
                    // Resetting the counter gives the user the full mMaxFailedAttempts again after
                    // a lockout.
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    private GestureCallbackHandle mGestureCallback;
    private BiometricPromptManager mManager;

    public static String getGMUName() {
        return "lock";
    }

    /**
     * Needs onInitPage to have run at least once, because instance is null before that.
     */
    public static void fininsh(){
        instance.finish();
    }



    /**
     * Order matters here. parserGmuConfig must come before initView, which applies the colours.
     * initFingerprintCore must come before initVerifyView, which may call mManager. initView must
     * come before setUpListeners, because initView chooses which TextView is mTextReset.
     */
    @Override
    protected void onInitPage() {
        instance = this;
        //将手势密码主题色获取
        parserGmuConfig();

        //获取控件引用
        initFingerprintCore();
        initView();

        // "extras" defaults to empty. When the update flow reopens this screen it passes "update",
        // which changes the back payload in backHandle.
        if ("set".equals(funType)) {//设置
            verify = mInputParam.optString("extras", "");
            //初始化设置状态信息
            initSetView();
        } else if ("update".equals(funType)) {//更新
            verify = "update";
            //修改手势默认是校验状态
            initVerifyView();
        } else if ("close".equals(funType)) {
            verify = "close";
            initVerifyView();
        } else {//校验
            verify = "verify";
            //初始化校验状态信息
            initVerifyView();
        }

        //设置界面监听
        setUpListeners();
        //广播监听对象实例化
        mGestureCallback = GestureCallbackHandle.getInstace(getApplicationContext());
        // The handle obtained here is released in finish or onDestroy, whichever runs first.
        mGestureCallback.registReciever();

        // The custom button only forwards its view id to the handle and leaves the activity open.
        if (mShowCustomBtn) {
            //设置自定义点击事件
            mCustomBottom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mGestureCallback != null) {
                        mGestureCallback.setBottomBtnPress(v.getId());
                    }
                }
            });
        }
    }

    private void initFingerprintCore(){
        mManager = BiometricPromptManager.from(gesturePwGMUActivity.this);
    }

    /**
     * 启动指纹识别
     */
    public void startFingerprintRecognition(){
        // Reached only after a successful set outside JSAPI. Without biometric support or an
        // enrolled fingerprint the screen closes at once. Otherwise a dialog asks first: cancel
        // stores "cancelfinger" through AppConfig.setOpenFinger and closes the screen.
        if (mManager.isBiometricPromptEnable() && mManager.hasEnrolledFingerprints()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("是否开启使用指纹");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppConfig.setOpenFinger("cancelfinger");
                    finish();
                }
            });
            builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Availability is checked again when the user taps, because state can change
                    // while the dialog is open.
                    if (mManager.isBiometricPromptEnable() && mManager.hasEnrolledFingerprints()) {
                        mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {

                            @Override
                            public void onUsePassword() {
                            }

                            /**
                             * 验证成功的回调
                             */
                            @Override
                            public void onSucceeded() {
                                Toast.makeText(getActivity(), "指纹验证成功", Toast.LENGTH_SHORT).show();
                                if (!"set".equals(funType)) {
                                    String lock = AppConfig.getGesturePW();
                                    mGestureContentView.clearDrawlineState(0L);
                                    if (!TextUtils.isEmpty(verify) && "close".equals(verify)) {//关闭
                                        if (!TextUtils.isEmpty(lock)) {
                                            AppConfig.setGesturePW("");
                                            AppConfig.setGestureSwitch(false);
                                        }
                                        if (mGestureCallback != null) {
                                            mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", verify);
                                        }
                                    } else if (!TextUtils.isEmpty(verify) && "update".equals(verify)) {//修改
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("title", "设置手势密码");
                                            jsonObject.put("extras", verify);
                                            jsonObject.put("type", "set");
                                            jsonObject.put("updateShowTitle", "show");
                                            if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/localauth.gmu"))) {
                                                GmuManager.getInstance().openGmu(getActivity(), "gmu://localauth", jsonObject, null);
                                            } else {
                                                GmuManager.getInstance().openGmu(getActivity(), "gmu://lock", jsonObject, null);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {//验证
                                        if (mGestureCallback != null) {
                                            mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_SUCCESS_ACTION", verify);
                                        }

                                    }
                                }
                                // Any success ends with finish, after the toast.
                                finish();
                            }

                            /**
                             * 验证失败的回调
                             */
                            @Override
                            public void onFailed() {
                                // A single failed match only shows a toast and leaves the activity
                                // open. onError and onCancel both finish it.
                                Toast.makeText(getActivity(), "指纹验证失败，请重试！", 800).show();
                            }


                            /**
                             * 验证出错的回调
                             * @param code    错误码
                             * @param reason 错误原因
                             */
                            @Override
                            public void onError(int code, String reason) {
                                finish();
                                Toast.makeText(getActivity(), "指纹验证失败！", Toast.LENGTH_SHORT).show();
                            }

                            /**
                             * 用户主动点击取消的回调
                             */
                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    }
                }
            });
            builder.show();

        } else {
            finish();
        }
    }

    /**
     * 返回应用程序名称
     * @return
     */
    public String getApplicationName() {
        // Looks up this package's ApplicationInfo with flags 0 and returns its launcher label. A
        // NameNotFoundException is caught and ignored.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // -1 is MATCH_PARENT for both width and height, so the inflated layout fills the base
        // page's content area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        mMainLayout = (RelativeLayout) View.inflate(context, R.layout.activity_gesture_edit, null);

        mLayout.getContent().addView(mMainLayout, lp);
        /**
         * 解析功能分类标记
         */
        try {
            // "type" is the first choice. A non-empty paramsFromJSAPI.GLOpeationType overrides it:
            // for example, type "verify" with GLOpeationType "close" runs the close flow.
            funType = mInputParam.optString("type", "");
            JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");

            if(paramsFromJSAPI!=null){
                String GLOpeationType = paramsFromJSAPI.optString("GLOpeationType");
                if(!TextUtils.isEmpty(GLOpeationType)){
                    funType = GLOpeationType;   //覆盖功能分类标记
                }
            }
            if (mInputParam.has("gescustombtn")) {
                // getBoolean throws if the value is neither a boolean nor the text "true" or
                // "false". The catch then leaves mShowCustomBtn false, while funType has already
                // been assigned above.
                mShowCustomBtn = mInputParam.getBoolean("gescustombtn");
            } else {
                mShowCustomBtn = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据GMU文件初始化界面内部样式设置
     */
    public void parserGmuConfig() {
        // Without a GMU config every field keeps its initial value, including mLineWidth 0 and
        // mMinSelectNodes 1.
        if (mGmuConfig != null) {
            //设置背景色
            int tmpc = mGmuConfig.getStyleColor("backgroundColor");
            // Integer.MIN_VALUE from getStyleColor is treated as "not configured", so the default
            // colour stays.
            if (Integer.MIN_VALUE != tmpc) {
                mBackgroundColor = tmpc;
            }

            //correctColor 用作头部颜色
            tmpc = mGmuConfig.getStyleColor("correctColor");
            if (Integer.MIN_VALUE != tmpc) {
                mHeaderColor = tmpc;
            }

            //设置错误点的颜色
            tmpc = mGmuConfig.getStyleColor("inCorrectColor");
            if (Integer.MIN_VALUE != tmpc) {
                mErrorColor = tmpc;
            }

            //设置默认颜色
            tmpc = mGmuConfig.getStyleColor("defaultColor");
            if (Integer.MIN_VALUE != tmpc) {
                mDefaultColor = tmpc;
            }

            //提示文字的颜色也包括修改密码按钮的颜色
            tmpc = mGmuConfig.getStyleColor("hintTextColor");
            if (Integer.MIN_VALUE != tmpc) {
                mNoticeTxtColor = tmpc;
            }

            //注册界面头部字体的颜色
            tmpc = mGmuConfig.getStyleColor("headerTextColor");
            if (Integer.MIN_VALUE != tmpc) {
                mHeaderTextColor = tmpc;
            }

            //线条颜色
            tmpc = mGmuConfig.getStyleColor("lineColor");
            if (Integer.MIN_VALUE != tmpc) {
                mLineColor = tmpc;
            }

            //选中颜色
            tmpc = mGmuConfig.getStyleColor("selectedColor");
            if (Integer.MIN_VALUE != tmpc) {
                mCorrectSelectColor = tmpc;
            }

            //线条宽度获取
            tmpc = mGmuConfig.getStyle().optInt("lineWidth");
            // A missing lineWidth reads as 0 through optInt, so both missing and non-positive
            // values fall back to 3.
            if (tmpc <= 0) {
                mLineWidth = 3;
            } else {
                mLineWidth = tmpc;
            }

            if (mGmuConfig.getConfig() != null) {
                //错误次数设置获取
                tmpc = mGmuConfig.getConfig().optInt("maxNumberOfRetries");
                // Missing or non-positive limits fall back to 5 retries, 4 nodes and 30 seconds.
                if (tmpc <= 0) {
                    mMaxFailedAttempts = 5;
                } else {
                    mMaxFailedAttempts = tmpc;
                }

                //最小连接点获取
                tmpc = mGmuConfig.getConfig().optInt("minNumberOfNodes");
                if (tmpc <= 0) {
                    mMinSelectNodes = 4;
                } else {
                    mMinSelectNodes = tmpc;
                }

                //重置时间设置获取
                tmpc = mGmuConfig.getConfig().optInt("freezeTime");
                if (tmpc <= 0) {
                    mFreeztime = 30;
                } else {
                    mFreeztime = tmpc;
                }
                // Two seconds are added to the freeze time. For example, freezeTime 10 gives 12000
                // ms. The multiplication is done in int before widening to long, so it stays exact
                // only while freezeTime is below about 2.1 million seconds.
                FAILED_ATTEMPT_TIMEOUT_MS = (mFreeztime + 2) * 1000;
            } else {
                mMaxFailedAttempts = 5;
                mMinSelectNodes = 4;
                mFreeztime = 30;
                FAILED_ATTEMPT_TIMEOUT_MS = (mFreeztime + 2) * 1000;
            }
        }
    }

    /**
     * 初始化界面控件
     */
    public void initView() {
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        text_additional = (TextView) findViewById(R.id.text_additional);
        rela = (LinearLayout) findViewById(R.id.rela);

        // Picks which TextView becomes mTextReset. With a non-empty additionalTitle outside set
        // mode, text_reset_2 inside rela is used and text_reset is hidden. In every other case
        // with JSAPI params, text_reset is used and rela is hidden. Without JSAPI params,
        // text_reset is used and the layout's own visibility is kept.
        JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
        if(paramsFromJSAPI!=null){
            if (paramsFromJSAPI.has("additionalTitle")) {
                String additionalTitle = paramsFromJSAPI.optString("additionalTitle", "");
                if (!TextUtils.isEmpty(additionalTitle)) {
                    //GLOpeationType 为set的时候，另外的效果
                    if (!"set".equals(funType)) {
                        mTextReset = (TextView) findViewById(R.id.text_reset_2);
                        rela.setVisibility(View.VISIBLE);
                        TextView mTextResetGone=(TextView) findViewById(R.id.text_reset);
                        mTextResetGone.setVisibility(View.GONE);
                    } else {
                        mTextReset = (TextView) findViewById(R.id.text_reset);
                        rela.setVisibility(View.GONE);
                        mTextReset.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTextReset = (TextView) findViewById(R.id.text_reset);
                    rela.setVisibility(View.GONE);
                    mTextReset.setVisibility(View.VISIBLE);
                }
            } else {
                mTextReset = (TextView) findViewById(R.id.text_reset);
                rela.setVisibility(View.GONE);
                mTextReset.setVisibility(View.VISIBLE);
            }
        }else {
            mTextReset = (TextView) findViewById(R.id.text_reset);
        }

        mCustomBottom = (TextView) findViewById(R.id.custom_bottom);
        if (mShowCustomBtn) {
            mCustomBottom.setVisibility(View.VISIBLE);
        } else {
            mCustomBottom.setVisibility(View.GONE);
        }

        // The plain colour is applied first, so it stays visible unless the background image
        // loads.
        mMainLayout.setBackgroundColor(mBackgroundColor);
        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("backgroundImage")) {
            try {
                String gifPath;
                // The check uses contains, not endsWith. A name such as "bg" becomes
                // ".../gmu/gmu_icon/bg.png", while "bg.jpg" is used as given.
                if (mGmuConfig.getConfig().getString("backgroundImage").contains(".png") || mGmuConfig.getConfig().getString("backgroundImage").contains(".jpg")) {
                    gifPath = "file:///android_asset/" + GmuUtils.constructAssetName("gmu/gmu_icon/") + mGmuConfig.getConfig().getString("backgroundImage");
                } else {
                    gifPath = "file:///android_asset/" + GmuUtils.constructAssetName("gmu/gmu_icon/") + mGmuConfig.getConfig().getString("backgroundImage") + ".png";
                }

                HsImageStrategy strategy = new HsImageStrategy();
                strategy.setTargetType(3);
                strategy.setImageListener(new HsImageListener() {

                    @Override
                    public void onResourceReady(Object res, Object tag, ImageView imageview, Map cfg) {
                        // The callback replaces the background only when the loader returns a
                        // Drawable, using that drawable's current state.
                        if (res instanceof Drawable) {
                            mMainLayout.setBackgroundDrawable(((Drawable) res).getCurrent());
                        }
                    }
                });
                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(this, gifPath, mMainLayout, strategy);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mTextTip.setTextColor(mNoticeTxtColor);
        text_additional.setTextColor(mNoticeTxtColor);
        mTextReset.setTextColor(mNoticeTxtColor);
        if (mShowCustomBtn) {
            mCustomBottom.setTextColor(mNoticeTxtColor);
        }
        //设置手势指示器的状态颜色
        mLockIndicator.setCircleColor(mDefaultColor, mCorrectSelectColor, mErrorColor);
    }

    /**
     * 初始化设置状态信息
     */
    private void initSetView() {
        // "updateShowTitle" = "show" is set only by the update flow when it reopens this screen,
        // and it switches the prompts to the "new password" wording.
        if ("show".equals(mInputParam.optString("updateShowTitle", ""))) {
            mTextTip.setText("请设置新手势密码");
        }
        //首次输入前不可点击
        text_additional.setClickable(false);
        mTextReset.setClickable(false);

        //初始化用户头像
        mImgUserLogo.setVisibility(View.GONE);
        //初始化功能
        mLockIndicator.setVisibility(View.VISIBLE);

        int itemwidth = 0;
        if (isPad(gesturePwGMUActivity.this)) {
            // Cell size is the screen width minus 40 dp of margin on each side, divided by 3 on
            // phones or by 9 on large screens. For example, 1080 px at density 3 gives (1080 -
            // 240) / 3 = 280 px.
            itemwidth = (getResources().getDisplayMetrics().widthPixels - ((int) (40 * getResources().getDisplayMetrics().density)) * 2) / 9;
        } else {
            itemwidth = (getResources().getDisplayMetrics().widthPixels - ((int) (40 * getResources().getDisplayMetrics().density)) * 2) / 3;
        }
        //载入手势绘制控件
        mGestureContentView = new GestureContentView(this, false, "",
                mGestureContainer, itemwidth,
                new GestureDrawline.GestureCallBack() {
                    @Override
                    public void onGestureCodeInput(String inputCode) {
                        // Fewer than 4 characters, such as "123", clears the drawing at once and
                        // keeps waiting for a first draw.
                        if (!isInputPassValidate(inputCode)) {
                            mTextTip.setText("连接点至少为" + 4 + "个，请重试");
                            mTextTip.setTextColor(mErrorColor);
                            mGestureContentView.clearDrawlineState(0);
                            return;
                        }
                        //第一次输入
                        if (mIsFirstInput) {
                            // The first valid draw is kept and shown on the indicator. The reset
                            // link becomes clickable so the user can start over.
                            mFirstPassword = inputCode;
                            updateCodeList(inputCode);
                            mGestureContentView.clearDrawlineState(0);

                            mTextReset.setClickable(true);

                            mTextReset.setTextColor(mNoticeTxtColor);
                            mTextReset.setText(R.string.reset_gesture_code);

                            if ("show".equals(mInputParam.optString("updateShowTitle", ""))) {
                                mTextTip.setText("请再次确认");
                            } else {
                                mTextTip.setText(R.string.set_gesture_pattern_second);
                            }

                            mTextTip.setTextColor(mNoticeTxtColor);
                            mIsFirstInput = false;
                        } else {
                            //两次输入一致
                            if (inputCode.equals(mFirstPassword)) {
                                // A matching second draw is saved and the gesture switch turned
                                // on. The broadcast goes out before any finish, because finish
                                // nulls the handle.
                                updateCodeList(inputCode);
                                //保存手势密码设置
                                AppConfig.setGesturePW(inputCode);
                                AppConfig.setGestureSwitch(true);

                                Toast toast = Toast.makeText(gesturePwGMUActivity.this, "设置成功",
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                mGestureContentView.clearDrawlineState(0);
                                if (mGestureCallback != null) {
                                    mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", inputCode);
                                }
                                //非JSAPI调用时才询问开启指纹
                                JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                                boolean fromJSAPI = mInputParam.optBoolean("fromJSAPI", false);
                                // A native caller is offered fingerprint unlock. A JS caller, or
                                // the update flow reopened with fromJSAPI, closes straight away.
                                if (paramsFromJSAPI == null && !fromJSAPI) {
                                    startFingerprintRecognition();
                                } else {
                                    finish();
                                }
                                // This runs even after finish() above, since finish does not stop
                                // the rest of the method.
                                if (jsapiCallback!=null) {
                                    jsapiCallback.onGesturePasswordSet(inputCode);
                                }

                                mIsFirstInput = false;

                            } else {//输入错误
                                // A mismatch returns to the first step. It also clears any stored
                                // password and turns the gesture switch off.
                                mIsFirstInput = true;
                                AppConfig.setGesturePW("");
                                AppConfig.setGestureSwitch(false);

                                updateCodeList("");
                                mTextTip.setTextColor(mErrorColor);
                                mTextTip.setText("您两次绘制的手势不一致，请重新绘制");
                                mTextReset.setText(R.string.set_gesture_pattern_reason);
                                mTextReset.setTextColor(mNoticeTxtColor);
                                ///添加提示动画
                                TranslateAnimation animation = new TranslateAnimation(0, -10, 0, 0);
                                animation.setInterpolator(new OvershootInterpolator());
                                animation.setDuration(100);
                                animation.setRepeatCount(3);
                                animation.setRepeatMode(Animation.REVERSE);
                                mTextTip.startAnimation(animation);

                                mLockIndicator.onError(true);
                                mLockIndicator.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLockIndicator.onError(false);
                                    }
                                }, 1000);

                                // The drawing is cleared after 1.3 seconds, so the red state stays
                                // visible after the indicator recovers at 1 second.
                                mGestureContentView.clearDrawlineState(1300);
                            }
                        }

                    }

                    @Override
                    public void checkedSuccess() {
                        System.out.println("");
                    }

                    @Override
                    public void checkedFail() {
                        System.out.println("");
                    }
                });

        mGestureContentView.setCircleColor(mDefaultColor, mCorrectSelectColor, mErrorColor);
        mGestureContentView.setLineColor(mLineColor, mErrorColor);
        mGestureContentView.setLineWidth(mLineWidth);

        //重置初始化lock状态并未选中
        updateCodeList("");

    }

    /*
     * 设置界面相关监听
     */
    private void setUpListeners() {
        // Both ids are routed through onClick, so this works whichever reset TextView initView
        // picked.
        mTextReset.setOnClickListener(this);
        text_additional.setOnClickListener(this);
    }

    /**
     * 保存手势密码
     */
    private void updateCodeList(String inputCode) {
        // Only mirrors the code on LockIndicator. Storage happens through AppConfig.setGesturePW.
        mLockIndicator.setPath(inputCode);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // text_reset and text_reset_2 behave the same way. In set mode they restart from the first
        // draw, and mFirstPassword is overwritten by the next valid draw. In any other mode they
        // count as "forgot password".
        if (id == R.id.text_reset) {//忘记手势密码
            if ("set".equals(funType)) {
                //设置重新初始化手势验证
                mIsFirstInput = true;
                updateCodeList("");

                mTextTip.setText(R.string.set_gesture_pattern);
                mTextTip.setTextColor(mNoticeTxtColor);

                mTextReset.setText(R.string.set_gesture_pattern_reason);
                mTextReset.setTextColor(mNoticeTxtColor);

            } else {
                //校验状态
                forgetGesturePwdClick(v);
            }
        } else if (id == R.id.text_reset_2) {//忘记手势密码
            if ("set".equals(funType)) {
                //设置重新初始化手势验证
                mIsFirstInput = true;
                updateCodeList("");

                mTextTip.setText(R.string.set_gesture_pattern);
                mTextTip.setTextColor(mNoticeTxtColor);

                mTextReset.setText(R.string.set_gesture_pattern_reason);
                mTextReset.setTextColor(mNoticeTxtColor);

            } else {
                //校验状态
                forgetGesturePwdClick(v);
            }
        } else if (id == R.id.text_additional) {//其他账户登录
            // The other-account link sends no broadcast. It notifies only the JS callback, then
            // closes.
            LogUtils.d(TAG, "更换其他账号" + v.getId());
            if (jsapiCallback!=null) {
                jsapiCallback.onGesturePasswordAdditional();
            }
            finish();
        }
    }

    /**
     * 忘记手势密码的点击
     * @param v
     */
    public void forgetGesturePwdClick(View v) {
        LogUtils.d(TAG, "点击了忘记密码按钮" + v.getId());
        // FORGET_ACTION carries an empty payload and is sent before finish, which releases the
        // handle.
        if (mGestureCallback != null) {
            mGestureCallback.sendBroadcast(getApplicationContext(), "FORGET_ACTION", "");
        }
        if (jsapiCallback!=null) {
            jsapiCallback.onGesturePasswordOther();
        }
        finish();
    }

    /**
     * 输入的手势密码校验
     */
    private boolean isInputPassValidate(String inputPassword) {
        // A null or empty code fails, and so does any code shorter than 4 characters.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }

    /**
     * 返回事件处理
     */
    public Boolean backHandle(){
        // Returns true when back should be swallowed, which covers verify and any unknown mode.
        // Returns false after reporting a cancel for set, update or close, and the caller then
        // closes the screen. Set mode sends EDIT_BACK_ACTION with "update" when reopened by the
        // update flow and with "" otherwise. Update and close send VERIFY_BACK_ACTION with their
        // own mode.
        if ("set".equals(funType)) {//设置状态
            //当前界面有跳转更新界面
            if ("update".equals(verify)) {//返回验证界面
                if (mGestureCallback != null) {
                    mGestureCallback.sendBroadcast(getApplicationContext(), "EDIT_BACK_ACTION", verify);
                }
            } else {
                //返回手势密码设置起始界面
                if (mGestureCallback != null) {
                    mGestureCallback.sendBroadcast(getApplicationContext(), "EDIT_BACK_ACTION", "");
                }
            }
            if (jsapiCallback!=null) {
                jsapiCallback.onGesturePasswordCancel();
            }
        }else if ("verify".equals(funType)) {//所有的界面都会调用手势密码管理界面
            return true;
        } else {
            if ("update".equals(funType)) {
                if (mGestureCallback != null) {
                    mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_BACK_ACTION", funType);
                }
                if (jsapiCallback!=null) {
                    jsapiCallback.onGesturePasswordCancel();
                }
            } else if("close".equals(funType)){//关闭页面
                if (mGestureCallback != null) {
                    mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_BACK_ACTION", funType);
                }
                if (jsapiCallback!=null) {
                    jsapiCallback.onGesturePasswordCancel();
                }
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回按钮点击处理
     * @param v
     */
    @Override
    public void onBackButtonClicked(View v) {
        //重写返回方内容
        if (!backHandle()) {
            // The base back handling runs only for native callers. A JS caller gets just finish().
            finish();
            if (mInputParam!=null) {
                JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                boolean fromJSAPI=mInputParam.optBoolean("fromJSAPI",false);
                if(paramsFromJSAPI==null && !fromJSAPI){
                 super.onBackButtonClicked(v);
                }
            }else {
                super.onBackButtonClicked(v);
            }
        }
    }


    /**
     * 添加物理事件
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed whenever backHandle returns true. Otherwise the event goes to
        // the default key handling, after backHandle has already sent its broadcast and callback.
        if (keyCode == KeyEvent.KEYCODE_BACK && backHandle()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化校验手势状态信息
     * 整个手势密码管理只有两种状态：1、手势密码校验，2、修改手势密码
     */
    public void initVerifyView() {
        // The user logo and the set-mode indicator are hidden while checking a gesture.
        mImgUserLogo.setVisibility(View.GONE);
        mLockIndicator.setVisibility(View.GONE);

        if ("update".equals(funType)) {
            mTextTip.setText("请输入原手势密码");
        } else {
            mTextTip.setText("请输入手势密码");
        }

        mTextReset.setText("忘记手势密码");

        JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
        if(paramsFromJSAPI!=null){
            String otherTitle = paramsFromJSAPI.optString("otherTitle","");
            if(!TextUtils.isEmpty(otherTitle)){
                // A non-empty otherTitle from JSAPI replaces the "forgot" label.
                mTextReset.setText(otherTitle);
            }

            if(paramsFromJSAPI.has("additionalTitle")) {
                if(!TextUtils.isEmpty(paramsFromJSAPI.optString("additionalTitle",""))){
                    text_additional.setText(paramsFromJSAPI.optString("additionalTitle",""));
                }
            }
        }

        // The forgot and additional links are shown only in verify. They are INVISIBLE, not GONE,
        // in update and close, so the layout keeps its spacing.
        if (!TextUtils.isEmpty(verify) && "verify".equals(verify)) {
            mTextReset.setVisibility(View.VISIBLE);
            text_additional.setVisibility(View.VISIBLE);
        } else {
            mTextReset.setVisibility(View.INVISIBLE);
            text_additional.setVisibility(View.INVISIBLE);
        }
        mGestureContentView();
        // Fingerprint unlock is tried immediately, but only for native callers. Any exception is
        // printed so that drawing the gesture still works.
        if(paramsFromJSAPI==null){
            try {
                if (mManager.isBiometricPromptEnable() && mManager.hasEnrolledFingerprints()) {
                    mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {

                        @Override
                        public void onUsePassword() {
                        }

                        /**
                         * 验证成功的回调
                         */
                        @Override
                        public void onSucceeded() {
                            Toast.makeText(getActivity(), "指纹验证成功", Toast.LENGTH_SHORT).show();
                            // verify is never "set" on this path, because onInitPage calls
                            // initVerifyView only for update, close and verify, so this branch
                            // always runs.
                            if (TextUtils.isEmpty(verify) || !"set".equals(verify)) {
                                String lock = AppConfig.getGesturePW();
                                mGestureContentView.clearDrawlineState(0L);
                                // Close clears the stored password only if one exists, then
                                // reports SET_SUCCESS_ACTION tagged "close".
                                if (!TextUtils.isEmpty(verify) && "close".equals(verify)) {//关闭
                                    if (!TextUtils.isEmpty(lock)) {
                                        AppConfig.setGesturePW("");
                                        AppConfig.setGestureSwitch(false);
                                    }
                                    if (mGestureCallback != null) {
                                        mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", verify);
                                    }
                                } else if (!TextUtils.isEmpty(verify) && "update".equals(verify)) {//修改
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("title", "设置手势密码");
                                        jsonObject.put("extras", verify);
                                        jsonObject.put("type", "set");
                                        jsonObject.put("updateShowTitle", "show");
                                        // The localauth package is opened when its .gmu file is in
                                        // the sandbox. Otherwise this lock package is reopened in
                                        // set mode.
                                        if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/localauth.gmu"))) {
                                            GmuManager.getInstance().openGmu(getActivity(), "gmu://localauth", jsonObject, null);
                                        } else {
                                            GmuManager.getInstance().openGmu(getActivity(), "gmu://lock", jsonObject, null);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {//验证
                                    if (mGestureCallback != null) {
                                        mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_SUCCESS_ACTION", verify);
                                    }
                                }
                            }
                            finish();
                        }

                        /**
                         * 验证失败的回调
                         */
                        @Override
                        public void onFailed() {
                            Toast.makeText(getActivity(), "指纹验证失败，请重试！", 800).show();
                        }


                        /**
                         * 验证出错的回调
                         * @param code    错误码
                         * @param reason 错误原因
                         */
                        @Override
                        public void onError(int code, String reason) {
                            finish();
                            Toast.makeText(getActivity(), "指纹验证失败！", Toast.LENGTH_SHORT).show();
                        }

                        /**
                         * 用户主动点击取消的回调
                         */
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 判断设备是否是平板
     */
    public static boolean isPad(Context context) {
        // True for large and extra-large screen-size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void mGestureContentView() {
        // The stored password is read once, when the view is built. Comparison then uses that
        // value, and close clears storage only if it was non-empty.
        final String lock = AppConfig.getGesturePW();
        // 验证指纹手势密码界面关于指纹不做处理,读取本地手势密码
        int itemwidth = 0;
        if (isPad(this)) {
            itemwidth = (getResources().getDisplayMetrics().widthPixels - ((int) (40 * getResources().getDisplayMetrics().density)) * 2) / 9;
        } else {
            itemwidth = (getResources().getDisplayMetrics().widthPixels - ((int) (40 * getResources().getDisplayMetrics().density)) * 2) / 3;
        }
        mGestureContentView = new GestureContentView(this, true, lock,
                mGestureContainer, itemwidth,
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {
                        //手势密码验证不做处理
                    }
                    @Override
                    public void checkedSuccess() {
                        mGestureContentView.clearDrawlineState(0L);
                        // Each result ends with finish, so broadcasts are sent first while the
                        // handle still exists.
                        if (!TextUtils.isEmpty(verify) && "close".equals(verify)) {//关闭手势密码
                            //将手势保存状态全部修改成false
                            if (!TextUtils.isEmpty(lock)) {
                                AppConfig.setGesturePW("");
                                AppConfig.setGestureSwitch(false);
                            }
                            if (mGestureCallback != null) {
                                mGestureCallback.sendBroadcast(getApplicationContext(), "SET_SUCCESS_ACTION", verify);
                            }
                            if (jsapiCallback!=null) {
                                jsapiCallback.onGesturePasswordClose("success");
                            }
                        } else if (!TextUtils.isEmpty(verify) && "update".equals(verify)) {//修改
                            //如果匹配成功，弹出修改（继承设置界面的设置手势UI）
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("title", "设置手势密码");
                                jsonObject.put("extras", verify);
                                jsonObject.put("type", "set");
                                jsonObject.put("updateShowTitle", "show");

                                if(mInputParam!=null) {
                                    JSONObject paramsFromJSAPI = mInputParam.optJSONObject("paramsFromJSAPI");
                                    if (paramsFromJSAPI != null) {
                                        // Carries the JSAPI origin into the reopened set screen,
                                        // which then finishes instead of offering fingerprint
                                        // unlock.
                                        jsonObject.put("fromJSAPI", true);
                                    }
                                }
                                if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/localauth.gmu"))) {
                                    GmuManager.getInstance().openGmu(getActivity(), "gmu://localauth", jsonObject, null);
                                } else {
                                    GmuManager.getInstance().openGmu(getActivity(), "gmu://lock", jsonObject, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {//验证
                            if (mGestureCallback != null) {
                                mGestureCallback.sendBroadcast(getApplicationContext(), "VERIFY_SUCCESS_ACTION", verify);
                            }
                            if (jsapiCallback!=null) {
                                // The verify callback receives the stored password read fresh from
                                // AppConfig.
                                jsapiCallback.onGesturePasswordVerify(AppConfig.getGesturePW());
                            }
                        }
                        finish();
                    }

                    @Override
                    public void checkedFail() {
                        mGestureContentView.setEnableTouch(false);
                        mFailedPatternAttemptsSinceLastTimeout++;
                        // Attempts left after this failure. With 5 allowed, the failures give 4,
                        // 3, 2, 1 and 0. At 0 the lockout starts 2 seconds later, and any further
                        // failure gives a negative value, which changes nothing.
                        int retry = mMaxFailedAttempts
                                - mFailedPatternAttemptsSinceLastTimeout;
                        if (retry >= 0) {
                            if (retry == 0) {
                                if (!TextUtils.isEmpty(lock)) {
                                }
                                mhandler.postDelayed(attemptLockout, 2000);
                            }

                            mGestureContentView.clearDrawlineState(1000);
                            mTextTip.setVisibility(View.VISIBLE);
                            mTextTip.setTextColor(mErrorColor);
                            mTextTip
                                    .setText("密码错误，还可以再输入" + (retry) + "次");

                            // 左右移动动画
                            Animation shake = new TranslateAnimation(0, -10, 0, 0);
                            shake.setInterpolator(new OvershootInterpolator());
                            // 持续时长
                            shake.setDuration(100);
                            shake.setRepeatCount(3);
                            shake.setRepeatMode(Animation.REVERSE);
                            mTextTip.startAnimation(shake);

                        }
                    }
                });
        // Colours and width are applied after construction, matching the set view.
        mGestureContentView.setCircleColor(mDefaultColor, mCorrectSelectColor, mErrorColor);
        mGestureContentView.setLineColor(mLineColor, mErrorColor);
        mGestureContentView.setLineWidth(mLineWidth);

    }

    /**
     * 禁用或恢复子控件
     * @param viewGroup
     * @param enabled
     */
    void disableSubControls(ViewGroup viewGroup, boolean enabled) {

        // Depth first, so every descendant changes. The group passed in keeps its own enabled
        // state.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View v = viewGroup.getChildAt(i);

            if (v instanceof ViewGroup) {

                disableSubControls((ViewGroup) v, enabled);
            }
            v.setEnabled(enabled);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The header matches the page background. The status bar is tinted only when it is shown.
        getHeader().setBackgroundColor(mBackgroundColor);
        if(getBaseLayout().getStatusbarContent().getVisibility()==View.VISIBLE){
            setStausBarColor(mBackgroundColor);
        }

        if("verify".equals(funType)){
            // Verify hides the header back button, which fits backHandle consuming back in that
            // mode.
            getHeader().getBackBtn().setVisibility(View.GONE);
        }else{
            getHeader().getBackBtn().setVisibility(View.VISIBLE);
            Drawable backdrawable=getResources().getDrawable(R.drawable.top_back);
            // Any old filter is cleared before the back icon is tinted to the header text colour
            // with SRC_IN.
            backdrawable.clearColorFilter();
            backdrawable.setColorFilter(mHeaderTextColor, PorterDuff.Mode.SRC_IN);
            getHeader().getBackBtn().setBackgroundDrawable(backdrawable);
        }

        getHeader().getTitleView().setTitleColor(mHeaderTextColor);
    }

    @Override
    public void finish() {
        super.finish();
        // Releasing and nulling the handle here means onDestroy skips it, so it is destroyed only
        // once. Broadcasts guarded by a null check after this point are skipped.
        if (mGestureCallback != null) {
            mGestureCallback.destroy();
            mGestureCallback = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGestureCallback != null) {
            mGestureCallback.destroy();
            mGestureCallback = null;
        }
    }
}
