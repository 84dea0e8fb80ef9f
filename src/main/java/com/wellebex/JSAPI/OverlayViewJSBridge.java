/*
 * Exposes one dismiss method to page JavaScript through @JavascriptInterface and passes the
 * received string unchanged to the OverlayJSAPI given at construction.
 */
package com.wellebex.JSAPI;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.gmubase.widget.BaseLayout;

/**
 * 透明层显示
 * 
 */

public class OverlayViewJSBridge  {
    private BaseLayout mBaseLayout = null;
    private WebView mWebView = null;
    private String mPageId ="";
    private OverlayJSAPI mJSAPI = null;
    public OverlayViewJSBridge( OverlayJSAPI JSAPI){
        mJSAPI = JSAPI;
    }
    /** 
     * 取消透明层显示。
     */
    @JavascriptInterface
    public void dismiss(String data) {
        mJSAPI.sendResult(data);
    	
    }
}
