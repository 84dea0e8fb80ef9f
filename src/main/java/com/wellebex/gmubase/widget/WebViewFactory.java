/*
 * Keeps a static stack of ready-built LightWebView instances so a page can take one instead of
 * constructing it on demand. prepare and createCache top the stack up to cacheCount.
 * getWebViewCache pops one entry, points its MutableContextWrapper at the caller's context, and
 * schedules a refill one second later. preLoadUrl starts loading a URL in the top entry, so the
 * next pop returns a view that is already loading. Every access to the stack happens inside
 * methods synchronized on the class.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.MainThread;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.Stack;

/**
 * 优化用webView工厂
 */
public class WebViewFactory {

    /**日志TAG*/
    private static final String TAG = WebViewFactory.class.getName();
    /**webView缓存池*/
    private static Stack<LightWebView> cache = new Stack<>();
    /**缓存池可缓存最大数量*/
    private static int cacheCount = 1;

    /**
     * Any exception from createCache is logged here rather than passed to the caller.
     */
    public static void prepare(Context context) {
        //预先缓存webView来提升体验
        try {
            createCache(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "prepare createCache error", e);
        }
    }

    /**
     * Only the refill target changes; entries already in the stack are not removed when the count
     * is lowered.
     */
    public static synchronized void setCacheCount(int count) {
        cacheCount = count;
    }

    /**
     * 初始化缓存池，将缓存补足到cacheCount个，需要保证在主线程调用
     * @param context 上下文缓存的MutableContextWrapper的基础Context
     * @throws Exception 启动错误
     */
    @MainThread
    public static synchronized void createCache(Context context) throws Exception {
        // The loop starts from the current size, so it adds only the missing entries: with size 0
        // and count 1 it adds one, and with size at or above count it adds none.
        for (int i = cache.size(); i < cacheCount; i++) {
            cacheOne(context);
        }
    }

    public static synchronized void clearCache() throws Exception {
        cache.clear();
    }

    /**
     * 主要方法，获取webView的缓存，如果缓存池为空（比如缓存池数量设为0）则直接返回一个新的webView
     * @param context 上下文
     * @return webView
     * @throws Exception 启动错误
     */
    public static synchronized LightWebView getWebViewCache(Context context) throws Exception {
        LightWebView cacheWebView;
        // cacheOne catches its own errors, so the stack can still be empty afterwards; in that
        // case a plain LightWebView built directly on the caller's context is returned, without
        // the wrapper.
        if (cache == null || cache.isEmpty()) {
            cacheOne(context);
            if (cache.size() == 0) {
                return new LightWebView(context);
            }
        }
        //缓存均在MutableContextWrapper中
        cacheWebView = cache.pop();
        //在获取到webView之后更换为对应页面的context
        MutableContextWrapper contextWrapper = (MutableContextWrapper) cacheWebView.getContext();
        // The view was built on the application context; rebinding lets it use the page's context
        // from now on.
        contextWrapper.setBaseContext(context);
        // The delayed refill captures only the application context, not the page context.
        final Context appContext = context.getApplicationContext();
        //1s后重新补充缓存供下次调用
        cacheWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WebViewFactory.createCache(appContext);
                } catch (Exception e) {
                    LogUtils.e(TAG, "exception null package", e);
                }
            }
        }, 1000);
        return cacheWebView;
    }

    /**
     * 预加载url，方便异步提前加载优化体验
     * @param url url
     * @return index of webView in the cache, -1 is no cache
     */
    public static synchronized int preLoadUrl(String url) {
        if (cache == null || cache.isEmpty()) {
            return -1;
        }
        // peek leaves the view on the stack, so the next getWebViewCache pops this same view; the
        // returned index of the top is size minus one, e.g. 0 with one entry.
        LightWebView cacheWebView = cache.peek();
        cacheWebView.loadUrl(url);
        return cache.indexOf(cacheWebView);
    }

    /**
     * 缓存单个实例
     */
    private static synchronized void cacheOne(Context context) {
        LogUtils.d(TAG, "cacheOne start");
        final Context appContext = context.getApplicationContext();
        try {
            LogUtils.w(TAG, "webview data loading start");
            // Building on a wrapper around the application context lets getWebViewCache swap in
            // the real page context later.
            LightWebView mWebView = new LightWebView(new MutableContextWrapper(appContext));
            cache.push(mWebView);
            LogUtils.v(TAG, "cache pool size" + cache.size());
        } catch (Exception e) {
            LogUtils.e(TAG, "base cache error", e);
        }
        LogUtils.d(TAG, "cacheOne finish");
    }
}
