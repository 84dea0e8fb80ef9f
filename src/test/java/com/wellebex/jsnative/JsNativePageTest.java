package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.webgmu.WebTestSupport;

import org.apache.weex.RenderContainer;
import org.apache.weex.WXSDKInstance;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.LocalServer;

/** gmu://jsnative pages: bundle from the sandbox or the local server rendered into the container, error pages. */
@RunWith(RobolectricTestRunner.class)
public class JsNativePageTest {
    /**
     * The smallest bundle used here, a div holding one div with ref title; JsNativeModulesTest
     * shares it.
     */
    static final String PAGE = "{\"type\":\"div\",\"children\":[{\"type\":\"div\",\"ref\":\"title\"}]}";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the gmu URL and starts the activity it asks for; returns the page fragment. */
    static CommonJsNativeFragment open(String gmuUrl) {
        return WebTestSupport.page(WebTestSupport.open(gmuUrl), CommonJsNativeFragment.class);
    }

    /**
     * Looks only at fields declared on CommonJsNativeFragment itself, not on its superclasses; any
     * other name throws NoSuchFieldException.
     */
    static Object field(Object target, String name) throws Exception {
        Field f = CommonJsNativeFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Waits until the instance's root view is attached to a window. It then requires that the
     * container's first child is a RenderContainer and that the loading view is absent or
     * detached.
     */
    private static void assertRendered(CommonJsNativeFragment page) throws Exception {
        CoreTestSupport.await(() -> {
            try {
                WXSDKInstance instance = (WXSDKInstance) field(page, "mInstance");
                return instance != null && instance.getRootView() != null && instance.getRootView().isAttachedToWindow();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ViewGroup container = (ViewGroup) field(page, "mContainer");
        assertTrue(container.getChildAt(0) instanceof RenderContainer);
        View spinner = (View) field(page, "loadPage");
        assertTrue(spinner == null || spinner.getParent() == null);
    }

    @Test
    public void localBundleIsRenderedAndTheSpinnerHidden() throws Exception {
        CoreTestSupport.sandboxFile("data/pages/home.js", PAGE);
        CommonJsNativeFragment page = open("gmu://jsnative?startPage=pages/home.js&title=Home");
        assertRendered(page);
        WXSDKInstance instance = (WXSDKInstance) field(page, "mInstance");
        // bundleUrl keeps startPage as given, while other query parameters such as title arrive in
        // inputParam.
        assertEquals("pages/home.js", instance.getOptions().get("bundleUrl"));
        assertEquals("Home", ((com.alibaba.fastjson.JSONObject) instance.getOptions().get("inputParam")).getString("title"));
    }

    @Test
    public void bundleFromTheServerIsRendered() throws Exception {
        server.handle("/w/home.js", ex -> LocalServer.reply(ex, 200, "application/javascript", PAGE));
        CommonJsNativeFragment page = open("gmu://jsnative?startPage=" + server.url() + "/w/home.js");
        assertRendered(page);
    }

    @Test
    public void bundlesThatFailToLoadShowTheErrorPageWithTheirCode() throws Exception {
        CommonJsNativeFragment local = open("gmu://jsnative?startPage=pages/missing.js");
        // A missing local bundle reports a different code from a failed download.
        assertTrue(errorInfo(local).contains("20010301"));
        server.handle("/w/gone.js", ex -> LocalServer.reply(ex, 404, "text/plain", "gone"));
        CommonJsNativeFragment remote = open("gmu://jsnative?startPage=" + server.url() + "/w/gone.js");
        assertTrue(errorInfo(remote).contains("20010300"));
        server.handle("/w/cut.js", ex -> { // the connection closes 1 byte into a 1000-byte body
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write('{');
        });
        CommonJsNativeFragment cut = open("gmu://jsnative?startPage=" + server.url() + "/w/cut.js");
        // A body cut short must report the same code as the 404 above.
        assertTrue(errorInfo(cut).contains("20010300"));
    }

    /** What the error page's script gets from callnativemethod.getErrorInfo. */
    private static String errorInfo(CommonJsNativeFragment page) throws Exception {
        // Waits for the error WebView to be created, then requires it to be attached to a parent.
        CoreTestSupport.await(() -> {
            try {
                return field(page, "errorWebView") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        WebView error = (WebView) field(page, "errorWebView");
        assertNotNull(error.getParent());
        // Calls getErrorInfo on the callnativemethod JavaScript interface as the error page's
        // script would, with callback name cb1. The answer arrives as evaluated JavaScript, and
        // that text is returned for the code check.
        Object bridge = shadowOf(error).getJavascriptInterface("callnativemethod");
        Method getErrorInfo = bridge.getClass().getMethod("getErrorInfo", String.class);
        getErrorInfo.setAccessible(true);
        getErrorInfo.invoke(bridge, "cb1");
        CoreTestSupport.await(() -> shadowOf(error).getLastEvaluatedJavascript() != null);
        return shadowOf(error).getLastEvaluatedJavascript();
    }

    @Test
    public void landscapePageRunsInTheLandscapeActivity() throws Exception {
        CoreTestSupport.sandboxFile("data/pages/home.js", PAGE);
        CommonJsNativeFragment page = open("gmu://jsnativeLandscape?startPage=pages/home.js");
        Activity activity = page.getActivity();
        assertTrue(activity instanceof JsNativeLandscapeActivity);
        // The landscape activity must request landscape orientation, and the page must still
        // render in it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertRendered(page);
    }
}
