/*
 * Prepares each offline update test: it starts the core, aims every update component at one
 * sandbox, and starts a local server whose handlers answer the update requests. The constructor
 * wipes the sandbox and stream directories, and clears the managers' singletons so each is rebuilt
 * against that sandbox. It then registers the request function names and gateways the handlers
 * should answer. `start` keeps the newest environment in `current`, so a timed-out `await` can
 * report what the server received. The static file helpers read, write and delete files for the
 * tests' setup and checks.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.GwBean;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.LMAPackManager;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.LocalServer;
import stubs.UpdateHandlers;

/** Starts the core and the update servers' stand-in for the offline/update tests. */
public final class OfflineTestSupport {
    public final Application app;
    public final LocalServer server;
    public final UpdateHandlers handlers;
    /** the sandbox every update part works in */
    public final String root;

    private OfflineTestSupport() throws Exception {
        // The core must be running before the managers' static fields are read and their
        // singletons reset below.
        app = CoreTestSupport.startCore();
        // OfflineUpdateManager and DiffManager keep the sandbox of their first use in static finals, so every part
        // of the update jobs is pointed at that one.
        root = (String) get(OfflineUpdateManager.class, "OFFLINE_PATH");
        GmuManager.setLightSandboxPath(root);
        // Removes files left by earlier tests but keeps the directories themselves.
        deleteChildren(new File(root));
        deleteChildren(new File(Constant.LightStreamDirectory));
        // Clearing each singleton makes the next `getInstance` build a manager against the current
        // sandbox. The directory resets right after each one act on that fresh instance.
        CoreTestSupport.set(OfflineUpdateManager.class, "mInstance", null);
        CoreTestSupport.set(LiveUpdateManager.class, "mInstance", null);
        CoreTestSupport.set(AppLogManager.class, "mInstance", null);
        CoreTestSupport.set(H5OfflinePackManager.class, "mInstance", null);
        H5OfflinePackManager.getInstance().reSetStreamDirectory(null);
        CoreTestSupport.set(LMAPackManager.class, "mInstance", null);
        LMAPackManager.getInstance().reSetPackageDirectory(null);
        CoreTestSupport.set(H5ResourceUpdateSessionManager.class, "instance", null);
        H5ResourceUpdateSessionManager.getInstance().removeAllH5ResourceUpdateSessions();
        // `WebResourceSpaceManager`'s instance lives in a nested holder class, so a new manager is
        // put into the holder's field by reflection. Its static access-time map is cleared
        // separately.
        CoreTestSupport.set(Class.forName(WebResourceSpaceManager.class.getName()
                + "$WebResourceSpaceManagerInstanceHolderClass"), "instanceHolder", new WebResourceSpaceManager());
        WebResourceSpaceManager.widgetIDLastAccessTimeMap.clear();

        server = new LocalServer();
        // Each handler is told the function id `LightRequestHelper` uses for that request, so it
        // can tell the requests apart.
        handlers = new UpdateHandlers(server, AppConfig.getAppId())
                .function("apppkg", LightRequestHelper.getFuctionApppkg())
                .function("apppkgList", LightRequestHelper.getFuctionApppkgList())
                .function("appconfig", LightRequestHelper.getFuctionAppconfig())
                .function("version", LightRequestHelper.getFuctionVersion())
                .function("logTask", LightRequestHelper.getFunctionGetLogTask())
                .function("logList", LightRequestHelper.getFunctionSaveLogList())
                .function("logUpload", LightRequestHelper.getFunctionUploadLog())
                .function("flowManifest", LightRequestHelper.getApiFlowManifest());
        // Every gateway name is pointed at the local server, so no request leaves the machine.
        for (String gw : UpdateHandlers.GATEWAYS) {
            LightRequestHelper.gwBeanMap.put(gw, new GwBean(handlers.gateway(gw), "test"));
        }
    }

    /**
     * The newest environment; used only for `await`'s failure message.
     */
    private static OfflineTestSupport current;

    public static OfflineTestSupport start() throws Exception {
        current = new OfflineTestSupport();
        return current;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until cond holds (20 s at most: downloads go through the RPC client). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // Checks the condition before each pass, so a condition that already holds returns without
        // idling. Otherwise it idles the main looper, sleeps 10 ms and retries, failing after 20 s
        // with the requests the server saw.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out; server saw " + (current == null ? null : current.handlers.requests));
            }
            Thread.sleep(10);
        }
    }

    public File file(String rel) {
        return new File(root, rel);
    }

    /**
     * Reads a static field only, since the field is read with a null target.
     */
    public static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File f, byte[] data) throws IOException {
        // Creates missing parent directories so nested paths such as `js/a.js` can be written; an
        // existing file is overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** Writes the files (path -> content) under dir. */
    public static void install(File dir, Map<String, byte[]> files) throws IOException {
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            write(new File(dir, e.getKey()), e.getValue());
        }
    }

    /**
     * `listFiles` returns null for a missing directory, in which case nothing is deleted.
     */
    static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                GmuUtils.deleteFile(f);
            }
        }
    }
}
