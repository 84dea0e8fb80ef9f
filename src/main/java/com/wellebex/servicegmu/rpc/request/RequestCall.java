/*
 * Turns an OkHttpRequest into an OkHttp Call and either hands it to RpcManager or runs it
 * directly. The timeout setters must be called before any execute method, because buildCall reads
 * them when it makes the Call. Each execute rebuilds the Request and Call and replaces the ones
 * held in request and call, which getRequest, getCall and cancel then see.
 */
package com.wellebex.servicegmu.rpc.request;

import com.wellebex.servicegmu.RpcManager;
import com.wellebex.servicegmu.rpc.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 可执行的请求：超时设置后用 RpcManager 的 OkHttpClient（含 HttpDns 与换 IP 重试）建 Call，
 * 异步执行的结果经 RpcManager 回调。
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;

    /**
     * Timeouts in milliseconds; 0, the default, or any negative value keeps the shared client's
     * own setting.
     */
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    private Call buildCall(Callback callback) {
        request = okHttpRequest.generateRequest();
        OkHttpClient client = RpcManager.getInstance().getOkHttpClient();
        // A derived client is made only when some timeout is set: readTimeOut 5000 alone gives a
        // copy with a five-second read timeout and the other timeouts as the shared client had
        // them.
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        call = client.newCall(request);
        // onBefore runs on the calling thread before RpcManager receives the call; the synchronous
        // execute passes null and so skips it.
        if (callback != null) {
            callback.onBefore(request, okHttpRequest.getId());
        }
        return call;
    }

    public void execute(Callback callback) {
        buildCall(callback);
        RpcManager.getInstance().execute(this, callback);
    }

    public void execute4LightPost(Callback callback) {
        buildCall(callback);
        RpcManager.getInstance().execute4LightPost(this, callback);
    }

    public void execute4LightDownLoad(Callback callback) {
        buildCall(callback);
        RpcManager.getInstance().execute4LightDownLoad(this, callback);
    }

    /**
     * 同步执行，调用方负责关闭响应
     */
    public Response execute() throws IOException {
        buildCall(null);
        return call.execute();
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    public void cancel() {
        // Before any execute there is no Call, so cancel does nothing.
        if (call != null) {
            call.cancel();
        }
    }
}
