/*
 * Has only one method, so a lambda can serve it; the WebView and the URL are passed in for each
 * request.
 */
package com.wellebex.webgmu.Interface;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 页面请求拦截：命中本地资源时返回本地文件的响应，否则返回 null 由 WebView 正常请求
 */
public interface DealShouldInterceptRequest {
    WebResourceResponse dealShouldInterceptRequest(WebView webView, String url);
}
