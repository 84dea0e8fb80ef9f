/*
 * Runs two developer pages directly rather than through AppHost. The MultiDex screen is set up
 * inside exitStatus so its process exit becomes a returned status, and the test then checks the
 * stored flag and that the screen finished. The crash page test resets the crash library's
 * process-wide state, installs the crash service, clicks the crash button and forwards the thrown
 * exception to the default handler. It then expects exactly one crash log file naming the
 * exception.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorvalia.countly.CrashHandler;
import com.dorvalia.countly.NetworksCountly;
import com.wellebex.application.base.LoadDexActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.widget.CrashTest;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The MultiDex loading screen and the crash test page. */
@RunWith(RobolectricTestRunner.class)
public class DevPagesTest {

    @Test
    public void loadDexScreenInstallsMultiDexTellsTheApplicationAndEnds() throws Exception {
        Application app = CoreTestSupport.startCore();
        ActivityController<LoadDexActivity> screen = Robolectric.buildActivity(LoadDexActivity.class);
        // the install runs off the main thread, then the screen finishes and ends the process
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(() -> {
            screen.setup();
            // The exit must come from a task this loop runs on the main looper. Only an exception
            // thrown on this thread ends the loop early and gives exitStatus a value; otherwise
            // the loop idles the full 10 s and the status is null.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }));
        assertTrue(app.getSharedPreferences("multidex", Context.MODE_PRIVATE).getBoolean("dex_installed", false));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void crashTestButtonCrashesAndTheCrashHandlerStoresTheCrash() throws Exception {
        // the crash library keeps process-wide singletons bound to the first application
        java.lang.reflect.Field inited = NetworksCountly.class.getDeclaredField("inited");
        inited.setAccessible(true);
        // Setting inited back to false and clearing sInstance lets the library set itself up again
        // with this test's application.
        inited.set(NetworksCountly.getInstance(), false);
        CoreTestSupport.set(CrashHandler.class, "sInstance", null);
        Application app = CoreTestSupport.startCore();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op default handler for the length of the test; the one from before is put back in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            // The service address is loopback port 1, where nothing is expected to listen.
            LightCrashManager.getInstance().initServiceWithAppkey(app, "key1", "http://127.0.0.1:1/");
            Bundle args = new Bundle();
            args.putString("bundle_key_fragment_class", CrashTest.class.getName());
            FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class,
                    new Intent(app, FragmentWrapperActivity.class).putExtras(args)).setup().get();
            try {
                // The click runs on this thread, so the exception reaches the catch below
                // synchronously.
                page.findViewById(R.id.btn_hello).performClick();
                fail("no crash");
            } catch (ArrayIndexOutOfBoundsException crash) {
                // uncaught on the main thread: the runtime hands it to the default handler
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            }
            // Looks for .txt logs under files/ubaslogs. Exactly one must exist, and it must
            // contain the exception's class name.
            File[] logs = new File(app.getFilesDir(), "ubaslogs").listFiles((d, n) -> n.endsWith(".txt"));
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("ArrayIndexOutOfBoundsException"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
