// Stand-in for the Weex SDK (org.apache.weex, not served): the "web" component, a WXWebView that loads the
// "src" attribute and reports page events.
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;

import java.util.HashMap;
import java.util.Map;

public class WXWeb extends WXComponent {
    protected IWebView mWebView;

    public WXWeb(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        mWebView = new WXWebView(context);
        // Each event fires even when the page does not listen for it, where the Weex SDK fires
        // only those in getEvents().
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                Map<String, Object> params = new HashMap<>();
                params.put("title", title);
                fireEvent("receivedtitle", params);
            }

            @Override
            public void onPageStart(String url) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                fireEvent("pagestart", params);
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                params.put("canGoBack", canGoBack);
                params.put("canGoForward", canGoForward);
                fireEvent("pagefinish", params);
            }
        });
        return mWebView.getView();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("src".equals(key)) {
            if (param != null && mWebView != null) {
                // Loads src as given, where the Weex SDK first rewrites it through the instance's
                // URI adapter.
                mWebView.loadUrl(String.valueOf(param));
            }
            return true;
        }
        return super.setProperty(key, param);
    }
}
