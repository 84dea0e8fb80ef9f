/*
 * Abstract base activity for hybrid pages. It builds a root BaseLayout with a navigation header
 * and a GMUBaseLayout content area, reads the page's GmuConfig and input parameters from the
 * intent extras, and registers the page on the shared PageManager stack. It then styles the title
 * bar and status bar by layering the main config, the page config and the input parameters, and
 * sets the page transitions. Only after that does it hand the content view to the subclass through
 * onSetContentView and then onInitPage. Lifecycle callbacks report to InformationCollection and
 * flip the process-wide foreground and background flags in AppConfig and GmuManager, notifying
 * registered app-state listeners. finish and onDestroy pop the page and its fragments and detach
 * the soft-input listener.
 */
package com.wellebex.gmubase.widget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.frameworkgmu.AssistiveTouch;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.logsave.LogManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply only the two abstract hooks. init calls onSetContentView and then onInitPage,
 * after mLayout exists and the title bar has been styled, so both hooks can rely on the header and
 * content container.
 */
public abstract class PageBaseActivity extends AppCompatActivity implements IHybridPage {
    /**
     * 页面编号
     */
    protected String mPageId = null;

    /**
     * Parcelable config read from the extra "bundle_key_gmu_config". It stays null when that extra
     * is absent. Title-bar styling layers its navigationbar style over the main config's, and its
     * "inputParams" entry becomes mInputParam.
     */
    protected GmuConfig mGmuConfig;

    /**
     * Per-page parameters taken from the config's "inputParams". They supply pageid, title,
     * subtitle, nav bar options, status bar options and animation ids. save2GmuConfig re-reads
     * them after changing the title.
     */
    protected JSONObject mInputParam;

    /**
     * 页面是否已缓存
     */
    protected boolean mIsCached = true;

    /** Activity结果回调 **/
    protected IActivityEvent mIActivityEvent = null;

    /**
     * Search settings for the title area. applyGmuConfigForTitleBar fills this only while it is
     * null, so a value set through save2GmuConfig("search") survives a later restyle.
     */
    protected JSONObject searchJsonObject = null;

    /**
     * Set to true when save2GmuConfig receives a non-null search object, and back to false when it
     * receives null.
     */
    private boolean mIsCustomForceCfg = false;

    /**
     * PageBaseActivity的活动区域
     */
    protected GMUBaseLayout mLayout;
    /**
     * Root content view, created anew on every init. getHeader and the content container come from
     * it, so header methods need init to have run first.
     */
    private BaseLayout baseLayout;

    /**
     * Stays null until registerGestureChangeActivity is called. dispatchTouchEvent consults it
     * only when it is non-null.
     */
    protected GestureDetector mGestureDetector;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN that the gesture detector did not consume.
     * resetTouchDown sets both back to zero.
     */
    private int mLastTouchDownY = 0;
    private int mLastTouchDownX = 0;

    /**
     * Global-layout listener for the soft keyboard, created at most once by
     * registerInputDisplayAdapter. finish or onDestroy removes it and nulls the field.
     */
    private GlobalLayoutForSoftInputDisplayedAdapter mSoftInputAdapter = null;

    private int appState = -1;
    private boolean isFirstOnResume = true;
    /**
     * Origin GMU url from the extra "bundle_key_origin_gmu_url". It keeps the empty string when
     * the extra is missing.
     */
    private String mGmuUrl = "";
    /**
     * True from onStart or onResume, and false once onStop or onDestroy starts. isStateEnable
     * reports it.
     */
    private boolean mStateEnable = false;

    /**
     * When this is set, onBackPressed calls it instead of the PageManager back handling.
     */
    private IBackButtonClick mBackButtonClick = null;

    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    /**
     * 返回gmu jsonobject
     * @return
     */
    public final JSONObject getGMUInputParam(){
        return mInputParam;
    }

