/*
 * Hosts a web page inside a page fragment. It takes a WebView and a pull-to-refresh view from a
 * container, using a cached one when available, and configures them from the GMU config. It then
 * loads a start URL composed from the input parameters. Any URL containing a PDF or office
 * extension is downloaded on a background thread instead of navigated, and fileDownloadHandler
 * hands the finished file to a file or gallery preview GMU. Back presses walk the WebView history
 * first and jump past the local error page. After page events, the header's back and close buttons
 * are shown or hidden from the WebView and page-manager history. Pull-to-refresh, refreshPage and
 * a network reconnect all reload the page.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共Web页面Fragment,负责页面加载、下拉刷新、回退处理及文件下载预览
 */

public abstract class CommonWebFragment extends PageBaseFragment implements
        XPullRefreshView.IXScrollViewListener {

    /**
     * Values for mLastNetWorkStat; they only let the network watcher tell a reconnect after a drop
     * from other connect events.
     */
    private static final int DISCONNECT = 1;
    private static final int NEWCONNECT = 0;
    private DownloadManager downloadManager;
    private Long id;

    /**
     * URL of the page last handed to the WebView by loadUrl, or composed by parseUrlfromGmu; once
     * non-empty, parseUrlfromGmu returns it without recomposing.
     */
    protected String mUrl = null;
    /**
     * When non-null, onRefresh loads this URL instead of reloading the current entry; onMessage
     * clears it on every onPageStarted event.
     */
    protected String mFailingUrl = null;
    /**
     * Read from the config key errorPageUrl in onInitPage.
     */
    protected String mErrorPageUrl = null;
    /**
     * Set in onInitPage from the callback registered under getGMUName(); when present,
     * onBackButtonClicked hands back navigation to it entirely.
     */
    protected IWebGMUCallback mWebGMUCallback = null;
    /**
     * One-shot listener: fileDownloadHandler calls it for the next message of any kind and then
     * clears it.
     */
    public DownLoadFinishListener downLoadFinishListener = null;
    /**
     * True from the moment a load is started until the client reports the page finished or failed;
     * read through the synchronized isLoading.
     */
    protected boolean mIsLoading = false;
    /**
     * Defaults to false and is overwritten from the config key enablePulldownRefresh when the
     * content view is created.
     */
    protected boolean mPullRefreshEnabled = false;
    public LightWebView mWebView;
    public WebView mErrorPage;
    protected WebView mWebViewConsole;

    /**
     * When true, HTML document titles are ignored and the title and subtitle come from the input
     * parameters instead, reapplied on every onVisible.
     */
    public boolean isUseCustomTitle = false;

    /**
     * Visibility constants of the status bar and header, captured in onVisible only when the host
     * is a PageBaseActivity.
     */
    protected int statusBar;
    protected int titlebarStatus;
    protected RelativeLayout mContainerLayout;
    protected XPullRefreshView mXPullRefreshView;
    protected LinearLayout webgmuContentLayout;

    /**
     * Last title reported by the page, saved to the GMU config under "title".
     */
    private String mWebTitle = "";

    protected TabBarStatusListener mSetTabBarStatus;

    /**
     * Supplies the root view, container layout, WebView, content layout and refresh view; all of
     * them are read once in onCreateContentView.
     */
    private IWebViewContainer mWebViewContainer;

    /**
     * Starts as NEWCONNECT so the first onConnect after the page opens does not trigger a reload.
     */
    private int mLastNetWorkStat = NEWCONNECT;

    /**
     * Recursively copies an asset directory into dir. An empty assetDir means the asset root.
     * Entries with a dot are copied as files, replacing any existing file, and the rest are
     * treated as subdirectories. dir must end with a separator, because child paths are built as
     * dir + name + "/". Example: root entry "a" holding "b.js", copied to "/x/", recurses with
     * ("a", "/x/a/") and opens "a/b.js" into /x/a/b.js.
     */
    private void CopyAssets(String assetDir, String dir) {
        String[] files;
        try {
            // If the listing fails, the whole copy is abandoned without copying anything.
            files = getResources().getAssets().list(assetDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File workingPath = new File(dir);
        if (!workingPath.exists()) {
            workingPath.mkdirs();
        }
        // Each entry has its own try, so a failing file is logged and the loop continues with the
        // next entry.
        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                //含扩展名的按文件复制,否则按目录递归复制
                if (fileName.contains(".")) {
                    File outFile = new File(workingPath, fileName);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    InputStream in;
                    if (assetDir.length() != 0) {
                        in = getActivity().getAssets().open(assetDir + "/" + fileName);
                    } else {
                        in = getActivity().getAssets().open(fileName);
                    }
                    OutputStream out = new FileOutputStream(outFile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } else if (assetDir.length() == 0) {
                    CopyAssets(fileName, dir + fileName + "/");
                } else {
                    CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key under which onInitPage looks up the registered IWebGMUCallback.
     */
    public static String getGMUName() {
        return "web";
    }

    /**
     * onBackButtonClicked compares the current WebView URL against this path to detect that the
     * error page is showing.
     */
    private final String ERROR_PAGE_URL = AppConfig.QII_LOCAL_PATH
            + "error.html";

    /**
     * Builds the view tree from the container. If the cache lookup throws or returns null, a fresh
     * container is initialised instead. The refresh view, the WebView clients, the mixed-content
     * and cookie settings and the background colour are all set up here. onInitPage relies on
     * mXPullRefreshView and mWebView being assigned by this method.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("Web", "onSetContentView start" + System.currentTimeMillis());
        try {
            //优先使用缓存中的WebViewContainer
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(getActivity());
            if (mWebViewContainer == null) {
                mWebViewContainer = new WebViewContainer();
                mWebViewContainer.init(getActivity());
            }
        } catch (Exception ex) {
            mWebViewContainer = new WebViewContainer();
            mWebViewContainer.init(getActivity());
            ex.printStackTrace();
        }
        View contentView = mWebViewContainer.getView();
        mContainerLayout = mWebViewContainer.getContainerView();

        mWebView = mWebViewContainer.getWebView();

        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();

        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();

        LogUtils.d("Web", "onSetContentView container done " + System.currentTimeMillis());

        try {
            // A missing key keeps the default false; a value that is not a boolean throws, which
            // is logged and also leaves the flag unchanged.
            if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enablePulldownRefresh")) {
                mPullRefreshEnabled = mGmuConfig.getConfig().getBoolean("enablePulldownRefresh");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        // Only pull-down refresh is used: load-more and auto-load are disabled, and onLoadMore
        // does nothing.
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        // Registering the fragment routes pull gestures to onRefresh below.
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());

        mWebView.setWebViewClient(new WebViewClient() {

            // Stops the refresh spinner on both success and error, so a pull-to-refresh ends
            // whichever way the load ends.
            @Override
            public void onPageFinished(WebView view, String url) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onPageFinished(view, url);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onReceivedError(view, errorCode, description, failingUrl);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOverrideLoading;
                synchronized (this) {
                    mIsLoading = true;
                }
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xls") || url.contains(".xlsx")) {//这个地方直接根据后缀名判断了
                    isOverrideLoading = true;
                    donwloadFile(url);
                } else {
                    //是否拦截交给父类判断,返回false按正常流程加载下一个页面
                    isOverrideLoading = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverrideLoading;

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

        });

        // Unless custom titles are in force, each title the page reports goes through
        // setCommonTitle's filters and is also stored in the GMU config.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!isUseCustomTitle) {
                    mWebTitle = view.getTitle();

                    setCommonTitle(mWebTitle);

                    save2GmuConfig("title", mWebTitle);
                }


            }
        });

        // On API 21 and above, mixed content is loaded in compatibility mode and third-party
        // cookies are accepted for this WebView.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
        }

        // Integer.MIN_VALUE from getStyleColor means no colour is configured. The fragment's own
        // backgroundColor is used first, then the main GMU's content.backgroundColor. If neither
        // is set, the WebView keeps its default background.
        if (mGmuConfig != null &&
                mGmuConfig.getStyleColor("backgroundColor")
                        != Integer.MIN_VALUE) {
            mWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        } else {
            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (mainGmuConfig != null) {
                int bgcolor = mainGmuConfig.getStyleColor(
                        "content", "backgroundColor");
                if (bgcolor != Integer.MIN_VALUE) {
                    mWebView.setBackgroundColor(bgcolor);
                }
            }

        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setCommonTitle(String Title) {

        if (Title != null && isPageVisible() && !"找不到网页".equals(Title) && !Title.startsWith("http") && !Title.startsWith("https")) {

            if (mWebView != null && (("http://" + Title).equals(mWebView.getUrl()) || ("https://" + Title).equals(mWebView.getUrl()))) {
                super.setTitle("");
            } else if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(Title)) {
                //文件浏览器不显示标题
                super.setTitle("");
            }
            else {
               super.setTitle(Title);
            }
        }

    }

    /**
     * Loads FileUtiles by reflection and instantiates it; failures are only logged and the
     * download still proceeds. After a toast, a new thread handles the URL. For http and https
     * URLs it resolves a file name over the network, downloads into the external download folder
     * and reports through fileDownloadHandler. Any other scheme only shows a toast.
     */
    public void donwloadFile(final String url) {
        //确保file包含进来
        try {
            Class c = Class.forName("com.wellebex.filegmu.FileUtiles");
            c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // startsWith("http") also accepts https URLs.
                    if (url.startsWith("http")) {//目前只针对有网络的情况
                        //目前只有下载操作
                        String filename = getReallyFileName(url);
                        try {
                            if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg")
                                    || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".gif")
                                    || url.contains(".pdf")) {//文件名无扩展名时从url中补全
                                if (!filename.contains(".")) {
                                    filename = filename + url.substring(url.lastIndexOf("."));
                                }
                            }
                            downloadFileFromServer(url, filename, Environment.getExternalStorageDirectory() + "/download", fileDownloadHandler);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Toast needs a Looper on the thread that creates it. This worker thread
                        // gets its own queue, which Looper.loop then runs.
                        Looper.prepare();
                        Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs in this order: fetch the registered callback, apply config-driven error page and
     * refresh texts, decide the title mode, load the start URL, then install the network watcher.
     */
    @Override
    protected void onInitPage() {
        // 获取GMU注册的回调

        Object object = GmuManager.getInstance().getGMUCallback(getGMUName());
        if (object instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) object;
        }

        if (mGmuConfig != null) {
            //获取errorPageUrl
            mErrorPageUrl = mGmuConfig.getStringValue("config",
                    "errorPageUrl");
            //自定义下拉刷新
            String normalText = mGmuConfig.getStringValue("config",
                    "pullRefreshNormalText");
            String readyText = mGmuConfig.getStringValue("config",
                    "pullRefreshReadyText");
            String refreshingText = mGmuConfig.getStringValue("config",
                    "pullRefreshRefreshingText");
            // Reapplies the flag read in onCreateContentView, so that method must already have
            // run.
            setPullRefreshEnabled(mPullRefreshEnabled);
            setPullRefreshText(normalText, readyText, refreshingText);
        }
        if (mInputParam != null) {
            try {
                // Custom titles are on if either the input parameter or the config sets
                // disableHTMLTitle to true. A non-boolean value throws a JSONException, and
                // because the catch wraps this whole block, loadUrl below is then skipped as well.
                if ((mInputParam.has("disableHTMLTitle") && mInputParam
                        .getBoolean("disableHTMLTitle"))
                        || (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig
                        .getConfig().has("disableHTMLTitle") && mGmuConfig
                        .getConfig()
                        .getBoolean("disableHTMLTitle"))) {
                    isUseCustomTitle = true;

                    if (mInputParam.has("title")) {
                        setCommonTitle(mInputParam.optString(
                                "title", ""));
                    }
                    if (mInputParam.has("subtitle")) {
                        fetchsubtitle();
                    }

                } else {
                    isUseCustomTitle = false;
                }
                // The page is loaded only when input parameters exist; with mInputParam null
                // nothing is loaded here.
                loadUrl(parseUrlfromGmu());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reloads only when a connect follows a disconnect; repeated connect events without a drop
        // do nothing.
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String type) {
                if (mLastNetWorkStat == DISCONNECT) { //断网后重连时才自动刷新
                    mWebView.reload();
                }
                mLastNetWorkStat = NEWCONNECT;
            }

            @Override
            public void onDisConnect(String type) {
                mLastNetWorkStat = DISCONNECT;
            }
        });
    }

    /**
     * Returns the cached mUrl when set. Otherwise it composes a URL from the startPage input
     * parameter and the GMU config through the WebView. On success it registers the input display
     * adapter and caches the result. It returns null when there are no input parameters or
     * composition yields null.
     */
    public String parseUrlfromGmu() {
        String url = null;
        if (!TextUtils.isEmpty(mUrl)) {
            url = mUrl;
        } else {
            if (mInputParam == null)
                return url;
            String startPage = mInputParam
                    .optString("startPage");
            url = mWebView.composeUrl(startPage, mGmuConfig);

            if (url != null) {
                registerInputDisplayAdapter();
                mUrl = url;
            }

        }
        return url;
    }

    /**
     * Maps a URL to a locally stored copy for the matching widget. An update task for the widget
     * starts whether or not a local match exists. Returns the local URL, or null when no widget
     * matches or no local file matches.
     */
    private String getLocalUrl(String url) {
        String widgetId = H5ResourceUpdateSessionManager
                .getInstance().getWidgetIDFromMatchedURI(url);

        if (!TextUtils.isEmpty(widgetId)) {
            String matchedUrl = H5ResourceUpdateSessionManager.getInstance()
                    .getMatchedUrlFromLoaclFiles(widgetId, url);
            if (!TextUtils.isEmpty(matchedUrl)) {
                H5ResourceUpdateSessionManager.getInstance()
                        .startH5ResourceUpdateTask(widgetId);
                return matchedUrl;
            } else {
                H5ResourceUpdateSessionManager.getInstance()
                        .startH5ResourceUpdateTask(widgetId);

            }
        }

        return null;
    }

    /**
     * Posting to the header defers the setSecondTitle call to the header's message queue; an empty
     * subtitle is ignored.
     */
    public void fetchsubtitle() {
        if (mInputParam != null) {
            final String subtilte = mInputParam.optString(
                    "subtitle", "");
            if (!TextUtils.isEmpty(subtilte)) {
                getHeader().post(new Runnable() {
                    public void run() {
                        getHeader().setSecondTitle(
                                subtilte);
                    }
                });
            }
        }
    }

    /**
     * A null URL is ignored. Document URLs are downloaded and leave mUrl and mIsLoading untouched;
     * every other URL becomes mUrl and is loaded in the WebView.
     */
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xls") || url.contains(".xlsx")) {//这个地方直接根据后缀名判断了
            donwloadFile(url);
        } else {
            mUrl = url;
            synchronized (this) {
                mIsLoading = true;
            }
            mWebView.loadUrl(mUrl);
            LogUtils.d("url:", mUrl);
        }
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener l) {

    }

    /**
     * Touches mXPullRefreshView, so it only works after onCreateContentView has assigned it.
     */
    public void setPullRefreshEnabled(boolean bEnabled) {
        mPullRefreshEnabled = bEnabled;
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
    }

    public void setPullRefreshText(String normalText, String readyText, String refreshingText) {
        mXPullRefreshView.setRefreshText(normalText, readyText, refreshingText);
    }

    /**
     * With a registered callback, the callback performs the back step and only the back button
     * visibility is updated here. Without one, the error page is skipped by going back two
     * entries: history [A, B, error] returns to A. If that is impossible, fragment-level back
     * runs. Otherwise the WebView goes back one entry, or the fragment handles back when the
     * WebView has no history.
     */
    @Override
    public void onBackButtonClicked(View view) {
        if (mWebGMUCallback != null) {
            mWebGMUCallback.onBack();
            if (getHeader() != null) {
                // The back button stays visible while either the WebView or the page manager still
                // has an entry to return to.
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else {
            //当前为错误页面时跳过错误页面回退两步
            if (mWebView.getUrl() != null && mWebView.getUrl().contains(ERROR_PAGE_URL)) {
                if(mWebView.canGoBackOrForward(-2)){
                    mWebView.goBackOrForward(-2);
                }else{
                    super.onBackButtonClicked(view);
                }
                if (getHeader() != null) {
                    if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                        getHeader().getBackBtn().setVisibility(View.VISIBLE);
                    } else {
                        getHeader().getBackBtn().setVisibility(View.GONE);
                    }
                }
            } else if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                if (getHeader() != null) {
                    if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                        getHeader().getBackBtn().setVisibility(View.VISIBLE);
                    } else {
                        getHeader().getBackBtn().setVisibility(View.GONE);
                    }
                }
            } else {
                super.onBackButtonClicked(view);
            }
        }

    }

    /**
     * Reacts to page events by name and always forwards the action to the superclass, whose result
     * is returned.
     */
    @Override
    public Object onMessage(String action, Object data) {
        LogUtils.d("Web>>>>>>onMessage", action);
        if ("onPageStarted".equals(action)) {
            mFailingUrl = null;
        } else if ("onReceivedError".equals(action)) {
            //do nothing
        } else if ("onPageFinished".equals(action)) {
            if (getHeader() != null) {
                // && binds tighter than ||, so this reads (mWebView != null &&
                // mWebView.canGoBack()) || pageManager.canGoBack().
                if (mWebView != null && mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if ("onSinglePageFinished".equals(action)) {
            if (getHeader() != null) {
                if (mWebView != null && mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
                try {
                    // A close button appears only when the page manager can go back and
                    // showCloseButton is true. Without a navigationbar left_item it goes on left
                    // button 1, otherwise on left button 2. The same button is hidden again once
                    // the WebView has no history.
                    if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null && mGmuConfig.getConfig() != null
                            && mGmuConfig.getConfig().has("showCloseButton")
                            && mGmuConfig.getConfig().getBoolean("showCloseButton")) {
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

        return super.onMessage(action, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pull-down handler; the spinner it starts is stopped by the client's onPageFinished or
     * onReceivedError.
     */
    @Override
    public void onRefresh() {
        if (mFailingUrl == null) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mFailingUrl);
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


    /**
     * Notified once when the next download message arrives, whether the download succeeded or
     * failed.
     */
    public interface DownLoadFinishListener {
        public void downLoadFinish();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructs the fragment. Message 13 carries the file name in obj and the full path in
     * the data key "path"; message 14 reports failure. The one-shot listener fires before either
     * case is handled.
     */
    private Handler fileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (downLoadFinishListener != null) {
                downLoadFinishListener.downLoadFinish();
                downLoadFinishListener = null;
            }

            if (msg.what == 13) {
                try {
                    Context context = HybridCore.getInstance().getPageManager().getCurrentActivity();

                    String filename = (String) msg.obj;
                    String path = msg.getData().getString("path");
                    // Extension is whatever follows the last dot. A name without a dot yields the
                    // whole name, for example "data", which then counts as a non-image.
                    String ext = filename.substring(filename.lastIndexOf(".") + 1);
                    if (!ext.equalsIgnoreCase("jpg")
                            && !ext.equalsIgnoreCase("png")
                            && !ext.equalsIgnoreCase("gif")
                            && !ext.equalsIgnoreCase("jpeg")) {
                        // Non-images open the file GMU with the path. Files under /previewcache/
                        // are flagged as previews. The title drops the extension, so "report.pdf"
                        // is titled "report".
                        String gmu = "gmu://file";
                        JSONObject inputParams = new JSONObject();

                        inputParams.put("filePath", path);
                        //预览缓存目录中的文件标记为预览
                        if (path.contains("/previewcache/")) {
                            inputParams.put("isPreview", true);
                        }

                        Bundle inputBundle = new Bundle();
                        if (filename.contains(".")) {
                            filename = filename.substring(0, filename.lastIndexOf("."));
                        }
                        inputBundle.putString("bundle_key_gmu_title", filename);
                        GmuManager.getInstance().openGmu(context, gmu, inputParams,
                                inputBundle);
                    } else {
                        String gmu = "gmu://gallery_priview";
                        String url = "file://" + path;
                        JSONObject imgObject = new JSONObject();
                        JSONArray imgs = new JSONArray();
                        imgs.put(url);
                        imgObject.put("images", imgs);

                        JSONObject inputParams = new JSONObject();
                        inputParams.put("imageparams", imgObject);
                        GmuManager.getInstance().openGmu(context, gmu, inputParams, null);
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
     * Downloads path into distFolderPath/fileName, replacing any existing file. It works only when
     * external storage is mounted; otherwise it returns null and sends no message. Message 13 is
     * sent only if at least one byte was written. It returns the File, or null after a caught
     * error.
     */
    public File downloadFileFromServer(String path, String fileName, String distFolderPath, Handler handler) throws IOException {
        File file = null;
        int len;
        try {
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {

                URLWrapper url = new URLWrapper(path);
                HttpURLConnection conn = url.openConnection(null,
                        5000, null, null,
                        null, true, null, null, null);

                InputStream is = conn.getInputStream();
                File distFolder = new File(distFolderPath);
                if (!distFolder.exists()) {
                    // mkdir creates only the last folder level, so the parent of distFolderPath
                    // must already exist.
                    distFolder.mkdir();
                }

                String filename = distFolderPath + "/" + fileName;
                file = new File(filename);
                OutputStream outStream = new FileOutputStream(file);


                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] bytes = new byte[64 * 1024];
                int sum = 0;
                while ((len = bis.read(bytes)) != -1) {
                    outStream.write(bytes, 0, len);
                    sum += len;
                }
                outStream.close();
                bis.close();
                is.close();
                // An empty body sends no message, so neither the preview nor the finish listener
                // is triggered.
                if (sum != 0) {
                    android.os.Message message = new android.os.Message();
                    message.what = 13;
                    message.obj = fileName;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", filename);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (FileNotFoundException e) {
            // Runs on the calling worker thread, which needs its own Looper before it can show a
            // Toast.
            Looper.prepare();
            Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * Forces hardware acceleration on the host window each time the page becomes visible. In
     * custom-title mode it reapplies the input title and subtitle. It then records the visibility
     * of the status bar and header.
     */
    @Override
    public void onVisible() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onVisible();
        if (isUseCustomTitle) {
            if (mInputParam != null && mInputParam.has("title")) {
                setCommonTitle(mInputParam.optString(
                        "title", ""));
            }
            if (mInputParam != null && mInputParam.has("subtitle")) {
                fetchsubtitle();
            }
        }

        if (getActivity() instanceof PageBaseActivity) {
            statusBar = ((PageBaseActivity) getActivity()).getBaseLayout()
                    .getStatusbarContent().getVisibility();
            titlebarStatus = getHeader().getVisibility();
        }

    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Synchronized on the fragment and returns the flag maintained by loadUrl and the WebView
     * client.
     */
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Landscape switches the window to full screen and portrait forces it out of full screen;
     * other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Only stores the listener; nothing in this class invokes it.
     */
    public void setTabBarStatusListener(TabBarStatusListener setStatus) {
        mSetTabBarStatus = setStatus;
    }

    public TabBarStatusListener getTabBarStatusListener() {
        return mSetTabBarStatus;
    }

    public interface TabBarStatusListener {

        public void setStatus(int childtotal);

    }

    /**
     * Resolves a download name. It connects and reads the response code, and HttpURLConnection
     * follows same-protocol redirects by default. It then parses Content-Disposition; if there is
     * no usable name, it falls back to the final URL's path. Only the part after the last "/" is
     * kept. Returns null for a null or empty URL and "" on a network error.
     */
    public String getReallyFileName(String url) {
        String fileName = "";
        HttpURLConnection conn = null;
        if (url != null && url.length() >= 1) {
            try {
                URL myURL = new URL(url);
                conn = (HttpURLConnection) myURL.openConnection();

                conn.connect();
                conn.getResponseCode();
                // 重定向后的实际地址
                URL absUrl = conn.getURL();
                LogUtils.d("H3c", "x:" + absUrl);
                fileName = conn.getHeaderField("Content-Disposition");

                if (!TextUtils.isEmpty(fileName)) {
                    try {
                        // Decoding happens before splitting, so percent-encoded separators inside
                        // the header are split too; a malformed escape keeps the raw header.
                        fileName = URLDecoder.decode(fileName, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (!fileName.contains("filename")) {
                        fileName = "";
                    }
                    String[] disposition = fileName.split(";");
                    int len = disposition.length;
                    for (int i = 0; i < len; i++) {
                        if (disposition[i].contains("filename")) {
                            // For the extended form, the value after the second apostrophe is
                            // taken. For example, "filename*=UTF-8''a%20b.pdf" decodes to
                            // "UTF-8''a b.pdf" and yields "a b.pdf". If several segments mention
                            // filename, the last one wins.
                            if (disposition[i].contains("*=")) {
                                fileName = disposition[i].split("'")[2];
                            } else {
                                fileName = disposition[i].substring(disposition[i].lastIndexOf("=") + 1);
                                // Quoted values are unwrapped: filename="x.pdf" gives x.pdf.
                                if (fileName.startsWith("\"")) {
                                    fileName = fileName.substring(fileName.indexOf('\"') + 1, fileName.lastIndexOf('\"'));
                                }
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(fileName) || fileName.length() < 1) {
                    fileName = absUrl.getPath();
                }
                Uri uri = Uri.parse(url);
                // If the final path is empty too, the last segment of the original URL's path is
                // used.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                } else {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            fileName = null;
        }
        return fileName;
    }

    /**
     * Downloads with the given cookie on an AsyncTask. onPreExecute runs on the main thread and
     * does the reflection and the toast. doInBackground connects, then writes the file either
     * directly or after a permission request. Every outcome goes through fileDownloadHandler: 13
     * for a non-empty file, 14 for an empty body, an IO error, a refused permission or any other
     * exception. An empty path sends nothing.
     */
    public void downloadFileFromWeb(final String cookieStr, final String path, final String fileName, final String distFolderPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                //确保file包含进来
                try {
                    Class c = Class.forName("com.wellebex.filegmu.FileUtiles");
                    c.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }

                Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Activity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
                int permissionCheck = 0;
                // PERMISSION_GRANTED is 0, so below API 23 the check stays 0 and the direct branch
                // is taken.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                try {
                    if (!TextUtils.isEmpty(path)) {
                        URL myFileUrl = new URL(path);
                        final HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        // Connecting before the permission check lets the permission callback
                        // reuse this already open connection, which is why it is final.
                        conn.addRequestProperty("Cookie", cookieStr);
                        conn.setDoInput(true);
                        conn.connect();
                        if (permissionCheck != 0) {
                            // The transfer in this callback runs on whatever thread
                            // PermissionsHelper invokes it on, not necessarily the background
                            // thread.
                            PermissionsHelper.checkPermission(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                                @Override
                                public void onSucessed(Bundle bundle) {
                                    try {
                                        InputStream is = conn.getInputStream();
                                        File distFolder = new File(distFolderPath);
                                        if (!distFolder.exists()) {
                                            distFolder.mkdir();
                                        }
                                        String filename = distFolderPath + "/" + fileName;
                                        File file = new File(filename);
                                        OutputStream outStream = new FileOutputStream(file);

                                        BufferedInputStream bis = new BufferedInputStream(is);

                                        int sum = 0;
                                        byte[] cache = new byte[65536];
                                        int run = 0;

                                        while ((run = bis.read(cache)) != -1) {
                                            outStream.write(cache, 0, run);
                                            sum += run;
                                        }
                                        outStream.close();
                                        bis.close();
                                        is.close();
                                        if (sum != 0) {
                                            Message message = new Message();
                                            message.what = 13;//下载完成,处理打开显示文件逻辑
                                            message.obj = fileName;
                                            Bundle dataBundle = new Bundle();
                                            dataBundle.putString("path", filename);
                                            message.setData(dataBundle);
                                            fileDownloadHandler.sendMessage(message);
                                            return;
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
                                public void onFailed(Bundle bundle) {
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                }
                            });
                        } else {
                            try {
                                InputStream is = conn.getInputStream();
                                File distFolder = new File(distFolderPath);
                                if (!distFolder.exists()) {
                                    distFolder.mkdir();
                                }

                                String filename = distFolderPath + "/" + fileName;
                                File file = new File(filename);
                                OutputStream outStream = new FileOutputStream(file);

                                BufferedInputStream bis = new BufferedInputStream(is);

                                int sum = 0;
                                byte[] cache = new byte[65536];
                                int run = 0;

                                while ((run = bis.read(cache)) != -1) {
                                    outStream.write(cache, 0, run);
                                    sum += run;
                                }
                                outStream.close();
                                bis.close();
                                is.close();
                                if (sum != 0) {
                                    Message message = new Message();
                                    message.what = 13;//下载完成,处理打开显示文件逻辑
                                    message.obj = fileName;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", filename);
                                    message.setData(bundle);
                                    fileDownloadHandler.sendMessage(message);
                                    return null;
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                    return null;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();

                                Message message = Message.obtain();
                                message.what = 14;
                                fileDownloadHandler.sendMessage(message);
                            }
                        }

                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 14;
                    fileDownloadHandler.sendMessage(message);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                super.onPostExecute(s);
            }
        }.execute();
    }


    /**
     * Targets the download folder on external storage; the rest is handled by downloadFileFromWeb.
     */
    public void startDownLoadFIile(String cookieStr, String url, String fileName) {
        String path = url;
        String filename = fileName;
        String downloadFolderPath = Environment.getExternalStorageDirectory() + "/download";

        downloadFileFromWeb(cookieStr, path, filename, downloadFolderPath);//path可能为null
    }

    /**
     * The first listener wins; later calls are ignored until fileDownloadHandler consumes and
     * clears it.
     */
    public void setDownLoadFinishListener(DownLoadFinishListener l) {
        if (downLoadFinishListener == null) {
            downLoadFinishListener = l;
        }
    }

    /**
     * Reloads the current WebView entry, even if mFailingUrl is set, unlike onRefresh.
     */
    @Override
    public void refreshPage() {
        mWebView.reload();
    }
}
