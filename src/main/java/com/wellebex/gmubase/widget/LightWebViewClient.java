package com.wellebex.gmubase.widget;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.plugin.JSFileConstants;

import java.util.List;

import org.json.JSONObject;

public class LightWebViewClient extends WebViewClient{
    /**
     * Set by clearHistory() and reset by the next onPageFinished, which then calls
     * WebView.clearHistory once.
     */
    private boolean clearHistory = false;
    private boolean isLoading = false;
    /**
     * Read from config.asyncLoadEnabled in the constructor, defaulting to true when the config or
     * key is absent.
     */
    boolean asyncLoadEnabled = true;
    /**
     * Only the first non-null listener passed to setPageLoadingListener is kept; the page
     * callbacks call it while holding this object's lock.
     */
    private OnPageLoadingListener mOnPageLoading = null;
    private JSONObject mGmuConfig = null;
    public LightWebViewClient() {
        super();
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("web");
        if(mGmuConfig!=null&&mGmuConfig.has("config")){
            JSONObject config = mGmuConfig.optJSONObject("config");
            if(config!=null)
                asyncLoadEnabled = config.optBoolean("asyncLoadEnabled",true);
        }

    }

    public void clearHistory() {
        clearHistory = true;
    }

    /**
     * Delegates to the default; the String overload below holds the scheme routing.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The listener is told true before isLoading is set, both under this object's lock, so the
        // start and finish updates cannot interleave with each other.
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(true);
            }
            isLoading = true ;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is reset before the wipe, so one clearHistory() request clears history after
        // exactly one finished page.
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(false);
            }
            isLoading = false ;
        }
        // The bridge is injected by default; only config.injectHybridJs=false in web.gmu turns it off.
        JSONObject config = mGmuConfig != null ? mGmuConfig.optJSONObject("config") : null;
        // A missing config behaves as an empty one, so the bridge is injected and the console
        // script is not.
        if(config==null)
            config = new JSONObject();
        if(config.has("injectHybridJs")&&!config.optBoolean("injectHybridJs")){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The script defines window.LightJSBridge once per page; on a later run it only logs
            // and returns. call stores the callback under an id such as "hsbcb_1" and passes that
            // id to hsbridge.exec. callbackFromNative looks the id up, runs the callback, and
            // deletes it unless keepalive is set. callSync parses the JSON string returned by
            // hsbridge.execSync, and a "deviceready" event is dispatched on the document at the
            // end.
            view.evaluateJavascript("(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();", null);
        }
        else{
            // Below KitKat the same script runs through a javascript: URL, since
            // evaluateJavascript exists only from API 19.
            String scriptContent = "javascript:(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
            view.loadUrl(scriptContent);
        }
        // enableConsole must be present and true to inject JSFileConstants.Console, with the same
        // API-level split as the bridge.
        if(config.has("enableConsole")&&config.optBoolean("enableConsole")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(JSFileConstants.Console, null);
            }
            else{
                String scriptContent = "javascript:" + JSFileConstants.Console;
                view.loadUrl(scriptContent);
            }
        }
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("gmu://")) {
            if (HybridCore.getInstance().getCurrentActivity() != null)
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getCurrentActivity(), url);
            return true;
        } else if (url.startsWith("tel:")) {
            // The intent branches use the page manager's current activity. If it is null, nothing
            // starts but the URL is still consumed. An ActivityNotFoundException is logged and
            // also ends in the final return true.
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e("lightweb", "Call tel " + e.getMessage());
            }
        } else if (url.startsWith("geo:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error showing map " + url + ": " + e.toString());
            }
        } else if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error sending email " + url + ": " + e.toString());
            }
        } else if (url.startsWith("sms:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);

                // Get address
                String address = null;
                // The address is the text between the 4-character "sms:" prefix and the first '?'.
                // If the query starts with body=, the rest of it becomes the sms_body extra.
                int parmIndex = url.indexOf('?');
                if (parmIndex == -1) {
                    address = url.substring(4);
                } else {
                    address = url.substring(4, parmIndex);

                    // If body, then set sms body
                    Uri uri = Uri.parse(url);
                    String query = uri.getQuery();
                    if (query != null) {
                        if (query.startsWith("body=")) {
                            intent.putExtra("sms_body", query.substring(5));
                        }
                    }
                }
                // The address is re-wrapped as an smsto: URI, which ACTION_SENDTO takes as the
                // recipient.
                intent.setData(Uri.parse("smsto:" + address));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error sending sms " + url + ":" + e.toString());
            }
        } else if (url.startsWith("market:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return true;
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error loading Google Play Store: " + url, e);
            }
        }
        //文件路径特殊，需要优先调用系统那个解析
        else if (url.startsWith("file://") || url.startsWith("data:")) {

            // Returning false lets the WebView load these URLs itself.
            return false;
        } else if (url.startsWith("http") || url.startsWith("gap") || url.startsWith("file")) {
            // Remaining URLs that start with http, gap or file get the default WebViewClient
            // decision.
            LogUtils.d("lightweb", "无法处理了，走系统url = " + url);
            //do not override
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // Dialog not handled so we try to resolve the url as something else
            try {
                // Any other scheme becomes an ACTION_VIEW intent. It starts only when
                // isIntentAvailable finds an activity for it, so unmatched schemes are dropped
                // without reaching ActivityNotFoundException.
                Uri content_url = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null
                        && isIntentAvailable(HybridCore.getInstance().getPageManager().getCurrentActivity(), intent)) {
                    HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                // If the Uri cannot be parsed, or in this case
                // the scheme is null, this catch block is executed
                e.printStackTrace();
            }
        }

        // Even if the intent could not be handled, the url counts as consumed
        return true;
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Receives true when a page starts loading and false when it finishes.
     */
    public interface OnPageLoadingListener {
        public void onLoading(boolean isLoading);
    }

    /**
     * Once a non-null listener is set, later calls, including ones passing null, have no effect.
     */
    public void setPageLoadingListener(OnPageLoadingListener l) {
        if (mOnPageLoading == null) {
            mOnPageLoading = l;
        }
    }

    public OnPageLoadingListener getPageLoadingListener() {
        return mOnPageLoading;
    }
    /**
     * Returns true when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, which
     * counts only activities that accept the default category used by implicit intents.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }

        return false;
    }
}
