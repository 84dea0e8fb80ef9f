/*
 * Wraps the library's ImageSource behind static factories, so callers use only this package's
 * type. The wrapped value is package-visible so SubsamplingScaleImageView can unwrap it.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.graphics.Bitmap;

/**
 * 大图缩放控件的图片来源（subsampling-scale-image-view 库的 ImageSource）
 */
public final class ImageSource {
    /**
     * Package-private, so only classes in this package read the wrapped source.
     */
    final com.davemorrissey.labs.subscaleview.ImageSource source;

    private ImageSource(com.davemorrissey.labs.subscaleview.ImageSource source) {
        this.source = source;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
    }

    /**
     * @param uri 图片URI，或本地文件路径（无 scheme 时按文件处理）
     */
    public static ImageSource uri(String uri) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.uri(uri));
    }
}
