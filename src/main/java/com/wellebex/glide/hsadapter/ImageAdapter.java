/*
 * Loads images through Glide for the loader interface. Every shorter overload forwards to a
 * five-argument form, passing null for the strategy and corner radii. A load first turns the
 * optional HsImageStrategy into RequestOptions: placeholder, error image, scaling, rounded
 * corners, disk and memory caching, override size, and, for targets, decode format. It then gets a
 * RequestManager from whatever context-like object was passed, chooses a gif, bitmap or default
 * drawable request, and sends it into an ImageView or into a target picked by the strategy's
 * target type. Progress callbacks are registered in ProgressInterceptor under the String model and
 * removed when a target finishes. Two private helpers map the interface's cache and quality enums
 * onto Glide's.
 */
package com.wellebex.glide.hsadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;
import com.wellebex.gmubase.bean.imageAdapter.HsImageQuality;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * desc   : ImageAdapter - 图片加载工具(推荐使用)
 * <ul>工具使用介绍：解决设置LoaderView并加载图片，以下场景选用对应方法
 * <li>1.正常，简单加载或设置图片使用：setImage(Object context, Object model, ImageView loaderView)</li>
 * <li>2.带参加载或设置图片使用：setImage(Object context, Object model, ImageView loaderView, HsImageStrategy strategy)</li>
 * <li>3.多种数据(bitmap,file,gif,url等)从网络或本地获得且目标为非图片目标使用：setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy)</li>
 * <li>4.工具额外介绍：isGifDrawable-是否是 GifDrawable数据类型；</li>
 * <li>5.Glide原生功能方法没有满足的介绍：如在setOnClickLister设置点击事件时即可返回context上下文调用（context不要传递Application上下文）</li>
 * </ul>
 */
public class ImageAdapter implements IHsImgLoaderAdapter {

    /**
     * loaderView-为图片控件加载图片
     * <ol>
     * 参数:
     * <li>model-数据来源(File，Bitmap，String等)(查看源码,可知：String,Integer,Bitmap,Drawable,Uri,File,GlideUrl,byte[]等数据类型支持)</li>
     * </ol>
     */
    @Override
    public void setImage(Object context, Object model, ImageView loaderView) {
        // With null strategy and radii, the image loads with Glide's defaults: no placeholder or
        // error image, automatic disk caching and the default drawable type.
        setImage(context, model, loaderView, null, null);
    }

    /**
     * loaderView-为图片控件加载图片
     * <ol>
     * 参数:
     * <li>model-数据来源(File，Bitmap，String等)(查看源码,可知：String,Integer,Bitmap,Drawable,Uri,File,GlideUrl,byte[]等数据类型支持)</li>
     * <li>strategy-可以为null：具体属性见HsImageStrategy说明</li>
     * </ol>
     */
    @Override
    public void setImage(Object context, Object model, final ImageView loaderView, final HsImageStrategy strategy) {
        setImage(context, model, loaderView, strategy, null);
    }

