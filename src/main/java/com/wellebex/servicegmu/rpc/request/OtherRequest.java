/*
 * Covers the remaining HTTP methods by name: HEAD goes through head(), PUT and PATCH get a
 * zero-length body, and any other method, such as DELETE, goes through method() with no body.
 */
package com.wellebex.servicegmu.rpc.request;

import com.wellebex.servicegmu.RpcManager;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HEAD / PUT / DELETE / PATCH；PUT 与 PATCH 的正文为空
 */
public class OtherRequest extends OkHttpRequest {
    private final String method;

    public OtherRequest(String method, String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.method = method;
    }

    @Override
    protected RequestBody buildRequestBody() {
        if (RpcManager.METHOD.PUT.equals(method) || RpcManager.METHOD.PATCH.equals(method)) {
            // OkHttp's method() rejects PUT and PATCH without a body, so an empty one is supplied.
            return RequestBody.create(null, new byte[0]);
        }
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        if (RpcManager.METHOD.HEAD.equals(method)) {
            return builder.head().build();
        }
        return builder.method(method, requestBody).build();
    }
}
