/*
 * Runs the offline update jobs against a local update server and checks what lands in the sandbox
 * and in preferences. Each test seeds `env.handlers` with packs, diffs, configs or raw files, and
 * starts one job on `OfflineUpdateManager`. It then polls with `await`, which idles the main
 * looper until files or preferences show the result. Success is read from installed files, the
 * `offline_version_map` and `local_cached_config_map` preferences, the `OFFLINE_PACK_UPDATE`
 * broadcast, and the server's request log. Tests that simulate a restart clear `mInstance` so the
 * next `getInstance` builds a fresh manager.
 */
package com.wellebex.servicegmu;

import static com.wellebex.servicegmu.OfflineTestSupport.await;
import static com.wellebex.servicegmu.OfflineTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.UpdateHandlers;

/** Offline H5 packs: pack list sync, single-pack update, diff patches, GMU config packs. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackUpdateTest {
    /**
     * A new environment per test: fresh sandbox, fresh managers and a new server.
     */
    OfflineTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = OfflineTestSupport.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void packListSyncDownloadsUnzipsAndAppliesEveryPack() throws Exception {
        env.handlers.addPack("shop", "1.0.1", UpdateHandlers.files("index.html", "<p>shop</p>", "js/a.js", "a()"), false);
        env.handlers.addPack("news", "2.0", UpdateHandlers.files("index.html", "<p>news</p>"), true);

        // One call runs the whole list sync. Every listed pack is fetched and unpacked under
        // `stream/<id>/<version>`.
        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        File shop = env.file("stream/shop/1.0.1/js/a.js");
        File news = env.file("stream/news/2.0/index.html");
        // Entries in `offline_version_map` have the form `id'version`. Waiting for the entry as
        // well as the files ensures the install was recorded, not just unpacked.
        await(() -> shop.exists() && news.exists()
                && SharedPreferencesManager.getStringPreferenceSaveValue("offline_version_map").contains("shop'1.0.1"));
        assertEquals("a()", read(shop));
        assertEquals("<p>news</p>", read(news));
        // The host `shop.vhost.light.com` maps to the shop pack. The answer is "useLocal" plus a
        // file URL into the installed version, with the query string kept.
        List<Object> local = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("shop.vhost.light.com/js/a.js?x=1");
        assertEquals("useLocal", local.get(0));
        assertEquals("file://" + env.root + "/stream/shop/1.0.1/js/a.js?x=1", local.get(1));
    }

    /** Result of the OFFLINE_PACK_UPDATE broadcast for the domain (0 until it comes). */
    AtomicInteger listenForUpdate(final String domain) {
        final AtomicInteger result = new AtomicInteger();
        LocalBroadcastManager.getInstance(env.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(intent.getIntExtra(domain, 0));
            }
        }, new IntentFilter("OFFLINE_PACK_UPDATE"));
        return result;
    }

    @Test
    public void installedFullPackVersionInTheListDoesNotStopThePackDownloads() throws Exception {
        // Full-pack version 5 is recorded as installed and the list offers version 5 again.
        // Clearing `mInstance` makes the manager read that preference fresh.
        SharedPreferencesManager.setPreferenceValue("offline_version", "5");
        com.wellebex.gmubase.CoreTestSupport.set(OfflineUpdateManager.class, "mInstance", null);
        env.handlers.packs.add(new org.json.JSONObject().put("type", "2").put("version", "5")
                .put("url", env.handlers.fileUrl("full-5.zip")).put("network", "wifi,wwan"));
        env.handlers.addPack("after", "1", UpdateHandlers.files("index.html", "<p>after</p>"), false);

        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        await(() -> env.file("stream/after/1/index.html").exists());
        // No full-pack download is queued, and the other pack in the list still installs.
        assertEquals("", SharedPreferencesManager.getStringPreferenceSaveValue("offline_url"));
    }

    @Test
    public void singlePackUpdateInstallsThePackThenBroadcasts() throws Exception {
        // The pack entry is a JSON object, so fields such as `update_strategy` can be added after
        // `addPack`.
        env.handlers.addPack("live", "3.1", UpdateHandlers.files("index.html", "<p>live</p>"), false)
                .put("update_strategy", "1");
        AtomicInteger result = listenForUpdate("live.vhost.light.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // `syncPackUpdate` updates only the pack for this domain and reports through the broadcast
        // listened for above.
        OfflineUpdateManager.getInstance().syncPackUpdate(activity, "live.vhost.light.com");

        await(() -> result.get() != 0);
        assertEquals(1, result.get());
        assertEquals("<p>live</p>", read(env.file("stream/live/3.1/index.html")));
        assertTrue(H5OfflinePackManager.isSync("live.vhost.light.com"));
    }

    /**
     * Puts version 1 of a pack on disk and in the version map, as if installed earlier, and
     * returns its files as the base for a diff.
     */
    Map<String, byte[]> installOld(String id) throws Exception {
        Map<String, byte[]> old = UpdateHandlers.files("index.html", "<p>v1</p>", "js/same.js", "same()", "js/gone.js", "gone()");
        OfflineTestSupport.install(env.file("stream/" + id + "/1"), old);
        SharedPreferencesManager.setPreferenceValue("offline_version_map", id + "'1");
        return old;
    }

    @Test
    public void diffPackageIsAppliedToTheInstalledPack() throws Exception {
        Map<String, byte[]> old = installOld("pay");
        // Version 2 drops `gone.js`, keeps `same.js` and adds `new.js`, so applying the diff must
        // delete as well as add.
        env.handlers.addDiff("pay", old, "2",
                UpdateHandlers.files("index.html", "<p>v2</p>", "js/same.js", "same()", "js/new.js", "added()"));

        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        File v2 = env.file("stream/pay/2");
        await(() -> new File(v2, "js/new.js").exists() && new File(v2, "index.html").exists());
        assertEquals("<p>v2</p>", read(new File(v2, "index.html")));
        assertEquals("same()", read(new File(v2, "js/same.js")));
        assertFalse(new File(v2, "js/gone.js").exists());
        // The diff alone produced version 2; the full zip of the pack was never requested.
        assertFalse(env.handlers.requests.contains("GET /files/pay-2.zip"));
    }

    @Test
    public void diffWithWrongChecksumFallsBackToTheFullPack() throws Exception {
        Map<String, byte[]> old = installOld("card");
        env.handlers.addDiff("card", old, "2", UpdateHandlers.files("index.html", "<p>v2</p>"));
        // Replaces the diff's `Content-CRC32` header. The test then expects the full zip to be
        // fetched instead.
        env.handlers.fileHeaders.get("card-2-diff.zip").put("Content-CRC32", "AAAAAAAAAAAAAAAAAAAAAA==");

        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        await(() -> env.handlers.requests.contains("GET /files/card-2.zip") && env.file("stream/card/2/index.html").exists());
        assertEquals("<p>v2</p>", read(env.file("stream/card/2/index.html")));
        // Version 2 comes from the full zip, so nothing from the old version, such as `gone.js`,
        // carries over.
        assertFalse(env.file("stream/card/2/js/gone.js").exists());
    }

    @Test
    public void badZipIsNotInstalledAndFails() throws Exception {
        env.handlers.addPack("bad", "1", UpdateHandlers.files("index.html", "x"), false).put("update_strategy", "1");
        // The pack entry stays listed, but its file is replaced with bytes that are not a zip.
        env.handlers.putFile("bad-1.zip", "not a zip".getBytes("UTF-8"));
        AtomicInteger result = listenForUpdate("bad.vhost.light.com");

        OfflineUpdateManager.getInstance().syncPackUpdate(Robolectric.buildActivity(Activity.class).setup().get(),
                "bad.vhost.light.com");

        await(() -> result.get() != 0);
        assertEquals(-1, result.get());
        // A failed unpack leaves neither a version directory nor the downloaded zip in
        // `streamzip`.
        assertFalse(env.file("stream/bad/1").exists());
        assertFalse(env.file("streamzip/bad-1.zip").exists());
    }

    @Test
    public void serverErrorCodeInstallsNothing() throws Exception {
        env.handlers.addPack("err", "1", UpdateHandlers.files("index.html", "x"), false);
        // The handlers answer the pack list request with error number 500.
        env.handlers.errNo = 500;

        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        await(() -> env.handlers.requests.contains("POST /deploygw/deploy/getAppPkg"));
        // The negative checks below need time for any follow-up work to start after the list
        // reply. Without it they could pass only because the job had not yet moved on.
        Thread.sleep(300);
        await(() -> true);
        assertFalse(env.file("stream/err").exists());
        assertFalse(env.handlers.requests.contains("GET /files/err-1.zip"));
        assertEquals("", SharedPreferencesManager.getStringPreferenceSaveValue("offline_version_map"));
    }

    @Test
    public void gmuConfigPackIsCachedThenAppliedAtNextStart() throws Exception {
        // A config pack of version 2.0 holding a `main.gmu`.
        env.handlers.addConfig("2.0", UpdateHandlers.files("main.gmu", "{\"config\":{\"v\":2}}"), false, 1);

        OfflineUpdateManager.getInstance().configPackUpdate(Robolectric.buildActivity(Activity.class).setup().get());

        // The config is cached under `gmucache/nonAging/<version>` and recorded as "nonAging2.0".
        // The live GMU path is left alone until the next start.
        await(() -> env.file("gmucache/nonAging/2.0/main.gmu").exists()
                && SharedPreferencesManager.getStringPreferenceSaveValue("local_cached_config_map").contains("nonAging2.0"));
        assertFalse(new File(AppConfig.QII_LOCAL_GMU_PATH, "main.gmu").exists());

        // next start
        com.wellebex.gmubase.CoreTestSupport.set(OfflineUpdateManager.class, "mInstance", null);
        // A fresh manager finds the cached config, reports true, and copies `main.gmu` into the
        // live GMU path.
        assertTrue(OfflineUpdateManager.getInstance().checkLocalConfigUpdate());
        assertEquals("{\"config\":{\"v\":2}}", read(new File(AppConfig.QII_LOCAL_GMU_PATH, "main.gmu")));
    }

    @Test
    public void fullAppPackReplacesGmuAndDataWhenUnpackedAtNextStart() throws Exception {
        // The full app zip holds a `gmu` tree and a `data` tree. `old.gmu` is written first to
        // show that the unpack replaces the `gmu` directory rather than merging into it.
        byte[] zip = UpdateHandlers.zip(UpdateHandlers.files("gmu/main.gmu", "{}", "data/w/index.html", "<p/>"));
        env.handlers.putFile("full-2.zip", zip);
        OfflineTestSupport.write(env.file("gmu/old.gmu"), "{}".getBytes("UTF-8"));

        // `applyFullPack` only downloads to `fullpack.zip`. Matching the length shows the whole
        // zip has arrived.
        OfflineUpdateManager.getInstance().applyFullPack(env.handlers.fileUrl("full-2.zip"));
        await(() -> env.file("fullpack.zip").length() == zip.length);

        // next start: the framework init unpacks it
        com.wellebex.gmubase.CoreTestSupport.set(OfflineUpdateManager.class, "mInstance", null);
        AtomicInteger started = new AtomicInteger();
        // The init callback maps success to 1 and failure to -1, so 0 means init has not finished.
        GmuManager.getInstance().init(success -> started.set(success ? 1 : -1));
        await(() -> started.get() != 0);
        assertEquals("{}", read(env.file("gmu/main.gmu")));
        assertEquals("<p/>", read(env.file("data/w/index.html")));
        // The old GMU file is gone, and the zip is deleted once unpacked.
        assertFalse(env.file("gmu/old.gmu").exists());
        assertFalse(env.file("fullpack.zip").exists());
    }
}
