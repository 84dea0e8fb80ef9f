/*
 * Configures Glide when it starts up for the image loader. Builder options stay at Glide's
 * defaults. When a marker class can be loaded, registerComponents swaps Glide's
 * GlideUrl-to-InputStream loader for one backed by an OkHttp client that carries
 * ProgressInterceptor. It then uses reflection to pass the same context, Glide and registry to an
 * optional animation module's registerComponents. Each reflection failure is only logged, so
 * missing optional libraries never stop Glide from starting.
 */
package com.wellebex.glide.hsadapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;

/**
 * desc   : HsGlideModule - 是为HsImgLoader定制的GlideModule配置，用于配置Glide
 */
public class HsGlideModule implements GlideModule {

    /**
     * The body is empty, so GlideBuilder keeps Glide's default caches, decode format and
     * executors.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        //注册OkHttpUrlLoader用于监听下载进度，前提：imagegmu组件存在
        try {
            // Class.forName serves only as a presence test. If the class is absent, the method
            // returns before touching the registry, which also skips the animation registration
            // further down.
            Class.forName("com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter");
        } catch (ClassNotFoundException e) {
            LogUtils.i("MyGlideModule", "imagegmu not found, do not register okhttp client!");
            return;
        }

        Class<GlideUrl> modelClass = GlideUrl.class;
        final Class<InputStream> dataClass = InputStream.class;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // ImageAdapter registers progress listeners with ProgressInterceptor. Putting the
        // interceptor on this client places it on every request that now serves GlideUrl loads.
        builder.addInterceptor(new ProgressInterceptor());
        OkHttpClient client = builder.build();
        // replace rather than append drops the existing GlideUrl/InputStream loaders, so network
        // loads of that model go through this client only.
        registry.replace(modelClass, dataClass, new OkHttpGlideUrlLoader.Factory(client));

        //注册动图加载对象:如果需要动图加载，需要把library添加到依赖工程中
        try {
            Class<?> clazz = Class.forName("com.wellebex.animationimage.GlideAnimationModule");
            Method method = clazz.getDeclaredMethod("registerComponents",Context.class,Glide.class,Registry.class);
            // newInstance needs an accessible no-argument constructor. getDeclaredMethod finds
            // registerComponents only if it is declared on that class itself. Exceptions thrown
            // inside it arrive wrapped in InvocationTargetException and are only logged.
            method.invoke(clazz.newInstance(),context,glide,registry);
        } catch (ClassNotFoundException e) {
            LogUtils.i("MyGlideModule", "GlideAnimationModule not found, do not register animation image!");
        } catch (NoSuchMethodException e) {
            LogUtils.i("MyGlideModule", "GlideAnimationModule registerComponents method not found!");
        } catch (IllegalAccessException e) {
            LogUtils.i("MyGlideModule", "IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtils.i("MyGlideModule", "InvocationTargetException:" + e.getMessage());
        } catch (InstantiationException e) {
            LogUtils.i("MyGlideModule", "InstantiationException:" + e.getMessage());
        }

    }

}
