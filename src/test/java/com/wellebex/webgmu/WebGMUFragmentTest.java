package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.plugin.HSJSCallbackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Scanner;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WebGMUFragmentTest {
    Application app;
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // The root handler serves a small titled HTML page. Tests that need other paths add their
        // own handlers to this server.
        server = new LocalServer().handle("/", exchange ->
                LocalServer.reply(exchange, 200, "text/html", "<html><title>远程</title></html>"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebGMUFragment openPage(String gmuUrl) {
        return WebTestSupport.page(WebTestSupport.open(gmuUrl), WebGMUFragment.class);
    }

    @Test
    public void opensWwwRelativeHttpAndGmuAddresses() throws Exception {
        assertEquals("file:///android_asset/www/index.html", WebTestSupport.url(openPage("gmu://web?startPage=index.html")));
        String http = server.url() + "/page.html";
        // An absolute http address is loaded as given.
        assertEquals(http, WebTestSupport.url(openPage("gmu://web?startPage=" + http)));
        assertEquals("file:///android_asset/www/privacy.html",
                WebTestSupport.url(openPage("gmu://web?startPage=gmu%3A%2F%2Fweb%3FstartPage%3Dprivacy.html")));
        GmuManager.setWebGmuActivityClass(WebGmuActivity.class.getName());
        FragmentActivity activity = WebTestSupport.open("gmu://web?startPage=index.html");
        assertTrue(activity instanceof WebGmuActivity);
        assertNotNull(app.getPackageManager().resolveActivity(activity.getIntent(), 0)); // declared in the manifest
        assertEquals("file:///android_asset/www/index.html", WebTestSupport.url(activity));
        GmuManager.setWebGmuActivityClass(null);
        CoreTestSupport.sandboxFile("data/news/list.html", "<html></html>");
        WebGMUFragment local = openPage("gmu://web?startPage=news/list.html");
        assertEquals("file://" + app.getFilesDir().getAbsolutePath() + "/data/news/list.html", WebTestSupport.url(local));
        // the local page's script reads no other file
        assertFalse(local.mWebView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(local.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void titleAndSubtitleComeFromConfigOrFromThePage() {
        WebGMUFragment fixed = openPage("gmu://web?startPage=index.html&disableHTMLTitle=true&title=%E9%85%8D%E7%BD%AE");
        // Calling onReceivedTitle on the chrome client directly stands for the page reporting its
        // document title.
        shadowOf(fixed.mWebView).getWebChromeClient().onReceivedTitle(fixed.mWebView, "页面标题");
        assertEquals("配置", fixed.getHeader().getTitle().toString());

        WebGMUFragment page = openPage("gmu://web?startPage=index.html");
        shadowOf(page.mWebView).getWebChromeClient().onReceivedTitle(page.mWebView, "页面标题");
        // Without disableHTMLTitle, the title reported by the page replaces the header title.
        assertEquals("页面标题", page.getHeader().getTitle().toString());
        page.setSubtitle("副标题");
        // The header is read only after WebTestSupport.idle has run pending work.
        WebTestSupport.idle();
        assertEquals("副标题", page.getHeader().getTitleView().getSecondTitle().toString());
        // The literal string "undefined" is ignored, and the previous subtitle stays.
        page.setSubtitle("undefined");
        WebTestSupport.idle();
        assertEquals("副标题", page.getHeader().getTitleView().getSecondTitle().toString());
    }

    @Test
    public void headButtonsAreAddedRunTheirActionAndAreRemoved() {
        WebGMUFragment page = openPage("gmu://web?startPage=index.html");
        // WebTestSupport.call invokes the bridge method with a JSON argument and returns the reply
        // string. error_code "0" marks success.
        String reply = WebTestSupport.call(page.mWebView, "head.addButton",
                "{\"action\":\"javascript:share()\",\"title\":\"分享\",\"position\":\"right\"}");
        assertTrue(reply, reply.contains("\"error_code\":\"0\""));
        View right = page.getHeader().getRightBtn1();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("分享", page.getHeader().getRightBtn1().getText().toString());
        right.performClick();
        // Clicking the button loads its action string into the page's WebView.
        assertEquals("javascript:share()", shadowOf(page.mWebView).getLastLoadedUrl());

        // A button without an action is refused with 10001.
        reply = WebTestSupport.call(page.mWebView, "head.addButton", "{\"title\":\"x\"}");
        assertTrue(reply, reply.contains("\"error_code\":\"10001\""));
        // removeButton with position right hides the same view that addButton showed.
        WebTestSupport.call(page.mWebView, "head.removeButton", "{\"position\":\"right\"}");
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void pullToRefreshAsksThePageOrReloadsAndBackWalksHistoryThenCloses() {
        WebGMUFragment page = openPage("gmu://web?startPage=index.html");
        // Refresh first asks the page through a script that calls handlePulldownRefreshEvent. When
        // the page answers "true", the native side then calls LightJSBridge.onPulldownRefresh.
        page.onRefresh();
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("handlePulldownRefreshEvent"));
        page.handlePulldownRefreshEvent("true");
        WebTestSupport.idle();
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("LightJSBridge.onPulldownRefresh("));

        // openFrom opens a second page from the first page's activity, and
        // WebTestSupport.startNext builds the activity that was started.
        FragmentActivity second = WebTestSupport.startNext(openFrom(page, "gmu://web?startPage=privacy.html"));
        WebGMUFragment top = WebTestSupport.page(second, WebGMUFragment.class);
        // While history can go back, the back button asks the page through pageShouldBack(). An
        // answer of "true" goes back once and keeps the activity. With no history left, the same
        // answer finishes the activity.
        shadowOf(top.mWebView).setCanGoBack(true);
        top.onBackButtonClicked(top.getHeader().getBackBtn());
        assertTrue(WebTestSupport.lastScript(top.mWebView).contains("LightJSBridge.pageShouldBack()"));
        top.handleBackButtonEvent("true");
        WebTestSupport.idle();
        assertEquals(1, shadowOf(top.mWebView).getGoBackInvocations());
        assertTrue(!second.isFinishing());
        shadowOf(top.mWebView).setCanGoBack(false);
        top.handleBackButtonEvent("true");
        WebTestSupport.idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aClosedPageDropsItsListenerCallbacks() {
        // The wrapper is built here through an ActivityController, rather than
        // WebTestSupport.open, so its lifecycle can be driven down to destroy.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GmuManager.getInstance().openGmu(host, "gmu://web?startPage=index.html");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<FragmentWrapperActivity> controller = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        WebGMUFragment page = WebTestSupport.page(controller.get(), WebGMUFragment.class);
        // Callbacks are stored per page under the WebView's tag and the bridge method name.
        String pageId = (String) page.mWebView.getTag();
        WebTestSupport.call(page.mWebView, "system.addSchemeListener", "{}");
        assertNotNull(HSJSCallbackManager.getInstance().getJSCallback(pageId, "addSchemeListener"));

        // After finish and a full pause, stop and destroy, the stored callback for this page is
        // gone.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertNull(HSJSCallbackManager.getInstance().getJSCallback(pageId, "addSchemeListener"));
    }

    @Test
    public void aPullColourInShortHexFormIsIgnoredByBothWebPages() {
        // Nothing is asserted. The test passes as long as neither page type throws while parsing
        // the three-digit colour "#fff".
        WebGMUFragment page = openPage("gmu://web?startPage=index.html");
        ((WebGMUFragment) shadowOf(page.mWebView).getJavascriptInterface("callnativemethod")).setPulldownRefreshBGColor("#fff");
        WebTestSupport.idle(); // the colour is parsed here, on the UI thread
        GmuManager.setWebGmuActivityClass(WebGmuActivity.class.getName());
        try {
            WebGmuActivity activity = (WebGmuActivity) WebTestSupport.open("gmu://web?startPage=index.html");
            ((WebGmuActivity) shadowOf(activity.getWebView()).getJavascriptInterface("callnativemethod")).setPulldownRefreshBGColor("#fff");
            WebTestSupport.idle(); // the colour is parsed here, on the UI thread
        } finally {
            GmuManager.setWebGmuActivityClass(null);
        }
    }

    /**
     * Returns the opener's activity, whose next started intent WebTestSupport.startNext then
     * builds.
     */
    private static FragmentActivity openFrom(WebGMUFragment page, String gmuUrl) {
        GmuManager.getInstance().openGmu(page.getActivity(), gmuUrl);
        return page.getActivity();
    }

    @Test
    public void searchHeaderSendsItsClicksToThePage() {
        WebGMUFragment page = openPage("gmu://web?startPage=index.html");
        // setSearchView puts an EditText in the custom title view, showing the placeholder text as
        // its content.
        WebTestSupport.call(page.mWebView, "head.setSearchView", "{\"placeholderText\":\"搜索股票\"}");
        EditText search = page.getHeader().getCustomTitleView().findViewById(R.id.searchInitEditText);
        assertEquals("搜索股票", search.getText().toString());
        search.performClick();
        String reply = WebTestSupport.lastScript(page.mWebView);
        // A click on the search field is reported to the page as callbackFromNative to "hsbcb_1",
        // with status "click", and the script ends with true.
        assertTrue(reply, reply.startsWith("LightJSBridge.callbackFromNative(\"hsbcb_1\","));
        assertTrue(reply, reply.contains("\"status\":\"click\"") && reply.endsWith(",true)"));
    }

    @Test
    public void lightResourceAndOfflinePackAddressesAreServedFromLocalFiles() throws Exception {
        CoreTestSupport.sandboxFile("commonFile/img/logo.txt", "LOGO");
        // The private static StreamDirectory field is read by reflection to get the offline-pack
        // root. An empty file is then placed at <root>/shop/1.0.0/index.html.
        java.lang.reflect.Field dir = com.wellebex.update.H5OfflinePackManager.class.getDeclaredField("StreamDirectory");
        dir.setAccessible(true);
        String stream = (String) dir.get(null);
        File local = new File(stream + "/shop/1.0.0/index.html");
        local.getParentFile().mkdirs();
        new java.io.FileOutputStream(local).close();
        java.util.Map<String, String> packs = new java.util.HashMap<>();
        // The host shop.vhost.light.com maps to h5AppId shop and version 1.0.0. With this map,
        // startPage shop.vhost.light.com/index.html resolves to <root>/shop/1.0.0/index.html.
        packs.put("shop.vhost.light.com", "{\"h5AppId\":\"shop\",\"version\":\"1.0.0\"}");
        com.wellebex.update.H5OfflinePackManager.setCurrentOfflineWidgetMap(packs);

        WebGMUFragment page = openPage("gmu://web?startPage=shop.vhost.light.com%2Findex.html");
        assertEquals("file://" + local.getPath(), WebTestSupport.url(page));
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        WebResourceResponse res = client.shouldInterceptRequest(page.mWebView, "LightResource://img/logo.txt");
        assertEquals("LOGO", new Scanner(res.getData()).next());
        // A path that climbs out of commonFile with ".." gets null, so the WebView is served
        // nothing from outside that directory.
        assertNull(client.shouldInterceptRequest(page.mWebView, "LightResource://../../shared_prefs/gmu.xml"));
    }

    @Test
    public void failedLoadShowsTheShippedErrorPageWhichGivesItsInfoAndReloads() throws Exception {
        server.handle("/missing.html", exchange -> LocalServer.reply(exchange, 404, "text/html", ""));
        WebGMUFragment page = openPage("gmu://web?startPage=" + server.url() + "/missing.html");
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // Calling onReceivedHttpError directly with a main-frame GET request and a 404 response
        // makes the fragment create mErrorPage, which loads the shipped asset error.html.
        client.onReceivedHttpError(page.mWebView, mainFrame(server.url() + "/missing.html"),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        WebView errorPage = page.mErrorPage;
        assertNotNull(errorPage);
        assertEquals("file:///android_asset/www/error.html", shadowOf(errorPage).getLastLoadedUrl());
        assertTrue(new Scanner(app.getAssets().open("www/error.html")).useDelimiter("\\A").next()
                .contains("LightJSBridge.reloadCurrentPage()"));

        Object native_ = shadowOf(errorPage).getJavascriptInterface("callnativemethod");
        // The interface object's class is not named here, so getErrorInfo and reloadCurrentPage
        // are found by reflection. setAccessible lets the calls through regardless of that class's
        // access.
        Method info = native_.getClass().getMethod("getErrorInfo", String.class);
        info.setAccessible(true);
        info.invoke(native_, "cb7");
        String reply = WebTestSupport.lastScript(errorPage);
        // The error info goes back to callback cb7 and includes the code 20010200 and the HTTP
        // status 404.
        assertTrue(reply, reply.startsWith("LightJSBridge.callbackFromNative('cb7',") && reply.contains("20010200") && reply.contains("404"));

        Method reload = native_.getClass().getMethod("reloadCurrentPage");
        reload.setAccessible(true);
        // Reloading drops mErrorPage, hides the error view and reloads the main WebView through
        // window.location.reload.
        reload.invoke(native_);
        WebTestSupport.idle();
        assertNull(page.mErrorPage);
        assertEquals(View.GONE, errorPage.getVisibility());
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().contains("window.location.reload"));
    }

    @Test
    public void telSmsAndDownloadsGoToIntents() throws Exception {
        server.handle("/files/report.txt", exchange -> LocalServer.reply(exchange, 200, "text/plain", "report"));
        FragmentActivity activity = WebTestSupport.open("gmu://web?startPage=index.html");
        WebGMUFragment page = WebTestSupport.page(activity, WebGMUFragment.class);
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // Returning true means the WebView does not load tel: itself. The number is handed to an
        // ACTION_DIAL intent unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // sms: becomes an smsto: address, and the body query parameter moves into the sms_body
        // extra.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "sms:10086?body=hi"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        // Both storage permissions are granted before the download starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download completes off the test thread, so the test waits until the next started
        // activity appears.
        page.startDownLoadFIile(null, server.url() + "/files/report.txt", "report.txt");
        CoreTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The downloaded file is opened in FileViewerActivity, and its JSON parameter names
        // report.txt.
        assertEquals("com.wellebex.filegmu.FileViewerActivity", viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("GMU_JSON_OBJECT_PARAM").contains("report.txt"));
    }

    /**
     * A minimal GET request for the main frame, with no gesture, no redirect and empty headers,
     * used to report the 404 in the error-page test.
     */
    private static android.webkit.WebResourceRequest mainFrame(final String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }
}
