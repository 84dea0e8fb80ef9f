/*
 * Holds one pre-built web page view: an inflated layout whose pull-to-refresh view wraps a
 * RelativeLayout holding a LightWebView. init must run first, on the main thread, to build the
 * views, and the getters then hand them out. destroy tears the views down and nulls every field,
 * after which the getters return null.
 */
package com.wellebex.gmubase.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

public class WebViewContainer implements IWebViewContainer {
    private static final String TAG = WebViewContainer.class.getName();
    private View mView;
    private LinearLayout webGmuContentLayout;
    private XPullRefreshView mXPullRefreshView;
    private RelativeLayout mContainerView;
    private LightWebView mWebView;

    @Override
    public LightWebView getWebView() {
        return mWebView;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public RelativeLayout getContainerView() {
        return mContainerView;
    }

    @Override
    public LinearLayout getWebGmuContentLayout() {
        return webGmuContentLayout;
    }

    @Override
    public XPullRefreshView getXPullRefreshView() {
        return mXPullRefreshView;
    }

    @Override
    public void destroy() {
        // init must have run, and destroy not yet, because every field except mWebView is
        // dereferenced here without a check.
        mView.destroyDrawingCache();
        mView = null;

        webGmuContentLayout.removeAllViews();
        webGmuContentLayout = null;

        mXPullRefreshView.removeAllViews();
        mXPullRefreshView = null;

        mContainerView.removeAllViews();
        mContainerView = null;

        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            // The page is set to about:blank before destroy; the clients are detached after it.
            mWebView.loadUrl("about:blank");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView = null;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    @MainThread
    public void init(Context context) {
        mView = View.inflate(context, R.layout.hlgb_web_gmu, null);
        webGmuContentLayout = (LinearLayout) mView.findViewById(R.id.webgmu_content);
        mXPullRefreshView = (XPullRefreshView) mView.findViewById(R.id.webgmu_scrollview);
        Log.w(TAG, "webview data loading start");
        // The web view fills its container (-1 is MATCH_PARENT) and uses the given context, which
        // the factory wraps so it can be rebound later.
        mWebView = new LightWebView(context);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        mContainerView = new RelativeLayout(context);
        mContainerView.addView(mWebView);
        // The web view reaches the screen only as the pull-refresh view's content.
        mXPullRefreshView.setContentView(mContainerView);
    }
}
