package com.wellebex.stream;

import java.util.List;
import java.util.Map;

/**
 * 对接HTTP请求
 */
public interface IHttpAdapter {

    /**
     * 执行请求
     *
     * @param request  请求封装对象
     * @param listener HTTP回调
     */
    void sendRequest(final Request request, final OnHttpListener listener);

    /**
     * HTTP回调接口
     */
    public interface OnHttpListener {
        /**
         * http 启动
         */
        void onHttpStart();


        /**
         * Each header name maps to all of its values, since a header may repeat.
         */
        void onHeadersReceived(int statusCode, Map<String, List<String>> responseHeaders);

        /**
         * @param totalLength 总进度
         */
        void onHttpUploadProgress(long curLength, long totalLength);

        /**
         * 回调响应进度
         */
        void onHttpResponseProgress(int progress);

        /**
         * 回调请求结束
         */
        void onHttpFinish(Response response);
    }

}
