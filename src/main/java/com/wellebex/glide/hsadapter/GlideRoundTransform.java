/*
 * A Glide bitmap transformation that clips an image to a rounded rectangle with per-corner radii.
 * The constructor turns the given radii into one eight-value array. transform fills a Path built
 * from that array with a BitmapShader of the source. equals, hashCode and the disk cache key all
 * come from the same array, so Glide reuses a cached result only for identical radii.
 */
package com.wellebex.glide.hsadapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 圆角变换：borderRadius 为4个值（左上、右上、右下、左下）或8个值（Path 的 x/y 半径）
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.wellebex.glide.hsadapter.GlideRoundTransform";
    /**
     * Always eight floats, as x/y pairs in Path order: top-left, top-right, bottom-right,
     * bottom-left. Zero means a square corner.
     */
    private final float[] radii = new float[8];

    public GlideRoundTransform(float[] borderRadius) {
        // Eight or more values are copied as they are; values past the eighth are ignored.
        if (borderRadius != null && borderRadius.length >= 8) {
            System.arraycopy(borderRadius, 0, radii, 0, 8);
        } else if (borderRadius != null && borderRadius.length >= 4) {
            for (int i = 0; i < 4; i++) {
                radii[2 * i] = borderRadius[i];
                radii[2 * i + 1] = borderRadius[i];
            }
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Output has the source's size, not outWidth/outHeight; ARGB_8888 with alpha makes the cut
        // corners transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one onto the canvas, so filling the rounded path
        // paints the image with its corners cut off.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && Arrays.equals(radii, ((GlideRoundTransform) o).radii);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Arrays.hashCode(radii);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Arrays.toString gives text like "[4.0, 4.0, ...]", so different radii give different
        // cache keys.
        messageDigest.update((ID + Arrays.toString(radii)).getBytes(Charset.forName("UTF-8")));
    }
}
