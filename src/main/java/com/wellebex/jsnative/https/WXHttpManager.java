/*
 * A lazily created singleton that sends each task's url as an asynchronous GET through one shared
 * OkHttpClient. Every outcome, including a url the builder rejects, ends in exactly one deliver
 * call. deliver posts to the main thread and then calls onSuccess or onError according to the ok
 * flag. After a response, task.response is written on the network thread before the post, so the
 * listener can read it on the main thread.
 */
package com.wellebex.jsnative.https;

import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads Weex bundles with a GET request. The listener is called on the main thread, because it
 * touches views: onSuccess for a 2xx answer (task.response holds code and body), onError otherwise
 * (task.response holds the code, or is null when no answer came).
 */
public class WXHttpManager {
    private static final String TAG = "WXHttpManager";
    private static WXHttpManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized WXHttpManager getInstance() {
        if (instance == null) {
            instance = new WXHttpManager();
        }
        return instance;
    }

    public void sendRequest(final WXHttpTask task) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for an address it cannot parse
            // as an http or https URL.
            request = new Request.Builder().url(task.url).get().build();
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "bad url " + task.url);
            // Also delivered through the handler, so the listener never runs inside sendRequest
            // itself.
            deliver(task, false);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "request failed " + task.url + " " + e);
                deliver(task, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WXHttpResponse res = new WXHttpResponse();
                res.code = response.code();
                try {
                    // A missing body becomes an empty array, so data is never null after a read.
                    res.data = response.body() != null ? response.body().bytes() : new byte[0];
                } catch (IOException e) {
                    LogUtils.e(TAG, "read failed " + task.url + " " + e);
                    // The status code is kept even when the body could not be read.
                    task.response = res;
                    deliver(task, false);
                    return;
                } finally {
                    // Runs on every path, including the early return above, so the response is
                    // always closed.
                    response.close();
                }
                task.response = res;
                // isSuccessful means a 2xx code; for example, a 404 still stores its code and body
                // but goes to onError.
                deliver(task, response.isSuccessful());
            }
        });
    }

    private void deliver(final WXHttpTask task, final boolean ok) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs on the main thread, so a listener cleared before then
                // gets nothing.
                if (task.requestListener == null) {
                    return;
                }
                if (ok) {
                    task.requestListener.onSuccess(task);
                } else {
                    task.requestListener.onError(task);
                }
            }
        });
    }
}
