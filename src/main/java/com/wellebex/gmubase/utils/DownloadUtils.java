/*
 * Starts apk downloads with Android's DownloadManager and reads their status back by id.
 * startDownload enqueues the request, saves the returned id in shared preferences under
 * UpdateHelper.KEY_DOWNLOAD_ID, and opens ProgressDialogActivity with the same id.
 * getDownloadStatus can later query that id, and it never throws.
 */
package com.wellebex.gmubase.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.wellebex.gmubase.widget.ProgressDialogActivity;

/**
 * App-update downloads through the system download manager.
 */
public class DownloadUtils {

    private static DownloadUtils instance;

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    public DownloadManager getDownloadManager(Context context) {
        // The service is looked up through the application context, so any Context the caller has
        // will do.
        return (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** DownloadManager.STATUS_* of the download; -1 when it is unknown. */
    public int getDownloadStatus(Context context, long downloadId) {
        Cursor c = null;
        try {
            c = getDownloadManager(context).query(new DownloadManager.Query().setFilterById(downloadId));
            // An id the manager does not know gives an empty cursor, which falls through to -1.
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            // Any failure, such as a missing status column, is logged and also ends in -1.
            LogUtils.e("DownloadUtils", "getDownloadStatus: " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including the early return of the status.
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Enqueues the apk download, remembers its id and shows the progress page.
     */
    public void startDownload(Context context, String url, String apkName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(apkName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes into the app's own external files folder under Downloads, named apkName.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        long downloadId = getDownloadManager(context).enqueue(request);
        // The id is stored in preferences, so the download can still be found by id after this
        // call returns.
        SharedPreferencesManager.setPreferenceValue(UpdateHelper.KEY_DOWNLOAD_ID, downloadId);
        // The progress page gets the same id that was just stored.
        ProgressDialogActivity.openDialogPage(context, downloadId);
    }
}
