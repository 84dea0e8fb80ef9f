/*
 * Opens the system chooser to share a single file URI from an Activity. Builder collects the
 * activity, chooser title and file URI. shareBySystem asks createShareIntent for an ACTION_SEND
 * intent, wraps it in a chooser titled with the title, and starts it only if some activity can
 * handle it. A missing URI shows a toast and cancels the share.
 */
package com.wellebex.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.utils.MessageUtils;

import java.util.List;

public class SystemShare {
    private static final String TAG = "SystemShare";
    private String title;
    private Uri shareFileUri;
    private Activity activity;

    private SystemShare(@NonNull Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.shareFileUri = builder.shareFileUri;
    }

    public void shareBySystem() {
        Intent shareIntent = createShareIntent();
        if (shareIntent == null) {
            Log.e(TAG, "shareBySystem cancel.");
        } else {
            // A null title is replaced by an empty string before it is used as the chooser title.
            if (title == null) {
                title = "";
            }
            shareIntent = Intent.createChooser(shareIntent, title);
            // When nothing can handle the chooser intent, the share is dropped without logging.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {

                try {
                    activity.startActivity(shareIntent);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    private Intent createShareIntent() {
        Intent shareIntent;
        // The toast appears only when a HybridCore instance exists; either way null is returned
        // and shareBySystem cancels.
        if (shareFileUri == null) {
            if (HybridCore.getInstance() != null) {
                MessageUtils.showToast(HybridCore.getInstance().getContext(), "文件分享异常");
            }
            shareIntent = null;
        } else {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The wildcard type lets any app that accepts ACTION_SEND streams be offered.
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // On API level 19 and below, every activity that matches the intent is also granted
            // read access to the URI explicitly, in addition to the flag on the intent.
            if (Build.VERSION.SDK_INT <= 19) {
                PackageManager pm = activity.getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        return shareIntent;
    }

    public static class Builder {
        private String title;
        private Activity activity;
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * No validation happens here; a missing URI is detected only when shareBySystem runs.
         */
        public SystemShare build() {
            return new SystemShare(this);
        }

    }
}
