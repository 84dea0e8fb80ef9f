/*
 * Receives whole-percent values from ProgressInterceptor, each different from the one before.
 */
package com.wellebex.glide.hsadapter;

/**
 * 图片下载进度回调（0-100）
 */
public interface ProgressListener {
    void onProgress(int progress);
}
