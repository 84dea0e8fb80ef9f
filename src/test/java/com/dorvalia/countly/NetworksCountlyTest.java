/*
 * Drives NetworksCountly end to end in Robolectric against a local collector server. Each test
 * resets the library's singletons by reflection, initialises the library for the test application
 * and records events. It then starts NetworksCountlyService to send them and polls the collector
 * until the expected records arrive. The helpers await and one wrap that polling. Records are
 * matched by record kind, field index and value through collector.find. tearDown restores the
 * default exception handler that init replaces and destroys the service.
 */
package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.CountlyHandlers;
import stubs.CountlyHandlers.Record;
import stubs.LocalServer;

/**
 * Analytics against the local collector (stubs.CountlyHandlers). Record fields follow
 * CountlyInfo.EVENT_LIST: 1 type, 2 eventId, 3 duration, 4 sourcedomain, 6 userId, 10 other, 11 mode, 12 sessionId.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworksCountlyTest {
    /**
     * Shared by all tests; setUp clears records and failNext instead of restarting the server.
     */
    static LocalServer server;
    static CountlyHandlers collector;

    Application app;
    NetworksCountly countly;
    /**
     * Created the first time send runs and destroyed in tearDown.
     */
    ServiceController<NetworksCountlyService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        collector = CountlyHandlers.register(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The library keeps process-wide singletons; each test starts it again for its own application. */
    static void resetLibrary() throws Exception {
        set(NetworksCountly.getInstance(), NetworksCountly.class, "inited", false);
        set(null, CountlyInfo.class, "mInstance", null);
        set(null, CrashHandler.class, "sInstance", null);
        set(null, HttpManager.class, "sInstance", null);
        // Reachable from this package, so it is set without reflection, unlike the fields above.
        CountlyInfo.cpu = "";
    }

    Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        resetLibrary();
        // init installs CrashHandler as the default handler; tearDown puts the previous one back
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing records and failNext stops one test's uploads and forced failures from reaching
        // the next test.
        collector.records.clear();
        collector.failNext.set(0);
        app = RuntimeEnvironment.getApplication();
        // These arguments fix the app key, channel and trailing tag that the header assertions
        // check: key1, chan and Light.
        countly = NetworksCountly.getInstance().init(app, "key1", NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK, 30,
                "chan", false, "Light", collector.collectorUrl(), server.url() + "/countly/countly.js");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The first call creates the service. Each call starts one command, which the tests use to
     * make stored records go to the collector.
     */
    private void send() {
        if (service == null) {
            service = Robolectric.buildService(NetworksCountlyService.class).create();
        }
        service.startCommand(0, 1);
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, then asserts the condition once more, so a
     * timeout fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for eventId to appear in field 2 of a B record. It then requires exactly one such
     * record, with the expected type in field 1, so a record sent twice after a retry fails the
     * test.
     */
    private static Record one(String type, String eventId) throws InterruptedException {
        await(() -> collector.find("B", 2, eventId).size() > 0);
        List<Record> found = collector.find("B", 2, eventId);
        assertEquals(1, found.size());
        assertEquals(type, found.get(0).fields.get(1));
        return found.get(0);
    }

    /**
     * Writes a declared field of cls even if it is private; a null target sets a static field.
     */
    private static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Looks only at fields declared on the target's own class, not on its superclasses.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void eventIsSentInRecordFormatAndKeptWhenTheSendFails() throws Exception {
        // The value holds a comma and a semicolon, so the test can check they arrive unchanged
        // inside the JSON of field 10.
        countly.sendEvent("buy", 5L, Collections.singletonMap("sku", "a,b;c"));

        // The first upload is made to fail. The await waits until the collector has used up that
        // failure before the second send.
        collector.failNext.set(1);
        send();
        await(() -> collector.failNext.get() == 0);
        send();
        // Exactly one record after the retry shows the failed batch was kept and sent once,
        // neither lost nor duplicated.
        Record r = one("INCIDENT", "buy");

        assertEquals("5", r.fields.get(3));
        assertEquals("{\"sku\":\"a,b;c\"}", r.fields.get(10));
        // 13 fields means indexes 0 to 12, and the session id in index 12 must not be empty.
        assertEquals(13, r.fields.size());
        assertFalse(r.fields.get(12).isEmpty());
        List<String> h = r.header;
        assertEquals("B", h.get(0));
        assertEquals("key1", h.get(1));
        assertEquals("android", h.get(2));
        assertEquals(app.getPackageName(), h.get(3));
        assertEquals("2.1.3", h.get(4));
        assertEquals("chan", h.get(6));
        assertEquals("Light", h.get(h.size() - 1));
        // The local store must end up empty once the retried upload succeeds.
        await(() -> NetworksCountly.store.query(10).isEmpty());
    }

    @Test
    public void remoteConfigMapsSendDataFieldsToAnEvent() throws Exception {
        // The config maps the sendData key pay to an INCIDENT named evt_pay and renames the field
        // amount to money.
        collector.config = "{\"pay\":{\"type\":\"INCIDENT\",\"id\":\"evt_pay\",\"other\":{\"amount\":\"money\"}}}";
        countly.applyConfigUrl(collector.configUrl());
        // applyConfigUrl fetches in the background, so the test polls the private configJsonStr
        // until it is non-empty.
        await(() -> {
            try {
                return ((String) get(countly, "configJsonStr")).length() > 0;
            } catch (Exception e) {
                return false;
            }
        });

        countly.sendData("pay", new JSONObject().put("amount", 12).put("unmapped", 1));
        // An unknown key is expected to produce nothing: only one record reaches the collector,
        // and the unmapped field is also left out of field 10.
        countly.sendData("unknown", new JSONObject().put("amount", 1));
        send();

        Record r = one("INCIDENT", "evt_pay");
        assertEquals("{\"money\":12}", r.fields.get(10));
        assertEquals(1, collector.records.size());
    }

    @Test
    public void pageViewsAndClicksAreTrackedAutomatically() throws Exception {
        countly.enableAutoCountly();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Button button = new Button(activity);
        button.setText("Pay now");
        button.setOnClickListener(v -> { });
        activity.setContentView(button);
        controller.start().resume().visible();
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at the button's centre, sent through the window callback, is what
        // automatic tracking must report as a click on Pay now.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0);
        activity.getWindow().getCallback().dispatchTouchEvent(up);

        // Manual page open and close alongside automatic tracking. Field 11 is 0 for an open and 1
        // for a close, as the later assertions show.
        countly.openPage("cart");
        countly.closePage("cart");
        send();

        // The automatic page record is named after the Activity class.
        Record page = one("PAGE", "Activity");
        assertEquals("0", page.fields.get(11));
        Record click = one("INCIDENT", "Pay now");
        JSONObject other = new JSONObject(click.fields.get(10));
        assertEquals("button", other.getString("itemType"));
        assertEquals(1, other.getInt("trackType"));
        // Polled separately because the two cart records may arrive after the others; they must
        // come back with the open first.
        await(() -> collector.find("B", 2, "cart").size() == 2);
        assertEquals("0", collector.find("B", 2, "cart").get(0).fields.get(11));
        assertEquals("1", collector.find("B", 2, "cart").get(1).fields.get(11));
    }

    @Test
    public void pausingAnActivityClosesItsPageAutomatically() throws Exception {
        countly.enableAutoCountly();
        // setup takes the activity through create, start, resume and visible; the pause must then
        // send the closing page record.
        Robolectric.buildActivity(Activity.class).setup().pause();
        send();

        await(() -> collector.find("B", 2, "Activity").size() == 2);
        assertEquals("0", collector.find("B", 2, "Activity").get(0).fields.get(11));
        assertEquals("1", collector.find("B", 2, "Activity").get(1).fields.get(11));
    }

    @Test
    public void sessionsAndUserInfoGoWithTheRecords() throws Exception {
        countly.sendUserInfo("u1", "Ann", 30, "f", null);
        countly.onPause(app);
        // a pause longer than PAUSE_DURATION starts a new session on resume
        set(countly, NetworksCountly.class, "lastPauseTime", System.currentTimeMillis() - NetworksCountly.PAUSE_DURATION - 1000);
        countly.onResume(app);
        countly.sendEvent("after");
        send();

        await(() -> collector.find("B", 1, "USERINFO").size() > 0);
        Record user = collector.find("B", 1, "USERINFO").get(0);
        assertEquals("u1", user.fields.get(6));
        assertEquals("Ann", user.fields.get(9));
        Record close = one("RUNTIME", "AppClose");
        assertEquals("1", close.fields.get(11));
        Record open = one("RUNTIME", "AppOpen");
        assertEquals("0", open.fields.get(11));
        Record after = one("INCIDENT", "after");
        assertEquals("u1", after.fields.get(6));
        // The user info and the close share the old session id, while the open and the later event
        // share the new one.
        assertEquals(user.fields.get(12), close.fields.get(12));
        assertNotEquals(close.fields.get(12), open.fields.get(12));
        assertEquals(open.fields.get(12), after.fields.get(12));
        // Exactly one CLIENT record, even though the app paused and resumed.
        assertEquals(1, collector.find("B", 1, "CLIENT").size());
    }

    @Test
    public void webViewInjectionGivesPagesTheAnalyticsBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        countly.injectJsSdk2WebView(webView);
        countly.enableCountlyWebView(webView);
        // Idling the main looper runs the posted JavaScript so the shadow can report it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The injected script must carry the app key and the SDK URL set in setUp, with
        // debug=false appended.
        assertTrue(js, js.contains("cly.setAttribute('nc-appkey','key1')"));
        assertTrue(js, js.contains(server.url() + "/countly/countly.js?debug=false"));

        UBASJSBridge bridge = (UBASJSBridge) shadowOf(webView).getJavascriptInterface("ubasjsbridge");
        // The bridge call takes the page URL, a callback id and the event JSON; the host of the
        // page URL becomes field 4.
        bridge.sendEvent("https://shop.example/list", "hsbcb_1", "{\"eventId\":\"web_buy\",\"other\":{\"n\":2}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page callback with the id passed in must be invoked with result true.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("callbackFromNative('hsbcb_1',{\"result\":true})"));
        send();
        Record r = one("INCIDENT", "web_buy");
        assertEquals("shop.example", r.fields.get(4));
        assertEquals("{\"n\":2}", r.fields.get(10));
    }
}
