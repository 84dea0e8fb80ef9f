/*
 * One gallery entry: an id, a URI string path, a selection flag kept in step by the grid, and a
 * lazily decoded bitmap. getRealPathFromUri is a separate helper that turns file or content URIs
 * into filesystem paths.
 */
package com.wellebex.imageacquisition.mutilimagechoose.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellebex.imageacquisition.mutilimagechoose.Bimp;

import java.io.IOException;

/**
 * 相册中的一张图片：路径为URI字符串（file:// 或 content://），选中状态，按需解码的Bitmap
 */
public class ImageBean {
    private String id;
    private String path;
    private boolean selected;
    private Bitmap bitmap;

    public ImageBean(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 解码图片（较短边不超过1080，见 Bimp.revitionImageSize），只解码一次
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            Uri uri = Uri.parse(path);
            String file = "file".equals(uri.getScheme()) ? uri.getPath() : path;
            try {
                bitmap = Bimp.revitionImageSize(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * file:// 取其路径；content:// 从媒体库查 DATA 列
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A URI without a scheme is treated as a plain path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on every path, including the early
            // return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
