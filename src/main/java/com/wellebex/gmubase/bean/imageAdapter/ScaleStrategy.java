/*
 * Scaling options for loaded images, where NONE applies no scaling.
 */
package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片缩放策略
 */
public enum ScaleStrategy {
    NONE, CENTER_CROP, FIT_CENTER
}
