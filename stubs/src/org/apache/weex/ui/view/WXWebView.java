// Stand-in for the Weex SDK (org.apache.weex, not served): a WebView in a FrameLayout; getCurrentWebView,
// setOnShouldOverrideUrlListener and getOnPageListener are this app's fork's. A link the page follows goes to
// the override listener when one is set.
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WXWebView implements IWebView {
    private final FrameLayout mRoot;
    private final WebView mWebView;
    private OnPageListener mOnPageListener;
    private OnShouldOverrideUrlLoadingListener mOverrideListener;

    public WXWebView(Context context) {
        // The root holds only the WebView here, while the Weex SDK's root also carries a progress
        // bar that shows while a page loads.
        mRoot = new FrameLayout(context);
        mWebView = new WebView(context);
        mRoot.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // No load error is reported in this stub, where the Weex SDK passes one to its error
        // listener.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mOverrideListener != null) {
                    mOverrideListener.onOverrideUrlLoading(view, url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnPageListener != null) {
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnPageListener != null) {
                    mOnPageListener.onReceivedTitle(title);
                }
            }
        });
    }

    @Override
    public View getView() {
        return mRoot;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    public OnPageListener getOnPageListener() {
        return mOnPageListener;
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlLoadingListener listener) {
        mOverrideListener = listener;
    }

    public WebView getCurrentWebView() {
        return mWebView;
    }
}
