/*
 * Supports the update download. checkDownloadState reads the enabled setting of the system
 * downloads provider package, showDialog asks the user to enable it and opens its settings page,
 * and getLocalDownloadId reads the saved id of the last started download from
 * SharedPreferencesManager under KEY_DOWNLOAD_ID.
 */
package com.wellebex.gmubase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks around the app-update download: whether the system download manager can be used and
 * which download was started last.
 */
public class UpdateHelper {

    static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";
    static final String KEY_DOWNLOAD_ID = "light_update_download_id";

    /** false when the system download manager is disabled. */
    public static boolean checkDownloadState(Context context) {
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package does
            // not exist; the catch below treats that case as usable.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER_PACKAGE);
            // Only the three disabled states return false; the default and enabled states both
            // count as usable.
            return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } catch (IllegalArgumentException e) {
            // 无法查询下载管理器状态时按可用处理
            return true;
        }
    }

    /** Asks the user to enable the download manager and opens its settings page. */
    public static void showDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("下载管理器已被禁用，请启用后再更新")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app details page of the downloads provider, where the user can
                        // enable it; NEW_TASK lets this start from a non-activity context.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + DOWNLOAD_PROVIDER_PACKAGE));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // When the details page cannot be opened, the general list of
                            // applications is opened instead.
                            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Id of the last started update download; -1 when none. */
    public static long getLocalDownloadId(Context context) {
        // Checking containsKey first tells "never saved" apart from a stored value and returns -1
        // in that case.
        if (!SharedPreferencesManager.containsKey(KEY_DOWNLOAD_ID)) {
            return -1;
        }
        return SharedPreferencesManager.getLongPreferenceSaveValue(KEY_DOWNLOAD_ID);
    }
}
