/*
 * Static image helpers for the picker: classifying and measuring images by decoding only their
 * bounds, scaling and writing bitmaps, copying files, checking GIF headers, sharing through a
 * FileProvider and decoding base64. getImageType and imageInfo both rely on getMimeType, so a
 * missing or undecodable file counts as not an image. getImageInfo either downloads a remote image
 * to a temp file on a background thread and reports on the main thread, or resolves a local path
 * and reports synchronously on the caller's thread.
 */
package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片工具：类型判断、缩放、保存、复制、分享、base64解码、图片信息
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /** 图片类型：JPEG */
    public static final int TYPE_JPEG = 1;
    /** 图片类型：PNG */
    public static final int TYPE_PNG = 2;
    /** 图片类型：其他可解码的图片（GIF、WebP、BMP…） */
    public static final int TYPE_OTHER = 3;

    /**
     * Receives getImageInfo's outcome; onFailed gets a string code, "10003" when no image could be
     * read and "10004" when building the JSON fails.
     */
    public interface ImageInfoCallback {
        void onSuccess(JSONObject result);

        void onFailed(String errorCode, String error);
    }

    /**
     * @return 0 表示文件不存在或不是图片，否则为 TYPE_JPEG / TYPE_PNG / TYPE_OTHER
     */
    public static int getImageType(File file) {
        // Example: a GIF decodes to "image/gif", matches neither check below and yields
        // TYPE_OTHER; a text file gives null and so 0.
        String mime = getMimeType(file);
        if (mime == null) {
            return 0;
        }
        if ("image/jpeg".equals(mime)) {
            return TYPE_JPEG;
        }
        if ("image/png".equals(mime)) {
            return TYPE_PNG;
        }
        return TYPE_OTHER;
    }

    /**
     * Returns null for a null, missing or non-regular file, or for content the platform decoder
     * cannot read.
     */
    private static String getMimeType(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated even for very large images.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A failed decode leaves the dimensions at zero or below; that, not the mime field, is
        // what marks a file as unreadable here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options.outMimeType;
    }

    /**
     * 按比例缩放
     */
    public static Bitmap compressByScale(Bitmap src, double scale, boolean recycle) {
        if (src == null) {
            return null;
        }
        // Example: 1000x500 at scale 0.3 gives 300x150; a 3px side at scale 0.1 truncates to 0 and
        // is raised to 1, since a zero-sized bitmap cannot be created.
        int width = Math.max(1, (int) (src.getWidth() * scale));
        int height = Math.max(1, (int) (src.getHeight() * scale));
        Bitmap ret = Bitmap.createScaledBitmap(src, width, height, true);
        // The ret != src check keeps the returned bitmap from being recycled when the platform
        // hands back the source itself.
        if (recycle && ret != src && !src.isRecycled()) {
            src.recycle();
        }
        return ret;
    }

    /**
     * 按格式和质量保存到文件
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (src == null || src.isRecycled() || file == null) {
            return false;
        }
        // Creates missing parent directories first, otherwise opening the stream would fail.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new FileOutputStream(file);
            // The result is compress's own success flag; an exception while opening the stream
            // leaves it false and the bitmap unrecycled.
            ret = src.compress(format, quality, os);
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "save " + file + ": " + e);
        } finally {
            closeQuietly(os);
        }
        return ret;
    }

    /**
     * 保存到 filesDir/pic/name（JPEG），预览页的保存、分享从这里取图
     */
    public static void saveBitMapToFile(Context context, String name, Bitmap bitmap, boolean overwrite) {
        // Uses a "pic" folder under app-private storage; name may itself contain subfolders, which
        // save creates.
        File file = new File(context.getFilesDir(), "pic/" + name);
        // With overwrite false an existing file is kept untouched, even if its content differs
        // from this bitmap.
        if (!overwrite && file.exists()) {
            return;
        }
        save(bitmap, file, Bitmap.CompressFormat.JPEG, 100, false);
    }

    /**
     * Copies bytes in 8 KB blocks, creating the target's parent folders; failures are only logged
     * and the caller gets no result.
     */
    public static void copyFile(String src, String dst) {
        File target = new File(dst);
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "copyFile " + src + " -> " + dst + ": " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean isGif(String path) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // True only when at least four bytes were read and they spell 'G','I','F','8'; a
            // shorter file or read error yields false.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 通过系统分享发送图片（FileProvider，authority 为 包名.provider）
     */
    public static void shareImage(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // A provider with this authority must be declared with paths covering the file, otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen receiving app read the content URI without holding storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享图片"));
    }

    public static Bitmap base64ToBitmap(String base64) {
        try {
            // A malformed string makes decode throw, caught below; bytes that are not an image
            // make decodeByteArray return null instead.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 图片信息 {width, height, type, path}：src 为 LightResource 路径、本地路径或 http(s) 地址（下载后读取）。
     * 网络图片在后台下载，结果回到主线程。
     */
    public static void getImageInfo(final String src, final ImageInfoCallback callback) {
        if (src.startsWith("http://") || src.startsWith("https://")) {
            // Created here, on the calling thread, bound to the main looper so the callback always
            // runs on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File tmp = null;
                    try {
                        // A new client per call; a non-2xx status or missing body leaves tmp null,
                        // which later surfaces as error 10003.
                        Response response = new OkHttpClient().newCall(new Request.Builder().url(src).build()).execute();
                        if (response.isSuccessful() && response.body() != null) {
                            tmp = File.createTempFile("imageinfo", ".image");
                            OutputStream out = new FileOutputStream(tmp);
                            out.write(response.body().bytes());
                            out.close();
                        }
                        response.close();
                    } catch (IOException e) {
                        LogUtils.e(TAG, "getImageInfo " + src + ": " + e);
                    }
                    // Copied into a final local so the posted Runnable can capture it.
                    final File file = tmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the original URL as src so the reported path is the address
                            // the caller gave, not the temp file; the temp file is deleted only
                            // after measuring.
                            imageInfo(src, file, callback);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        String path = src;
        if (src.startsWith("LightResource")) {
            path = GmuUtils.getCommonFilePath(src);
        } else if (src.startsWith("file://")) {
            path = Uri.parse(src).getPath();
        }
        // An empty resolved path becomes a null file, which imageInfo reports as 10003.
        imageInfo(src, TextUtils.isEmpty(path) ? null : new File(path), callback);
    }

    private static void imageInfo(String src, File file, ImageInfoCallback callback) {
        String mime = getMimeType(file);
        if (mime == null) {
            callback.onFailed("10003", "没有找到符合条件的数据:[src]图片不存在!");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Repeats the bounds-only decode because getMimeType returns only the mime type, not the
        // sizes.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        try {
            JSONObject result = new JSONObject();
            result.put("width", options.outWidth);
            result.put("height", options.outHeight);
            // Strips the "image/" prefix, so "image/png" is reported as "png".
            result.put("type", mime.startsWith("image/") ? mime.substring(6) : mime);
            result.put("path", src);
            callback.onSuccess(result);
        } catch (JSONException e) {
            callback.onFailed("10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * Close errors are ignored so cleanup in finally never masks the outcome.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
