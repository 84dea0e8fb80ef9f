/*
 * Builds a full-size white WebView with JavaScript, DOM storage and file access turned on. It
 * loads a given file path or, failing that, the inline fallback page. The fallback page asks for
 * error info when it loads and prints whatever the host sends back. destroy must be called when
 * the view is no longer needed.
 */
package com.wellebex.gmubase.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Error page view: a WebView showing the given html file, or a built-in page when none is given.
 * The page talks to its host through the "callnativemethod" object the host adds
 * (getErrorInfo(callbackId) answered through LightJSBridge.callbackFromNative, reloadCurrentPage()).
 */
public class ErrorViewWrapper {
    /**
     * Inline fallback page. Its callbackFromNative accepts a plain result or one wrapped as {info:
     * ...} and prints it as JSON text; the getErrorInfo call is inside try so the page still shows
     * when no bridge was added.
     */
    private static final String DEFAULT_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
            + "<body style=\"text-align:center;font-family:sans-serif;padding-top:30%\">"
            + "<p>页面加载失败</p><p id=\"info\" style=\"color:#999;font-size:12px\"></p>"
            + "<button onclick=\"window.callnativemethod.reloadCurrentPage()\">重新加载</button>"
            + "<script>window.LightJSBridge={callbackFromNative:function(id,r){"
            + "var i=r&&r.info?r.info:r;document.getElementById('info').innerText=JSON.stringify(i);}};"
            + "window.onload=function(){try{window.callnativemethod.getErrorInfo('errorinfo');}catch(e){}};"
            + "</script></body></html>";

    /**
     * Null when the constructor got a null context, and after destroy.
     */
    private WebView mErrorView;

    @SuppressLint("SetJavaScriptEnabled")
    public ErrorViewWrapper(Context context, String htmlRes) {
        if (context == null) {
            // With no context no view is made, and getErrorView returns null.
            return;
        }
        mErrorView = new WebView(context);
        mErrorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorView.setBackgroundColor(Color.WHITE);
        WebSettings settings = mErrorView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient makes links load inside this view instead of being handed to
        // another app.
        mErrorView.setWebViewClient(new WebViewClient());
        // htmlRes is used as an absolute file path; an empty path or a missing file falls back to
        // the inline page.
        if (!TextUtils.isEmpty(htmlRes) && new File(htmlRes).exists()) {
            mErrorView.loadUrl("file://" + htmlRes);
        } else {
            mErrorView.loadDataWithBaseURL(null, DEFAULT_PAGE, "text/html", "UTF-8", null);
        }
    }

    public WebView getErrorView() {
        return mErrorView;
    }

    public void destroy() {
        if (mErrorView != null) {
            // Detached from its layout first, so a view still in the hierarchy is not destroyed.
            if (mErrorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mErrorView.getParent()).removeView(mErrorView);
            }
            // Removes the bridge object the host added under this name, so the page can no longer
            // call into native code.
            mErrorView.removeJavascriptInterface("callnativemethod");
            mErrorView.destroy();
            // Nulling the field makes a second destroy do nothing.
            mErrorView = null;
        }
    }
}
