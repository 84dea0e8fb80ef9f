/*
 * Reads the whole body into memory as text; body().string() also closes the body, so it can be
 * read only once.
 */
package com.wellebex.servicegmu.rpc.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * 响应正文按字符串返回
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