    @Override
    public void setImage(Object context, Object model, final ImageView loaderView, final HsImageStrategy strategy, float[] borderRadius) {
        // A null view makes the whole call a no-op, and no listener is told.
        if (loaderView == null) {
            return;
        }
        // Each RequestOptions call below returns an options object, so every step reassigns
        // options rather than relying on mutation.
        RequestOptions options = new RequestOptions();

        // Glide的一些方法
        if (strategy != null && strategy.placeHolder != null) {
            // An Integer is passed to Glide as a resource id and a Drawable is used as-is.
            if (strategy.placeHolder instanceof Integer) {
                options = options.placeholder((Integer) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof Drawable) {
                options = options.placeholder((Drawable) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof String) {
                String strPlaceHolder = (String) strategy.placeHolder;
            }
        }
        // Only Integer resource ids and Drawables become the error image; a value of any other
        // type is ignored.
        if (strategy != null && strategy.error != null) {
            if (strategy.error instanceof Integer) {
                options = options.error((Integer) strategy.error);
            } else if (strategy.error instanceof Drawable) {
                options = options.error((Drawable) strategy.error);
            }
        }

        if (strategy != null) {
            // When a strategy is given, getScaleStrategy must not return null, because equals is
            // called on it. Any value other than the two handled here adds no scale
            // transformation.
            if (strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                options = options.centerCrop();
            } else if (strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                options = options.fitCenter();
            }
        }
        if(borderRadius!=null){
            try{
                // If building the rounding transform throws, the exception is printed and the load
                // continues without rounded corners.
                options = options.transform(new GlideRoundTransform(borderRadius));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (strategy != null) {
            // The interface's cache enum is mapped by formatDiskCacheStrategy.
            // skipMemoryCache(true) makes Glide bypass its memory cache for this load.
            options = options.diskCacheStrategy(formatDiskCacheStrategy(strategy.getDiskCacheStrategy()))
                    .skipMemoryCache(strategy.isSkipMemoryCache());
            if (strategy.isOverride()) {
                // The override size applies only when the strategy flags it. For example, 200 by
                // 100 decodes at that size whatever the view measures.
                options = options.override(strategy.getOverrideWidth(), strategy.getOverrideHeight());
            }
        }

        try {
            final RequestManager mRequestManager;
            // Order matters. FragmentActivity is tested before Activity because it is a subclass,
            // so the support-fragment lifecycle is used. Both activity types are also Contexts, so
            // the Context test must come after them. Glide.with ties the request to the lifecycle
            // of whatever is passed.
            if (context instanceof FragmentActivity) {
                mRequestManager = Glide.with((FragmentActivity) context);
            } else if (context instanceof Activity) {
                mRequestManager = Glide.with((Activity) context);
            } else if (context instanceof Fragment) {
                mRequestManager = Glide.with((Fragment) context);
            } else if (context instanceof Context) {
                mRequestManager = Glide.with((Context) context);
            } else if (context instanceof View) {
                mRequestManager = Glide.with((View) context);
            } else {
                // This throw is caught below, so an unsupported context type only prints a stack
                // trace and loads nothing.
                throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
            }

            RequestBuilder builder;
            // getResourceType must be non-null when a strategy is given. GIF forces GIF decoding,
            // BITMAP decodes to a Bitmap, and anything else lets Glide pick a Drawable.
            if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.GIF)) {
                builder = mRequestManager.asGif().load(model);
            } else if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
                builder = mRequestManager.asBitmap().load(model);
            } else {
                builder = mRequestManager.load(model);
            }

            builder = builder.apply(options);
            if (strategy != null && strategy.getImageListener() != null) {
                // The strategy's listener receives loaderView as the target and null in the last
                // slot; Glide's exception is not passed on. Returning false lets Glide still put
                // the error image or the resource into the view.
                builder = builder.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // The listener is read again at callback time, so clearing it on the
                        // strategy before the load ends silences these callbacks.
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onLoadFailed(null, model, loaderView, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onResourceReady(resource, model, loaderView, null);
                        }
                        return false;
                    }
                });
            }
            // Glide's into(ImageView) cancels any earlier request on the same view before starting
            // this one.
            builder.into(loaderView);
        } catch (Exception e) {
            // Any exception while building or starting the request is printed and swallowed, so
            // this method never throws to the caller.
            e.printStackTrace();
        }
    }

    /**
     * gTarget- 接收从网络下载来或本地获得的资源(bitmap,file,gif,url等)，且目标不只是ImageView控件类型
     * <ol>
     * 使用场景：
     * <li>model-数据来源(File，Bitmap等)</li>
     * <li>gTarget-可以为null：目标为ImageView-存放原始数据的控件</li>
     * <li>strategy-可以为null：具体属性见HsImageQuality说明</li>
     * </ol>
     */
    @Override
    public void setImageIntoTarget(Object context, Object model, Object target) {
        // With a null strategy, none of the target-type branches below matches, so no request is
        // started.
        setImageIntoTarget(context, model, target, null, null);
    }

    /**
     * gTarget- 接收从网络下载来或本地获得的资源(bitmap,file,gif,url等)，且目标是ImageView控件类型
     * <ol>
     * 使用场景：
     * <li>model-数据来源(File，Bitmap等)</li>
     * <li>gTarget-可以为null：目标为ImageView-存放原始数据的控件</li>
     * <li>strategy-可以为null：具体属性见HsImageQuality说明</li>
     * </ol>
     */
    @Override
    public void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy) {
        setImageIntoTarget(context, model, target, strategy, null);
    }

    @Override
    public void setImageIntoTarget(Object context, Object model, final Object target, final HsImageStrategy strategy, float[] borderRadius) {
        // target is not null-checked. The strategy's target type decides how it is cast, and a
        // wrong type throws ClassCastException to the caller.
        RequestOptions options = new RequestOptions();
        // An empty string means no String placeholder was given. A non-empty one is later loaded
        // as a thumbnail request.
        String strPlaceHolder = "";

        // Glide的一些方法
        if (strategy != null && strategy.placeHolder != null) {
            if (strategy.placeHolder instanceof Integer) {
                options = options.placeholder((Integer) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof Drawable) {
                options = options.placeholder((Drawable) strategy.placeHolder);
            } else if (strategy.placeHolder instanceof String) {
                // Unlike the other placeholder types, a String is treated as a model to load, such
                // as a URL or path, rather than as a resource.
                strPlaceHolder = (String) strategy.placeHolder;
            }
        }
        if (strategy != null && strategy.error != null) {
            if (strategy.error instanceof Integer) {
                options = options.error((Integer) strategy.error);
            } else if (strategy.error instanceof Drawable) {
                options = options.error((Drawable) strategy.error);
            }
        }

        if (strategy != null) {
            if (strategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                options = options.centerCrop();
            } else if (strategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                options = options.fitCenter();
            }
        }

        if(borderRadius!=null){
            try{
                options = options.transform(new GlideRoundTransform(borderRadius));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (strategy != null && strategy.getQuality() != null) {
            // Decode format is set only in this method. formatQuality maps the strategy's quality
            // to Glide's DecodeFormat.
            options = options.format(formatQuality(strategy.getQuality()));
        }
        if (strategy != null) {
            options = options.diskCacheStrategy(formatDiskCacheStrategy(strategy.getDiskCacheStrategy()))
                    .skipMemoryCache(strategy.isSkipMemoryCache());
            if (strategy.isOverride()) {
                options = options.override(strategy.getOverrideWidth(), strategy.getOverrideHeight());
            }
        }

        // Same lifecycle choice as in setImage. There is no try block here, so an unsupported
        // context type throws IllegalStateException to the caller.
        final RequestManager mRequestManager;
        if (context instanceof FragmentActivity) {
            mRequestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            mRequestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            mRequestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            mRequestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            mRequestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }

        RequestBuilder builder;
        if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.GIF)) {
            builder = mRequestManager.asGif().load(model);
        } else if (strategy != null && strategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
            builder = mRequestManager.asBitmap().load(model);
        } else {
            builder = mRequestManager.load(model);
        }

        RequestBuilder<Drawable> thumbnailRequest = null;
        // The String placeholder is loaded center-cropped as a thumbnail. Glide shows it while the
        // main request is still running, and drops it once the main result arrives.
        if ((strategy != null) && (!TextUtils.isEmpty(strPlaceHolder))) {
            // 字符串占位图作为缩略图请求加载
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop();
            thumbnailRequest = mRequestManager.load(strPlaceHolder).apply(requestOptions);
        }
        if(thumbnailRequest != null) {
            builder = builder.thumbnail(thumbnailRequest);
        }

        // The main options are applied after the thumbnail is attached, and the thumbnail keeps
        // its own center-crop options.
        builder = builder.apply(options);

        //加载进度
        if (strategy != null && strategy.getProgressListener() != null && model instanceof String) {
            ProgressInterceptor.addListener((String) model, new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    if (strategy.getProgressListener() != null) {
                        strategy.getProgressListener().onProgress(progress);
                    }
                    // At 100 the caller's callback still receives 100 first. The strategy's
                    // progress listener is then cleared and the registration removed, so later
                    // callbacks for that key stop.
                    if (progress >= 100) {
                        strategy.setProgressListener(null);
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            });
        }
        if (strategy != null && strategy.getTargetType() == 1) {
            // Target type 1 needs an ImageView target. Glide sets the placeholder, error image and
            // result on the view, and each event is also reported to the strategy's listener.
            Target gTarget = new DrawableImageViewTarget((ImageView) target) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable e) {
                    super.onLoadFailed(e);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(e, model, null, null);
                    }
                    // After failure or success, the image listener is set to null on the strategy.
                    // A strategy object reused for another load therefore no longer reports to it.
                    strategy.setImageListener(null);
                    // The progress registration is removed on every finish, so it does not outlive
                    // the request that added it.
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

            };
            builder.into(gTarget);
        } else if (strategy != null && strategy.getTargetType() == 2) {
            // Target type 2 has no view. The resource reaches only the listener, typed as whatever
            // the builder decodes: a GIF, a Bitmap or a Drawable. Glide's SimpleTarget asks for
            // the original size unless an override was set. Unlike the other targets, this one
            // leaves the strategy's image listener set.
            Target gTarget = new SimpleTarget() {
                @Override
                public void onLoadFailed(@Nullable Drawable e) {
                    super.onLoadFailed(e);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(e, model, null, null);
                    }
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

            };
            builder.into(gTarget);
        } else if (strategy != null && strategy.getTargetType() == 3) {
            // Target type 3 accepts any View and sizes the request from it. onResourceReady only
            // calls the listener and does not set the drawable on the view, so the caller's
            // listener must apply it.
            Target gTarget = new ViewTarget<View, Drawable>((View) target) {
                @Override
                public void onLoadFailed(@Nullable Drawable e) {
                    super.onLoadFailed(e);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(e, model, null, null);
                    }
                    strategy.setImageListener(null);
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideTransition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

            };
            builder.into(gTarget);
        } else if (strategy != null && strategy.getTargetType() == 4) {
            // Target type 4 downloads the source and hands the caller a File for it rather than a
            // decoded image. Start, success and failure are reported the same way as for type 1.
            Target gTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                    strategy.setImageListener(null);
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable e) {
                    super.onLoadFailed(e);
                    if (strategy != null && strategy.getImageListener() != null) {
                        strategy.getImageListener().onLoadFailed(e, model, null, null);
                    }
                    strategy.setImageListener(null);
                    if (model instanceof String) {
                        ProgressInterceptor.removeListener((String) model);
                    }
                }
            };
            builder.downloadOnly(gTarget);
        }

    }

    /**
     * 判断是否是 GifDrawable 类型
     */
    @Override
    public boolean isGifDrawable(Object gifDrawable) {
        // instanceof returns false for null, so no separate null check is needed.
        return gifDrawable instanceof GifDrawable;
    }

    @Override
    public Bitmap getFirstFrame(Object gifDrawable) {
        // A null or non-GIF argument gives null rather than throwing. Otherwise the result is the
        // first frame Glide's GifDrawable holds.
        if((gifDrawable == null) || (!(gifDrawable instanceof GifDrawable))){
            return null;
        }
        GifDrawable gifDrawable1 = (GifDrawable)gifDrawable;
        return gifDrawable1.getFirstFrame();
    }

    @Override
    public File getImageFile(Object context, Object model, Object target, HsImageStrategy strategy) throws ExecutionException, InterruptedException {
        // Same lifecycle choice as above. An unsupported context type throws IllegalStateException
        // to the caller.
        final RequestManager mRequestManager;
        if (context instanceof FragmentActivity) {
            mRequestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            mRequestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            mRequestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            mRequestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            mRequestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }

        // The model is downloaded at its original size. get() blocks until the file is ready, so
        // callers must run this off the main thread, where Glide rejects blocking waits. Load
        // failures surface as ExecutionException and interruption as InterruptedException.
        Future<File> futureTarget = mRequestManager.load(model)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        File cacheFile = futureTarget.get();
        return cacheFile;
    }

    /**
     * Maps the interface's cache enum to Glide's by matching names, with AUTOMATIC as the starting
     * value. Switching on a null enum throws NullPointerException, so strategies must supply a
     * non-null value.
     */
    private DiskCacheStrategy formatDiskCacheStrategy(com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy strategy) {
        DiskCacheStrategy result = DiskCacheStrategy.AUTOMATIC;
        switch (strategy) {
            case ALL:
                result = DiskCacheStrategy.ALL;
                break;
            case DATA:
                result = DiskCacheStrategy.DATA;
                break;
            case NONE:
                result = DiskCacheStrategy.NONE;
                break;
            case RESOURCE:
                result = DiskCacheStrategy.RESOURCE;
                break;
            case AUTOMATIC:
                result = DiskCacheStrategy.AUTOMATIC;
                break;
        }
        return result;
    }

    /**
     * HIGH asks for ARGB_8888 at 4 bytes per pixel, and LOW asks for RGB_565 at 2 bytes with no
     * alpha. For example, a 1000 by 1000 image takes about 4 MB or 2 MB. DEFAULT keeps Glide's own
     * choice, and a null quality would throw, which is why the caller checks for it.
     */
    private DecodeFormat formatQuality(HsImageQuality quality) {
        DecodeFormat result = DecodeFormat.DEFAULT;
        switch (quality) {
            case DEFAULT:
                result = DecodeFormat.DEFAULT;
                break;
            case HIGH:
                result = DecodeFormat.PREFER_ARGB_8888;
                break;
            case LOW:
                result = DecodeFormat.PREFER_RGB_565;
                break;
        }
        return result;
    }


}
