package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the analytics collector (countly): POST /countly/i takes the app's record body
 * "value=B|C,&lt;header fields&gt;,|&lt;record&gt;;&lt;record&gt;…" (fields separated by ',', a '\' escapes
 * \ , ; |), keeps each record with its header and answers 200; while failNext is above 0 it answers
 * 500 and keeps nothing. GET /countly/config.json serves the remote event config held in config.
 */
public class CountlyHandlers {

    /** One uploaded record: kind "B" (events) or "C" (crashes), the body's header fields, its own fields. */
    public static class Record {
        public final String kind;
        public final List<String> header;
        public final List<String> fields;

        Record(String kind, List<String> header, List<String> fields) {
            this.kind = kind;
            this.header = header;
            this.fields = fields;
        }
    }

    public final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    public final AtomicInteger failNext = new AtomicInteger();
    public volatile String config = "{}";
    private final LocalServer server;

    private CountlyHandlers(LocalServer server) {
        this.server = server;
    }

    public static CountlyHandlers register(LocalServer server) {
        final CountlyHandlers h = new CountlyHandlers(server);
        server.handle("/countly/i", h::collect);
        server.handle("/countly/config.json", exchange ->
                LocalServer.reply(exchange, 200, "application/json", h.config));
        return h;
    }

    public String collectorUrl() {
        return server.url() + "/countly/i";
    }

    public String configUrl() {
        return server.url() + "/countly/config.json";
    }

    /** Records of the given kind whose field at index has the value. */
    public List<Record> find(String kind, int index, String value) {
        List<Record> out = new ArrayList<>();
        synchronized (records) {
            for (Record r : records) {
                if (r.kind.equals(kind) && r.fields.size() > index && r.fields.get(index).equals(value)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void collect(HttpExchange exchange) throws IOException {
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("value=")) {
            LocalServer.reply(exchange, 400, "text/plain", "bad request");
            return;
        }
        if (failNext.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            LocalServer.reply(exchange, 500, "text/plain", "collector down");
            return;
        }
        List<String> parts = split(body.substring("value=".length()), '|');
        List<String> header = fields(parts.get(0));
        String kind = header.isEmpty() ? "" : header.get(0);
        if (parts.size() > 1) {
            for (String rec : split(parts.get(1), ';')) {
                records.add(new Record(kind, header, fields(rec)));
            }
        }
        LocalServer.reply(exchange, 200, "application/json", "{\"err_no\":0}");
    }

    // Fields of a record end with ',', so the last, empty piece is dropped.
    private static List<String> fields(String text) {
        List<String> out = new ArrayList<>();
        for (String f : split(text, ',')) {
            out.add(unescape(f));
        }
        if (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    // Splits on sep where it is not escaped by '\'; the pieces keep their escapes.
    private static List<String> split(String text, char sep) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                cur.append(c).append(text.charAt(++i));
            } else if (c == sep) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }
}
