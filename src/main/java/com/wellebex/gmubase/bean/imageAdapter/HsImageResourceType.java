/*
 * Chooses whether a load yields a Drawable, a Bitmap or a GIF.
 */
package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片加载后的资源类型
 */
public enum HsImageResourceType {
    DRAWABLE, BITMAP, GIF
}
