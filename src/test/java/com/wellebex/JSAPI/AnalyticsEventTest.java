package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebView;

import com.dorvalia.countly.NetworksCountly;
import com.dorvalia.countly.NetworksCountlyService;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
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

/** buryingPoint.sendEvent: a page's analytics event reaches the collector through the UBAS module GmuManager.initAnaly loads. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    LocalServer server;
    Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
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
        Application app = CoreTestSupport.startCore();
        server = new LocalServer();
        CountlyHandlers collector = CountlyHandlers.register(server);
        SharedPreferencesManager.setPreferenceValue("ubasserver", collector.collectorUrl());
        SharedPreferencesManager.setPreferenceValue("ubasjssdk", server.url() + "/countly/countly.js");
        CoreTestSupport.sandboxFile("gmu/analytics.gmu", "{\"config\":{\"UM_Android_AppKey\":\"key1\"}}");
        WebView web = WebTestSupport.page(WebTestSupport.open("gmu://web?startPage=index.html"), WebGMUFragment.class).mWebView;
        String off = WebTestSupport.call(web, "buryingPoint.sendEvent", "{\"event\":\"buy\"}");
        assertTrue(off, off.contains("\"error_code\":\"10004\""));

        GmuManager.initAnaly(app);
        String reply = WebTestSupport.call(web, "buryingPoint.sendEvent",
                "{\"event\":\"buy\",\"attributes\":{\"sku\":\"a1\"},\"duration\":5}");
        assertTrue(reply, reply.contains("\"error_code\":\"0\""));
        assertTrue(WebTestSupport.call(web, "buryingPoint.sendEvent", "{}").contains("\"error_code\":\"10001\""));

        Robolectric.buildService(NetworksCountlyService.class).create().startCommand(0, 1);
        CoreTestSupport.await(() -> collector.find("B", 2, "buy").size() > 0);
        CountlyHandlers.Record event = collector.find("B", 2, "buy").get(0);
        assertEquals("5", event.fields.get(3));
        assertEquals("{\"sku\":\"a1\"}", event.fields.get(10));
    }
}
