/*
 * Exposes the page navigation header to JavaScript as a Weex module: title and subtitle, subtitle
 * badge flags, left and right buttons, background color, transparency, status bar visibility and
 * text style, and a search box. Each operation finds the current page through HybridCore's
 * PageManager, changes the visible header, and records the value with save2GmuConfig so the page
 * keeps it. Results reach JavaScript through the Weex JSCallback of a call, through the stored
 * removeButtonCallback, or through the IPluginCallback installed by setPluginCallback. View work
 * is usually posted to the main looper, so success is mostly reported before the header actually
 * changes. addButton and removeButton share state through the mTargetPageid and
 * removeButtonCallback fields.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast mWXSDKInstance.getContext() straight to Activity, so this module must be
 * registered on a Weex instance whose context is an Activity.
 */
public class HeadModule extends WXModule {


    private String TAG = HeadModule.class.getSimpleName();

    /**
     * Receives the success and failure reports of the JSONObject-based methods. It is null until
     * setPluginCallback runs, and some methods report through it without checking, so install it
     * before calling setTitle(JSONObject), setSubtitle, setBackgroundColor or setSearchView.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    /**
     * Display density, refreshed by setBizFlags just before flag views are built and multiplied
     * into dp sizes by transFlag. It stays 0 until setBizFlags first runs with a PageBaseActivity
     * context.
     */
    float DP;//像素比密度

    /**
     * 设置头部数据
     */
    @JSMethod(uiThread = true)
    public void setHead(String head, JSCallback callback) {
        // Only the title key is acted on, and only when the Weex context is a PageBaseActivity.
        // Unlike setTitle, the value goes straight to the activity and is not written to the page
        // config.
        com.alibaba.fastjson.JSONObject headObj = JSON.parseObject(head);
        if (headObj.containsKey("title")) {
            Activity curActivity = (Activity) mWXSDKInstance.getContext();
            if (curActivity instanceof PageBaseActivity)
                ((PageBaseActivity) curActivity).setTitle(headObj.getString("title"));
        }
    }

