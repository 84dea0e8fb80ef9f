/*
 * Base class for typed request callbacks: subclasses turn a Response into T and receive the
 * outcome, while the hooks do nothing unless overridden.
 */
package com.wellebex.servicegmu.rpc.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在网络线程解析响应，onResponse / onError / onAfter 在回调线程（主线程）执行
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /**
     * 下载进度，在网络线程调用
     *
     * @param progress 0..1
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * 2xx（含 206 分段）为有效响应
     */
    public boolean validateReponse(Response response, int id) {
        // isSuccessful is true for codes 200 through 299, so any 3xx, 4xx or 5xx response fails
        // this check.
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Shared no-op instance: it parses every response to null and ignores every outcome.
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };
}
