/*
 * Five library-neutral cache choices that the image adapter translates.
 */
package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 磁盘缓存策略，由图片适配器映射到所用图片库的同名策略
 */
public enum DiskCacheStrategy {
    ALL, DATA, NONE, RESOURCE, AUTOMATIC
}
