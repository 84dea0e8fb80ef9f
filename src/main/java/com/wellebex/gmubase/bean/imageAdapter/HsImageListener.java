/*
 * Gives every image-load callback of HsImageStrategy.IImageListener an empty body, so a subclass
 * overrides only the events it needs and can still be stored in the strategy's listener field,
 * which is typed as this class.
 */
package com.wellebex.gmubase.bean.imageAdapter;

import android.widget.ImageView;

import java.util.Map;

/**
 * Description: 加载图片回调
 */
public class HsImageListener implements HsImageStrategy.IImageListener{


    @Override
    public void onLoadFailed(Object throwable, Object model, ImageView target, Map extra) {

    }

    @Override
    public void onResourceReady(Object resource, Object model, ImageView target, Map extra) {

    }

    @Override
    public void onLoadStarted(Object placeholderDrawable, ImageView target, Map extra) {

    }

    @Override
    public void onProgress(int progress) {
        
    }
}
