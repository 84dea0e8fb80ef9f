package com.wellebex.webgmu;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;

class WebGMUFragment$23 {
    final WebGMUFragment fragment;
    final String gmuErrorCode;
    final String sysErrorCode;
    final String sysErrorMsg;

    WebGMUFragment$23(final WebGMUFragment fragment, final String gmuErrorCode, final String sysErrorCode, final String sysErrorMsg) {
        this.fragment = fragment;
        this.gmuErrorCode = gmuErrorCode;
        this.sysErrorCode = sysErrorCode;
        this.sysErrorMsg = sysErrorMsg;
    }
    
    /**
     * Called from JavaScript on a background thread, so work is posted to the WebView's UI thread.
     */
    @JavascriptInterface
    public void getErrorInfo(final String callbackId) {
        this.fragment.mWebView.post((Runnable)new Runnable() {
        	@Override
			public void run() {
                final JSONObject errorInfoJSON = GmuUtils.getErrorInfoJSON(gmuErrorCode, sysErrorCode, sysErrorMsg);
                // evaluateJavascript exists from API 19; older devices run the same callback
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    if (fragment.mErrorPage != null) {
                    	// The callback id is inserted inside single quotes unescaped, so it must
                    	// not contain a quote character.
                    	fragment.mErrorPage.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")", (ValueCallback)null);
                    }
                }
                else if (fragment.mErrorPage != null) {
                	fragment.mErrorPage.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")");
                }
            }
        });
    }
    
    @JavascriptInterface
    public void reloadCurrentPage() {
    	fragment.reloadH5();
    }
}
