package com.wellebex.webgmu;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebGMUFragment$22 extends WebChromeClient {
    final WebGMUFragment fragment;

    WebGMUFragment$22(final WebGMUFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceivedTitle(final WebView webView, final String title) {
        super.onReceivedTitle(webView, title);
        // Page titles from the web content are applied only when no custom title is configured and
        // the fragment is a page; preloaded fragments store the title without showing it.
        if (!this.fragment.isUseCustomTitle && this.fragment.isPage()) {
            if (!this.fragment.isPreLoad()) {
                this.fragment.setTitle(title);
            }
            this.fragment.save2GmuConfig("title", title);
        }
    }
}
