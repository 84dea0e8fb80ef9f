/*
 * Whole-percent download progress for one image load.
 */
package com.wellebex.gmubase.Interface;

/**
 * Download progress (0-100) of an image being loaded.
 */
public interface IHsImgProgressListener {
	void onProgress(int progress);
}
