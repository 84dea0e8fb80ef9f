/*
 * Entry point for web pages. The JS interface method parses the page's JSON and copies its "other"
 * object into a map. PAGE records go to openPage or closePage, and everything else goes to
 * NetworksCountly.sendEvent. The outcome is reported back to the page through its callback id.
 */
package com.dorvalia.countly;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页埋点桥（JS 名 ubasjsbridge）。页面调用 UBASJSBridge.sendEvent(data[, callback])，
 * data: {eventId, type: "PAGE"|"INCIDENT", mode: "0" 打开 / "1" 关闭 (PAGE), duration, other: {...},
 * 以及 NetworksCountly.sendEvent 读取的 userName/age/gender/sourceDomain/ipAddr}。
 */
public class UBASJSBridge {

    private final WebView mWebView;

    public UBASJSBridge(WebView webView) {
        mWebView = webView;
    }

    /**
     * A JavascriptInterface method runs on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void sendEvent(String url, String callbackId, String json) {
        boolean ok = false;
        try {
            JSONObject data = new JSONObject(json);
            String eventId = data.optString("eventId");
            Map<String, Object> other = new HashMap<String, Object>();
            JSONObject otherObj = data.optJSONObject("other");
            if (otherObj != null) {
                for (Iterator<String> it = otherObj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Values keep their JSON types, such as numbers or nested JSONObject, rather
                    // than being turned into strings.
                    other.put(key, otherObj.get(key));
                }
            }
            NetworksCountly countly = NetworksCountly.getInstance();
            if (CountlyInfo.PAGE.equals(data.optString("type"))) {
                // Any mode other than CLOSE_PAGE, including a missing mode, opens the page.
                if (CountlyInfo.CLOSE_PAGE.equals(data.optString("mode"))) {
                    countly.closePage(eventId, other);
                } else {
                    countly.openPage(eventId, other);
                }
            } else {
                // A missing type defaults to INCIDENT, and a missing sourceDomain is filled from
                // the host of the calling url.
                if (!data.has("type")) {
                    data.put("type", CountlyInfo.INCIDENT);
                }
                if (!data.has("sourceDomain") && url != null) {
                    data.put("sourceDomain", Uri.parse(url).getHost());
                }
                // A missing or non-numeric duration is passed as 0.
                countly.sendEvent(eventId, data.optLong("duration"), data, other);
            }
            // ok is true only when routing returned without throwing, so malformed json reports
            // false.
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback(callbackId, ok);
    }

    private void callback(String callbackId, boolean ok) {
        if (mWebView == null || callbackId == null || callbackId.length() == 0) {
            return;
        }
        // callbackId is escaped for a single-quoted JS string. Backslashes are escaped first, so
        // the backslash added before a quote is not doubled.
        final String js = "window.UBASJSBridge.callbackFromNative('" + callbackId.replace("\\", "\\\\").replace("'", "\\'") + "'," + "{\"result\":" + ok + "})";
        // evaluateJavascript has to run on the UI thread, hence the post through the WebView.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(js, null);
            }
        });
    }
}
