/*
 * Checks that a crash is saved locally and uploaded at the next start. Before LightCrashManager
 * starts, the test installs a recording default handler, so the crash handler passes the exception
 * on to it instead of ending the process. It then raises an exception through the installed
 * handler and checks the log directory. Next it restarts the service and waits until the collector
 * holds a crash record and the logs are gone. The previous default handler is restored in finally.
 */
package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.crash.LightCrashManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CountlyHandlers;
import stubs.CountlyHandlers.Record;
import stubs.LocalServer;

/**
 * Crash capture through LightCrashManager against the local collector. Crash record fields follow
 * CountlyInfo.CRASH_LIST: 5 CrashType, 11 CrashFile, 14 Type.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {
    static LocalServer server;
    static CountlyHandlers collector;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        collector = CountlyHandlers.register(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void crashIsCapturedStoredAndUploadedAtTheNextStart() throws Exception {
        // Clears the library singletons shared with NetworksCountlyTest so initialisation runs
        // again for this application.
        NetworksCountlyTest.resetLibrary();
        Application app = CoreTestSupport.startCore();
        com.wellebex.gmubase.utils.SharedPreferencesManager.setPreferenceValue("ubasjssdk", server.url() + "/countly/countly.js");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            LightCrashManager.getInstance().initServiceWithAppkey(app, "key1", collector.collectorUrl());
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals(1, passedOn.size());
            File logs = new File(app.getFilesDir(), "ubaslogs");
            // Two files after one crash; the test checks only the count, not the file names.
            assertEquals(2, logs.list().length);

            // next start
            LightCrashManager.getInstance().resetServiceWithAppkey(app, "key1", collector.collectorUrl());
            // The upload runs in the background, so the test polls until the record has arrived
            // and the local files have been deleted.
            NetworksCountlyTest.await(() -> !collector.find("C", 5, "NATIVE_CRASH").isEmpty() && logs.list().length == 0);
            Record crash = collector.find("C", 5, "NATIVE_CRASH").get(0);
            assertTrue(crash.fields.get(11), crash.fields.get(11).contains("IllegalStateException: boom"));
            assertEquals("crash", crash.fields.get(14));
            assertEquals("key1", crash.header.get(8));
            assertTrue(!collector.find("C", 14, "start").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
