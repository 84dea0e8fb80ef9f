/*
 * Registers four handlers on a shared LocalServer; zone, dnsQueries, gatewayHosts and secret are
 * state the tests set or read between requests. The gateway checks the path shape first, then the
 * required signature fields, then SignatureVersion, and logs the Host header only after all three
 * pass. Only POST requests have their Signature recomputed, with GatewayHandlers.hmac. File
 * content is the name's UTF-8 bytes repeated to the size: "ab" with size 5 gives a,b,a,b,a. A
 * Range header is honoured only in the open "bytes=N-" form; "bytes=0-9" gets the whole content
 * with 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the RPC servers:
 * - the mgw gateway, /rpc/&lt;appId&gt;/&lt;svc&gt;/v/&lt;fn&gt;: needs the signature query fields (SignatureNonce,
 *   SignatureVersion 1.1, TimeStamp, app_key, Signature); a POST's Signature must be Base64url (no padding) of
 *   HMAC-SHA1(secret, "POST&amp;path&amp;query before Signature&amp;body", form bodies with their pairs sorted). It answers
 *   {err_no:0, method, appId, svc, fn, host, query (the other query fields), body (JSON or form fields)}.
 *   A "status" field in the query or body makes it answer with that HTTP status instead.
 * - files, /files/&lt;name&gt;: GET (with Range → 206 + Content-Range) or POST; the content is
 *   &lt;size&gt; bytes repeating the name, size from the "size" query or JSON body field.
 * - upload, /upload: multipart/form-data with a "file" part → {err_no:0, name, size, md5}.
 * - HTTP-DNS, /gs/mgw.htm?domain=&lt;host&gt;: the host's records in zone ("ip" or "ip:port"), else its
 *   IPv4 addresses from the system resolver (port -1) → {err_no:0, data:{list:[{ip, port}]}}.
 */
public class RpcHandlers {

    /** HTTP-DNS zone: domain → records "ip" or "ip:port". */
    public final Map<String, List<String>> zone = new ConcurrentHashMap<>();
    /** Domains the HTTP-DNS was asked for, in order. */
    public final List<String> dnsQueries = Collections.synchronizedList(new ArrayList<String>());
    /** Host headers of the gateway requests, in order. */
    public final List<String> gatewayHosts = Collections.synchronizedList(new ArrayList<String>());

    /** The gateway's app secret. */
    public volatile String secret = "secret";

    private final LocalServer server;

    private RpcHandlers(LocalServer server) {
        this.server = server;
    }

    public static RpcHandlers register(LocalServer server) {
        RpcHandlers h = new RpcHandlers(server);
        server.handle("/rpc/", h::gateway);
        server.handle("/files/", h::files);
        server.handle("/upload", h::upload);
        server.handle("/gs/mgw.htm", h::dns);
        return h;
    }

