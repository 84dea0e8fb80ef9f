/*
 * Builder for a POST whose body is one file; it passes null as PostFileRequest's sixth argument,
 * and the file is null if never set.
 */
package com.wellebex.servicegmu.rpc.builder;

import com.wellebex.servicegmu.rpc.request.PostFileRequest;
import com.wellebex.servicegmu.rpc.request.RequestCall;

import java.io.File;

public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    private File file;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFileRequest(url, tag, params, headers, file, null, id).build();
    }
}
