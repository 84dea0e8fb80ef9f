/*
 * Hosts an H5 page in a WebView that comes from a container, either a cached one from
 * WebViewContainerFactory or a newly built one, and ties page loading, pull-to-refresh, titles and
 * the back button to the shared HybridCore page manager. onSetContentView builds the views and the
 * WebView clients, and onInitPage then reads the GMU config and input params and loads the start
 * URL through mWebView. URLs containing document extensions are sent to a download path instead of
 * the WebView: a worker thread or AsyncTask saves the file under the external download folder and
 * posts to fileDownloadHandler, which opens a gallery or file GMU on the main thread. mIsLoading
 * is raised when a load starts and lowered when it finishes or fails. The cached page id is
 * dropped from the page manager on stop, finish or destroy, and a local "finish_wrapper_activity"
 * broadcast finishes the activity.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IWebGMUCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开原生H5页面的Activity
 */
public class WebViewActivity extends PageBaseActivity implements XPullRefreshView.IXScrollViewListener {

    public static final String TAG = WebViewActivity.class.getName();


    protected WebView mErrorPage;
    protected LinearLayout webgmuContentLayout;
    protected LightWebView mWebView;
    protected WebView mWebViewConsole;
    protected XPullRefreshView mXPullRefreshView;
    /**
     * Current page URL. Once it is set, parseUrlfromGmu returns it unchanged instead of composing
     * a new one from startPage.
     */
    protected String mUrl = null;
    /**
     * When non-null, onRefresh loads this URL instead of reloading the current page; the
     * "onPageStarted" message clears it.
     */
    protected String mFailingUrl = null; /// 出错页面
    /**
     * Filled from config.errorPageUrl in onInitPage when a GMU config is present.
     */
    protected String mErrorPageUrl = null; /// 自定义错误页
    protected IWebGMUCallback mWebGMUCallback = null;
    /**
     * One-shot listener: fileDownloadHandler calls it on the next message it handles, whatever the
     * message is, and then clears it.
     */
    public DownLoadFinishListener downLoadFinishListener = null;
    /**
     * Set true by loadUrl and shouldOverrideUrlLoading, and set false by onPageFinished and
     * onReceivedError; read through isLoading().
     */
    protected boolean mIsLoading = false;
    protected RelativeLayout mContainerLayout;
    protected TabBarStatusListener mSetTabBarStatus;
    protected boolean mPullRefreshEnabled = false;

    /**
     * When true, titles the WebView reports are ignored, and the title and subtitle come from the
     * input params instead.
     */
    protected boolean isUseCustomTitle = false;
    /**
     * Last title the WebView reported; it is also written to the GMU config under "title".
     */
    private String mWebTitle = "";
    /**
     * Local error page location; onBackButtonClicked checks whether the current URL contains it to
     * decide on a two-step back.
     */
    private final String ERROR_PAGE_URL = AppConfig.QII_LOCAL_PATH + "error.html";
    /**
     * Visibility of the base layout's status bar content, captured on each onResume.
     */
    protected int statusBar;
    /**
     * Visibility of the header, captured on each onResume together with statusBar.
     */
    protected int titlebarStatus;

    /**
     * Page id cleared from the PageManager by onStop, finish and onDestroy; it is nulled after
     * removal, so removal happens at most once per value.
     */
    private String mCachePageid;

    /**
     * Key used to look up this GMU's callback in GmuManager during onInitPage.
     */
    public static String getGMUName() {
        return "web";
    }

