/*
 * Builder for a form POST; it is the only builder here that sets params, and it stores the
 * caller's map by reference.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.PostFormRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

import java.util.Map;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, id).build();
    }
}
