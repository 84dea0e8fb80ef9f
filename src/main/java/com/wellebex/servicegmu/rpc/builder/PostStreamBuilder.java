/*
 * Builder for a streamed POST that wraps a file between a text prefix and an end marker. All four
 * parts are stored as given and passed, with the shared fields, to PostStreamRequest.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.PostStreamRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;

/**
 * 正文为 prefix + 文件内容 + CRLF + endfix 的 POST（multipart 上传）
 */
public class PostStreamBuilder extends OkHttpRequestBuilder<PostStreamBuilder> {
    private String prefix;
    private String endfix;
    private File file;
    private MediaType mediaType;

    public PostStreamBuilder prefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public PostStreamBuilder endfix(String endfix) {
        this.endfix = endfix;
        return this;
    }

    public PostStreamBuilder file(File file) {
        this.file = file;
        return this;
    }

    public PostStreamBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // Nothing is checked here: an unset prefix, endfix, file or mediaType reaches
        // PostStreamRequest as null.
        return new PostStreamRequest(url, tag, params, headers, prefix, endfix, file, mediaType, id).build();
    }
}
