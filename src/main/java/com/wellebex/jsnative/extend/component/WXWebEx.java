/*
 * Extends the Weex web component so that page and navigation events reach JavaScript, links are
 * routed natively, content height is reported and HTML5 fullscreen video can be shown. Creating
 * the host view wires a chrome client, a URL-override listener, a page listener and a picture
 * listener onto the underlying WebView, and saves the current page activity's status bar and
 * header visibility. Each link either fires a "shouldstartload" event to JS or goes to
 * shouldOverrideUrl. The pagefinish callback sets isFinished, which gates the changeheight events,
 * and the chrome client's show and hide of a custom view swap the container contents and use the
 * saved visibilities to restore the page chrome.
 */
package com.wellebex.jsnative.extend.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarGroup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.component.WXWeb;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;
import org.apache.weex.utils.WXUtils;
import org.json.JSONObject;

public class WXWebEx extends WXWeb {

    /**
     * Host view returned by the superclass; setPictureListener and changeHeight assume it is a
     * FrameLayout whose first child is the WebView.
     */
    private View mView;
    /**
     * Status bar content visibility captured at view creation; onHideCustomView leaves immersive
     * mode only if this was VISIBLE.
     */
    private int statusBar;
    /**
     * Header visibility captured at view creation, reapplied to the header and fill view when
     * fullscreen video ends.
     */
    private int titlebarStatus;
    private boolean isJumpGmu = false;
    /**
     * Stays false until the first page finishes, so height changes during the initial load fire no
     * changeheight event.
     */
    private boolean isFinished = false;