    /**
     * Filters out titles that are really URLs or the fixed Chinese "page not found" text, so they
     * never reach the header.
     */
    public void setCommonTitle(String title) {
        if (null == title) {
            return;
        }
        // The not-found text and titles starting with "http" (which also covers "https") return
        // early, leaving the previous title shown.
        if ("找不到网页".equals(title)) {
            return;
        } else if (title.startsWith("http") || title.startsWith("https")) {
            return;
        } else if (mWebView != null) {
            if (("http://" + title).equals(mWebView.getUrl())
                    || ("https://" + title).equals(mWebView.getUrl())) {
                super.setTitle("");
                return;
            } else if (mWebView.getUrl() != null && mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(title)) {
                super.setTitle("");
                return;
            }
        }
        super.setTitle(title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout.hideFooter();
    }
    /**
     * Owned by this activity; onDestroy destroys it and sets it to null.
     */
    private IWebViewContainer mWebViewContainer;

    @Override
    protected void onSetContentView(Context parent, ViewGroup layout) {
        LogUtils.d("Web", "onSetContentView start" + System.currentTimeMillis());
        try {
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(this);
            if (null == mWebViewContainer) {
                mWebViewContainer = new WebViewContainer();
                mWebViewContainer.init(this);
            }
        } catch (Exception ex) {
            mWebViewContainer = new WebViewContainer();
            mWebViewContainer.init(this);
            ex.printStackTrace();
        }
        layout.addView(mWebViewContainer.getView());
        mContainerLayout = mWebViewContainer.getContainerView();
        mWebView = mWebViewContainer.getWebView();
        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();
        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();

        // Lets the window keep drawing the WebView while window animations run; this has an effect
        // only on API 17 to 23.
        setDrawDuringWindowsAnimating(mWebView);

        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 页面加载完成
             * @param view web view
             * @param url 页面url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both pull indicators are stopped on every finished load, whether it was started
                // by a pull or not.
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onPageFinished(view, url);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            /**
             * 页面加载错误
             * @param view web view
             * @param errorCode 错误代码
             * @param description 描述信息
             * @param errorUrl 无法加载的页面
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String errorUrl) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onReceivedError(view, errorCode, description, errorUrl);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true tells the WebView not to load the URL itself. Document links take
                // that path and are handed to the downloader.
                boolean flag = true;
                synchronized (this) {
                    mIsLoading = true;
                }
                // The match is a substring test anywhere in the URL, so "...?name=a.pdf" also
                // counts, and ".docx" or ".xlsx" URLs are already caught by ".doc" or ".xls".
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xls") || url.contains(".xlsx")) {
                    donwloadFile(url);
                } else {
                    flag = super.shouldOverrideUrlLoading(webView, url);
                }
                return flag;
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Page titles are used only when custom titles are off; each one is shown through
                // setCommonTitle's filter and saved to the config.
                if (!isUseCustomTitle) {
                    mWebTitle = webView.getTitle();
                    setCommonTitle(mWebTitle);
                    save2GmuConfig("title", mWebTitle);
                }
            }
        });

        // Reads enablePulldownRefresh from the GMU config. A value that is not a boolean is
        // logged, and refresh stays disabled.
        if (mGmuConfig != null) {
            try {
                if (null != mGmuConfig.getConfig() && mGmuConfig.getConfig().has("enablePulldownRefresh")) {
                    mPullRefreshEnabled = mGmuConfig.getConfig().getBoolean("enablePulldownRefresh");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Integer.MIN_VALUE is the value getStyleColor returns here when a color is unset. The
        // GMU's own backgroundColor wins, and the main GMU's content backgroundColor is the
        // fallback.
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            mWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        } else {
            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (mainGmuConfig != null) {
                int bgcolor = mainGmuConfig.getStyleColor("content", "backgroundColor");
                if (bgcolor != Integer.MIN_VALUE) {
                    mWebView.setBackgroundColor(bgcolor);
                }
            }
        }

        // Only pull-to-refresh is configurable; load-more and auto-load are always off, and this
        // activity receives the refresh callbacks.
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onInitPage() {
        // 关闭gmu时，发送广播，finish wapper类型的activity
        IntentFilter intentFilter = new IntentFilter("finish_wrapper_activity");
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Only an IWebGMUCallback is kept; otherwise mWebGMUCallback stays null and the back
        // button falls back to WebView history.
        Object gmuCallback = GmuManager.getInstance().getGMUCallback(getGMUName());
        if (gmuCallback instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) gmuCallback;
        }

        if (mGmuConfig != null) {
            mErrorPageUrl = mGmuConfig.getStringValue("config", "errorPageUrl");
            String normalText = mGmuConfig.getStringValue("config", "pullRefreshNormalText");
            String readyText = mGmuConfig.getStringValue("config", "pullRefreshReadyText");
            String refreshingText = mGmuConfig.getStringValue("config", "pullRefreshRefreshingText");

            // Applies the mPullRefreshEnabled value read in onSetContentView, together with the
            // three pull texts from config.
            setPullRefreshEnabled(mPullRefreshEnabled);
            setPullRefreshText(normalText, readyText, refreshingText);
        }

        if (mInputParam != null) {
            try {
                // Custom titles are on if disableHTMLTitle is true in either the input params or
                // the GMU config. A JSONException leaves isUseCustomTitle unchanged.
                if ((mInputParam.has("disableHTMLTitle") && mInputParam.getBoolean("disableHTMLTitle")) || (null != mGmuConfig && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableHTMLTitle") && mGmuConfig.getConfig().getBoolean("disableHTMLTitle"))) {
                    isUseCustomTitle = true;
                    if (mInputParam.has("title")) {
                        setCommonTitle(mInputParam.optString("title", ""));
                    }
                    if (mInputParam.has("subtitle")) {
                        fetchsubtitle();
                    }
                } else {
                    isUseCustomTitle = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Nothing is loaded when no URL can be resolved.
        String startUrl = parseUrlfromGmu();
        if (startUrl != null) {
            loadUrl(startUrl);
        }
    }

    /**
     * 清除pageid对应的缓存数据
     */
    @Override
    protected void onStop() {
        // Drops the cached page entry when the activity stops.
        super.onStop();
        if (!TextUtils.isEmpty(mCachePageid)) {
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }
    }
    /**
     * 清除pageid对应的缓存数据
     */
    @Override
    public void finish() {
        // Drops the cached page entry after finishing. The empty check plus nulling means it does
        // nothing if onStop already removed it.
        super.finish();
        if (!TextUtils.isEmpty(mCachePageid)) {
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }
    }
    /**
     *  清除pageid对应的缓存数据
     */
    @Override
    protected void onDestroy() {
        // Tears down in order: the receiver, then the container (nulled so it is not destroyed
        // twice), then any cached page entry still left.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (null != mWebViewContainer) {
            mWebViewContainer.destroy();
            mWebViewContainer = null;
        }
        if (!TextUtils.isEmpty(mCachePageid)) {
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    /**
     * Resolves the start URL in priority order: an existing mUrl, then null when there are no
     * input params, then startPage composed by the WebView with the GMU config. Only a freshly
     * composed URL registers the input display adapter and is cached in mUrl.
     */
    public String parseUrlfromGmu() {
        String url = null;
        if (!TextUtils.isEmpty(mUrl)) {
            url = mUrl;
        } else if (mInputParam == null) {
            url = null;
        } else {
            String startPage = mInputParam.optString("startPage");
            url = mWebView.composeUrl(startPage, mGmuConfig);

            if (url != null) {
                registerInputDisplayAdapter();
                mUrl = url;
            }
        }
        return url;
    }

    /**
     * Posts to the header's queue so the subtitle is set on the UI thread; an absent or empty
     * subtitle changes nothing.
     */
    public void fetchsubtitle() {
        if (mInputParam != null) {
            final String subtilte = mInputParam.optString("subtitle", "");
            if (!TextUtils.isEmpty(subtilte)) {
                getHeader().post(new Runnable() {
                    @Override
                    public void run() {
                        getHeader().setSecondTitle(subtilte);
                    }
                });
            }
        }
    }

    /**
     * Document URLs go to the downloader and leave mUrl unchanged. Any other URL becomes mUrl,
     * raises mIsLoading, and is loaded in the WebView.
     */
    public void loadUrl(String url) {
        if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xls") || url.contains(".xlsx")) {
            donwloadFile(url);
        } else {
            mUrl = url;
            synchronized (this) {
                mIsLoading = true;
            }
            mWebView.loadUrl(mUrl);
            LogUtils.d("url:", mUrl);
            return;
        }
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    /**
     * Stores the flag and pushes it to the pull view, so later reads of mPullRefreshEnabled match
     * what the view shows.
     */
    public void setPullRefreshEnabled(boolean bEnabled) {
        mPullRefreshEnabled = bEnabled;
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
    }

    public void setPullRefreshText(String normalText, String readyText, String refreshingText) {
        mXPullRefreshView.setRefreshText(normalText, readyText, refreshingText);
    }

    /**
     * Back键响应，如果是错误页面则后退两页
     * @param v clicked view
     */
    @Override
    public void onBackButtonClicked(View v) {
        if (mWebGMUCallback != null) {
            mWebGMUCallback.onBack();
            if (getHeader() != null) {
                if (!mWebView.canGoBack() && !HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }
            }
        } else if (mWebView.getUrl() != null && mWebView.getUrl().contains(ERROR_PAGE_URL)) {
            // Two steps skip both the error page and the page that failed. Example: with history
            // A, B, error.html the user lands on A. If that is not possible, the base handler
            // runs.
            if (mWebView.canGoBackOrForward(-2)) {
                mWebView.goBackOrForward(-2);
            } else {
                super.onBackButtonClicked(v);
            }
            if (getHeader() != null) {
                if (!mWebView.canGoBack() && !HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }
            }
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            if (getHeader() != null) {
                if (!mWebView.canGoBack() && !HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBackButtonClicked(v);
        }
    }

    @Override
    public Object onMessage(String key, Object value) {
        LogUtils.d("Web>>>>>>onMessage", key);
        if ("onPageStarted".equals(key)) {
            // A new page start means any earlier failure no longer applies, so onRefresh goes back
            // to a plain reload.
            mFailingUrl = null;
        } else if ("onReceivedError".equals(key)) {
        } else if ("onPageFinished".equals(key)) {
            if (getHeader() != null) {
                // The back button is visible while either the WebView or the page manager has
                // somewhere to go back to.
                if ((mWebView != null && mWebView.canGoBack())
                        || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if ("onSinglePageFinished".equals(key)) {
            if (getHeader() != null) {
                if ((mWebView != null && mWebView.canGoBack())
                        || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
                try {
                    // A close button appears only when the page manager can go back and
                    // config.showCloseButton is true. It uses left button 1 when
                    // navigationbar.left_item is unset and left button 2 otherwise, and it is
                    // hidden again once the WebView has no history.
                    if (HybridCore.getInstance().getPageManager().canGoBack() && null != mGmuConfig && null != mGmuConfig.getConfig() && mGmuConfig.getConfig().has("showCloseButton") && mGmuConfig.getConfig().getBoolean("showCloseButton")) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn1().setText("关闭");
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn2().setText("关闭");
                            }
                        } else {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.GONE);
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onMessage(key, value);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (isUseCustomTitle) {
            if (mInputParam != null && mInputParam.has("title")) {
                setCommonTitle(mInputParam.optString("title", ""));
            }
            if (mInputParam != null && mInputParam.has("subtitle")) {
                fetchsubtitle();
            }
        }
        if (getActivity() instanceof PageBaseActivity) {
            statusBar = ((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().getVisibility();
            titlebarStatus = getHeader().getVisibility();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        return true;
    }

    @Override
    public void onStopRefresh() {

    }

    @Override
    public void onStopLoadMore() {

    }

    @Override
    public void onRefresh() {
        if (mFailingUrl == null) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mFailingUrl);
        }
    }


    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Synchronized on the activity, so readers see the latest value written under that same lock.
     */
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void refreshPage() {
        mWebView.reload();
    }

    public void setTabBarStatusListener(TabBarStatusListener setStatus) {
        mSetTabBarStatus = setStatus;
    }

    public TabBarStatusListener getTabBarStatusListener() {
        return mSetTabBarStatus;
    }

    /**
     * Listener only stored and returned through the setter and getter shown here.
     */
    public interface TabBarStatusListener {
        public void setStatus(int status);
    }

    /**
     * Resolves a download's file name over the network, so it must run off the main thread;
     * donwloadFile calls it from a worker. It returns null for an empty path and "" when the
     * connection fails.
     */
    public String getReallyFileName(String path) {
        String result = "";
        if (null == path || path.length() < 1) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            URL myURL = new URL(path);
            conn = (HttpURLConnection) myURL.openConnection();
            conn.connect();
            // Reading the response code completes the request, so conn.getURL() gives the URL
            // after any redirects.
            conn.getResponseCode();
            URL url = conn.getURL();
            LogUtils.d("H3c", "x:" + url);

            String disposition = conn.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(disposition)) {
                try {
                    // The header is URL-decoded; a malformed escape is logged and the raw header
                    // is kept.
                    disposition = URLDecoder.decode(disposition, "UTF-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A header with no filename part becomes "", so the loop finds nothing and the URL
                // path is used instead.
                if (!disposition.contains("filename")) {
                    disposition = "";
                }
                String[] strs = disposition.split(";");
                for (int i = 0, size = strs.length; i < size; i++) {
                    if (strs[i].contains("filename")) {
                        // The RFC 5987 form is split on quotes: "filename*=UTF-8''r.pdf" gives ["
                        // filename*=UTF-8", "", "r.pdf"], and index 2 is the name.
                        if (strs[i].contains("*=")) {
                            String[] strings = strs[i].split("'");
                            disposition = strings[2];
                        } else {
                            // The plain form keeps the text after the last "=", and surrounding
                            // quotes are removed: "filename=\"a b.pdf\"" gives a b.pdf.
                            disposition = strs[i].substring(strs[i].lastIndexOf("=") + 1);
                            if (disposition.startsWith("\"")) {
                                int start = disposition.indexOf('\"');
                                int end = disposition.lastIndexOf('\"');
                                disposition = disposition.substring(start + 1, end);
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(disposition) || (disposition != null && disposition.length() < 1)) {
                // With no usable header, the path of the final (post-redirect) URL is used, for
                // example "/files/x.pdf".
                disposition = url.getPath();
            }
            Uri uri = Uri.parse(path);
            if (TextUtils.isEmpty(disposition)) {
                disposition = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
            } else {
                // Only the last path segment is kept: "/files/x.pdf" gives "x.pdf". The original
                // request path is used only when the final URL path is empty.
                disposition = disposition.substring(disposition.lastIndexOf("/") + 1, disposition.length());
            }
            result = disposition;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    private static final int NEWCONNECT = 0;
    private static final int DISCONNECT = 1;
    private int mLastNetWorkStat = 0;


    /**
     * distFolderPath本地文件夹地址，filePath文件绝对地址
     */
    public File downloadFileFromServer(String path, String fileName, String distFolderPath, Handler handler)
            throws IOException {
        File file = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URLWrapper urlWrapper = new URLWrapper(path);
                HttpURLConnection conn = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null);
                InputStream is = conn.getInputStream();

                File distFolder = new File(distFolderPath);
                if (!distFolder.exists()) {
                    // mkdir creates only the last folder level, so the parent of distFolderPath
                    // must already exist.
                    distFolder.mkdir();
                }

                String filePath = distFolderPath + "/" + fileName;
                file = new File(filePath);
                // Throws before any write if fileName resolves outside distFolderPath, for example
                // "../x"; the IOException catch then returns null.
                checkInsideFolder(distFolderPath, file);
                OutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);

                // The body is copied in 65536-byte chunks, and total counts the bytes written.
                byte[] buffer = new byte[0x10000];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                }

                fos.close();
                bis.close();
                is.close();

                // A zero-byte body still leaves an empty file on disk but sends no message, so no
                // viewer opens.
                if (total != 0) {
                    Message message = new Message();
                    message.what = 13;
                    message.obj = fileName;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", filePath);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (FileNotFoundException e1) {
            // A Toast needs a Looper on this worker thread, so one is prepared. loop() then keeps
            // the thread running that looper's message loop instead of returning.
            Looper.prepare();
            Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
            file = null;
        } catch (IOException e2) {
            e2.printStackTrace();
            file = null;
        }
        return file;
    }


    /**
     * Created when the activity is constructed, so it uses that thread's Looper and handleMessage
     * runs there. Both download paths post their results here.
     */
    private Handler fileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != downLoadFinishListener) {
                downLoadFinishListener.downLoadFinish();
                downLoadFinishListener = null;
            }
            // Message 13 carries the file name in obj and the full path under "path" in its data.
            if (msg.what == 13) {
                try {
                    Context currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    String fileName = (String) msg.obj;
                    String filePath = msg.getData().getString("path");
                    // The extension is the text after the last dot; a name with no dot yields the
                    // whole name, which then fails the image test.
                    String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (extensionName.equalsIgnoreCase("jpg") || extensionName.equalsIgnoreCase("png") || extensionName.equalsIgnoreCase("gif") || extensionName.equalsIgnoreCase("jpeg")) {
                        String imgUrl = "file://" + filePath;
                        JSONObject params = new JSONObject();
                        JSONArray imgUrlArray = new JSONArray();
                        imgUrlArray.put(imgUrl);
                        params.put("images", imgUrlArray);
                        JSONObject input = new JSONObject();
                        input.put("imageparams", params);
                        GmuManager.getInstance().openGmu(currentActivity, "gmu://gallery_priview", input, null);
                    } else {
                        JSONObject params = new JSONObject();
                        params.put("filePath", filePath);
                        // A path under a previewcache folder is flagged as a preview for the file
                        // GMU.
                        if (filePath.contains("/previewcache/")) {
                            params.put("isPreview", true);
                        }
                        Bundle bundle = new Bundle();
                        // The title drops only the last extension: "report.final.pdf" becomes
                        // "report.final".
                        if (fileName.contains(".")) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }
                        bundle.putString("bundle_key_gmu_title", fileName);

                        GmuManager.getInstance().openGmu(currentActivity, "gmu://file", params, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 14) {
                Toast toast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    /**
     * Starts a download on a new thread and returns at once. Before that it loads and instantiates
     * FileUtiles by reflection, discarding the instance and only logging failures, and shows a
     * toast.
     */
    public void donwloadFile(final String path) {
        try {
            Class<?> clazz = Class.forName("com.wellebex.filegmu.FileUtiles");
            clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        try {
            Thread downLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only URLs starting with "http" (which also covers https) are downloaded;
                    // anything else just shows a toast from the worker thread.
                    if (path.startsWith("http")) {
                        String filename = getReallyFileName(path);
                        try {
                            if ((path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".gif") || path.contains(".pdf")) && !filename.contains(".")) {
                                filename += path.substring(path.lastIndexOf("."));
                            }
                            // Files land in the download folder of external storage, and the
                            // result goes to fileDownloadHandler.
                            downloadFileFromServer(path, filename, Environment.getExternalStorageDirectory() + "/download", fileDownloadHandler);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        Looper.prepare();
                        Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }
                }
            });
            downLoadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     */
    public void downloadFileFromWeb(final String cookieStr, final String path, final String fileName, final String distFolderPath) {

        new AsyncTask<Void, Void, Void>() {

            /**
             * 下载前初始化操作
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Same reflective class load and toast as donwloadFile, done on the main
                    // thread before the background work begins.
                    Class<?> clazz = Class.forName("com.wellebex.filegmu.FileUtiles");
                    clazz.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                int permissionStatus = PackageManager.PERMISSION_GRANTED;
                // The permission check uses the page manager's current activity. Before API 23
                // permission counts as granted.
                final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionStatus = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                try {
                    if (!TextUtils.isEmpty(path)) {
                        URL myFileUrl;
                        myFileUrl = new URL(path);
                        final HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        // The cookie string is sent as a raw Cookie header; the connection opens
                        // before the permission is known.
                        conn.addRequestProperty("Cookie", cookieStr);
                        conn.setDoInput(true);
                        conn.connect();

                        // Without write permission the user is asked first, and the copy runs only
                        // in the success callback using the connection already opened. A denial
                        // sends message 14.
                        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                                @Override
                                public void onSucessed(Bundle information) {
                                    try {
                                        InputStream is = conn.getInputStream();
                                        File distFolder = new File(distFolderPath);
                                        if (!distFolder.exists()) {
                                            distFolder.mkdir();
                                        }
                                        String filePath = distFolderPath + "/" + fileName;
                                        File file = null;
                                        file = new File(filePath);
                                        // Rejects names that resolve outside distFolderPath; the
                                        // IOException catch turns this into message 14.
                                        checkInsideFolder(distFolderPath, file);
                                        OutputStream fos = new FileOutputStream(file);
                                        BufferedInputStream bis = new BufferedInputStream(is);

                                        byte[] buffer = new byte[0x10000];
                                        int len;
                                        int total = 0;
                                        while ((len = bis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            total += len;
                                        }
                                        fos.close();
                                        bis.close();
                                        is.close();
                                        // Unlike downloadFileFromServer, an empty body here counts
                                        // as a failure and sends message 14.
                                        if (total != 0) {
                                            Message message = new Message();
                                            message.what = 13;
                                            message.obj = fileName;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("path", filePath);
                                            message.setData(bundle);
                                            fileDownloadHandler.sendMessage(message);
                                        } else {
                                            Message message = Message.obtain();
                                            message.what = 14;
                                            fileDownloadHandler.sendMessage(message);
                                            return;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Message message = Message.obtain();
                                        message.what = 14;
                                        fileDownloadHandler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onFailed(Bundle information) {
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                }
                            });
                        } else {
                            // With permission already granted, the file is copied straight away
                            // inside doInBackground.
                            try {
                                InputStream is = conn.getInputStream();

                                File distFolder = new File(distFolderPath);
                                if (!distFolder.exists()) {
                                    distFolder.mkdir();
                                }

                                String filePath = distFolderPath + "/" + fileName;
                                File file = null;
                                file = new File(filePath);
                                checkInsideFolder(distFolderPath, file);
                                OutputStream fos = new FileOutputStream(file);
                                BufferedInputStream bis = new BufferedInputStream(is);

                                byte[] buffer = new byte[0x10000];
                                int len;
                                int total = 0;
                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    total += len;
                                }
                                fos.close();
                                bis.close();
                                is.close();

                                if (total != 0) {
                                    Message message = new Message();
                                    message.what = 13;
                                    message.obj = fileName;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", filePath);
                                    message.setData(bundle);
                                    fileDownloadHandler.sendMessage(message);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                }
                                return null;
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 14;
                                fileDownloadHandler.sendMessage(message);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any other failure, such as a malformed URL or a connect error, is reported
                    // as message 14.
                    Message message = Message.obtain();
                    message.what = 14;
                    fileDownloadHandler.sendMessage(message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Convenience entry point that saves into the external storage download folder.
     */
    public void startDownLoadFIile(String cookieStr, String path, String fileName) {
        downloadFileFromWeb(cookieStr, path, fileName, Environment.getExternalStorageDirectory() + "/download");
    }

    /**
     * Throws IOException unless file's canonical path lies under folderPath. Symlinks and ".." are
     * resolved before the comparison.
     */
    private static void checkInsideFolder(String folderPath, File file) throws IOException {
        String base = new File(folderPath + "/").getCanonicalPath();
        // The trailing separator stops a sibling folder from matching as a prefix:
        // "/sdcard/download2/a" does not start with "/sdcard/download/".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File is outside of " + folderPath);
        }
    }

    public interface DownLoadFinishListener {
        public void downLoadFinish();
    }

    /**
     * Keeps only the first listener. Later calls are ignored until fileDownloadHandler fires it
     * and clears it.
     */
    public void setDownLoadFinishListener(DownLoadFinishListener listener) {
        if (downLoadFinishListener == null) {
            downLoadFinishListener = listener;
        }
    }

    /**
     * Finishes this activity when the "finish_wrapper_activity" local broadcast registered in
     * onInitPage arrives.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 通过反射让窗口在动画期间也绘制，仅在 API 17 到 23 生效
     *
     * @param webview
     */
    private void setDrawDuringWindowsAnimating(View webview) {
        try {
            if (Build.VERSION.SDK_INT > 23 || Build.VERSION.SDK_INT < 17) {
                return;
            } else if (Build.VERSION.SDK_INT < 17) {
                handleDispatchDoneAnimating(webview);
            } else {
                ViewParent viewParentInstance = webview.getRootView().getParent();
                Method method = viewParentInstance
                        .getClass()
                        .getDeclaredMethod("setDrawDuringWindowsAnimating",
                                new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(viewParentInstance,
                        new Object[]{Boolean.valueOf(true)});
            }
        } catch (Exception e) {e.printStackTrace();
        }
    }

    /**
     * Calls the hidden no-argument handleDispatchDoneAnimating on the root view's parent by
     * reflection; any failure is only logged.
     */
    private void handleDispatchDoneAnimating(View view)
    {
        try
        {
            ViewParent viewParent = view.getRootView().getParent();
            Class parentClass = viewParent.getClass();

            Method method = parentClass
                    .getDeclaredMethod("handleDispatchDoneAnimating", new Class[0]);
            method.setAccessible(true);
            Object[] noArgs = new Object[0];
            method.invoke(viewParent, noArgs);
        } catch (Exception e){
                e.printStackTrace();
        }
    }

}
