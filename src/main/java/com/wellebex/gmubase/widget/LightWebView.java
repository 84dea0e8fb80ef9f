package com.wellebex.gmubase.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.plugin.WellebexJSBridge;
import com.wellebex.update.H5OfflinePackManager;

import java.util.List;

import org.json.JSONObject;

public class LightWebView extends WebView {
    /**
     * Config loaded for the "web" GMU at construction; composeUrl reads its "config" object for
     * asyncLoadEnabled only when the caller passes no GmuConfig holding a config.
     */
    JSONObject mGmuConfig = null;
    public LightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);// 支持手势缩放
        webSettings.setDisplayZoomControls(false);// 隐藏控制按钮
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        // A local page's script may not read other files or send them to other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAllowContentAccess(true);
        //开启数据库存储
        webSettings.setDatabaseEnabled(true);
        // Database and app cache share one directory under the sandbox path, so a sandbox path of
        // /x gives /x/webcache.
        String webcachepath = GmuUtils.getSandBoxPathNoSlash() + "/webcache";

        webSettings.setDatabasePath(webcachepath);
        webSettings.setAppCachePath(webcachepath);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        // 设置Webview的UA
        String ua = UAManager.getLightUA(webSettings.getUserAgentString(), "");
        webSettings.setUserAgentString(ua);

        // 设置定位数据库路径
        String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setGeolocationEnabled(true);
        // On API levels below 17 these named objects are removed from the page's reach before
        // hsbridge is added.
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("accessibility");
        }
        //启用调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }

        // Mixed content mode and the per-view third-party cookie setting are only called from
        // Lollipop on, where these APIs exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // Page script reaches the bridge under the name hsbridge; the bridge is handed this view.
        addJavascriptInterface(new WellebexJSBridge(context,this), "hsbridge");

        mGmuConfig = GmuManager.getInstance().loadGmuConfig("web");
    }

    public LightWebView(Context context) {
        this(context, null);
    }

    public String composeUrl(String url,GmuConfig gmuconfig) {
        if(!TextUtils.isEmpty(url)) {
            if(url.startsWith("gmu://")){
                JSONObject gmuObj = GmuManager.getInstance().parseGmuUrl(url);
                if(gmuObj!=null){
                    if(gmuObj.has("args")){
                        JSONObject args = gmuObj.optJSONObject("args");
                        if(args.has("startPage")){
                            String startpage = args.optString("startPage");
                            if(!TextUtils.isEmpty(startpage)){
                                url = startpage;
                            }
                        }
                    }
                    else if(gmuObj.has("template") && gmuObj.has("pageid")){
                        GmuConfig mConfig = GmuManager.getInstance().parseGmuConfig(gmuObj.optString("template"), gmuObj.optString("pageid"), null);
                        if(mConfig!=null && mConfig.getInputParams()!=null && mConfig.getInputParams().has("startPage")){
                            url = mConfig.getInputParams().optString("startPage");
                        }
                    }
                }
            }
            if (url.startsWith("http://")
                    || url.startsWith("https://")
                    || url.startsWith("ftp://")
                    || url.startsWith("sftp://")
                    || url.startsWith("file://")
                    || url.startsWith("local:")) {
                // Defaults to true; a caller config with a config object wins over mGmuConfig, and
                // a missing key also counts as true.
                boolean asyncLoadEnabled = true;
                if(gmuconfig!=null && gmuconfig.getConfig()!=null)
                    asyncLoadEnabled = gmuconfig.getConfig().optBoolean("asyncLoadEnabled",true);
                else if(mGmuConfig!=null){
                    JSONObject config = mGmuConfig.optJSONObject("config");
                    if(config!=null)
                        asyncLoadEnabled = config.optBoolean("asyncLoadEnabled",true);
                }
                if(asyncLoadEnabled){
                    String loclUrl = getLocalUrl(url);
                    if (!TextUtils.isEmpty(loclUrl)) {
                        url = "file://" + loclUrl;
                    }
                }
            } else {
                if(url.contains("vhost.light.com")){
                    try {
                        // The list's first element is a status: for "useLocal" and "download" the
                        // second element becomes the address, while any other status, a null list
                        // or an exception yields null.
                        List list = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(url);
                        if(list != null){
                            if ("useLocal".equalsIgnoreCase((String)list.get(0))) {
                                url = (String) list.get(1) ;
                            } else if ("download".equalsIgnoreCase((String)list.get(0))) {
                                url = (String) list.get(1);
                            } else {
                                url = null ;
                            }
                        } else {
                            url = null ;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        url = null ;
                    }
                } else {
                    String gmuPath = GmuManager.getInstance().getGmuFilePath();
                    if (!TextUtils.isEmpty(gmuPath)) {
                        String gmuData = "data/";
                        // Preview mode reads pages from www/ instead of data/.
                        if (GmuManager.getInstance().getPreviewStatus()) {
                            gmuData = "www/";
                        }
                        if (!GmuUtils.fileIsExists(gmuPath + gmuData)) {
                            url = "file:///android_asset/" + GmuUtils.constructAssetName("www") + "/" + url;
                        } else {
                            url = "file://" + gmuPath + gmuData + url;
                        }
                    } else {
                        url = "file://" + GmuUtils.getSandBoxPathNoSlash() + "/data/" + url;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Asks the H5 update manager which widget the URL belongs to; when one matches, looks up a
     * local file for it and starts an update task for that widget whether or not a file was found.
     * Returns null when no widget matches or the lookup is empty.
     */
    private String getLocalUrl(String url) {
        String localURL = null;
        final H5ResourceUpdateSessionManager h5Manager = H5ResourceUpdateSessionManager.getInstance();
        String widgetId = h5Manager.getWidgetIDFromMatchedURI(url);
        if (!TextUtils.isEmpty(widgetId)) {
            localURL = h5Manager.getMatchedUrlFromLoaclFiles(widgetId, url);
            if (!TextUtils.isEmpty(localURL)) {
                h5Manager.startH5ResourceUpdateTask(widgetId);
            } else {
                localURL = null;
                h5Manager.startH5ResourceUpdateTask(widgetId);
            }

        }
        return localURL;
    }

}
