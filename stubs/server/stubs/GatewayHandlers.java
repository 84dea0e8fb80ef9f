/*
 * Registers three fake endpoints on a LocalServer and keeps what they receive in public maps and
 * lists for the tests to read. Each gateway request is logged as "METHOD path" before anything
 * else. Its signature is checked only when secrets holds the request's app_key. It is then
 * answered with the config stored for the body's appId, or with the request echoed back. The
 * upload handler splits the body on the boundary as ISO-8859-1 text, so file bytes survive the
 * round trip, and it keeps file parts in uploads. A JSONException from any handler is rethrown as
 * an IOException by json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the main gateway ("mgw") and for plain HTTP endpoints of the core tests.
 * <ul>
 * <li>{@code /mgw/<function>?<signed query>}: checks the request's Signature (Base64url of HMAC-SHA1 with the
 * app's secret over "METHOD&path&URL-decoded query before Signature") when a secret is set for the app named by
 * app_key, answering err_no "401" on a mismatch. The config function answers the config held for that app
 * ({@code {"err_no":0,"data":{...}}}), unknown apps get err_no "404"; any other function answers
 * {@code {"err_no":0,"data":<the request's JSON body, or its query fields for GET>}}.</li>
 * <li>{@code /http/json}: GET answers {@code {"retcode":"20000","query":{...}}}, POST answers
 * {@code {"retcode":"20000","request":<body>}}.</li>
 * <li>{@code /http/upload}: takes a multipart/form-data body and answers
 * {@code {"fields":{name:value},"files":{name:{"filename":..,"size":..}}}}.</li>
 * </ul>
 */
public class GatewayHandlers {
    /** app_key -> app secret used to check signatures */
    public final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** appId -> config answered by the config function */
    public final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** every gateway request: "METHOD path" */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** uploaded files' contents by part name */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private final LocalServer server;
    private final String configFunction;

    private GatewayHandlers(LocalServer server, String configFunction) {
        this.server = server;
        this.configFunction = configFunction;
    }

    /** configFunction: the path the app asks its config at (LightRequestHelper's). */
    public static GatewayHandlers register(LocalServer server, String configFunction) {
        GatewayHandlers h = new GatewayHandlers(server, configFunction);
        server.handle("/mgw/", exchange -> json(() -> h.gateway(exchange)));
        server.handle("/http/json", exchange -> json(() -> h.json(exchange)));
        server.handle("/http/upload", exchange -> json(() -> h.upload(exchange)));
        return h;
    }

    private interface JsonWork {
        void run() throws IOException, JSONException;
    }

    private static void json(JsonWork work) throws IOException {
        try {
            work.run();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** base URL of the main gateway */
    public String gateway() {
        return server.url() + "/mgw";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new ConcurrentHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        LocalServer.reply(exchange, 200, "application/json", json.toString());
    }

    private void gateway(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path);
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        Map<String, String> query = query(rawQuery);
        String secret = secrets.get(query.getOrDefault("app_key", ""));
        if (secret != null) {
            int at = rawQuery == null ? -1 : rawQuery.indexOf("&Signature=");
            String signed = at < 0 ? "" : rawQuery.substring(0, at);
            String text = method + "&" + path + "&" + URLDecoder.decode(signed, StandardCharsets.UTF_8);
            if (!hmac(secret, text).equals(query.get("Signature"))) {
                answer(exchange, new JSONObject().put("err_no", "401").put("err_info", "bad signature"));
                return;
            }
        }
        JSONObject request = "GET".equals(method) || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.endsWith(configFunction)) {
            JSONObject config = configs.get(request.optString("appId"));
            answer(exchange, config == null
                    ? new JSONObject().put("err_no", "404").put("err_info", "unknown app " + request.optString("appId"))
                    : new JSONObject().put("err_no", 0).put("data", config));
            return;
        }
        if ("GET".equals(method)) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                request.put(e.getKey(), e.getValue());
            }
        }
        answer(exchange, new JSONObject().put("err_no", 0).put("data", request));
    }

    static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void json(HttpExchange exchange) throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("retcode", "20000");
        if ("GET".equals(exchange.getRequestMethod())) {
            reply.put("query", new JSONObject(query(exchange.getRequestURI().getRawQuery())));
        } else {
            reply.put("request", new JSONObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8)));
        }
        answer(exchange, reply);
    }

    private void upload(HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            LocalServer.reply(exchange, 400, "text/plain", "not multipart");
            return;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).trim();
        byte[] data = LocalServer.body(exchange);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        JSONObject files = new JSONObject();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                uploads.put(name, bytes);
                files.put(name, new JSONObject().put("filename", filename).put("size", bytes.length));
            } else if (name != null) {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        answer(exchange, new JSONObject().put("fields", fields).put("files", files));
    }

    private static String attribute(String head, String key) {
        String marker = "; " + key + "=\"";
        int at = head.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int end = head.indexOf('"', at + marker.length());
        return head.substring(at + marker.length(), end);
    }
}