    public GMUBaseLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(GMUBaseLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * 设置页面强制竖屏
     */
    public void setScreenOritention() {
        // The runtime class name is compared as a string against two fully qualified names. Only
        // those exact classes keep their orientation; subclasses of them are still forced to
        // portrait.
        if (
                !getActivity().getClass().getName().equals("com.wellebex.dialoggmu.dialog.CommonDialogActivity")
                        && !getActivity().getClass().getName().equals("com.wellebex.miniapp.LMAActivity")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /***
     * 添加APP状态事件监听
     *
     * @param tag
     *         绑定页面的ID
     * @param iAPPStateListener
     *         APP状态事件监听
     */
    public void setAPPStateListener(int tag, IAPPStateListener iAPPStateListener) {
        // The listener is stored in GmuManager's process-wide array, not in this activity.
        // onResume and onStop of any PageBaseActivity keep notifying it until
        // removeAPPStateListener is called with the same tag.
        GmuManager.getInstance().getAPPStateListenerArray().put(tag, iAPPStateListener);
    }

    /**
     * 删除APP状态事件监听
     *
     * @param tag
     *         绑定页面的ID
     */
    public void removeAPPStateListener(int tag) {
        GmuManager.getInstance().getAPPStateListenerArray().remove(tag);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Orientation is requested before super.onCreate and init. Tablets are fixed to landscape;
        // phones go through setScreenOritention.
        if (!BaseTool.isPad(this)) {
            setScreenOritention();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(bundle);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opening the page again from the message centre, when isFromNotifacation is true, keeps
        // the existing page as it is. Any other new intent becomes the activity's intent and
        // rebuilds the whole layout from it through init(), which also pushes the page again.
        boolean needInit = true;
        //消息中心来源，不reInit
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Only an extra that is present and true suppresses the rebuild. A missing extra, a
            // false value or a null intent all lead to init. For example,
            // {isFromNotifacation=false} rebuilds the page.
            if (bundle != null && bundle.containsKey("isFromNotifacation")) {
                needInit = !bundle.getBoolean("isFromNotifacation");
            }
        }

        if (needInit) {
            //重新初始化页面
            setIntent(intent);
            init();
        }
    }

    /**
     * The views are built first because the button listeners, header styling and subclass hooks
     * all reach them through getHeader and mLayout. Then come the config from the extras, the page
     * id, the PageManager push, styling, transitions, the subclass hooks, the keyboard listener,
     * the delayed analytics call and the floating control. A second call from onNewIntent replaces
     * the content view with fresh layouts and pushes again.
     */
    private void init() {
        baseLayout = new BaseLayout(this, null);
        this.setTitleButtonClickListener();
        setContentView(baseLayout);
        mLayout = new GMUBaseLayout(this);
        mLayout.setActivity(this);
        getBaseLayout().getContent().addView(mLayout);
        SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content),
                0); // 设置沉浸式管理

        getHeader().getBackBtn().setText("");

        // The default back icon replaces the button background only when the resource lookup
        // returns a non-zero id.
        int backresourceid = ResUtil.getDrawableId(this, "hlgb_top_back");
        if (backresourceid != 0)
            getHeader().getBackBtn().setBackgroundResource(backresourceid);

        GmuConfig mMainGmuConfig = GmuManager.getInstance().getMainGmuConfig();


        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Fields are assigned only when the matching extra exists. On a rebuild from
                // onNewIntent without these extras, mGmuConfig, mInputParam and mGmuUrl keep their
                // previous values.
                if (bundle.containsKey("bundle_key_gmu_config")) {
                    mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
                    if (mGmuConfig != null) {
                        mInputParam = mGmuConfig.getByKey("inputParams");
                    }
                }
                if (bundle.containsKey("bundle_key_origin_gmu_url")) {
                    mGmuUrl = bundle.getString("bundle_key_origin_gmu_url");
                }
            }

            // A pageid containing "lightweb" is not adopted. The fallback below then generates
            // "<class name><generated id>". An empty pageid also reaches the fallback, because
            // optString returns "". On a rebuild, an id set earlier is kept when the new one is
            // skipped.
            if (mInputParam != null && !mInputParam.optString("pageid").contains("lightweb")) {
                setPageId(mInputParam.optString("pageid"));
            }
            if (mPageId == null || mPageId.isEmpty()) {
                setPageId(this.getClass().getName() + ResUtil.generateId());
            }
            // The cache flag defaults to true whenever the extra "bundle_key_need_cache" is
            // missing.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("bundle_key_need_cache")) {
                    mIsCached = extras.getBoolean("bundle_key_need_cache");
                } else {
                    mIsCached = true;
                }
            } else {
                mIsCached = true;
            }
            // The page is pushed with its id and cache flag. setCached, finish and onDestroy are
            // the places that pop it again.
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, mIsCached);
            //返回按钮图标
            Drawable backDrawable = GmuUtils.getDrawable(getActivity(),
                    GmuManager
                            .getInstance()
                            .getGMUIconDirectory(
                                    "top_back"));
            if (backDrawable != null) {
                getHeader().getBackBtn().setBackgroundDrawable(backDrawable);
                getHeader().getBackBtn().setText(null);
                getHeader().backButtonDrawableFileName = "top_back";
            }
            // Styling runs after the default back icon is set, so a navBarStyle "backButton" in
            // the input parameters can replace it.
            this.applyGmuConfigForTitleBar();
            // 控制截屏
            JSONObject mMainConfig = null;
            if (mMainGmuConfig != null) {
                mMainConfig = mMainGmuConfig.getConfig();
            }
            // The screenshot flag comes only from the main config. The explicit clear matters on a
            // rebuild, when the flag may have been added before.
            if (mMainConfig != null && mMainConfig.optBoolean("disableScreenShots")) {
                this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            //页面进出屏配置解析
            setAnimStyle(mMainConfig, mInputParam);
            pageIn();
            // The subclass hooks run only after the title bar and transitions are set up.
            onSetContentView(PageBaseActivity.this, mLayout.getContent());
            onInitPage();

            registerInputDisplayAdapter();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            // The analytics open event is posted one second later on mLayout. Wrapper activities
            // are excluded, and any exception is printed rather than thrown.
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!(getActivity() instanceof FragmentWrapperActivity)
                                && !(getActivity() instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
                            InformationCollection.getInstance().openPage(mPageId, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
            //判断是否添加悬浮控件
            JSONObject assistiveTouchParams = GmuManager.getInstance().loadGmuConfig("assistivetouch");
            // The floating control is added when a "config" object exists and its
            // onlyShowInMainPage is false or absent, because optBoolean defaults to false.
            if (assistiveTouchParams != null && assistiveTouchParams.optJSONObject("config") != null &&
                    !assistiveTouchParams.optJSONObject("config").optBoolean("onlyShowInMainPage")) {
                AssistiveTouch assistiveTouch = new AssistiveTouch(this, getBaseLayout());
                assistiveTouch.init(assistiveTouchParams.optJSONObject("config"));
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The trim level is mapped to its constant name for a debug log. An unlisted level logs an
     * empty status.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        String status = "";
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                status = "TRIM_MEMORY_RUNNING_MODERATE";

                break;
            case TRIM_MEMORY_RUNNING_LOW:
                status = "TRIM_MEMORY_RUNNING_LOW";

                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                status = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_COMPLETE:
                status = "TRIM_MEMORY_COMPLETE";
                break;
            case TRIM_MEMORY_BACKGROUND:
                status = "TRIM_MEMORY_BACKGROUND";
                break;
            case TRIM_MEMORY_MODERATE:
                status = "TRIM_MEMORY_MODERATE";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                status = "TRIM_MEMORY_UI_HIDDEN";
                break;

            default:
                break;
        }
        LogUtils.d("Core", "==========Light Framework::Memory status=" + status + "==========");

    }

    /**
     * 设置导航栏事件
     */
    protected void setTitleButtonClickListener() {
        if (null == HybridCore.getInstance()) {
            return;
        }
        final PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng == null) {
            return;
        }

        getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button is disabled before dispatching and re-enabled 300 ms later, so a
                // rapid second tap inside that window is not delivered.
                v.setEnabled(false);
                Object current = pageMng.getCurrentPage();
                if (current != null && current instanceof IHybridPage) {
                    ((IHybridPage) current).onBackButtonClicked(v);
                }

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });

        getHeader().getLeftBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                Object current = pageMng.getCurrentPage();
                if (current != null && current instanceof IHybridPage) {
                    ((IHybridPage) current).onLeft1ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        getHeader().getLeftBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                Object current = pageMng.getCurrentPage();
                if (current != null && current instanceof IHybridPage) {
                    ((IHybridPage) current).onLeft2ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });

        getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                Object current = pageMng.getCurrentPage();
                if (current != null && current instanceof IHybridPage) {
                    ((IHybridPage) current).onRight1ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
        getHeader().getRightBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                Object current = pageMng.getCurrentPage();
                if (current != null && current instanceof IHybridPage) {
                    ((IHybridPage) current).onRight2ButtonClicked(v);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * Encoding shared by the four animation fields: 0 means use the default slide,
     * Integer.MIN_VALUE means no animation, and any other value is a resolved anim resource id.
     * setAnimStyle assigns them.
     */
    private int animIn = 0;
    private int animOut = 0;
    private int prepage_animOut = 0;
    private int nextpage_animIn = 0;

    /**
     * Picks this page's enter animation and the previous page's exit animation. For example,
     * animIn=0 and prepage_animOut=MIN_VALUE gives (slide_in_right, none). With animIn=MIN_VALUE
     * and prepage_animOut=0, the exit falls back to this page's own animOut.
     */
    public void pageIn() {
        if (animIn == 0) {
            if (prepage_animOut == 0) {
                overridePendingTransition(
                        ResUtil.getAnimId(this, "hlgb_slide_in_right"),
                        ResUtil.getAnimId(this, "hlgb_slide_out_left")
                );
            } else if (prepage_animOut == Integer.MIN_VALUE) {
                overridePendingTransition(
                        ResUtil.getAnimId(this, "hlgb_slide_in_right"),
                        0);
            } else {
                overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), prepage_animOut);
            }
        } else if (animIn != Integer.MIN_VALUE) {
            if (prepage_animOut == 0) {
                overridePendingTransition(animIn, animOut);
            } else if (prepage_animOut == Integer.MIN_VALUE) {
                overridePendingTransition(animIn, 0);
            } else {
                overridePendingTransition(animIn, prepage_animOut);
            }
        } else if (animIn == Integer.MIN_VALUE) {
            if (prepage_animOut == 0) {
                overridePendingTransition(0, animOut);
            } else if (prepage_animOut == Integer.MIN_VALUE) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(0, prepage_animOut);
            }
        }
    }

    /**
     * Called from finish; it picks the revealed page's enter animation and this page's exit
     * animation. For example, animOut=0 and nextpage_animIn=MIN_VALUE gives (none,
     * slide_out_right). When animOut is MIN_VALUE, no transition is overridden. A custom animOut
     * with nextpage_animIn=0 pairs animOut with animIn.
     */
    public void pageOut() {
        if (animOut == 0) {
            if (nextpage_animIn == 0) {
                overridePendingTransition(
                        ResUtil.getAnimId(this, "hlgb_slide_in_left"),
                        ResUtil.getAnimId(this, "hlgb_slide_out_right")
                );
            } else if (nextpage_animIn == Integer.MIN_VALUE) {
                overridePendingTransition(0,
                        ResUtil.getAnimId(this, "hlgb_slide_out_right")
                );
            } else {
                overridePendingTransition(nextpage_animIn,
                        ResUtil.getAnimId(this, "hlgb_slide_out_right")
                );
            }
        } else if (animOut != Integer.MIN_VALUE) {
            if (nextpage_animIn == 0) {
                overridePendingTransition(animIn, animOut);
            } else if (nextpage_animIn == Integer.MIN_VALUE) {
                overridePendingTransition(0, animOut);
            } else {
                overridePendingTransition(nextpage_animIn, animOut);
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is raised before super.onResume, so code running during resume already sees the
        // page as active.
        mStateEnable = true;

        super.onResume();

        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().onResume(this, mPageId);
        }

        /**
         * 记录页面信息到pageManager
         */
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity) && mInputParam != null && !TextUtils.isEmpty(mPageId)) {
            // Page info is recorded for the PageManager except for the main GMU. If the extras
            // carry no gmu url, the name stays unset, "main".equals(null) is false, and the item
            // is still recorded.
            PageInfoItem pageInfoItem = new PageInfoItem();
            pageInfoItem.setPageid(mPageId);
            String url = mInputParam.optString("startPage");
            pageInfoItem.setUrl(url);

            Intent intent = getIntent();
            if (intent != null) {
                Bundle current = getIntent().getExtras();
                if (current != null) {
                    String gmuurl = current.getString("bundle_key_origin_gmu_url");
                    pageInfoItem.setGmuurl(gmuurl);
                    if (!TextUtils.isEmpty(gmuurl)) {
                        pageInfoItem.setGmuname(GmuManager.getInstance().getGmuName(gmuurl));
                    }
                }
            }
            if (!"main".equals(pageInfoItem.getGmuname())) {
                HybridCore.getInstance().getPageManager().recordInfo(pageInfoItem);
            }
        }

        // The back button is re-evaluated on every resume because the page stack may have changed
        // while this page was hidden.
        restoreBackButton();
        try {

            if (GmuManager.isAppBacked == 0) {
                GmuManager.isAppBacked = 1;
            }
            /**
             * 监听APP状态事件,App进入后台时由onstop触发，App进入前台时由onresume触发
             */
            if (AppConfig.appState == 0) {
                AppConfig.appState = 1;

                if (GmuManager.getInstance().getAPPStateListenerArray() != null && GmuManager.getInstance().getAPPStateListenerArray().size() > 0) {
                    for (int i = 0; i < GmuManager.getInstance().getAPPStateListenerArray().size(); i++) {
                        GmuManager.getInstance().getAPPStateListenerArray().valueAt(i).onEnterForeground();
                    }
                }

                /**
                 * 当App进入前台时,调用更新接口
                 */
                if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                    GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(getActivity());
                }

            }

        } catch (Exception e) {
        }

    }

    /**
     * 恢复BackButton状态
     */
    public void restoreBackButton() {
        // The back button is shown only while PageManager.canGoBack is true; otherwise it is
        // removed from the layout with GONE.
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            boolean showBackButton = pageManager.canGoBack();
            getHeader().getBackBtn().setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The analytics pause is reported before super.onPause, and it skips the two wrapper
        // activity types.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().onPause(this, mPageId);
        }
        super.onPause();
    }

    /**
     * The page is popped right after super.finish. Fragment pages hosted by this activity are then
     * popped as well. They are walked from the highest index down, so if popping removes an entry,
     * the indices not yet visited stay valid.
     */
    @Override
    public void finish() {
        super.finish();
        HybridCore.getInstance().getPageManager().popPage(this);
        PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng != null) {
            /**
             * 当Activity关闭时将其下属的Fragment也同时关闭
             */
            for (int i = pageMng.getPageCount() - 1; i >= 0; i--) {
                Object obj = pageMng.getPageAt(i);
                // Both framework and support-library fragments are checked. A fragment counts only
                // when it is also an IHybridPage whose host activity is this one.
                if ((obj instanceof Fragment && obj instanceof  IHybridPage && ((Fragment) obj).getActivity() == this) || (obj instanceof android.support.v4.app.Fragment && obj instanceof  IHybridPage && ((android.support.v4.app.Fragment) obj).getActivity() == this)) {
                    HybridCore.getInstance().getPageManager().popPage(obj);
                }
            }

            // Android applies overridePendingTransition only right after finish or startActivity,
            // which is why pageOut runs here.
            pageOut();
            // The keyboard listener is removed, the keyboard is hidden and the field is nulled.
            // Because of that, onDestroy skips its own removal for a finished page.
            if (mLayout != null&& null!=mSoftInputAdapter) {
                if(Build.VERSION.SDK_INT < 16){
                    getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
                }else{
                    getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
                }
                if (mSoftInputAdapter != null) {
                    getSoftInputAdapter().hideSoftInputWindow();
                    mSoftInputAdapter = null;
                }
            }
        }
    }


    public BaseLayout getBaseLayout() {
        return baseLayout;
    }


    public void setSystemBarTint(boolean btint){
        if(null!=baseLayout)
            baseLayout.setSystemBarTint(btint);
    }

    public void setImmersiveMode(boolean bimmer){
        if(null!=baseLayout)
            baseLayout.setImmersiveMode(bimmer);
    }

    /**
     * Hiding the status bar sets FLAG_FULLSCREEN and immersive mode. On API 28 and above it also
     * lets content extend into a display cutout at the short edges. Showing it reverses all three.
     */
    public void setStatusBarHidden(boolean hidden) {
        if (hidden) {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // 刘海屏
                getWindow().setAttributes(lp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(true);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT; // 刘海屏
                getWindow().setAttributes(lp);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(false);
        }
    }

    public void setStausBarColor(int colorValue){
        if(null!=baseLayout)
        baseLayout.setStausBarColor(colorValue);
    }

    public void setStausBarTextColor(int colorvalue){
        if(null!=baseLayout)
        baseLayout.setStausBarTextColor(colorvalue,this);
    }

    /**
     * This dereferences baseLayout, which only init creates.
     */
    public NavBarLayout getHeader() {
        return baseLayout.getHeader();
    }

    /**
     * The title is set on the activity and on the header view.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getHeader().setTitle(title);
    }

    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * 是否在容器中
     */

    public boolean isCached() {
        return mIsCached;
    }

    /**
     * 设置是否在容器中 如果mIsCached=true则入栈，否则出栈。
     */

    public void setCached(boolean isCached) {
        // Setting true pushes the page again under the current mPageId; setting false pops it from
        // PageManager.
        mIsCached = isCached;
        if (mIsCached) {
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, isCached);
        } else {
            HybridCore.getInstance().getPageManager().popPage(this);
        }
    }


    public boolean isEnableAnimation() {
        return true;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageid) {
        mPageId = pageid;
    }

    public void close() {
        finish();
    }

    public boolean isPage() {
        return false;
    }

    public void setIsPage(boolean is) {
    }

    public Object onMessage(String key, Object value) {
        return null;
    }

    public Map<String, String> outputParams() {
        return null;
    }

    /**
     * A listener set through setBackButtonClickListener takes over the system back key completely.
     * Otherwise the key follows the same path as the header back button.
     */
    public void onBackPressed() {
        if (mBackButtonClick != null) {
            mBackButtonClick.onClick();
        } else {
            onBackButtonClicked(getHeader().getBackBtn());
        }
    }

    /**
     * Back handling is delegated to PageManager.backButtonClick; this method does not finish the
     * activity itself.
     */
    public void onBackButtonClicked(View v) {
        PageManager tmp = HybridCore.getInstance().getPageManager();
        if (tmp != null) {
            tmp.backButtonClick();
        }
    }

    @Override
    protected void onStart() {

        mStateEnable = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag is cleared before super.onStop, which mirrors onResume.
        mStateEnable = false;
        super.onStop();
        try {
            /**
             * 程序退到后台
             */
            if (GmuManager.isAppForeground(this)) {
                GmuManager.isAppBacked = 1;
                AppConfig.appState = 1;
            } else {
                AppConfig.appState = 0;
                LogManager.getInstance().save2Disk();
                if (GmuManager.getInstance().getAPPStateListenerArray() != null && GmuManager.getInstance().getAPPStateListenerArray().size() > 0) {
                    for (int i = 0; i < GmuManager.getInstance().getAPPStateListenerArray().size(); i++) {
                        GmuManager.getInstance().getAPPStateListenerArray().valueAt(i).onAPPEnterBackground();
                    }
                }

                if (GmuManager.isAppBacked != 0) {
                    GmuManager.isAppBacked = 0;
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        mStateEnable = false;
        // The page is popped again here, which also covers a destruction without finish. For an
        // activity that called finish, popPage therefore runs twice.
        super.onDestroy();
        /**
         * 销毁时从pageManager中移除
         */
        HybridCore.getInstance().getPageManager().popPage(this);
        // This removal only happens when finish has not already cleared the adapter.
        if (mLayout != null&& null!=mSoftInputAdapter) {
            if (Build.VERSION.SDK_INT >= 16) {
                getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
            } else {
                getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
            }
            mSoftInputAdapter = null;
        }
        // The analytics close event is sent last, using the same page id as the open event posted
        // by init.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().closePage(mPageId, null);
        }
    }

    public void setBackButtonClickListener(IBackButtonClick l) {
        mBackButtonClick = l;
    }

    @Override
    public void refreshPage() {

    }

    public boolean isStateEnable() {
        return mStateEnable;
    }

    public void prepareToClose() {

    }

    /**
     * Replacement handler for the system back key, installed through setBackButtonClickListener.
     */
    public interface IBackButtonClick {
        void onClick();
    }

    /**
     * Receiver for activity results forwarded from this page, installed through setIActivityEvent.
     */
    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is first forwarded to the listener set through setIActivityEvent, if any.
        if (mIActivityEvent != null) {
            mIActivityEvent
                    .onActivityResult(requestCode, resultCode, data);
        }
        // This pairs with the increment in startActivityForResult. For example, starting with
        // request code 5 raises the count to 1, the result brings it back to 0, and
        // isStartedActivity becomes false.
        if(requestCode!=-1)
            mStartedActivityCount--;
    }

    public void setIActivityEvent(IActivityEvent event) {
        mIActivityEvent = event;
    }

    /**
     * 根据GmuConfig设置当前页title
     */
    public void applyGmuConfigForTitleBar() {
        final int DEFAULT_BG = 0xFFFF0000;
        final int DEFAULT_TITLE_COLOR = 0xFFFFFFFF;
        final int DEFAULT_BUTTON_COLOR = 0xFFFFFFFF;
        final PorterDuff.Mode DEFAULT_BUTTON_COLOR_MODE = PorterDuff.Mode.DST;
        final int DEFAULT_ALPHA = 0xFF;

        int mainbgColor = DEFAULT_BG;
        int maintitleColor = DEFAULT_TITLE_COLOR;
        int maintitleButtonColor = DEFAULT_BUTTON_COLOR;
        PorterDuff.Mode buttonMode = DEFAULT_BUTTON_COLOR_MODE;
        int mainAlpha = DEFAULT_ALPHA;

        GmuConfig mMainGmuConfig = GmuManager.getInstance().getMainGmuConfig();

        if (mMainGmuConfig != null) {
            int clr = mMainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (clr != Integer.MIN_VALUE) {
                mainbgColor = clr;
            }
            clr = mMainGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (clr != Integer.MIN_VALUE) {
                maintitleColor = clr;
            }

            clr = mMainGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (clr != Integer.MIN_VALUE) {
                maintitleButtonColor = clr;
            }
            clr = mMainGmuConfig.getStyleColor("navigationbar", "alpha");
            if (clr != Integer.MIN_VALUE) {
                mainAlpha = clr;
            }

            PorterDuff.Mode mode = mMainGmuConfig.getMode("navigationbar", "buttonColorMode");
            buttonMode = mode;


        }

        if (mGmuConfig != null) {
            int clc = this.mGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (clc != Integer.MIN_VALUE) {
                mainbgColor = clc;
            }

            clc = this.mGmuConfig.getStyleColor("navigationbar", "titleColor");

            if (clc != Integer.MIN_VALUE) {
                maintitleColor = clc;
            }
            clc = this.mGmuConfig.getStyleColor("navigationbar", "buttonColor");

            if (clc != Integer.MIN_VALUE) {
                maintitleButtonColor = clc;
            }

            clc = this.mGmuConfig.getStyleColor("navigationbar", "alpha");
            if (clc != Integer.MIN_VALUE) {
                mainAlpha = clc;
            }

            PorterDuff.Mode mode = this.mGmuConfig.getMode("navigationbar", "buttonColorMode");
            buttonMode = mode;
        }
        // navBarStyle is read as a JSON string and parsed here. Colors are used only when they
        // start with "#" and Color.parseColor accepts them. For example, "#00FF00" becomes green,
        // while "green" or "#zz" keeps the previous color.
        if (mInputParam != null && mInputParam.has("navBarStyle")) {
            try {
                String objectStr = mInputParam.optString("navBarStyle","");
                    JSONObject object = new JSONObject(objectStr);
                    String backgroundColor = object.optString("backgroundColor");
                    if (!TextUtils.isEmpty(backgroundColor) && backgroundColor.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(backgroundColor);
                        } catch (Exception e) {
                        }

                        if (clr != Integer.MIN_VALUE) {
                            mainbgColor = clr;
                        }
                    }
                    String color = object.optString("titleColor");
                    if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(color);
                        } catch (Exception e) {
                        }

                        if (clr != Integer.MIN_VALUE) {
                            maintitleColor = clr;
                        }
                    }

                    // A named back icon is looked up in the GMU icon directory. It replaces the
                    // current back background only when a drawable is found.
                    String backButton = object.optString("backButton");
                    if (!TextUtils.isEmpty(backButton)) {
                        Drawable backDrawable = GmuUtils.getDrawable(getActivity(),
                                GmuManager.getInstance().getGMUIconDirectory(backButton));
                        if (backDrawable != null) {
                            getHeader().getBackBtn().setBackgroundDrawable(backDrawable);
                            getHeader().getBackBtn().setText(null);
                            getHeader().backButtonDrawableFileName = backButton;
                        }
                    }

                    String buttonColor = object.optString("buttonColor");
                    if (!TextUtils.isEmpty(buttonColor) && buttonColor.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(buttonColor);
                        } catch (Exception e) {
                        }

                        if (clr != Integer.MIN_VALUE) {
                            maintitleButtonColor = clr;
                        }
                    }

                    String buttonColorMode = object.optString("buttonColorMode");
                    if (!TextUtils.isEmpty(buttonColorMode)) {
                        // Mode names are looked up in AppConfig.buttonModeMap; an unknown name
                        // falls back to DST.
                        buttonMode = AppConfig.buttonModeMap.get(buttonColorMode);
                        if (buttonMode == null) {
                            buttonMode = PorterDuff.Mode.DST;
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The status bar is shown first. The statusBarHidden input parameter further down may hide
        // it again.
        this.setStatusBarHidden(false);
        getHeader().setBackgroundColor(mainbgColor);
        getHeader().setTitleColor(maintitleColor);
        getHeader().setButtonColor(maintitleButtonColor, buttonMode);
        // The configured alpha is on a 0–255 scale and becomes 0–1 for the view. For example, 128
        // gives about 0.502.
        getHeader().setAlpha(mainAlpha * 1f / 255f);
        if (null != mMainGmuConfig) {
            // The content background comes only from the main config's "standard" style, when one
            // is set.
            int bkColor = mMainGmuConfig.getStyleColor("standard", "backgroundColor");
            if (bkColor != Integer.MIN_VALUE) {
                mLayout.setBackgroundColor(bkColor);
            }
        }
        //设置title和sub title
        if (mInputParam != null) {
            // The title is taken from the input parameters, or else from the extra
            // "bundle_key_gmu_title". An empty result leaves the current title unchanged. The
            // subtitle is always set, and it is empty when absent.
            String title =  mInputParam.optString("title");
            if (title == null || title.isEmpty()) {
                Bundle tmp = getIntent().getExtras();
                if (tmp != null && tmp.containsKey("bundle_key_gmu_title")) {
                    title = tmp.getString("bundle_key_gmu_title");
                }
            }
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }

            String subtitle = mInputParam.optString("subtitle","");
            this.getHeader().setSecondTitle(subtitle);

        }

        JSONObject mMainNavBar = null;
        if(mMainGmuConfig!=null)
            mMainNavBar = mMainGmuConfig.getNavigationBar();

        JSONObject navBar = null;
        if (this.mGmuConfig != null) {
            navBar = mGmuConfig.getNavigationBar();
        }

        // navBarType is taken from the input parameters first, then from the page nav bar, then
        // from the main nav bar. It stays -1 when none of them defines it.
        int navBarType = -1;
        if (mInputParam != null && mInputParam.has("navBarType")) {
            navBarType = mInputParam.optInt("navBarType", -1);
        } else if (navBar != null && navBar.has("navBarType")) {
            navBarType = navBar.optInt("navBarType", -1);
        } else if (mMainNavBar != null && mMainNavBar.has("navBarType")) {
            navBarType = mMainNavBar.optInt("navBarType", -1);
        }

        // Types 0 and 2 hide the header and its placeholder, and type 1 shows both. On API 19 and
        // above, only type 0 turns immersive mode on, and the status bar takes the nav bar color
        // unless disableSystemBarTint is set, in which case it is black. On API 18 and below,
        // immersive mode is always turned on.
        if (navBarType == 0) {//隐藏导航栏和占位

            getHeader().setVisibility(View.GONE);

            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT > 18) {
                this.setImmersiveMode(true);
                boolean bDisableSystemBarTint = false;
                if (navBar != null && navBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
                } else if (mMainNavBar != null && mMainNavBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = mMainNavBar.optBoolean("disableSystemBarTint");
                }
                if (!bDisableSystemBarTint) {
                    this.setStausBarColor(mainbgColor);

                } else {
                    this.setStausBarColor(Color.BLACK);

                }
            } else {
                this.setImmersiveMode(true);
            }

        } else if(navBarType==1){//显示导航栏和默认占位

            getHeader().setVisibility(View.VISIBLE);

            getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT > 18) {
                this.setImmersiveMode(false);
                boolean bDisableSystemBarTint = false;
                if (navBar != null && navBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
                } else if (mMainNavBar != null && mMainNavBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = mMainNavBar.optBoolean("disableSystemBarTint");
                }
                if (!bDisableSystemBarTint) {
                    this.setStausBarColor(mainbgColor);
                } else {
                    this.setStausBarColor(Color.BLACK);

                }
            }else {
                this.setImmersiveMode(true);
            }

        } else if(navBarType==2){//隐藏导航栏和占位

            getHeader().setVisibility(View.GONE);

            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT > 18) {
                this.setImmersiveMode(false);


                boolean bDisableSystemBarTint = false;
                if (navBar != null && navBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
                } else if (mMainNavBar != null && mMainNavBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = mMainNavBar.optBoolean("disableSystemBarTint");
                }
                if(!bDisableSystemBarTint) {
                    this.setStausBarColor(mainbgColor);

                }else {
                    this.setStausBarColor(Color.BLACK);

                }
            }else {
                this.setImmersiveMode(true);
            }

        }else {

            // For any other navBarType, visibility follows "show" from the page nav bar, then the
            // main nav bar, and defaults to visible.
            if (navBar != null && navBar.has("show")) {
                boolean bShow = navBar.optBoolean("show");
                getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);

                getBaseLayout().getfillEmptyPostionView().setVisibility(bShow ? View.VISIBLE : View.GONE);

            } else if (mMainNavBar != null && mMainNavBar.has("show")) {
                boolean bShow = mMainNavBar.optBoolean("show");
                getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);

                getBaseLayout().getfillEmptyPostionView().setVisibility(bShow ? View.VISIBLE : View.GONE);

            } else {
                getHeader().setVisibility(View.VISIBLE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);

            }

            if (Build.VERSION.SDK_INT > 18) {
                if (navBar != null && navBar.has("immersiveMode")) {
                    boolean bimmersivemode = navBar.optBoolean("immersiveMode");
                    this.setImmersiveMode(bimmersivemode);
                } else if (mMainGmuConfig != null && mMainGmuConfig.getNavigationBar() != null && mMainGmuConfig.getNavigationBar().has("immersiveMode")) {
                    boolean bimmersivemode = mMainGmuConfig.getNavigationBar().optBoolean("immersiveMode");
                    this.setImmersiveMode(bimmersivemode);
                } else {
                    this.setImmersiveMode(false);

                }
                //默认黑色statusbar
                boolean bDisableSystemBarTint = true;
                if (navBar != null && navBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
                } else if (mMainNavBar != null && mMainNavBar.has("disableSystemBarTint")) {
                    bDisableSystemBarTint = mMainNavBar.optBoolean("disableSystemBarTint");
                }
                if (!bDisableSystemBarTint) {
                    this.setStausBarColor(mainbgColor);

                } else {
                    this.setStausBarColor(Color.BLACK);

                }
            }else {
                this.setImmersiveMode(true);
            }
        }

        if (mInputParam!=null&& mInputParam.has("statusBarHidden")) {
            boolean statusBarHidden;
            try {
                // getBoolean throws for a value that is not a boolean. The exception is logged and
                // the status bar keeps the state set earlier.
                statusBarHidden = mInputParam.getBoolean("statusBarHidden");
                if(this.getActivity() instanceof PageBaseActivity)
                this.setStatusBarHidden(statusBarHidden);
            } catch (JSONException ex) {
                if(ex!=null && ex.getMessage() != null)
                    LogUtils.e("PageBaseFragment", ex.getMessage());
            }
        }

        String mainStatusBarType="";
        String statusBarType="";

        if(mMainGmuConfig!=null)
            mainStatusBarType=mMainGmuConfig.getStyleValue("navigationbar","statusBarStyle");

        if(mInputParam!=null&&mInputParam.has("statusBarStyle")) {
            statusBarType = mInputParam.optString("statusBarStyle", "");
        }


        // The status bar text color is chosen by the input parameter first, then by the main
        // style, and defaults to white. Only "black" and "white" are recognised. For example,
        // input "dark" with main "black" gives black text.
        if("black".equals(statusBarType))
            setStausBarTextColor(Color.BLACK);
        else if("white".equals(statusBarType))
            setStausBarTextColor(Color.WHITE);
        else if("black".equals(mainStatusBarType))
            setStausBarTextColor(Color.BLACK);
        else if("white".equals(mainStatusBarType))
            setStausBarTextColor(Color.WHITE);
        else
            setStausBarTextColor(Color.WHITE);

        // The custom left and right buttons come only from the page config's nav bar, not from the
        // main config. An icon takes precedence over a title. If neither is given, the button's
        // visibility is left unchanged.
        if (navBar != null) {
            JSONObject leftBtnConfig = navBar.optJSONObject("left_item");
            if (null != leftBtnConfig) {
                Button btn = this.getHeader().getLeftBtn1();
                String icon = leftBtnConfig.optString("icon");
                if (TextUtils.isEmpty(icon)) {
                    String text = leftBtnConfig.optString("title");
                    if (!TextUtils.isEmpty(text)) {
                        btn.setVisibility(View.VISIBLE);

                        btn.setText(text);
                    }
                } else {
                    btn.setVisibility(View.VISIBLE);

                    btn.setText("");
                    try {
                        if (icon.startsWith("base64://")) {

                            Bitmap bitmap =
                                    ImageTool.base64ToBitmap(icon.substring("base64://".length()));
                            Drawable drawable = new BitmapDrawable(bitmap);

                            btn.setBackgroundDrawable(drawable);
                            getHeader().leftButton1DrawableFileName = null;
                        } else {//默认本地按钮图标
                            // For example, icon "share" gives the path
                            // constructAssetName("gmu/gmu_icon") + "/share.png".
                            String filePath = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon);

                            InputStream input = this.getActivity().getApplicationContext().getAssets().open(filePath);
                            Drawable img = new BitmapDrawable(null, BitmapFactory.decodeStream(input));

                            btn.setBackgroundDrawable(img);
                            getHeader().leftButton1DrawableFileName = icon;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        btn.setVisibility(View.GONE);
                    }
                }
                // The action string is stored as the view tag. The click handlers read it back
                // from there to decide what to open.
                btn.setTag(leftBtnConfig.optString("action"));
            }

            JSONObject rightBtnConfig = navBar.optJSONObject("right_item");
            if (null != rightBtnConfig) {
                Button btn = this.getHeader().getRightBtn1();

                String icon = rightBtnConfig.optString("icon");
                if (TextUtils.isEmpty(icon)) {
                    String text = rightBtnConfig.optString("title");
                    if (!TextUtils.isEmpty(text)) {
                        btn.setVisibility(View.VISIBLE);

                        btn.setText(text);
                    }
                } else {
                    btn.setVisibility(View.VISIBLE);

                    btn.setText("");

                    try {
                        // Same icon rules as the left button: a base64 payload after the prefix,
                        // or otherwise a PNG in the GMU icon assets. An asset that fails to open
                        // hides the button.
                        if (icon.startsWith("base64://")) {
                        	
                            Bitmap bitmap =
                                    ImageTool.base64ToBitmap(icon.substring("base64://".length()));
                            Drawable drawable = new BitmapDrawable(bitmap);
                            btn.setBackgroundDrawable(drawable);
                            getHeader().rightButton1DrawableFileName = null;
                        } else{
                        	String filePath = String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon);
                        	InputStream input = this.getActivity().getApplicationContext().getAssets().open(filePath);   
                        	Drawable img=new BitmapDrawable(null, BitmapFactory.decodeStream(input));  
                            btn.setBackgroundDrawable(img);
                            getHeader().rightButton1DrawableFileName = icon;
                        }                         
                    } catch (IOException e) {
                        e.printStackTrace();
                        btn.setVisibility(View.GONE);
                    }
                }
                // The right button's action may be a gmu or http link, or a JSON string describing
                // a pop-up menu; onRight2ButtonClicked tells them apart.
                btn.setTag(rightBtnConfig.optString("action"));
            }

            // Search settings are parsed only when no search object exists yet. Every key of the
            // style's navigationbar.search object is copied into it as a string. If that style
            // object is missing, the resulting exception is caught and printed, and the unmerged
            // search object is kept.
            if(searchJsonObject == null) {
                try {
                    JSONObject titleItem = navBar.optJSONObject("title");
                    if(null != titleItem) {
                        String typeValue = titleItem.optString("type","");
                        if(!TextUtils.isEmpty(typeValue)){
                            if("search".equals(typeValue)) {
                                searchJsonObject = titleItem.optJSONObject("search");
                                if (searchJsonObject != null && mGmuConfig != null && mGmuConfig.getStyle() != null) {
                                    JSONObject styleNavigationConfig = mGmuConfig.getStyle().optJSONObject("navigationbar");
                                    if (styleNavigationConfig != null) {
                                        JSONObject styleNavigationSearchConfig = styleNavigationConfig.optJSONObject("search");
                                        Iterator<String> iterator = styleNavigationSearchConfig.keys();
                                        while(iterator.hasNext()){
                                            String key = iterator.next();
                                            String value = styleNavigationSearchConfig.optString(key,"");
                                            searchJsonObject.put(key,value);
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The view tag is treated as a link and opened through GmuManager. Views without a tag do
     * nothing. The left-1 button uses the same handling.
     */
    public void onLeft2ButtonClicked(View v) {
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            GmuManager.getInstance().openGmu(this.getActivity(), action);
        }
    }

    public void onLeft1ButtonClicked(View v) {
        onLeft2ButtonClicked(v);
    }

    /**
     * The right-1 button shares the handling of the right-2 button.
     */
    public void onRight1ButtonClicked(View v) {
        onRight2ButtonClicked(v);
    }

    public void onRight2ButtonClicked(View v) {
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            if (!TextUtils.isEmpty(action) && (action.startsWith("gmu://") || action.startsWith("http"))) {
                GmuManager.getInstance().openGmu(this.getActivity(), action);
            } else {
                //此处仅处理popmenus
                try {
                    JSONObject jsonObject = new JSONObject(action);
                    String type = jsonObject.optString("type");
                    if ("popMenus".equals(type)) {
                        String position = jsonObject.optString("position");
                        // The menu receives its position, the page style's popMenus object, the
                        // items and any red-point markers stored on the view under the
                        // "tag_red_point" id. The dialog class is loaded by name through
                        // reflection and shown with the framework FragmentManager. A non-JSON tag
                        // ends in a printed JSONException.
                        JSONObject style = this.mGmuConfig != null ? this.mGmuConfig.getStyle().optJSONObject("popMenus") : null;
                        JSONArray items = jsonObject.optJSONArray("items");

                        Bundle bundle = new Bundle();
                        bundle.putString("position", position);
                        bundle.putString("style", style != null ? style.toString() : "");
                        bundle.putString("items", items != null ? items.toString() : "");
                        bundle
                                .putSparseParcelableArray("redPoints", (SparseParcelableArray) v.getTag(ResUtil.getID(this, "tag_red_point")));
                        Class<DialogFragment> c = (Class<DialogFragment>) Class.forName("com.wellebex.gmubase.widget.MenuDialogFragment");
                        DialogFragment popUpMenu = c.newInstance();
                        if (popUpMenu != null) {
                            popUpMenu.setArguments(bundle);
                            popUpMenu.show(getActivity().getFragmentManager(), "popMenus");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * 获取FooterView
     *
     * @return
     */
    public LinearLayout getFooter() {
        // The footer belongs to mLayout, so it is available only after init.
        return mLayout.getFooter();
    }

    /**
     * 滑动切换Activity
     */
    protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            LogUtils.d(this.getClass().getName(), "GestureDetector.OnGestureListener, MotionEvent is : " + e1.getAction());
            // 滑动事件
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            if (velocityX > 1000) {
                return startLeftActivity();
            } else if (velocityX < -1000) {
                return startRightActivity();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    };



    /**
     * Hook for subclasses; the default only logs and returns false, so the fling does not consume
     * the touch event.
     */
    protected boolean startLeftActivity(){
        LogUtils.d(this.getClass().getName(), "startLeftActivity");
        return false;
    }

    /**
     * Hook for subclasses with the same contract as startLeftActivity: returning true consumes the
     * fling.
     */
    protected boolean startRightActivity(){
        LogUtils.d(this.getClass().getName(), "startRightActivity");
        return false;
    }

    /**
     * Until this is called, dispatchTouchEvent performs no gesture detection.
     */
    protected void registerGestureChangeActivity(){
        mGestureDetector = new GestureDetector(this, mGestureChangeActivityListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the gesture as handled, the event is not passed on to child
        // views, and the touch-down position is not updated.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            // If the gestuer is used, Android will not pass the event to children
            // views
            return true;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mLastTouchDownY = (int) ev.getRawY();
                mLastTouchDownX = (int) ev.getRawX();
            }
            return super.dispatchTouchEvent(ev);

        }
    }



    public int getLastTouchDownX() {
        return mLastTouchDownX;
    }

    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }

    public void resetTouchDown() {
        mLastTouchDownX = 0;
        mLastTouchDownY = 0;
    }

    /**
     * 检查图标是否存在于gmu图标目录中
     */
    private boolean checkGmuIconExist(String icon) {
        // Looks for an exact "<icon>.png" entry in the GMU icon asset folder. It returns false
        // when the folder cannot be listed.
        String folder = GmuUtils.constructAssetName("gmu/gmu_icon");
        try {
            String[] names = getAssets().list(folder);
            for (int i = 0, size = names.length; i < size; i++) {
                if (names[i].equals(icon + ".png")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Number of activities started with a request code other than -1 whose results have not come
     * back yet.
     */
    private int mStartedActivityCount;
    /**
     * 是否启动了activity
     * @return
     */
    public boolean isStartedActivity() {
        return mStartedActivityCount != 0;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Android's plain startActivity goes through this overload with request code -1, so only
        // real for-result starts are counted.
        super.startActivityForResult(intent, requestCode, options);

        if (requestCode != -1) {
            mStartedActivityCount++;
        }
    }

    /**
     * Each key is read from the main config first and replaced by the input parameter whenever
     * that key is present. The string "null" becomes Integer.MIN_VALUE (no animation), the empty
     * string becomes 0 (default slide), and any other name is resolved as an anim resource. For
     * example, input anim_in "null" removes this page's enter animation.
     */
    public void setAnimStyle(JSONObject config, JSONObject inputparam) {
        if (config == null && inputparam == null) {
            return;
        }
        /**
         * 页面一级配置anim_in,anim_out,nextpage_anim_in,prepage_anim_out
         * 和入参anim_in,anim_out,nextpage_anim_in,prepage_anim_out
         */
        String animInid = "", animOutid = "", nextPageAnimIn = "", prePageAnimOut = "";
        if (config != null) {
            animInid = config.optString("anim_in");
            animOutid = config.optString("anim_out");
            nextPageAnimIn = config.optString("nextpage_anim_in");
            prePageAnimOut = config.optString("prepage_anim_out");
        }
        if (inputparam != null) {
            if (inputparam.has("anim_in")) {
                animInid = inputparam.optString("anim_in");
            }
            if (inputparam.has("anim_out")) {
                animOutid = inputparam.optString("anim_out");
            }
            if (inputparam.has("nextpage_anim_in")) {
                nextPageAnimIn = inputparam.optString("nextpage_anim_in");
            }
            if (inputparam.has("prepage_anim_out")) {
                prePageAnimOut = inputparam.optString("prepage_anim_out");
            }
        }
        if (animInid.equals("null")) {
            animIn = Integer.MIN_VALUE;
        } else if (animInid.equals("")) {
            animIn = 0;
        } else {
            animIn = ResUtil.getAnimId(this, animInid);
        }
        if (animOutid.equals("null")) {
            animOut = Integer.MIN_VALUE;
        } else if (animOutid.equals("")) {
            animOut = 0;
        } else {
            animOut = ResUtil.getAnimId(this, animOutid);
        }
        if (nextPageAnimIn.equals("null")) {
            nextpage_animIn = Integer.MIN_VALUE;
        } else if (nextPageAnimIn.equals("")) {
            nextpage_animIn = 0;
        } else {
            nextpage_animIn = ResUtil.getAnimId(this, nextPageAnimIn);
        }
        if (prePageAnimOut.equals("null")) {
            prepage_animOut = Integer.MIN_VALUE;
        } else if (prePageAnimOut.equals("")) {
            prepage_animOut = 0;
        } else {
            prepage_animOut = ResUtil.getAnimId(this, prePageAnimOut);
        }
    }
    public GlobalLayoutForSoftInputDisplayedAdapter getSoftInputAdapter() {
        return mSoftInputAdapter;
    }

    /**
     * The adapter is created only once. It is attached to mLayout's view tree, and only if mLayout
     * already exists.
     */
    public void registerInputDisplayAdapter() {
        if(null==mSoftInputAdapter) {
            mSoftInputAdapter = new GlobalLayoutForSoftInputDisplayedAdapter(
                    this);
            if (mLayout != null) {
                mLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        getSoftInputAdapter());
            }
        }
    }


    /**
     * Receives this activity and mLayout's content container; subclasses add their page views
     * here.
     */
    protected abstract void onSetContentView(Context context, ViewGroup contentView);


    /**
     * Runs right after onSetContentView, at the end of layout and styling in init.
     */
    protected abstract void onInitPage();

    /**
     * Writes a single setting into mGmuConfig; unknown keys are ignored. Nothing here re-applies
     * the title bar styling, and only "title" refreshes mInputParam. For example,
     * ("backgroundColor", "#aaaaaa") updates style.navigationbar.backgroundColor. A null key or a
     * missing config only logs an error.
     */
    public void save2GmuConfig(String key, Object value) {
        if (key == null) {
            LogUtils.e("PageBaseActivity", key + " is null");
            return;
        }
        if (mGmuConfig == null) {
            LogUtils.e("PageBaseActivity", "mGmuConfig is null");
            return;
        }

        if (key.equals("title")) { // 设置标题
            this.mGmuConfig.setStringValue("inputParams","title",value);
            mInputParam = mGmuConfig.getByKey("inputParams");
        } else if (key.equals("backgroundColor")) { // "#aaaaaa"
            this.mGmuConfig.setStringValue("style","navigationbar","backgroundColor",(String)value);
        } else if (key.equals("left_item")) {
            this.mGmuConfig.setStringValue("navigationbar","left_item",value);
        } else if (key.equals("right_item")) {
            this.mGmuConfig.setStringValue("navigationbar","right_item",value);
        } else if (key.equals("search")) {
            // A null value clears the search object and resets mIsCustomForceCfg. A non-null value
            // is kept and sets that flag to true.
            this.searchJsonObject = (JSONObject)value;
            if (value == null) {
                mIsCustomForceCfg = false;
                this.searchJsonObject = null;
            } else {
                mIsCustomForceCfg = true;
                this.searchJsonObject = (JSONObject)value;
            }
        } else if (key.equals("alpha")) { // "0.2"
            if (value != null) {
                this.mGmuConfig.setStringValue("style","navigationbar","alpha",(String)value);
            }
        } else if (key.equals("show")) { // true
            if (value != null) {
                this.mGmuConfig.setStringValue("navigationbar","show",(Boolean)value);
            }
        } else if (key.equals("statusBarHidden")) {
            if (value != null) {
                this.mGmuConfig.setStringValue("inputParams","statusBarHidden", value);
            }
        } else if (key.equals("navBarType")) {
            if (value != null) {
                this.mGmuConfig.setStringValue("inputParams","navBarType", value);
            }
        } else if (key.equals("navBarStyle")) {
            if (value != null) {
                this.mGmuConfig.setStringValue("inputParams","navBarStyle", value);
            }
        }

    }

    /**
     * 获取gmu url
     * @return
     */
    public String getGmuURL() {
        return mGmuUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

        }

        return super.onKeyDown(keyCode, event);
    }


    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
    }

    @Override
    public boolean isPreLoad() {
        return true;
    }

    @Override
    public void setPreLoad(boolean isPreLoad) {

    }
}