    public WXWebEx(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The superclass must create mView and mWebView before any listener below can be attached,
        // and setPictureListener reads mView.
        mView = super.initComponentHostView(context);
        //开启硬件加速
        HybridCore.getInstance().getPageManager().getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The chrome client goes on the current inner WebView so that video fullscreen and
        // progress callbacks reach comnonChromeClient.
        WebView webView = ((WXWebView) mWebView).getCurrentWebView();
        webView.setWebChromeClient(new comnonChromeClient());
        //URL判断
        ((WXWebView) mWebView).setOnShouldOverrideUrlListener(new IWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public void onOverrideUrlLoading(WebView view, String url) {
                // When JS listens for "shouldstartload" it only gets the URL and ref and decides
                // for itself, for example by calling shouldOverrideUrl; otherwise the URL is
                // routed natively with override enabled.
                if (getEvents().contains("shouldstartload")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("ref", getRef());
                    fireEvent("shouldstartload", params);
                } else {
                    shouldOverrideUrl(url, true);
                }
            }
        });
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    fireEvent("receivedtitle", params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    fireEvent("pagestart", params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                if (getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    fireEvent("pagefinish", params);
                }
                // Set whether or not JS listens for pagefinish, because the picture listener
                // depends on it.
                isFinished = true;
            }
        });
        setPictureListener();
        // Both visibilities are read once here, so changes made to the page chrome later are not
        // what fullscreen exit restores.
        statusBar = ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getStatusbarContent().getVisibility();
        titlebarStatus = ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().getVisibility();
        return mView;
    }

    /**
     * 判断是否有app支持该url
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, so the
        // method returns true only when startActivity can resolve the intent.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Keys are lowercased, so "openInNewPage" matches; every other key goes to the superclass.
        switch (key.toLowerCase()) {
            case "openinnewpage":
                isJumpGmu = WXUtils.getBoolean(param, false);
                return true;
        }
        return super.setProperty(key, param);
    }

    /**
     * 改变高度
     */
    private void changeHeight(int height) {
        // Width is wrap-content and height is in raw pixels.
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        mView.setLayoutParams(pLayoutParams);
    }

    /**
     * 获取高度
     **/
    private void setPictureListener() {
        WebView mWebview = (WebView) ((FrameLayout) mView).getChildAt(0);
        mWebview.setPictureListener(new WebView.PictureListener() {
            // Starts at 0, so the first non-zero content height always counts as a change.
            int previousHeight;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                int height = view.getContentHeight();
                if (!(previousHeight == height)) {
                    previousHeight = height;
                    WindowManager windowManager = ((Activity) getContext()).getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    // Scales content height to device pixels and then against the display width;
                    // for example 400 content units at density 2.0 on a 1080-pixel-wide display
                    // gives (int)800 * 750 / 1080 = 555.
                    int h = (int) (height * getContext().getResources().getDisplayMetrics().density) * 750 / display.getWidth();
                    Log.d("WXWebEx", "onNewPicture jsNative height=" + h);
                    // Heights seen before the first page finish only update previousHeight, so a
                    // later event fires only if the height changes again.
                    if (isFinished) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("height", h);
                        fireEvent("changeheight", params);
                    }
                }
            }
        });
    }


    @JSMethod
    public void shouldOverrideUrl(String url, boolean shouldoverride) {
        // Any parse or JSON failure in the branches below is caught here, so a malformed URL does
        // nothing except print a stack trace.
        try {
            Uri content_url;
            // With shouldoverride false, no branch runs and the call has no effect.
            if (shouldoverride) {
                if (url.startsWith("android://")) {
                    // Reads the text after the last slash as an integer; a non-numeric tail throws
                    // and ends up in the outer catch.
                    int temp = url.lastIndexOf("/");
                    int position = Integer.parseInt(url.substring(temp + 1, url.length()));
                } else if (url.startsWith("androidnews://")) {
                    int position = url.indexOf("/");
                    String s = url.substring(position + 2, url.length()).substring(5, 6).equals(":") ? url.substring(position + 2, url.length()) : url.substring(position + 2, url.length()).substring(0, 5) + ":" + url.substring(position + 2, url.length()).substring(5, (url.substring(position + 2, url.length()).length()));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startPage", s);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", jsonObject, null);
                } else if (isJumpGmu) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startPage", url);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", jsonObject, null);
                } else if (url.startsWith("http") || url.startsWith("gap") || url.startsWith("file")) {
                    mWebView.loadUrl(url);
                } else {
                    try {
                        content_url = Uri.parse(url);
                        Intent intent = new Intent("android.intent.action.VIEW", content_url);
                        // Starting the intent only when an activity resolves it avoids an
                        // ActivityNotFoundException.
                        if (isIntentAvailable(getContext(), intent)) {
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*-support vidio*/
    public class comnonChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int width;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Keeps the WebView invisible until progress reaches 100, so partly rendered pages are
            // not shown.
            if (mWebView != null) {
                ((WXWebView) mWebView).getCurrentWebView().setVisibility(newProgress == 100 ? View.VISIBLE : View.INVISIBLE);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Forwards the title to the page listener set in initComponentHostView, which turns it
            // into the "receivedtitle" event.
            if (((WXWebView) mWebView).getOnPageListener() != null) {
                ((WXWebView) mWebView).getOnPageListener().onReceivedTitle(view.getTitle());
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is kept at a time; a second request is dismissed at once
            // through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                // Saves the root view's width before it is detached, so onHideCustomView can
                // restore it after the orientation change.
                width = getInstance().getRootView().getWidth();
                mCustomView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewGroup rootView = (ViewGroup) getInstance().getContainerView();
                // Every child of the container is removed, the Weex root included, so the custom
                // view fills the page alone.
                rootView.removeAllViews();
                rootView.addView(mCustomView);
                mCustomViewCallback = callback;
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(true);
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(View.GONE);
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                // The footer is hidden only when the current activity's simple class name is
                // "GMUActivity"; failures there are printed and ignored.
                if (HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getSimpleName().equals("GMUActivity")) {
                    try {
                        ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getFooter().setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Without a shown custom view this does nothing, so repeated hide callbacks cannot add
            // the root view twice.
            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                //隐藏view
                ViewGroup rootView = (ViewGroup) (getInstance()).getContainerView();
                rootView.removeView(mCustomView);
                rootView.addView((getInstance()).getRootView());
                ViewGroup.LayoutParams params = getInstance().getRootView().getLayoutParams();
                params.width = width;
                getInstance().getRootView().setLayoutParams(params);
                // The callback is notified before mCustomView is cleared, and clearing it lets
                // onShowCustomView accept the next custom view.
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                if (statusBar == View.VISIBLE) {
                    ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).setImmersiveMode(false);
                }
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().setVisibility(titlebarStatus);
                ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(titlebarStatus);

                try {
                    // Activities that lack getTabBarGroup throw NoSuchMethodException, which is
                    // caught, so the footer stays hidden; it is shown again only when the tab bar
                    // holds more than one child.
                    Method method = HybridCore.getInstance().getPageManager().getCurrentActivity().getClass().getMethod("getTabBarGroup");
                    TabBarGroup tabgroup = (TabBarGroup) method.invoke(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    if (tabgroup.getChildCount() > 1) {
                        ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getFooter().setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always returns to portrait, not to the orientation in use before fullscreen.
                HybridCore.getInstance().getPageManager().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

}
