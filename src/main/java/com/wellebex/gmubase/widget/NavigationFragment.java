/*
 * Turns the GMU config's "tab" array into a row of at most five tab labels shown in the header's
 * title slot, and hosts each tab's page in one content container. onInitPage parses the tabs and
 * the style colours, and onVisible rebuilds the labels, highlights mCurrentPageIndex and then
 * shows the cached page for that tab or has GmuManager open or preload it. Pages are stored in
 * mPageList under getPageId() + class name + "." + tab title. Tab clicks go through
 * onHeaderButtonClick, which sends an analytics event, hides the current page and shows or opens
 * the chosen one. Badge dots follow AppConfig "showbadge" values and a local
 * "change.navi.redpoint" broadcast, which is registered in onVisible and unregistered in
 * onInVisible.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.ResUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationFragment extends PageBaseFragment {

    /**
     * Header bar from the base class; onVisible places mBtnContainer in its custom title slot
     * unless the page is preloading.
     */
    private NavBarLayout mHeader;
    /**
     * Its generated id is passed to every opened tab page as "containerId", so all tab pages are
     * placed inside this one view.
     */
    private LinearLayout mContent;
    /**
     * One RelativeLayout per tab, each wrapping a TextView tagged with its tab index;
     * changeBtnStatus reads child positions in this row as tab indexes.
     */
    private LinearLayout mBtnContainer;
    private LinearLayout mainLayout;

    private Button mBackBtn;
    private Button mLeftBtn1;
    private Button mLeftBtn2;
    private Button mRightBtn1;
    private Button mRightBtn2;

    /**
     * Index into mTitles and mActions of the tab being shown; together with the page id and class
     * name it builds the mPageList key.
     */
    private int mCurrentPageIndex = 0;
    /**
     * -1 means nothing is pending; onHeaderButtonClick sets it for a login-required tab and
     * onMessage consumes it on "onLoginSuccess".
     */
    private int mPendingLoginTabIndex = -1;// 记录需要登录的页面点击传递过来的坐标值
    /**
     * Rebuilt on every initButtons call, parallel to mActions; an entry without "title" leaves its
     * slot null.
     */
    private String[] mTitles;
    private String[] mActions;
    /**
     * Screen density, 1 until onCreateContentView reads it; dp sizes are multiplied by it, e.g.
     * 34dp at density 3 gives 102 px.
     */
    private float DP = 1;
    /**
     * This default and the two colours below are replaced by style.head values in parserGmuConfig;
     * TINTBGC also draws the selected background and the row outline.
     */
    private int SELECTTEXTC = Color.DKGRAY;
    private int DEFAULTTEXTC = Color.WHITE;
    private int TINTBGC = Color.WHITE;

    /**
     * Keys are built from tab titles, so two tabs with the same title share one entry and one
     * page.
     */
    private HashMap<String, Fragment> mPageList;

    private String pageid;
    private GradientDrawable mBtnContainerBg, mLeftSelectBg, mRightSelectBg;
    private JSONArray mNaviButtonConfig;
    private BadgeRedView[] mRedPointView;// 小红点的布局
    private RedpointBroadcastReceiver redpointBroadcastReceiver;// 小红点的广播接收器
    /**
     * Cleared the first time onVisible opens a login-required tab, so later visits can reuse that
     * tab's cached page.
     */
    private Boolean flagShowPage = true;// 需要登录的gmu页面，默认展示的是登录gmu

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        mHeader = getHeader();
        mContent = new LinearLayout(getActivity());
        mContent.setId(ResUtil.generateId());
        // mainLayout is the view this fragment returns; the tab row is not added here but moved
        // into the header in onVisible.
        mainLayout = (LinearLayout) inflater.inflate(
                R.layout.hlgb_navigation_fr, null);
        mBtnContainer = new LinearLayout(getActivity());
        // Six slots, indexed by tab position; initButtons fills at most indexes 0 to 4.
        mRedPointView = new BadgeRedView[6];
        mBtnContainer.setBackgroundResource(R.drawable.simulation_headerbg);
        mBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setClickable(true);
        mBtnContainer.setClickable(true);

        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the content container take all height the inflated layout leaves free.
        lpl.weight = 1.0f;
        mainLayout.addView(mContent, lpl);
        // Density must be read before initButtons or createBackground compute pixel sizes.
        DP = this.getResources().getDisplayMetrics().density;
        //处理按钮(从左至右)
        mBackBtn = mHeader.getBackBtn();
        mLeftBtn1 = mHeader.getLeftBtn1();
        mLeftBtn2 = mHeader.getLeftBtn2();
        mRightBtn1 = mHeader.getRightBtn1();
        mRightBtn2 = mHeader.getRightBtn2();
        return mainLayout;
    }

    @Override
    protected void onInitPage() {
        // The map must exist before onVisible or any click looks pages up in it.
        mPageList = new HashMap<String, Fragment>();
        // parserGmuConfig also sets the background of mBtnContainer, so it relies on
        // onCreateContentView having created that view.
        mNaviButtonConfig = parserGmuConfig();
    }

    @Override
    public void onInVisible() {
        // Tab pages are hidden before the receiver is removed, so no badge update arrives while
        // this page is hidden; onVisible registers it again.
        hideAllFragments();
        if (null != redpointBroadcastReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(redpointBroadcastReceiver);
        }
        super.onInVisible();
    }

    private void register() {
        if (null == redpointBroadcastReceiver) {
            redpointBroadcastReceiver = new RedpointBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("change.navi.redpoint");
        // Removing before adding keeps at most one registration when onVisible runs several times.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(redpointBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(redpointBroadcastReceiver, filter);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // A preloading page leaves the header alone; only a page being shown puts the tab row into
        // it.
        if (!isPreLoad()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mHeader.setCustomTitleView(mBtnContainer, lp);
        }
        // Rebuilds the labels from config with no badge position, then highlights the remembered
        // tab.
        initButtons(mNaviButtonConfig, -1);
        changeBtnStatus(mCurrentPageIndex);

        try {
            // Key of the tab about to be shown, the same form used when pages are stored in
            // mPageList.
            pageid = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
            register();
            // Badges are redrawn here only when "pageidForbadge" + first title holds this page's
            // id and "showbadge" contains an underscore; the text after the last underscore is
            // parsed, e.g. "x_3" gives 3. A non-numeric tail throws into the catch below, which
            // also skips opening the page.
            if (null != AppConfig.getConfig("pageidForbadge" + mTitles[0])
                    && AppConfig.getConfig("pageidForbadge" + mTitles[0]).equals(getPageId()) &&
                    null != AppConfig.getConfig("showbadge") && !TextUtils.isEmpty(AppConfig.getConfig("showbadge")) &&
                    AppConfig.getConfig("showbadge").contains("_")) {// 只有当广播接受者的参数匹配，即更新小红点为显示状态才判断
                int badgePosition = Integer.parseInt(AppConfig.getConfig("showbadge").substring
                        (AppConfig.getConfig("showbadge").lastIndexOf("_") + 1));
                initButtons(mNaviButtonConfig, badgePosition);
                changeBtnStatus(mCurrentPageIndex);
            }

            // extraParam tells the opened GMU page which container to use and under which key it
            // belongs.
            JSONObject extraParam = new JSONObject();
            extraParam.put("containerId", mContent.getId());
            extraParam.put("pageid", pageid);
            Bundle argument = new Bundle(); 
            argument.putBoolean("bundle_key_need_cache", isCached());
            argument.putBoolean("bundle_key_in_navi", true);
            argument.putBoolean("bundle_key_is_page", false);
            argument.putBoolean("bundle_key_preload", false);
            // The navigation page id given in the GMU input takes priority over this fragment's
            // own page id.
            if (null != getGMUInputParam() && getGMUInputParam().has("pageid")) {
                argument.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
            } else {
                argument.putString("bundle_key_navi_pageid", getPageId());
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            // Computed only for a logged-in user: a tab needs login when its action contains any
            // entry of requireLoginGmuArray, by substring, so an entry "acct" matches any action
            // containing "acct".
            Boolean requiresLogin = false;
            if (UserManager.userHasLogin()) {
                if (GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")) {
                    for (int i = 0; i < GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray
                            ("requireLoginGmuArray").length(); i++) {
                        if (mActions[mCurrentPageIndex].contains(GmuManager.getInstance().getMainGmuConfig().
                                getConfig().getJSONArray("requireLoginGmuArray").get(i).toString())) {
                            requiresLogin = true;
                        }
                    }
                }
            }

            // On the first such visit the login-required tab is opened fresh even if a cached page
            // exists; flagShowPage then sends later visits to the cache branch.
            if (requiresLogin && flagShowPage) {
                flagShowPage = false;
                if (isPreLoad()) {
                    // Preloading records nothing in mPageList, so the next visible call finds no
                    // cached page and opens the tab.
                    GmuManager.getInstance().preLoadGmuPage(getActivity(), mActions[mCurrentPageIndex], extraParam, argument);
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), mActions[mCurrentPageIndex], extraParam, argument);
                    // The page GmuManager reports as just created by openGmu is stored as this
                    // tab's page.
                    mPageList.put(getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex], GmuManager
                            .getInstance().getOnlyCreatePage());
                }
            } else if (mPageList.containsKey(pageid)) {
                // Cache hit: the existing page is only shown, no new GMU is opened.
                trans.show(mPageList.get(pageid));
                trans.commitAllowingStateLoss();
            } else {
                if (isPreLoad()) {
                    GmuManager.getInstance().preLoadGmuPage(getActivity(), mActions[mCurrentPageIndex], extraParam, argument);
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), mActions[mCurrentPageIndex], extraParam, argument);
                    mPageList.put(getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex], GmuManager
                            .getInstance().getOnlyCreatePage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "tab" array, or null when there is no config or reading "tab" throws; a bad
     * colour string throws after tab is set, so tabs are still returned while later colours keep
     * their defaults.
     */
    private JSONArray parserGmuConfig() {
        JSONArray tab = null;
        try {
            if (mGmuConfig != null) {
                tab = mGmuConfig.getConfig().getJSONArray("tab");
                JSONObject style = mGmuConfig.getStyle();
                if (style != null) {
                    if (style.has("head")) {
                        JSONObject head = style.optJSONObject("head");
                        if (head != null) {
                            if (head.has("tintColor")) {
                                TINTBGC = Color.parseColor(head
                                        .optString("tintColor"));
                            }
                            if (head.has("textColor")) {
                                DEFAULTTEXTC = Color.parseColor(head
                                        .optString("textColor"));
                            }
                            if (head.has("selectedTextColor")) {
                                SELECTTEXTC = Color.parseColor(head
                                        .optString("selectedTextColor"));
                            }
                        }
                    }
                    if (style.has("content")) {

                    }
                    // Backgrounds are built only when a style object exists; otherwise the select
                    // drawables stay null and changeBtnStatus uses the packaged drawable
                    // resources.
                    createBackground();
                    if (mBtnContainerBg != null) {
                        mBtnContainer.setBackgroundDrawable(mBtnContainerBg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tab;
    }

    private void initButtons(JSONArray tab, int index) {
        if (mBtnContainer != null) {
            // Cleared first so that a rebuild, e.g. from a badge broadcast, does not add a second
            // set of labels.
            mBtnContainer.removeAllViews();
        }
        if (tab != null) {
            try {
                int size;
                // Tabs past the fifth are ignored, and mTitles and mActions get the capped size.
                if (tab.length() > 5) {
                    size = 5;
                } else {
                    size = tab.length();
                }
                mTitles = new String[size];
                mActions = new String[size];
                LinearLayout.LayoutParams lp;
                // Label width shrinks as tabs grow: up to 2 tabs 100dp, 3 tabs 90dp, 4 tabs 70dp,
                // 5 tabs 60dp, height always 34dp; at density 2 with 4 tabs each label is 140 x 68
                // px.
                if (size <= 2) {
                    lp = new LinearLayout.LayoutParams((int) (100.0f * DP), (int) (34.0f * DP));
                } else if (size == 3) {
                    lp = new LinearLayout.LayoutParams((int) (90.0f * DP), (int) (34.0f * DP));
                } else if (size == 4) {
                    lp = new LinearLayout.LayoutParams((int) (70.0f * DP), (int) (34.0f * DP));
                } else {
                    lp = new LinearLayout.LayoutParams((int) (60.0f * DP), (int) (34.0f * DP));
                }
                lp.gravity = Gravity.CENTER_VERTICAL;
                RelativeLayout.LayoutParams relaparams = new RelativeLayout.LayoutParams(LayoutParams
                        .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relaparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                for (int i = 0; i < size; i++) {
                    // A tab entry that is not a JSON object throws and ends the loop; tabs built
                    // before it stay in the row.
                    JSONObject tmp = tab.getJSONObject(i);
                    // An entry without "title" adds no view, so later tabs sit one child position
                    // earlier than their tab index.
                    if (tmp != null && tmp.has("title")) {
                        mTitles[i] = tmp.optString("title");
                        mActions[i] = tmp.optString("action");
                        TextView tv = new TextView(getActivity());
                        RelativeLayout rela = new RelativeLayout(getActivity());
                        // The tag carries the tab index that mOnClickListener reads back.
                        tv.setTag(i);
                        tv.setSingleLine();
                        tv.setEllipsize(TruncateAt.valueOf("END"));
                        if (size <= 2) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        } else if (size == 3) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        } else if (size == 4) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        } else {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }
                        tv.setText(mTitles[i]);
                        tv.setGravity(Gravity.CENTER);
                        tv.setBackgroundDrawable(null);
                        tv.setTextColor(DEFAULTTEXTC);
                        tv.setOnClickListener(mOnClickListener);
                        // Padding is in pixels, not dp.
                        tv.setPadding(6, 6, 12, 6);
                        rela.addView(tv, relaparams);

                        if (mBtnContainer != null) {
                            mBtnContainer.addView(rela, lp);
                        }
                        //判断小红点是否需要显示，不需要显示则将其隐藏并把pageidForbadge设置为hiden，需要显示则在该按钮上添加小红点
                        if (!TextUtils.isEmpty(AppConfig.getConfig("showbadge" + i))) {
                            if (AppConfig.getConfig("showbadge" + i).startsWith("hiden")) {
                                if (null != mRedPointView[i]) {
                                    mRedPointView[i].setVisibility(View.GONE);
                                    // Setting "hiden" makes the check in onVisible fail until the
                                    // broadcast receiver writes this page id back.
                                    AppConfig.setConfig("pageidForbadge" + mTitles[0], "hiden");
                                }
                            } else {
                                mRedPointView[i] = new BadgeRedView(getActivity());
                                mRedPointView[i].setTargetView(tv);
                                mRedPointView[i].setBackground(3, Color.parseColor("#ff0000"));
                                mRedPointView[i].setText("1");
                                mRedPointView[i].setTextColor(Color.parseColor("#ff0000"));
                                mRedPointView[i].setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private Bitmap getResizeBmp(Bitmap bmp) {
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int baseheight = (int) (14.0f * getResources().getDisplayMetrics().density);
            float scale = baseheight / (height * 1.0f);
            if (scale != 1) {
                width = (int) (width * scale);
                if (width <= 0) {
                    width = 1;
                }
                bmp = Bitmap.createScaledBitmap(bmp, width, baseheight, true);
            }
        }
        return bmp;
    }

    /**
     * Resets the label of the tab still recorded in mCurrentPageIndex, then highlights index, so
     * callers must run it before updating mCurrentPageIndex.
     */
    private void changeBtnStatus(int index) {
        try {
            if (mBtnContainer != null) {
                RelativeLayout currentbtn = (RelativeLayout) mBtnContainer.getChildAt(mCurrentPageIndex);
                if (currentbtn != null) {
                    // A child that is not a TextView is taken as a FrameLayout holding the label;
                    // any other layout throws ClassCastException, which the catch below absorbs.
                    if (currentbtn.getChildAt(0) instanceof TextView) {
                        TextView text = (TextView) currentbtn.getChildAt(0);
                        if (text != null) {
                            currentbtn.setBackgroundDrawable(null);
                            text.setTextColor(DEFAULTTEXTC);
                        }
                    } else {
                        TextView text = (TextView) ((FrameLayout) currentbtn.getChildAt(0)).getChildAt(0);
                        if (text != null) {
                            currentbtn.setBackgroundDrawable(null);
                            text.setTextColor(DEFAULTTEXTC);
                        }
                    }
                }
                RelativeLayout btn = (RelativeLayout) mBtnContainer.getChildAt(index);
                if (btn != null) {
                    // The first tab gets a background rounded on its left side and the last one on
                    // its right; middle tabs get a flat tint. With a single tab, index 0 takes the
                    // left rule.
                    if (index == 0) {
                        if (mLeftSelectBg == null) {
                            btn.setBackgroundResource(R.drawable.simulation_headerbtnbgleft);
                        } else {
                            btn.setBackgroundDrawable(mLeftSelectBg);
                        }
                    } else if (index == mBtnContainer.getChildCount() - 1) {
                        if (mRightSelectBg == null) {
                            btn.setBackgroundResource(R.drawable.simulation_headerbtnbgright);
                        } else {
                            btn.setBackgroundDrawable(mRightSelectBg);
                        }
                    } else {
                        ColorDrawable bgd = new ColorDrawable(TINTBGC);
                        btn.setBackgroundDrawable(bgd);
                    }
                    if (btn.getChildAt(0) instanceof TextView) {
                        TextView text = (TextView) btn.getChildAt(0);
                        text.setTextColor(SELECTTEXTC);
                    } else {
                        TextView text = (TextView) ((FrameLayout) btn.getChildAt(0)).getChildAt(0);
                        text.setTextColor(SELECTTEXTC);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tag set in initButtons; only labels with a tag receive this listener.
            int index = (int) v.getTag();
            // Called before mCurrentPageIndex changes, so onHeaderButtonClick can still find and
            // hide the page being left.
            onHeaderButtonClick(v, index, mTitles[index], mActions[index]);
            // 只记录不需要登录的页面点击时坐标值
            if (!UserManager.userHasLogin()) {
                if (GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")) {
                    try {
                        Boolean flagIndex = true;
                        for (int i = 0; i < GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray
                                ("requireLoginGmuArray").length(); i++) {
                            if (mActions[index].contains(GmuManager.getInstance().getMainGmuConfig().
                                    getConfig().getJSONArray("requireLoginGmuArray").get(i).toString())) {
                                flagIndex = false;
                            }
                        }
                        if (flagIndex) {
                            mCurrentPageIndex = index;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mCurrentPageIndex = index;
                }
            } else {
                mCurrentPageIndex = index;
            }
        }
    };

    public void onHeaderButtonClick(View v, int index, String title, String action) {
        // Clicking the tab already shown does nothing.
        if (mCurrentPageIndex != index) {
            if (InformationCollection.getInstance() != null) {
                HashMap<String, String> eventObject = new HashMap<String, String>();
                //导航上的位置为navi_tab_x
                eventObject.put("position", "navi_tab_" + index);
                if (null != action && action.startsWith("http")) {
                    eventObject.put("startpage", action);
                    InformationCollection.getInstance().sendEvent("enter_web_external", eventObject);
                } else {
                    URI uri = URI.create(action);
                    String gmuName = uri.getAuthority();
                    String gmuPageId = uri.getFragment();
                    if (null == gmuPageId || TextUtils.isEmpty(gmuPageId)) {
                        InformationCollection.getInstance().sendEvent("enter_" + gmuName, eventObject);
                    } else {
                        InformationCollection.getInstance().sendEvent
                                ("enter_" + gmuName + "_" + gmuPageId, eventObject);
                    }
                }

            }
            // Highlight moves first, while mCurrentPageIndex still points to the tab being left.
            changeBtnStatus(index);
            // This key still names the old tab, whose page is hidden in the same transaction.
            String pageId = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
            HybridCore.getInstance().getPageManager();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.hide(mPageList.get(pageId));
            pageId = getPageId() + this.getClass().getName() + "." + title;
            try {
                JSONObject extraParam = new JSONObject();
                extraParam.put("containerId", mContent.getId());
                extraParam.put("pageid", pageId);
                Bundle argument = new Bundle();
                argument.putBoolean("bundle_key_need_cache", isCached());
                argument.putBoolean("bundle_key_in_navi", true);
                argument.putBoolean("bundle_key_is_page", false);
                if (null != getGMUInputParam() && getGMUInputParam().has("pageid")) {
                    argument.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
                } else {
                    argument.putString("bundle_key_navi_pageid", getPageId());
                }
                // Set only for a logged-out user whose chosen action contains an entry of
                // requireLoginGmuArray.
                Boolean flagShowLogin = false;
                if (!UserManager.userHasLogin()) {
                    if (GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")) {
                        for (int i = 0; i < GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray
                                ("requireLoginGmuArray").length(); i++) {
                            if (action.contains(GmuManager.getInstance().getMainGmuConfig().
                                    getConfig().getJSONArray("requireLoginGmuArray").get(i).toString())) {
                                flagShowLogin = true;
                            }
                        }
                    }
                }
                //不需要登录或者已经登录后直接显示不需要登录的gmu(mPageList)，或直接显示已经登录后登录的gmu
                if (flagShowLogin) {//每次显示需要登录的页面,都默认显示登录gmu
                    // The tab is remembered for onMessage, and its GMU is opened fresh on every
                    // such click; the hide is committed before openGmu adds the new page.
                    mPendingLoginTabIndex = index;
                    trans.commitAllowingStateLoss();
                    GmuManager.getInstance().openGmu(getActivity(), action, extraParam, argument);
                    mPageList.put(pageId, GmuManager.getInstance().getOnlyCreatePage());
                } else if (mPageList.containsKey(pageId) && mPageList.get(pageId).isAdded()) {
                    // A page that a non-cached navigation's next page replaced is opened again.
                    trans.show(mPageList.get(pageId));
                    trans.commitAllowingStateLoss();
                } else {
                    // No usable cached page: the hide is committed, the GMU opened, and the new
                    // page stored, replacing any stale entry.
                    trans.commitAllowingStateLoss();
                    GmuManager.getInstance().openGmu(getActivity(), action, extraParam, argument);
                    mPageList.put(pageId, GmuManager.getInstance().getOnlyCreatePage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideAllFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (mPageList != null) {
            for (Fragment tmp : mPageList.values()) {
                // Every cached tab page is hidden, whichever tabs were opened.
                if (tmp != null) {
                    trans.hide(tmp);
                }
            }
        }
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        trans.commitAllowingStateLoss();
    }

    /**
     * Removes every stored tab page in its own transaction, separate from the one closeGmu uses
     * for this fragment.
     */
    private void destroyAllFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // mPageList must have been created by onInitPage before this runs.
        for (Fragment tmp : mPageList.values()) {
            if (tmp != null) {
                trans.remove(tmp);
            }
        }
        trans.commitAllowingStateLoss();
    }

    // 用于隐藏Gmu
    public void hideGmu() {
        Activity activity = getActivity();
        if (activity != null) {
            // 如果是通过FragmentWrapperActivity打开的Gmu
            if (activity instanceof FragmentWrapperActivity) {
                // Inside the wrapper activity the whole activity window is hidden rather than the
                // fragment.
                activity.setVisible(false);
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();

                // A cached fragment is only hidden and keeps its views; otherwise it is detached,
                // which tears down its view hierarchy while the manager keeps the instance.
                if (this.isCached()) {
                    trans.hide(this);
                } else {
                    trans.detach(this);
                }
                // Plain commit, unlike the tab transactions, throws IllegalStateException if the
                // activity has already saved its state.
                trans.commit();
            }
        }
    }

    // 用于关闭Gmu
    public void closeGmu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // 如果是通过FragmentWrapperActivity打开的Gmu
            if (activity instanceof FragmentWrapperActivity) {
                activity.finish();
            } else {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                // Tab pages are removed before this fragment, each in a separate transaction.
                destroyAllFragments();
                trans.remove(this);
                trans.commit();
            }
        }
    }

    public Button getBackBtn() {
        return mBackBtn;
    }

    public Button getLeftBtn1() {
        return mLeftBtn1;
    }

    public Button getLeftBtn2() {
        return mLeftBtn2;
    }

    public Button getRightBtn1() {
        return mRightBtn1;
    }

    public Button getRightBtn2() {
        return mRightBtn2;
    }

    /**
     * 创建导航GMU的背景图形,主要是导航btn的背景图形
     */
    private void createBackground() {
        // Integer.MIN_VALUE is treated as an unset tint and replaced with white.
        if (TINTBGC == Integer.MIN_VALUE) {
            TINTBGC = Color.WHITE;
        }
        // btncontainer背景图
        mBtnContainerBg = new GradientDrawable();
        // Outline width is 1.5dp, e.g. 3 px at density 2, with 5dp rounded corners.
        mBtnContainerBg.setStroke((int) (1.5 * DP), TINTBGC);
        mBtnContainerBg.setCornerRadius(5.0f * DP);

        // 选中的btn背景
        mLeftSelectBg = new GradientDrawable();
        mLeftSelectBg.setColor(TINTBGC);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so this
        // one rounds only the left corners and the next one only the right.
        float[] cornersl = {(5.0f * DP), (5.0f * DP), 0, 0, 0, 0,
                (5.0f * DP), (5.0f * DP)};
        mLeftSelectBg.setCornerRadii(cornersl);
        mRightSelectBg = new GradientDrawable();
        mRightSelectBg.setColor(TINTBGC);
        float[] cornersr = {0, 0, (5.0f * DP), (5.0f * DP), (5.0f * DP),
                (5.0f * DP), 0, 0};
        mRightSelectBg.setCornerRadii(cornersr);

    }

    @Override
    public Map<String, String> outputParams() {
        // Returns a new empty map on each call; this page passes no output values.
        return new HashMap<String, String>();
    }

    @Override
    public void onBackButtonClicked(View v) {
        // Back presses are forwarded only when the current tab page is a CommonWebFragment; for
        // any other page nothing happens.
        String pageid = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
        Fragment tmp = mPageList.get(pageid);
        if (tmp instanceof CommonWebFragment) {
            ((CommonWebFragment) tmp).
                    onBackButtonClicked(getBackBtn());
        }
    }

    public Fragment getCurrentFragment() {
        // Returns null when the current tab was never opened or was only preloaded, since neither
        // stores a page.
        String pageid = getPageId() + this.getClass().getName() + "."
                + mTitles[mCurrentPageIndex];
        return mPageList.get(pageid);
    }

    /**
     * Navi中增加onMessage，监听onLoginSuccess登录成功事件
     */
    @Override
    public Object onMessage(String id, Object data) {
        // Only moves mCurrentPageIndex to the pending tab and clears the pending mark; highlight
        // and page stay as they are. Every message returns null.
        if ("onLoginSuccess".equalsIgnoreCase(id) && mPendingLoginTabIndex > -1) {
            mCurrentPageIndex = mPendingLoginTabIndex;
            mPendingLoginTabIndex = -1;
        }
        return null;
    }

    /**
     * On "change.navi.redpoint" with a "showbadge" value containing an underscore, rebuilds the
     * labels with badges, highlights the current tab again and stores this page id under
     * "pageidForbadge" + first title, which lets the check in onVisible pass on later visits.
     */
    public class RedpointBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent bIntent) {
            if (bIntent.getAction().equalsIgnoreCase("change.navi.redpoint")) {
                if (null != AppConfig.getConfig("showbadge") && !TextUtils.isEmpty(AppConfig.getConfig("showbadge")) &&
                        AppConfig.getConfig("showbadge").contains("_")) {// 只有当广播接受者的参数匹配，即更新小红点为显示状态才判断
                    int badgePosition = Integer.parseInt(AppConfig.getConfig("showbadge").substring
                            (AppConfig.getConfig("showbadge").lastIndexOf("_") + 1));
                    initButtons(mNaviButtonConfig, badgePosition);
                    changeBtnStatus(mCurrentPageIndex);
                    AppConfig.setConfig("pageidForbadge" + mTitles[0], getPageId());
                }
            }
        }
    }
}
