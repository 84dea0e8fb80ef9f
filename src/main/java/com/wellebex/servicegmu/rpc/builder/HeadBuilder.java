/*
 * Builder for HEAD, sent through the generic OtherRequest with RpcManager's HEAD method constant
 * and the shared fields.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.RpcManager;
import com.wellebex.servicegmu.rpc.request.OtherRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

public class HeadBuilder extends OkHttpRequestBuilder<HeadBuilder> {
    @Override
    public RequestCall build() {
        return new OtherRequest(RpcManager.METHOD.HEAD, url, tag, params, headers, id).build();
    }
}
