// Stand-in for the Weex SDK (org.apache.weex, not served); OnShouldOverrideUrlLoadingListener is this app's
// fork's.
package org.apache.weex.ui.view;

import android.view.View;
import android.webkit.WebView;

public interface IWebView {
    View getView();

    void loadUrl(String url);

    void setOnPageListener(OnPageListener listener);

    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }

    interface OnShouldOverrideUrlLoadingListener {
        void onOverrideUrlLoading(WebView view, String url);
    }
}
