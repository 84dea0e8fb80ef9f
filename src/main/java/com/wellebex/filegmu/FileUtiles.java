/*
 * Downloads URLs to files on a background thread and reports progress, completion and failure to
 * one registered callback, always posting those calls to the main thread. Online preview reuses
 * the same download with open set, and the finish callback carries that flag back. Local preview
 * goes straight to gotoPreviewLocal. mIsPreview is set by the preview entry points and read when
 * the page parameters are built, so the preview call must come before the open. The Base64 helpers
 * and the X5 core setup are independent of the download flow.
 */
package com.wellebex.filegmu;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.smtt.sdk.QbSdk;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件工具：下载（带进度回调）、base64 存取、文件预览（打开 gmu://file）、TBS 内核初始化
 */
public class FileUtiles {
	private static final String TAG = "FileUtiles";

	/**
	 * 扩展名（含点，小写）与 MIME 类型对照表
	 */
	public static final String[][] MIME_MapTable = {
			{".3gp", "video/3gpp"}, {".apk", "application/vnd.android.package-archive"},
			{".avi", "video/x-msvideo"}, {".bmp", "image/bmp"}, {".c", "text/plain"},
			{".csv", "text/csv"}, {".doc", "application/msword"},
			{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{".gif", "image/gif"}, {".htm", "text/html"}, {".html", "text/html"},
			{".java", "text/plain"}, {".jpeg", "image/jpeg"}, {".jpg", "image/jpeg"},
			{".js", "application/x-javascript"}, {".json", "application/json"}, {".log", "text/plain"},
			{".m4a", "audio/mp4a-latm"}, {".mov", "video/quicktime"}, {".mp3", "audio/x-mpeg"},
			{".mp4", "video/mp4"}, {".pdf", "application/pdf"}, {".png", "image/png"},
			{".ppt", "application/vnd.ms-powerpoint"},
			{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{".rar", "application/x-rar-compressed"}, {".rtf", "application/rtf"},
			{".txt", "text/plain"}, {".wav", "audio/x-wav"}, {".xls", "application/vnd.ms-excel"},
			{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{".xml", "text/xml"}, {".zip", "application/zip"}, {"", "*/*"}};

	/**
	 * Read on the main thread when each posted event runs, so a callback set after a download has
	 * started still receives later events.
	 */
	private IFileDownloadCallback mCallback;
	/**
	 * Sent as isPreview in the page parameters; it is true only after previewFileOnline.
	 */
	private boolean mIsPreview = false;
	/**
	 * All callback events are posted here, so listeners run on the main thread in the order the
	 * events were posted.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public FileUtiles() {
	}

	/**
	 * 初始化 TBS 内核（启动页反射调用）
	 */
	public void init() {
		try {
			// Any Throwable, including a class that fails to load, is caught and logged so that
			// startup continues.
			QbSdk.initX5Environment(HybridCore.getInstance().getContext(), new QbSdk.PreInitCallback() {
				@Override
				public void onCoreInitFinished() {
				}

				@Override
				public void onViewInitFinished(boolean success) {
					LogUtils.d(TAG, "x5 core init: " + success);
				}
			});
		} catch (Throwable e) {
			LogUtils.e(TAG, "x5 init failed: " + e.getMessage());
		}
	}

	/**
	 * 扩展名，形如 ".pdf"（小写），与 MIME_MapTable 第一列相同；无扩展名返回 ""
	 */
	public static String getExtensionName(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		// Only the part after the last slash is examined, so a dot in a directory name is ignored:
		// "dir.v2/readme" gives "" and "/a/b.PDF" gives ".pdf".
		String name = filename.substring(filename.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot).toLowerCase(Locale.ROOT);
	}

	public void setFileDownloadCallback(IFileDownloadCallback callback) {
		mCallback = callback;
	}

	/**
	 * 异步下载到 filePath；文件已存在且不覆盖时报错，完成时进度回调 isComplete 为 true
	 */
	public void downloadFileFromServer(String url, String filePath, boolean overwrite) {
		download(url, filePath, overwrite, false);
	}

	private void download(final String url, final String filePath, final boolean overwrite, final boolean open) {
		final File file = new File(filePath);
		// Checked on the caller's thread, but the failure is still delivered asynchronously
		// through the handler.
		if (file.exists() && !overwrite) {
			fail("10004", "API内部错误:文件已存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				// Data is written to a sibling temp file, so an existing target is replaced only
				// after the whole body has been read.
				File temp = new File(filePath + ".download");
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					// Any status other than 200 fails; the return still runs the finally block,
					// which disconnects.
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						fail("10004", "API内部错误:下载失败,HTTP " + status);
						return;
					}
					// getContentLength gives -1 when the server sends no length.
					final int total = conn.getContentLength();
					if (temp.getParentFile() != null) {
						temp.getParentFile().mkdirs();
					}
					int current = 0;
					int reported = -1;
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
							current += n;
							// 每增加 10% 报一次进度
							int percent = total > 0 ? current * 10 / total : -1;
							// With total 1000 and reads of 300, current 300, 600 and 900 give
							// percents 3, 6 and 9, each reported once. At 1000 current equals
							// total, so only the completion event fires. With an unknown length
							// percent is -1 and current < total is false, so nothing is reported
							// until the end.
							if (percent != reported && current < total) {
								reported = percent;
								progress(current, total, false);
							}
						}
					}
					// Reached only after the body was fully written, so a failed download leaves
					// the old file in place.
					if (file.exists()) {
						file.delete();
					}
					if (!temp.renameTo(file)) {
						fail("10004", "API内部错误:文件保存失败");
						return;
					}
					final int size = current;
					// When the length was unknown, the final total is the byte count, so
					// completion reports current equal to total.
					progress(size, total > 0 ? total : size, true);
					// Posted after the completion progress, so the handler delivers finish last;
					// open tells the listener whether this was a preview download.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mCallback != null) {
								mCallback.onDownloadFinish(open, "0", filePath);
							}
						}
					});
				} catch (Exception e) {
					// Discards the partial temp file; the target is untouched if the failure came
					// before the rename.
					temp.delete();
					fail("10004", "API内部错误:" + e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void progress(final int current, final int total, final boolean complete) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onDownloadProcess(current, total, complete);
				}
			}
		});
	}

	private void fail(final String code, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onDownloadFail(code, message);
				}
			}
		});
	}

	/**
	 * 保存 base64 数据到 path；已存在且不覆盖、数据无法解码或写入失败时返回 false
	 */
	public boolean saveBase64File(String path, String base64, boolean overwrite) {
		File file = new File(path);
		if (file.exists() && !overwrite) {
			return false;
		}
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, which the catch
			// turns into false.
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "saveBase64File: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 读取文件为 base64（不换行）；文件不存在或读取失败返回 ""
	 */
	public String getFileWithBase64(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			// The buffer is sized from the file length. The loop stops at end of stream or when
			// the buffer is full, and only the off bytes actually read are encoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
				off += n;
			}
			// NO_WRAP keeps the result on a single line with no line breaks.
			return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.e(TAG, "getFileWithBase64: " + e.getMessage());
			return "";
		}
	}

	/**
	 * 下载在线文件到预览目录后打开预览（预览页关闭时删除该临时文件）
	 */
	public void previewFileOnline(String url, String title) {
		mIsPreview = true;
		String name = Uri.parse(url).getLastPathSegment();
		// getName drops everything up to the last separator left in the segment. Empty, "." and
		// ".." fall back to the current time in milliseconds, so the path stays inside fileViewer.
		name = name == null ? null : new File(name).getName();
		if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			name = String.valueOf(System.currentTimeMillis());
		}
		String savePath = AppConfig.QII_LOCAL_PATH + "fileViewer/" + name;
		// Always overwrites, and open=true is passed through to onDownloadFinish.
		download(url, savePath, true, true);
	}

	/**
	 * 预览本地文件；文件不存在时报错
	 */
	public void previewFileLocal(String path, String title, String paramJson) {
		// A file opened from a local path is reported to the page with isPreview false.
		mIsPreview = false;
		if (!new File(path).isFile()) {
			fail("10004", "API内部错误:文件不存在");
			return;
		}
		// Opens directly, and no download event is sent on success.
		gotoPreviewLocal(true, path, paramJson);
	}

	/**
	 * 打开 gmu://file 预览页，inputParam 为 {filePath, isPreview, previewParam(JSON 字符串)}
	 */
	public void gotoPreviewLocal(boolean isOpen, String savePath, String paramJson) {
		// The onDownloadFinish open flag can be passed straight through; false does nothing.
		if (!isOpen) {
			return;
		}
		try {
			JSONObject inputParam = new JSONObject();
			inputParam.put("filePath", savePath);
			inputParam.put("isPreview", mIsPreview);
			// Stored as a string, so the page receives the raw JSON text rather than a nested
			// object.
			inputParam.put("previewParam", paramJson);
			// Opens on whichever activity the page manager reports as current.
			GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(),
					"gmu://file", inputParam, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
