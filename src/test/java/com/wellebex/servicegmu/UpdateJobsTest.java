/*
 * Robolectric tests for the live app update, log upload tasks, H5 resource update sessions,
 * offline URL lookup and the widget cache limit, each run in a fresh OfflineTestSupport
 * environment that setUp starts and tearDown stops. A test first puts server answers into
 * env.handlers, such as appVersion, logTasks, h5Resources or served files, then triggers a
 * manager. It then uses await to poll until the background work shows in files, recorded uploads
 * or callbacks. The managers are reached through getInstance, so per-test settings such as the
 * live update callback are set again in each test.
 */
package com.wellebex.servicegmu;

import static com.wellebex.servicegmu.OfflineTestSupport.await;
import static com.wellebex.servicegmu.OfflineTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.LMAPackManager;
import com.wellebex.update.UpdateInfo;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.UpdateHandlers;

/** Live app update, log upload, H5 resource sessions, resource lookup and the web resource space. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The environment: app root path, file helper, application and the handlers that answer the
     * app's requests and record what it sent.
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

    /**
     * Records every result code in a synchronized list that await polls.
     */
    static class LiveCallback implements ILiveUpdateCallback {
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());

        @Override
        public void onLiveUpdateResult(int resultCode) {
            results.add(resultCode);
        }

        /**
         * Returning false declines a custom dialog, so the manager's own UpdateDialogActivity is
         * expected.
         */
        @Override
        public boolean customLiveUpdateDialog(UpdateInfo updateInfo) {
            return false;
        }
    }

    @Test
    public void newerAppVersionShowsItsDialogAndDownloadsWithANotification() throws Exception {
        // curVersion 99.0 is newer than the app's, and sourceUrl points at three served bytes; the
        // dialog's message is "更新介绍：\n" followed by versionDesc.
        env.handlers.appVersion = new JSONObject().put("upgradeMode", 2).put("curVersion", "99.0")
                .put("url", "").put("sourceUrl", env.handlers.fileUrl("app-99.apk"))
                .put("versionDesc", "修复问题").put("notifyDay", 3);
        env.handlers.putFile("app-99.apk", new byte[]{1, 2, 3});
        shadowOf(env.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveCallback callback = new LiveCallback();
        LiveUpdateManager.getInstance().setLiveUpdateCallback(callback);

        LiveUpdateManager.getInstance().checkLiveUpdateVersion(activity);

        // Waits until some activity has been started, then takes that intent as the dialog.
        await(() -> shadowOf(env.app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(env.app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("更新介绍：\n修复问题", dialog.getStringExtra("message"));
        UpdateDialogActivity page = Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup().get();
        // Clicking doUpdate must end in an OK result and exactly one DownloadManager request,
        // found by the id saved under light_update_download_id.
        page.findViewById(R.id.doUpdate).performClick();

        await(() -> callback.results.contains(LiveUpdateManager.OK));
        ShadowDownloadManager downloads = shadowOf(env.app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(
                SharedPreferencesManager.getLongPreferenceSaveValue("light_update_download_id"));
        assertEquals(env.handlers.fileUrl("app-99.apk"), shadowOf(request).getUri().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void sameAppVersionDoesNothing() throws Exception {
        // curVersion equals the app's own version: exactly one UPDATE_FAILED is expected and no
        // dialog is started.
        env.handlers.appVersion = new JSONObject().put("upgradeMode", 2).put("curVersion", AppConfig.getServiceAppVersion())
                .put("sourceUrl", env.handlers.fileUrl("app.apk")).put("versionDesc", "x").put("notifyDay", 3);
        LiveCallback callback = new LiveCallback();
        LiveUpdateManager.getInstance().setLiveUpdateCallback(callback);

        LiveUpdateManager.getInstance().checkLiveUpdateVersion(Robolectric.buildActivity(Activity.class).setup().get());

        await(() -> !callback.results.isEmpty());
        assertEquals(Arrays.asList(LiveUpdateManager.UPDATE_FAILED), callback.results);
        assertNull(shadowOf(env.app).getNextStartedActivity());
    }

    @Test
    public void appVersionWithoutUpgradeModeAnswersUpdateFailed() throws Exception {
        // Without upgradeMode the check also answers a single UPDATE_FAILED.
        env.handlers.appVersion = new JSONObject().put("curVersion", "99.0").put("versionDesc", "x");
        LiveCallback callback = new LiveCallback();
        LiveUpdateManager.getInstance().setLiveUpdateCallback(callback);

        LiveUpdateManager.getInstance().checkLiveUpdateVersion(Robolectric.buildActivity(Activity.class).setup().get());

        await(() -> !callback.results.isEmpty());
        assertEquals(Arrays.asList(LiveUpdateManager.UPDATE_FAILED), callback.results);
    }

    @Test
    public void logTasksZipAndUploadTheirHourLogs() throws Exception {
        // Task 123 spans 10:00 to 11:30 on that day, so 10.log and 11.log fall inside it and
        // 15.log does not.
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MAY, 7, 10, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 11);
        end.set(Calendar.MINUTE, 30);
        // Hour logs are laid out as logs/file/<yyyy-MM-dd>/<HH>.log under the environment root.
        String day = env.root + "/logs/file/2024-05-07/";
        OfflineTestSupport.write(new File(day + "10.log"), "ten".getBytes("UTF-8"));
        OfflineTestSupport.write(new File(day + "11.log"), "eleven".getBytes("UTF-8"));
        OfflineTestSupport.write(new File(day + "15.log"), "later".getBytes("UTF-8"));
        env.handlers.logTasks.add(new JSONObject().put("appId", AppConfig.getAppId()).put("userId", "u1")
                .put("taskId", 123).put("startTime", start.getTimeInMillis()).put("endTime", end.getTimeInMillis()));
        // a second task in the same answer, on the next day
        OfflineTestSupport.write(new File(env.root + "/logs/file/2024-05-08/09.log"), "nine".getBytes("UTF-8"));
        // The same calendars are reused for task 124, which covers 09:00 to 09:30 on the next day,
        // taking in 09.log only.
        start.set(2024, Calendar.MAY, 8, 9, 0, 0);
        end.set(2024, Calendar.MAY, 8, 9, 30, 0);
        env.handlers.logTasks.add(new JSONObject().put("appId", AppConfig.getAppId()).put("userId", "u1")
                .put("taskId", 124).put("startTime", start.getTimeInMillis()).put("endTime", end.getTimeInMillis()));

        // One call handles both tasks from the same answer; three uploads in total are expected,
        // two for 123 and one for 124.
        AppLogManager.getInstance().getLogTaskId();

        // Besides the three uploads, waits until 11.log.zip is absent from the day folder.
        await(() -> env.handlers.uploads.size() == 3 && !new File(day + "11.log.zip").exists());
        // The file list sent for task 123 names exactly its two hour logs.
        assertEquals(2, env.handlers.logLists.get("123").getJSONArray("appLogFiles").length());
        // Each upload is looked up by the key the handler recorded it under, and holds a zip whose
        // single entry is that hour's log text.
        assertEquals("ten", unzipOne(env.handlers.uploads.get("4000000001230710")));
        assertEquals("eleven", unzipOne(env.handlers.uploads.get("4000000001230711")));
        assertEquals("nine", unzipOne(env.handlers.uploads.get("4000000001240809")));
        // 15.log is outside task 123's span, so no zip of it may exist.
        assertFalse(new File(day + "15.log.zip").exists());
    }

    /**
     * Returns the text of the zip's first entry only, read as UTF-8.
     */
    static String unzipOne(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void h5SessionFetchesOnlyFilesWhoseMd5DiffersAndCopiesThemIntoPlace() throws Exception {
        File widget = env.file("data/w1");
        // Installed: a.js differs from the server, c.js matches, stale.js is not on the server;
        // the server also has css/b.css, which is missing locally.
        OfflineTestSupport.install(widget, UpdateHandlers.files("a.js", "old()", "c.js", "same()", "stale.js", "x"));
        env.handlers.h5Resources.put("w1", UpdateHandlers.files("a.js", "new()", "css/b.css", "b{}", "c.js", "same()"));

        H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask("w1");

        // Done once b.css is in place and webTemp/w1 is gone, meaning the copy out of the temp
        // folder has finished.
        await(() -> new File(widget, "css/b.css").exists() && !env.file("webTemp/w1").exists());
        assertEquals("new()", read(new File(widget, "a.js")));
        assertEquals("same()", read(new File(widget, "c.js")));
        List<String> fetched = new ArrayList<>(env.handlers.h5Requested.get("w1"));
        // Sorted so the check does not depend on the order files were fetched.
        Collections.sort(fetched);
        assertEquals(Arrays.asList("a.js", "css/b.css"), fetched);
        // Files absent from the server's list are removed from the widget folder.
        assertFalse(new File(widget, "stale.js").exists());
    }

    @Test
    public void offlineLookupOfAWidgetUrlWithNoPathGivesNothing() throws Exception {
        OfflineTestSupport.install(env.file("data/w1"), UpdateHandlers.files("index.html", "<p/>"));
        H5ResourceUpdateSessionManager m = H5ResourceUpdateSessionManager.getInstance();
        // A URL with only the widget host gives an empty string; adding /index.html gives the
        // installed file's path under data/w1.
        String host = "http://w1." + H5ResourceUpdateSessionManager.urlMatchedHostString;
        assertEquals("", m.getMatchedUrlFromLoaclFiles("w1", host));
        assertTrue(m.getMatchedUrlFromLoaclFiles("w1", host + "/index.html").endsWith("/data/w1/index.html"));
    }

    @Test
    public void webResourceSpaceRemovesLeastRecentlyUsedWidgetsPastTheMaximum() throws Exception {
        // Three widgets of 1000 bytes each, accessed in the order w1, w2, w3; the 5 ms sleeps keep
        // their access times distinct.
        for (String id : new String[]{"w1", "w2", "w3"}) {
            OfflineTestSupport.write(env.file("data/" + id + "/index.html"), new byte[1000]);
            WebResourceSpaceManager.getInstance().updateWidgeIDAccessTime(id);
            Thread.sleep(5);
        }
        WebResourceSpaceManager.spaceJudgeForH5ZipWidgetFlag = true;

        // After the maximum is set from 2, the judge must remove w1, the least recently accessed,
        // and keep w2 and w3.
        WebResourceSpaceManager.getInstance().spaceUnitConvert2Byte(2);
        WebResourceSpaceManager.getInstance().widgetMaxCacheSpaceJudge(true);

        assertFalse(env.file("data/w1").exists());
        assertTrue(env.file("data/w2/index.html").exists());
        assertTrue(env.file("data/w3/index.html").exists());
    }

    @Test
    public void offlineUrlsResolveToPackFilesOrFailbackAndMiniAppInfoComesFromItsNewestManifest() throws Exception {
        // Pack files for h5AppId doc, version 1, are installed under stream/doc/1.
        OfflineTestSupport.install(env.file("stream/doc/1"), UpdateHandlers.files("index.html", "<p/>"));
        Map<String, String> widgets = new HashMap<>();
        widgets.put("doc.vhost.light.com", new JSONObject().put("h5AppId", "doc").put("version", "1")
                .put("failbackUrl", "http://web.example/doc/index.html").toString());
        // The widget map is keyed by host; each value is the widget's JSON, including its
        // failbackUrl.
        H5OfflinePackManager.setCurrentOfflineWidgetMap(widgets);

        // A path present in the pack gives "useLocal" and a file URL that keeps the #top fragment;
        // a missing path gives "download" and the failback URL's folder plus more.html, keeping
        // the query.
        assertEquals(Arrays.asList("useLocal", "file://" + env.root + "/stream/doc/1/index.html#top"),
                H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("doc.vhost.light.com/index.html#top"));
        assertEquals(Arrays.asList("download", "http://web.example/doc/more.html?a=1"),
                H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles("doc.vhost.light.com/more.html?a=1"));

        // Two manifests, 1.2.0 and 1.10.0; as strings "1.10.0" sorts before "1.2.0", so getting
        // 1.10.0 back shows the versions are compared part by part.
        for (String version : new String[]{"1.2.0", "1.10.0"}) {
            OfflineTestSupport.write(env.file("stream/mini/" + version + "/manifest.json"), new JSONObject()
                    .put("mpInfo", new JSONObject().put("mpKey", "mini").put("version", version).put("showName", "Mini"))
                    .toString().getBytes("UTF-8"));
        }
        JSONObject info = LMAPackManager.getInstance().getLMAPackageInfo("mini");
        assertEquals("1.10.0", info.getString("version"));
        assertEquals("Mini", info.getString("showName"));
    }
}