    public String url() {
        return server.url();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void json(HttpExchange exchange, int code, JSONObject body) throws IOException {
        LocalServer.reply(exchange, code, "application/json", body.toString());
    }

    private void gateway(HttpExchange exchange) throws IOException {
        try {
            String[] p = exchange.getRequestURI().getPath().split("/");
            // "", "rpc", appId, svc, "v", fn
            if (p.length != 6 || !"v".equals(p[4])) {
                json(exchange, 404, new JSONObject().put("err_no", 404).put("err_info", "no such api"));
                return;
            }
            Map<String, String> query = query(exchange);
            for (String key : new String[]{"SignatureNonce", "TimeStamp", "app_key", "Signature"}) {
                if (!query.containsKey(key) || query.get(key).isEmpty()) {
                    json(exchange, 401, new JSONObject().put("err_no", 401).put("err_info", "missing " + key));
                    return;
                }
            }
            if (!"1.1".equals(query.get("SignatureVersion"))) {
                json(exchange, 401, new JSONObject().put("err_no", 401).put("err_info", "bad SignatureVersion"));
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            gatewayHosts.add(host);
            JSONObject others = new JSONObject();
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!e.getKey().startsWith("Signature") && !e.getKey().equals("TimeStamp") && !e.getKey().equals("app_key")) {
                    others.put(e.getKey(), e.getValue());
                }
            }
            String text = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
            Object body;
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (text.isEmpty()) {
                body = new JSONObject();
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                JSONObject form = new JSONObject();
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    form.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
                body = form;
            } else {
                body = new JSONObject(text);
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                String raw = exchange.getRequestURI().getRawQuery();
                String signed = type.startsWith("application/x-www-form-urlencoded") ? sortedPairs(text) : text;
                String expected = GatewayHandlers.hmac(secret, "POST&" + exchange.getRequestURI().getRawPath() + "&"
                        + raw.substring(0, raw.indexOf("&Signature=")) + "&" + signed);
                if (!expected.equals(query.get("Signature"))) {
                    json(exchange, 401, new JSONObject().put("err_no", 401).put("err_info", "bad Signature"));
                    return;
                }
            }
            int status = body instanceof JSONObject && ((JSONObject) body).has("status")
                    ? ((JSONObject) body).getInt("status") : others.optInt("status", 200);
            JSONObject answer = new JSONObject().put("err_no", status == 200 ? 0 : status)
                    .put("method", exchange.getRequestMethod()).put("appId", p[2]).put("svc", p[3]).put("fn", p[5])
                    .put("host", host).put("query", others).put("body", body);
            json(exchange, status, answer);
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "text/plain", "bad body: " + e.getMessage());
        }
    }

    private static String sortedPairs(String form) {
        List<String> pairs = new ArrayList<>(Arrays.asList(form.split("&")));
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    private static byte[] content(String name, int size) {
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = seed[i % seed.length];
        }
        return out;
    }

    private void files(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String text = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        int size;
        try {
            size = text.isEmpty() ? Integer.parseInt(query(exchange).getOrDefault("size", "-1"))
                    : new JSONObject(text).optInt("size", -1);
        } catch (NumberFormatException | JSONException e) {
            size = -1;
        }
        if (name.isEmpty() || size < 0) {
            LocalServer.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] data = content(name, size);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= size) {
                LocalServer.reply(exchange, 416, "text/plain", "range not satisfiable");
                return;
            }
            byte[] part = new byte[size - from];
            System.arraycopy(data, from, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            LocalServer.reply(exchange, 206, "application/octet-stream", part);
            return;
        }
        LocalServer.reply(exchange, 200, "application/octet-stream", data);
    }

    private void upload(HttpExchange exchange) throws IOException {
        try {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            byte[] body = LocalServer.body(exchange);
            if (!type.startsWith("multipart/form-data") || b < 0) {
                json(exchange, 400, new JSONObject().put("err_no", 400).put("err_info", "not multipart"));
                return;
            }
            String boundary = "--" + type.substring(b + "boundary=".length()).split(";")[0].trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            int end = text.indexOf("\r\n" + boundary, headersEnd);
            if (start < 0 || headersEnd < 0 || end < 0 || !headers.contains("name=\"file\"")) {
                json(exchange, 400, new JSONObject().put("err_no", 400).put("err_info", "no file part"));
                return;
            }
            int nameAt = headers.indexOf("filename=\"");
            String name = nameAt < 0 ? "" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
            byte[] file = text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            StringBuilder md5 = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(file)) {
                md5.append(String.format("%02x", x));
            }
            json(exchange, 200, new JSONObject().put("err_no", 0).put("name", name).put("size", file.length)
                    .put("md5", md5.toString()).put("query", new JSONObject(query(exchange))));
        } catch (Exception e) {
            LocalServer.reply(exchange, 400, "text/plain", "bad upload: " + e);
        }
    }

    private void dns(HttpExchange exchange) throws IOException {
        try {
            String domain = query(exchange).get("domain");
            if (domain == null || domain.isEmpty()) {
                json(exchange, 200, new JSONObject().put("err_no", 1).put("err_info", "missing domain"));
                return;
            }
            dnsQueries.add(domain);
            JSONArray list = new JSONArray();
            List<String> records = zone.get(domain);
            if (records != null) {
                for (String r : records) {
                    int colon = r.indexOf(':');
                    list.put(new JSONObject().put("ip", colon < 0 ? r : r.substring(0, colon))
                            .put("port", colon < 0 ? -1 : Integer.parseInt(r.substring(colon + 1))));
                }
            } else {
                try {
                    for (InetAddress a : InetAddress.getAllByName(domain)) {
                        if (a instanceof Inet4Address) {
                            list.put(new JSONObject().put("ip", a.getHostAddress()).put("port", -1));
                        }
                    }
                } catch (IOException unknown) {
                    json(exchange, 200, new JSONObject().put("err_no", 2).put("err_info", "unknown domain"));
                    return;
                }
            }
            json(exchange, 200, new JSONObject().put("err_no", 0).put("data", new JSONObject().put("list", list)));
        } catch (JSONException e) {
            LocalServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }
}
