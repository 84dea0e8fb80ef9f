/*
 * Holds the options for one image load in a mutable object: caching, scaling, placeholder and
 * error images, fixed target size, resource type, quality and listeners. Callers build one with
 * either constructor, set what they need through the setters, and the loading code reads the
 * values back through the getters; nothing here loads an image. Fields left unset keep the
 * defaults declared below. The nested IImageListener defines the load callbacks, and
 * HsImageListener gives them empty bodies.
 */
package com.wellebex.gmubase.bean.imageAdapter;

import android.widget.ImageView;

import com.wellebex.gmubase.Interface.IHsImgProgressListener;

import java.util.Map;

/**
 * 图片加载策略
 */
public class HsImageStrategy {

    /**
     * If this is passed to one of the override functions, it is indicated that the size of
     * the image should not be modified.
     */
    public static final int SIZE_ORIGINAL = Integer.MIN_VALUE;
    /**
     * Defaults: the memory cache is used, the disk cache strategy is AUTOMATIC, no scaling is
     * applied and the resource is treated as a drawable, until a setter changes them.
     */
    private boolean skipMemoryCache = false;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private ScaleStrategy scaleStrategy = ScaleStrategy.NONE;
    /**
     * Both are public and typed as Object, so they can be set directly as well as through their
     * setters, and the kind of image they hold is not checked here.
     */
    public Object placeHolder;    //占位图
    public Object error;          //异常图
    /**
     * Typed as the concrete HsImageListener class rather than IImageListener, so a listener must
     * extend that class to be stored here.
     */
    private HsImageListener imageListener;    //图片加载监听回调
    private Map<String,Object> extra;    //扩展内容
    private IHsImgProgressListener progressListener;    //图片加载进度监听
    /**
     * Only setOverride sets this to true, and nothing here sets it back to false.
     */
    private boolean isOverride = false;             //是否定义宽高
    private int overrideWidth;
    private int overrideHeight;
    private int targetType;
    private HsImageResourceType resourceType = HsImageResourceType.DRAWABLE;
    /**
     * Set by the one-argument constructor or directly; blurRadius, isSharpen and instanceId have
     * no accessors.
     */
    public String instanceId;
    HsImageQuality quality;    //图片质量
    public int blurRadius;
    public boolean isSharpen;


    public HsImageStrategy() {
    }

    public HsImageStrategy(String instanceId) {
        this.instanceId = instanceId;
    }

    public HsImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(HsImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public void setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public void setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
    }

    public ScaleStrategy getScaleStrategy() {
        return scaleStrategy;
    }

    public void setScaleStrategy(ScaleStrategy scaleStrategy) {
        this.scaleStrategy = scaleStrategy;
    }

    public Object getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(Object placeHolder) {
        this.placeHolder = placeHolder;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    /**
     * Sets the flag together with both sizes; SIZE_ORIGINAL can be passed to keep a dimension
     * unchanged.
     */
    public void setOverride(int overrideWidth,int overrideHeight){
        this.isOverride = true;
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    public boolean isOverride() {
        return isOverride;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    /**
     * Changes only the height; unlike setOverride it leaves isOverride as it was, so calling only
     * this and setOverrideWidth keeps isOverride false.
     */
    public void setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public void setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
    }


    public void setResourceType(HsImageResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public HsImageResourceType getResourceType() {
        return resourceType;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }


    public interface IImageListener {


        void onLoadFailed(Object throwable, Object model, ImageView target, Map extra);


        void onResourceReady(Object resource, Object model, ImageView target, Map extra);


        void onLoadStarted(Object placeholderDrawable, ImageView target, Map extra);

        void onProgress(int progress);
    }

    public IHsImgProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(IHsImgProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public HsImageQuality getQuality() {
        return quality;
    }

    public void setQuality(HsImageQuality quality) {
        this.quality = quality;
    }
}
