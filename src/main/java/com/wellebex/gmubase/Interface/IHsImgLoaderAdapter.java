/*
 * Context, model and target are typed as Object so any image library's types fit, and
 * implementations must check them at run time. The overloads add an HsImageStrategy and then
 * per-corner border radii; setImageIntoTarget delivers to a custom target instead of an ImageView.
 * getImageFile declares the exceptions of waiting on a concurrent result, so callers must handle
 * both interruption and a failed load.
 */
package com.wellebex.gmubase.Interface;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Image loader used by the framework; the default implementation is backed by Glide.
 */
public interface IHsImgLoaderAdapter {
	void setImage(Object context, Object model, ImageView loaderView);

	void setImage(Object context, Object model, ImageView loaderView, HsImageStrategy strategy);

	void setImage(Object context, Object model, ImageView loaderView, HsImageStrategy strategy, float[] borderRadius);

	void setImageIntoTarget(Object context, Object model, Object target);

	void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy);

	void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy, float[] borderRadius);

	boolean isGifDrawable(Object gifDrawable);

	Bitmap getFirstFrame(Object gifDrawable);

	File getImageFile(Object context, Object model, Object target, HsImageStrategy strategy) throws ExecutionException, InterruptedException;
}
