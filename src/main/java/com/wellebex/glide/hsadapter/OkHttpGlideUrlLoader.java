/*
 * Thin subclasses of Glide's OkHttp loader and its factory that only pass on the given
 * OkHttpClient, so that client's interceptors apply to every image request they serve.
 */
package com.wellebex.glide.hsadapter;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import okhttp3.OkHttpClient;

/**
 * 用 OkHttp 加载 GlideUrl（Glide okhttp3-integration），HsGlideModule 给它带进度拦截器的 client
 */
public class OkHttpGlideUrlLoader extends OkHttpUrlLoader {

    public OkHttpGlideUrlLoader(OkHttpClient client) {
        super(client);
    }

    public static class Factory extends OkHttpUrlLoader.Factory {
        public Factory(OkHttpClient client) {
            super(client);
        }
    }
}
