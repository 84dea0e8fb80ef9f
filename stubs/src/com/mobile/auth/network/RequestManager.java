package com.mobile.auth.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the number-auth SDK (not served). The real SDK asks the carrier gateway over the
 * mobile network; this one POSTs taskId and sessionKey (form-encoded) to the gateway address set
 * with setGatewayUrl (tests point it at the local server) on a worker thread and hands the answer
 * to the callback: code 1 and the body on HTTP 200, else code 0 and the error text. Without an
 * address it answers code 0 with an empty body.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private static volatile String gatewayUrl;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public static void setGatewayUrl(String url) {
        gatewayUrl = url;
    }

    public void request(Context context, final int taskId, final String sessionKey, final RequestCallback callback) {
        final String url = gatewayUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.isEmpty()) {
                    callback.onResult(0, "");
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    String body = "taskId=" + taskId + "&sessionKey=" + URLEncoder.encode(sessionKey, "UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
                    String text = "";
                    if (in != null) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                        text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                    }
                    callback.onResult(status == 200 ? 1 : 0, text);
                } catch (Exception e) {
                    callback.onResult(0, "");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
