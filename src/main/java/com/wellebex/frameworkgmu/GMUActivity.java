/*
 * Hosts the app's main screen: it reads the tab menu from the GMU configuration, builds a bottom
 * tab bar whose buttons open GMU pages into one content container, and adds an optional left
 * slide-out menu, splash overlay, ad page, notice dialogs, badges and push handling. init(),
 * reached from onInitPage and onNewIntent, resolves the menu JSON; parseMenuConfig turns each
 * entry into a Bundle in mGmuBundles plus a tab view; tabBar.setChecked then drives
 * beforeTabChange, which opens the page and calls updateTabBarSelection to restyle every tab. Page
 * ids are the class name, ".", the tab title and its index, and opening, preloading, hiding and
 * click listeners all build them that way, so they must stay in step. Touches pass through
 * dispatchTouchEvent, which moves content, menu and a dark mask together and leaves the finish to
 * mAnimationHandler; local broadcasts reach the same badge and slide code through
 * MainPageBroadcastReceiver.
 */
package com.wellebex.frameworkgmu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.JuttingTabBarButton;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarButton;
import com.wellebex.gmubase.widget.TabBarGroup;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMUActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback {

    /**
     * One Bundle per tab, created by parseMenuConfig with length mMenusLength. bundle_key_gmu_url
     * comes from GmuManager.getGmuBundle for the entry's action; title, icons, type and style come
     * from the menu entry. Tab switching, preloading, badges and setTabBarItem all read these
     * bundles by tab index.
     */
    public Bundle[] mGmuBundles = null;
    private Object[] mGmuObjects = null;

    /**
     * Number of tabs actually built: the menu array length capped at 5. Every loop over tab views,
     * bundles and badges is bounded by it, and a value of 1 hides the footer.
     */
    private int mMenusLength = 0;
    /**
     * Screen width divided by the tab count with integer division, e.g. 1080 px over 3 tabs gives
     * 360 px; used as title width, jutting button size and the step of the jutting buttons' left
     * margins.
     */
    private int mButtonWidth;
    private int mScreenWidth;

    private TabBarGroup tabBar;
    private AlertDialog mNoticeDialog;

    /**
     * Title color of the selected tab; replaced by the menu style's titleSelectedColor in init or
     * by setTabBarStyle.
     */
    private int highLightColor = 0xff838383;
    /**
     * Title color of unselected tabs; replaced by the menu style's titleColor in init or by
     * setTabBarStyle.
     */
    private int normalColor = 0xffe81f1f;

    /**
     * Full-screen splash image laid over the page while the first tab loads; set to null once
     * dismissed, and init only schedules showAd while it is non-null.
     */
    private ImageView mOverlayView;

    /**
     * Runs the delayed re-enabling of tab views 300 ms after each selection.
     */
    private Handler postDelayHandler = new Handler();
    protected PopupWindow tabbarPopupWindow;
    protected ListView tabbarPopupWindowListView;
    protected TabbarPopupWindowAdapter tabbarPopupWindowAdapter = null;
    /**
     * Popup width in dp; the 50 dp row height below also decides how far above the anchor the
     * popup is placed.
     */
    private int TabbarPopupWindowWidthDP = 110;
    private int TabbarPopupWindowItemWidthDP = 50;

    public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    /**
     * Static, so a callback set through setTabBarCallback is shared by every instance of this
     * activity; it is told about taps on event-type tabs instead of a page being opened.
     */
    private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;

    /**
     * Badge view per tab index, stored by the add-badge broadcast and hidden by the remove-badge
     * broadcast.
     */
    private BadgeRedView[] mRedPointView;
    /**
     * Tab index whose opening returned -12, kept until onMessage receives onLoginSuccess and
     * checks that tab again; -1 means none is pending.
     */
    private int switchTempIndex = -1;
    /**
     * Tab checked at start: args.selectIndex from a menu_tab action, overridden by the
     * switchTabIndex config, reset to 0 when beyond the tab count, and moved off an event tab by
     * parseMenuConfig.
     */
    private int defaultSelectedIndex = 0;
    /**
     * Index of the tab whose page was last opened with result 0; drives title colors, the
     * click-listener lookup and the refresh in setTabBarItem.
     */
    private int mCurrentIndex = 0;
    /**
     * Raised buttons for tabs with style jutting, keyed by tab index; stays null without jutting
     * tabs and is cleared when there is only one tab.
     */
    private HashMap<Integer, JuttingTabBarButton> mJuttingButton;
    /**
     * True until a notice request has been made; re-armed together with opennotice when opennotice
     * was found cleared.
     */
    private boolean isNeedNotice = true;
    /**
     * Guards showAd so the ad page is opened at most once per activity instance.
     */
    private boolean isShowAdRun = false;

    private Boolean flagOpenDialog = true;

    /**
     * True until the first window focus; preloading of the other tabs can only happen then.
     */
    private boolean isFirstRun = true;
    /**
     * Set when the ad page is opened; while set, preloading is skipped, DialogUtils notices are
     * not shown and onStop keeps the receiver. The next window focus clears it.
     */
    private boolean hasAdPage = false;
    private boolean hasLoginPage = false;

    private static GmuConfig homepageGmuConfig = null;

    /**
     * Cleared by config disableJsnPreload or after the first preload. While false, onResume
     * applies switchTabIndex instead of onWindowFocusChanged.
     */
    private boolean mNeedPreLoad = true;
    /**
     * Whether notices may be requested and shown; showAd clears it so no notice competes with the
     * ad page.
     */
    private boolean opennotice = true;
    private MainPageBroadcastReceiver mainPageBadgeBroadcastReceiver;
    /**
     * False between onPause and onResume; beforeTabChange opens pages only while it is true, and
     * switchTab forces it true.
     */
    private Boolean isFront = true;
    /**
     * Per-page tab click listeners keyed by the page id that beforeTabChange builds for the
     * current tab.
     */
    private Hashtable<String, IGMUTabBarButtonClick> mTabBarClickListeners;
    /**
     * Receiver created by registerSmsReciver; finish unregisters it when it is set.
     */
    private BroadcastReceiver myService;

    /**
     * 滑动菜单
     */
    private float lastX = 0;
    /**
     * Drag state for the slide menu: lastX and lastY hold the down position, moveX and moveY the
     * current one, deltaX the horizontal drag since down, and transX the content scroll X captured
     * before a move or animation, negative while the menu shows.
     */
    private float moveX = 0;
    private float lastY = 0;
    private float moveY = 0;
    private float deltaX = 0;
    private float transX = 0;
    /**
     * Mask alpha captured when a gesture ends or a slide broadcast arrives; opening animates from
     * it to 0.5, closing to 0.
     */
    private float lastAlpha = 0;
    /**
     * Time of the last handled touch event; non-UP events closer than FRAM_STEP to it skip the
     * slide logic.
     */
    private long lastTime = 0;
    /**
     * Time of ACTION_DOWN; a release within THRESHOLD_TIME counts as a quick swipe.
     */
    private long downTime = 0;
    /**
     * True while an opening drag is under way; cleared on every ACTION_UP.
     */
    private boolean inSliding = false;
    /**
     * Set as soon as the open animation starts and cleared as soon as a close starts, not when the
     * frames finish.
     */
    private boolean mSlideOpened = false;
    /**
     * True while mDarkMask is attached to the container, so it is never added twice.
     */
    private boolean mDisableTouchShowing = false;
    /**
     * Menu width as a share of the screen: 864 px on a 1080 px screen.
     */
    public float WIDTH_SCALE = 0.8f;
    /**
     * Ratio of content travel to menu travel, 0.8 / 0.2 = 4: while the content moves 864 px the
     * menu moves 216 px, from its hidden offset to 0.
     */
    private float STEP_SCALE = WIDTH_SCALE/(1.0f - WIDTH_SCALE);
    /**
     * Minimum horizontal drag in px before sliding starts; twice this vertically, before sliding,
     * hands the gesture to normal dispatch.
     */
    public int THRESHOLD_WIDTH = 20;
    public int THRESHOLD_TIME = 200;
    /**
     * Width of the left edge zone where an opening drag may start; init recomputes it as (1 -
     * WIDTH_SCALE) of the screen width, about 216 px on 1080 px.
     */
    public int TOUCH_THRESHOLD_WIDTH = 100;
    public int FPS = 60;
    /**
     * Integer division: 1000 / 60 = 16 ms per frame.
     */
    public int FRAM_STEP = 1000/FPS;
    public int ANIM_DURATION = 300;
    /**
     * Step added to the frame counter: 300 / 16 = 18, so the counter runs 0, 18, ... 288 for 17
     * eased frames before 306 exceeds 300 and the end position is set.
     */
    public int TRANS_STEP = ANIM_DURATION/FRAM_STEP;
    public SlideMenuLayout mSlideLayout = null;
    public MaskLayerView mDarkMask = null;
    /**
     * Eases both slide animations so they slow toward the end.
     */
    private DecelerateInterpolator mInterpolator = new DecelerateInterpolator();

    /**
     * Set when opening a tab returned -12; lets the next check of that same tab open it again
     * instead of being ignored as a reselection.
     */
    private boolean goToLogin = false;

    /**
     * Crash and statistics key and server, loaded by sendStratInfo2Server and passed to the crash
     * manager.
     */
    private String ubasKeyAndroid = "";
    private String ubasserver = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids disable the window transition animation for this activity.
        overridePendingTransition(0, 0);

        sendStratInfo2Server();

        //检查push服是否已关闭
        if (AbstractPushManager.getInstance() != null) {
            // Registers with push, installs the receive callback, and restarts the push service
            // when it reports stopped, as finish leaves it.
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {
                @Override
                public void onResult(String rid) {
                    LogUtils.d("gmuactivity", "init push manager result:" + rid);
                }
            });
            registerPushCallback();
            if (AbstractPushManager.getInstance().isStop()) {
                AbstractPushManager.getInstance().startPushService();
            }
        }

        //初始化运营分析AppId
        if (GmuManager.getInstance().getAppLogManager() != null) {//有运营分析的插件包
            // Called for its side effect of preparing the operation-analysis task id; the returned
            // value is not kept.
            GmuManager.getInstance().getAppLogManager().getLogTaskId();
        }

        //初始化热修复
        if (GmuManager.getInstance().getHotfixManager() != null) {
            GmuManager.getInstance().getHotfixManager().queryAndPatch();
        }
    }

    private void sendStratInfo2Server() {
        // The key comes from the license JSON; when there is no license or the key is empty, the
        // saved light_ubasKey preference is used instead. The server always comes from the
        // ubasserver preference.
        JSONObject license = LightRequestHelper.getInstance().getLightLicenseContent(getApplicationContext());

        if (license != null) {
            ubasKeyAndroid = license.optString("ubasKeyAndroid", "");
        }else {
            ubasKeyAndroid = "";
        }
        if ("".equals(ubasKeyAndroid)) {
            ubasKeyAndroid = SharedPreferencesManager.getStringPreferenceSaveValue("light_ubasKey");
        }

        ubasserver = SharedPreferencesManager.getStringPreferenceSaveValue("ubasserver");//获取ubasserver
        // 先初始化统计与崩溃捕获（只在第一次生效），再上报启动信息与上次的崩溃
        LightCrashManager.getInstance().initServiceWithAppkey(getApplicationContext(), ubasKeyAndroid, ubasserver);
        LightCrashManager.getInstance().resetServiceWithAppkey(getApplicationContext(), ubasKeyAndroid, ubasserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebuilds the whole screen unless its extras carry isFromNotifacation set to
        // true; the rebuild first drops every page the page manager holds, so init creates the tab
        // pages afresh.
        boolean needInit = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("isFromNotifacation")) {
                if (bundle.getBoolean("isFromNotifacation")) {//从通知栏启动时不再重复初始化
                    needInit = false;
                }
            }
        }
        if (needInit) {
            HybridCore.getInstance().getPageManager().clearAllPages();
            init();
        }
    }

    private void init() {
        JSONArray menus = null;
        // The edge zone depends on screen width, so it is recomputed on each init.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        TOUCH_THRESHOLD_WIDTH = (int) ((1.0f - WIDTH_SCALE) * mScreenWidth);
        // Menu source, in order: a main homepage action containing menu_tab selects a tab list
        // from the menu_tab GMU's pages; any other action gives a single untitled tab; no action
        // falls back to the config's main menus.
        if (null != mGmuConfig.getMainHomepage() && mGmuConfig.getMainHomepage().has("action")) {
            String action = mGmuConfig.getMainHomepage().optString("action");
            if (action.contains("menu_tab")) {
                if (GmuManager.getInstance().loadGmuConfig("menu_tab") != null
                        && GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")) {
                    try {
                        if (GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")) {
                            JSONArray pages = GmuManager.getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                            int length = pages.length();
                            // The action is parsed as a GMU URL; its pageid picks the page and
                            // args.selectIndex the start tab. E.g. pageid shop with selectIndex 2
                            // takes config.tab of the page whose pageid is shop and starts on tab
                            // 2.
                            JSONObject jsonObject = GmuManager.getInstance().parseGmuUrl(action);
                            String pageid = null;
                            if (jsonObject != null) {
                                if (!TextUtils.isEmpty(jsonObject.optString("pageid", ""))) {
                                    pageid = jsonObject.optString("pageid", "");
                                }
                                JSONObject args = jsonObject.optJSONObject("args");
                                if (args != null) {
                                    defaultSelectedIndex = args.optInt("selectIndex", 0);
                                    mCurrentIndex = defaultSelectedIndex;
                                }
                            }
                            if (!TextUtils.isEmpty(pageid)) {
                                // No break, so if several pages share the id the last one's tab
                                // array is used; if none matches, menus stays null and
                                // parseMenuConfig builds nothing.
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = pages.optJSONObject(i);
                                    if (item.getString("pageid").toString().equals(pageid)) {
                                        menus = item.getJSONObject("config").getJSONArray("tab");
                                    }
                                }
                            } else {
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = pages.optJSONObject(i);
                                    if (item.getString("pageid").toString().equals("homepage")) {
                                        menus = item.getJSONObject("config").getJSONArray("tab");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Single-entry menu; parseMenuConfig then hides the footer because the length is
                // 1.
                menus = new JSONArray();
                JSONObject menuitem = new JSONObject();
                try {
                    menuitem.put("title", "");
                    menuitem.put("action", action);
                    menus.put(0, menuitem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            menus = mGmuConfig.getMainMenus();
        }

        tabBar = getTabBarGroup();
        tabBar.setOnCheckedChangeListener(this);

        try {
            // Colors and the separator come from style.menu, and a background image hides the
            // separator line. A malformed color makes Color.parseColor throw, which is caught
            // below, so the remaining style keys are skipped.
            JSONObject style = mGmuConfig.getStyle();
            if (null != style && style.has("menu")) {
                String menuStyle = style.optJSONObject("menu").optString("titleSelectedColor");
                if (!TextUtils.isEmpty(menuStyle))
                    highLightColor = Color.parseColor(menuStyle);

                menuStyle = style.optJSONObject("menu").optString("titleColor");
                if (!TextUtils.isEmpty(menuStyle)) {
                    normalColor = Color.parseColor(menuStyle);
                }

                String bg = style.optJSONObject("menu").optString("background");
                if (!TextUtils.isEmpty(bg)) {
                    getTabBarSepLine().setVisibility(View.GONE);
                } else {
                    getTabBarSepLine().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A saved switchTabIndex overrides the start tab; the string "null" is the cleared marker
        // written after use, and a value that is not a number is ignored.
        if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex")) && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
            try {
                defaultSelectedIndex = Integer.parseInt(AppConfig.getConfig("switchTabIndex"));
            } catch (Exception e) {

            }
        }

        // A null argument makes setTabBarBg read the background from mGmuConfig's menu style.
        setTabBarBg(null);
        // parseMenuConfig may move defaultSelectedIndex, so the tab is checked only afterwards;
        // setChecked leads into beforeTabChange, which opens the first page.
        parseMenuConfig(menus);
        tabBar.setChecked(defaultSelectedIndex);
        // If the first tab's page is already held as a web fragment, the splash stays up to 5 s
        // before showAd runs; otherwise showAd runs at once. Without an ad page the overlay is
        // then removed.
        if (null != mOverlayView) {
            Object page = HybridCore.getInstance().getPageManager().getPage(getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title") + 0);
            if (null != page && page instanceof CommonWebFragment) {
                mOverlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                        if (!hasAdPage) {
                            dismissOverlayView();
                        }
                    }
                }, 5000);
            } else {
                showAd();
                if (!hasAdPage) {
                    dismissOverlayView();
                }
            }
        }
        if (null != mGmuConfig) {
            JSONObject config = mGmuConfig.getConfig();
            // disableJsnPreload set to true stops onWindowFocusChanged from preloading the other
            // tabs.
            if (null != config && config.has("disableJsnPreload") && config.optBoolean("disableJsnPreload")) {
                mNeedPreLoad = false;
            }
        }

        initSlideMenu();
        initAssistiveTouch();

    }

    private void parseMenuConfig(JSONArray menus) {
        // Null or empty menus leave mGmuBundles null and build no tabs.
        if (null == menus || menus.length() == 0) {
            return;
        }
        mMenusLength = menus.length();
        // The menu length is capped at five before the index is checked, so the index always
        // fits the arrays.
        if (mMenusLength > 5) {
            mMenusLength = 5;
        }
        if (defaultSelectedIndex > mMenusLength - 1) {
            defaultSelectedIndex = 0;
        }
        mRedPointView = new BadgeRedView[mMenusLength];
        // Integer division; 1080 px over 5 tabs gives 216 px.
        mButtonWidth = mScreenWidth / mMenusLength;

        mGmuBundles = new Bundle[mMenusLength];
        mGmuObjects = new Object[mMenusLength];

        float dp = getResources().getDisplayMetrics().density;

        for (int i = 0; i < mMenusLength; i++) {
            mGmuObjects[i] = null;
            JSONObject jsonObject = menus.optJSONObject(i);
            if (null != jsonObject) {
                // getGmuBundle supplies the base bundle for the action, including
                // bundle_key_gmu_url; the entry's own fields are added as string keys with empty
                // strings when absent.
                mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(jsonObject.optString("action"));
                mGmuBundles[i].putString("bundle_key_gmu_title", jsonObject.optString("title"));
                mGmuBundles[i].putString("bundle_key_gmu_icon", jsonObject.optString("icon"));
                mGmuBundles[i].putString("bundle_key_gmu_selected_icon", jsonObject.optString("icon_sel"));
                mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
                mGmuBundles[i].putString("bundle_key_type", jsonObject.optString("type"));
                mGmuBundles[i].putString("bundle_key_style", jsonObject.optString("style"));
                // hastabbar tells the opened page whether a tab bar is shown, that is, whether
                // there is more than one tab.
                mGmuBundles[i].putBoolean("hastabbar", mMenusLength > 1);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp2.weight = 1;

                // Jutting tabs: a blank ImageView keeps the slot in the tab bar, while a taller
                // JuttingTabBarButton is added to mLayout at left margin mButtonWidth * i, over
                // that slot, so it can rise above the bar.
                if ("jutting".equals(jsonObject.optString("style"))) {
                    ImageView image = new ImageView(this);
                    image.setMinimumWidth(mButtonWidth);
                    image.setMinimumHeight(mButtonWidth);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setId(ResUtil.generateId());
                    image.setLayoutParams(lp2);
                    // 为TabBarGroup添加每一项子view(ImageView)
                    tabBar.addView(image, lp2);
                    // With a single tab no jutting button is created, and the footer is hidden
                    // below.
                    if (mMenusLength != 1) {
                        if (null == mJuttingButton) {
                            mJuttingButton = new HashMap<>();
                        }
                        JuttingTabBarButton button;
                        button = new JuttingTabBarButton(this);
                        button.setMinimumHeight((int) (46 * dp));
                        // The tag holds the tab index so mJuttingButtonOnClick can check the
                        // matching tab.
                        button.setTag(Integer.valueOf(i));

                        //遍历每项，若title存在
                        if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                            button.getText().setText(jsonObject.optString("title"));
                            // Tab 0 gets the selected color at build time; updateTabBarSelection
                            // recolors every tab after the first successful open.
                            if (i == 0) {
                                button.getText().setTextColor(highLightColor);
                            } else {
                                button.getText().setTextColor(normalColor);
                            }
                            button.getText().setWidth(mButtonWidth);
                        } else {//遍历每项，若title不存在，需要隐藏textview
                            button.getText().setVisibility(View.GONE);
                        }

                        //为Title设置高度
                        ViewGroup.LayoutParams lpt = button.getText().getLayoutParams();
                        lpt.height = (int) (18 * dp);
                        button.getText().setLayoutParams(lpt);

                        mJuttingButton.put(i, button);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mButtonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.bottomMargin = (int) (7 * dp);
                        // Full jutting height is (50 dp - title height) * 3/8 / (5/8) + 50 dp.
                        // With a title: 32 * 0.6 + 50 = 69.2 dp, 207 px at density 3; without a
                        // title: 50 * 0.6 + 50 = 80 dp, 240 px.
                        double percent = 3d / 8;

                        //type为selected时,frameLayout（底部tab）的高度计算方式
                        if ("selected".equals(jsonObject.optString("type"))) {
                            if (i == 0) {
                                if (button.getText().getVisibility() == View.VISIBLE) {
                                    lp.height = (int) ((50 * dp - 18 * dp) * percent / (1 - percent) + 50 * dp);//if title exit
                                } else {
                                    lp.height = (int) ((50 * dp - 0) * percent / (1 - percent) + 50 * dp);//if title not exit
                                }
                            } else {
                                lp.height = (int) (46 * dp);
                            }
                        } else {//if type is not selected,计算底部frameLayout高度
                            if (button.getText().getVisibility() == View.VISIBLE) {
                                lp.height = (int) ((50 * dp - 18 * dp) * percent / (1 - percent) + 50 * dp);
                            } else {
                                lp.height = (int) ((50 * dp - 0) * percent / (1 - percent) + 50 * dp);
                            }
                        }

                        lp.leftMargin = mButtonWidth * i;
                        mLayout.addView(button, lp);
                        button.setOnClickListener(mJuttingButtonOnClick);
                        // Event tabs with a transform spec get parsed animations; beforeTabChange
                        // calls performAnimation on jutting buttons when a tab is checked.
                        if (!TextUtils.isEmpty(jsonObject.optString("type")) && jsonObject.optString("type").equals("event") && !TextUtils.isEmpty(jsonObject.optString("transform"))) {
                            Animation[][] tran = GMUAnimationUtil.parse(jsonObject.optString("transform"));
                            button.setButtonAnimation(tran);
                        }
                    }
                } else {
                    // An entry without a title key becomes an icon-only ImageView; with one it
                    // becomes a TabBarButton with 12 dp single-line text, and
                    // updateTabBarSelection adds its icon later as a top compound drawable.
                    if (!jsonObject.has("title")) {
                        ImageView image = new ImageView(this);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setId(ResUtil.generateId());
                        image.setLayoutParams(lp2);
                        tabBar.addView(image, lp2);
                    } else {
                        TabBarButton button;
                        button = new TabBarButton(this);
                        button.setText(jsonObject.optString("title"));
                        if (i == 0) {
                            button.setTextColor(highLightColor);
                        } else {
                            button.setTextColor(normalColor);
                        }
                        button.setId(ResUtil.generateId());
                        button.setWidth(mButtonWidth);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        button.setEllipsize(TextUtils.TruncateAt.END);
                        button.setGravity(Gravity.CENTER);
                        button.setBackgroundColor(0);
                        button.setPadding(0, 0, 0, 0);
                        button.setSingleLine(true);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        button.setLayoutParams(lp);
                        tabBar.addView(button, lp2);
                    }

                    //type为event且配置了transform时设置按钮动画
                    if (!TextUtils.isEmpty(jsonObject.optString("type")) && jsonObject.optString("type").equals("event") && !TextUtils.isEmpty(jsonObject.optString("transform"))) {
                        Animation[][] tran = GMUAnimationUtil.parse(jsonObject.optString("transform"));
                        tabBar.setButtonAnimation(i, tran);
                    }
                }
            }
        }

        // A single tab hides the whole footer and drops the jutting button map.
        if (mMenusLength == 1) {
            mLayout.getFooter().setVisibility(View.GONE);
            mJuttingButton = null;
        }

        // If the start tab is an event tab, start instead on the first tab with an empty type; if
        // every tab has a type the index stays.
        String defaulttype = mGmuBundles[defaultSelectedIndex].getString("bundle_key_type");
        if (!TextUtils.isEmpty(defaulttype) && "event".equals(defaulttype)) {
            for (int i = 0; i < mMenusLength; i++) {
                String type = mGmuBundles[i].getString("bundle_key_type");
                if (TextUtils.isEmpty(type)) {
                    defaultSelectedIndex = i;
                    break;
                }
            }
        }
    }

    private void setTabBarBg(JSONObject style) {
        ImageView tabBarBg = (ImageView) mLayout.getFooter().findViewById(R.id.framework_tab_bar_bg);
        if (tabBarBg != null) {
            Drawable tabBgDrawable = null;
            String bg = "";
            // Integer.MIN_VALUE marks that no background color was given.
            int bkColor = Integer.MIN_VALUE;
            if (null != style) {
                bg = style.optString("background");
                tabBgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(bg));
                bkColor = style.optInt("backgroundColor", Integer.MIN_VALUE);
            } else {
                bg = mGmuConfig.getStyleValue("menu", "background");
                tabBgDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(bg));
                bkColor = mGmuConfig.getStyleColor("menu", "backgroundColor");
            }
            if (null != tabBgDrawable) {
                try {
                    float dp = getResources().getDisplayMetrics().density;
                    // Bar aspect ratio is screen width over a 57 dp height, e.g. 1080 / 171 ≈ 6.32
                    // at density 3. A wider image is cropped equally on both sides to that ratio:
                    // a 1500x200 image loses (1500 - 1263) / 2 = 118 px per side, keeping the
                    // middle 1264 px.
                    double ratio = mScreenWidth / (57 * dp);
                    Bitmap oriImg = BitmapFactory.decodeFile(GmuManager.getInstance().getGMUIconDirectory(bg));
                    if (null != oriImg && ratio < (double) oriImg.getWidth() / oriImg.getHeight()) {
                        int fix = (int) ((oriImg.getWidth() - oriImg.getHeight() * ratio) / 2);
                        Bitmap newImg = Bitmap.createBitmap(oriImg, fix, 0, oriImg.getWidth() - fix * 2, oriImg.getHeight());
                        if (newImg != null) {
                            tabBarBg.setImageBitmap(newImg);
                        } else {
                            tabBarBg.setImageDrawable(tabBgDrawable);
                        }
                        oriImg.recycle();
                    } else {
                        tabBarBg.setImageDrawable(tabBgDrawable);
                    }
                } catch (Exception ex) {
                    // Any decoding or cropping failure falls back to the uncropped drawable.
                    tabBarBg.setImageDrawable(tabBgDrawable);
                    ex.printStackTrace();
                }

            } else if (bkColor != Integer.MIN_VALUE) {
                ColorDrawable drawable = new ColorDrawable(bkColor);
                tabBarBg.setImageDrawable(drawable);
            }
        }

    }

    public static String getGMUName() {
        return "main";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // The footer gets the tab bar layout inflated into it. The overlay is made only when the
        // launch params ask for the splash until loading ends and the launch is not from the login
        // web page.
        View.inflate(this, R.layout.activity_gmu, mLayout.getFooter());
        if (null != mInputParam && mInputParam.optBoolean("splash_overlay_webview_till_load_finish", false)
                && !mInputParam.optBoolean("isFromLoginWebPage", false)) {
            mOverlayView = new ImageView(context);
            mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mOverlayView.setImageDrawable(ResUtil.getDrawable(context, "splash_bg"));
            showViews(this);
        }
    }

    @Override
    protected void onInitPage() {
        init();
    }

    private void showAd() {
        // Skipped when launched from the guide page or with no input params; isShowAdRun limits it
        // to one attempt.
        if (null != mInputParam && !mInputParam.optBoolean("fromGuidePage", false)) {
            if (isShowAdRun) {
                return;
            }
            isShowAdRun = true;
            try {
                JSONObject adgmu = GmuManager.getInstance().loadGmuConfig("ad");
                if (null != adgmu) {
                    JSONObject cofig = adgmu.getJSONObject("config");
                    // An ad opens only when the ad GMU's config has a non-empty adUrl; opening it
                    // also blocks notices through opennotice and removes the splash 500 ms later.
                    if (null != cofig && !TextUtils.isEmpty(cofig.optString("adUrl", ""))) {
                        hasAdPage = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("pageid", "adWebGMUFragmentInstance");
                        GmuManager.getInstance().openGmu(this, "gmu://ad", null, bundle);
                        opennotice = false;
                        delayDismissOverlayView();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void initSlideMenu() {
        if (null == mGmuConfig) return;
        JSONObject slidemenu = mGmuConfig.getByKey("slidemenu");
        // Needs a slidemenu url that is neither empty nor a single space.
        if (null != slidemenu && !TextUtils.isEmpty(slidemenu.optString("url"))
                && !" ".equals(slidemenu.optString("url"))) {
            mSlideLayout = new SlideMenuLayout(this);
            mSlideLayout.setContentTouchAble(false);
            mSlideLayout.setConfig(slidemenu);

            // The menu is 0.8 of the screen wide, placed below the status bar and inserted as
            // child 0 so it sits under the content. Scrolling it by 0.2 of the width is its closed
            // offset; drags and animations scroll it toward 0.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (mScreenWidth * WIDTH_SCALE), RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, this.getBaseLayout().getStatusbarContent().getId());
            mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * mScreenWidth), 0);
            this.getBaseLayout().addView(mSlideLayout, 0, lp);

            // add mask layer
            mDarkMask = new MaskLayerView(this);
            // The mask starts transparent and unattached; it is added to the container when
            // sliding starts and removed when a close finishes.
            mDarkMask.setBackgroundColor(Color.BLACK);
            mDarkMask.setAlpha(0);
        }
    }

    public void initAssistiveTouch() {
        JSONObject assistiveTouchParams = GmuManager.getInstance().loadGmuConfig("assistivetouch");
        // The floating touch control is built here only when its config sets onlyShowInMainPage.
        if (assistiveTouchParams != null && assistiveTouchParams.optJSONObject("config") != null && assistiveTouchParams.optJSONObject("config").optBoolean("onlyShowInMainPage")) {
            AssistiveTouch assistiveTouch = new AssistiveTouch(this, this.getBaseLayout());
            assistiveTouch.init(assistiveTouchParams.optJSONObject("config"));
        }

    }

    @Override
    public Object onMessage(String id, Object data) {
        // After a login succeeds, the tab whose opening returned -12 is checked again and the
        // pending index cleared.
        if ("onLoginSuccess".equalsIgnoreCase(id) && switchTempIndex >= 0) {
            tabBar.setChecked(switchTempIndex);
            switchTempIndex = -1;
        }
        return null;
    }

    private LightWebViewClient.OnPageLoadingListener mOnPageLoadingListener = new LightWebViewClient.OnPageLoadingListener() {
        @Override
        public void onLoading(boolean loading) {
            // When a page finishes loading: showAd runs, and the splash is removed after 500 ms if
            // still visible. The first finished load also makes the notice attempt; a cleared
            // opennotice re-arms both flags for a later try.
            if (!loading) {
                showAd();
                delayDismissOverlayView();
            }
            if (!loading && isNeedNotice) {
                opennotice = true;
                notice();
                quoteNotice(opennotice);
                if (opennotice) {
                    isNeedNotice = false;
                } else {
                    opennotice = true;
                    isNeedNotice = true;
                }
            }
        }
    };

    private void dismissOverlayView() {
        hideViews();
        mOverlayView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;

        if (getActivity() != null) {//清除登录页留下的标记
            SharedPreferences sp = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String isLoginPage = sp.getString("isLoginPage", "");
            if (!TextUtils.isEmpty(isLoginPage)) {
                editor.remove("isLoginPage");
                editor.apply();
            }
        }

        registerMyReceiver();

        /*
         * 未预加载时，在此根据switchTabIndex切换到相应Tab的页面
         */
        if (!mNeedPreLoad) {
            if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex")) && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                try {
                    switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                    AppConfig.setConfig("switchTabIndex", "null");
                } catch (Exception e) {

                }
            }
        }


        // The notice is attempted once. If the current page is a web page still loading, the
        // loading listener attached here makes the attempt when loading ends; otherwise it happens
        // now. The tab bar status listener is attached on the same path.
        if (isNeedNotice) {
            Object curPage = HybridCore.getInstance().getPageManager().getCurrentPage();
            if (curPage instanceof CommonWebFragment) {
                ((CommonWebFragment) curPage).setPageLoadingListener(mOnPageLoadingListener);
                ((CommonWebFragment) curPage).setTabBarStatusListener(mTabBarStatusListener);
                if (!((CommonWebFragment) curPage).isLoading() && isNeedNotice) {
                    notice();
                    quoteNotice(opennotice);
                    if (opennotice) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            } else {
                if (isNeedNotice) {
                    notice();
                    quoteNotice(opennotice);
                    if (opennotice) {
                        isNeedNotice = false;
                    } else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as not in front, so tab checks while paused do not open pages.
        isFront = false;
    }

    public TabBarGroup getTabBarGroup() {
        return (TabBarGroup) this.findViewById(R.id.framework_tab_bar);
    }

    public View getTabBarSepLine() {
        return this.findViewById(R.id.framework_tab_bar_sep_line);
    }

    public void switchTab(int index) {
        // Out-of-range indexes are ignored; isFront is forced so beforeTabChange opens the page
        // even when called before onResume.
        if (index < tabBar.getChildCount() && index >= 0) {
            isFront = true;
            tabBar.setChecked(index);
        }
    }

    public void showTabbarPopupWindow(View anchor, int buttonIndex) {
        // The popup and its list are built on first use and then reused; later calls only swap the
        // adapter's data.
        if (null == tabbarPopupWindowListView) {
            tabbarPopupWindowListView = new ListView(this);
            tabbarPopupWindowListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tabbarPopupWindowListView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
            tabbarPopupWindowListView.setDividerHeight(1);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(2, Color.parseColor("#cccccc"));
            gradientDrawable.setCornerRadius(8);
            gradientDrawable.setColor(Color.parseColor("#ffffff"));
            tabbarPopupWindowListView.setBackgroundDrawable(gradientDrawable);

            ArrayList<String> list = new ArrayList<>();
            tabbarPopupWindowAdapter = new TabbarPopupWindowAdapter(this, list);
            tabbarPopupWindowListView.setAdapter(tabbarPopupWindowAdapter);

            tabbarPopupWindow = new PopupWindow(tabbarPopupWindowListView, GmuUtils.dip2px(this, TabbarPopupWindowWidthDP), LinearLayout.LayoutParams.WRAP_CONTENT);
            tabbarPopupWindow.setFocusable(true);
            tabbarPopupWindow.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so a touch outside can
            // dismiss the popup.
            tabbarPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            tabbarPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) tabbarPopupWindowAdapter.getItem(position);
                    Toast.makeText(GMUActivity.this, name, Toast.LENGTH_SHORT).show();
                    if (tabbarPopupWindow.isShowing()) {
                        tabbarPopupWindow.dismiss();

                        String item = (String) tabbarPopupWindowAdapter.getItem(position);

                        GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://web?startPage=http://www.baidu.com");
                    }
                }
            });
        }
        // Indexes 0 to 2 each get a fresh empty list; any other index keeps the previous list.
        if (buttonIndex == 0) {
            ArrayList<String> list = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(list);

        } else if (buttonIndex == 1) {
            ArrayList<String> list = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(list);
        } else if (buttonIndex == 2) {
            ArrayList<String> list = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(list);
        }
        tabbarPopupWindowAdapter.notifyDataSetChanged();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // When the tab is narrower than the 110 dp popup: the first tab shifts it right by 6 dp,
        // the last tab shifts it left by the overflow plus 6 dp so it ends near the screen edge,
        // and any other tab centers it. E.g. a 330 px popup over a 216 px middle tab starts 57 px
        // left of the tab.
        if (anchor.getWidth() < GmuUtils.dip2px(this, TabbarPopupWindowWidthDP)) {
            int diffWidthSpace = GmuUtils.dip2px(this, TabbarPopupWindowWidthDP) - anchor.getWidth();

            if (buttonIndex == 0 && mMenusLength >= 2) {
                location[0] += GmuUtils.dip2px(this, 6);
            } else if (mMenusLength >= 2 && buttonIndex == mMenusLength - 1) {
                location[0] = location[0] - diffWidthSpace - GmuUtils.dip2px(this, 6);
            } else {
                int baseWidth = tabBar.getChildAt(buttonIndex).getWidth();
                location[0] -= (GmuUtils.dip2px(this, TabbarPopupWindowWidthDP) - baseWidth) / 2;
            }
        } else {

            int baseWidth = tabBar.getChildAt(buttonIndex).getWidth();
            location[0] += (baseWidth - GmuUtils.dip2px(this, TabbarPopupWindowWidthDP)) / 2;
        }

        // Shown only while the anchor is attached to a window; y puts the popup above the anchor
        // by rows * 50 dp + 10 dp, so 3 rows place it 160 dp higher.
        if (null != anchor.getWindowToken())
            tabbarPopupWindow.showAtLocation(anchor, 0, location[0], location[1] - GmuUtils.dip2px(this, tabbarPopupWindowAdapter.getCount() * TabbarPopupWindowItemWidthDP) - GmuUtils.dip2px(this, 10));
    }

    @TargetApi(17)
    @Override
    public boolean beforeTabChange(int lastId, int currentId) {

        // Maps the checked view id back to a tab index; a FrameLayout tab is matched by the id of
        // its first child. No match leaves index -1 and opens nothing.
        int index = -1;
        for (int i = 0; i < mMenusLength; i++) {
            View view = tabBar.getChildAt(i);
            int buttonId = view instanceof FrameLayout ? ((FrameLayout) view).getChildAt(0).getId() : view.getId();
            if (buttonId == currentId) {
                index = i;
                break;
            }
        }
        int result = -1;

        if (index != -1) {

            String gmuTitle = mGmuBundles[index].getString("bundle_key_gmu_title");
            String pageId = getClass().getName() + "." + gmuTitle + index;
            String gmuUrl = mGmuBundles[index].getString("bundle_key_gmu_url");
            String gmuType = mGmuBundles[index].getString("bundle_key_type");

            // The checked jutting button plays performAnimation(); every other jutting button is
            // called with false.
            if (null != mJuttingButton) {
                for (Iterator<Map.Entry<Integer, JuttingTabBarButton>> it = mJuttingButton.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Integer, JuttingTabBarButton> entry = it.next();
                    if (entry.getKey() != index) {
                        entry.getValue().performAnimation(false);
                    } else {
                        entry.getValue().performAnimation();
                    }
                }
            }

            // Tabs with no type or a type other than event open a page; event tabs only notify the
            // sub-page callback and never change mCurrentIndex.
            if (TextUtils.isEmpty(gmuType) || !gmuType.equals("event")) {
                //如果即将选择的子Tab的index和当前显示的index一样，并且已经被选择
                if (lastId == currentId && tabBar.getChildAt(index).isSelected()) {
                    // Reselecting the open tab does nothing, unless the previous attempt returned
                    // -12; then goToLogin is consumed and the page is opened again.
                    if (!goToLogin) return false;
                    else goToLogin = false;
                }

                if (isFront) {
                    JSONObject extraParam;
                    try {
                        extraParam = new JSONObject();
                        extraParam.put("containerId", mLayout.getContent().getId());
                        extraParam.put("pageid", pageId);
                        // Opens into the content container under the tab's page id, the same id
                        // preloading and click listeners use.
                        result = GmuManager.getInstance().openGmu(getActivity(), gmuUrl, extraParam, mGmuBundles[index]);
                        // A -12 result remembers the tab so onMessage can check it again on
                        // onLoginSuccess.
                        if (result == -12) {
                            switchTempIndex = index;
                            goToLogin = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (null != mSubPageTabBarCallback) {
                    mSubPageTabBarCallback.beforeTabChange(index, currentId);
                }
            }
        }

        // Only a 0 result moves the current index and restyles the bar; any other result leaves
        // the previous tab highlighted.
        if (result == 0) {
            mCurrentIndex = index;
            updateTabBarSelection(index);
        }

        // The listener lookup uses mCurrentIndex, so after an open that did not return 0 it
        // notifies the page of the previously current tab.
        if (null != mTabBarClickListeners && lastId != currentId) {
            String gmuTitle = mGmuBundles[mCurrentIndex].getString("bundle_key_gmu_title");
            String pageId = getClass().getName() + "." + gmuTitle + mCurrentIndex;
            IGMUTabBarButtonClick l = mTabBarClickListeners.get(pageId);
            if (null != l) {
                l.onTabBarClick(mCurrentIndex);
            }
        }

        return false;
    }

    /**
     * Restyles every tab for a new selection: chooses each tab's icon, colors titles, resizes
     * jutting buttons, sends an enter event for the selected tab, and then blocks taps for 300 ms.
     */
    private void updateTabBarSelection(int index) {
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mMenusLength; i++) {
            View view = tabBar.getChildAt(i);

            String gmuTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
            String gmuUrl = mGmuBundles[i].getString("bundle_key_gmu_url");
            String type = mGmuBundles[i].getString("bundle_key_type");
            String style = mGmuBundles[i].getString("bundle_key_style");
            String icon = "";
            // A selected tab's icon falls back to its normal icon, then to the name menu_<i>_sel;
            // an unselected tab's falls back to menu_<i>.
            if (i == index) {//选中项
                if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))) {
                    if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                        icon = "menu_" + i + "_sel";
                    } else {
                        icon = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                } else {
                    icon = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");
                }

                try {

                    if (null != InformationCollection.getInstance()) {
                        HashMap<String, String> eventObject = new HashMap<>();
                        eventObject.put("position", "menu_tab_" + i);
                        if (null != gmuUrl && gmuUrl.startsWith("http")) {
                            eventObject.put("startpage", gmuUrl);
                            InformationCollection.getInstance().sendEvent("enter_web_external", eventObject);

                        } else {
                            // URI.create throws on a null or malformed URL; the catch below lets
                            // the restyling go on.
                            URI uri = URI.create(gmuUrl);
                            String gmuName = uri.getAuthority();
                            String gmuPageId = uri.getFragment();
                            if (null != gmuPageId && !TextUtils.isEmpty(gmuPageId)) {
                                InformationCollection.getInstance().sendEvent("enter_" + gmuName + "_" + gmuPageId, eventObject);
                            } else {
                                InformationCollection.getInstance().sendEvent("enter_" + gmuName, eventObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                    icon = "menu_" + i;
                } else {
                    icon = mGmuBundles[i].getString("bundle_key_gmu_icon");
                }
            }

            if (view instanceof FrameLayout) {
                view = ((FrameLayout) view).getChildAt(0);
            }
            if (view instanceof TabBarButton) {
                TabBarButton button = (TabBarButton) view;
                button.setText(gmuTitle);
                if (i == index) {
                    button.setTextColor(highLightColor);
                } else {
                    button.setTextColor(normalColor);
                }
                Drawable drawable = null;
                // Icons whose path already starts with the local file path prefix load as given;
                // other names are resolved in the GMU icon directory.
                if (icon.startsWith(AppConfig.QII__LOCAL_FILEPATH_TRANSFER)) {
                    drawable = GmuUtils.getDrawable(getActivity(), icon);
                } else {
                    drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(icon));
                }
                if (null != drawable) {
                    // The icon is drawn at 25x25 dp above the title.
                    final int width = GmuUtils.dip2px(this.getApplicationContext(), 25);//dip
                    final int height = GmuUtils.dip2px(this.getApplicationContext(), 25);//dip
                    drawable.setBounds(0, 0, width, height);
                    button.setCompoundDrawables(null, drawable, null, null);
                }
            } else if (view instanceof ImageView) {
                // Event tabs always show their unselected icon, since they never become the
                // current page.
                if ("event".equals(type)) {
                    if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                        icon = "menu_" + i;
                    } else {
                        icon = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }

                }
                // Jutting tabs draw the icon on the overlaid button, mButtonWidth square, and set
                // the placeholder ImageView to a transparent drawable.
                if ("jutting".equals(style)) {
                    if (!TextUtils.isEmpty(icon)) {
                        Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(icon));
                        if (null != drawable && null != mJuttingButton && null != mJuttingButton.get(i)) {
                            drawable.setBounds(0, 0, mButtonWidth, mButtonWidth);
                            mJuttingButton.get(i).setImageDrawable(drawable);
                            if (!TextUtils.isEmpty(icon)) {
                                ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                                double percent = 3d / 8;
                                // The selected jutting tab of type selected is raised to full
                                // height (69.2 or 80 dp as in parseMenuConfig); unselected tabs of
                                // that type drop to 46 dp; other types always keep full height.
                                if (i == index) {
                                    mJuttingButton.get(i).getText().setTextColor(highLightColor);
                                    if ("selected".equals(type)) {
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getLayoutParams();
                                        //title 如果存在则按照title来给frameLayout高度
                                        if (mJuttingButton.get(i).getText().getVisibility() == View.VISIBLE) {
                                            lp.height = (int) ((50 * dp - 18 * dp) * percent / (1 - percent) + 50 * dp);//if title exit
                                        } else {
                                            lp.height = (int) ((50 * dp - 0) * percent / (1 - percent) + 50 * dp);//if title not exit
                                        }
                                        mJuttingButton.get(i).setLayoutParams(lp);
                                    }
                                } else {
                                    mJuttingButton.get(i).getText().setTextColor(normalColor);

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getLayoutParams();
                                    if ("selected".equals(type)) {
                                        lp.height = (int) (46 * dp);
                                    } else {
                                        if (mJuttingButton.get(i).getText().getVisibility() == View.VISIBLE) {
                                            lp.height = (int) ((50 * dp - 18 * dp) * percent / (1 - percent) + 50 * dp);//if title exit
                                        } else {
                                            lp.height = (int) ((50 * dp - 0) * percent / (1 - percent) + 50 * dp);//if title not exit
                                        }
                                    }

                                    mJuttingButton.get(i).setLayoutParams(lp);
                                }
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(icon)) {
                        Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(icon));
                        if (null != drawable) {
                            // Bounds use the view's current size, which is 0 before the first
                            // layout.
                            drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                            ((ImageView) view).setImageDrawable(drawable);
                        }
                    }
                }
            }
        }

        // Every tab view is disabled and made unclickable, then re-enabled 300 ms later, so a
        // quick second tap cannot start another switch mid-transition.
        for (int i = 0; i < mMenusLength; i++) {
            View view = tabBar.getChildAt(i);
            if (view != null) {
                view.setEnabled(false);
                view.setClickable(false);
            }
        }

        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMenusLength; i++) {
                    View view = tabBar.getChildAt(i);
                    if (view != null) {
                        view.setEnabled(true);
                        view.setClickable(true);
                    }
                }
            }
        }, 300);
    }

    /**
     * Backs the popup list with plain strings; getView builds a 110x50 dp row holding one
     * centered, single-line, ellipsized TextView, and reuses rows the list hands back.
     */
    private class TabbarPopupWindowAdapter extends BaseAdapter {

        private ArrayList<String> datalist;
        private Context mContext;

        public void setDatalist(ArrayList<String> datalist) {
            this.datalist = datalist;
        }

        public TabbarPopupWindowAdapter(Context context, ArrayList<String> datalist) {
            this.datalist = datalist;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Pressed rows show a light fill and every other state is transparent; a new selector is
         * created for each row binding.
         */
        StateListDrawable createSelector() {
            int highLightColor = Color.parseColor("#f2f2f2");    //press 的颜色值
            int normalColor = Color.parseColor("#00ffffff");//normal 的颜色值

            StateListDrawable selector = new StateListDrawable();

            ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
            ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);

            selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, highLightDrawable);
            selector.addState(new int[]{android.R.attr.state_enabled}, normalColorDrawable);
            selector.addState(new int[]{}, normalColorDrawable);

            return selector;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LinearLayout linearLayout = new LinearLayout(GMUActivity.this);
                AbsListView.LayoutParams ll = new AbsListView.LayoutParams(GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP), GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowItemWidthDP));
                linearLayout.setLayoutParams(ll);

                TextView textView = new TextView(GMUActivity.this);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams tll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                tll.topMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                tll.bottomMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                tll.leftMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                tll.rightMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                textView.setLayoutParams(tll);

                linearLayout.addView(textView);
                view = linearLayout;
            }
            ((TextView) (((LinearLayout) view).getChildAt(0))).setText(datalist.get(i));
            view.setBackgroundDrawable(createSelector());
            return view;
        }
    }

    @Override
    public void afterTabChanged(FragmentGroup group) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The fragment tagged FRAGMENT_ON_ACTIVITY_RESULT_TAG receives the result before the base
        // class does.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Handles the local broadcasts registered in registerMyReceiver: add or remove a badge on a
     * tab index, and open, close or toggle the slide menu.
     */
    public class MainPageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent bIntent) {
            String action = bIntent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge") || action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {
                    // tabIndex defaults to 0; the badge text is read from the bageValue extra.
                    final int tabIndex = bIntent.getIntExtra("tabIndex", 0);
                    final String badgeValue = bIntent.getStringExtra("bageValue");
                    View view = tabBar.getChildAt(tabIndex);
                    final String type = mGmuBundles[tabIndex].getString("bundle_key_type");
                    // Event tabs never show badges.
                    if ("event".equals(type)) return;
                    if (view instanceof FrameLayout) {
                        // FrameLayout tabs carry their own BadgeRedView as child 1, which is
                        // reused for add and remove.
                        BadgeRedView badgeRedView = (BadgeRedView) ((FrameLayout) view).getChildAt(1);
                        if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {//add badge
                            mRedPointView[tabIndex] = badgeRedView;
                            // With a value the badge shows white text at size 9; without one it
                            // shows "0" in the same red as its background at size 5, which appears
                            // as a plain dot.
                            if (!TextUtils.isEmpty(badgeValue)) {
                                mRedPointView[tabIndex].setText(badgeValue);
                                mRedPointView[tabIndex].setTextColor(Color.parseColor("#ffffff"));
                                mRedPointView[tabIndex].setRedPointTextSize(9);
                                mRedPointView[tabIndex].setRedPointPadding(5, 1, 5, 1);
                                mRedPointView[tabIndex].setBackground(9, Color.parseColor("#d3321b"));
                            } else {
                                mRedPointView[tabIndex].setText("0");
                                mRedPointView[tabIndex].setRedPointTextSize(5);
                                mRedPointView[tabIndex].setTextColor(Color.parseColor("#d3321b"));
                                mRedPointView[tabIndex].setRedPointPadding(3, 1, 3, 1);
                                mRedPointView[tabIndex].setBackground(5, Color.parseColor("#d3321b"));
                            }
                            mRedPointView[tabIndex].setVisibility(View.VISIBLE);
                        } else if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {//remove badge
                            if (null != mRedPointView[tabIndex]) {
                                mRedPointView[tabIndex].setVisibility(View.GONE);
                            }
                        }
                    } else if (view instanceof TabBarButton) {
                        final TabBarButton tabBarButton = (TabBarButton) view;
                        if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {//add badge
                            mRedPointView[tabIndex] = new BadgeRedView(GMUActivity.this.getActivity());
                            // TabBarButton tabs get a new BadgeRedView attached to the button.
                            // With a top icon it is offset by half the icon width plus 5; without
                            // one, the offset comes from the title's text bounds and whether it
                            // has more than 3, exactly 3, 2 or fewer characters.
                            Drawable drawable = tabBarButton.getCompoundDrawables()[1];
                            if (drawable != null) {
                                int width = drawable.getIntrinsicWidth();
                                mRedPointView[tabIndex].setBadgeGravity(49);
                                mRedPointView[tabIndex].setBadgeMargin(width / 2 + 5, 0, 0, 0);
                            } else {
                                TextPaint textPaint = tabBarButton.getPaint();
                                Rect rect = new Rect();
                                textPaint.getTextBounds(tabBarButton.getText().toString(), 0, tabBarButton.getText().toString().length(), rect);
                                int width = rect.width();
                                int height = rect.height();
                                if (tabBarButton.getText().toString().length() > 3) {
                                    mRedPointView[tabIndex].setBadgeGravity(21);
                                    mRedPointView[tabIndex].setBadgeMargin(0, 0, 0, height / 4);
                                } else if (tabBarButton.getText().toString().length() == 3) {
                                    mRedPointView[tabIndex].setBadgeGravity(17);
                                    mRedPointView[tabIndex].setBadgeMargin(width / 4 - 5, 0, 0, height / 4);
                                } else if (tabBarButton.getText().toString().length() == 2) {
                                    mRedPointView[tabIndex].setBadgeGravity(17);
                                    mRedPointView[tabIndex].setBadgeMargin(width / 4, 0, 0, height / 4);
                                } else {
                                    mRedPointView[tabIndex].setBadgeGravity(17);
                                    mRedPointView[tabIndex].setBadgeMargin(width / 4 + 5, 0, 0, height / 4);
                                }
                            }
                            mRedPointView[tabIndex].setTargetView(tabBarButton);
                            if (!TextUtils.isEmpty(badgeValue)) {
                                mRedPointView[tabIndex].setText(badgeValue);
                                mRedPointView[tabIndex].setRedPointTextSize(9);
                                mRedPointView[tabIndex].setRedPointPadding(5, 1, 5, 1);
                                mRedPointView[tabIndex].setBackground(9, Color.parseColor("#d3321b"));
                                mRedPointView[tabIndex].setTextColor(Color.parseColor("#ffffff"));
                            } else {
                                mRedPointView[tabIndex].setText("0");
                                mRedPointView[tabIndex].setRedPointTextSize(5);
                                mRedPointView[tabIndex].setTextColor(Color.parseColor("#d3321b"));
                                mRedPointView[tabIndex].setRedPointPadding(3, 1, 3, 1);
                                mRedPointView[tabIndex].setBackground(5, Color.parseColor("#d3321b"));
                            }
                            mRedPointView[tabIndex].setVisibility(View.VISIBLE);
                        } else if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {//remove badge
                            if (null != mRedPointView[tabIndex]) {
                                mRedPointView[tabIndex].setVisibility(View.GONE);
                            }
                        }

                    }
                } else if (action.equalsIgnoreCase("com.wellebex.openSlideMenu")) {
                    // Slide commands capture the current scroll and mask alpha so the animation
                    // starts where the content is; open and close are ignored when already in that
                    // state, and SlideMenu toggles.
                    transX = getBaseLayout().getContainer().getScrollX();
                    if(mDarkMask != null) {
                        lastAlpha = mDarkMask.getAlpha();
                    }
                    if (!mSlideOpened) {
                        showSlideAnimation();
                    }
                } else if (action.equalsIgnoreCase("com.wellebex.closeSlideMenu")) {
                    transX = getBaseLayout().getContainer().getScrollX();
                    if(mDarkMask != null) {
                        lastAlpha = mDarkMask.getAlpha();
                    }
                    if (mSlideOpened) {
                        closeSlideAnimation();
                    }
                } else if (action.equalsIgnoreCase("com.wellebex.SlideMenu")) {
                    transX = getBaseLayout().getContainer().getScrollX();
                    if(mDarkMask != null) {
                        lastAlpha = mDarkMask.getAlpha();
                    }
                    if (mSlideOpened) {
                        closeSlideAnimation();
                    } else {
                        showSlideAnimation();
                    }
                }
            }
        }

    }

    /**
     * 后台运营
     */
    private void quoteNotice(Boolean opennotice) {
        // With notices allowed and no ad page, shows DialogUtils' stored message now, or installs
        // a handler that opens the dialog when content arrives.
        if (opennotice) {
            if (!hasAdPage) {
                String msg = DialogUtils.getInstance().getMsgContent();
                if (!TextUtils.isEmpty(msg)) {
                    DialogUtils.getInstance().openDialog(msg);
                } else {
                    DialogUtils.getInstance().setDialogUtilsHandler(new DialogUtils.DialogUtilsHandler() {
                        @Override
                        public void dialogContentReceive(String content) {
                            DialogUtils.getInstance().openDialog(content);
                        }
                    });
                }
            }
        }
    }

    private void notice() {
        if (opennotice) {
            // The request runs on a new thread; both dialog methods post their work to the main
            // looper, so the callback may show dialogs from any thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String BIZAPPID = LightRequestHelper.getInstance().getLightId();
                        JSONObject params = new JSONObject();
                        params.put("light_appid", BIZAPPID);
                        params.put("platform", "android");
                        params.put("appVersion", AppConfig.getServiceAppVersion());
                        params.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
                        LightRequestHelper.getInstance().request("flowgw",
                                LightRequestHelper.getAPI_NOTICE_JSON(), params,
                                new LightRequestCallback() {
                                    @Override
                                    public void onResult(JSONObject param) {
                                        if (null != param && param.has("data") && !param.isNull("data")) {
                                            try {
                                                JSONObject data = param.getJSONObject("data");
                                                String href = "", title = "", content = "", mode = "", id = "";
                                                int noticeType = -1;
                                                if (data.has("href"))
                                                    href = data.getString("href");
                                                if (data.has("title"))
                                                    title = data.getString("title");
                                                if (data.has("content"))
                                                    content = data.getString("content");
                                                if (data.has("mode"))
                                                    mode = data.getString("mode");
                                                if (data.has("id"))
                                                    id = data.getString("id");
                                                if (data.has("notice_type"))
                                                    noticeType = data.optInt("notice_type", -1);

                                                // mode 1 shows a notice once per id:
                                                // firstShowNotice<id> is set to true in AppConfig
                                                // before the dialog opens. notice_type 2 uses the
                                                // maintenance dialog; anything else shows the normal
                                                // dialog every time.
                                                if ("1".equals(mode)) {
                                                    if (!"true".equals(AppConfig.getConfig("firstShowNotice" + id))) {
                                                        AppConfig.setConfig("firstShowNotice" + id, "true");
                                                        showLightNoticeDialog(title, content, href);
                                                    }
                                                } else if (noticeType == 2) {
                                                    showMaintenanceNoticeDialog(title, content, href);
                                                } else {
                                                    showLightNoticeDialog(title, content, href);
                                                }
                                            } catch (JSONException e) {
                                                LogUtils.i("GMUActivity", "notice(): parse notice data to json fail");
                                            }
                                        }
                                    }

                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }


    public void showViews(Context context) {
        // Adds the splash overlay on top of the base layout's children.
        getBaseLayout().addView(mOverlayView);
    }

    public void hideViews() {
        // Removes the overlay only while it is visible and the activity is not finishing.
        if (null != this && !this.isFinishing()) {
            if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
                getBaseLayout().removeView(mOverlayView);
                mOverlayView = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While an ad page is open the badge receiver stays registered; after an unregister,
        // onResume registers a new one.
        if (!hasAdPage && mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    @Override
    public void finish() {
        // With push running, finish only stops the push service and starts polling;
        // mCheckPushStatusHandler calls finish again every 200 ms until push reports stopped, and
        // that call reaches super.finish and unregisters myService.
        if (AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop()) {
            AbstractPushManager.getInstance().stopPushService();
            mCheckPushStatusHandler.sendEmptyMessage(1);
        } else {
            super.finish();
            if (null != myService) {
                unregisterReceiver(myService);
            }
        }
        if (mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    /**
     * Polls push status after finish asked the service to stop; overriding dispatchMessage makes
     * every message, whatever its code, run the check.
     */
    Handler mCheckPushStatusHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if ((AbstractPushManager.getInstance() == null) || AbstractPushManager.getInstance().isStop()) {
                GMUActivity.this.finish();
            } else {
                sendEmptyMessageDelayed(1, 200);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainPageBadgeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    private void registerMyReceiver() {
        if (null != mainPageBadgeBroadcastReceiver) {
            return;
        }
        mainPageBadgeBroadcastReceiver = new MainPageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Five local actions: badge add and remove, and slide open, close and toggle.
        filter.addAction("com.wellebex.add_tabbarBadge");
        filter.addAction("com.wellebex.remove_tabbarBadge");
        filter.addAction("com.wellebex.openSlideMenu");
        filter.addAction("com.wellebex.closeSlideMenu");
        filter.addAction("com.wellebex.SlideMenu");
        // Registered on resume only when not still registered, so it is never registered twice
        // at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mainPageBadgeBroadcastReceiver, filter);
    }

    private void delayDismissOverlayView() {
        // Only a visible overlay is scheduled; dismissOverlayView runs 500 ms later.
        if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    dismissOverlayView();
                }
            }, 500);
        }
    }

    private void showLightNoticeDialog(final String title, final String message, final String href) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once from the first call's arguments and kept in
                // mNoticeDialog; later calls dismiss and reshow that same instance.
                if (null == mNoticeDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    // A positive button appears only for an href starting with http in any case;
                    // it opens the href as a GMU and closes the dialog.
                    if (!TextUtils.isEmpty(href)) {
                        String url = href.toLowerCase();
                        if (url.startsWith("http")) {
                            builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GmuManager.getInstance().openGmu(GMUActivity.this, href);
                                    mNoticeDialog.dismiss();
                                }
                            });
                        }
                    }
                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mNoticeDialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);

                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog = builder.show();
                    }
                } else {
                    if (!GMUActivity.this.isFinishing() && mNoticeDialog.isShowing()) {
                        mNoticeDialog.dismiss();
                    }
                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog.show();
                    }
                }
            }
        });
    }

    private void showMaintenanceNoticeDialog(final String title, final String message, final String href) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Built once like the normal notice; when it already exists it is only shown
                // again.
                if (null == mNoticeDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    if (!TextUtils.isEmpty(href)) {
                        String url = href.toLowerCase();
                        if (url.startsWith("http")) {
                            builder.setPositiveButton("去看看", null);
                        }
                    }

                    if (!GMUActivity.this.isFinishing()) {
                        mNoticeDialog = builder.show();
                        mNoticeDialog.setCanceledOnTouchOutside(false);
                        // The button's click listener is replaced after show, so tapping it opens
                        // href while the dialog stays up. Outside touches do not close it, and
                        // Back goes to the activity's onBackPressed instead of cancelling.
                        mNoticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GmuManager.getInstance().openGmu(GMUActivity.this, href);
                            }
                        });

                        mNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    onBackPressed();
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                } else if (!GMUActivity.this.isFinishing()) {
                    mNoticeDialog.show();
                }
            }
        });
    }

    private void registerPushCallback() {
        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().setReceivePushCallBack(new HLPushReceiveCallBack() {
                @Override
                public void onResult(String event, Bundle bundle) {
                }

                @Override
                public void onAction(String actionName, Bundle data) {
                    // Push action extras carry a JSON string under the key named by the push_extra
                    // config; its url is opened through openJumpPage only when it does not start
                    // with http.
                    if (data != null) {
                        try {
                            String extra = data.getString(AppConfig.getConfig("push_extra"));
                            if (extra == null) {
                                return;
                            }
                            JSONObject dataJsonObj = new JSONObject(extra);
                            if (dataJsonObj != null) {
                                String url = dataJsonObj.optString("url");
                                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                    openJumpPage(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void registerSmsReciver() {
        try {
            // Optional plugin loaded by class name: the reader is built through its Context
            // constructor and getSmsFromPhone is called, then the receiver class is instantiated
            // and registered for SMS_RECEIVED. Missing classes or any reflection failure are
            // caught and printed.
            Class<?> cl = Class.forName("com.wellebex.smsreadergmu.SmsReader");
            Constructor<?> cons = cl.getDeclaredConstructor(Context.class);
            cons.setAccessible(true);
            Object tmp = cons.newInstance(this);
            Method getsms = cl.getMethod("getSmsFromPhone");
            getsms.invoke(tmp);

            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED"); //RECEIVED_ACTION
            Class<?> clazz = Class.forName("com.wellebex.smsreadergmu.SmsReciver");
            myService = (BroadcastReceiver) clazz.newInstance();
            registerReceiver(myService, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openJumpPage(@Nullable String url) {
        // With no url, consumes the jumpto preference: it is read, reset to empty and opened if
        // non-empty. onWindowFocusChanged calls this with null on each gain of focus.
        if (TextUtils.isEmpty(url)) {
            SharedPreferences sp = this.getSharedPreferences("gmu",
                    Context.MODE_PRIVATE);
            if (null != sp) {
                String jumpurl = sp.getString("jumpto", "");
                SharedPreferences.Editor e = sp.edit();
                e.putString("jumpto", "");
                e.apply();

                if (!TextUtils.isEmpty(jumpurl)) {
                    url = jumpurl;
                }

            }
        }
        if (!TextUtils.isEmpty(url)) {
            GmuManager.getInstance().openGmu(this, url);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The first focus without an ad page preloads every tab except the start tab, skipping
            // lightweb URLs and event tabs, then hides each preloaded fragment so only the start
            // page stays visible.
            if (!hasAdPage && isFirstRun && mNeedPreLoad) {
                //预加载非默认选中的Tab页面
                for (int i = 0; i < mMenusLength; i++) {
                    if (i == defaultSelectedIndex) continue;
                    String gmuUrl = mGmuBundles[i].getString("bundle_key_gmu_url");
                    if (gmuUrl.contains("gmu://lightweb")) continue;
                    String gmuTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
                    String pageId = getClass().getName() + "." + gmuTitle + i;
                    String gmuType = mGmuBundles[i].getString("bundle_key_type");
                    if (!TextUtils.isEmpty(gmuUrl) && (TextUtils.isEmpty(gmuType) || !"event".equals(gmuType))) {
                        JSONObject extraParam = new JSONObject();
                        try {
                            extraParam.put("pageid", pageId);
                            extraParam.put("containerId", mLayout.getContent().getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A copy of the tab bundle is passed, so the preload's flag does not touch
                        // mGmuBundles.
                        Bundle bundle = new Bundle(mGmuBundles[i]);
                        bundle.putBoolean("bundle_key_need_cache", true);
                        GmuManager.getInstance().preLoadGmuPage(this, gmuUrl, extraParam, bundle);
                    }
                }

                for (int i = 0; i < mMenusLength; i++) {
                    if (i == defaultSelectedIndex) continue;
                    String gmuTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
                    String gmuUrl = mGmuBundles[i].getString("bundle_key_gmu_url");
                    String gmuType = mGmuBundles[i].getString("bundle_key_type");

                    if (TextUtils.isEmpty(gmuUrl) || (!TextUtils.isEmpty(gmuType) && "event".equals(gmuType))) {
                        continue;
                    }

                    String pageId = getClass().getName() + "." + gmuTitle + i;
                    Fragment page = (Fragment) HybridCore.getInstance().getPageManager().getPage(pageId);
                    if (page != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction trans = fragmentManager.beginTransaction();
                        trans.hide(page);
                        trans.commitAllowingStateLoss();
                        // executePendingTransactions applies each hide at once rather than on a
                        // later loop pass.
                        fragmentManager.executePendingTransactions();
                    }
                }

                // A pending switchTabIndex is applied here when preloading, then cleared to the
                // "null" marker; onResume does the same when preloading is off.
                if (mNeedPreLoad && !TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex")) && !"null".equals(AppConfig.getConfig("switchTabIndex"))) {
                    try {
                        switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                        AppConfig.setConfig("switchTabIndex", "null");
                    } catch (Exception e) {

                    }
                }
                // Preloading happens at most once per activity.
                isFirstRun = false;
                mNeedPreLoad = false;
            } else if (hasAdPage) {
                hasAdPage = false;
                isFirstRun = false;
            }
            openJumpPage(null);
        }
    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
        mSubPageTabBarCallback = callback;
    }

    public void setTabBarClickListener(String pageid, IGMUTabBarButtonClick l) {
        if (null == mTabBarClickListeners) {
            mTabBarClickListeners = new Hashtable<>();
        }
        // Uses non-short-circuit &, so all three checks run; an empty pageid or null listener is
        // ignored, and a second listener for a page replaces the first.
        if (null != mTabBarClickListeners & !TextUtils.isEmpty(pageid) & null != l) {
            mTabBarClickListeners.put(pageid, l);
        }
    }

    private View.OnClickListener mJuttingButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a jutting button checks the tab at its stored index, running the same
            // beforeTabChange path as the bar.
            if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                tabBar.setChecked(index);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Slide handling runs only with a slide menu, and only for UP or once FRAM_STEP (16 ms)
        // has passed since the last handled event; other events go straight to normal dispatch.
        if (mSlideLayout != null && (ev.getAction() == MotionEvent.ACTION_UP
                || System.currentTimeMillis() - lastTime >= FRAM_STEP)){
            lastTime = System.currentTimeMillis();

            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A new press resets the drag and records where and when it began.
                lastX = ev.getX();
                lastY = ev.getY();
                deltaX = 0;
                moveX = 0;
                downTime = System.currentTimeMillis();
            }
            else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Drags count only when they start in the left edge zone or while the menu is
                // open.
                if (lastX < TOUCH_THRESHOLD_WIDTH || mSlideOpened) {
                    moveY = ev.getY();
                    // Before sliding, more than 40 px of vertical movement hands the gesture to
                    // normal dispatch so vertical scrolling still works.
                    if(!inSliding && !mSlideOpened && (moveY - lastY > THRESHOLD_WIDTH*2 || moveY - lastY < -THRESHOLD_WIDTH*2)) {
                        return super.dispatchTouchEvent(ev);
                    }
                    moveX = ev.getX();

                    //You cannot slide more than one content width
                    deltaX = moveX - lastX;
                    transX = getBaseLayout().getContainer().getScrollX();

                    //to make the container disable clicking
                    if (inSliding) {
                        // While sliding, deltaX is held to 0..menu width, e.g. 0..864 px on a 1080
                        // px screen, and touch is moved from content and header to the menu.
                        if (deltaX > WIDTH_SCALE * mScreenWidth) {
                            deltaX = WIDTH_SCALE * mScreenWidth;
                        }
                        if (deltaX < 0) {
                            deltaX = 0;
                        }

                        if (mLayout.getContentTouchAble()) {
                            mLayout.setContentTouchAble(false);
                            if (this.getHeader() != null) {
                                this.getHeader().setContentTouchAble(false);
                            }
                            if (mSlideLayout != null) {
                                mSlideLayout.setContentTouchAble(true);
                            }
                        }
                    }

                    if (deltaX >= THRESHOLD_WIDTH || inSliding) {
                        // Dragging back to the start while opening removes the mask and gives
                        // touch back to content and header.
                        if (deltaX == 0 && mDisableTouchShowing) {
                            if (mDarkMask != null) {
                                getBaseLayout().getContainer().removeView(mDarkMask);
                                mDisableTouchShowing = false;
                                if (!mLayout.getContentTouchAble()) {
                                    mLayout.setContentTouchAble(true);
                                    if (this.getHeader() != null) {
                                        this.getHeader().setContentTouchAble(true);
                                    }
                                    if (mSlideLayout != null) {
                                        mSlideLayout.setContentTouchAble(false);
                                    }
                                }
                            }
                        }

                        if (!mSlideOpened) {
                            inSliding = true;
                            if (!mDisableTouchShowing) {
                                mDisableTouchShowing = true;
                                if (mDarkMask != null) {
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.MATCH_PARENT);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    mDarkMask.setLayoutParams(lp);
                                    getBaseLayout().getContainer().addView(mDarkMask);
                                }
                            }
                            // Opening drag: content scrolls by -deltaX and the menu moves from its
                            // 0.2w offset toward 0 at a quarter of that speed; at deltaX 864 on
                            // 1080 px the menu reaches -216 + 216 = 0. Mask alpha follows transX
                            // from 0 to 0.5.
                            getBaseLayout().scrollContentTo(-deltaX, 0);
                            if (mSlideLayout != null) mSlideLayout.scrollTo((int) (-1 * deltaX/STEP_SCALE + (1.0f - WIDTH_SCALE) * mScreenWidth), 0);

                            if (mDarkMask != null) mDarkMask.setAlpha(-transX / (WIDTH_SCALE * mScreenWidth) * 0.5f);
                        }
                    } else if (deltaX <= -THRESHOLD_WIDTH && mSlideOpened){
                        // Closing drag on an open menu: content offset is the menu width minus the
                        // leftward drag, e.g. deltaX -200 gives -664 px and menu scroll 50;
                        // dragging farther than the menu width snaps fully closed.
                        if (-(WIDTH_SCALE * mScreenWidth) - deltaX > 0) {
                            getBaseLayout().scrollContentTo(0, 0);
                            if (mSlideLayout != null) mSlideLayout.scrollTo((int)((1.0f - WIDTH_SCALE) * mScreenWidth), 0);
                        }
                        else {
                            getBaseLayout().scrollContentTo(-(WIDTH_SCALE * mScreenWidth) - deltaX, 0);
                            if (mSlideLayout != null) mSlideLayout.scrollTo((int)(-deltaX/STEP_SCALE), 0);
                        }
                        if (mDarkMask != null) mDarkMask.setAlpha(-transX / (WIDTH_SCALE * mScreenWidth) * 0.5f);
                    }
                }
            }
            else if(ev.getAction() == MotionEvent.ACTION_UP) {
                // On release the current scroll and alpha seed whichever animation follows.
                transX =  getBaseLayout().getContainer().getScrollX();
                if(mDarkMask != null)
                    lastAlpha = mDarkMask.getAlpha();

                long currentTime = System.currentTimeMillis();
                if (deltaX > 0) {
                    // Rightward drag: a release within 200 ms of the press opens; otherwise it
                    // opens when the content moved at least half the screen, 540 px on 1080 px,
                    // and closes otherwise.
                    if ((inSliding || deltaX >= THRESHOLD_WIDTH) && transX < WIDTH_SCALE*mScreenWidth) {
                        if(currentTime - downTime < THRESHOLD_TIME) {
                            showSlideAnimation();
                        }
                        else if ( -transX >= mScreenWidth/2) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    }
                } else {
                    // With the menu open, a release on the visible content right of the menu
                    // closes it. A leftward drag closes when quick, reopens while the content is
                    // still offset at least half the screen, and closes otherwise.
                    if(mSlideOpened && ev.getX() > WIDTH_SCALE * mScreenWidth) {
                        closeSlideAnimation();
                    }
                    else if (deltaX <= -THRESHOLD_WIDTH && transX < 0) {
                        if(currentTime - downTime < THRESHOLD_TIME) {
                            closeSlideAnimation();
                        }
                        else if ( -transX >= mScreenWidth/2) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    } else if (deltaX > THRESHOLD_WIDTH || deltaX <= -THRESHOLD_WIDTH) {
                        // Any other leftward drag of THRESHOLD_WIDTH or more only clears
                        // mSlideOpened.
                        mSlideOpened = false;
                    }
                }

                inSliding = false;
            }
            // Events always continue through normal dispatch, so the slide never consumes a touch.
            return super.dispatchTouchEvent(ev);

        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void showSlideAnimation() {
        // Marks the menu open at once, moves touch to the menu, attaches the mask if it is not
        // attached, and starts the open frames.
        if(mSlideLayout != null) {
            mSlideOpened = true;
            if (mLayout.getContentTouchAble()) {
                mLayout.setContentTouchAble(false);
                if (this.getHeader() != null)
                    this.getHeader().setContentTouchAble(false);
                if (mSlideLayout != null) mSlideLayout.setContentTouchAble(true);
            }
            if (!mDisableTouchShowing) {
                mDisableTouchShowing = true;
                if (mDarkMask != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mDarkMask.setLayoutParams(lp);
                    getBaseLayout().getContainer().addView(mDarkMask);
                }
            }
            // 6101: 打开滑动菜单的动画消息
            mAnimationHandler.sendEmptyMessage(6101);
        }
    }

    public void closeSlideAnimation() {
        if(mSlideLayout != null) {
            // Marks the menu closed at once; mask removal and the touch hand-back happen on the
            // last close frame.
            mSlideOpened = false;
            // 6102: 关闭滑动菜单的动画消息
            mAnimationHandler.sendEmptyMessage(6102);
        }
    }

    Handler mAnimationHandler = new Handler() {
        // Frame counter shared by both message codes, reset to 0 only when an animation reaches
        // its end.
        int curretStep = 0;
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 6101) {
                // Pending frames of the same code are dropped so only one chain runs per code.
                removeMessages(6101);
                if (curretStep <= ANIM_DURATION) {
                    float l = mInterpolator.getInterpolation(curretStep * 1.0f / ANIM_DURATION);
                    // Content moves from -transX to the menu width along the eased fraction l;
                    // menu scroll goes from 0.2w + transX/4 to 0, e.g. 216 to 0 when starting
                    // closed on 1080 px; alpha goes from lastAlpha to 0.5.
                    float distance = -transX + (WIDTH_SCALE * mScreenWidth - (-transX)) * l;
                    getBaseLayout().scrollContentTo(-distance, 0);
                    if (mSlideLayout != null) mSlideLayout.scrollTo((int)((-(1.0f - WIDTH_SCALE) * mScreenWidth + (-transX)/STEP_SCALE) * (l - 1)), 0);
                    if (mDarkMask != null) mDarkMask.setAlpha(lastAlpha + (0.5f - lastAlpha) * l);

                    curretStep += TRANS_STEP;
                    long timeMs = System.currentTimeMillis();
                    // The next frame lands on the next 16 ms boundary of the clock, e.g. at a time
                    // 5 ms past a boundary the delay is 11 ms.
                    long delayMs = FRAM_STEP - (timeMs%FRAM_STEP);
                    sendEmptyMessageDelayed(6101, delayMs);
                } else {
                    // The last frame snaps to fully open.
                    getBaseLayout().scrollContentTo(-(mScreenWidth * WIDTH_SCALE), 0);
                    if (mSlideLayout != null) mSlideLayout.scrollTo(0, 0);
                    if (mDarkMask != null) mDarkMask.setAlpha(0.5f);
                    curretStep = 0;
                }
            } else if (msg != null && msg.what == 6102) {
                removeMessages(6102);
                if (curretStep <= ANIM_DURATION) {
                    float lx = mInterpolator.getInterpolation(curretStep * 1.0f/ ANIM_DURATION);
                    // After a rightward drag that did not open, content returns from -deltaX to 0;
                    // otherwise it returns from the menu width plus the zero or negative deltaX,
                    // e.g. 864 - 200 = 664 px, to 0. Alpha falls from lastAlpha to 0.
                    if (deltaX > 0) {
                        float distance = (lx - 1) * deltaX;
                        getBaseLayout().scrollContentTo(distance, 0);
                        if (mSlideLayout != null) mSlideLayout.scrollTo((int)(((1.0f - WIDTH_SCALE) * mScreenWidth + distance/STEP_SCALE)), 0);
                        if(mDarkMask != null) mDarkMask.setAlpha(lastAlpha - (lastAlpha * lx));
                    } else {
                        float distance = (1 - lx) * (WIDTH_SCALE * mScreenWidth + deltaX);
                        getBaseLayout().scrollContentTo(-distance, 0);
                        if (mSlideLayout != null) mSlideLayout.scrollTo((int)((1.0f - WIDTH_SCALE) * mScreenWidth - distance/STEP_SCALE), 0);
                        if (mDarkMask != null) mDarkMask.setAlpha(lastAlpha - (lastAlpha * lx));
                    }
                    curretStep += TRANS_STEP;
                    long timeMs = System.currentTimeMillis();
                    long delayMs = FRAM_STEP - (timeMs%FRAM_STEP);
                    sendEmptyMessageDelayed(6102, delayMs);
                } else {
                    // The last frame closes fully, detaches the mask and gives touch back to
                    // content and header.
                    getBaseLayout().scrollContentTo(0, 0);
                    if (mSlideLayout != null) mSlideLayout.scrollTo((int)(mScreenWidth * (1.0f - WIDTH_SCALE)), 0);
                    if (mDisableTouchShowing) {
                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(0);
                            getBaseLayout().getContainer().removeView(mDarkMask);
                            mDisableTouchShowing = false;
                        }
                    }
                    if (!mLayout.getContentTouchAble()) {
                        mLayout.setContentTouchAble(true);
                        if (GMUActivity.this.getHeader() != null)
                            GMUActivity.this.getHeader().setContentTouchAble(true);
                        if (mSlideLayout != null) mSlideLayout.setContentTouchAble(false);
                    }
                    curretStep = 0;
                }
            }
        }
    };

    private CommonWebFragment.TabBarStatusListener mTabBarStatusListener = new CommonWebFragment.TabBarStatusListener() {

        @Override
        public void setStatus(int status) {
            // Page request: 0 hides and 1 shows the tab bar, only when the main menus have more
            // than one entry; other values are ignored.
            if (status == 0) {
                if (GmuManager.getInstance().getMainMenus().length() > 1) {
                    tabBar.setVisibility(View.GONE);
                }
            } else if (status == 1) {
                if (GmuManager.getInstance().getMainMenus().length() > 1) {
                    tabBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public boolean showTabBar(boolean status, boolean needAnim) {
        // Acts only when the footer's shown state differs from the request. Showing slides it up
        // from one footer height below over 500 ms and makes it visible at the end; hiding sets it
        // GONE at the start of the slide down.
        if (mLayout.getFooter().isShown() != status) {
            if (status) {
                if (needAnim) {
                    TranslateAnimation mShowAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(500);
                    mShowAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getFooter().setVisibility(View.VISIBLE);
                        }
                    });
                    getFooter().startAnimation(mShowAction);
                } else {
                    getFooter().setVisibility(View.VISIBLE);
                }

            } else {
                if (needAnim) {
                    TranslateAnimation mHiddenAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
                    mHiddenAction.setDuration(500);
                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            getFooter().setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
                    getFooter().startAnimation(mHiddenAction);
                } else {
                    getFooter().setVisibility(View.GONE);
                }
            }
        }
        return true;
    }

    public boolean setTabBarStyle(Integer color, Integer selectedColor, Integer backgroundColor) {
        // Null arguments leave that color unchanged; only titles are recolored here, while icons
        // and jutting buttons keep their state until updateTabBarSelection.
        TabBarGroup tabBar = getTabBarGroup();
        if (backgroundColor != null) {
            tabBar.setBackgroundColor(backgroundColor);
        }
        if (null != selectedColor) {
            highLightColor = selectedColor;
        }
        if (null != color) {
            normalColor = color;
        }

        for (int i = 0; i < mMenusLength; i++) {
            View view = tabBar.getChildAt(i);
            if (view != null) {
                if (view instanceof FrameLayout) {
                    view = ((FrameLayout) view).getChildAt(0);
                }
                if (view instanceof TabBarButton) {
                    TabBarButton button = (TabBarButton) view;
                    if (i == mCurrentIndex) {
                        button.setTextColor(highLightColor);
                    } else {
                        button.setTextColor(normalColor);
                    }
                }
            }
        }
        return true;
    }


    public boolean setTabBarItem(final int index, final String text ,final String iconPath, final String selectedIconPath){
        // Returns true without change when there is no tab bar, one tab or fewer, or the index is
        // out of range.
        if(null == tabBar || null == mGmuBundles ||
                mGmuBundles.length <= 1 || index <= -1 || index >= mGmuBundles.length){
            return true;
        }

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs off the UI thread: http(s) icons are downloaded under lightweb/icon/ as
                // lwmenu_icon<index> or lwmenu_icon_sel<index> and the returned path is stored;
                // other non-empty paths are stored as given; empty ones keep the old icon.
                File folder = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/");
                if(!folder.exists()){
                    folder.mkdir();
                }
                String loaclpath;
                if(!TextUtils.isEmpty(iconPath) && (iconPath.startsWith("http://") || iconPath.startsWith("https://"))){
                    loaclpath = ImageTool.saveImageToStorage(iconPath,AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/","lwmenu_icon"+index);
                    mGmuBundles[index].putString("bundle_key_gmu_icon", loaclpath);
                } else if (!TextUtils.isEmpty(iconPath)) {
                    mGmuBundles[index].putString("bundle_key_gmu_icon", iconPath);
                }

                if(!TextUtils.isEmpty(selectedIconPath) && (selectedIconPath.startsWith("http://") || selectedIconPath.startsWith("https://"))){
                    loaclpath = ImageTool.saveImageToStorage(selectedIconPath,AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/","lwmenu_icon_sel"+index);
                    mGmuBundles[index].putString("bundle_key_gmu_selected_icon", loaclpath);
                } else if (!TextUtils.isEmpty(selectedIconPath)) {
                    mGmuBundles[index].putString("bundle_key_gmu_selected_icon", selectedIconPath);
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Back on the UI thread, a null text clears the title, then the whole bar is
                // restyled with the current tab still selected.
                if(null == text){
                    mGmuBundles[index].putString("bundle_key_gmu_title", "");
                } else {
                    mGmuBundles[index].putString("bundle_key_gmu_title", text);
                }

                updateTabBarSelection(mCurrentIndex);
            }
        }.execute();
        // Returns true before the download finishes; the bar changes later, in onPostExecute.
        return true;
    }

}
