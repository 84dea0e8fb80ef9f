/*
 * Checks that a buryingPoint.sendEvent call from the main page's web tab is queued by the
 * analytics module and later reaches a local collector server. setUp clears the analytics
 * singletons so that the app start builds analytics again. The test then points the collector
 * preference and the analytics config at the local server before the start runs. Running
 * NetworksCountlyService sends the queued record out, and the test checks its fields.
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.dorvalia.countly.NetworksCountly;
import com.dorvalia.countly.NetworksCountlyService;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.start.AppHost;
import com.wellebex.start.StartTest;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CountlyHandlers;
import stubs.LocalServer;

/** buryingPoint.sendEvent: a page's analytics event reaches the collector through the UBAS module that the app's start loads (GmuManager.initAnaly). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    LocalServer server;
    Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can put the process-wide uncaught-exception handler back after the
        // analytics start has run in this test.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // These singletons are nulled, and the inited flag is cleared below, so the start in this
        // test builds analytics afresh instead of reusing state left by an earlier test.
        CoreTestSupport.set(com.dorvalia.countly.CountlyInfo.class, "mInstance", null);
        CoreTestSupport.set(com.dorvalia.countly.CrashHandler.class, "sInstance", null);
        CoreTestSupport.set(com.dorvalia.countly.HttpManager.class, "sInstance", null);
        java.lang.reflect.Field inited = NetworksCountly.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(NetworksCountly.getInstance(), false);
        com.wellebex.gmubase.buryingPoint.InformationCollection.setInstance(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        server.stop();
    }

    @Test
    public void pageEventReachesTheCollector() throws Exception {
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new LocalServer();
        CountlyHandlers collector = CountlyHandlers.register(server);
        // The collector URL is stored under ubasserver before the start runs, so the analytics
        // module is set up with the local server.
        SharedPreferencesManager.setPreferenceValue("ubasserver", collector.collectorUrl());
        CoreTestSupport.sandboxFile("gmu/analytics.gmu", "{\"config\":{\"UM_Android_AppKey\":\"key1\"}}");
        // the app's start (splash) starts the analytics service; the main page's web tab sends the event
        WebView web = StartTest.fragment(StartTest.mainPage(new AppHost()), WebGMUFragment.class).mWebView;
        String reply = WebTestSupport.call(web, "buryingPoint.sendEvent",
                "{\"event\":\"buy\",\"attributes\":{\"sku\":\"a1\"},\"duration\":5}");
        // The error_code "0" check passes the whole reply as the message, so a failure shows what
        // the bridge answered.
        assertTrue(reply, reply.contains("\"error_code\":\"0\""));
        // An empty parameter object is refused with 10001 instead of being queued.
        assertTrue(WebTestSupport.call(web, "buryingPoint.sendEvent", "{}").contains("\"error_code\":\"10001\""));

        // Starting the service is what sends the queued records out. The await then polls until
        // the collector holds one for the buy event.
        Robolectric.buildService(NetworksCountlyService.class).create().startCommand(0, 1);
        CoreTestSupport.await(() -> collector.find("B", 2, "buy").size() > 0);
        CountlyHandlers.Record event = collector.find("B", 2, "buy").get(0);
        // Field 3 carries the duration as text and field 10 carries the attributes as JSON, both
        // as the page sent them.
        assertEquals("5", event.fields.get(3));
        assertEquals("{\"sku\":\"a1\"}", event.fields.get(10));
    }
}
