/*
 * Pixel format preference for loaded images, in three levels.
 */
package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片质量：HIGH 对应 ARGB_8888，LOW 对应 RGB_565
 */
public enum HsImageQuality {
    DEFAULT, HIGH, LOW
}
