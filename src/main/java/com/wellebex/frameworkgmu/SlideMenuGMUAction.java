/*
 * Builds a left-side slide-out menu from a GMU configuration and shows it as a separate window
 * through WindowManager. execute builds no views; it broadcasts "com.wellebex.SlideMenu" on the
 * current activity's LocalBroadcastManager. showSlideMenu runs initViews, which inflates the
 * layout and fills it from the bundled config, and then showViews, which sizes the window and
 * attaches it. The inflated layout and the WindowManager are kept in fields, so hideViews can
 * later detach that same view, whether reached from an outside tap or through SlideMenuListener.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.IGMUAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * hlgb侧滑菜单实现
 *
 */
public class SlideMenuGMUAction implements IGMUAction {

    /**
     * Root view handed to WindowManager; initViews sets it and hideViews clears it after removing
     * it from the window.
     */
    private LinearLayout slideMenuLayout = null;//全屏布局

    private SlideMenuLayout slideMenuContainer = null;//滑动菜单区域布局（宽度：屏幕宽度七成，高度：全屏）

    /**
     * Created only when the config holds a non-empty "menus" array; otherwise the container stays
     * without a list.
     */
    private ListView slideMenuListView = null;//菜单列表，开发时动态生成

    private GmuConfig mGmuConfig = null;//菜单配置json

    /**
     * Set by showViews; hideViews needs this same WindowManager instance to remove the view.
     */
    private WindowManager windowManager = null;

    private WindowManager.LayoutParams params = null;

    @Override
    public void execute(Context context, JSONObject actionConfig, Bundle extraBundle) {
        Intent sIntent = new Intent();
        sIntent.setAction("com.wellebex.SlideMenu");
        Activity activity = HybridCore.getInstance()
                .getPageManager().getCurrentActivity();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(sIntent);
    }

    //显示侧滑菜单
    public void showSlideMenu(Context context, JSONObject actionConfig, Bundle extraBundle) {
        // The order matters because showViews adds slideMenuLayout to the window, so initViews
        // must inflate it first.
        initViews(context, actionConfig, extraBundle);
        showViews(context);
    }

    //初始化菜单界面内容
    public void initViews(Context context, JSONObject actionConfig, Bundle extraBundle) {
        //实例化侧滑菜单
        try {
            slideMenuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hlgb_slidemenu, null);
            slideMenuContainer = (SlideMenuLayout) slideMenuLayout.findViewById(R.id.slideMenuContainer);
            SlideMenuListener slideMenuListener = new SlideMenuListener();
            // Without a GmuConfig under "bundle_key_gmu_config", the inflated layout stays empty
            // and showViews still shows it.
            if ((extraBundle != null) && extraBundle.containsKey(
                    "bundle_key_gmu_config")) {
                //获取配置内容
                mGmuConfig = extraBundle
                        .getParcelable("bundle_key_gmu_config");
                if ((mGmuConfig != null) && (mGmuConfig.getConfig() != null)) {
                    //1.外层布局样式解析
                    JSONObject styleJSONObject = mGmuConfig.getStyle();
                    if (styleJSONObject != null) {
                        String backgroundColor = styleJSONObject
                                .optString("backgroundColor", "");
                        // An empty or missing backgroundColor keeps the layout's own background; a
                        // value Color.parseColor rejects, such as "#12", throws and falls back to
                        // white.
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            try {
                                slideMenuContainer
                                        .setBackgroundColor(Color.parseColor(backgroundColor));
                            } catch (Exception e) {
                                slideMenuContainer
                                        .setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }

                    //2.列表配置
                    JSONArray dataJSONArray = mGmuConfig.getConfig().getJSONArray("menus");
                    // getJSONArray throws when "menus" is absent or is not an array; the outer
                    // catch absorbs that, and the menu then appears without a list.
                    if ((dataJSONArray != null)
                            && (dataJSONArray.length() > 0)) {
                        slideMenuListView = new ListView(context);
                        // The adapter gets the style object and a SlideMenuListener, whose
                        // requestHideSLideMenu runs hideViews on this instance.
                        slideMenuListView.setAdapter(new SlideMenuAdapter(dataJSONArray, context, styleJSONObject, slideMenuListener));
                        slideMenuContainer.addView(slideMenuListView);
                    } else {
                        String url = mGmuConfig.getConfig().getString("url");
                        if (!TextUtils.isEmpty(url)) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure above, JSON errors included, is only logged, and fields set before the
            // failure keep their values.
            e.printStackTrace();
        }
    }

    //显示界面
    public void showViews(Context context) {

        windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);

        //通过WindowManager.addView(view,params)显示，所有必要属性如下：
        params = new WindowManager.LayoutParams();
        // Anchoring at top-left, with x and y of 0 set below, pins the menu to the left edge of
        // the screen.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //弹出后，禁止对非弹出窗体进行操作
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //获取屏幕宽度
        Activity activity = HybridCore.getInstance()
                .getPageManager().getCurrentActivity();

        // The width is 70 percent of the activity's decor view width, so 1080 pixels gives 756.
        View decorView = activity.getWindow().getDecorView();
        params.width = (int) (decorView.getWidth() * 0.7);
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // Adding frame.top to the visible height makes the window reach from the top of the
        // screen; a top of 72 and a height of 1848 give 1920.
        params.height = frame.height() + frame.top;
        params.x = 0;
        params.y = 0;

        //设置背景阴影
        params.dimAmount = 0.5f;
        params.windowAnimations = R.style.hlgb_slidemenu_animation;


        if (slideMenuLayout != null) {
            slideMenuLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the finger lifts at a point outside the layout's global visible
                    // rectangle, the menu is closed.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        Rect rect = new Rect();
                        slideMenuLayout.getGlobalVisibleRect(rect);
                        if (!rect.contains(x, y)) {
                            hideViews();
                        }
                    }
                    // Returning false leaves the event to the layout's normal handling instead of
                    // consuming it.
                    return false;
                }
            });
        }

        windowManager.addView(slideMenuLayout, params);
    }


    public void hideViews() {
        // The guard makes a repeat call harmless, because the field is null after removal; to show
        // the menu again, initViews must rebuild it before showViews.
        if ((windowManager != null) && (slideMenuLayout != null)
                && (slideMenuLayout.getVisibility() == View.VISIBLE)) {
            windowManager.removeView(slideMenuLayout);
            slideMenuLayout = null;
        }
    }

    //监听去掉侧滑菜单
    public interface HideSlideMenuListener {
        public void requestHideSLideMenu();

    }

    ;

    /**
     * Routes HideSlideMenuListener calls to hideViews of the enclosing instance, so whoever holds
     * the listener needs no reference to this action.
     */
    class SlideMenuListener implements HideSlideMenuListener {

        @Override
        public void requestHideSLideMenu() {
            hideViews();
        }

    }


}
