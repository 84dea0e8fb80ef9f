/*
 * Bitmap helpers for sharing: shrink an image until its PNG encoding fits a size limit, encode a
 * bitmap to PNG bytes, and write one to a file.
 */
package com.wellebex.share.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享图片处理
 */
public class BitmapUtils {

	/**
	 * 按比例缩小图片，直到 PNG 编码后不超过 maxKb（微信缩略图限制 32KB）
	 */
	public static Bitmap getZoomImage(Bitmap src, int maxKb) {
		if (src == null || src.isRecycled()) {
			return src;
		}
		Bitmap bitmap = src;
		// Each pass encodes the current bitmap as PNG and, while it exceeds maxKb * 1024 bytes,
		// scales both sides by 3/4: 400×300 becomes 300×225, then 225×168. The loop stops once a
		// side reaches 1 even if the image is still too large, and a bitmap that is already small
		// enough is returned itself.
		while (bitmapToByteArray(bitmap, false).length > maxKb * 1024
				&& bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
					Math.max(1, bitmap.getHeight() * 3 / 4), true);
		}
		return bitmap;
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 以 PNG 保存到指定路径
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
