/*
 * Shared fluent state for request builders. Each setter returns the subclass type T, so a chain
 * keeps access to subclass methods, and build turns the collected fields into a RequestCall.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.RequestCall;

import java.util.Map;

/**
 * 请求构建器的公共部分：url 与请求头
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        // Unchecked cast, correct only as long as each subclass passes itself as T.
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public abstract RequestCall build();
}
