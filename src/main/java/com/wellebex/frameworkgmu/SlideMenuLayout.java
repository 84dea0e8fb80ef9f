/*
 * A LinearLayout that shows the slide menu content named by a config URL, either as a web page or
 * as a native GMU page hosted in a child FrameLayout. setConfig picks the branch from the URL
 * scheme and builds the matching child. A touch flag lets callers freeze all interaction with that
 * content.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.gmubase.widget.LightWebViewClient;

import org.json.JSONObject;

/**
 * 侧滑菜单内容
 */
public class SlideMenuLayout extends LinearLayout {

    private String mUrl = null;

    private LightWebView mWebView = null;//web页面显示层

    private FrameLayout mJSNPageView = null;//型号native页面显示层

    private Context mContext = null;

    private boolean mTouchAble = true;//是否可触控（使用本地化url快速加载时，进行界面的展示，此时只显示缓存图片不可触控）

    public SlideMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SlideMenuLayout(Context context) {
        super(context);
        mContext = context;
    }

    public boolean setConfig(JSONObject configJSONObject) {
        boolean setSuccess = false;
        if (configJSONObject != null) {
            // optString yields an empty string for a missing key, so a missing or blank url
            // returns false and adds no child; each successful call adds one more child view.
            mUrl = configJSONObject.optString("url").trim();
            if (!TextUtils.isEmpty(mUrl)) {
                if (mUrl
                        .startsWith("gmu://jsnative#")
                        || mUrl.startsWith("gmu://jsnative?")) {
                    initJSNView();
                } else {
                    initWebView();
                }
                setSuccess = true;
            }
        }
        return setSuccess;
    }

    //设置内容是否可点击（禁止触控时，会显示缓图，其余情况触控开启）
    public void setContentTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    public boolean getContentTouchAble() {
        return mTouchAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touch is disabled, returning true claims every event without passing it to any
        // child, so the content can be neither tapped nor scrolled.
        if (mTouchAble) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    //h5页面
    private void initWebView() {
        mWebView = new LightWebView(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp1);

        mWebView.setWebViewClient(new LightWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        addView(mWebView);
        // The result of composeUrl replaces mUrl, so later reads of mUrl see the composed address.
        mUrl = mWebView.composeUrl(mUrl, null);
        mWebView.loadUrl(mUrl);
    }

    //native页面
    private void initJSNView() {
        mJSNPageView = new FrameLayout(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mJSNPageView.setLayoutParams(lp1);
        // A fresh id is generated because it is sent to openGmu as "containerId", and a view
        // created in code has no id of its own.
        mJSNPageView.setId(ResUtil.generateId());
        addView(mJSNPageView);

        JSONObject extraParam = new JSONObject();
        try {
            extraParam.put("containerId", mJSNPageView.getId());
            extraParam.put("pageid", "slidemenulayout.jsnpage");
        } catch (Exception e) {
            // A failed put is only logged, and openGmu still runs with whatever params were
            // stored.
            e.printStackTrace();
        }
        Bundle argu = new Bundle();
        // Flags passed to openGmu: caching is on, and bundle_key_is_page is false for content
        // placed inside this layout.
        argu.putBoolean("bundle_key_need_cache", true);
        argu.putBoolean("bundle_key_is_page", false);
        GmuManager.getInstance().openGmu(mContext, mUrl, extraParam, argu);
    }


}
