/*
 * Reports image download progress for each URL. Callers register a ProgressListener under the
 * exact request URL string in a static map. intercept looks it up once the response arrives and,
 * if one is found, swaps in a body whose source counts bytes as they are read. Progress is
 * reported only while the body is consumed. A listener stays registered until removeListener is
 * called.
 */
package com.wellebex.glide.hsadapter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * OkHttp拦截器：按请求URL找到登记的监听，读取响应体时回调下载进度（百分比）
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * Static, so a registration applies to every client using this interceptor; a
     * ConcurrentHashMap because callers and network threads use it at the same time.
     */
    private static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENER_MAP.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The key must equal request.url().toString() exactly, in OkHttp's normalised form, or no
        // progress is reported.
        ProgressListener listener = LISTENER_MAP.get(request.url().toString());
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so every read goes through one ProgressSource and one running
            // total.
            if (source == null) {
                source = Okio.buffer(new ProgressSource(body.source()));
            }
            return source;
        }

        private class ProgressSource extends ForwardingSource {
            private long totalRead;
            /**
             * Starting at -1 makes sure the first computed value, even 0, is reported.
             */
            private int lastProgress = -1;

            ProgressSource(Source delegate) {
                super(delegate);
            }

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // This is the outer body's contentLength, -1 when the server sent no length.
                long length = contentLength();
                if (read == -1) {
                    // At end of stream a known length becomes the total.
                    totalRead = length > 0 ? length : totalRead;
                } else {
                    totalRead += read;
                }
                int progress;
                if (read == -1) {
                    progress = 100;
                } else if (length > 0) {
                    // e.g. 512 of 2048 bytes gives 25; multiplying before dividing keeps integer
                    // precision.
                    progress = (int) (100 * totalRead / length);
                } else {
                    // With an unknown length nothing is reported until the end, which then reports
                    // 100.
                    return read;
                }
                // Only changes are reported, so repeated end-of-stream reads don't send 100 twice.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(progress);
                }
                return read;
            }
        }
    }
}
