/*
 * Builds an OkHttp POST request whose body is streamed from a file, wrapped between an optional
 * text prefix and an optional suffix. The constructor stores these parts and falls back to a
 * multipart media type when none is given. buildRequestBody returns a RequestBody that writes
 * prefix, file bytes, a CRLF and the suffix only when OkHttp asks for the body. buildRequest then
 * attaches that body as a POST to the inherited builder.
 */
package com.wellebex.servicegmu.rpc.request;

import com.wellebex.servicegmu.rpc.utils.Exceptions;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class PostStreamRequest extends OkHttpRequest {
    /**
     * Media type used whenever the caller passes a null mediaType.
     */
    private static MediaType MEDIA_TYPE_MULTIPART = MediaType.parse("multipart/form-data;charset=utf-8");

    private String prefix, endfix;
    private File file;
    private MediaType mediaType;

    public PostStreamRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String prefix, String endfix, File file, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        this.prefix = prefix;
        this.endfix = endfix;
        this.file = file;
        this.mediaType = mediaType;
        // The constructor only rejects the case where prefix, endfix and file are all null;
        // writeTo skips a null prefix or endfix but still reads the file, so a null file fails when the body is written.
        if(this.prefix == null && this.endfix == null && file == null) {
            Exceptions.illegalArgument("the content can not be null !");
        }
        if(this.mediaType == null) {
            this.mediaType = MEDIA_TYPE_MULTIPART;
        }
    }

    @Override
    protected RequestBody buildRequestBody() {
        // contentLength is not overridden, so OkHttp's RequestBody default of -1 applies and the
        // body length is reported as unknown.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                DataOutputStream dos = new DataOutputStream(bufferedSink.outputStream());
                if(prefix != null) {
                    // getBytes() without an argument encodes the prefix with the platform default
                    // charset.
                    dos.write(prefix.getBytes());
                }
                InputStream is = new FileInputStream(file);
                // Copies the file in 1024-byte chunks; read returns -1 at end of file, and a short
                // final read is written only up to len.
                byte[] bytes = new byte[1024];
                int len;
                while((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // The CRLF is always written after the file content, even when endfix is null.
                dos.write("\r\n".getBytes());
                if(endfix != null) {
                    dos.write(endfix.getBytes());
                }
                dos.flush();
            }
        };

        return body;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
