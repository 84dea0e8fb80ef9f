/*
 * Builder whose HTTP method is fixed at construction and passed as given, with the shared fields,
 * to OtherRequest.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.OtherRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

/**
 * PUT / DELETE / PATCH
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    @Override
    public RequestCall build() {
        return new OtherRequest(method, url, tag, params, headers, id).build();
    }
}
