/*
 * Detects screenshots by watching the internal and external image tables of MediaStore.
 * startListen records the start time and registers two observers. Each change queries the newest
 * row of the changed table. handleMediaRowData then drops rows added before the start, older than
 * MAX_AGE_MS or already reported, and reports a path with a screenshot keyword to the listener.
 * stopListen unregisters both observers and resets the start time and last path, so a later
 * startListen begins fresh.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new screenshots while listening, and reports their paths.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * Matched against the lowercased path, so the spelling variants must be listed separately.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};
    /** 只处理开始监听之后、且在10秒内加入的图片 */
    private static final long MAX_AGE_MS = 10 * 1000;

    private final Context mContext;
    /**
     * The observers receive changes on this main-thread handler, so the media query in
     * handleMediaContentChange also runs on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private long mStartListenTime;
    /**
     * Tracks the last reported path, so the several change events one screenshot can cause give a
     * single callback.
     */
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        // Keeps the application context, so the manager holds no activity.
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        mStartListenTime = 0;
        mLastPath = null;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending makes the first row the newest image of that table.
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // DATE_ADDED is in seconds, so it is scaled to milliseconds. Because of its
            // whole-second precision, a row added in the same second as startListen can compare as
            // earlier and be skipped.
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            handleMediaRowData(path, dateAdded);
        } catch (Exception e) {
            LogUtils.d("ScreenShotListenManager", "query media failed: " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateAdded) {
        if (path == null || dateAdded < mStartListenTime
                || System.currentTimeMillis() - dateAdded > MAX_AGE_MS || path.equals(mLastPath)) {
            return;
        }
        // Locale.US keeps the lowercasing free of locale-specific case rules.
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                // mLastPath is set only when a path matches, so a non-matching row does not block
                // a later screenshot with a new path.
                mLastPath = path;
                if (mListener != null) {
                    mListener.onShot(path);
                }
                return;
            }
        }
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaObserver(Uri contentUri) {
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
