/*
 * Lazily holds a single image-loader adapter: init sets one explicitly, otherwise the first
 * getIHsImgLoaderAdapter call tries once to build a default adapter by reflection.
 */
package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;

import java.lang.reflect.Constructor;

/**
 * 图片加载适配器管理；未通过init设置时，会尝试通过反射加载默认的ImageAdapter
 */
public class ImageAdapterManager {
    private static ImageAdapterManager mInstance = null ;
    private IHsImgLoaderAdapter mIHsImgLoaderAdapter;
    /**
     * Static, so once set no further default attempts happen, even if the first one failed and the
     * adapter is still null.
     */
    private static boolean isInit = false;

    public static synchronized ImageAdapterManager getInstance(){
        if(mInstance==null){
            mInstance = new ImageAdapterManager();
        }
        return mInstance;
    }

    public IHsImgLoaderAdapter getIHsImgLoaderAdapter() {
        if (!isInit && mIHsImgLoaderAdapter == null) {
            initDefaultAdapter();
        }
        return mIHsImgLoaderAdapter;
    }

    public void init(IHsImgLoaderAdapter iHsImgLoaderAdapter){
        mIHsImgLoaderAdapter = iHsImgLoaderAdapter;
        isInit = true;
    }

    private void initDefaultAdapter(){
        // Set before the attempt so a failure is not retried on later calls; any exception,
        // including a failed cast, is printed and leaves the adapter unchanged.
        isInit = true;
        try {
            Class clazz = Class.forName("com.wellebex.glide.hsadapter.ImageAdapter");
            Constructor con = clazz.getConstructor();
            Object obj = con.newInstance();
            mIHsImgLoaderAdapter = (IHsImgLoaderAdapter)obj;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
