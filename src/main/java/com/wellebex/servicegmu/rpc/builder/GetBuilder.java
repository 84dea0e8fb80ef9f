/*
 * Builder for GET: hands the shared url, tag, params, headers and id unchanged to GetRequest.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.GetRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }
}