    /**
     * 设置标题
     */
    @JSMethod(uiThread = true)
    public void setTitle(String title, JSCallback callback) {
        // Handles two independent keys, title and subTitleData, and either may appear without the
        // other. The title half mirrors setTitle(JSONObject), but here the activity is taken from
        // the Weex context rather than from the page manager.
        com.alibaba.fastjson.JSONObject titleObj = JSON.parseObject(title);
        if (titleObj.containsKey("title")) {


            // The title is saved to the current page's config before any view is touched, so the
            // value is recorded even when the live header update below is skipped.
            String finalTitle = titleObj.getString("title");
            saveHeadInfo("title", finalTitle);


            PageManager pageManager = HybridCore.getInstance().getPageManager();
            Activity curActivity = (Activity) mWXSDKInstance.getContext();
            if (curActivity instanceof PageBaseActivity) {
                if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                    // A preloaded fragment skips the live setTitle call; only the config entry
                    // written on the next lines is stored for it.
                    if (!((PageBaseFragment) pageManager.getCurrentPage()).isPreLoad()) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).setTitle(titleObj.getString("title"));
                    }
                    PageBaseFragment curPage = ((PageBaseFragment) pageManager.getCurrentPage());
                    curPage.save2GmuConfig("title", titleObj.getString("title"));
                }
            }
        }
        // subTitleData is an object with an optional title (the subtitle text) and an optional
        // icons array of flag strings.
        if (titleObj.containsKey("subTitleData")) {

            com.alibaba.fastjson.JSONObject subDataInfo = titleObj.getJSONObject("subTitleData");
            Activity curActivity = (Activity) mWXSDKInstance.getContext();
            if (subDataInfo.containsKey("title")) {
                String finalsubTitle = subDataInfo.getString("title");
                // Stored under the key subtitle, separate from the main title entry, before the
                // header's second title line is changed.
                saveHeadInfo("subtitle", finalsubTitle);

                if (curActivity instanceof PageBaseActivity) {
                    ((PageBaseActivity) curActivity).getHeader().setSecondTitle(subDataInfo.getString("title"));
                }

            }
            if (subDataInfo.containsKey("icons")) {
                JSONArray flags = subDataInfo.getJSONArray("icons");
                // The raw array is saved under the key icon, then drawn as flags with the default
                // grey colors of setBizFlags(JSONArray).
                saveHeadInfo("icon", flags);


                setBizFlags(flags);
            }

        }
    }

    /**
     * 点击返回按钮
     */
    @JSMethod
    public void back(String str, JSCallback callback) {
        // Reports MSG_SUCCESS as soon as the page manager's back() returns; a null callback just
        // skips the report.
        HybridCore.getInstance().getPageManager().back();
        if (callback != null)
            callback.invoke("MSG_SUCCESS");
    }

    @JSMethod
    public void removeButton(String buttonInfo, JSCallback callback) {

        // Kept in a field so removeButton(JSONObject) can answer this call. The field is not
        // cleared afterwards, so later removeButton(JSONObject) calls also invoke this same
        // callback.
        removeButtonCallback = callback;
        JSONObject headObj = null;
        // A null or malformed string leaves headObj null, and removeButton then treats the request
        // as removal of the right button.
        if (buttonInfo != null) {
            try {
                headObj = new JSONObject(buttonInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeButton(headObj);

    }

    // 头部按钮相关

    @JSMethod(uiThread = false)
    public void setLeftItem(String lbuttonInfo, JSCallback callback) {

        //设置左边按钮功能
        try {
            // Nothing happens unless the current page is a CommonJsNativeFragment; in that case
            // callback is never invoked. addButton does its own main-looper posting for view work,
            // so this method only prepares the parameters.
            JSONObject headObj = new JSONObject(lbuttonInfo);
            if (headObj != null && HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {
                // Forcing position to left and storing the Weex callback under JSNCallback makes
                // addButton skip its action checks. Taps are then routed to the callback, and the
                // action string passed on is null.
                headObj.put("position", "left");
                headObj.put("JSNCallback", callback);
                addButton(headObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = false)
    public void setRightItem(String rbuttonInfo, JSCallback callback) {
        //设置右边按钮功能
        try {
            // Same flow as setLeftItem, except the position is forced to right.
            JSONObject headObj = new JSONObject(rbuttonInfo);
            if (headObj != null && HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {

                headObj.put("position", "right");

                headObj.put("JSNCallback", callback);
                addButton(headObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Biz小角标处相关
    public void setBizFlags(JSONArray bizFlags) {

        // Both colors default to opaque grey. Flags alternate between color1 and color2, so with
        // equal defaults every flag gets the same solid grey background.
        int color1 = 0xff999999;//默认颜色
        int color2 = 0xff999999;//默认颜色

        setBizFlags(bizFlags, color1, color2);
    }

    /**
     * Rebuilds the badge flags shown next to the subtitle. It only acts when the Weex context is a
     * PageBaseActivity, and it must run before transFlag because it sets DP.
     */
    public void setBizFlags(JSONArray bizFlags, int color1, int color2) {

        Activity curActivity = (Activity) mWXSDKInstance.getContext();
        if ((curActivity instanceof PageBaseActivity)) {

            DP = curActivity.getResources().getDisplayMetrics().density;
            // The clearing loop below keeps the container's last child and removes everything
            // before it. Flags are always inserted at index 0, so only flags added earlier are
            // removed, and a child that is not a flag survives.
            LinearLayout bizFlagsContainer = ((PageBaseActivity) curActivity).getHeader().getTitleView().getSecondTitleViewContainer();//副标题容器
            //清空之前的标签
            while (bizFlagsContainer.getChildCount() > 1)
                bizFlagsContainer.removeViewAt(0);
            // A null or empty list only clears old flags and leaves the container's visibility as
            // it was.
            if (bizFlags == null || bizFlags.size() == 0) {
                return;
            }
            // Even indexes use color1 and odd ones use color2. For ["A","B","C"], A and C get
            // color1 and B gets color2.
            for (int i = 0; i < bizFlags.size(); i++) {
                int color = i % 2 == 0 ? color1 : color2;
                TextView tv = transFlag(bizFlags.getString(i), color);
                // Empty strings yield null and are skipped. Each view goes in at index 0, so
                // ["A","B","C"] is displayed as C, B, A, followed by the preserved last child.
                if (tv != null)
                    bizFlagsContainer.addView(tv, 0);
            }
            bizFlagsContainer.setVisibility(View.VISIBLE);
        }
    }

    //设置标签背景圆角框和背景颜色
    private GradientDrawable mBizFlagBorder;

    /**
     * Integer.MIN_VALUE is the unset marker for these three colors; transFlag compares against it
     * to choose the flag style and the text color.
     */
    private int mBizFlagBorderColor = Integer.MIN_VALUE;//标签边框颜色
    private int mBizFlagBgColor = Integer.MIN_VALUE;//标签填充方框颜色
    private int mBizFlagTextColor = Integer.MIN_VALUE;

    /**
     * Builds one flag view, or returns null for null or empty text. The background style depends
     * on which of color and mBizFlagBorderColor are set.
     */
    private TextView transFlag(String flagText, int color) {

        TextView tv;
        if (TextUtils.isEmpty(flagText)) {
            tv = null;
        } else {

            tv = new TextView(mWXSDKInstance.getContext());
            tv.setText(flagText);
            tv.setGravity(Gravity.CENTER);

            // Style when both the flag color and the border color are set: a shared
            // GradientDrawable with a 2px stroke, mBizFlagBgColor as fill and a corner radius of
            // 1dp.
            if (color != Integer.MIN_VALUE && mBizFlagBorderColor != Integer.MIN_VALUE) {  //上下两个都不为空,设置自定义属性
                // Clears any resource background before the drawable or color below is applied.
                tv.setBackgroundResource(0);
                // mBizFlagBorder is created by the first flag that needs a border and reused by
                // every later flag and later call. Whichever branch builds it first fixes its
                // stroke width, fill and corner radius.
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();
                    mBizFlagBorder.setStroke(2, mBizFlagBorderColor);
                    mBizFlagBorder.setColor(mBizFlagBgColor);
                    mBizFlagBorder.setCornerRadius(1 * DP);
                }
                tv.setBackgroundDrawable(mBizFlagBorder);
            } else if (color != Integer.MIN_VALUE && mBizFlagBorderColor == Integer.MIN_VALUE) { //如果上层色值为空，说明，标签都是背景色实底样式
                tv.setBackgroundResource(0);
                tv.setBackgroundColor(color);

            } else if (mBizFlagBorderColor != Integer.MIN_VALUE) {// 标签为空，只设置了边框，说明标签为空心框
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();
                    mBizFlagBorder.setStroke(1, mBizFlagBorderColor);
                    mBizFlagBorder.setCornerRadius(2); // 设置圆角半径
                }
                tv.setBackgroundDrawable(mBizFlagBorder);
            } else {// 标签为空，rgb也为空，说明什么都显示默认值
                if (mBizFlagBorder == null) {
                    mBizFlagBorder = new GradientDrawable();

                    mBizFlagBorder.setStroke(1, ColorUtils.getColor("#FFFFFFFF"));
                    mBizFlagBorder.setCornerRadius(2); // 设置圆角半径
                }
                tv.setBackgroundDrawable(mBizFlagBorder);

            }


            // Turning off font padding together with 1px horizontal padding keeps the flag close
            // to the size of its 12dp text.
            tv.setIncludeFontPadding(false);

            tv.setPadding(1, 0, 1, 0);

            // White text unless a flag text color has been set.
            if (mBizFlagTextColor == Integer.MIN_VALUE) {
                tv.setTextColor(0xffffffff);
            } else {
                tv.setTextColor(mBizFlagTextColor);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left margin of 2dp, truncated to whole pixels. With DP 2.75 that is (int) 5.5 = 5px.
            lp.setMargins((int) (2 * DP), 0, 0, 0);
            tv.setLayoutParams(lp);

        }
        return tv;
    }


    /**
     * The fragment check comes first, so a page that is a PageBaseFragment always uses the
     * fragment's store. A current page of any other type is ignored and nothing is saved.
     */
    private void saveHeadInfo(String key, Object headValue) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();

        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
            PageBaseFragment curPage = ((PageBaseFragment) pageManager.getCurrentPage());//fragment模式下切换tab页保存数据
            curPage.save2GmuConfig(key, headValue);
        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
            PageBaseActivity curPage = ((PageBaseActivity) pageManager.getCurrentPage()); //Activity模式下原始的保存数据方法
            curPage.save2GmuConfig(key, headValue);
        }
    }

    /**
     * 设置状态栏的显示、隐藏
     */
    public void setSystemStatusBar(JSONObject param) {
        // Requires a hidden key; without one, the plugin receives code 10001. Any exception is
        // reported as 10000 with its message.
        try {
            if (param != null && param.has("hidden")) {

                final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();// 获取当前page
                // Only CommonJsNativeFragment pages change, but success is still reported for
                // other page types.
                if (page instanceof CommonJsNativeFragment) {// 页面类型为CommonJsNativeFragment类型
                    // optBoolean falls back to false for values it cannot read as boolean, so
                    // hidden set to "yes" shows the status bar.
                    boolean b = param.optBoolean("hidden", false);
                    if (b) {
                        // The status bar change and its config entry are posted to the main
                        // looper, so both happen after the success report below.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //全屏化
                                ((PageBaseFragment) page).setStatusBarHidden(true);
                                ((PageBaseFragment) page).save2GmuConfig("statusBarHidden", true);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //不是全屏化显示
                                ((PageBaseFragment) page).setStatusBarHidden(false);
                                ((PageBaseFragment) page).save2GmuConfig("statusBarHidden", false);
                            }
                        });
                    }
                }
                if (mPluginCallback != null) {
                    JSONObject result = null;
                    mPluginCallback.sendSuccessInfoJavascript(result);
                }
            } else {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[hidden]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10000", e.getMessage());
        }
    }

    /**
     * Set by removeButton(String) and kept until the next such call; removeButton(JSONObject)
     * invokes it on both the success path and the error path.
     */
    private JSCallback removeButtonCallback = null;

    /**
     * Set only when an addButton call carries pageid and never cleared here. A later addButton
     * without pageid therefore still targets the last page id given.
     */
    private String mTargetPageid = null;

    /**
     * Adds a left or right header button in one of two modes. With JSNCallback present, taps go to
     * the Weex callback. Without it, a non-empty action string is required, and success is
     * reported to the plugin before the button is built.
     */
    public void addButton(JSONObject param) {
        try {
            if (param != null) {
                // The action checks below apply only to the plugin path; for the Weex path the
                // action is ignored.
                if (!param.has("JSNCallback")) {
                    if (!param.has("action")) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                        }
                        return;
                    } else {
                        String action = param.getString("action");
                        if (TextUtils.isEmpty(action.trim())) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不能为空");
                            }
                            return;
                        } else {
                            // Actions starting with javascript: are rejected with code 10002, as
                            // is an action that is blank after trimming.
                            if (action.startsWith("javascript:")) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不支持此类型参数");
                                }
                                return;
                            } else {
                                JSONObject result = null;
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(result);
                                }
                            }
                        }
                    }
                }
                String title = "", tag = "";
                JSONObject badges = null;
                final String actiionString;
                final Bitmap bitmap;
                final JSCallback callback;
                final String iconBase64;
                final String finalTitle;
                final String finalTag;
                final JSONObject finalJson;
                final boolean finalIsRight;
                // The action is null on the Weex path, and that null is passed on to the button
                // and the saved config entry alike.
                actiionString = param.has("JSNCallback") ? null : param.getString("action");
                if (param.has("title")) {
                    title = param.getString("title");
                }
                if (param.has("tag")) {
                    tag = param.getString("tag");
                }
                if (param.has("badges")) {
                    badges = param.getJSONObject("badges");
                }
                // The page id is stored in the shared field so the posted runnable below can read
                // it.
                if (param.has("pageid")) {
                    this.mTargetPageid = param.optString("pageid");
                }

                if (param.has("icon")) {//网络路径、base64或本地图标
                    String iconUri = param.getString("icon");
                    if (iconUri.startsWith("http:") || iconUri.startsWith("https://")) {//直接从网络加载icon
                        bitmap = ImageTool.getImageFromUrl(iconUri);
                        iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                    } else if (iconUri.startsWith("base64://")) {//base64
                        iconBase64 = iconUri;
                        bitmap = ImageTool.base64ToBitmap(iconUri.substring("base64://".length()));
                    } else {//从本地取
                        // If the file is not found, the bitmap is null and no icon is saved.
                        bitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), iconUri);
                        if (bitmap != null)
                            iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                        else iconBase64 = null;
                    }
                } else {
                    iconBase64 = null;
                    bitmap = null;
                }
                // The callback is read back from the JSON object where setLeftItem or setRightItem
                // placed it.
                callback = param.has("JSNCallback") ? (JSCallback) param.get("JSNCallback") : null;
                // A missing position means right, "left" in any letter case means left, and any
                // other value means right.
                finalIsRight = (param.has("position") ? !"left".equalsIgnoreCase(param.getString("position")) : true);  //有position且为left时为左侧，否则默认为right


                finalTitle = title;
                finalTag = tag;
                finalJson = badges;

                // Button creation is posted to the main looper, so the final values are captured
                // in final locals first.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The current page is checked again when the runnable runs, because it may
                        // have changed since the call. If it is no longer a
                        // CommonJsNativeFragment, nothing is built or saved.
                        if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {
                            JSONObject result = new JSONObject();//页面缓存icon对象
                            CommonJsNativeFragment currentPage = (CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage();//可能会被重新覆盖
                            CommonJsNativeFragment builderPage;
                            // With a stored page id that differs from the current page's id, the
                            // button goes to the page the manager returns for that id. Otherwise
                            // it goes to the current page.
                            if (currentPage != null && !TextUtils.isEmpty(mTargetPageid)) { //指定了pageid
                                String curpageid = currentPage.getPageId();
                                if (curpageid != null && !curpageid.equals(mTargetPageid)) {
                                    builderPage = (CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getPage(mTargetPageid);
                                } else {
                                    builderPage = currentPage;
                                }
                            } else {
                                builderPage = currentPage;
                            }

                            try {
                                // putOpt leaves out null values, so an icon-less or Weex-path
                                // button saves no icon or action key.
                                result.putOpt("icon", iconBase64);
                                result.putOpt("title", finalTitle);
                                result.putOpt("action", actiionString);
                                // The entry replaces any earlier right_item or left_item on the
                                // chosen page.
                                if (finalIsRight) {
                                    if (builderPage != null)
                                        builderPage.save2GmuConfig("right_item", result);
                                } else {
                                    if (builderPage != null)
                                        builderPage.save2GmuConfig("left_item", result);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // builderPage can be null when the page manager has no page for the
                            // stored id; then neither the config entry nor the button is added.
                            if (finalIsRight) {
                                if (builderPage != null)
                                    builderPage.addRightButton(finalJson, finalTag, finalTitle, bitmap, actiionString, callback);
                            } else {
                                if (builderPage != null)
                                    builderPage.addLeftButton(finalJson, finalTag, finalTitle, bitmap, actiionString, callback);
                            }

                        }
                    }
                });

            } else {
                // A null parameter object is reported as a missing action.
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
            }
        } catch (Exception e) {
            // Any failure before the posting, including a bad icon or a wrong JSNCallback type, is
            // reported as code 10004.
            e.printStackTrace();
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

    /**
     * Reports success on both channels first, then posts the actual removal to the main looper.
     */
    public void removeButton(JSONObject param) {
        try {
            JSONObject result = new JSONObject();
            result.put("result", "success");

            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(result);
            }
            if (removeButtonCallback != null) {
                JSONObject jsnObject = new JSONObject();
                jsnObject.put("data", result);
                // The Weex callback receives a fastjson object, so the org.json result is
                // converted by a string round trip. The callback receives
                // {"data":{"result":"success"}}.
                removeButtonCallback.invoke(com.alibaba.fastjson.JSONObject.parseObject(jsnObject.toString()));
            }

            final boolean finalisRight;
            // A null param, a missing position or any value other than "left" (in any letter case)
            // removes the right button.
            finalisRight = param == null || !param.has("position") || !"left".equalsIgnoreCase(param.getString("position")); //没有position或不为left时为右侧
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Removal always acts on the current page, not on the page named by
                    // mTargetPageid. The config entry is cleared before the view is removed.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {
                        if (finalisRight) {

                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("right_item", null);//将对象清除。
                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeRightButton();


                        } else {

                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("left_item", null);//将对象清除。

                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeLeftButton();


                        }


                    }
                }
            });
        } catch (JSONException e) {
            // The Weex callback receives the error as
            // {"info":{"errormessage":…,"errorcode":"10000"}}, while the plugin receives code
            // 10004.
            e.printStackTrace();
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            if (removeButtonCallback != null) {
                try {
                    JSONObject result = new JSONObject();

                    JSONObject tmpInfo = new JSONObject();
                    tmpInfo.put("errormessage", e.getMessage());
                    tmpInfo.put("errorcode", "10000");
                    result.put("info", tmpInfo);

                    removeButtonCallback.invoke(com.alibaba.fastjson.JSONObject.parseObject(result.toString()));

                } catch (JSONException ee) {
                    ee.printStackTrace();
                }


            }
        }
    }

    /**
     * 更改导航栏背景颜色
     * 格式不正确就设置为默认颜色
     */
    public void setBackgroundColor(JSONObject param) {
        // Fallback color used when the given string cannot be parsed and the main config has no
        // navigationbar backgroundColor.
        int defaultColor = 0xffff0000;
        int tmp;

        try {
            if (param != null && param.has("color")) {
                String curValue = param.getString("color").trim();
                try {
                    // A color that is empty after trimming is rejected with 10002, and nothing is
                    // changed.
                    if (TextUtils.isEmpty(curValue)) {
                        if (mPluginCallback != null)
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]不能为空或者是空格!");
                        return;
                    } else {
                        // Parsing here only validates the value. An unparsable value such as "#12"
                        // throws and is replaced by the configured or default color, so the call
                        // still succeeds.
                        Color.parseColor(curValue);  //非常规颜色进入异常，指定为默认颜色
                    }
                } catch (Exception e) {
                    // The main config returns Integer.MIN_VALUE when no style color is set, which
                    // keeps the default.
                    tmp = GmuManager.getInstance().getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
                    if (tmp != Integer.MIN_VALUE)
                        defaultColor = tmp;
                    // The fallback integer is turned back into a string so the same code below
                    // both saves it and parses it for the views.
                    curValue = ColorUtils.ToHexEncoding(defaultColor);
                }

                if (curValue == null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]参数不能为空");
                } else {
                    // 赋值给result


                    JSONObject resultObject = new JSONObject();
                    resultObject.put("result", "success");
                    // Success is reported before the color is applied on the main thread.
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);

                    final String finalValue = curValue;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PageManager pageManager = HybridCore.getInstance().getPageManager();

                            // The value is saved under backgroundColor, on the fragment or on the
                            // activity, whichever the current page is.
                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                            }

                            // Both the header and the status bar take the same color, on the
                            // activity that contains the current page.
                            Activity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                            if (activity instanceof PageBaseActivity) {//强制转换为PageBaseActivity类型
                                //更改导航栏背景颜色并且替换状态栏背景颜色
                                ((PageBaseActivity) activity).getHeader().setBackgroundColor(Color.parseColor(finalValue));
                                ((PageBaseActivity) activity).setStausBarColor(Color.parseColor(finalValue));
                            }
                        }
                    });

                }
            } else {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[color]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 改变标题
     */
    public void setTitle(final JSONObject param) {

        // The whole body, validation included, runs later on the main looper. Unlike
        // setTitle(String), only subTitleData.title is handled here; icons are ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success is sent before the title is saved or shown; a missing title reports
                    // 10001.
                    if (param != null && param.has("title")) {
                        JSONObject result = null;
                        mPluginCallback.sendSuccessInfoJavascript(result);
                        String finalTitle = param.getString("title");
                        saveHeadInfo("title", finalTitle);


                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        // The activity comes from the page manager's container of the current
                        // page, not from the Weex context.
                        Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        if (curActivity instanceof PageBaseActivity) {
                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                if (!((PageBaseFragment) pageManager.getCurrentPage()).isPreLoad()) {
                                    ((PageBaseFragment) pageManager.getCurrentPage()).setTitle(param.getString("title"));
                                }
                                PageBaseFragment curPage = ((PageBaseFragment) pageManager.getCurrentPage());
                                curPage.save2GmuConfig("title", param.getString("title"));
                            }
                        }
                        // The subtitle is saved under subtitle and, for a PageBaseActivity
                        // container, shown as the header's second title line.
                        if (param.has("subTitleData")) {
                            final JSONObject subDataInfo = param.getJSONObject("subTitleData");

                            pageManager = HybridCore.getInstance().getPageManager();
                            curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());


                            if (subDataInfo.has("title")) {
                                saveHeadInfo("subtitle", subDataInfo.getString("title"));


                                if (curActivity instanceof PageBaseActivity) {
                                    ((PageBaseActivity) curActivity).getHeader().setSecondTitle(subDataInfo.getString("title"));
                                }


                            }

                        }
                    } else {
                        if (mPluginCallback != null)
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title]");
                    }
                } catch (JSONException e) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        });


    }

    /**
     * 设置副标题
     * 同时设置主标题和副标题
     *
     * @param param
     */
    public void setSubtitle(JSONObject param) {
        // Both title and subtitle are required; whichever is missing is reported with 10001 and
        // nothing changes. Unlike setTitle, the titles go straight to the activity header, with no
        // preload check.
        try {
            String title = null, subtitle = null;
            if (param != null && param.has("title") && param.has("subtitle")) {
                title = param.getString("title");
                subtitle = param.getString("subtitle");
            } else {
                if (!param.has("title")) {
                    if (mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title]");
                    return;
                } else if (!param.has("subtitle")) {
                    if (mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[subtitle]");
                    return;
                }
            }

            JSONObject result = null;

            // Success is reported before the posted update runs.
            mPluginCallback.sendSuccessInfoJavascript(result);
            final String finalTitle = title;
            final String finalSubTitle = subtitle;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // Both values are saved to the current page's config before the header views
                    // are updated.
                    saveHeadInfo("title", finalTitle);
                    saveHeadInfo("subtitle", finalSubTitle);


                    Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (curActivity instanceof PageBaseActivity) {
                        ((PageBaseActivity) curActivity).getHeader().setTitle(finalTitle);
                        ((PageBaseActivity) curActivity).getHeader().setSecondTitle(finalSubTitle);
                    }
                }
            });
        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 设置搜索框内容
     */
    public void setSearchView(JSONObject param) {
        // No success is reported here. Later clicks in the search box are reported through
        // searchHeaderCallBack instead.
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();

                    Object curPage = pageManager.getCurrentPage();
                    // Only a CommonJsNativeFragment that already has a header gets the search box,
                    // and param is saved unchanged under search.
                    if (curPage instanceof CommonJsNativeFragment) {
                        NavBarLayout header = ((CommonJsNativeFragment) curPage).getHeader();
                        if (header != null) {
                            //设置搜索框
                            ((CommonJsNativeFragment) curPage).initCustomSearchHeader(param, searchHeaderCallBack);
                            ((CommonJsNativeFragment) curPage).save2GmuConfig("search", param);

                        }
                    }

                }
            });


        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    //搜索框回调
    private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {
        // Each click sends {"result": the search text, "status": "click"} to the plugin. The null
        // return value carries no data back to the header.
        @Override
        public String searchOnClick(String search) {
            JSONObject result = new JSONObject();

            try {
                result.put("result", search);
                result.put("status", "click");
                mPluginCallback.sendSuccessInfoJavascript(result, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * 设置导航条样式
     */
    @JSMethod(uiThread = true)
    public void setNavigationBarStyle(JSONObject param) {
        // Everything that can fail is checked before posting, so a rejected call changes nothing.
        // A null param is reported as a missing show parameter.
        if (param == null) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[show]");
        } else if (param.has("alpha") && (TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim()))) {//如果有alpha，但alpha为null或者格式不合法
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]不能为空或空格");
        } else {

            // statusBarHidden must read as a boolean: true, false or their string forms. A value
            // like "yes" makes getBoolean throw, and the call is rejected.
            if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {
                try {
                    param.getBoolean("statusBarHidden");
                } catch (JSONException e1) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarHidden]");
                    }

                    return;
                }
            }

            // statusBarStyle must be exactly "black" or "white", in lowercase; anything else is
            // rejected with 10002.
            if (param.has("statusBarStyle") && !param.isNull("statusBarStyle")) {
                String statusBarStyle = param.optString("statusBarStyle", "");
                if (TextUtils.isEmpty(statusBarStyle) || !statusBarStyle.equals("black") && !statusBarStyle.equals("white")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarStyle]");
                    }

                    return;
                }
            }

            try {
                // All changes run in one posted runnable, in this order: show, alpha, status bar
                // hidden, status bar style, then success.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NavBarLayout navBarLayout = null;

                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        // The header comes from the activity that contains the current page. If
                        // that activity isn't a PageBaseActivity, none of the changes apply and no
                        // result is sent.
                        if (curActivity instanceof PageBaseActivity) {
                            navBarLayout = ((PageBaseActivity) curActivity).getHeader();
                        }


                        if (navBarLayout != null) {
                            if (param.has("show")) {
                                // show toggles the header and the filler view under it together,
                                // and the value is saved under show.
                                boolean show = param.optBoolean("show");
                                if (show) {
                                    //显示导航栏
                                    navBarLayout.setVisibility(View.VISIBLE);
                                    ((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);

                                } else {//对该页头进行隐藏
                                    navBarLayout.setVisibility(View.GONE);
                                    ((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

                                }

                                if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                    ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                                } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                                }

                            }

                            if (param.has("alpha")) {//如果参数有alpha的处理方式

                                if (curActivity instanceof PageBaseActivity) {
                                    navBarLayout = ((PageBaseActivity) curActivity).getHeader();
                                }
                                if (navBarLayout == null) return;//如果导航为空，取消下一步的更新

                                // Non-numeric alpha becomes NaN and then 0, and values are clamped
                                // to 0..1. For example, 1.7 gives 1, -0.2 gives 0, and 0.5 is
                                // saved as (int) 127.5 = "127".
                                double alpha = param.optDouble("alpha");
                                Double d = new Double(alpha);
                                if (d.isNaN()) alpha = 0;
                                if (alpha > 1) alpha = 1;
                                if (alpha < 0) alpha = 0;

                                // A hidden header keeps its old transparency, and no alpha is
                                // saved; because show is processed first, show false in the same
                                // call skips alpha.
                                if (navBarLayout.getVisibility() == View.VISIBLE) {
                                    navBarLayout.setAlpha((float) alpha);
                                    ((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);

                                    // The status bar content follows the header's transparency
                                    // only when the status bar color is not black.
                                    if (((PageBaseActivity) curActivity).getBaseLayout().getStausBarColor() != Color.BLACK) {//状态栏有颜色时同步透明度
                                        ((PageBaseActivity) curActivity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                                    }
                                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                    }

                                }
                            }

                            final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();// 获取当前page


                            // For a fragment page, the change needs its host activity to be a
                            // PageBaseActivity; other hosts are skipped, and nothing is saved.
                            if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {
                                //全屏
                                boolean pmtStatusBarHidden = param.optBoolean("statusBarHidden", false);
                                if (page instanceof PageBaseFragment) {
                                    PageBaseFragment pageFragment = (PageBaseFragment) page;
                                    if (pageFragment.getActivity() instanceof PageBaseActivity) {
                                        //全屏化
                                        ((PageBaseActivity)pageFragment.getActivity()).setStatusBarHidden(pmtStatusBarHidden);
                                        pageFragment.save2GmuConfig("statusBarHidden", pmtStatusBarHidden);
                                    }
                                } else if (page instanceof PageBaseActivity) {
                                    PageBaseActivity activityView = (PageBaseActivity) page;
                                    //全屏化
                                    ((PageBaseActivity) page).setStatusBarHidden(pmtStatusBarHidden);
                                    activityView.save2GmuConfig("statusBarHidden", pmtStatusBarHidden);
                                }
                            }

                            // Only the exact values black or white set the text color and save the
                            // style; the up-front check has already rejected anything else.
                            if (param.has("statusBarStyle")) {
                                String pmtStatusBarStyle = param.optString("statusBarStyle", "");
                                if (page instanceof PageBaseFragment) {
                                    PageBaseFragment pageFragment = (PageBaseFragment) page;

                                    if (pmtStatusBarStyle.equals("black")) {
                                        pageFragment.setStausBarTextColor(Color.BLACK);
                                        pageFragment.save2GmuConfig("statusBarStyle", "black");
                                    } else if (pmtStatusBarStyle.equals("white")) {
                                        pageFragment.setStausBarTextColor(Color.WHITE);
                                        pageFragment.save2GmuConfig("statusBarStyle", "white");
                                    }

                                } else {
                                    if (page instanceof PageBaseActivity) {
                                        PageBaseActivity activityView = (PageBaseActivity) page;

                                        if (pmtStatusBarStyle.equals("black")) {
                                            activityView.setStausBarTextColor(Color.BLACK);
                                            activityView.save2GmuConfig("statusBarStyle", "black");
                                        } else if (pmtStatusBarStyle.equals("white")) {
                                            activityView.setStausBarTextColor(Color.WHITE);
                                            activityView.save2GmuConfig("statusBarStyle", "white");
                                        }

                                    }
                                }
                            }

                            // Here success is sent only after every change has been applied on the
                            // main thread.
                            JSONObject result = null;
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }

        }
    }
    /**
     * 设置导航条透明度
     *
     * @param param
     */
    @JSMethod(uiThread = true)
    public void setAlpha(JSONObject param) {
        // alpha is required (10001 if missing) and must not be empty or only spaces (10002) before
        // anything is posted.
        if (param != null && param.has("alpha")) {
            if (!TextUtils.isEmpty(param.optString("alpha")) && !TextUtils.isEmpty(param.optString("alpha").trim())) {//如果alpha参数不为空字段，并且不含空字符
                try {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (param.has("alpha")) {

                                NavBarLayout navBarLayout = null;

                                PageManager pageManager = HybridCore.getInstance().getPageManager();
                                Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                                if (curActivity instanceof PageBaseActivity) {
                                    navBarLayout = ((PageBaseActivity) curActivity).getHeader();
                                }

                                // If the container activity isn't a PageBaseActivity, the runnable
                                // stops here, and no success is sent.
                                if (navBarLayout == null) return;//如果导航为空，取消下一步的更新

                                // Same clamping as setNavigationBarStyle: NaN becomes 0, and
                                // values above 1 or below 0 are cut to 1 or 0. The value is saved
                                // as an integer string from 0 to 255.
                                double alpha = param.optDouble("alpha");
                                Double d = new Double(alpha);
                                if (d.isNaN()) alpha = 0;
                                if (alpha > 1) alpha = 1;
                                if (alpha < 0) alpha = 0;

                                // When the header is hidden, nothing changes or is saved, but
                                // success is still sent below.
                                if (navBarLayout.getVisibility() == View.VISIBLE) {
                                    navBarLayout.setAlpha((float) alpha);
                                    ((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);

                                    if (((PageBaseActivity) curActivity).getBaseLayout().getStausBarColor() != Color.BLACK) {//状态栏有颜色时同步透明度
                                        ((PageBaseActivity) curActivity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                                    }
                                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int) (255 * alpha));
                                    }

                                }
                            }
                            JSONObject result = null;
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }


            } else {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]");
            }


        } else {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alpha]");
        }
    }


}
