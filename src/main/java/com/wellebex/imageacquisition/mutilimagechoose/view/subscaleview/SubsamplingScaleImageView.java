/*
 * Extends the library view with setImage overloads that take this package's ImageSource. Each
 * unwraps the source and calls the library's own overload. A null imageSource throws
 * NullPointerException when its source is read.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放、分块加载的大图控件（subsampling-scale-image-view 库），接受本包的 ImageSource
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setImage(ImageSource imageSource) {
        setImage(imageSource.source);
    }

    public final void setImage(ImageSource imageSource, ImageViewState state) {
        setImage(imageSource.source, state);
    }
}
