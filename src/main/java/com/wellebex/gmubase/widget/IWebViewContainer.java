/*
 * Bundles a LightWebView with its views: the outer view, a RelativeLayout container, a
 * LinearLayout content area and an XPullRefreshView, plus init with a Context and destroy.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

/**
 * A prepared web view with its pull-to-refresh frame, as handed out by WebViewContainerFactory.
 */
public interface IWebViewContainer {
    LightWebView getWebView();

    View getView();

    RelativeLayout getContainerView();

    LinearLayout getWebGmuContentLayout();

    XPullRefreshView getXPullRefreshView();

    void destroy();

    void init(Context context);
}
