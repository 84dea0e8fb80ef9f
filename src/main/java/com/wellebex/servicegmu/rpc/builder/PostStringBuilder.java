/*
 * Builder for a POST whose body is a string with a chosen media type, both passed with the shared
 * fields to PostStringRequest.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.PostStringRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

import okhttp3.MediaType;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // An unset content or mediaType is passed on as null.
        return new PostStringRequest(url, tag, params, headers, content, mediaType, id).build();
    }
}
