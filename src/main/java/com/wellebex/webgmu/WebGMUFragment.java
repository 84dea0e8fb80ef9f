/*
 * Hosts an H5 page in a WebView inside the hybrid page framework and connects it to native
 * features: title bar and custom buttons, pull-down refresh, file and camera uploads, downloads,
 * fullscreen video, geolocation, screenshots and red-point badges. Page loads go through loadUrl,
 * which can wait for an offline-pack sync, send document links to a download or an online viewer,
 * and fall back to a separate error WebView when a main-frame load fails. LightWebClient and
 * LightChromeClient drive the loading indicator, titles and error handling from WebView callbacks.
 * Methods marked @JavascriptInterface let page script call back through the "callnativemethod"
 * object. Lifecycle hooks forward page appear, disappear, resume and app state events to
 * LightJSBridge functions in the page, and shared fields such as mIsLoading, mErrorPage, mUrl and
 * the isSync/isSyncFinish pair tie these paths together.
 */
package com.wellebex.webgmu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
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
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.plugin.WellebexJSBridge;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.webgmu.Interface.DealShouldInterceptRequest;
import com.secidea.helper.NativeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {

    static {
        NativeHelper.a(WebGMUFragment.class, 1);
    }

    /**
     * Cookie string handed to startDownLoadFIile when a WebView download starts.
     */
    private String cookieStr;
    /**
     * Uri of the file a camera app is asked to write to; set by imageChoose and used by
     * onActivityResult as the upload result when the chooser returns no data of its own.
     */
    private Uri imageUri;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * pending upload callback receives the result.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private final static int PHOTO_REQUEST = 10001;
    private final static int VIDEO_REQUEST = 10002;//录制视频
    /**
     * Last URL seen starting to load; a start with a different URL resets the pull-refresh colour
     * and switch that page script may have changed for the previous page.
     */
    private String mCurNewUrl;
    private RelativeLayout linear;
    private LinearLayout linearPic;
    private LinearLayout linearmidline;
    private View gifimageView;// gmu加载页面的菊花

    /**
     * 显示错误页：单独的WebView加载errorPageUrl或沙箱中的error.html（桥接脚本由MyErrorPageWebViewClient注入），
     * 页面通过callnativemethod获取错误信息(getErrorInfo)或重新加载(reloadCurrentPage)
     * @param errCode 框架错误码，如20010200
     * @param httpErrorCode 系统或HTTP错误码
     * @param errMsg 错误描述
     */
    private void showErrorPage(final String errCode, final String httpErrorCode, final String errMsg) {
        LogUtils.d("WebGMUFragment", "showErrorPage errCode = " + errCode + ",httpErrorCode = " + httpErrorCode + ",errMsg = " + errMsg);
        // The error WebView is built and loaded only once; while it exists, later calls just make
        // it visible again. The bridge object captures the first failure's errCode, httpErrorCode
        // and errMsg, and these stay until loadUrl or reloadH5 drop mErrorPage.
        if (mErrorPage == null) {
            if (getActivity() == null) {
                return;
            }
            mErrorPage = new WebView(getActivity());
            mErrorPage.setVisibility(View.VISIBLE);

            // Integer.MIN_VALUE is what getStyleColor returns when no colour is configured. The
            // fallback is the main GMU's content backgroundColor, then opaque white; with no main
            // config at all the WebView keeps its default background.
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

            // JavaScript and DOM storage must be on for the bridge script injected by
            // MyErrorPageWebViewClient and for the callnativemethod calls below; text zoom is
            // pinned at 100 percent so the error page renders at its designed size.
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
                public void onReceivedTitle(final WebView webView, final String title) {
                    super.onReceivedTitle(webView, title);
                    // Page titles from the web content are applied only when no custom title is configured and
                    // the fragment is a page; preloaded fragments store the title without showing it.
                    if (!isUseCustomTitle && isPage()) {
                        if (!isPreLoad()) {
                            setTitle(title);
                        }
                        save2GmuConfig("title", title);
                    }
                }
            });
            // The error page gets its own small interface object under the same name the main
            // WebView uses, exposing only getErrorInfo and reloadCurrentPage. The error values it
            // returns are the final parameters captured by this anonymous class.
            mErrorPage.addJavascriptInterface(new Object() {

                /**
                 * Called from JavaScript on a background thread, so work is posted to the WebView's UI thread.
                 */
                @JavascriptInterface
                public void getErrorInfo(final String callbackId) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // GmuUtils builds the JSON from the three error values; the page
                            // receives it through LightJSBridge.callbackFromNative together with
                            // its callback id, which resolves the callback stored by the injected
                            // bridge's call().
                            final JSONObject errorInfoJSON = GmuUtils.getErrorInfoJSON(errCode, httpErrorCode, errMsg);
                            // evaluateJavascript exists from API 19; older devices run the same callback
                            // through a javascript: URL.
                            if (Build.VERSION.SDK_INT >= 19) {
                                if (mErrorPage != null) {
                                    // The callback id is inserted inside single quotes unescaped, so it must
                                    // not contain a quote character.
                                    mErrorPage.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")", null);
                                }
                            } else if (mErrorPage != null) {
                                mErrorPage.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")");
                            }
                        }
                    });
                }

                @JavascriptInterface
                public void reloadCurrentPage() {
                    // reloadH5 posts to the UI thread itself, hides and drops this error page,
                    // then reloads the start page or restarts the offline-pack sync.
                    reloadH5();
                }
            }, "callnativemethod");
            // The error page is added on top of the main WebView in the container; the main
            // WebView stays in place, so hiding the error page reveals it again.
            mContainerLayout.addView(mErrorPage);

            // Any pull-to-refresh or load-more in progress is ended, and the loading listener and
            // mIsLoading are cleared as for a finished page, so a failed load does not leave the
            // page marked as loading.
            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();

            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;
            }

            // Only the first failing URL is kept, so onRefresh retries that address rather than
            // whatever the WebView holds later.
            if (null == mFailingUrl) {
                mFailingUrl = mWebView.getUrl();
            }
            myWebViewClient.clearHistory();
            // Source of the error page: a configured mErrorPageUrl wins, then error.html under
            // AppConfig.QII_LOCAL_PATH; with neither, the error WebView stays blank but still
            // covers the content.
            String errorFilePath = AppConfig.QII_LOCAL_PATH + "error.html";
            if (!TextUtils.isEmpty(mErrorPageUrl)) {
                mErrorPage.loadUrl(mErrorPageUrl);
            } else if (new File(errorFilePath).exists()) {
                mErrorPage.loadUrl("file://" + errorFilePath);
            }
        } else {
            mErrorPage.setVisibility(View.VISIBLE);
        }
    }

    private boolean mIsModifyPullSwitch; // 是否修改过下拉刷新开关
    private String mAcceptType;
    private boolean mIsModifyPullBackgroundColor; // 是否修改过下拉刷新背景色
    private float pointY;
    private int mLastNetWorkStat = 0;//0是连接 1是断开

    /**
     * Manages the four badges in mRedPointView; created in onInitPage and then used by onVisible,
     * onInVisible and the add and remove button methods.
     */
    private RedPointerManager mRedPointerManager;
    private WellebexJSBridge mWellebexJSBridge;
    /**
     * Receiver wrapper for offline-pack sync results; created when a sync is needed and
     * unregistered in onDestroy.
     */
    private OfflineUpadteBroadcastManager offlineUpadteBroadcastManager;

    /**
     * State of the up to four custom title-bar buttons set by addLeftButton and addRightButton:
     * the unsuffixed fields belong to button 1 of each side and the "2" fields to button 2. A
     * non-null action overrides the button's view tag in the click handlers.
     */
    private Bitmap mCustomLeftButtonBitmap;
    private String mCustomLeftButtonTitle;
    private String mCustomLeftButtonAction;
    private Bitmap mCustomRightButtonBitmap;
    private String mCustomRightButtonTitle;
    private String mCustomRightButtonAction;
    private Bitmap mCustomLeftButtonBitmap2;
    private String mCustomLeftButtonTitle2;
    private String mCustomLeftButtonAction2;
    private Bitmap mCustomRightButtonBitmap2;
    private String mCustomRightButtonTitle2;
    private String mCustomRightButtonAction2;

    /**
     * Values written to mLastNetWorkStat by the network watcher set up in onInitPage.
     */
    private static final int NEWCONNECT = 0;
    private static final int DISCONNECT = 1;


    /**
     * Indexes used with RedPointerManager: 0 right button 1, 1 right button 2, 2 left button 1, 3
     * left button 2.
     */
    private BadgeRedView[] mRedPointView;//四个小红点

    private static int COLSECONSOLE = 1;
    private static int OPENCONSOLE = 2;

    /**
     * True while a loading indicator view is attached to mXPullRefreshView;
     * processPageStartedAnimation checks it so a second indicator is never added, and
     * processPageFinishedAnimation clears it.
     */
    private Boolean mLoadingShown = false;

    /**
     * Lets deviceready trigger onPageAppear on its first call only.
     */
    private boolean mIsFirstLoad = true;
    String mPreviewId;
    /**
     * Pending file-input callbacks from the WebView: the single-Uri form from the openFileChooser
     * overloads and the array form from onShowFileChooser. Each is answered once in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Set after scheme extras have been delivered once, so later schemeCallback runs do not hand
     * the same extras to the callbacks again.
     */
    private Boolean schemeflag = false;
    /**
     * Time of the last onPause in milliseconds; onResume and the foreground callback report the
     * elapsed time since it. It starts at 0, so a resume before any pause reports the full current
     * epoch time.
     */
    private long mResumePeriod = 0L;
    /**
     * Delay in milliseconds after which an offline page start removes a still-visible loading
     * indicator.
     */
    private int timeout = 1200;
    private int move = 0;
    private String mNetWorkType = "wifi";
    /**
     * isSync means the start page's virtual domain needs an offline-pack sync before loading;
     * isSyncFinish means that sync has reported a result. While isSync is true and isSyncFinish
     * false, loadUrl ignores every call.
     */
    private boolean isSync = false;
    private boolean isSyncFinish = false;

    // 需要注入页面的JS文件
    String[] mJsToInject = {"hsbridge.js", "console.js"};

    /**
     * Serves a request from a locally stored copy when H5ResourceUpdateSessionManager matches it
     * to a widget; returning null lets the WebView fetch it normally.
     */
    DealShouldInterceptRequest dealShouldInterceptRequest = new DealShouldInterceptRequest() {
        @Override
        public WebResourceResponse dealShouldInterceptRequest(WebView webView, String s) {
            WebResourceResponse response = null;
            LogUtils.d("WebResourceUpdateManager", "\n\n拦截到的地址==" + s);
            if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
                // Interception stays on unless the config sets asyncLoadEnabled to false; with no
                // config it is also on.
                boolean asyncLoadEnabled = mGmuConfig.getConfig().optBoolean("asyncLoadEnabled", true);
                if (!asyncLoadEnabled) {
                    return response;
                }
            }
            // 命中本地资源时直接返回本地文件
            String loclUrl = getLocalUrl(s);
            if (!TextUtils.isEmpty(loclUrl)) {
                // The query or fragment tail from getUrlExtraParam is appended to the local path
                // before the file check, and a hit is served as text/html in UTF-8 whatever the
                // file's real type.
                Uri mUri = Uri.parse(loclUrl + getUrlExtraParam(s));
                File file = new File(mUri.toString());
                if (file.exists()) {
                    try {
                        response = new WebResourceResponse("text/html", "UTF-8", new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }
    };

    /**
     * Main WebView client: drives the loading indicator and mIsLoading, applies web titles,
     * delivers app-jump data, routes errors to showErrorPage, and intercepts local resources, gmu
     * links and document links.
     */
    public class LightWebClient extends LightWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 无网的形势判断
            processPageStartedAnimation();
            // When offline, a one-shot Timer removes the indicator after timeout ms (1200) if it
            // is still shown. The TimerTask runs on the Timer's own thread, so the view change is
            // posted to the main looper.
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (mLoadingShown) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                };
                timer.schedule(timerTask, timeout);
            }

            // Loading is raised at every page start; onPageFinished, showErrorPage and an exit
            // message lower it again.
            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(true);
                }
                mIsLoading = true;
            }

            // The first start only records the URL; later starts with a different URL restore the
            // pull-refresh colour and switch, so changes made by one page's script do not carry
            // over to the next page.
            if (mCurNewUrl == null) {
                mCurNewUrl = mUrl;
            } else if (mCurNewUrl != null && !mCurNewUrl.equals(url)) { // 当前页面的另外一个地址被加载
                recoverBackgroundColor();
                recoverPulldonwRfreshSwitch();
                mCurNewUrl = url;
            }

        }

        @Override
        public void onPageFinished(final WebView view, String url) {

            super.onPageFinished(view, url);
            // A URL with '#' is treated as an in-page route and reported through onMessage with id
            // onSinglePageFinished.
            if (url.contains("#")) {
                onMessage("onSinglePageFinished", url);
            }

            // onPageAppear is sent after the first finished load only; later appearances come from
            // onVisible and deviceready.
            if (isloadViewAppear) {
                notityPageAppear();
                isloadViewAppear = false;
            }
            // A local broadcast with action LIGHTVIEV_PREVIEW_COMPLETE goes out after every
            // finished page.
            Intent complete = new Intent();
            complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(complete);
            //页面加载结束后
            processPageFinishedAnimation();
            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;
            }
            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();
            // 当WEB页面没有提供自定义标题时，优先使用WEB上的标题
            WebView webView = mWebView;
            String titleNameString = webView.getTitle();
            if (!isUseCustomTitle) {
                if (webView.getUrl() != null && !TextUtils.isEmpty(titleNameString) && !webView.getUrl().contains(titleNameString) && !isUseCustomTitle && isPage()) {
                    if (!isPreLoad()) {
                        setTitle(titleNameString);
                    }
                    save2GmuConfig("title", titleNameString);
                }
                fetchSubtitle();
            }

            //加载完成后处理从其他APP跳转过来携带的数据
            if(getActivity() != null && !getActivity().isFinishing()){
                // App-jump data is stored as a key name under "urlSchemeKey" and its value under
                // that name; e.g. urlSchemeKey=orderId and orderId=42 becomes {"orderId":"42"} for
                // LightJSBridge.onAppJump. Both entries are removed before the delayed call, so
                // onVisible cannot deliver the same data again.
                final SharedPreferences sp = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                final String urlSchemekey = sp.getString("urlSchemeKey", "");
                if (!TextUtils.isEmpty(urlSchemekey)) {
                    final JSONObject jsonob = new JSONObject();
                    try {
                        String urlSchemeData = sp.getString(urlSchemekey, "");
                        jsonob.put(urlSchemekey, urlSchemeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(urlSchemekey);
                    editor.apply();
                    // The call waits 1000 ms after the page finishes; the try/catch in the script
                    // keeps pages without onAppJump from raising an error.
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String jscontent = "try{LightJSBridge.onAppJump(" + jsonob.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.evaluateJavascript(jscontent, null);
                            } else {
                                mWebView.loadUrl("javascript:"+jscontent);
                            }
                        }
                    },1000);
                }
            }
            //处理appjump在load完成后的跳转
            schemeCallback();



        }

        /**
         * Handles failures of the main frame and of any request whose URL ends in /app.js; other
         * subresource errors are ignored.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            int errorCode = error.getErrorCode();
            //判断是否是主页面或app.js
            if (request.isForMainFrame() || request.getUrl().toString().endsWith("/app.js")) {
                LogUtils.e("HSLight", "HLERROR-web-20010200, URL = "+request.getUrl()+",errorCode = " + error.getErrorCode() + ",errorMsg = " + error.getDescription());
                showErrorPage("20010200", String.valueOf(error.getErrorCode()), String.valueOf(error.getDescription()));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On M and later the platform's default new-style callback forwards main-frame errors
            // to this deprecated one, so the version check keeps such errors from reaching
            // showErrorPage twice; below M only this method is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // errorType :20010200:网络请求错误 20010201：解析出来的URL为null
                LogUtils.e("HSLight", "HLERROR-web-20010200, URL = "+failingUrl+",errorCode = " + errorCode + ",errorMsg = " + description);
                showErrorPage("20010200", String.valueOf(errorCode), description);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only main-frame HTTP errors show the error page; e.g. a 404 for the document passes
            // "404" and the reason phrase, while a 404 for an image is ignored.
            if (request.isForMainFrame()) {
                LogUtils.e("HSLight", "HLERROR-web-20010200,URL="+request.getUrl()+",errorCode = " + errorResponse.getStatusCode() + ",errorMsg = " + errorResponse.getReasonPhrase());
                showErrorPage("20010200", String.valueOf(errorResponse.getStatusCode()), errorResponse.getReasonPhrase());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.startsWith("LightResource") || url.startsWith("lightresource")) {
                try {
                    String filePath = GmuUtils.getSandBoxPathNoSlash() + "/commonFile/" + url.substring(url.indexOf("//") + 1);
                    File file = new File(filePath);
                    String basePath = new File(GmuUtils.getSandBoxPathNoSlash() + "/commonFile").getCanonicalPath();
                    if (file.getCanonicalPath().startsWith(basePath + File.separator) && file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", fis);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (isVideoUrl(url)) {
                //设置视频播放是横屏还是竖屏
                setIsRequestOrientation(url);
            }
            // Video URLs are only inspected to set orientation; the request itself still gets the
            // default handling.
            return super.shouldInterceptRequest(view, url);
        }


        private boolean isVideoUrl(String url) {
            String videoTypes[] = {".mp4", ".flv", ".avi", ".3gp", ".avi", ".webm",
                    ".ts", ".ogv", ".m3u8", ".asf", ".wmv", ".rm", ".rmvb", ".mov", ".mkv", ".swf"};
            String videoParamString = "";
            if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
                int index = url.indexOf("?");
                if (index > 0){
                    videoParamString = url.substring(index);
                    url = url.substring(0, index);
                }

            }
            for (String video : videoTypes) {
                if (url!=null&&url.toLowerCase().endsWith(video) || videoParamString.toLowerCase().contains(video)) {
                    return true;
                }
            }
            return false;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            if (url != null && url.startsWith("gmu://")) {
                //打开gmu
                GmuManager.getInstance().openGmu(getActivity(), url);
                return true;
            } else if (url.toLowerCase().endsWith(".pdf") || url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".docx") || url.toLowerCase().endsWith(".xls") || url.toLowerCase().endsWith(".xlsx") || url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg") || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".gif")) {
                if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
                    ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).donwloadFile(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(webview, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On a debuggable build an SSL error cancels the load; otherwise, or when the package
            // info cannot be read, the decision is left to the parent client.
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.e("dev_a", "onReceivedSslError");
                    handler.cancel();
                }
                else {
                    super.onReceivedSslError(view, handler, error);
                }

            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }
        }


    }

    /**
     * Client for the error WebView: shows the same loading indicator as the main page and, once
     * the error page has loaded, injects the bridge script and an optional remote script.
     */
    private class MyErrorPageWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();
            // Same offline timeout as in LightWebClient.onPageStarted, so the indicator does not
            // stay up while offline.
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (mLoadingShown) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                };
                timer.schedule(timerTask, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            processPageFinishedAnimation();
            try {
                // 向错误页注入桥接脚本
                if (mGmuConfig.getConfig() == null || !mGmuConfig.getConfig().has("injectHybridJs") || mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
                    for (int i = 0; i < mJsToInject.length; i++) {
                        String scriptStr = "";
                        // console.js is injected only with enableConsole true; otherwise scriptStr
                        // stays empty and an empty script is evaluated.
                        if (mJsToInject[i].equals("console.js") && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                            scriptStr = JSFileConstants.Console;
                        } else if (mJsToInject[i].equals("hsbridge.js")) {
                            // The inline bridge defines LightJSBridge with a callback table keyed
                            // by ids such as "hsbcb_1", forwards pull-refresh and reload calls to
                            // callnativemethod, and fires a deviceready event. It returns early
                            // when LightJSBridge already exists, so a second injection does
                            // nothing.
                            scriptStr = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(scriptStr, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + scriptStr);
                        }
                    }
                }
                // 注入入参中配置的远程脚本
                if ((mGmuConfig.getConfig() == null || !mGmuConfig.getConfig().has("enableInjectRemoteScript") || mGmuConfig.getConfig().getBoolean("enableInjectRemoteScript"))
                        && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("append_script")) {
                    String jsFromServer = "var newscript = document.createElement(\"script\");";
                    jsFromServer = jsFromServer + "newscript.src=\"" + mGmuConfig.getInputParams().optString("append_script") + "\";";
                    jsFromServer = jsFromServer + "document.body.appendChild(newscript);";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mErrorPage.evaluateJavascript(jsFromServer, null);
                    } else {
                        mErrorPage.loadUrl("javascript:" + jsFromServer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles WebView downloads: http(s) URLs are downloaded with a file name taken from
     * Content-Disposition or the URL path; other schemes only show a toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d("dev_b", "url = " + url);
            if (url.startsWith("http")) {
                // The finish listener removes the loading indicator when the download completes.
                setDownLoadFinishListener(new CommonWebFragment.DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });
                String filename = contentDisposition;
                try {
                    // 从Content-Disposition中解析文件名
                    if (!TextUtils.isEmpty(filename)) {
                        // The header is URL-decoded, split on ';', and every part containing
                        // "filename" is parsed, the last one winning. For filename*=UTF-8''a.pdf
                        // the text after the second quote is taken ("a.pdf"); for filename="b.pdf"
                        // the text after the last '=' with quotes removed ("b.pdf").
                        filename = URLDecoder.decode(filename, "UTF-8");
                        String[] strArrs = filename.split(";");
                        int size = strArrs.length;
                        for (int i = 0; i < size; i++) {
                            if (strArrs[i].contains("filename")) {
                                if (strArrs[i].contains("*=")) {
                                    filename = strArrs[i].split("'")[2];
                                } else {
                                    filename = strArrs[i].substring(strArrs[i].lastIndexOf("=") + 1).replace("\"", "");
                                }
                            }
                        }
                    }
                    Uri uri = Uri.parse(url);
                    // Without a name from the header, the last path segment of the URL is used,
                    // e.g. "/files/c.zip" gives "c.zip"; a header name is cut to its part after
                    // the last '/'.
                    if (TextUtils.isEmpty(filename)) {
                        filename = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                    } else {
                        filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                    }
                    startDownLoadFIile(cookieStr, url, filename);
                } catch (Exception e) {
                    e.printStackTrace();
                    processPageFinishedAnimation();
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
     * Chrome client for the main WebView: file chooser, fullscreen video, console and alert
     * capture, titles and geolocation prompts.
     */
    class LightChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        /**
         * The openFileChooser overloads are the callbacks older WebViews use for file inputs; each
         * stores the single-Uri callback, and the accept type when given, then opens the chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            mAcceptType = acceptType;
            openImageChooserActivity();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            mAcceptType = acceptType;
            openImageChooserActivity();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Fullscreen content is added to webgmuContentLayout, while the pull-refresh view,
            // header and fill view are hidden, the tab bar status is set to 0 and immersive mode
            // is turned on. Landscape is requested when isVideoRqOrientation was set from the
            // video size.
            mCustomView = view;
            mCustomView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // 添加在webgmuContentLayout下,便于全屏

            webgmuContentLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mXPullRefreshView.setVisibility(View.GONE);
            setImmersiveMode(true);
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(0);
            }
            getHeader().setVisibility(View.GONE);
            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if (isVideoRqOrientation)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The steps undo onShowCustomView: immersive mode is turned off only when statusBar is
            // 0 and the header returns only when titlebarStatus is 0, so pages configured without
            // them stay that way; orientation is set back to portrait.
            if (getActivity() == null) return;
            mXPullRefreshView.setVisibility(View.VISIBLE);
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mCustomView.setVisibility(View.GONE);
            webgmuContentLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;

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
            if (isVideoRqOrientation)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The array callback is stored for onActivityResult, and returning true tells the
            // WebView the request is handled here; only the first accept type is kept.
            uploadMessageAboveL = filePathCallback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes().length > 0) {
                mAcceptType = fileChooserParams.getAcceptTypes()[0];
            }
            //上传相片
            openImageChooserActivity();
            return true;

        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            try {
                if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message()) && consoleMessage.messageLevel().toString().equals("ERROR")) {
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
                        jsonObj.put("type", "crash");
                    } catch (Exception e) {
                        LogUtils.e("WebGMUFragment", e.getMessage());
                    }
                }
                // Every console message with a level is copied to the preview log when a preview
                // log manager exists: LOG, INFO and unknown levels map to info, WARNING to warn,
                // DEBUG and TIP to debug, ERROR to error.
                if (HybridCore.getAppPreviewLogManager() != null && consoleMessage != null && consoleMessage.messageLevel() != null) {
                    String level;
                    if (consoleMessage.messageLevel().toString().equals("LOG")) {
                        level = "info";
                    } else if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                        level = "error";
                    } else if (consoleMessage.messageLevel().toString().equals("INFO")) {
                        level = "info";
                    } else if (consoleMessage.messageLevel().toString().equals("WARNING")) {
                        level = "warn";
                    } else if (consoleMessage.messageLevel().toString().equals("DEBUG")) {
                        level = "debug";
                    } else if (consoleMessage.messageLevel().toString().equals("TIP")) {
                        level = "debug";
                    } else {
                        level = "info";
                    }
                    HybridCore.getAppPreviewLogManager().saveLog(level, consoleMessage.message(), consoleMessage.sourceId(), "" + System.currentTimeMillis());
                }
                // With enableConsole on, LOG and ERROR messages are appended to a JSON array
                // string in the webconsole preferences: a stored "[A]" loses its closing bracket
                // and becomes "[A,B]", and an empty store starts as "[B]".
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    String consolelog = "";
                    if (consoleMessage.messageLevel().toString().equals("LOG")) {
                        consolelog = "{\"level\":\"INFO\",\"log\":\"" + consoleMessage.message() + "\"}";
                    } else if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                        consolelog = "{\"level\":\"" + consoleMessage.messageLevel() + "\",\"log\":\"" + consoleMessage.message() + "\"}";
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
                // flagAlert turns the next alert into a log entry: the text is appended to the
                // webconsole array, sent to the static plugin callback as
                // {"result":[{"level":"INFO","log":text}]}, and true is returned so no dialog
                // appears. The flag then resets, so only one alert is captured.
                if (flagAlert) {
                    String consolelog = "{\"level\":\"INFO\",\"log\":\"" + message + "\"}";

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
            // The alert is confirmed in both branches, so script waiting on it continues.
            result.confirm();
            if (flagAlert) {
                flagAlert = false;
                return true;
            }
            return false;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // 当WEB页面没有提供自定义标题时，优先使用WEB上的标题
            if (!isUseCustomTitle && isPage()) {
                if (!isPreLoad()) {
                    setTitle(title);
                }
                save2GmuConfig("title", title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            // From M on, a missing fine-location permission is requested first, and the prompt is
            // answered by WebGmuActivity.askGeolocation only after it is granted; on refusal
            // nothing answers the callback here. With the permission already held, or below M,
            // askGeolocation is called directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    PermissionsHelper.checkPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), permissions, new PermissionCallBack() {
                        @Override
                        public void onFailed(Bundle result) {

                        }

                        @Override
                        public void onSucessed(Bundle result) {
                            WebGmuActivity.askGeolocation(getActivity(), origin, callback);
                        }
                    });
                }else {
                    WebGmuActivity.askGeolocation(getActivity(), origin, callback);
                }

            }else {
                WebGmuActivity.askGeolocation(getActivity(), origin, callback);
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    private JSONObject mPerformanceResult = null;
    /**
     * True when the last probed video is wider than tall; onShowCustomView then requests landscape
     * and onHideCustomView portrait.
     */
    private boolean isVideoRqOrientation = true;
    private float videoWidth = 0f,videoHeight = 0f;
    /**
     * Probes a video's size with MediaPlayer only until a width and height above zero have been
     * stored; after that no further probe is made and the stored size decides. If MediaPlayer
     * cannot open the URL the size stays 0 and the flag becomes false. The player is released in
     * every case, and the method is synchronized because shouldInterceptRequest calls it from a
     * WebView background thread.
     */
    private synchronized void setIsRequestOrientation(String url) {
        if (!(videoWidth > 0 && videoHeight > 0)) {
            MediaPlayer mediaPlayer = null;
            try {
                mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(url));
                if (mediaPlayer != null) {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                }
            } catch (Exception e) {
                LogUtils.i("WebGMUFragment","该格式视频不支持");
            } finally {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            if (videoWidth > videoHeight) {
                isVideoRqOrientation = true;
            } else {
                isVideoRqOrientation = false;
            }
        }
    }


    /**
     * Hands data from an external app launch to the SchemeUtils callbacks. It runs only when the
     * gmu preferences hold a "fromscheme" entry and waits 1000 ms on a Handler of the calling
     * thread, which is the UI thread for onPageFinished and onVisible.
     */
    private void schemeCallback() {
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        final SharedPreferences sp = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
        String fromscheme =  sp.getString("fromscheme", "");
        if (TextUtils.isEmpty(fromscheme)) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SchemeUtils.getmCallBackList() != null) {
                    // A URL held in HybridCore memory config goes to every callback with null
                    // extras and is then cleared; scheme extras from AppConfig go to every
                    // callback once per fragment, guarded by schemeflag. The fromscheme entry is
                    // removed only when a callback list exists.
                    String url = HybridCore.getInstance().readMemoryConfig("url");
                    JSONObject JsonObject = AppConfig.getSchemeExtras();
                    if (!TextUtils.isEmpty(url)) {
                        int size = SchemeUtils.getmCallBackList().size();
                        for (int i = 0; i < size; i++) {
                            SchemeUtils.getmCallBackList().get(i).onResult(url, null);
                        }
                        HybridCore.getInstance().writeMemoryConfig("url", "");
                    }
                    if (JsonObject != null) {
                        if (!schemeflag) {
                            schemeflag = true;
                            int size = SchemeUtils.getmCallBackList().size();
                            for (int i = 0; i < size; i++) {
                                SchemeUtils.getmCallBackList().get(i).onResult(url, JsonObject);
                            }
                        }
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("fromscheme");
                    editor.apply();
                }
            }
        }, 1000);
    }

	/**
	 * True while the start page is a virtual-host URL whose domain is marked for sync and no sync
	 * result has arrived yet. As a side effect it stores that domain's flag in isSync; any other
	 * start page returns false without touching isSync.
	 */
	private boolean needSyncLoad(){
		String url = mGmuConfig.getInputParams().optString("startPage");
		if(url.contains("vhost.light.com")){
			String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
			isSync = H5OfflinePackManager.isSync(domain);
			if(!isSyncFinish && isSync){
				return true;
			}
		}
		return false;
	}

    private boolean isloadViewAppear = true;//加载的时候，不执行回调onpageAppear

    /**
     * A search-style header is built from searchJsonObject when one exists; otherwise the default
     * title view is restored.
     */
    private void dealCustomTitleView(JSONObject searchJsonObject) {
        if (searchJsonObject != null) {
            if (getHeader() != null) {
                initCustomSearchHeader(searchJsonObject, null); // 目前不需要回调
            }
        } else {
            // 恢复默认标题栏
            if (getHeader() != null) {
                getHeader().recoverDefaultTitleView();
            }
        }

    }

    /**
     * Returns the local copy matched for a URL, or null. Whenever the URL maps to a widget, an
     * update task for that widget is started, whether or not a local file matched.
     */
    private String getLocalUrl(String url) {
        String widgetID = H5ResourceUpdateSessionManager.getInstance().getWidgetIDFromMatchedURI(url);
        if (!TextUtils.isEmpty(widgetID)) {
            String matchedUrlFromLoaclFiles = H5ResourceUpdateSessionManager.getInstance().getMatchedUrlFromLoaclFiles(widgetID, url);
            if (!TextUtils.isEmpty(matchedUrlFromLoaclFiles)) {
                H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
                return matchedUrlFromLoaclFiles;
            }
            H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
        }
        return null;
    }

    /**
     * Returns "" unless the URL has '?' or '#' and contains ".html"; then it returns the text from
     * three characters past the start of the first ".html" match to the end.
     */
    private String getUrlExtraParam(String url) {
        String extraParams = "";
        if (url.contains("?") || url.contains("#")) {
            int firstHtmlTagPosition = url.indexOf(".html");
            if (firstHtmlTagPosition != -1) {
                extraParams = url.substring(firstHtmlTagPosition + 3, url.length());
            }
        }
        return extraParams;
    }

    // 埋点：记录标题栏按钮的点击
    private void informationCollect(String actionString, String position) {
        try {
            if (InformationCollection.getInstance() != null) {
                HashMap<String, String> eventObject = new HashMap<>();
                eventObject.put("position", position);
                if (actionString != null && actionString.startsWith("http")) {
                    eventObject.put("startpage", actionString);
                    InformationCollection.getInstance().sendEvent("enter_web_external", eventObject);
                } else {
                    URI uri = URI.create(actionString);
                    String gmuName = uri.getAuthority();
                    String gmuPageId = uri.getFragment();
                    if (gmuPageId != null && !TextUtils.isEmpty(gmuPageId)) {
                        InformationCollection.getInstance().sendEvent("enter_" + gmuName + "_" + gmuPageId, eventObject);
                    } else {
                        InformationCollection.getInstance().sendEvent("enter_" + gmuName, eventObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading indicator over the content unless the config sets disableShowLoading to
     * "true". The mLoadingShown flag keeps at most one indicator attached, and only
     * processPageFinishedAnimation clears it.
     */
    protected void processPageStartedAnimation() {
        //判断gmu中的设置如果有：则显示加载条 没有：不显示
        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableShowLoading") && mGmuConfig.getConfig().optString("disableShowLoading").equals("true")) {
            return;
        }
        //加载条防止重复添加进来多个
        if (mLoadingShown || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mLoadingShown == false) {
            mLoadingShown = true;
        } else {
            return;
        }

        // preload_icon names a file in the sandbox gmu/gmu_icon directory, falling back to the
        // same name in the assets; if neither exists, the default animated indicator is shown
        // instead.
        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")) {
            //所有的gif图片、图片都在gmu_icon目录下面
            String gifPath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
            File file = new File(gifPath);
            if (!file.exists()) {
                String path = GmuUtils.constructAssetName("gmu/gmu_icon");
                gifPath = "file:///android_asset/" + path + "/" + mGmuConfig.getConfig().optString("preload_icon");
                if (!GmuUtils.assetExists(path, mGmuConfig.getConfig().optString("preload_icon"))) {
                    //找不到资源 显示默认的gif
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
                // .gif files play in a GmuGifView; other images are decoded and, when either side
                // reaches 50 dp, scaled to 50 dp wide with the aspect ratio kept. E.g. with 50 dp
                // = 150 px, a 300×120 image becomes 150×60, while a 40×40 px image keeps its size.
                if (gifPath.toLowerCase().endsWith(".gif")) {
                    gifimageView = new GmuGifView(getActivity());
                    param = ((GmuGifView) gifimageView).setImage(inputReader);
                } else {
                    gifimageView = new ImageView(getActivity());
                    Bitmap image = BitmapFactory.decodeStream(inputReader);
                    if (image != null) {
                        int originalWidth = image.getWidth();
                        int originalHeight = image.getHeight();
                        int width = originalWidth;
                        int height = originalHeight;
                        int baseValue = GmuUtils.dip2px(getContext(), 50);
                        if (originalWidth < baseValue && originalHeight < baseValue) {

                        } else {
                            width = baseValue;
                            height = (int) (((float) originalHeight / (float) originalWidth) * baseValue);
                        }
                        param = new FrameLayout.LayoutParams(width, height);
                    }
                }
                // When decoding fails, param stays null and the view is added without its own
                // layout parameters.
                if (param != null) {
                    param.gravity = Gravity.CENTER;
                    gifimageView.setLayoutParams(param);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            mXPullRefreshView.addView(gifimageView);
        } else {
            //显示默认的gif
            processPageShowDefaultAnimation();
        }
    }

    //页面加载结束后
    private void processPageFinishedAnimation() {
        //页面加载结束后加载条赋值为false
        mLoadingShown = false;
        // Can be called when no indicator is shown: it only removes a view that exists, and always
        // resets mLoadingShown.
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }

    //显示默认的gif
    private void processPageShowDefaultAnimation() {
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams param = null;
        // The default indicator is a 30 dp square, centred, playing the bundled loading animation.
        param = new FrameLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), (int) (30 * getResources().getDisplayMetrics().density));
        param.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(param);
        ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    /**
     * Returns mUrl when already set; otherwise builds the URL from the startPage input parameter
     * through composeUrl, registers the input display adapter and caches the result in mUrl.
     * Returns null when there are no input parameters or composeUrl yields null.
     */
    private String prurl() {
        String url = null;
        if (!TextUtils.isEmpty(mUrl)) {
            url = mUrl;
        } else {
            if (mInputParam == null)
                return null;
            String startPage = mInputParam.optString("startPage");
            //在显示之前就构造URL
            url = mWebView.composeUrl(startPage, mGmuConfig);
            if (url != null) {
                //注册下加载的页面
                registerInputDisplayAdapter();
                //判断url不为空直接赋值
                mUrl = url;
            }
        }
        return url;
    }
	
	/**
	 * When true, the next JavaScript alert is captured as a log entry instead of shown; onJsAlert
	 * resets it.
	 */
	private Boolean flagAlert = false;

    private void take() {


        PackageManager pm = HybridCore.getInstance().getContext().getPackageManager();
        if (!(PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", HybridCore.getInstance().getContext().getPackageName()))){
            String[] permissions =
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
            PermissionsHelper.checkPermission(getActivity(), permissions, new PermissionCallBack() {
                @Override
                public void onFailed(Bundle result) {
                    //提示用户开启拍摄权限
                    Toast.makeText(getActivity(), "缺少相机权限!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSucessed(Bundle result) {
                    //根据mAcceptType 进行调用
                    if ("video/*".equals(mAcceptType)) {
                        recordVideo();
                    }
                }
            });
        }else {
            //根据mAcceptType 进行调用
            if ("video/*".equals(mAcceptType)) {
                recordVideo();
            }
        }



    }

    /**
     * Starts the system camera with imageUri as its output. From N on the read grant flag is
     * added, and nothing starts when activity is null.
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intentCamera = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (activity != null) {
            activity.startActivityForResult(intentCamera, requestCode);
        }
    }

    /**
     * Checks the camera permission against the app context through PackageManager, without
     * prompting.
     */
    private boolean checkCameraPermission(){
        PackageManager pm = HybridCore.getInstance().getContext().getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", HybridCore.getInstance().getContext().getPackageName()));
        return permission;

    }

    private void openImageChooserActivity() {
        if (!checkCameraPermission()){
            String[] permissions =
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
            PermissionsHelper.checkPermission(getActivity(), permissions, new PermissionCallBack() {
                @Override
                public void onFailed(Bundle result) {
                    //提示用户开启拍摄权限
                    Toast.makeText(getActivity(), "缺少相机权限!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSucessed(Bundle result) {
                    if ("video/*".equals(mAcceptType)) {
                        recordVideo();
                    } else {
                        imageChoose();
                    }
                }
            });
        }else {
            //根据mAcceptType 进行调用
            if ("video/*".equals(mAcceptType)) {
                recordVideo();
            } else {
                imageChoose();
            }
        }

    }

    /**
     * The camera output path is Pictures/miniweb/IMG_<millis>.jpg in public storage; its Uri is
     * kept in imageUri for onActivityResult.
     */
    private void imageChoose() {
        //create a file directory
        String imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "miniweb";
        // create a storage directory if it does not exist

        File fileDirectory = new File(imageStorageDir);

        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        //create our capture image file path and name

        File file = new File(imageStorageDir + File.separator + "IMG_"

                + System.currentTimeMillis() + ".jpg");


        imageUri = Uri.fromFile(file);


        // get all intent for select images from gallery, Camera for take pictures from camera

        List<Intent> cameraIntents = new ArrayList<Intent>();

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final PackageManager packageManager = getActivity().getPackageManager();

        // One explicit camera intent per installed camera app, each told to write to imageUri, is
        // offered next to the GET_CONTENT picker for any type; from N on each gets the read grant
        // flag.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) //android 7.0以上特殊处理
            {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntents.add(i);
        }

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        final Intent chooserIntent = Intent.createChooser(intent, "Image Chooser");
        //添加相机选项
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);


    }

    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the camera for high quality, and the duration limit is 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For the file chooser, a result without data falls back to imageUri, which covers camera
        // apps that write to the given output and return no Uri. The array callback is answered by
        // onActivityResultAboveL instead.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result == null) {
                result = imageUri;
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // A photo result is passed on as the returned data, or null when there is none.
        if (requestCode == PHOTO_REQUEST) {
            if ((uploadMessage != null || uploadMessageAboveL != null)) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == VIDEO_REQUEST) {
            // Video results: the array callback gets [uri] on success with data and an empty array
            // otherwise; the single callback gets the uri or Uri.EMPTY. Both are cleared after
            // answering.
            Uri result = null;
            if (uploadMessage != null || uploadMessageAboveL != null) {
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (uploadMessageAboveL != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (result == null) {
                            uploadMessageAboveL.onReceiveValue(new Uri[]{});
                            uploadMessageAboveL = null;
                        } else {
                            uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                            uploadMessageAboveL = null;
                        }
                    } else {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{});
                        uploadMessageAboveL = null;
                    }
                } else if (uploadMessage != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (result == null) {
                            uploadMessage.onReceiveValue(Uri.EMPTY);
                            uploadMessage = null;
                        } else {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }
                    } else {
                        uploadMessage.onReceiveValue(Uri.EMPTY);
                        uploadMessage = null;
                    }
                }
            }
        }
    }

    /**
     * Builds the Uri array for the array callback. On success, clip items are collected first, a
     * data string then replaces them with one Uri, and without a data string a set imageUri
     * replaces them; a cancel answers null. The callback is cleared afterwards so the next request
     * starts clean.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == PHOTO_REQUEST) && uploadMessageAboveL != null) {
            Uri[] results = null;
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
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                    else {
                        if (imageUri != null) {
                            results = new Uri[]{Uri.parse(imageUri.toString())};
                        }
                    }
                } else {
                    if (imageUri != null) {
                        results = new Uri[]{Uri.parse(imageUri.toString())};
                    }
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateContentView(inflater, container, savedInstanceState);			//加载插进去的单单是content

        try {
            // When the start page needs an offline-pack sync, the loading indicator is shown, the
            // sync receiver is registered and the update is requested; the page load then waits
            // for mSyncOfflinePackReceiver. Any error here is only logged.
            String url = mGmuConfig.getInputParams().optString("startPage");
            String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
            if (needSyncLoad()) {
                processPageStartedAnimation();
                //加载H5离线包文件
                offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(getContext(), mSyncOfflinePackReceiver);
                offlineUpadteBroadcastManager.registerReceiver();
                GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(getActivity(), domain);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cookies are accepted globally and, from Lollipop, third-party cookies are also accepted
        // for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        mRedPointView = new BadgeRedView[4];
        // The WebView is tagged with the page id, and this fragment is exposed to script as
        // callnativemethod.
        mWebView.setTag(mPageId);
        mWebView.setWebChromeClient(new LightChromeClient());
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.addJavascriptInterface(this, "callnativemethod");

        //根据配置和网络状态设置缓存策略：disableWebCache 为true时不使用缓存，无网时优先使用缓存
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            if (mGmuConfig.getConfig().optBoolean("disableWebCache", false)) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else if (NetworkManager.getInstance().isNetworkConnected()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // observeScreenShot decides whether onVisible starts a screenshot listener.
            if (mGmuConfig.getConfig().optBoolean("observeScreenShot", false)) {
                observeScreenShot = true;
            } else {
                observeScreenShot = false;
            }
        } else if (NetworkManager.getInstance().isNetworkConnected()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, as the platform
            // defines that mode.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        // The back key is handled on key-up only and routed through onBackButtonClicked, so the
        // page's pageShouldBack decides; the event is consumed even when there is no header.
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    return true;
                }

                return false;
            }
        });

        // Same background rules as for the error page, but without the white fallback.
        if (mGmuConfig != null && (mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE)) {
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

        setAPPStateListener();
        return layout;
    }


    /**
     * Static, so shared by all instances: set through setPluginCallback and cleared by any
     * instance's onDestroy. onJsAlert sends captured alerts to it.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * Tells the page which tab index is being left before a tab change, then returns false.
     */
    FragmentGroup.ITabBarCallback mTabBarCallback = new FragmentGroup.ITabBarCallback() {
        @Override
        public void afterTabChanged(FragmentGroup fragmentGroup) {
        }

        @Override
        public boolean beforeTabChange(int lastId, int currentId) {
            if (mWebView != null) {
                JSONObject param = new JSONObject();
                try {
                    param.put("index", lastId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The leading "javascript:" parses as a statement label under evaluateJavascript,
                // so one string works for both paths.
                String jscontent = "javascript:try{LightJSBridge.onTabBarClick(" + param.toString() + ");}catch(e){}";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(jscontent, null);
                } else {
                    mWebView.loadUrl(jscontent);
                }
            }
            return false;
        }
    };

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Registers app foreground and background hooks with the hosting PageBaseActivity under this
     * fragment's hash code; onDestroy removes them with the same key. Entering the foreground
     * reports the milliseconds since the last onPause.
     */
    private void setAPPStateListener() {
        if (getActivity() instanceof PageBaseActivity) {
            ((PageBaseActivity) getActivity()).setAPPStateListener(this.hashCode(), new IAPPStateListener() {

                @Override
                public void onEnterForeground() {
                    //进入前台
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:try{ LightJSBridge.AppWillEnterForeground("
                                + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
                    }
                }

                @Override
                public void onAPPEnterBackground() {
                    //进入后台
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}");
                    }
                }
            });
        }
    }

    /**
     * Receives the offline-pack sync result as an int extra keyed by the start page's virtual
     * domain: 1 and -1 end the wait, other values, including a missing extra read as 0, are
     * ignored. isSyncFinish is set before loading so that loadUrl's sync guard lets the load
     * through, and it also makes a second result a no-op.
     */
    private BroadcastReceiver mSyncOfflinePackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = mGmuConfig.getInputParams().optString("startPage");
            String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
            int result = intent.getIntExtra(domain, 0);
            if(result == 1 || result == -1){
                if(isSyncFinish){
                    return;
                }
                isSyncFinish = true;
                //更新成功或者失败，都直接加载页面
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processPageFinishedAnimation();
                        // mUrl is cleared so prurl rebuilds it from startPage instead of returning
                        // the earlier value.
                        mUrl = null;
                        loadUrl(prurl());
                        // When GmuUtils.isFlodingScreen() is true, a forced reload follows the
                        // load.
                        if(GmuUtils.isFlodingScreen()){
                            mWebView.loadUrl("javascript:"+"window.location.reload( true )");
                        }
                    }
                });
            }
        }
    };

	/**
	 * Returns the current URL's query as a map: "a?x=1&y" gives x="1" and y="", with values
	 * URL-decoded; in "k=a=b" only "a" is kept. A URL without '?' gives an empty map.
	 */
	@Override
	public Map<String, String> outputParams() {
		Map<String, String> map = new HashMap<String, String>();
		String url = getWebView().getUrl();
		String[] urlstr = url.split("\\?");
		if (urlstr.length > 1) {
			String[] items = urlstr[1].split("&");
    		for (String str : items) {
    			String[] keyval = str.split("=");
    			if (keyval.length > 1) {
    				map.put(keyval[0], URLDecoder.decode(keyval[1]));
    			}
    			else {
    				map.put(keyval[0], "");
    			}
    		}
		}
		return map;
	}

    @Override
    public String parseUrlfromGmu() {
        // Returns "" while a sync is pending so the first load waits; loadUrl returns early for an
        // empty URL in that state instead of showing the error page.
        return needSyncLoad() ? "" : super.parseUrlfromGmu();
    }

    /**
     * Called by the page's bridge when it is ready; only the first call sends onPageAppear.
     */
    @JavascriptInterface
    public void deviceready(String deviceready) {
        final String messageString = deviceready;
        LogUtils.d("webGmuFragment", "deviceready=" + messageString);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstLoad) { // 第一次调用前端onPageAppear方法
                    mIsFirstLoad = false;
					notityPageAppear();
                }
            }
        });
    }

    @JavascriptInterface
    public void enablePulldownRefresh(String on) {
        final String messageString = on;
        LogUtils.d("webGmuFragment", "enablePulldownRefresh=" + messageString);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(messageString)) {
                    setPullRefreshSwitch(true);
                } else if ("false".equals(messageString)) {
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void setPulldownRefreshBGColor(String color) {
        final String messageString = color;
        LogUtils.d("webGmuFragment", "setPulldownRefreshBGColor=" + messageString);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setPullBackgroundColor(messageString);
            }
        });

    }

    @JavascriptInterface
    public void stopPulldownRefresh() {
        LogUtils.d("webGmuFragment", "stopPulldownRefresh=");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    @JavascriptInterface
    public void setSubtitle(final String subtitle) {
        // 前端未定义副标题时会传入'undefined'或'null'，此时不做处理
        if ("undefined".equals(subtitle) || "null".equals(subtitle) || TextUtils.isEmpty(subtitle)) {
            return;
        }
        // The header is updated through its own UI queue, since JavaScript calls arrive on another
        // thread.
        getHeader().post(new Runnable() {

            @Override
            public void run() {
                getHeader().setSecondTitle(subtitle);
            }
        });
    }

    /**
     * 通知web层激活页面
     */
    private void notityPageAppear() {
        // Uses evaluateJavascript from KitKat and a javascript: URL before; the try/catch keeps
        // pages without onPageAppear from raising an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("try{LightJSBridge.onPageAppear();}catch(e){}", null);
        } else {
            mWebView.loadUrl("javascript:try{LightJSBridge.onPageAppear();}catch(e){}");
        }
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        if (mWebView.getScrollY() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void applyGmuConfigForTitleBar() {
        super.applyGmuConfigForTitleBar();
        boolean isUseCustomTitleView;
        // The title comes from the title input parameter, or from the bundle_key_gmu_title
        // argument when that is empty. A custom title view is used when neither title nor subtitle
        // is given, when there are no input parameters, or when mIsCustomForceCfg is set.
        if (mInputParam != null) {
            String title = mInputParam.optString("title");
            if (title == null || title.isEmpty()) {
                Bundle arguments = getArguments();
                if (arguments != null && arguments.containsKey("bundle_key_gmu_title")) {
                    title = arguments.getString("bundle_key_gmu_title");
                }
            }
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            String subtitle = mInputParam.optString("subtitle", "");
            // 没有配置标题和副标题时使用自定义标题栏
            isUseCustomTitleView = TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle);
        } else {
            isUseCustomTitleView = true;
        }
        if (isUseCustomTitleView || mIsCustomForceCfg) {
            dealCustomTitleView(searchJsonObject);
        }
        try {
            // 配置了关闭按钮时，根据WebView能否回退显示或隐藏关闭按钮
            if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showCloseButton") && mGmuConfig.getConfig().getBoolean("showCloseButton")) {
                // With a configured left_item, the close label goes on left button 2 so the
                // configured item keeps button 1; otherwise on button 1. When the WebView cannot
                // go back, that same button is hidden.
                if (mWebView != null && mWebView.canGoBack()) {
                    if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn1().setText(R.string.webgmu_page_close);
                    } else {
                        getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn2().setText(R.string.webgmu_page_close);
                    }
                } else if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                    getHeader().getLeftBtn1().setVisibility(View.GONE);
                } else {
                    getHeader().getLeftBtn2().setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackButtonClicked(View v) {
        // Asks the page whether to go back: its LightJSBridge.pageShouldBack result is passed to
        // handleBackButtonEvent. A ReferenceError, e.g. no bridge on the page, counts as "true";
        // any other error counts as "false".
        String jscontent = "try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(jscontent, null);
        } else {
            mWebView.loadUrl("javascript:" + jscontent);
        }
    }

    /**
     * 安卓手机返回键
     *
     * @param result
     */
    @JavascriptInterface
    public void handleBackButtonEvent(String result) {
        final String message = result;
        LogUtils.d("js返回结果", "js返回结果" + message);
        if (getActivity() != null) {
            // Each call attaches a keyboard watcher that gives the WebView focus again when the
            // soft keyboard closes.
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(
                    getActivity().getWindow().getDecorView(), getActivity());
            softKeyboardStateWatcher
                    .addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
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
                // Only a visible fragment acts, and only "true" runs the parent back handling;
                // "false" keeps the page where it is.
                if (!isVisible())
                    return;

                if (message.equals("true")) {
                    if (getHeader() != null) {
                        WebGMUFragment.super.onBackButtonClicked(getHeader().getBackBtn());
                    }
                } else if (message.equals("false")) {
                }
            }
        });
    }

    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        LogUtils.d("webGmuFragment", "onPulldownRefresh=" + result);
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                // When the page defines onPulldownRefresh, it is called with a completion callback
                // that ends the refresh through stopPulldownRefresh; otherwise the WebView simply
                // reloads.
                if (result.equals("true")) {
                    mWebView.loadUrl(
                            "javascript:try{LightJSBridge.onPulldownRefresh(function(){window.callnativemethod.stopPulldownRefresh();})}catch(e){console.log('no defined onPulldownRefresh() function.'); };");
                } else {
                    mWebView.reload();
                }
            }
        });
    }

    /**
     * Builds a CustomSearchView into the header from the given config.
     */
    public void initCustomSearchHeader(JSONObject customSearchHearConfigJSONObject,
                                       ISearchHeaderCallBack iSearchHeaderCallBack) {
        CustomSearchView searchview = new CustomSearchView();
        searchview.init(getActivity(), getHeader(), customSearchHearConfigJSONObject, iSearchHeaderCallBack);
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Opens the URL in another app only when some activity resolves it; failures are logged.
     */
    public void loadOtherScheme(String url) {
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

    @Override
    public synchronized boolean isLoading() {
        return super.isLoading();
    }

    @Override
    public void loadUrl(final String url) {
        // An empty URL during a pending sync is ignored; otherwise it means URL parsing failed,
        // and the error page opens with code 20010201 and empty details.
        if (TextUtils.isEmpty(url)) {
            //url为null
            if(isSync && !isSyncFinish){
                return ;
            }
            //URL解析有问题，需要打点
            LogUtils.e("HSLight", "HLERROR-web-20010201,"+"解析出来的URL为null");
            showErrorPage("20010201","","");
        } else {
            if(isSync && !isSyncFinish){
                return ;
            }
            //失败页时重新加载
            if (mErrorPage != null) {
                mErrorPage.setVisibility(View.GONE);
                mErrorPage = null;
            }
            if (url.contains(".pdf")) {
                donwloadFile(url);
            } else {
                if (url.contains(".doc") || url.contains(".xls") || url.contains(".ppt")) {
                    final String tmpurl = url;
                    // The real file name is fetched off the UI thread; on success its extension is
                    // cut and it becomes the title, with isUseCustomTitle set so later web titles
                    // do not replace it, e.g. "report.docx" shows "report".
                    new AsyncTask() {
                        String filename = null;
                        @Override
                        protected Object doInBackground(Object[] params) {
                            filename = getReallyFileName(tmpurl);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            if (!TextUtils.isEmpty(filename)) {
                                isUseCustomTitle = true;
                                if (filename.contains(".")) {
                                    filename = filename.substring(0, filename.lastIndexOf("."));
                                }
                                setTitle(filename);
                            }
                        }
                    }.execute();
                    try {
                        String encodeurl = URLEncoder.encode(url, "utf-8");
                        mUrl = "https://view.officeapps.live.com/op/view.aspx?src=" + encodeurl;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    mUrl = url;

                // Loading is marked before the request, so isLoading holds from this call rather
                // than from onPageStarted.
                synchronized (this) {
                    if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                        myWebViewClient.getPageLoadingListener().onLoading(true);
                    }
                    mIsLoading = true;
                }
                if (mUrl.startsWith(GmuUtils.constructAssetName("stream")))// 本地资源存放在gmu自己的asset/stream目录下
                    mUrl = "file:///android_asset/" + mUrl;
                LogUtils.d("HSLight", "web加载页面地址：" + mUrl);
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Start of the away period that onResume and the foreground callback report.
        mResumePeriod = System.currentTimeMillis();
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // When GmuUtils.isFlodingScreen() is true, a configuration change reloads the page now and
        // sets mFlodingScreenFlag so onVisible reloads once more.
        if(GmuUtils.isFlodingScreen()){
            reloadH5();
            mFlodingScreenFlag = true;
        }
	}

    private boolean mFlodingScreenFlag = false;

    @Override
    public void onResume() {

        super.onResume();
        // Tells the page how long it was paused in milliseconds, e.g. paused at 1000 and resumed
        // at 4000 gives 3000.
        mWebView.loadUrl("javascript:try{LightJSBridge.onAppResume("
                + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The page is replaced with a blank one before the JS callbacks for this page id are
            // removed and listeners are unregistered.
            mWebView.loadUrl("about:blank");
        }
        HSJSCallbackManager.getInstance().removeJSCallbacks(mPageId, mWebView);
        // Clearing the static plugin callback clears it for every instance.
        if (mPluginCallback != null) {
            mPluginCallback = null;
        }
        if (offlineUpadteBroadcastManager != null) {
            offlineUpadteBroadcastManager.unregisterReceiver();
        }
        if (getActivity() instanceof PageBaseActivity) {
            ((PageBaseActivity) getActivity()).removeAPPStateListener(this.hashCode());
        }
        NetworkManager.getInstance().closeNetWorkStatWatcher();
        if (mRedPointerManager != null) {
            mRedPointerManager.unRegister();
        }
    }

    private ScreenShotListenManager mScreenShotListenManager = null;
    private Boolean observeScreenShot = false;//是否开启屏幕拦截

    @Override
    public void onInVisible() {
        try {
            // With noWebCache "true", leaving the page sets the cache mode to cache-else-network
            // and moves by minus (size−1) entries, e.g. −3 for a four-entry history, which reaches
            // the first entry when the current entry is the last.
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("noWebCache") && mGmuConfig.getInputParams().getString("noWebCache").equals("true")) {
                if (mWebView != null && mWebView.canGoBack()) {//回退到第一个页面
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    WebBackForwardList list = mWebView.copyBackForwardList();
                    mWebView.goBackOrForward(-(list.getSize() - 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getActivity() != null) {
            // 移除FLAG_KEEP_SCREEN_ON标志
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // action_stfs is read before it is cleared, so this call still uses its value; it is
        // cleared only when the activity is a tab-bar callback host.
        String result = AppConfig.getConfig("action_stfs");
        if (!TextUtils.isEmpty(result) && getActivity() instanceof FragmentGroup.ITabBarCallback) {
            AppConfig.setConfig("action_stfs", "");
        }
        if (getActivity() instanceof PageBaseActivity) {
            if (!HybridCore.getInstance().getPageManager().isHiddenPage(this)
                    && getActivity() instanceof PageBaseActivity
                    && !((PageBaseActivity) getActivity()).isStartedActivity()) {

                // onPageDisappear is sent only for a page that is not hidden and whose activity is
                // not starting another one, and only when action_stfs was empty or the host is a
                // FragmentWrapperActivity.
                if (TextUtils.isEmpty(result) || getActivity() instanceof FragmentWrapperActivity) {
                    mWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
                }
            }
        }
        super.onInVisible();

        if (mRedPointerManager != null) {
            mRedPointerManager.setViewAppear(false);
            mRedPointerManager.hideRedPointer();
        }
        if (observeScreenShot) { //判断对应业务有没有打开监听截屏开关
            if (mScreenShotListenManager != null) {
                mScreenShotListenManager.stopListen();
                mScreenShotListenManager = null;
            }
        }

        // Preloaded pages never installed the back-button listener in onVisible, so they do not
        // remove it here.
        if (getActivity() instanceof PageBaseActivity && !isPreLoad()) {
            ((PageBaseActivity) getActivity()).setBackButtonClickListener(null);
        }
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // The WebView's user agent is stored under light_current_ua.
        SharedPreferencesManager.setPreferenceValue("light_current_ua",mWebView.getSettings().getUserAgentString());
        // 监听网络状态的改变
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {

            @Override
            public void onDisConnect(String type) {
                mLastNetWorkStat=DISCONNECT;
            }

            @Override
            public void onConnect(String type) {
                mLastNetWorkStat=NEWCONNECT;
            }

        });
        try {
            //开启分享按钮时，将原有配置转换为次要配置
            if (mGmuConfig != null && mGmuConfig.getInputParams() !=null &&
                    mGmuConfig.getInputParams().has("showshare") && mGmuConfig.getInputParams().getBoolean("showshare")) {
                JSONObject originright;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                String iconBase64 = "base64://" + ImageTool.bitmapToBase64(bmp);
                JSONObject param  = new JSONObject();
                param.putOpt("icon",iconBase64);
                originright = mGmuConfig.getJsonValue("navigationbar", "right_item");
                mGmuConfig.setStringValue("navigationbar", "right_item", param);
                mGmuConfig.setStringValue("navigationbar", "right_item2", originright);
            } else if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("showShareButton") &&  mGmuConfig.getConfig().getBoolean("showShareButton")){
                JSONObject originright;
                originright = mGmuConfig.getJsonValue("navigationbar", "right_item");
                JSONObject param  = new JSONObject();
                param.putOpt("title","分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", param);
                mGmuConfig.setStringValue("navigationbar", "right_item2", originright);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created here, after the header exists; onVisible and the button methods use it without a
        // null check, so they expect onInitPage to have run.
        mRedPointerManager = new RedPointerManager();
        mRedPointerManager.register(getActivity(), getHeader(), mRedPointView);
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        String actionString;
        if (mCustomLeftButtonAction != null) {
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

    @Override
    public void onLeft2ButtonClicked(View v) {
        // Same routing as button 1, but only a null action falls back to the parent handler; an
        // empty string is reported and does nothing.
        String actionString;
        if (mCustomLeftButtonAction2 != null) {
            actionString = mCustomLeftButtonAction2;
        } else {
            actionString = (String) v.getTag();
        }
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

    @Override
    public void onRight1ButtonClicked(View view) {
        String actionString;
        if (mCustomRightButtonAction != null) {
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
            // 没有配置动作时，截取当前页面进行分享
            String title = getHeader().getTitle().toString();
            String url = mUrl;
            String desc = "";
            // The bitmap covers the visible WebView area: the canvas is shifted by the scroll
            // offsets so the current view is drawn rather than the top of the page.
            Bitmap bmp = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
            mWebView.draw(c);
            try {
                // The share manager is looked up by reflection, so it is needed only at run time;
                // a missing class shows a toast, and other reflection errors are ignored.
                Class<?> clazz;
                if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                    clazz = Class.forName("com.wellebex.share.manager.ShareManager");
                } else {
                    clazz = Class.forName("com.wellebex.share.manager.ShareManager");
                }

                Method getInstanceMethod = clazz.getMethod("getInstance");
                Object shareManagerInstance = getInstanceMethod.invoke(null);
                Method setShareParamsMethod = clazz.getMethod("setShareParams", Context.class, String.class,
                        String.class, String.class, Bitmap.class);
                setShareParamsMethod.invoke(shareManagerInstance, getActivity(), title, url, desc, bmp);

                Method showShareDialogMethod = clazz.getMethod("showShareDialog");
                showShareDialogMethod.invoke(shareManagerInstance);
            } catch (ClassNotFoundException e) {
                Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRight2ButtonClicked(View v) {
        // Unlike the other buttons, an action matching no known scheme falls back to the parent
        // handler here.
        String actionString;
        if (mCustomRightButtonAction2 != null) {
            actionString = mCustomRightButtonAction2;
        } else {
            actionString = (String) v.getTag();
        }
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

    @Override
    public void onRefresh() {
        // After a failure, pull-to-refresh retries mFailingUrl; otherwise the page is asked,
        // through handlePulldownRefreshEvent, whether it handles refresh itself.
        if (mFailingUrl != null) {
            mWebView.loadUrl(mFailingUrl);
        } else {
            mWebView.loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    /**
     * Returns null when hosted outside a PageBaseActivity.
     */
    private BaseLayout getBaseLayout() {
        if (getActivity() instanceof PageBaseActivity) {
            PageBaseActivity activity = (PageBaseActivity) getActivity();
            return activity.getBaseLayout();
        }
        return null;
    }

    private void recoverPulldonwRfreshSwitch() {
        // Restores mPullRefreshEnabled only if page script changed the switch.
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    private void recoverBackgroundColor() { // 恢复一开始的配色
        // Resets the pull view to colour 0, which is transparent, only if page script changed it.
        if (mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;
            mXPullRefreshView.setBackgroundColor(0);
        }
    }

    private void setPullBackgroundColor(String color) { // 修改WebFragment下拉视图的背景色
        // Ignores null, "undefined" and "null"; anything Color.parseColor rejects is logged and
        // leaves the flag unset, e.g. "#FF0000" applies while "red1" is ignored.
        if (color == null || "undefined".equals(color) || "null".equals(color))
            return;

        try {
            mXPullRefreshView.setBackgroundColor(Color.parseColor(color));
            mIsModifyPullBackgroundColor = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setPullRefreshSwitch(boolean on) { // 修改WebFragment的刷新开关状态
        mIsModifyPullSwitch = true; // 标记该Fragment被修改过
        mXPullRefreshView.setPullRefreshEnable(on);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Messages for a fragment not yet added go straight to the parent.
        if (!isAdded()) {// 说明Fragment未加载所以直接返回
            return super.onMessage(id, data);
        }
        // exit clears the loading state and asks the page manager to go back(0) before the message
        // is passed on.
        if ("exit".equals(id)) { // 页面退出
            synchronized (this) {
                if (myWebViewClient != null && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;
            }
            HybridCore.getInstance().getPageManager().back(0);
        }
        return super.onMessage(id, data);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Badges are shown again for this page.
        mRedPointerManager.setViewAppear(true);
        mRedPointerManager.showRedPointer();
        String title = null;
        // A visible error page supplies the title instead of the main WebView.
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

            // Only a non-preloaded page takes over the activity's tab bar callback.
            if (!isPreLoad()) {
                ((IHybridPage) getActivity()).setTabBarCallback(mTabBarCallback);
            }
            if (!isUseCustomTitle) {
                fetchSubtitle();
            }
            // onPageAppear is sent here only when the page is not loading, the activity is not
            // starting another one and action_stfs is empty.
            if ((getActivity() instanceof PageBaseActivity)
                    && !((PageBaseActivity) getActivity()).isStartedActivity() && !isLoading()) {
                String result = AppConfig.getConfig("action_stfs");

                if (TextUtils.isEmpty(result)) {
                    // 回到前台
                    notityPageAppear();
                }
            }
        }
        // The back button shows when either the WebView or the page stack can go back.
        if (mWebView!=null && mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
            if (getHeader() != null) {
                getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
           getHeader().getBackBtn().setVisibility(View.GONE);
            getHeader().getBackBtn().requestLayout();
        }

        if (observeScreenShot) {
            // Each screenshot is answered with a fresh capture of the activity, compressed to
            // base64 and passed as {"screenShot": ...} to LightJSBridge.onScreenShot; the source
            // bitmap is recycled after encoding.
            mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
            mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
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
                    mWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot(" + data.toString() + ");}catch(e){}");
                }
            });
            mScreenShotListenManager.startListen();
        }


        // 页面已加载完成时，处理从其他APP跳转过来携带的数据
        if (!mIsLoading) {
            if(getActivity() != null && !getActivity().isFinishing()){
                final SharedPreferences sp = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                final String urlSchemekey = sp.getString("urlSchemeKey", "");

                if (!TextUtils.isEmpty(urlSchemekey)) {
                    final JSONObject jsonob = new JSONObject();
                    try {
                        String urlSchemeData = sp.getString(urlSchemekey, "");
                        jsonob.put(urlSchemekey, urlSchemeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same delivery as in onPageFinished; here the preference entries are removed
                    // right after posting, before the delayed call runs.
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String jscontent = "try{LightJSBridge.onAppJump(" + jsonob.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.evaluateJavascript(jscontent, null);
                            } else {
                                mWebView.loadUrl("javascript:" + jscontent);
                            }
                        }
                    }, 1000);
                    //处理完后清空
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(urlSchemekey);
                    editor.apply();
                }
            }
        }


        // The activity's back button is routed to onBackButtonClicked while this page is visible;
        // onInVisible removes the listener.
        if (getActivity() instanceof PageBaseActivity && !isPreLoad()) {
            ((PageBaseActivity) getActivity()).setBackButtonClickListener(new PageBaseActivity.IBackButtonClick() {
                @Override
                public void onClick() {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                }
            });
        }

        // Completes the reload requested by onConfigurationChanged.
        if (GmuUtils.isFlodingScreen() && mFlodingScreenFlag) {
            mFlodingScreenFlag = false;
            reloadH5();
        }
        schemeCallback();
    }

    /**
     * Created at construction, so setPageLoadingListener can be called before the view exists.
     */
    private LightWebClient myWebViewClient = new LightWebClient();

    @Override
    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener l) {
        myWebViewClient.setPageLoadingListener(l);
    }

    /**
     * Fills left button 1 when it is hidden, otherwise left button 2, overwriting whatever that
     * slot held. An image takes priority over a title. With a red pointer tag the badge at index 2
     * or 3 is shown; without one the badge is removed and the action is also stored as the view
     * tag.
     */
    public void addLeftButton(JSONObject uMobilecodeInfo, String redPointerTag, String title, Bitmap bitmap, String action) {// 左侧按钮
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) { // 左1没有则显示在左1

            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            mCustomLeftButtonTitle = title;
            mCustomLeftButtonBitmap = bitmap;
            mCustomLeftButtonAction = action;
            if (mCustomLeftButtonBitmap != null) { // 按钮上显示的是图片
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn1().setText(null);
            } else if (mCustomLeftButtonTitle != null) { // 按钮上显示的是文字
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }

            // 处理红点
            if (!TextUtils.isEmpty(redPointerTag)) {
                mRedPointerManager.showRedPointer(uMobilecodeInfo, 2);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"),
                        2, redPointerTag);
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(2);
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else { // 左2显示
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            mCustomLeftButtonTitle2 = title;
            mCustomLeftButtonBitmap2 = bitmap;
            mCustomLeftButtonAction2 = action;
            if (mCustomLeftButtonBitmap2 != null) { // 按钮上显示的是图片
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn2().setText(null);
            } else if (mCustomLeftButtonTitle2 != null) { // 按钮上显示的是文字
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }

            // 处理红点
            if (!TextUtils.isEmpty(redPointerTag)) {
                mRedPointerManager.showRedPointer(uMobilecodeInfo, 3);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"),
                        3, redPointerTag);
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(3);
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    /**
     * Same rules as addLeftButton for the right side, with badge index 0 for button 1 and 1 for
     * button 2; it does not call requestLayout.
     */
    public void addRightButton(JSONObject uMobilecodeInfo, String redPointerTag, String title, Bitmap bitmap,
                               String action) { // 右侧按钮
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) { // 右1没有则显示在右1
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            mCustomRightButtonTitle = title;
            mCustomRightButtonBitmap = bitmap;
            mCustomRightButtonAction = action;
            if (mCustomRightButtonBitmap != null) { // 按钮上显示的是图片
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn1().setText(null);
            } else if (mCustomRightButtonTitle != null) { // 按钮上显示的是文字
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }

            // 处理红点
            if (!TextUtils.isEmpty(redPointerTag)) {
                mRedPointerManager.showRedPointer(uMobilecodeInfo, 0);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"),
                        0, redPointerTag);
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(0);
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else { // 右2显示
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            mCustomRightButtonTitle2 = title;
            mCustomRightButtonBitmap2 = bitmap;
            mCustomRightButtonAction2 = action;
            if (mCustomRightButtonBitmap2 != null) { // 按钮上显示的是图片
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn2().setText(null);
            } else if (mCustomRightButtonTitle2 != null) { // 按钮上显示的是文字
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }

            // 处理红点
            if (!TextUtils.isEmpty(redPointerTag)) {
                mRedPointerManager.showRedPointer(uMobilecodeInfo, 1);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"),
                        1, redPointerTag);
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(1);
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }
    }

    /**
     * Removes left button 2 if visible; otherwise removes button 1 only when it carries an action
     * tag or its badge has a tag, so a plain button 1 with neither stays.
     */
    public void removeLeftButton() {
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mCustomLeftButtonTitle2 = null;
            mCustomLeftButtonBitmap2 = null;
            mCustomLeftButtonAction2 = null;
            mRedPointerManager.deleteRedPointer(3);
        } else {
            String tag = (String) getHeader().getLeftBtn1().getTag();
            String tag1 = null;
            if (mRedPointView[2] != null)
                tag1 = (String) mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag"));
            if (tag != null || tag1 != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mCustomLeftButtonTitle = null;
                mCustomLeftButtonBitmap = null;
                mCustomLeftButtonAction = null;
                mRedPointerManager.deleteRedPointer(2);
            }
        }
    }

    /**
     * Removes right button 2 if visible, otherwise right button 1 without further checks.
     */
    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mCustomRightButtonTitle2 = null;
            mCustomRightButtonBitmap2 = null;
            mCustomRightButtonAction2 = null;
            mRedPointerManager.deleteRedPointer(1);
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            mCustomRightButtonTitle = null;
            mCustomRightButtonBitmap = null;
            mCustomRightButtonAction = null;
            mRedPointerManager.deleteRedPointer(0);
        }
    }

    /**
     * Reads document.subtitle and passes it to setSubtitle; a missing value arrives as
     * "undefined", which setSubtitle ignores.
     */
    public void fetchSubtitle() {
        if (mWebView != null) {
            mWebView.loadUrl(
                    "javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){if(e instanceof ReferenceError){window.callnativemethod.setSubtitle('undefined');}else{window.callnativemethod.setSubtitle('undefined');}}");
        }
    }

    /**
     * 前端可以手动调用此方法进行刷新页面
     */
    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    /**
     * Reloads on the UI thread: drops the error page, sets isSyncFinish to the inverse of the
     * domain's sync flag, then either restarts the offline-pack sync or loads the start URL. E.g.
     * a domain not marked for sync gives isSyncFinish true and needSyncLoad false, so the page
     * loads directly.
     */
    protected void reloadH5() {
       mWebView.post(new Runnable() {

           @Override
           public void run() {
               //失败页时重新加载
               if (mErrorPage != null) {
                   mErrorPage.setVisibility(View.GONE);
               }
               mErrorPage = null;
               myWebViewClient.clearHistory();
               //重新设置同步开关的状态，用于控制processPageStartedAnimation方法中的逻辑
               String domain = H5OfflinePackManager.getInstance().getVirtualDomain(mInputParam.optString("startPage"));
               isSyncFinish = !H5OfflinePackManager.isSync(domain);
               if (needSyncLoad()) {
                   if(getActivity() != null) {
                       //通过离线包来取domain对应的目录
                       processPageStartedAnimation();
                       // The receiver wrapper is reused when it exists and registered again.
                       if (offlineUpadteBroadcastManager == null) {
                           offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(getContext(), mSyncOfflinePackReceiver);
                       }
                       offlineUpadteBroadcastManager.registerReceiver();
                       GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(getActivity(), domain);
                   }
               } else {
                   // prurl returns the current mUrl when set, so this loads the same address
                   // again; a forced location.reload(true) is then issued as a javascript: URL.
                   mUrl = prurl();
                   loadUrl(mUrl);

                   mWebView.loadUrl("javascript:" + "window.location.reload( true )");
               }
           }
       });
    }

    /**
     * Ignores null titles, the WebView's page-not-found title and titles starting with http. Acts
     * only when the current page's id equals this one; a current page that is not an IHybridPage
     * counts as this one.
     */
    public void setTitle(String title) {
        if (title == null || "找不到网页".equals(title) || title.startsWith("http") || title.startsWith("https")) {
            return;
        }

        // 如果当前显示的Page与调用setTitle的Page不相同，则不做操作
        Object curPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        String pageid = mPageId;
        if (curPage instanceof IHybridPage) {
            pageid = ((IHybridPage) curPage).getPageId();
        }

        if (pageid.equals(mPageId)) {
            if (mWebView != null && mWebView.getUrl() != null) {
                if (mWebView.getUrl().equals("http://" + title) || mWebView.getUrl().equals("https://" + title)) {
                    super.setTitle("");
                    return;
                } else if (mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(title)) {
                    super.setTitle("");
                    return;
                }
            }
            super.setTitle(title);
        }
    }
}
