/*
 * Checks the update download flow by playing the system download service itself. UpdateUtil
 * enqueues a request through DownloadManager, and the app starts ProgressDialogActivity with the
 * download's id. The test then fetches the request's URI from a local HTTP server and writes
 * progress into Robolectric's request record. The dialog page polls DownloadManager through the
 * SystemDownloads shadow and must end with a progress bar whose max and progress both equal the
 * APK size.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.ProgressBar;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.UpdateUtil;
import com.wellebex.gmubase.widget.ProgressDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stubs.LocalServer;

/** APK update download: UpdateUtil enqueues it, ProgressDialogActivity shows its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkDownloadTest.SystemDownloads.class)
public class ApkDownloadTest {
    /** Robolectric's download manager, answering queries with a cursor that reads its sizes as int too, as the system's does. */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Rebuilds the shadow's answer as a MatrixCursor holding only these four columns, each
            // value read with getLong and stored as a Long, so callers can read it with getInt as
            // well as getLong.
            Cursor c = super.query(query);
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES};
            MatrixCursor rows = new MatrixCursor(columns);
            while (c.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = c.getLong(c.getColumnIndex(columns[i]));
                }
                rows.addRow(row);
            }
            // The shadow's own cursor is closed here, since only the copy is handed back.
            c.close();
            return rows;
        }
    }

    LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void apkDownloadFromTheServerShowsItsProgressInTheDialogPage() throws Exception {
        byte[] apk = new byte[48 * 1024];
        Arrays.fill(apk, (byte) 7);
        // 48 KB of a constant byte, served with status 200 and the APK MIME type at the path the
        // download asks for.
        server = new LocalServer().handle("/BiWallet.apk", e -> LocalServer.reply(e, 200, "application/vnd.android.package-archive", apk));
        Application app = CoreTestSupport.startCore();
        AppHost host = new AppHost();

        // Robolectric numbers downloads from 0, the system from 1 (0 means "no download" to the dialog page)
        CoreTestSupport.set(ShadowDownloadManager.class, "queueCounter", 5L);
        UpdateUtil.getInstance().download(app, server.url() + "/BiWallet.apk", "BiWallet.apk");
        // One step lets the host pick up the app's start of the progress page and put it on top.
        host.step();
        assertTrue(host.top() instanceof ProgressDialogActivity);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = Shadow.extract(manager);
        // Exactly one enqueue. The page's downloadId extra (0 if absent) is the key to that
        // request.
        assertEquals(1, downloads.getRequestCount());
        long id = host.top().getIntent().getLongExtra("downloadId", 0);

        // the system download service: fetches the request's URI and reports bytes as they come
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        long got = 0;
        // Reads in 16 KB chunks, so the 48 KB body typically takes three reads and ends with got =
        // 49152. Bytes so far are updated after each chunk, so a poll can see partial progress.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                got += n;
                request.setTotalSize(apk.length);
                request.setBytesSoFar(got);
            }
        }
        // Success is marked only after the last byte, in the order a real download reports.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // the dialog page polls the download manager and shows bytes so far of the total
        assertTrue(host.runUntil(() -> AppHost.find(v -> v instanceof ProgressBar
                && ((ProgressBar) v).getMax() == apk.length && ((ProgressBar) v).getProgress() == apk.length) != null));
    }
}
