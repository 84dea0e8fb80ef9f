/*
 * Turns bitmaps into and out of Base64 text, files, HTTP downloads, the gmu icon folder and window
 * screenshots, returning null instead of throwing on any failure. The two decoders from a URI or
 * the splash folder read the image size first and then decode with a power-of-two sample size from
 * sampleSize, which keeps memory near the requested size. getImageFromUrl and saveImageToStorage
 * share the private download, which does a blocking HTTP GET. Every opened stream goes through
 * close, which ignores close errors.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: Base64, files, URLs, icons of the gmu folder and screenshots.
 */
public class ImageTool {

    private static final String TAG = "ImageTool";
    /**
     * Used as both the connect and the read timeout in download, so a slow server can hold a call
     * for about 10 s in each phase.
     */
    private static final int TIMEOUT = 10 * 1000;
    /** 截图压缩后的目标大小 */
    private static final int COMPRESS_MAX_BYTES = 200 * 1024;

    /** null when the text is not a Base64 image. */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts line breaks. Malformed Base64 throws
            // IllegalArgumentException, caught below, while valid bytes that are not an image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** PNG data of the bitmap as Base64 (no line breaks); null for a null bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * JPEG data of the bitmap as Base64, with the quality lowered step by step until it fits
     * about 200 KB; null for a null bitmap.
     */
    public static String compressImageBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Worked example: if quality 100 gives 500 KB, 90 gives 250 KB and 80 gives 180 KB, the
        // loop stops at 80. It never goes below 10, so a very large bitmap can still come back
        // above 200 KB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > COMPRESS_MAX_BYTES && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes the image behind uri, sampled down to about width x height. */
    public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri, int width, int height) {
        if (activity == null || uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass has consumed this stream, so the URI is opened again for the real
            // decode. The finally block closes that second stream.
            close(in);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            LogUtils.e(TAG, "decodeUriAsBitmap: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    private static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        // Doubles the sample while halving once more still keeps both sides at or above the
        // request. Example: a 4000x3000 source with a 1000x750 request goes 1, 2, 4 and stops at
        // 4, because 4000/8 = 500 is below 1000. The decoded image is never smaller than the
        // request.
        int sample = 1;
        // A zero or negative request means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (srcWidth / (sample * 2) >= reqWidth && srcHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * An icon of the gmu icon folder: the sandbox gmu/gmu_icon first, then the assets; a name
     * without extension is looked up as a PNG too. null when not found.
     */
    public static Bitmap getImageFromGmuIconFolder(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // Example: "home" is tried as "home" and "home.png", while "logo.jpg" is tried only as
        // itself.
        String[] names = name.contains(".") ? new String[]{name} : new String[]{name, name + ".png"};
        for (String n : names) {
            // Every candidate name is tried in the sandbox before any asset. A file that exists
            // but does not decode falls through to the next candidate.
            File file = new File(GmuUtils.getSandBoxFile("gmu/gmu_icon/" + n));
            if (file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // Assets are the fallback. A missing asset throws IOException, which moves on to the next
        // name.
        for (String n : names) {
            InputStream in = null;
            try {
                in = context.getAssets().open(GmuUtils.constructAssetName("gmu/gmu_icon") + "/" + n);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                // try the next name
            } finally {
                close(in);
            }
        }
        return null;
    }

    /** Downloads and decodes an image (call off the main thread); null on failure. */
    public static Bitmap getImageFromUrl(String url) {
        // download does network I/O on the calling thread.
        byte[] data = download(url);
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** A guide image of <sandbox>/data/splash; null when missing. */
    public static Bitmap getPreSplashImageFromDirPlus(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash/" + fileName);
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass. The screen size is the sampling target. Without a context,
        // inSampleSize keeps its default 0, which BitmapFactory treats as 1, so the image is
        // decoded at full size.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (context != null) {
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                    ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** The activity's window content drawn into a bitmap; null when it has no size yet. */
    public static Bitmap getScreenShot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // The decor view has no size until it has been laid out, so a call made too early returns
        // null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel. Example: a 1080x1920 window needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Downloads the image at src into dir/name and returns that file's path; null on failure.
     */
    public static String saveImageToStorage(String src, String dir, String name) {
        byte[] data = download(src);
        // The decode only checks that the bytes are an image; the bitmap is discarded, and the
        // downloaded bytes are written unchanged.
        if (data == null || BitmapFactory.decodeByteArray(data, 0, data.length) == null) {
            return null;
        }
        File folder = new File(dir);
        // An existing dir is reused. A dir that cannot be created ends the call with null.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten.
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(TAG, "saveImageToStorage: " + e.getMessage());
            return null;
        } finally {
            close(out);
        }
    }

    private static byte[] download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            // Any status other than 200 gives null without the body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return GmuUtils.readBytes(in);
        } catch (Exception e) {
            LogUtils.e(TAG, "download " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
