/*
 * Keeps a static stack of ready-made web view containers so a page can take one without building
 * it. Each container is built on a MutableContextWrapper around the application context. When one
 * is handed out, its wrappers are pointed at the caller's context and a refill is scheduled a
 * second later. createCache tops the pool up to cacheCount, which defaults to 1.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.MainThread;
import android.util.Log;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.Stack;

public class WebViewContainerFactory {
    private static final String TAG = WebViewContainerFactory.class.getName();
    /**
     * Shared by all callers; every method that touches it directly is synchronized on the class.
     */
    private static Stack<IWebViewContainer> cache = new Stack<>();
    private static int cacheCount = 1;

    /**
     * Exceptions are logged, not thrown.
     */
    public static void prepare(Context context) {
        try {
            createCache(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "prepare createCache error", e);
        }
    }

    /**
     * A lower count only stops refills; containers already pooled stay.
     */
    public static synchronized void setCacheCount(int count) {
        cacheCount = count;
    }

    @MainThread
    public static synchronized void createCache(Context context) throws Exception {
        int size = cache.size();
        // Builds only the shortfall, e.g. size 0 and count 2 builds two; a pool at or above the
        // count gets none.
        for (int i = size; i < cacheCount; ++i) {
            cacheOne(context);
        }
    }

    public static synchronized void clearCache() throws Exception {
        cache.clear();
    }

    public static synchronized IWebViewContainer getWebViewContainerCache(final Context context) throws Exception {


        IWebViewContainer container = null;
        if (cache.size() > 0) {
            container = cache.pop();
            // The cast holds for containers built by cacheOne; rebinding the base context makes
            // the views use the caller's context from now on.
            MutableContextWrapper containerContextWrapper = (MutableContextWrapper) container.getContainerView().getContext();
            containerContextWrapper.setBaseContext(context);

            MutableContextWrapper webViewContextWrapper = (MutableContextWrapper) container.getWebView().getContext();
            webViewContextWrapper.setBaseContext(context);

            // The refill runs on the handed-out container's view one second later, outside this
            // call's lock.
            container.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createCache(context);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "exception null package"
                                , e);
                    }
                }
            }, 1000);
        }


        // null when the pool is empty.
        return container;
    }

    /**
     * Creates one WebViewContainer and pushes it onto the cache.
     */
    private static synchronized void cacheOne(Context context) {
        LogUtils.d(TAG, "cacheOne start");
        // Views are built on the application context, so pooled containers that are not yet handed
        // out do not refer to an activity.
        Context contextWrapper = new MutableContextWrapper(context.getApplicationContext());
        try {
            WebViewContainer webViewContainer = new WebViewContainer();
            webViewContainer.init(contextWrapper);
            cache.push(webViewContainer);
            Log.v(TAG, "cache pool size" + cache.size());
        } catch (Exception e) {
            LogUtils.e(TAG, "base cache error", e);
        }
        LogUtils.d(TAG, "cacheOne finish");
    }
}
