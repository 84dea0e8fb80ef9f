/*
 * Delivers the result of a native plugin call back to JavaScript running in a WebView. Each
 * instance is bound to one callback id, holds the WebView weakly and records the page URL when it
 * is built. Every send method builds a JSON object with an "info" block and, for success, an
 * optional "data" member, then posts it as a Message to a main-looper Handler. The message code,
 * 6001 or 6002, chooses whether true or false is passed as the keepalive argument of
 * LightJSBridge.callbackFromNative. Overloads without a keepalive argument delegate with false.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridgeCallback implements IPluginCallback
{
    /**
     * Passed back to JavaScript as the first argument; when it is null or empty, every send method
     * builds its result but posts nothing.
     */
    private String callbackId;
    /**
     * Page URL read once in the constructor; stays null if the WebView was null or the wait below
     * was interrupted.
     */
    private String bundleUrl = null;
    /**
     * Per-instance monitor that hands the URL from the main thread to a constructing background
     * thread.
     */
    private Object sLockObject = new Object();
    /**
     * Held weakly, so this callback does not keep the WebView reachable; every use re-reads get()
     * and skips its work once that returns null.
     */
    WeakReference<WebView> mWeakRefWebView;

    public WellebexJSBridgeCallback(String cbid, WebView webview)
    {
        callbackId = cbid;
        mWeakRefWebView = new WeakReference<WebView>(webview);
        // On the main thread the URL is read directly: posting to the main looper and waiting
        // there would never return.
        if (webview != null && Looper.myLooper() == Looper.getMainLooper())
        {
            bundleUrl = webview.getUrl();
        }
        else if (mWeakRefWebView!=null && mWeakRefWebView.get()!=null)
        {
            try
            {
                // The lock is taken before posting, so the runnable cannot notify before this
                // thread waits: it blocks on the monitor until wait() releases it.
                synchronized (sLockObject)
                {
                    //在主线程中执行该命令
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (sLockObject)
                            {
                                bundleUrl = mWeakRefWebView.get().getUrl();
                                sLockObject.notify();
                            }
                        }
                    });
                    // Releases the monitor and returns once the runnable has stored the URL and
                    // called notify().
                    sLockObject.wait();
                }

            }
            catch (InterruptedException e)
            {
                // On interruption the URL stays null and construction still completes.
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates with keepalive false, so the script receives false as its third argument.
     */
    @Override
    public void sendSuccessInfoJavascript(JSONObject json)
    {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json)
    {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg)
    {
        sendFailInfoJavascript(resultData, errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String error_no, String errorMsg)
    {
        sendFailInfoJavascript(resultData, errorCode, error_no, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg)
    {
        sendFailInfoJavascript(errorCode, errorMsg, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json, boolean keepalive)
    {
        JSONObject result = new JSONObject();
        try
        {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            // An empty object is left out: for example, new JSONObject() prints "{}", so the
            // result carries only "info".
            if (json != null && !json.toString().equals("{}"))
            {
                result.put("data", json);
            }
            // Without a callback id there is no JavaScript target, so nothing is posted.
            if (!TextUtils.isEmpty(callbackId))
            {
                Message msg = Message.obtain();
                if (keepalive)
                {
                    // 6001 makes the Handler pass true to callbackFromNative; 6002 passes false.
                    msg.what =6001;
                }
                else
                {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json, boolean keepalive)
    {
        JSONObject result = new JSONObject();

        try
        {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);

            // Unlike the object overload, an empty array is still sent as "data":[].
            if (json != null) {
                result.put("data", json);
            }

            if (!TextUtils.isEmpty(callbackId))
            {
                Message msg = Message.obtain();
                if (keepalive)
                {
                    msg.what =6001;
                }
                else
                {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // The same code fills error_code and error_no.
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);

            //通过错误码去获取错误信息
            info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            // Both texts come from JSErrors.ERROR_MAP by code; for an unknown code get() returns
            // null, and put with a null value leaves the key out.
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            // The caller's message is kept separately as error_extinfo.
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if (!TextUtils.isEmpty(callbackId)) {

                Message msg = Message.obtain();

                if(keepalive){
                    msg.what =6001;

                }else{
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg,
                                       boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorNo);
            // Here resultData supplies both error_info and error_message, while errorMsg goes only
            // to error_extinfo.
            info.put("error_info", resultData);
            info.put("error_message", resultData);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();

                if (keepalive) {
                    msg.what = 6001;

                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // One code fills both code keys, and one text fills all three message keys.
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_info", errorMsg);
            info.put("error_message", errorMsg);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if (!TextUtils.isEmpty(callbackId)) {
                Message msg = Message.obtain();
                if (keepalive) {
                    msg.what = 6001;

                } else {
                    msg.what = 6002;
                }
                msg.obj = result;
                doInUIThread.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper because the WebView may only be driven from the UI thread; send
     * methods may therefore run on any thread.
     */
    Handler doInUIThread = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg!=null)
            {
                if (msg.what == 6001)
                {
                    try {
                        // The send methods always store a JSONObject in obj.
                        JSONObject result = (JSONObject) msg.obj;
                        // evaluateJavascript is available from API 19; older releases fall back to
                        // loading a javascript: URL.
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            if (mWeakRefWebView != null && mWeakRefWebView.get()!=null)
                            {
                                // For callback id cb1 the script is
                                // LightJSBridge.callbackFromNative("cb1",{"info":{"error_code":"0",...}},true),
                                // with the id escaped as a JSON string literal.
                                mWeakRefWebView.get().evaluateJavascript(
                                        "LightJSBridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + result.toString() + ",true)",
                                        null);
                            }


                        }
                        else
                        {
                            if (mWeakRefWebView != null && mWeakRefWebView.get()!=null)
                            {
                                // The id goes through toUrlJsString because a javascript: URL is
                                // percent-decoded before it runs.
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative(" + toUrlJsString(callbackId) + "," +
                                        result.toString() + ",true)");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (msg.what == 6002)
                {
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            if (mWeakRefWebView != null && mWeakRefWebView.get()!=null)
                            {
                                // Same call as the 6001 branch, with false as the third argument.
                                mWeakRefWebView.get().evaluateJavascript(
                                        "LightJSBridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + result.toString() + ",false)",
                                        null);
                            }


                        }
                        else
                        {
                            if (mWeakRefWebView != null && mWeakRefWebView.get()!=null)
                            {
                                // Same URL form as the 6001 branch, with false as the third
                                // argument.
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative(" + toUrlJsString(callbackId) + "," +
                                        result.toString() + ",false)");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private static String toUrlJsString(String value)
    {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public String getBundleUrl() {
        // May be null; see the constructor.
        return bundleUrl;
    }

    public WebView getmWebView()
    {
        // Returns null once the WebView has been collected.
        return mWeakRefWebView!=null?mWeakRefWebView.get():null;
    }
}
