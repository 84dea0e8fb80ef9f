/*
 * Robolectric tests that open a native page fragment from a sandboxed script bundle and call its
 * Weex modules and components the way the script would. setUp starts the core and opens
 * pages/home.js through open, which writes the bundle, opens the page by a gmu URI and waits until
 * the page's instance has rendered a root view. call sends a module method to that cached
 * instance's id through WeexTestSupport, then idles so posted callbacks and UI changes land before
 * the asserts. Callbacks are captured by Recorder objects. Any test that reopens or pushes a page
 * must refresh instance, because call always targets the cached one.
 */
package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.quotationgmu.QuotationGmuFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.common.WXRenderStrategy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The modules and components a native page's script uses, called as the Weex runtime calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsNativeModulesTest {
    /**
     * The fragment under test; open replaces it, and so does the push test once the next page is
     * up.
     */
    private CommonJsNativeFragment page;
    /**
     * The instance call targets; if it is not refreshed after the page changes, calls keep going
     * to the old instance id.
     */
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        open("pages/home.js", JsNativePageTest.PAGE);
    }

    /**
     * Writes the bundle under data/path, opens the page with startPage=path, and blocks until a
     * root view exists so later calls and component lookups find a rendered instance.
     */
    private void open(String path, String bundle) throws Exception {
        CoreTestSupport.sandboxFile("data/" + path, bundle);
        page = JsNativePageTest.open("gmu://jsnative?startPage=" + path);
        // instance() is checked for null first because it reads a field that can still be empty
        // before the page creates its instance.
        CoreTestSupport.await(() -> instance() != null && instance().getRootView() != null);
        instance = instance();
    }

    /**
     * Reads the page's private mInstance field by reflection, rethrowing failures unchecked so it
     * can be used inside await lambdas.
     */
    private WXSDKInstance instance() {
        try {
            return (WXSDKInstance) JsNativePageTest.field(page, "mInstance");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the module method for the cached instance id, then idles the main looper, and returns
     * the module's own return value.
     */
    private Object call(String module, String method, Object... args) throws Exception {
        Object r = WeexTestSupport.call(instance.getInstanceId(), module, method, args);
        WebTestSupport.idle();
        return r;
    }

    @Test
    public void navigatorPushOpensANativePageAndPopGoesBack() throws Exception {
        WeexTestSupport.Recorder pushed = new WeexTestSupport.Recorder();
        // Only the push answer is checked here; the next activity is started by hand with
        // startNext afterwards.
        call("navigator", "push", "{\"url\":\"pages/next.js\"}", pushed);
        assertEquals("WX_SUCCESS", pushed.last());
        // The next page's bundle must be in the sandbox before startNext, since the new fragment
        // loads pages/next.js when it opens.
        CoreTestSupport.sandboxFile("data/pages/next.js", JsNativePageTest.PAGE);
        FragmentActivity next = WebTestSupport.startNext(page.getActivity());
        page = WebTestSupport.page(next, CommonJsNativeFragment.class);
        assertEquals("pages/next.js", page.mUri.toString());
        CoreTestSupport.await(() -> instance() != null && instance().getRootView() != null);
        // From here on call targets the pushed page, so pop is sent from it, and finishing its
        // activity shows the pop went back.
        instance = instance();

        WeexTestSupport.Recorder popped = new WeexTestSupport.Recorder();
        call("navigator", "pop", "{\"animated\":false}", popped);
        assertEquals("WX_SUCCESS", popped.last());
        assertTrue(next.isFinishing());
    }

    @Test
    public void headSetsTheTitleAndAButtonThatCallsBack() throws Exception {
        // setTitle is sent with no callback; the title is read straight from the page's
        // NavBarLayout.
        call("head", "setTitle", "{\"title\":\"Quotes\"}", null);
        NavBarLayout header = page.getHeader();
        assertEquals("Quotes", header.getTitle().toString());

        WeexTestSupport.Recorder clicks = new WeexTestSupport.Recorder();
        // The recorder is the click callback: performClick below must deliver an object whose
        // data.status is "click".
        call("head", "setRightItem", "{\"title\":\"Go\"}", clicks);
        Button right = header.getRightBtn1();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Go", right.getText().toString());
        right.performClick();
        assertEquals("click", ((JSONObject) clicks.last()).getJSONObject("data").getString("status"));
    }

    @Test
    public void systemShowTipEventOpenUrlAndWebgmuOpenWebView() throws Exception {
        // These three methods take a plain string argument, not JSON; each navigation is checked
        // by the extras of the next started activity containing the file name.
        call("system", "showTip", "hello", null);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        call("event", "openURL", "pages/other.js", null);
        Intent other = shadowOf(page.getActivity()).getNextStartedActivity();
        assertTrue(String.valueOf(other.getExtras()), String.valueOf(other.getExtras()).contains("other.js"));

        call("webgmu", "openWebView", "http://127.0.0.1/a.html", null);
        Intent web = shadowOf(page.getActivity()).getNextStartedActivity();
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("a.html"));
    }

    @Test
    public void actionSheetAnswersWithTheChosenItem() throws Exception {
        WeexTestSupport.Recorder chosen = new WeexTestSupport.Recorder();
        // B is at position 1 of items, which is the index expected back, with its message "B".
        call("actionSheet", "create", "{\"title\":\"Pick\",\"items\":[{\"type\":0,\"message\":\"A\"},"
                + "{\"type\":2,\"message\":\"B\"},{\"type\":1,\"message\":\"Cancel\"}]}", chosen);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        findButton(sheet.getContentView(), "B").performClick();
        // toJSON turns whatever the recorder stored into a JSONObject before data is read.
        JSONObject data = ((JSONObject) JSONObject.toJSON(chosen.last())).getJSONObject("data");
        assertEquals(1, data.getIntValue("index"));
        assertEquals("B", data.getString("message"));
    }

    @Test
    public void actionSheetAnswersCancelWhenTouchedOutside() throws Exception {
        WeexTestSupport.Recorder chosen = new WeexTestSupport.Recorder();
        call("actionSheet", "create", "{\"title\":\"Pick\",\"items\":[{\"type\":0,\"message\":\"A\"}]}", chosen);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A touch down at (-5, -5) lies outside the content view's bounds.
        sheet.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -5, -5, 0));
        // Comparing the whole list requires exactly one callback, carrying only result=cancel.
        assertEquals("[{result=cancel}]", chosen.results.toString());
    }

    @Test
    public void lightJSBridgeReachesTheSameJSAPIModulesAsWebPages() throws Exception {
        WeexTestSupport.Recorder result = new WeexTestSupport.Recorder();
        // The bridge takes "module.method" and a JSON parameter string; error_code "0" plus the
        // shadow vibrator running shows the call reached the vibrator.
        call("LightJSBridge", "call", "vibrator.vibrateShort", "{}", result);
        assertEquals("0", ((JSONObject) result.last()).getJSONObject("info").getString("error_code"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        WeexTestSupport.Recorder unknown = new WeexTestSupport.Recorder();
        // An unknown method name answers with error_code "10000".
        call("LightJSBridge", "call", "vibrator.fly", "{}", unknown);
        assertEquals("10000", ((JSONObject) unknown.last()).getJSONObject("info").getString("error_code"));

        // a listener registered while no native page id is set (none shown yet) reaches its module
        AppConfig.setConfig("jsnPageId", null);
        // No assertion follows: the test only requires that this call does not throw.
        call("LightJSBridge", "call", "system.addSchemeListener", "{}", new WeexTestSupport.Recorder());
    }

    @Test
    public void webComponentLoadsItsUrlAndFiresItsEvents() throws Exception {
        // The bundle is a div holding one web component, ref w, with a src and both events
        // registered.
        open("pages/web.js", "{\"type\":\"div\",\"children\":[{\"type\":\"web\",\"ref\":\"w\","
                + "\"attr\":{\"src\":\"http://127.0.0.1/in.html\"},\"events\":[\"pagefinish\",\"shouldstartload\"]}]}");
        ViewGroup host = (ViewGroup) WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(instance.getInstanceId(), "w").getHostView();
        // The WebView is taken as the first child of the component's host view.
        WebView web = (WebView) host.getChildAt(0);
        assertEquals("http://127.0.0.1/in.html", shadowOf(web).getLastLoadedUrl());

        // The WebViewClient callbacks are invoked directly; each fires one event, so the last two
        // fired events are pagefinish then shouldstartload, in that order.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/in.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html");
        WXSDKInstance.FiredEvent finished = instance.getFiredEvents().get(instance.getFiredEvents().size() - 2);
        WXSDKInstance.FiredEvent start = instance.getFiredEvents().get(instance.getFiredEvents().size() - 1);
        assertEquals("pagefinish", finished.type);
        assertEquals("shouldstartload", start.type);
        assertEquals("w", start.data.get("ref"));

        JSONObject params = new JSONObject();
        params.put("ref", "w");
        params.put("url", "http://127.0.0.1/next.html");
        // Answering shouldStartLoad with true for ref w makes the WebView load the held URL.
        call("webview", "shouldStartLoad", params, true);
        assertEquals("http://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fragmentViewHostsTheNativeFragment() throws Exception {
        // The gmu config for globalquote is written before the page renders, so fragmentview can
        // find it by name.
        CoreTestSupport.sandboxFile("gmu/globalquote.gmu", "{\"config\":{\"title\":\"Quotes\"}}");
        open("pages/frag.js", "{\"type\":\"div\",\"children\":[{\"type\":\"fragmentview\",\"ref\":\"f\","
                + "\"attr\":{\"fragmentname\":\"globalquote\"}}]}");
        ViewGroup host = (ViewGroup) WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(instance.getInstanceId(), "f").getHostView();
        // Idles so the fragment transaction has run before the fragment is looked up.
        WebTestSupport.idle();
        QuotationGmuFragment quotes = WebTestSupport.page(page.getActivity(), QuotationGmuFragment.class);
        // The quotes fragment's view must sit in a parent carrying the host view's id.
        assertEquals(host.getId(), ((View) quotes.getView().getParent()).getId());
    }

    @Test
    public void jsExceptionAdapterLogsWhatItGets() throws Exception {
        // The application is marked debuggable before rendering; the test then expects a log line
        // naming WXJSExceptionInfo and this instance id.
        WXEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The template "{\"type\":" is cut short, so rendering it cannot succeed.
        instance.render("broken", "{\"type\":", null, null, WXRenderStrategy.APPEND_ASYNC);
        WebTestSupport.idle();
        boolean logged = false;
        // Every log item is scanned; one match anywhere is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg != null && item.msg.contains("WXJSExceptionInfo") && item.msg.contains(instance.getInstanceId());
        }
        assertTrue(logged);
    }

    /**
     * Depth-first search for a Button whose text equals text; returns null if none matches.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
