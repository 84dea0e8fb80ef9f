/*
 * Adds no behaviour; it passes scale, centre and orientation straight to the library constructor,
 * so it can be handed to the library's setImage.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.graphics.PointF;

/**
 * 大图缩放控件的初始缩放、中心点和方向（subsampling-scale-image-view 库）
 */
public class ImageViewState extends com.davemorrissey.labs.subscaleview.ImageViewState {
    public ImageViewState(float scale, PointF center, int orientation) {
        super(scale, center, orientation);
    }
}
