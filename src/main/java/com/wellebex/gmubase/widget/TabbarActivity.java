/*
 * Builds a bottom tab bar from the GMU config's "tab" array and opens the GMU behind whichever tab
 * is picked. onInitPage creates one Bundle per tab in mGmuBundles, adds a button or image view per
 * tab, and checks the start tab. The bar's callback, beforeTabChange, opens the tab's GMU into the
 * content container; when that returns 0, updateTabBarSelection repaints titles, colors and icons
 * from the same bundles. Tabs with a "type" are not opened here, and "event" tabs go to a static
 * callback set by a sub page. A pending "jumpto" preference is handled whenever the window gains
 * focus, and an optional splash overlay covers the page until openJumpPage or onInitPage removes
 * it.
 */
package com.wellebex.gmubase.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabbarActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback {

    /**
     * Full-size splash ImageView, created only when the input params ask for it and set to null
     * once removed; non-null means the overlay is still showing.
     */
    private View mOverlayView;

    public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    /**
     * One Bundle per tab in config order, holding the title, icons, type and cache flag added in
     * onInitPage; index i matches the i-th child of the tab bar.
     */
    private Bundle[] mGmuBundles = null;
    private Object[] mGmuObjects = null;
    private String mPageId = null;
    /**
     * Number of tabs; zero until onInitPage finds a non-empty "tab" array, so the loops over tabs
     * do nothing before then.
     */
    private int mMenusLength = 0;

    /**
     * Defaults used unless the "menu" style supplies titleSelectedColor and titleColor;
     * highLightColor paints the current tab's title and normalColor the others.
     */
    private int highLightColor = 0xff838383;
    private int normalColor = 0xffe81f1f;

    /**
     * Static, so it is shared by every instance of this activity; it receives beforeTabChange
     * calls for tabs whose type is "event".
     */
    private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;

    /**
     * Re-enables the tab views 300 ms after a selection change.
     */
    private Handler postDelayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations opens the activity with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        // The tab bar layout goes into the footer of the base layout, so getTabBarGroup can find
        // R.id.framework_tab_bar afterwards.
        View.inflate(this, R.layout.activity_gmu, mLayout.getFooter());
        if (mInputParam != null) {
            if (mInputParam.has("splash_overlay_webview_till_load_finish")) {
                // Only the key's presence matters, not its value. The view fills its parent (-1 is
                // MATCH_PARENT), and index 0 puts it first among the base layout's children.
                mOverlayView = new ImageView(context);
                mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(context, "splash_bg"));
                getBaseLayout().addView(mOverlayView, 0);
            }
        }
    }

    @Override
    protected void onInitPage() {
        // 监听TabBar的点击事件
        TabBarGroup tabBar = getTabBarGroup();
        tabBar.setOnCheckedChangeListener(this);
        try {
            // A malformed color string makes Color.parseColor throw; the catch keeps whatever
            // colors were set before the failure.
            JSONObject style = this.mGmuConfig.getStyle();
            if (style != null && style.has("menu")) {
                String menuStyle = style.optJSONObject("menu").optString("titleSelectedColor");
                if (!TextUtils.isEmpty(menuStyle)) {
                    highLightColor = Color.parseColor(menuStyle);
                }
                menuStyle = style.optJSONObject("menu").optString("titleColor");
                if (!TextUtils.isEmpty(menuStyle)) {
                    normalColor = Color.parseColor(menuStyle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray menus = null;
        try {
            menus = this.mGmuConfig.getConfig().getJSONArray("tab");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no tabs, no bundles are built and nothing further in this method runs, including
        // the overlay dismissal.
        if (menus == null || menus.length() == 0) {
            return;
        }
        mMenusLength = menus.length();
        int bkColor = this.mGmuConfig.getStyleColor("menu", "backgroundColor");
        tabBar.setBackgroundColor(bkColor);
        
        // 根据宽度动态设置TabBar
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // Each tab gets an equal share of the screen width, e.g. 1080 px over 4 tabs gives 270 px.
        int buttonWidth = windowWidth / mMenusLength;
        mGmuBundles = new Bundle[mMenusLength];
        mGmuObjects = new Object[mMenusLength];
        int i;
        for (i = 0; i < mMenusLength; i++) {
            mGmuObjects[i] = null;
            JSONObject jsonObject = menus.optJSONObject(i);
            // The keys added to this bundle are read back later by updateTabBarSelection,
            // beforeTabChange and onDestroy.
            mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(jsonObject.optString("action"));
            
            mGmuBundles[i].putString("bundle_key_gmu_title", jsonObject.optString("title"));
            mGmuBundles[i].putString("bundle_key_gmu_icon", jsonObject.optString("icon"));
            mGmuBundles[i].putString("bundle_key_gmu_selected_icon", jsonObject.optString("icon_sel"));
            
            //设置fragment需要保持存活
            mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
            mGmuBundles[i].putString("bundle_key_type", jsonObject.optString("type"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            // A tab with no "title" key becomes a bare ImageView at least as tall as one tab is
            // wide; otherwise it becomes a TabBarButton showing the title.
            if (!jsonObject.has("title")) {
                ImageView image = new ImageView(TabbarActivity.this);
                image.setMinimumHeight(buttonWidth);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setId(ResUtil.generateId());
                image.setLayoutParams(params);
                this.getTabBarGroup().addView(image, params);
            } else {
                TabBarButton button = new TabBarButton(this);
                button.setText(jsonObject.optString("title"));
                // The first tab starts highlighted; updateTabBarSelection recolors all titles once
                // a selection succeeds.
                if (i == 0) {
                    button.setTextColor(highLightColor);
                } else {
                    button.setTextColor(normalColor);
                }
                button.setId(ResUtil.generateId());
                button.setWidth(buttonWidth);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setPadding(0, 0, 0, 0);
                button.setSingleLine(true);
                ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                button.setLayoutParams(buttonParams);
                // 将button加入到FragmentGroup
                this.getTabBarGroup().addView(button, params);
            }
            // A tab animation is set only when the tab has both a type and a transform.
            if (!TextUtils.isEmpty(jsonObject.optString("type")) && !TextUtils.isEmpty(jsonObject.optString("transform"))) {
                getTabBarGroup().setButtonAnimation(i, GMUAnimationUtil.parse(jsonObject.optString("transform")));
            }
        }
        int color = this.mGmuConfig.getStyleColor("menu", "backgroundColor");
        tabBar.setBackgroundColor(color);

        // 如果设置了新的初始页，显示设置的初始页
        String selectIndexString = "";
        int selectIndex = 0;
        // An out-of-range index falls back to 0, and a non-number leaves 0 through the empty
        // catch. If the chosen tab has a type, the first tab without one is used instead. For
        // example, "7" with four tabs gives 0; if tab 0 is typed and tab 1 is not, the result is
        // 1. When every tab is typed, the typed index stays.
        try {
            if (mInputParam != null) {
                selectIndexString = mInputParam.optString("selectIndex", "");
                if (!TextUtils.isEmpty(selectIndexString)) {
                    selectIndex = Integer.parseInt(selectIndexString);
                    if (selectIndex < 0 || selectIndex > mMenusLength - 1) {
                        selectIndex = 0;
                    }
                    if (!TextUtils.isEmpty(mGmuBundles[selectIndex].getString("bundle_key_type"))) {
                        for (i = 0; i < mMenusLength; i++) {
                            if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_type"))) {
                                selectIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
        tabBar.setChecked(selectIndex);

        if (menus.length() > 0) {
            try {
                JSONObject firstMenu = null;
                firstMenu = menus.getJSONObject(0);
                firstMenu.optString("title", "");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        if(mOverlayView != null){
            // The lookup key is the class name, a dot and the first tab's title. A web fragment
            // gets three seconds to load before the overlay is removed; any other page removes it
            // at once.
            Object page = HybridCore.getInstance().getPageManager().getPage(this.getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title"));
            if (page instanceof CommonWebFragment) {
                mOverlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissOverlayView();
                    }
                }, 3000);
            } else {
                dismissOverlayView();
            }
        }
    }

    /**
     * Index of the tab whose GMU asked for a login; -1 when none is pending.
     */
    private int switchTempIndex = -1;

    @Override
    public Object onMessage(String key, Object msg) {
        // The key comparison ignores case. On login success the pending tab is only repainted as
        // selected, then the pending index is cleared; the method always returns null.
        if ("onLoginSuccess".equalsIgnoreCase(key)) {
            if (switchTempIndex >= 0) {
                updateTabBarSelection(switchTempIndex);
                switchTempIndex = -1;
            }
        }
        return null;
    }

    private void dismissOverlayView(){
        getBaseLayout().removeView(mOverlayView);
        mOverlayView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public TabBarGroup getTabBarGroup() {
        return (TabBarGroup) findViewById(R.id.framework_tab_bar);
    }

    public void switchTab(int index) {
        // Indexes outside the tab bar's children are ignored.
        if (index < getTabBarGroup().getChildCount() && index >= 0) {
            getTabBarGroup().setChecked(index);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean beforeTabChange(int checkedId, int buttonId) {
        // The clicked view is found by matching buttonId against the first mMenusLength children;
        // no match leaves index at -1, and nothing opens.
        int index = -1;
        for (int i = 0; i < mMenusLength; i++) {
            View view = getTabBarGroup().getChildAt(i);
            int id = view.getId();
            if (id == buttonId) {
                index = i;
                break;
            }
        }
        int result = -1;
        if(index != -1){
            String title = mGmuBundles[index].getString("bundle_key_gmu_title");
            // Per-tab page id: class name, ".", title and index, e.g.
            // "com.wellebex.gmubase.widget.TabbarActivity.Home1" for title "Home" at index 1;
            // onDestroy builds the same string to drop the hidden page.
            String pageTitle = this.getClass().getName() + "." + title + index;
            String url = mGmuBundles[index].getString("bundle_key_gmu_url");

            String type = mGmuBundles[index].getString("bundle_key_type");
            // Typed tabs never open a GMU here: "event" tabs go to the sub page callback, other
            // types do nothing, and result stays -1.
            if(!TextUtils.isEmpty(type)){
                if(type.equals("event")){
                    if(mSubPageTabBarCallback != null){
                        mSubPageTabBarCallback.beforeTabChange(index, buttonId);
                    }
                }
            }else{
                // A GMU opens only when a different button was clicked and its view is not already
                // selected; it is placed in the content container's id under the page id.
                if (checkedId != buttonId) {
                    if (!getTabBarGroup().getChildAt(index).isSelected()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("containerId", mLayout.getContent().getId());
                            jsonObject.put("pageid", pageTitle);
                            result = GmuManager.getInstance().openGmu(getActivity(), url, jsonObject, mGmuBundles[index]);
                            // the GMU requires a login first; switch once login succeeds
                            if (result == -12) {
                                switchTempIndex = index;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Only a result of 0 repaints the bar; the method returns false in every case.
        if (result == 0) {
            updateTabBarSelection(index);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // mGmuBundles is null when onInitPage found no tabs, hence the guard.
        if (mGmuBundles != null) {
            for (int i = 0; i < mGmuBundles.length; i++) {
                String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                String pageTitle = this.getClass().getName() + "." + title + i;
                HybridCore.getInstance().getPageManager().removeHiddenPage(pageTitle);
            }
        }
        super.onDestroy();
    }

    /**
     * Repaints every tab from its bundle, highlighting curIndex, then blocks all tab clicks for
     * 300 ms. The icon name falls back from the selected icon to the normal icon to a generated
     * name; for example, tab 2 with neither set uses "menu_2_sel" when selected and "menu_2"
     * otherwise.
     */
    private void updateTabBarSelection(int curIndex) {
        final TabBarGroup tabBar = getTabBarGroup();
        for(int i =0; i < mMenusLength; i++){
            View view = tabBar.getChildAt(i);
            String title = mGmuBundles[i].getString("bundle_key_gmu_title");
            mGmuBundles[i].getString("bundle_key_gmu_url");
            // A missing child stops the whole repaint, including the click blocking below.
            if(view == null){
                return;
            }

            String iconName = "";
            if(i == curIndex){
                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))){
                    if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))){
                        iconName = "menu_" + i + "_sel";
                    }else{
                        iconName = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                }else{
                    iconName = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");
                }
            }else{
                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))){
                    iconName = "menu_" + i;
                }else{
                    iconName = mGmuBundles[i].getString("bundle_key_gmu_icon");
                }
            }
            if(view instanceof TabBarButton){
                TabBarButton button = (TabBarButton)(view);
                button.setText(title);
                if (i == curIndex) {
                    button.setTextColor(highLightColor);
                } else {
                    button.setTextColor(normalColor);
                }
                Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(iconName));
                if(drawable != null){
                    // Button icons are drawn 25 dp square above the title.
                    final int width = GmuUtils.dip2px(getApplicationContext(), 25f);
                    final int height = GmuUtils.dip2px(getApplicationContext(), 25f);
                    drawable.setBounds(0, 0, width, height);
                    button.setCompoundDrawables(null, drawable, null, null);
                }
            }else if(view instanceof ImageView){
                // Image-only tabs always use the normal icon whatever the selection and are scaled
                // to the view's current size; a tab without an icon is left as it is.
                iconName = mGmuBundles[i].getString("bundle_key_gmu_icon");
                if(TextUtils.isEmpty(iconName)){
                    continue;
                }
                Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(iconName));
                if(drawable != null){
                    drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
                    ((ImageView)view).setImageDrawable(drawable);
                }
            }
        }

        // 禁用所有图标点击功能，300ms内渲染打开的View
        for (int i = 0; i < mMenusLength; i++) {
            View view = tabBar.getChildAt(i);
            view.setEnabled(false);
            view.setClickable(false);
        }
        // 300ms恢复所有图标可点击
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMenusLength; i++) {
                    View view = tabBar.getChildAt(i);
                    view.setEnabled(true);
                    view.setClickable(true);
                }
            }
        }, 300);
    }

    @Override
    public void afterTabChanged(FragmentGroup group) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment registered under FRAGMENT_ON_ACTIVITY_RESULT_TAG, if
        // there is one, before the activity's own handling.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks for "<iconName>.png" among the assets under gmu/gmu_icon; a listing failure counts as
     * not found.
     */
    private boolean checkGmuIconExist(String iconName){
        String path = GmuUtils.constructAssetName("gmu/gmu_icon");
        try {
            String fileName[] = getAssets().list(path);
            for (String name : fileName){
                if(name.equals(iconName + ".png")){
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty url means the pending "jumpto" preference is used. A url that matches a tab
     * only switches to that tab and returns early, skipping the overlay removal (and, for a given
     * url, the preference reset); any other url is opened as a GMU.
     */
    private void openJumpPage(@Nullable String url){
        // The "jumpto" value in the "gmu" preferences holds a pending url.
        SharedPreferences pref = getSharedPreferences("gmu", Activity.MODE_PRIVATE);
        if(TextUtils.isEmpty(url)){
            if (pref != null) {
                String jumpurl = pref.getString("jumpto", "");
                if (!TextUtils.isEmpty(jumpurl)) {
                    for (int i = 0; i < mMenusLength; i++) {
                        // A match needs exact equality with a tab bundle's "bundle_key_gmu_url".
                        if (jumpurl.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                            pref.edit().putString("jumpto", "").apply();
                            getTabBarGroup().setChecked(i);
                            return;
                        }
                    }
                    GmuManager.getInstance().openGmu(this, jumpurl);
                    final SharedPreferences.Editor e = pref.edit();
                    e.putString("jumpto", "");
                    e.apply();
                }
            }
        }else{
            if (!TextUtils.isEmpty(url)) {
                for (int i = 0; i < mMenusLength; i++) {
                    if (url.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))) {
                        getTabBarGroup().setChecked(i);
                        return;
                    }
                }
                GmuManager.getInstance().openGmu(this, url);
            }
        }
        // Reached whenever no tab matched, including when nothing was pending, so a focus gain
        // with no jump also clears the preference and removes the splash overlay.
        final SharedPreferences.Editor e = pref.edit();
        e.putString("jumpto", "");
        e.apply();
        dismissOverlayView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Runs on every focus gain, so a "jumpto" value written while the activity was in the
            // background is picked up when it returns.
            openJumpPage(null);
        }
    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
        // Replaces any earlier callback for all instances, because the field is static.
        mSubPageTabBarCallback = callback;
    }
}
