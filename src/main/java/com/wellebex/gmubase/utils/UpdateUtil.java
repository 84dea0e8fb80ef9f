/*
 * Singleton that starts an APK download through DownloadUtils, after UpdateHelper confirms
 * downloading is possible and otherwise shows a dialog. It records the last requested URL and APK
 * name in fields and stores the name in preferences, then checks any saved DownloadManager id
 * before starting.
 */
package com.wellebex.gmubase.utils;

import android.app.DownloadManager;
import android.content.Context;

public class UpdateUtil {
	// 下载路径
	public String murl;
	// apk名
	public String mApkName;

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
	 * initialization ensures only one is made.
	 */
	private static class SingHolder {
		private static UpdateUtil INSTANCE = new UpdateUtil();
	}

	private UpdateUtil() {
	}

	public static UpdateUtil getInstance() {
		return SingHolder.INSTANCE;
	}

	/**
	 * 下载文件
	 */
	public void download(Context context, String url, String apkName) {
		// Recorded before the state check, so the values are kept even when the method returns
		// early after the dialog.
		setmApkName(apkName);
		setMurl(url);
		// 检查下载状态
		if (!UpdateHelper.checkDownloadState(context)) {
			// 显示处理界面
			UpdateHelper.showDialog(context);
			return;
		}
		// 进行下载操作
		SharedPreferencesManager.setPreferenceValue("apkName",apkName);
		long downloadId = UpdateHelper.getLocalDownloadId(context);
		// -1 means no saved download id, which also leads straight to a new download.
		if (downloadId != -1) {
			int status = DownloadUtils.getInstance().getDownloadStatus(context,
					downloadId);
			// Every status starts a new download; only STATUS_SUCCESSFUL first removes the
			// finished entry from DownloadManager.
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				// 重新下载
				startDownload(context, url, apkName);
				break;
			case DownloadManager.STATUS_PENDING:
				// 重新下载
				startDownload(context, url, apkName);
				break;
			case DownloadManager.STATUS_RUNNING:
				// 重新下载
				startDownload(context, url, apkName);
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				DownloadUtils.getInstance().getDownloadManager(context)
						.remove(downloadId);
				startDownload(context, url, apkName);
				break;
			case DownloadManager.STATUS_FAILED:
				startDownload(context, url, apkName);
				break;
			default:
				startDownload(context, url, apkName);
				break;
			}
		} else {
			// 重新下载
			startDownload(context, url, apkName);
		}
	}

	public void startDownload(Context context, String url, String apkName) {
		DownloadUtils.getInstance().startDownload(context, url, apkName);
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public String getmApkName() {
		return mApkName;
	}

	public void setmApkName(String mApkName) {
		this.mApkName = mApkName;
	}

}
