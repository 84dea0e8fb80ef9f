/*
 * Serves the auth gateway and, from the given map, file bytes by the path after /files/, or 404
 * when absent. failNext and delayMs are read on each request, so tests may change them between
 * calls. The sessionKey form field is read as hex pairs to build the AES key.
 */
package stubs;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Handlers of the social area on the local server: the number-auth gateway (/auth/gateway), which
 * answers {code, msg, data} with data = the URL-encoded JSON {accessCode} encrypted under the
 * request's session key (AES/ECB/PKCS5Padding, Base64); it first waits delayMs, and while failNext is
 * above 0 it answers a gateway error; and a plain file server (/files/...) for downloads.
 */
public class SocialHandlers {
    public final AtomicInteger failNext = new AtomicInteger();
    public volatile long delayMs;

    public static SocialHandlers register(LocalServer server, final Map<String, byte[]> files) {
        final SocialHandlers handlers = new SocialHandlers();
        server.handle("/auth/gateway", exchange -> {
            Map<String, String> form = form(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            try {
                int taskId = Integer.parseInt(form.get("taskId"));
                Thread.sleep(handlers.delayMs);
                if (handlers.failNext.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                    answer.put("code", "1001").put("msg", "号码认证失败").put("data", "");
                } else {
                    String plain = URLEncoder.encode(new JSONObject().put("accessCode", "AC-" + taskId).toString(), "UTF-8");
                    answer.put("code", "0").put("msg", "ok").put("data", encrypt(plain, form.get("sessionKey")));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            LocalServer.reply(exchange, 200, "application/json", answer.toString());
        });
        server.handle("/files/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (data == null) {
                LocalServer.reply(exchange, 404, "text/plain", "not found");
            } else {
                LocalServer.reply(exchange, 200, "application/octet-stream", data);
            }
        });
        return handlers;
    }

    private static Map<String, String> form(String body) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String encrypt(String plain, String hexKey) throws Exception {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
