package com.wellebex.servicegmu;

import static com.wellebex.gmubase.CoreTestSupport.await;
import static com.wellebex.servicegmu.OfflineTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubs.UpdateHandlers;

/** Offline H5 packs: pack list sync, single-pack update, diff patches, GMU config packs (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackUpdateTest {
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

        OfflineUpdateManager.getInstance().fullPackUpdate(env.app);

        File shop = env.file("stream/shop/1.0.1/js/a.js");
        File news = env.file("stream/news/2.0/index.html");
        await(() -> shop.exists() && news.exists()
                && SharedPreferencesManager.getStringPreferenceSaveValue("offline_version_map").contains("shop'1.0.1"));
        assertEquals("a()", read(shop));
        assertEquals("<p>news</p>", read(news));
        List<Object> local = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("shop.vhost.light.com/js/a.js?x=1");
        assertEquals("useLocal", local.get(0));
        assertEquals("file://" + env.root + "/stream/shop/1.0.1/js/a.js?x=1", local.get(1));
    }
}
