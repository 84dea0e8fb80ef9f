/*
 * Chooses by API level: API 24 and later get a FileProvider content Uri, whose authority must
 * match a provider declared in the manifest, and older versions get a plain file Uri.
 */
package com.wellebex.share;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 分享文件的 Uri：7.0 以上通过 FileProvider（authority 为 包名.provider）
 */
public class ShareFileUtils {
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
		}
		return Uri.fromFile(file);
	}
}
