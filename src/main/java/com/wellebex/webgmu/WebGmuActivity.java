/*
 * Hosts one hybrid page in a WebView and loads its configured start page, first waiting for an
 * offline-package sync when the start page is on the virtual host. onSetContentView configures the
 * WebView and registers this object as window.callnativemethod, so page scripts can call back into
 * the @JavascriptInterface methods. LightWebClient and LightChromeClient handle loading, titles,
 * errors and console output. showErrorPage builds a second WebView that shows a local error page.
 * The flags mIsLoading, mLoadingShown, isSync and isSyncFinish, together with mUrl, are shared
 * between these paths. While a sync is pending, parseUrlfromGmu returns "" and loadUrl refuses;
 * mSyncOfflinePackReceiver then marks the sync finished and loads prurl().
 */
package com.wellebex.webgmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.WebViewActivity;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGmuActivity extends WebViewActivity {
    // web为图片添加的新按钮
    private String mCustomLeftButtonTitle, mCustomRightButtonTitle;
    /**
     * First header-button slot on each side, filled by addLeftButton and addRightButton. A
     * non-null action here takes precedence over the button's view tag in the click handlers, and
     * removeLeftButton and removeRightButton reset these fields to null.
     */
    private Bitmap mCustomLeftButtonBitmap, mCustomRightButtonBitmap;
    private String mCustomLeftButtonAction, mCustomRightButtonAction;

    /**
     * Second header-button slot on each side, used only when the first slot's button is already
     * visible. onLeft2ButtonClicked and onRight2ButtonClicked read these actions.
     */
    private String mCustomLeftButtonTitle2, mCustomRightButtonTitle2;
    private Bitmap mCustomLeftButtonBitmap2, mCustomRightButtonBitmap2;
    private String mCustomLeftButtonAction2, mCustomRightButtonAction2;

    // 当前页面的请求信息
    private String mCurNewUrl;
    /**
     * Static, so every instance shares one callback; onDestroy of any instance clears it.
     * onJsAlert reads it to forward captured alerts.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * Created only when a sync load is needed, either in onSetContentView or in reloadH5, and
     * unregistered in onDestroy.
     */
    private OfflineUpadteBroadcastManager offlineUpadteBroadcastManager;
    /**
     * Pending file-chooser callbacks. Only one of them is expected to be set; onActivityResult
     * completes it and then drops it.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Delay in milliseconds, passed to Timer.schedule. When a page starts loading without a
     * network, the loading indicator is removed after this delay.
     */
    private int timeout = 1200;
    /**
     * isSync records whether the start page's domain needs a sync. isSyncFinish turns true once
     * the sync broadcast reports completion. loadUrl refuses to load while isSync is true and
     * isSyncFinish is false.
     */
    private boolean isSync = false;
    private boolean isSyncFinish = false;
    /**
     * Scripts injected into the error page on onPageFinished, in this order. Each name is matched
     * by string equality in MyErrorPageWebViewClient.
     */
    String[] mJsToInject = {"hsbridge.js", "console.js"};

    /**
     * Replaces the callback shared by all instances; the most recent setter wins.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        // At the top of the page, or over-scrolled above it, the distance check reports true.
        if (mWebView.getScrollY() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Completes the array-based chooser callback from Lollipop onward. Any result other than
     * request code 10000 is ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, android.content.Intent intent) {
        if (requestCode != 10000 || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled or failed pick delivers null. When a single data URI is present, it replaces
        // any ClipData list. For example, two ClipData items plus a data string yield a
        // one-element array.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // The callback is cleared so that the next onShowFileChooser starts fresh. A WebView
        // callback must not be invoked twice.
        uploadMessageAboveL = null;
    }

    /**
     * Only start pages containing the virtual-host marker can need a sync. isSync is updated as a
     * side effect, so callers that check isSync later depend on this method having run.
     */
    private boolean needSyncLoad() {
        String url = mGmuConfig.getInputParams().optString("startPage");
        if (url.contains("vhost.light.com")) {
            String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
            isSync = H5OfflinePackManager.isSync(domain);
             if (!isSyncFinish && isSync) {
                 return true;
             }
        }
        return false;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup containerLayout) {
        super.onSetContentView(context, containerLayout);
        // The sync setup is wrapped so that any exception, for example from missing input params,
        // is printed and page setup continues without waiting for a sync.
        try{
            String url = mGmuConfig.getInputParams().optString("startPage");
            String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
            // The loading indicator is shown before the receiver is registered and the sync is
            // requested. The indicator therefore covers the whole wait, and the receiver removes
            // it when the sync result arrives.
            if (needSyncLoad()) {
                processPageStartedAnimation();
                offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(this, mSyncOfflinePackReceiver);
                offlineUpadteBroadcastManager.registerReceiver();
                GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(getActivity(), domain);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setTag(mPageId);
        mWebView.setWebChromeClient(new LightChromeClient());
        mWebView.setWebViewClient(myWebViewClient);//初始化WebView
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());  //设置下载监听
        // Exposes every @JavascriptInterface method of this activity to page scripts as
        // window.callnativemethod. The injected bridge and the javascript: snippets below depend
        // on this name.
        mWebView.addJavascriptInterface(this, "callnativemethod");

        // The cache mode is decided once, here. disableWebCache forces no cache. Otherwise the
        // mode depends on the network state at setup time and is not re-evaluated when
        // connectivity changes.
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            if (mGmuConfig.getConfig().optBoolean("disableWebCache", false)) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                if (NetworkManager.getInstance().isNetworkConnected()) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 没网，则从本地获取，即离线加载
                }
            }
            // observeScreenShot is read on each onResume and onPause to start and stop the
            // screenshot listener.
            if (mGmuConfig.getConfig().optBoolean("observeScreenShot")) {
                observeScreenShot = true;
            }else{
                observeScreenShot = false;
            }
        } else {
            if (NetworkManager.getInstance().isNetworkConnected()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 没网，则从本地获取，即离线加载
            }
        }
        // Below Lollipop neither setting exists, so WebView defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnVal = false;
                // Only the key-up action (1) is handled, so one back press triggers one check.
                // Both key down and key up of the back key are consumed only on key up. When the
                // header is missing, the press is swallowed without navigating.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (1 == event.getAction())) {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    returnVal = true;
                }

                return returnVal;
            }
        });

        setAPPStateListener();
    }

    /**
     * Returning "" while a sync is pending keeps the base class from loading the start page early.
     * The receiver loads it once the sync ends.
     */
    @Override
    public String parseUrlfromGmu() {
        if (needSyncLoad()) {
            return "";
        } else {
            return super.parseUrlfromGmu();
        }
    }

    /**
     * Routes a URL by its text. An empty URL and a URL requested during a pending sync are
     * dropped. A URL containing ".pdf" goes to the download path. Office documents are wrapped in
     * an online viewer URL, and a background task sets the title to the document's real name.
     * Anything else is loaded as is, after the loading listener is told that loading started.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isSync && !isSyncFinish) {
                return;
            }
            // contains rather than endsWith, so a URL such as file.pdf?v=1 also takes the download
            // path, and the check is case-sensitive.
            if (url.contains(".pdf")) {
                donwloadFile(url);
            } else {
                // Because these are substring checks, ".docx", ".xlsx" and ".pptx" match as well.
                if (url.contains(".doc") || url.contains(".xls") || url.contains(".ppt")) {
                    final String tmpurl = url;
                    //获取文件真实名称
                    AsyncTask<String, Integer, Long> getRealNameTask = new AsyncTask<String, Integer, Long>() {
                        // Written on the background thread and read in onPostExecute. AsyncTask
                        // orders the two calls, so no extra locking is needed.
                        String filename = null;

                        @Override
                        protected Long doInBackground(String... params) {
                            filename = getReallyFileName(tmpurl);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Long aLong) {
                            super.onPostExecute(aLong);
                            // Only the text before the last dot is kept. For example,
                            // "report.v2.docx" becomes "report.v2". isUseCustomTitle is set so
                            // that later page titles do not replace this one.
                            if (!TextUtils.isEmpty(filename)) {
                                WebGmuActivity.this.isUseCustomTitle = true;
                                if (filename.contains(".")) {
                                    filename = filename.substring(0, filename.lastIndexOf("."));
                                }
                                WebGmuActivity.this.setTitle(filename);
                            }
                        }
                    };
                    getRealNameTask.execute();

                    //officeViewerURL?src=xx.ppt系列文件
                    try {
                        // The whole URL is encoded so its own query characters survive as the
                        // value of the viewer's src parameter. If encoding throws, mUrl keeps its
                        // previous value and that value is loaded.
                        String encodeurl = URLEncoder.encode(url, "utf-8");

                        mUrl = "https://view.officeapps.live.com/op/view.aspx?src=" + encodeurl;

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    mUrl = url;
                }
                // Locks the activity monitor, the same one isLoading() uses, so a reader sees the
                // listener notification and mIsLoading change together.
                synchronized (WebGmuActivity.this) {
                    if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                        myWebViewClient.getPageLoadingListener().onLoading(true);
                    }
                    mIsLoading = true;
                }
                mWebView.loadUrl(mUrl);
                LogUtils.d("WebGmuActivity", "loadUrl ms: " + System.currentTimeMillis());
            }
        }
    }

    //跳转第三方应用APP
    public void loadOtherScheme(String url) {
        // Opens the URL in another app only when some activity resolves the VIEW intent. Otherwise
        // nothing happens, and exceptions from parsing or launching are printed.
        try {
            Uri content_url = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            if (isIntentAvailable(getActivity(), intent)) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断第三方APP是否存在
    public boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the implicit default
        // category, which is what startActivity would use.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Lets the page veto the back press. The script calls LightJSBridge.pageShouldBack and passes
     * the answer to handleBackButtonEvent. If the bridge is undefined (ReferenceError), the answer
     * is 'true', so plain pages still go back. Any other script error answers 'false' and keeps
     * the page. evaluateJavascript is used from KitKat on, and a javascript: URL before that.
     */
    public void onBackButtonClicked(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){" +
                    "if(e instanceof ReferenceError){" +
                    "window.callnativemethod.handleBackButtonEvent('true');}" +
                    "else{" +
                    "window.callnativemethod.handleBackButtonEvent('false');}}", null);
        } else {
            mWebView.loadUrl("javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){" +
                    "if(e instanceof ReferenceError){" +
                    "window.callnativemethod.handleBackButtonEvent('true');}" +
                    "else{" +
                    "window.callnativemethod.handleBackButtonEvent('false');}}");
        }
    }

    /**
     * Asks the page for document.subtitle through setSubtitle. Either kind of script error sends
     * the literal 'undefined', which setSubtitle ignores.
     */
    public void fetchSubtitle() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){" +
                    "if(e instanceof ReferenceError){" +
                    "window.callnativemethod.setSubtitle('undefined');}" +
                    "else{" +
                    "window.callnativemethod.setSubtitle('undefined');}}");
        }
    }

    @JavascriptInterface
    public void setSubtitle(final String subtitle) {
        // JavaScript turns missing values into the strings "undefined" or "null", so those and an
        // empty string leave the subtitle unchanged. The header is updated through post because
        // bridge calls arrive off the UI thread.
        if (!"undefined".equals(subtitle) && !"null".equals(subtitle) && !TextUtils.isEmpty(subtitle)) {
            getHeader().post(new Runnable() {
                @Override
                public void run() {
                    getHeader().setSecondTitle(subtitle);
                }
            });
        }
    }

    @JavascriptInterface
    public void handleBackButtonEvent(final String result) {
        LogUtils.d("js返回结果", "js返回结果" + result);
        if (getActivity() != null) {
            // A new keyboard watcher is attached on every call. Once the soft keyboard closes, the
            // WebView takes focus back, so a later key press reaches its key listener again.
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity());
            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (mWebView != null) {
                        mWebView.setFocusableInTouchMode(true);
                        mWebView.requestFocus();
                    }
                }
            });
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Only "true" navigates back, and it calls the parent's onBackButtonClicked
                // directly. Calling this class's override instead would ask the page again and
                // loop. Any other answer keeps the page.
                if (result.equals("true")) {
                    if (getHeader() != null) {
                        WebGmuActivity.super.onBackButtonClicked(getHeader().getBackBtn());
                    }
                } else if (result.equals("false")) {
                    //doNothing
                }
            }
        });
    }

    /**
     * Answer to the probe sent by onRefresh. "true" means the page defines
     * LightJSBridge.onPulldownRefresh: it is called with a callback that stops the refresh
     * spinner. Any other value falls back to a native reload.
     */
    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        LogUtils.d("WebGmuActivity", "onPulldownRefresh=" + result);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (result.equals("true")) {
                    // pulldownrefresh event
                    mWebView.loadUrl("javascript:try{"
                            + "LightJSBridge.onPulldownRefresh(function(){"
                            + "window.callnativemethod.stopPulldownRefresh();"
                            + "})}catch(e){"
                            + "console.log('no defined onPulldownRefresh() function.'); };"
                    );
                } else {
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * Called by the page's refresh callback. Both the refresh and load-more spinners are stopped
     * on the UI thread.
     */
    @JavascriptInterface
    public void stopPulldownRefresh() {
        LogUtils.d("WebGmuActivity", "stopPulldownRefresh=");

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    /**
     * The color string comes from page script and is applied on the UI thread; invalid values are
     * ignored by setPullBackgroundColor.
     */
    @JavascriptInterface
    public void setPulldownRefreshBGColor(final String color) {
        LogUtils.d("WebGmuActivity", "setPulldownRefreshBGColor=" + color);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setPullBackgroundColor(color);
            }
        });
    }

    /**
     * Runs reloadH5, which posts its work to the UI thread, so calling it from the bridge thread
     * is fine.
     */
    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    /**
     * Only the exact strings "true" and "false" change the switch; any other value leaves it as it
     * is.
     */
    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        LogUtils.d("WebGmuActivity", "enablePulldownRefresh=" + enable);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(enable)) {
                    setPullRefreshSwitch(true);
                } else if ("false".equals(enable)) {
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    /**
     * Makes sure onPageAppear is sent only for the first deviceready call of this page; onResume
     * sends later appearances.
     */
    private boolean mIsFirstLoad = true;
    @JavascriptInterface
    public void deviceready(final String enable) {
        LogUtils.d("WebGmuActivity", "deviceready=" + enable);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notityPageAppear();
                }
            }
        });
    }

    /**
     * Undoes a page-set pull background color only if one was applied. onPageStarted calls it when
     * the page navigates to a different URL.
     */
    private void recoverBackgroundColor() {
        if (mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;

            mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of color names. An
     * unknown value throws IllegalArgumentException, which is caught before the modified flag is
     * set, so nothing changes.
     */
    private void setPullBackgroundColor(String color) {
        if (null != color &&
                !"undefined".equals(color) &&
                !"null".equals(color)) {
            try {
                mXPullRefreshView.setBackgroundColor(Color.parseColor(color));
                mIsModifyPullBackgroundColor = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the pull-refresh switch to mPullRefreshEnabled, but only after the page changed it.
     */
    private void recoverPulldonwRfreshSwitch() {
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    private void setPullRefreshSwitch(boolean on) {
        mIsModifyPullSwitch = true;
        mXPullRefreshView.setPullRefreshEnable(on);
    }

    private boolean mIsModifyPullBackgroundColor;
    private boolean mIsModifyPullSwitch;

    /**
     * Pull-to-refresh entry point. After a load error, the failing URL is retried directly.
     * Otherwise the page is probed for LightJSBridge.onPulldownRefresh, and the answer comes back
     * through handlePulldownRefreshEvent. A script error answers "false", which leads to a native
     * reload.
     */
    @Override
    public void onRefresh() {
        if (null != mFailingUrl) {
            mWebView.loadUrl(mFailingUrl);
        } else {
            mWebView.loadUrl("javascript:try{" +
                    "if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){" +
                    "window.callnativemethod.handlePulldownRefreshEvent(\"true\");" +
                    "}else{" +
                    "window.callnativemethod.handlePulldownRefreshEvent(\"false\");" +
                    "}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (this.isFinishing()) {
            return super.onMessage(id, data);
        } else {
            // On "exit", the loading state is cleared before the page manager goes back, so the
            // loading listener does not keep reporting a load for a page that is leaving. Every
            // id, "exit" included, is still passed to the parent.
            if ("exit".equals(id)) {
                synchronized (WebGmuActivity.this) {
                    if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                        myWebViewClient.getPageLoadingListener().onLoading(false);
                    }
                    mIsLoading = false;
                }
                HybridCore.getInstance().getPageManager().back(0);
            }
            return super.onMessage(id, data);
        }
    }

    /**
     * Shows one loading indicator over the pull view. It is skipped when the config string
     * disableShowLoading is "true", or when an indicator is already shown (mLoadingShown). With
     * preload_icon, the sandbox gmu_icon folder is searched first, then the bundled assets. If
     * neither has the file, or preload_icon is not set, the default animation is used.
     */
    protected void processPageStartedAnimation() {
        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableShowLoading") && mGmuConfig.getConfig().optString("disableShowLoading").equals("true")) {
            return;
        }
        if (mLoadingShown) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            //gmu_icon folder
            mLoadingShown = true;
            if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")) {
                String gifPath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" +
                        mGmuConfig.getConfig().optString("preload_icon");
                File file = new File(gifPath);
                if (!file.exists()) {
                    String path = GmuUtils.constructAssetName("gmu/gmu_icon");
                    gifPath = "file:///android_asset/" + path + "/" + mGmuConfig.getConfig().optString("preload_icon");
                    if (!GmuUtils.assetExists(path, mGmuConfig.getConfig().optString("preload_icon"))) {
                        processPageShowDefaultAnimation();
                        return;
                    }
                }
                try {
                    InputStream inputReader = null;
                    FrameLayout.LayoutParams param = null;
                    if (gifPath.startsWith("file:///android_asset")) {
                        inputReader = getActivity().getAssets().open(gifPath.replace("file:///android_asset/", ""));
                    } else {
                        inputReader = new FileInputStream(gifPath);
                    }
                    // The .gif test is case-insensitive. GIFs are played by GmuGifView, which
                    // returns its own layout params; any other format is decoded into a bitmap.
                    if (gifPath.toLowerCase().endsWith(".gif")) {
                        gifimageView = new GmuGifView(getActivity());
                        param = ((GmuGifView) gifimageView).setImage(inputReader);
                    } else {
                        //加入其他图库
                        gifimageView = new ImageView(getActivity());
                        android.graphics.Bitmap image = BitmapFactory.decodeStream(inputReader);
                        if (image != null) {
                            int originalWidth = image.getWidth();
                            int originalHeight = image.getHeight();
                            int width = originalWidth;
                            int height = originalHeight;
                            // Images at or above 50dp in either side are scaled so their width
                            // becomes 50dp, keeping the aspect ratio. At density 3 the base is
                            // 150px, so a 300x200 image becomes 150x100, while a 40x40 image keeps
                            // its size. A tall 100x400 image becomes 150x600.
                            int baseValue = GmuUtils.dip2px(this, 50);
                            if (originalWidth >= baseValue || originalHeight >= baseValue) {
                                width = baseValue;
                                height = (int) ((float) (originalHeight) / originalWidth * baseValue);
                            }
                            param = new FrameLayout.LayoutParams(width, height);
                        }
                    }

                    // If the bitmap could not be decoded, param stays null and the view is added
                    // without layout params of its own.
                    if (param != null) {
                        param.gravity = Gravity.CENTER;
                        gifimageView.setLayoutParams(param);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mXPullRefreshView.addView(gifimageView);
            } else {
                processPageShowDefaultAnimation();
            }
        }
    }

    /**
     * Fallback indicator: the bundled loading GIF, 30dp square, centered. For example, at density
     * 2 it is 60x60px.
     */
    private void processPageShowDefaultAnimation() {
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), (int) (30 * getResources().getDisplayMetrics().density));
        param.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(param);
        ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    /**
     * Resets mLoadingShown even when no view is attached, so the next page start can show an
     * indicator again.
     */
    private void processPageFinishedAnimation() {
        mLoadingShown = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }

    public void setTitle(String title) {
        if (title == null)
            return;
        if ("找不到网页".equals(title)) {
            return;
        }
        if (title.startsWith("http")) {
            return;
        }
        if (title.startsWith("https")) {
            return;
        }
        Object curPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        String pageid = mPageId;
        if (curPage instanceof IHybridPage) {
            pageid = ((IHybridPage) curPage).getPageId();
        }
        // If the current page is not an IHybridPage, pageid keeps mPageId and the title is
        // applied.
        if (pageid.equals(mPageId)) {
            if (mWebView != null && mWebView.getUrl() != null) {
                if (mWebView.getUrl().equals("http://" + title) ||
                        mWebView.getUrl().equals("https://" + title)) {
                    super.setTitle("");
                    return;
                } else if (mWebView.getUrl().startsWith("file://") &&
                        mWebView.getUrl().endsWith(title)) {
                    super.setTitle("");
                    return;
                }
            }
            super.setTitle(title);
        }
    }

    public void onLeft1ButtonClicked(View view) {
        String actionString;
        if (null != mCustomLeftButtonAction) {
            actionString = mCustomLeftButtonAction;
        } else {
            actionString = (String) view.getTag();
        }
        if (!TextUtils.isEmpty(actionString)) {
            if (actionString.startsWith("http:") || actionString.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("javascript:")) {
                mWebView.loadUrl(actionString);
            }
            informationCollect(actionString, "navi_left_0");
        } else {
            HybridCore.getInstance().getPageManager().back();
        }
    }

    /**
     * Same routing as the left button. With no action, the button shares the page instead. It
     * captures the visible part of the WebView and passes title, URL and bitmap to the share
     * manager, which is looked up by reflection so the share module can be absent.
     */
    public void onRight1ButtonClicked(View view) {
        String actionString;
        if (null != mCustomRightButtonAction) {
            actionString = mCustomRightButtonAction;
        } else {
            actionString = (String) view.getTag();
        }
        if (!TextUtils.isEmpty(actionString)) {
            if (actionString.startsWith("http:") || actionString.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("javascript:")) {
                mWebView.loadUrl(actionString);
            }
            informationCollect(actionString, "navi_right_0");
        } else {
            String title = getHeader().getTitle().toString();
            String url = mUrl;
            String desc = "";
            // One ARGB_8888 bitmap the size of the WebView, at 4 bytes per pixel. For example,
            // 1080x1920 takes 8,294,400 bytes. Translating the canvas by the scroll offsets draws
            // what is on screen rather than the top of the page.
            Bitmap bmp = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
            mWebView.draw(c);

            Class<?> clazz = null;
            try {
                if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                    clazz = Class.forName("com.wellebex.share.manager.ShareManager");
                } else {
                    clazz = Class.forName("com.wellebex.share.manager.ShareManager");
                }
                // A missing class produces a toast. Any other reflection failure is swallowed and
                // nothing is shown.
                Method getInstanceMethod = clazz.getMethod("getInstance");
                Object shareManagerInstance = getInstanceMethod.invoke(null);
                Method setShareParamsMethod = clazz.getMethod("setShareParams", Context.class, String.class, String.class, String.class, Bitmap.class);
                setShareParamsMethod.invoke(shareManagerInstance, getActivity(), title, url, desc, bmp);
                Method showShareDialogMethod = clazz.getMethod("showShareDialog");
                showShareDialogMethod.invoke(shareManagerInstance);
            } catch (ClassNotFoundException e) {
                // 分享插件没有引入, 此处需要友好提示
                Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception ex) {
            }
        }
    }

    private void informationCollect(String actionString, String position) {
        try {
            if (null != InformationCollection.getInstance()) {
                HashMap<String, String> eventObject = new HashMap<String, String>();
                eventObject.put("position", position);
                if (actionString != null && actionString.startsWith("http")) {
                    eventObject.put("startpage", actionString);
                    InformationCollection.getInstance().sendEvent("enter_web_external", eventObject);
                } else {
                    URI uri = URI.create(actionString);
                    String gmuName = uri.getAuthority();
                    String gmuPageId = uri.getFragment();
                    if (null == gmuPageId || TextUtils.isEmpty(gmuPageId)) {
                        InformationCollection.getInstance().sendEvent("enter_" + gmuName, eventObject);
                    } else {
                        InformationCollection.getInstance().sendEvent("enter_" + gmuName + "_" + gmuPageId, eventObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //异常信息采集弹窗提示信息flag 用来保证只捕捉到异常信息 其他一律拦截掉
    private Boolean flagAlert = false;

    private Boolean observeScreenShot = false;
    private ScreenShotListenManager mScreenShotListenManager = null;

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // Stores the latest connectivity state in mLastNetWorkStat: 0 when connected, 1 when
        // disconnected.
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String type) {
                mLastNetWorkStat = 0;
            }

            @Override
            public void onDisConnect(String type) {
                mLastNetWorkStat = 1;
            }
        });
        // Injects a share button into the header config before the header is built. The input
        // param showshare installs the bundled share icon as a base64 icon. The config flag
        // showShareButton installs a text button. In both cases the previous right item moves to
        // right_item2. getBoolean throws JSONException for non-boolean values; it is caught and
        // the config stays unchanged.
        try {
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null &&
                    mGmuConfig.getInputParams().has("showshare") &&
                    mGmuConfig.getInputParams().getBoolean("showshare")) {

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                String iconBase64 = "base64://" + ImageTool.bitmapToBase64(bmp);
                JSONObject param = new JSONObject();
                param.putOpt("icon", iconBase64);
                JSONObject originright1 = mGmuConfig.getJsonValue("navigationbar", "right_item");
                mGmuConfig.setStringValue("navigationbar", "right_item", param);
                mGmuConfig.setStringValue("navigationbar", "right_item2", originright1);
            } else if (mGmuConfig != null && mGmuConfig.getConfig() != null &&
                    mGmuConfig.getConfig().has("showShareButton") &&
                    mGmuConfig.getConfig().getBoolean("showShareButton")) {
                JSONObject originright1 = mGmuConfig.getJsonValue("navigationbar", "right_item");
                JSONObject param = new JSONObject();
                param.putOpt("title", "分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", param);
                mGmuConfig.setStringValue("navigationbar", "right_item2", originright1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a sync wait. The broadcast carries an int extra keyed by this page's virtual domain,
     * where 1 or -1 count as finished. A missing extra reads as 0 and is ignored.
     */
    private BroadcastReceiver mSyncOfflinePackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = mGmuConfig.getInputParams().optString("startPage");
            String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
            int result = intent.getIntExtra(domain, 0);
            if (result == 1 || result == -1) {
                // Only the first finishing broadcast acts. isSyncFinish is set before loadUrl
                // runs, because loadUrl refuses while a sync is pending. mUrl is cleared so that
                // prurl() rebuilds the URL from the start page after the sync.
                if (!isSyncFinish) {
                    isSyncFinish = true;
                    Handler hanlder = new Handler(Looper.getMainLooper());
                    hanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            processPageFinishedAnimation();
                            mUrl = null;
                            WebGmuActivity.this.loadUrl(WebGmuActivity.this.prurl());
                        }
                    });
                }
            }
        }
    };

    /**
     * Notifies the page that it became visible; the try/catch keeps pages without the bridge from
     * erroring.
     */
    private void notityPageAppear() {
        mWebView.loadUrl("javascript:try{LightJSBridge.onPageAppear();}catch(e){}");
    }

    /**
     * Time of the last onPause in epoch milliseconds. It starts at 0, so the first onResume
     * reports the current epoch time as the elapsed time.
     */
    private long mResumePeriod = 0l;

    @Override
    public void onResume() {
        super.onResume();

        // Passes the milliseconds since the last pause to the page. For example, a pause at 1000
        // and a resume at 4500 send 3500.
        mWebView.loadUrl("javascript:try{LightJSBridge.onAppResume("
                + (System.currentTimeMillis() - mResumePeriod) + ");"
                + "}catch(e){}"
        );

        String title;
        // While the error page is visible, its title is used in place of the failed WebView's
        // title.
        if (mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE) {
            title = mErrorPage.getTitle();
        } else {
            title = mWebView.getTitle();
        }
        if (!isUseCustomTitle && isPage()) {
            if (!isPreLoad()) {
                setTitle(title);
            }
            save2GmuConfig("title", title);
        }
        if (getActivity() instanceof PageBaseActivity) {
            if (!isUseCustomTitle) {
                fetchSubtitle();
            }
            // onPageAppear is sent only when the hosting activity is not in its started state, as
            // reported by isStartedActivity.
            if (getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity()) {
                notityPageAppear();
            }
        }

        // The back button is visible when either the WebView history or the page stack can go
        // back.
        if ((mWebView != null && mWebView.canGoBack()) || HybridCore.getInstance().getPageManager().canGoBack()) {
            if (getHeader() != null) {
                getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
            getHeader().getBackBtn().setVisibility(View.GONE);
            getHeader().getBackBtn().requestLayout();
        }
        // The listener is created on every resume and released in onPause. Each screenshot is sent
        // to the page as base64 through LightJSBridge.onScreenShot. The screenshot bitmap is
        // recycled after encoding.
        if (observeScreenShot) {
            mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
            mScreenShotListenManager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            Bitmap source = ImageTool.getScreenShot(getActivity());
                            String base64img = ImageTool.compressImageBase64(source);
                            JSONObject data = new JSONObject();
                            try {
                                data.put("screenShot", base64img);
                                if (source != null) {
                                    source.recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot("+data.toString()+");}catch(e){}");
                        }
                    }
            );
            mScreenShotListenManager.startListen();
        }

        // A pending app-jump payload is delivered only when no load is running; onPageFinished
        // handles it otherwise. Both keys are removed right away, so the payload is delivered
        // once. The page receives {key: value} after a 1000ms delay.
        if (!mIsLoading) {
            if (getActivity() != null && !getActivity().isFinishing()){
                SharedPreferences sp = getActivity().getSharedPreferences("gmu",0);
                String urlSchemekey = sp.getString("urlSchemeKey","");
                if (!TextUtils.isEmpty(urlSchemekey)){
                    final JSONObject jsonob = new JSONObject();
                    try {
                        String urlSchemeData = sp.getString(urlSchemekey,"");
                        jsonob.put(urlSchemekey,urlSchemeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String jscontent = "try{LightJSBridge.onAppJump(" +
                                    jsonob.toString() +
                                    ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.evaluateJavascript(jscontent, null);
                            } else {
                                mWebView.loadUrl("javascript:"+jscontent);
                            }
                        }
                    },1000);

                    SharedPreferences.Editor urlSchemeEditor = sp.edit();
                    urlSchemeEditor.remove("urlSchemeKey");
                    urlSchemeEditor.remove(urlSchemekey);
                    urlSchemeEditor.apply();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded first, so the elapsed time sent on the next resume or foreground event covers
        // the whole pause.
        mResumePeriod = System.currentTimeMillis();

        try {
            // With the input param noWebCache set to the string "true", the WebView rewinds to its
            // first history entry while paused. For example, 4 entries give goBackOrForward(-3).
            // The cache mode also switches to cache-else-network.
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null
                    && mGmuConfig.getInputParams().has("noWebCache")
                    && mGmuConfig.getInputParams().getString("noWebCache").equals("true")) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    int size = mWebView.copyBackForwardList().getSize();
                    mWebView.goBackOrForward(-(size - 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onPageDisappear is sent only for pages the page manager does not report as hidden, and
        // only when the activity is not in its started state.
        if ((getActivity() instanceof PageBaseActivity) && !HybridCore.getInstance().getPageManager().isHiddenPage(this)) {
            if (getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity()) {
                mWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
            }
        }
        if (observeScreenShot && mScreenShotListenManager != null) {
            mScreenShotListenManager.stopListen();
            mScreenShotListenManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading about:blank stops the page's scripts and media after the parent has torn down.
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
        HSJSCallbackManager.getInstance().removeJSCallbacks(mPageId, mWebView);
        // Clears the static callback that all instances share, even if another page set it.
        if (mPluginCallback != null) {
            mPluginCallback = null;
        }
        if (offlineUpadteBroadcastManager != null) {
            offlineUpadteBroadcastManager.unregisterReceiver();
        }
    }

    /**
     * WebViewClient for the error-page WebView. It shows the loading indicator, turns
     * pull-to-refresh off while the error page is up, and injects the bridge scripts when loading
     * finishes.
     */
    private class MyErrorPageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();
            mXPullRefreshView.setPullRefreshEnable(false);

            // Offline loads can stall without ever finishing, so a Timer removes the indicator
            // after timeout milliseconds. The timer runs on its own thread, so the removal is
            // posted to the main looper.
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (mLoadingShown) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                };
                timer.schedule(task, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            processPageFinishedAnimation();

            try {
                // Injection is on unless the config sets injectHybridJs to false; a null config or
                // a missing key both count as on.
                if (mGmuConfig.getConfig() == null || !(mGmuConfig.getConfig().has("injectHybridJs")) || mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
                    for (int i = 0; i < mJsToInject.length; i++) {
                        String scriptStr = "";
                        // console.js is injected only when enableConsole is true. Otherwise
                        // scriptStr stays "", and an empty script is evaluated for that entry.
                        if (mJsToInject[i].equals("console.js") && mGmuConfig.getConfig() != null
                                && mGmuConfig.getConfig().has("enableConsole")
                                && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                            scriptStr = JSFileConstants.Console;
                        } else if (mJsToInject[i].equals("hsbridge.js")) {
                            // Defines window.LightJSBridge once per page; a second run logs and
                            // returns. Calls get ids of the form hsbcb_N and are sent through
                            // hsbridge.exec. Callbacks are removed after one reply unless
                            // keepalive is set. pageShouldBack answers "true", and the script
                            // dispatches a deviceready DOM event.
                            scriptStr = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(scriptStr, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + scriptStr);
                        }
                    }
                }

                // append_script names a script URL added as a script tag. JSONObject.quote escapes
                // the value into a JavaScript string literal, so quotes in it cannot end the src
                // assignment.
                if (mGmuConfig.getConfig() == null || !(mGmuConfig.getConfig().has("enableInjectRemoteScript")) || mGmuConfig.getConfig().getBoolean("enableInjectRemoteScript")) {
                    if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("append_script")) {
                        String jsFromServer = "var newscript = document.createElement(\"script\");";
                        jsFromServer += "newscript.src=" + JSONObject.quote(mGmuConfig.getInputParams().optString("append_script")) + ";";
                        jsFromServer += "document.body.appendChild(newscript);";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(jsFromServer, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + jsFromServer);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * WebViewClient for the main WebView. It drives the loading indicator and loading flags, sets
     * titles, shows the error page on main-frame failures and serves local resources.
     */
    private class LightWebClient extends LightWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("WebGmuActivity", "onPageStarted ms: " + System.currentTimeMillis());
            super.onPageStarted(view, url, favicon);

            processPageStartedAnimation();
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (mLoadingShown) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    //on ui thread do what you want
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                };
                timer.schedule(task, timeout);
            }
            // Here this is the LightWebClient instance, not the activity, so this block uses a
            // different monitor from loadUrl and isLoading().
            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(true);
                }
                mIsLoading = true;
            }
            // The first start records mUrl. A later start with a different URL restores any
            // pull-refresh color or switch the previous page changed. Reloading the same URL keeps
            // them.
            if (mCurNewUrl == null) {
                mCurNewUrl = mUrl;
            } else {
                if(mCurNewUrl != null && !mCurNewUrl.equals(url)) {
                    recoverBackgroundColor();
                    recoverPulldonwRfreshSwitch();
                    mCurNewUrl = url;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("WebGmuActivity", "onPageFinished ms: " + System.currentTimeMillis());
            super.onPageFinished(view, url);

            // A '#' in the URL marks single-page navigation, which is reported to onMessage as
            // onSinglePageFinished.
            if (url.contains("#")) {
                onMessage("onSinglePageFinished",url);
            }


            Intent mIntent = new Intent();
            // A local broadcast tells listeners in the same process that the page finished
            // loading.
            mIntent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
            processPageFinishedAnimation();

            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;
            }

            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();

            WebView webView = mWebView;
            String titleNameString = webView.getTitle();
            if (!isUseCustomTitle) {
                if (webView.getUrl() != null && (!TextUtils.isEmpty(titleNameString) && (!webView.getUrl().contains(titleNameString)) && !isUseCustomTitle) && isPage()) {
                    if (!isPreLoad()) {
                        setTitle(titleNameString);
                    }
                    save2GmuConfig("title", titleNameString);
                }
                fetchSubtitle();
            }
            //js调用
            if (getActivity() != null && !getActivity().isFinishing()){
                SharedPreferences sp = getActivity().getSharedPreferences("gmu",0);
                String urlSchemekey = sp.getString("urlSchemeKey","");
                if (!TextUtils.isEmpty(urlSchemekey)){
                    final JSONObject jsonob = new JSONObject();
                    try {
                        String urlSchemeData = sp.getString(urlSchemekey,"");
                        jsonob.put(urlSchemekey,urlSchemeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike onResume, the keys are removed before the delayed delivery is posted.
                    // The payload still reaches the page only once, whichever path runs first.
                    SharedPreferences.Editor urlSchemeEditor = sp.edit();
                    urlSchemeEditor.remove("urlSchemeKey");
                    urlSchemeEditor.remove(urlSchemekey);
                    urlSchemeEditor.apply();
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String jscontent = "try{LightJSBridge.onAppJump(" +
                                    jsonob.toString() +
                                    ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.evaluateJavascript(jscontent, null);
                            } else {
                                mWebView.loadUrl("javascript:"+jscontent);
                            }
                        }
                    },1000);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only errors for the main document show the error page; failed sub-resources such as
            // images are ignored.
            if (request.isForMainFrame()) {
                showErrorPage();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.d("dfy", "onReceivedError failingUrl= " + failingUrl);
            // The version check leaves M and later to the request-based overload above, so one
            // failure does not build the error page twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showErrorPage();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            if (url.startsWith("LightResource") || url.startsWith("lightresource")) {
                try {
                    File baseDir = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/");
                    String filePath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/" + url.substring(url.indexOf("//") + 1);
                    File file = new File(filePath);
                    if (isInsideFolder(baseDir, file) && file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        return new WebResourceResponse(
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", fis);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator
         * is appended so a sibling such as commonFileOld is not taken as inside commonFile.
         */
        private boolean isInsideFolder(File baseDir, File file) throws IOException {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true means the WebView does not load the URL itself.
            boolean flag = false;

            if (null != url && url.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(getActivity(), url);
                flag = true;
            } else if (url.toLowerCase().endsWith(".pdf")
                    || url.toLowerCase().endsWith(".doc")
                    || url.toLowerCase().endsWith(".docx")
                    || url.toLowerCase().endsWith(".xls")
                    || url.toLowerCase().endsWith(".xlsx")
                    || url.toLowerCase().endsWith(".jpg")
                    || url.toLowerCase().endsWith(".jpeg")
                    || url.toLowerCase().endsWith(".png")
                    || url.toLowerCase().endsWith(".gif")) {
                if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGmuActivity) {
                    ((WebGmuActivity) HybridCore.getInstance().getPageManager().getCurrentPage()).donwloadFile(url);
                }
                flag = true;
            } else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }

            return flag;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Debuggable builds log the error and cancel the load. Release builds, and the
                // case where the package info cannot be read, leave the decision to the parent
                // client.
                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    LogUtils.e("WebGmuActivity", "onReceivedSslError");
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * The error WebView is created on the first main-frame error. Later errors just make the
         * existing one visible again, until reloadH5 drops it.
         */
        private void showErrorPage() {
            LogUtils.d("WebGmuActivity", "onReceivedError");
            if (mErrorPage == null) {
                if (getActivity() != null) {

                    mErrorPage = new WebView(getActivity());
                    mErrorPage.setVisibility(View.VISIBLE);

                    // Background color order: this page's style color, then the main config's
                    // content color, then white. Integer.MIN_VALUE means a color is unset. If the
                    // main config is null, no background color is set.
                    if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
                        mErrorPage.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                    } else {
                        GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
                        if (gmuConfig != null) {
                            int bgcolor = gmuConfig.getStyleColor("content", "backgroundColor");
                            if (bgcolor != Integer.MIN_VALUE) {
                                mErrorPage.setBackgroundColor(bgcolor);
                            } else {
                                mErrorPage.setBackgroundColor(0xFFFFFFFF);
                            }
                        }
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mErrorPage.setLayoutParams(params);

                    WebSettings settings = mErrorPage.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setDomStorageEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setTextZoom(100);
                    settings.setSupportZoom(true);

                    mErrorPage.setWebViewClient(new MyErrorPageWebViewClient());
                    mErrorPage.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);

                            if (!isUseCustomTitle && isPage()) {
                                if (!isPreLoad()) {
                                    setTitle(title);
                                }
                                save2GmuConfig("title", title);
                            }
                        }

                    });
                    mContainerLayout.addView(mErrorPage);

                    mXPullRefreshView.stopRefresh();
                    mXPullRefreshView.stopLoadMore();

                    // Here this is the LightWebClient instance, the same monitor its page
                    // callbacks lock.
                    synchronized (this) {
                        if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                            myWebViewClient.getPageLoadingListener().onLoading(false);
                        }
                        mIsLoading = false;
                    }

                    try {
                        // Only the first failure's URL is kept. onRefresh retries it, and the
                        // error page uses it as its base and history URL so relative links resolve
                        // against the failed page.
                        if (null == mFailingUrl) {
                            mFailingUrl = mWebView.getUrl();
                        }

                        // Reads the local error.html in one buffer sized by available(), then
                        // inserts a reduced bridge script before the last closing html tag. If the
                        // tag is missing, lastIndexOf gives -1 and substring throws. The catch
                        // prints it, and nothing is loaded.
                        File file = new File(AppConfig.QII_LOCAL_PATH + "error.html");
                        if (file != null && file.exists()) {
                            InputStream in1 = new FileInputStream(AppConfig.QII_LOCAL_PATH + "error.html");
                            int length = in1.available();
                            byte[] buffer = new byte[length];
                            in1.read(buffer);
                            String res = EncodingUtils.getString(buffer, "UTF-8");
                            if (null != res && res.length() > 0) {
                                int endIndex = res.length();
                                int index = res.lastIndexOf("</html>");
                                String head = res.substring(0, index);
                                // A reduced bridge: no callSync or keepalive, so each callback
                                // fires at most once and stays registered.
                                String middle = "<script>(function(){var url=window.location.href;" +
                                        "if(window.LightJSBridge){" +
                                        "console.log(\"hsbridge,has loaded hsbridge.js!\"+url);" +
                                        "return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}" +
                                        "window.LightJSBridge={" +
                                        "call:call," +
                                        "callbackFromNative:callbackFromNative," +
                                        "pageShouldBack:pageShouldBack," +
                                        "setPulldownRefreshBGColor:setPulldownRefreshBGColor," +
                                        "switchPulldownRefresh:switchPulldownRefresh," +
                                        "reloadCurrentPage:reloadCurrentPage};" +
                                        "var callbacks={};" +
                                        "var uniqueId=1;" +
                                        "function call(action,param,callback){" +
                                        "var callbackId=\"hsbcb_\"+(uniqueId++);" +
                                        "callbacks[callbackId]=callback;" +
                                        "hsbridge.exec(url,action,callbackId,JSON.stringify(param))}" +
                                        "function callbackFromNative(callbackid,result){" +
                                        "if(callbackid){var callback=callbacks[callbackid];" +
                                        "if(!callback){return}callback(result)}}" +
                                        "function pageShouldBack(){return\"true\"}" +
                                        "function setPulldownRefreshBGColor(color){" +
                                        "try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}" +
                                        "function switchPulldownRefresh(on){" +
                                        "try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}" +
                                        "function reloadCurrentPage(){" +
                                        "try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}" +
                                        "function sendDeviceReadyEvent(){" +
                                        "var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);" +
                                        "document.dispatchEvent(event)}" +
                                        "sendDeviceReadyEvent()})();</script>";
                                String end = res.substring(index, endIndex);
                                res = head + middle + end;
                            }
                            // History is cleared so that back does not step into the failed page
                            // behind the error page.
                            myWebViewClient.clearHistory();
                            mErrorPage.loadDataWithBaseURL(mFailingUrl, res, "text/html", "UTF-8", mFailingUrl);
                            in1.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The error page gets its own callnativemethod object with only
                    // reloadCurrentPage, so its retry button can reload the H5 page.
                    mErrorPage.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void reloadCurrentPage() {
                            reloadH5();
                        }
                    }, "callnativemethod");
                }
            } else {
                mErrorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Request code 10000 belongs to openImageChooserActivity. The array callback from Lollipop on
     * takes precedence. The single-URI callback receives the data URI, or null for a cancel or an
     * empty result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
        if (requestCode != 10000 || (uploadMessage == null && uploadMessageAboveL == null)) {
            return;
        }
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * Chrome client for the main WebView. It handles fullscreen custom views, file choosers,
     * console and alert capture, titles and location prompts.
     */
    class LightChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time; a second request is ended at once through its own
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                mCustomView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Fullscreen mode hides the pull view, header and fill view, enables immersive
                // mode, sets the tab bar status to 0 and forces landscape.
                webgmuContentLayout.addView(mCustomView);
                mCustomViewCallback = callback;
                mXPullRefreshView.setVisibility(View.GONE);
                setImmersiveMode(true);
                if (mSetTabBarStatus != null) {
                    mSetTabBarStatus.setStatus(0);
                }
                //cancel title
                getHeader().setVisibility(View.GONE);
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            mXPullRefreshView.setVisibility(View.VISIBLE);
            if (mCustomViewCallback != null) mCustomViewCallback.onCustomViewHidden();
            mCustomView.setVisibility(View.GONE);
            webgmuContentLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            // The status and title bars are restored only when statusBar and titlebarStatus are 0,
            // and orientation returns to portrait.
            if (statusBar == 0) {
                setImmersiveMode(false);
            }
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(1);
            }
            if (titlebarStatus == 0) {
                getHeader().setVisibility(View.VISIBLE);
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true promises the WebView that filePathCallback will be answered;
        // onActivityResult does so.
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();
        return true;
    }

        //获取web日志信息提交到服务器上
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            try {
                //获取web异常信息提交至崩溃看板
                if (consoleMessage != null) {
                    if (!TextUtils.isEmpty(consoleMessage.message())) {
                        // ERROR messages are uploaded as WEB_JS crashes through a log collector
                        // loaded by reflection, so a missing module only logs. A leading "Uncaught
                        // " is stripped. For example, "Uncaught TypeError: x" becomes "TypeError:
                        // x".
                        if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                            try {
                                String msg = consoleMessage.message();
                                String unneedStr = "Uncaught ";
                                if (msg.startsWith(unneedStr)) {
                                    msg = msg.substring(unneedStr.length());
                                }
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("msg", msg);
                                jsonObj.put("crashSource", consoleMessage.sourceId());
                                jsonObj.put("line", consoleMessage.lineNumber());
                                jsonObj.put("col", "");
                                jsonObj.put("error", msg + "\n line:" + consoleMessage.lineNumber() + " \n source:" + consoleMessage.sourceId());
                                String crashTime = "" + System.currentTimeMillis();
                                jsonObj.put("crashType", "WEB_JS");
                                jsonObj.put("crashTime", crashTime);
                                Class<?> clazz = Class.forName("com.wellebex.logcollector.LogCollector");
                                Method getInstanceMethod = clazz.getMethod("getInstance");
                                Object LogCollectorInstance = getInstanceMethod.invoke(null);

                                Method uploadMethod = clazz.getMethod("uploadJsonException", JSONObject.class);
                                uploadMethod.invoke(LogCollectorInstance, jsonObj);
                            } catch (Exception e) {
                                LogUtils.e("WebGmuActivity", e.getMessage());
                            }
                        }
                    }
                }

                // With enableConsole set, LOG messages are stored as INFO and ERROR messages as
                // ERROR; other levels are not stored. The preference holds a JSON array string:
                // the last "]" is cut and ",entry]" appended. For example, [A] becomes [A,B].
                // commit writes synchronously.
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    String level = consoleMessage.messageLevel().toString();
                    String msg = consoleMessage.message();
                    String consolelog = "";
                    if (level.equals("LOG")) {
                        consolelog = "{\"level\":\"INFO\",\"log\":" + JSONObject.quote(msg) + "}";
                    } else if (level.equals("ERROR")) {
                        consolelog = "{\"level\":\"" + level + "\",\"log\":" + JSONObject.quote(msg) + "}";
                    }

                    if (!consolelog.equals("")) {
                        SharedPreferences prefs = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        if (!"".equals(prefs.getString("console", ""))) {
                            String console = prefs.getString("console", "").substring(0, prefs.getString("console", "").length() - 1) + "," + consolelog + "]";
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("console", console);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("console", "[" + consolelog + "]");
                            editor.commit();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return super.onConsoleMessage(consoleMessage);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // When flagAlert is set, the message is stored like a console entry and sent to
                // the shared plugin callback as {result:[{level,log}]}.
                if (flagAlert) {
                    String level = "INFO";
                    String msg = message;
                    String consolelog = "{\"level\":\"" + level + "\",\"log\":" + JSONObject.quote(msg) + "}";
                    if (!consolelog.equals("")) {
                        SharedPreferences prefs = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        if (!"".equals(prefs.getString("console", ""))) {
                            String console = prefs.getString("console", "").substring(0, prefs.getString("console", "").length() - 1) + "," + consolelog + "]";
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("console", console);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("console", "[" + consolelog + "]");
                            editor.commit();
                        }
                    }

                    JSONObject resultObject = new JSONObject();
                    JSONObject resultOb = new JSONObject();
                    JSONArray resultarray = new JSONArray();
                    resultObject.put("level", "INFO");
                    resultObject.put("log", message);
                    resultarray.put(resultObject);
                    resultOb.put("result", resultarray);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultOb);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The alert is confirmed before returning. The method returns true only for a captured
            // alert, which suppresses its dialog and resets the flag. Otherwise it returns false.
            result.confirm();
            if (flagAlert) {
                flagAlert = false;
                return true;//异常信息捕捉一律屏蔽掉  初始为false
            } else {
                return false;
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A custom title, or a view that is not a page, keeps the reported title out of the
            // header. A preloaded page stores the title in its config without showing it.
            if (!isUseCustomTitle && isPage()) {
                if (!isPreLoad()) {
                    setTitle(title);
                }
                save2GmuConfig("title", title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Prompts for each request; the answer reaches the page through the callback from
            // askGeolocation.
            askGeolocation(getActivity(), origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    /** Asks the user before a page gets the location, for each origin; the answer is not kept. */
    static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        // The dialog cannot be dismissed by back or an outside touch, so it ends only through one
        // of its two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Fills the first left slot if its button is hidden, otherwise the second slot; a later call
     * overwrites the second slot. A bitmap takes precedence over a title. With an empty tag, the
     * action becomes the view tag, which the click handler and removeLeftButton read.
     */
    public void addLeftButton(JSONObject json, String tag, String title,
                              Bitmap bitmap, String action) {
        // 添加第一个按钮
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle = title;
            this.mCustomLeftButtonBitmap = bitmap;
            this.mCustomLeftButtonAction = action;

            if (null != mCustomLeftButtonBitmap) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                        mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn1().setText(null);
            } else if (null != mCustomLeftButtonTitle) {
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(tag)) {
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else {
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle2 = title;
            this.mCustomLeftButtonBitmap2 = bitmap;
            this.mCustomLeftButtonAction2 = action;

            if (null != mCustomLeftButtonBitmap2) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                        mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn2().setText(null);
            } else if (null != mCustomLeftButtonTitle2) {
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(tag)) {
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    /**
     * Same slot rules as addLeftButton for the right side. The first slot is filled while its
     * button is hidden, otherwise the second.
     */
    public void addRightButton(JSONObject right, String tag, String title,
                               Bitmap bitmap, String action) {
        // 添加右按钮的逻辑
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle = title;
            this.mCustomRightButtonBitmap = bitmap;
            this.mCustomRightButtonAction = action;

            if (null != mCustomRightButtonBitmap) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                        mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn1().setText(null);
            } else if (null != mCustomRightButtonTitle) {
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(tag)) {
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else {
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle2 = title;
            this.mCustomRightButtonBitmap2 = bitmap;
            this.mCustomRightButtonAction2 = action;

            if (null != mCustomRightButtonBitmap2) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn2().setText(null);
            } else if (null != mCustomRightButtonTitle2) {
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(tag)) {
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }

    }

    /**
     * 点按左边第二个按钮
     *
     * @param v
     */
    @Override
    public void onLeft2ButtonClicked(View v) {
        String actionString;
        if (null != mCustomLeftButtonAction2) {
            actionString = mCustomLeftButtonAction2;
        } else {
            actionString = (String) v.getTag();
        }
        // Unlike the first slot, only null falls back to the parent. An empty action goes through
        // the prefix checks, matches none, and is still reported.
        if (actionString != null) {
            if (actionString.startsWith("http:") || actionString.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("javascript:")) {
                mWebView.loadUrl(actionString);
            }
            informationCollect(actionString, "navi_left_1");
        } else {
            super.onLeft2ButtonClicked(v);
        }
    }

    /**
     * 点按页面右边按钮
     *
     * @param v
     */
    public void onRight2ButtonClicked(View v) {
        String actionString;
        if (null != mCustomRightButtonAction2) {
            actionString = mCustomRightButtonAction2;
        } else {
            actionString = (String) v.getTag();
        }
        // An action with an unknown prefix also falls back to the parent handler, but it is still
        // reported.
        if (actionString != null) {
            if (actionString.startsWith("http:") || actionString.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), actionString, null, null);
            } else if (actionString.startsWith("javascript:")) {
                mWebView.loadUrl(actionString);
            } else {
                super.onRight2ButtonClicked(v);
            }
            informationCollect(actionString, "navi_right_1");
        } else {
            super.onRight2ButtonClicked(v);
        }
    }

    /**
     * Removes the second slot first when it is visible, so buttons go away in reverse order of
     * adding. The first slot is removed only if its view tag holds an action.
     */
    public void removeLeftButton() {
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mCustomLeftButtonTitle2 = null;
            mCustomLeftButtonBitmap2 = null;
            mCustomLeftButtonAction2 = null;

        } else {
            String actionString = (String) getHeader().getLeftBtn1().getTag();
            if (actionString != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mCustomLeftButtonTitle = null;
                mCustomLeftButtonBitmap = null;
                mCustomLeftButtonAction = null;
            }

        }
    }

    /**
     * Unlike the left side, the first right slot is cleared without checking its tag.
     */
    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mCustomRightButtonTitle2 = null;
            mCustomRightButtonBitmap2 = null;
            mCustomRightButtonAction2 = null;
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            mCustomRightButtonTitle = null;
            mCustomRightButtonBitmap = null;
            mCustomRightButtonAction = null;
        }
    }


    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Parses the current URL's query into a map. Values are URL-decoded, and a key without "="
     * maps to "". Only the text between the first and second "=" is kept, and a fragment stays
     * part of the last value. For example, a=1&b=x%20y&c gives {a:1, b:"x y", c:""}, and ?t=a=b
     * gives t:"a".
     */
    public Map<String, String> outputParams() {
        Map<String, String> map = new HashMap();
        String url = getWebView().getUrl();
        String urlParts[] = url.split("\\?");
        if (urlParts.length > 1) {
            String pairs[] = urlParts[1].split("&");
            for (String pair : pairs) {
                String keyValue[] = pair.split("=");
                if (keyValue.length > 1) {
                    map.put(keyValue[0], URLDecoder.decode(keyValue[1]));
                } else {
                    map.put(keyValue[0], "");
                }
            }
        }
        return map;
    }

    // js调用
    private LightWebClient myWebViewClient = new LightWebClient();

    /**
     * The listener receives onLoading(true/false) from loadUrl, the page callbacks, showErrorPage
     * and onMessage("exit").
     */
    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener l) {
        myWebViewClient.setPageLoadingListener(l);
    }

    @Override
    public synchronized boolean isLoading() {
        return super.isLoading();
    }

    private Boolean mLoadingShown = false;
    private View gifimageView;
    private ImageView imageView;
    /**
     * Written by the network watcher set in onInitPage: 0 after connect, 1 after disconnect.
     */
    private int mLastNetWorkStat = 0;    //0有网,1无网;

    /**
     * Registered under this instance's hash code. Background and foreground changes are passed to
     * the page, and the foreground event carries the milliseconds since the last pause.
     */
    private void setAPPStateListener() {
        if (getActivity() instanceof PageBaseActivity) {
            ((PageBaseActivity) getActivity()).setAPPStateListener(this.hashCode(), new IAPPStateListener() {

                @Override
                public void onAPPEnterBackground() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:try{" +
                                "LightJSBridge.AppDidEnterBackground();" +
                                "}catch(e){}");
                    }
                }

                @Override
                public void onEnterForeground() {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:try{"
                                + " LightJSBridge.AppWillEnterForeground("
                                + (System.currentTimeMillis() - mResumePeriod) + ");"
                                + "}catch(e){}");
                    }
                }
            });
        }
    }

    /**
     * Returns the cached mUrl if set. Otherwise it composes the URL from the start page and caches
     * it, registering the input display adapter first. It returns null when there are no input
     * params or composing fails.
     */
    private String prurl() {
        if (!TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }
        if (mInputParam == null) {
            return null;
        }
        String startPage = mInputParam.optString("startPage");
        String url = mWebView.composeUrl(startPage, mGmuConfig);
        if (url != null) {
            registerInputDisplayAdapter();
            mUrl = url;
            return url;
        }
        return null;
    }

    private String cookieStr;

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d("dfy", "url = " + url);

            // Only http(s) downloads are started; any other scheme shows a not-supported toast.
            // The loading indicator is removed when the download finishes or fails.
            if (url.startsWith("http")) {
                setDownLoadFinishListener(new DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });
                String filename = contentDisposition;
                try {
                    if (!TextUtils.isEmpty(filename)) {
                        filename = URLDecoder.decode(filename, "UTF-8");
                        // Scans the Content-Disposition parts, and a later filename part replaces
                        // an earlier one. For filename*=UTF-8''report.pdf, splitting on ' gives
                        // ["filename*=UTF-8", "", "report.pdf"] and takes report.pdf. For
                        // filename="a b.pdf", the text after the last "=" without quotes is a
                        // b.pdf. A header without a filename part is kept whole as the name.
                        String[] strArrs = filename.split(";");
                        int size = strArrs.length;
                        for (int i = 0; i < size; i++) {
                            if (strArrs[i].contains("filename")) {
                                //名字可能带空格会被转换成编码，导致名字错误
                                if (strArrs[i].contains("*=")) {
                                    filename = strArrs[i].split("'")[2];
                                } else {
                                    filename = strArrs[i].substring(strArrs[i].lastIndexOf("=") + 1).replace("\"", "");
                                }
                            }
                        }
                    }
                    Uri uri = Uri.parse(url);
                    // With no header, the last segment of the URL path is the name. Otherwise any
                    // directory part is cut, keeping the text after the last "/".
                    if (TextUtils.isEmpty(filename)) {
                        filename = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                    } else {
                        filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                    }

                    startDownLoadFIile(cookieStr, url, filename);
                } catch (Exception e) {
                    e.printStackTrace();
                    processPageFinishedAnimation();
                    //加载失败提示
                    Toast toast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Despite the chooser label, any MIME type can be picked. Request code 10000 is the one
     * onActivityResult accepts.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    /**
     * Posted because reloadH5 can be called from the bridge thread. The error page is hidden and
     * dropped, so the next error builds a fresh one.
     */
    protected void reloadH5() {
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                if (mErrorPage != null) {
                    mErrorPage.setVisibility(View.GONE);
                }
                mErrorPage = null;

                myWebViewClient.clearHistory();
                String url = mInputParam.optString("startPage");
                String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
                // isSyncFinish is set from the domain's sync state: a domain that does not need a
                // sync counts as finished. needSyncLoad then decides between waiting for a new
                // sync and loading at once.
                isSyncFinish = !H5OfflinePackManager.isSync(domain);
                if (needSyncLoad()) {
                    if (getActivity() != null) {
                        processPageStartedAnimation();
                        // The broadcast manager is reused if it exists and registered again for
                        // this sync round.
                        if (offlineUpadteBroadcastManager == null) {
                            offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(WebGmuActivity.this, mSyncOfflinePackReceiver);
                        }
                        offlineUpadteBroadcastManager.registerReceiver();
                        GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(getActivity(), domain);
                    }
                } else {
                    // prurl() returns the cached mUrl when set, so a reload repeats the last
                    // loaded URL rather than rebuilding it from the start page.
                    mUrl = prurl();
                    loadUrl(mUrl);
                }

            }
        });
    }
}
