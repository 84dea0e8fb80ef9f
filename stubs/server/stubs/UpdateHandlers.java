package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the update servers: the deploy gateway (offline pack list, single-pack query, app
 * version), the config gateway (GMU config packs), the log gateway (log tasks, file list, upload) and the flow
 * gateway (H5 resource manifest and zip), plus plain file serving for the package zips. Gateways live under
 * {@code /<gw>}; the path after it is matched against the function names the app's request helper uses.
 * Tests put real packages in (built here as zips, diff zips with their patch metadata and CRC header,
 * manifests with the files' MD5s); the answers are built from them.
 */
public class UpdateHandlers {
    public static final String[] GATEWAYS = {"deploygw", "gmuconfgw", "loggw", "flowgw"};

    private final LocalServer server;
    /** served files: /files/<name> */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** extra response headers per served file */
    public final Map<String, Map<String, String>> fileHeaders = new ConcurrentHashMap<>();
    /** offline pack list entries, in order */
    public final List<JSONObject> packs = new CopyOnWriteArrayList<>();
    /** GMU config pack entries */
    public final List<JSONObject> configs = new CopyOnWriteArrayList<>();
    /** answer of the app version function ("data"), null: no data */
    public volatile JSONObject appVersion;
    /** log tasks */
    public final List<JSONObject> logTasks = new CopyOnWriteArrayList<>();
    /** log file lists received, by task id */
    public final Map<String, JSONObject> logLists = new ConcurrentHashMap<>();
    /** uploaded log zips, by file id */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** H5 resources per widget id: src -> content */
    public final Map<String, Map<String, byte[]>> h5Resources = new ConcurrentHashMap<>();
    /** src lists requested in H5 zip downloads, per widget id */
    public final Map<String, List<String>> h5Requested = new ConcurrentHashMap<>();
    /** err_no the gateway functions answer with (0: success) */
    public volatile int errNo = 0;
    /** every request: "METHOD path" */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** function name -> handler key; filled from the app's function names by the caller */
    private final Map<String, String> functions = new ConcurrentHashMap<>();

    private final String appId;

    public UpdateHandlers(LocalServer server, String appId) {
        this.server = server;
        this.appId = appId;
        for (String gw : GATEWAYS) {
            server.handle("/" + gw + "/", this::gateway);
        }
        server.handle("/files/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] data = files.get(name);
            if (data == null) {
                LocalServer.reply(exchange, 404, "text/plain", "no such file");
                return;
            }
            Map<String, String> headers = fileHeaders.get(name);
            if (headers != null) {
                headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            }
            LocalServer.reply(exchange, 200, "application/zip", data);
        });
    }

    /** base URL of a gateway, e.g. http://127.0.0.1:port/deploygw */
    public String gateway(String gw) {
        return server.url() + "/" + gw;
    }

    /** Tells the server which function path means which job: key is one of apppkg, apppkgList, appconfig,
     * version, logTask, logList, logUpload, flowManifest (the H5 zip is served under /flowgw/h5res/<id>). */
    public UpdateHandlers function(String key, String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        int q = p.indexOf('?');
        functions.put(q >= 0 ? p.substring(0, q) : p, key);
        return this;
    }

    public String fileUrl(String name) {
        return server.url() + "/files/" + name;
    }

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    // ---------------------------------------------------------------- packages

    /** A zip holding the given files (path -> content). */
    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : new TreeMap<>(entries).entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static Map<String, byte[]> files(String... pathAndText) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (int i = 0; i < pathAndText.length; i += 2) {
            m.put(pathAndText[i], pathAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Serves the pack zip and lists it: {h5AppId, version, type "1", virtualDomain, url or source_url,
     * failbackUrl, network, update_strategy}. bySource: the zip is named in source_url (signed download)
     * rather than url (plain GET).
     */
    public JSONObject addPack(String id, String version, Map<String, byte[]> content, boolean bySource)
            throws Exception {
        String name = id + "-" + version + ".zip";
        files.put(name, zip(content));
        JSONObject pack = new JSONObject()
                .put("h5AppId", id)
                .put("version", version)
                .put("type", "1")
                .put("virtualDomain", id + ".vhost.light.com")
                .put(bySource ? "source_url" : "url", fileUrl(name))
                .put("failbackUrl", server.url() + "/web/" + id + "/index.html")
                .put("network", "wifi,wwan")
                .put("update_strategy", "0")
                .put("jsapi_permission", new JSONArray());
        packs.removeIf(p -> id.equals(p.optString("h5AppId")));
        packs.add(pack);
        return pack;
    }

    /**
     * Makes a diff package from the installed files to the new ones and lists it as the pack's diffUrl:
     * a zip of diff.zip (changed and new files) and patchMetadata.json {delFiles, newFileCount,
     * newFileSize}; served with the headers Content-FileId and Content-CRC32 (AES of the zip's CRC32).
     */
    public JSONObject addDiff(String id, Map<String, byte[]> oldContent, String version,
                              Map<String, byte[]> newContent) throws Exception {
        Map<String, byte[]> changed = new HashMap<>();
        long size = 0;
        for (Map.Entry<String, byte[]> e : newContent.entrySet()) {
            size += e.getValue().length;
            byte[] old = oldContent.get(e.getKey());
            if (old == null || !java.util.Arrays.equals(old, e.getValue())) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        JSONArray deleted = new JSONArray();
        for (String path : oldContent.keySet()) {
            if (!newContent.containsKey(path)) {
                deleted.put(path);
            }
        }
        JSONObject meta = new JSONObject().put("delFiles", deleted)
                .put("newFileCount", newContent.size()).put("newFileSize", size);
        Map<String, byte[]> outer = new HashMap<>();
        outer.put("diff.zip", zip(changed));
        outer.put("patchMetadata.json", meta.toString().getBytes(StandardCharsets.UTF_8));
        byte[] diffZip = zip(outer);
        String name = id + "-" + version + "-diff.zip";
        files.put(name, diffZip);
        String fileId = "f" + id + version;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-FileId", fileId);
        headers.put("Content-CRC32", crcHeader(diffZip, fileId));
        fileHeaders.put(name, headers);
        JSONObject pack = addPack(id, version, newContent, false);
        pack.put("diffUrl", fileUrl(name));
        return pack;
    }

    /** Base64(AES/CBC/PKCS5(hex CRC32 of the zip)), key = md5 hex of fileId+salt, iv = sha256 hex of the app id. */
    private String crcHeader(byte[] zip, String fileId) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(zip);
        String plain = Long.toHexString(crc.getValue()).toUpperCase();
        String key = hex(MessageDigest.getInstance("MD5")
                .digest((fileId.toUpperCase() + "YOUR_KEY_SALT").getBytes(StandardCharsets.UTF_8)));
        String iv = hex(MessageDigest.getInstance("SHA-256").digest(appId.getBytes(StandardCharsets.UTF_8)))
                .substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String md5(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(data));
    }

    /** A GMU config pack (zip of the given gmu files) listed by the config gateway. */
    public JSONObject addConfig(String version, Map<String, byte[]> content, boolean aging, int strategy)
            throws Exception {
        String name = "config-" + version + ".zip";
        files.put(name, zip(content));
        JSONObject config = new JSONObject()
                .put("url", fileUrl(name))
                .put("gmuConfVersion", version)
                .put("network", "wifi,wwan")
                .put("updateStrategy", strategy)
                .put("confLifeTimeSwitch", aging ? 1 : 0)
                .put("startTime", String.valueOf(System.currentTimeMillis() - 3600_000L))
                .put("endTime", String.valueOf(System.currentTimeMillis() + 3600_000L));
        configs.add(config);
        return config;
    }

    // ---------------------------------------------------------------- gateways

    private void gateway(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String rest = path.substring(path.indexOf('/', 1));
        byte[] body = LocalServer.body(exchange);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String key = functions.get(rest);
        try {
            if (rest.startsWith("/h5res/")) {
                flowZip(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                return;
            }
            if ("logUpload".equals(key)) {
                uploads.put(query.get("id"), multipartFile(body));
                json(exchange, new JSONObject().put("err_no", errNo));
                return;
            }
            if (key == null) {
                LocalServer.reply(exchange, 404, "text/plain", "unknown function " + rest);
                return;
            }
            JSONObject request = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8))
                    : new JSONObject(query);
            JSONObject answer = new JSONObject().put("err_no", errNo);
            if (errNo != 0) {
                answer.put("err_info", "server error " + errNo);
                if ("flowManifest".equals(key)) {
                    answer.put("error_no", errNo);
                }
                json(exchange, answer);
                return;
            }
            switch (key) {
                case "apppkg":
                    answer.put("data", new JSONArray(packs));
                    break;
                case "apppkgList": {
                    JSONObject data = new JSONObject();
                    JSONArray ids = request.optJSONArray("h5AppIds");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        for (JSONObject p : packs) {
                            if (ids.optString(i).equals(p.optString("h5AppId"))) {
                                data.put(ids.optString(i), p);
                            }
                        }
                    }
                    answer.put("data", data);
                    break;
                }
                case "appconfig":
                    answer.put("data", new JSONArray(configs));
                    break;
                case "version":
                    if (appVersion != null) {
                        answer.put("data", appVersion);
                    }
                    break;
                case "logTask":
                    answer.put("data", new JSONArray(logTasks));
                    break;
                case "logList":
                    logLists.put(query.get("taskId"), request);
                    break;
                case "flowManifest": {
                    String id = request.optString("id");
                    Map<String, byte[]> res = h5Resources.get(id);
                    answer = new JSONObject().put("error_no", 0);
                    if (res != null) {
                        JSONArray list = new JSONArray();
                        for (Map.Entry<String, byte[]> e : res.entrySet()) {
                            list.put(new JSONObject().put("src", e.getKey()).put("md5", md5(e.getValue())));
                        }
                        answer.put("data", new JSONObject().put("timestamp", "1").put("instId", "1")
                                .put("version", "1").put("files", list)
                                .put("url", gateway("flowgw") + "/h5res/" + id));
                    } else {
                        answer.put("data", new JSONObject().put("files", new JSONArray()));
                    }
                    break;
                }
                default:
                    break;
            }
            json(exchange, answer);
        } catch (Exception e) {
            LocalServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The zip of the requested srcs of a widget (POST {id, files:[{src}]}). */
    private void flowZip(HttpExchange exchange, JSONObject request) throws IOException {
        String id = request.optString("id");
        Map<String, byte[]> res = h5Resources.get(id);
        JSONArray wanted = request.optJSONArray("files");
        Map<String, byte[]> content = new HashMap<>();
        List<String> srcs = new ArrayList<>();
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            String src = wanted.optJSONObject(i).optString("src");
            srcs.add(src);
            if (res != null && res.containsKey(src)) {
                content.put(src, res.get(src));
            }
        }
        h5Requested.put(id, srcs);
        LocalServer.reply(exchange, 200, "application/zip", zip(content));
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        LocalServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** Content of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("filename=");
        if (start < 0) {
            return body;
        }
        start = text.indexOf("\r\n\r\n", start) + 4;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
