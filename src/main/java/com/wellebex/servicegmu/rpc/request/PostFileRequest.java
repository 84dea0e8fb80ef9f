/*
 * POSTs the contents of one file, falling back to application/octet-stream when no media type is
 * given.
 */
package com.wellebex.servicegmu.rpc.request;

import com.wellebex.servicegmu.rpc.utils.Exceptions;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 正文为文件内容的 POST，默认 application/octet-stream
 */
public class PostFileRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private final File file;
    private final MediaType mediaType;

    public PostFileRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, File file, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        this.file = file;
        this.mediaType = mediaType == null ? MEDIA_TYPE_STREAM : mediaType;
        // Checked after super has run; a null file throws IllegalArgumentException through
        // illegalArgument, so buildRequestBody never receives null.
        if (file == null) {
            Exceptions.illegalArgument("the file can not be null !");
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        // The file is read when OkHttp writes the body, not here, so it must still exist when the
        // call runs.
        return RequestBody.create(mediaType, file);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
