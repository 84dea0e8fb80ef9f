/*
 * Static helpers shared by the tests: startCore resets the framework's static singletons by
 * reflection and starts the core on the current Robolectric application, sandboxFile writes text
 * files into that application's files directory, and await runs the main looper until a condition
 * holds. startCore has to run before files are written or JSAPIs are called, since it sets the
 * sandbox path to the same files directory sandboxFile writes into.
 */
package com.wellebex.gmubase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.storage.LightStorageManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the framework core on the current test's application. */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    /**
     * The core keeps process-wide singletons bound to the first application; they are dropped so each test
     * starts the core on its own application and sandbox.
     */
    public static Application startCore() throws Exception {
        set(HybridCore.class, "instance", null);
        set(LightStorageManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        // The fields reset below are cleared after this call, so any value it puts in them is
        // dropped as well.
        HybridCore.initHybridFramework(app);
        set(GmuManager.class, "mInstance", null);
        set(GmuManager.class, "mMainGmuConfig", null);
        set(GmuManager.class, "mInit", false);
        set(LightRequestHelper.class, "mInstance", null);
        set(com.wellebex.gmubase.network.NetworkManager.class, "instance", null); // its receiver is on the old application
        // the Weex engine is initialised once per process with the first page's application
        set(com.wellebex.jsnative.JsNativeManager.class, "isInit", false);
        // gwBeanMap is static, so clearing it stops entries from one test reaching the next.
        LightRequestHelper.gwBeanMap.clear();
        // The sandbox is the application's files directory, the same place sandboxFile writes.
        GmuManager.setLightSandboxPath(app.getFilesDir().getAbsolutePath());
        return app;
    }

    /**
     * Writes a static field by name, private ones included; a wrong name throws
     * NoSuchFieldException, and a null value for a primitive field throws
     * IllegalArgumentException.
     */
    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Writes a file under the app's sandbox (files dir). */
    public static File sandboxFile(String rel, String text) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), rel);
        // Creates missing parent folders such as gmu/; an existing file at the path is
        // overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Runs the main looper until cond holds (5 s at most). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            // Idling runs main-thread work, including callbacks posted from background threads;
            // the short sleep between checks gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here once the five seconds have
                // passed.
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
