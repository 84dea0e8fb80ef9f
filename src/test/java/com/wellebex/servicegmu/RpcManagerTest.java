/*
 * Tests `RpcManager` against one local server shared by the class. That server answers RPC, file
 * and upload requests, plus HTTP-DNS queries from `rpc.zone`. `setUp` starts the core and points
 * the "mgw" gateway at the server, resetting `mInit` so `initClient` builds the client again.
 * Tests reach `RpcManager` through `LightJSAPI` as a page would, parsing the callback script, or
 * call it directly with a callback. `await` polls while idling the main looper. `DnsManager`'s
 * host map is process-wide, so tests use unique host names and remove entries they preset.
 */
package com.wellebex.servicegmu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.network.GwBean;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.plugin.WellebexJSBridgeCallback;
import com.wellebex.servicegmu.JSAPI.LightJSAPI;
import com.wellebex.servicegmu.rpc.callback.DownLoadCallback;
import com.wellebex.servicegmu.rpc.dns.DnsManager;
import com.wellebex.servicegmu.rpc.dns.IpModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalServer;
import stubs.RpcHandlers;

/**
 * RPC against the local gateway and HTTP-DNS (stubs.RpcHandlers). Host names under .rpc.test are
 * known only to that HTTP-DNS; random loopback addresses other than 127.0.0.1 refuse connections.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcManagerTest {
    static LocalServer server;
    static RpcHandlers rpc;
    static int port;
    static final Random random = new Random();

    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        rpc = RpcHandlers.register(server);
        // The server's port is reused for every gateway URL and for the extra server in the DNS
        // test.
        port = new URL(server.url()).getPort();
        // records without a port (-1): the request keeps the gateway URL's port
        rpc.zone.put("localhost", Arrays.asList("127.0.0.1"));
        rpc.zone.put("127.0.0.1", Arrays.asList("127.0.0.1"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // the resolved hosts and the DNS gateway are process-wide
        DnsManager.getHostMap().clear();
        LightRequestHelper.SERVER_DNS_GW = "";
    }

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // Every test starts from the localhost gateway; some switch to another host later.
        useGateway("localhost");
    }

    /** Points the mgw gateway at host:port of the local server and rebuilds the client. */
    private void useGateway(String host) throws Exception {
        GwBean mgw = new GwBean();
        mgw.setServer("http://" + host + ":" + port + "/rpc");
        mgw.setAppsecret("secret");
        LightRequestHelper.gwBeanMap.put("mgw", mgw);
        LightRequestHelper.SERVER_DNS_GW = server.url();
        // `initClient` is guarded by the static `mInit`, so the flag is cleared first or the new
        // gateway would not take effect.
        Field init = RpcManager.class.getDeclaredField("mInit");
        init.setAccessible(true);
        init.set(null, false);
        RpcManager.initClient(app);
    }

    private static String unique(String name) {
        // For example "api123456.rpc.test". The random suffix keeps a name from matching one
        // already in the process-wide host map.
        return name + random.nextInt(1000000) + ".rpc.test";
    }

    /** An address on the loopback network where nothing listens. */
    private static String deadIp() {
        // The second octet is 1 to 254 and the last is 2 to 251, so the result is never 127.0.0.1.
        // An example is 127.5.0.9.
        return "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (2 + random.nextInt(250));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 400 times at 25 ms, about 10 s, then asserts the condition, so a condition
        // still false fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Resolves the host and waits for its speed test, which fails as nothing answers on port 80. */
    private static void awaitSpeedTested(String host) throws InterruptedException {
        RpcManager.getInstance().preLoadDns(host);
        // The host counts as tested once at least one IP is known but no fast IP exists, meaning
        // the port 80 test failed.
        await(() -> !DnsManager.getInstance().getIpsByHost(host).isEmpty()
                && DnsManager.getInstance().getFastIp(host) == null);
    }

    /** Runs rpc.call like a page: the answer is what the page's callback receives. */
    private JSONObject call(JSONObject param) throws Exception {
        // A new `WebView` for each call, so the last evaluated script belongs to this call alone.
        WebView page = new WebView(app);
        LightJSAPI api = new LightJSAPI();
        api.setPluginCallback(new WellebexJSBridgeCallback("cb", page));
        api.call(param);
        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // The script is sliced between its first and last comma, as the bridge tests do, leaving
        // the JSON object.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(',')));
    }

    private static JSONObject req(String path, String method, JSONObject data) throws Exception {
        // A `LightJSAPI` call parameter: a path of service and function, an HTTP method name, and
        // the data.
        return new JSONObject().put("path", path).put("method", method).put("data", data);
    }

    @Test
    public void rpcCallPostAndGetReturnTheServerJsonAndServerErrorsReachTheCallback() throws Exception {
        // the gateway's host once resolved and speed tested: the URL is kept
        awaitSpeedTested("localhost");
        // The server echoes the request: path "shop/order" arrives as svc "shop" and fn "order",
        // with the app's package name as `appId` and the gateway's host:port as Host.
        JSONObject post = call(req("shop/order", "post", new JSONObject().put("sku", "a1").put("n", 2)));
        assertEquals(post.toString(), "0", post.getJSONObject("info").getString("error_code"));
        JSONObject data = post.getJSONObject("data");
        assertEquals("POST", data.getString("method"));
        assertEquals(app.getPackageName(), data.getString("appId"));
        assertEquals("shop", data.getString("svc"));
        assertEquals("order", data.getString("fn"));
        assertEquals("a1", data.getJSONObject("body").getString("sku"));
        assertEquals("localhost:" + port, data.getString("host"));

        JSONObject get = call(req("shop/list", "get", new JSONObject().put("page", 3)));
        assertEquals("GET", get.getJSONObject("data").getString("method"));
        // GET data travels as query parameters, so the number 3 comes back as the string "3".
        assertEquals("3", get.getJSONObject("data").getJSONObject("query").getString("page"));

        // A `status` of 500 in the data makes the server answer 500. The page gets that status as
        // `error_code`, with `error_no` 10004.
        JSONObject failed = call(req("shop/order", "post", new JSONObject().put("status", 500)));
        assertEquals("500", failed.getJSONObject("info").getString("error_code"));
        assertEquals("10004", failed.getJSONObject("info").getString("error_no"));

        // A path of a single segment, with no service part, is refused with 10002.
        JSONObject badPath = call(req("order", "post", new JSONObject()));
        assertEquals("10002", badPath.getJSONObject("info").getString("error_code"));
    }

    @Test
    public void rpcGetWithNoParamsGetsTheServerAnswer() throws Exception {
        AtomicReference<JSONObject> got = new AtomicReference<>();
        // `rpcGet` called directly with empty params; the callback receives the server's JSON,
        // which echoes the method.
        RpcManager.getInstance().rpcGet(new URL("http://localhost:" + port + "/rpc/app/shop/v/list"), "", new JSONObject(), got::set);
        await(() -> got.get() != null);
        assertEquals(got.get().toString(), "GET", got.get().optString("method"));
    }

    @Test
    public void downloadsResumeAndReportProgressAndUploadSendsTheFile() throws Exception {
        // 3000 bytes repeating the 8 bytes of "pack.zip", so `expected[i]` is `seed[i % 8]`; for
        // example, index 9 holds 'a'.
        byte[] expected = new byte[3000];
        byte[] seed = "pack.zip".getBytes("UTF-8");
        for (int i = 0; i < expected.length; i++) {
            expected[i] = seed[i % seed.length];
        }
        File dir = app.getFilesDir();
        File partial = new File(dir, "dl/pack.zip");
        partial.getParentFile().mkdirs();
        // The target already holds the first 1000 bytes. After the download it must equal all 3000
        // bytes in order.
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(expected, 0, 1000);
        }
        AtomicReference<JSONObject> got = new AtomicReference<>();
        RpcManager.getInstance().rpcHttpDownload(new URL(server.url() + "/files/pack.zip?size=3000"), "secret", "",
                new JSONObject(), partial.getPath(), got::set);
        await(() -> got.get() != null);
        assertEquals(0, got.get().getInt("err_no"));
        assertArrayEquals(expected, Files.readAllBytes(partial.toPath()));
        got.set(null);
        RpcManager.getInstance().rpcHttpDownload(new URL(server.url() + "/files/pack.zip"), "secret", "",
                new JSONObject(), new File(dir, "dl/none.zip").getPath(), got::set);
        await(() -> got.get() != null);
        // Without a size the server has no file to send. Failure reports `err_no` as the string
        // "-1", while success reports the number 0.
        assertEquals("-1", got.get().getString("err_no"));
        assertEquals("no such file", got.get().getString("err_info"));

        File posted = new File(dir, "dl/data.bin");
        got.set(null);
        // `rpcDownload` sends the size in the JSON body, and the server answers with that many
        // bytes.
        RpcManager.getInstance().rpcDownload(new URL(server.url() + "/files/data.bin"), "secret", "",
                new JSONObject().put("size", 2048), posted.getPath(), got::set);
        await(() -> got.get() != null);
        assertEquals(0, got.get().getInt("err_no"));
        assertEquals(2048, posted.length());

        // progress of a download through the request layer
        List<Float> progress = new CopyOnWriteArrayList<>();
        got.set(null);
        // A 20000-byte download through the request layer. Progress comes as a fraction of the
        // total: more than two reports, the first below 0.5 and the last exactly 1.
        RpcManager.httpPostCall(server.url() + "/files/big.bin", "application/json", null, "{\"size\":20000}", 5000)
                .execute4LightDownLoad(new DownLoadCallback(new File(dir, "dl/big.bin").getPath()) {
                    @Override
                    public void inProgress(float value, long total, int id) {
                        progress.add(value);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        got.set(response);
                    }
                });
        await(() -> got.get() != null);
        assertTrue(progress.size() > 2);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(progress.get(0) < 0.5f);

        got.set(null);
        // A URL ending in `/files/` names no file, so the same "no such file" failure comes back.
        RpcManager.getInstance().rpcDownload(new URL(server.url() + "/files/"), "secret", "",
                new JSONObject(), new File(dir, "dl/none").getPath(), got::set);
        await(() -> got.get() != null);
        assertEquals("-1", got.get().getString("err_no"));
        assertEquals("no such file", got.get().getString("err_info"));

        got.set(null);
        // Uploads the 3000-byte file from above. The server echoes its name, its size and the
        // query field `id`.
        RpcManager.getInstance().rpcUpload(new URL(server.url() + "/upload"), partial.getPath(), "",
                new JSONObject().put("id", "42"), got::set);
        await(() -> got.get() != null);
        assertEquals(0, got.get().getInt("err_no"));
        assertEquals("pack.zip", got.get().getString("name"));
        assertEquals(3000, got.get().getInt("size"));
        assertEquals("42", got.get().getJSONObject("query").getString("id"));
    }

    @Test
    public void httpDnsResolvesTheHostAndRequestsSwitchToTheNextIpThenTheOriginalUrl() throws Exception {
        // the host is known only to the HTTP-DNS
        String host = unique("api");
        rpc.zone.put(host, Arrays.asList("127.0.0.1"));
        // After this, the host resolves only through HTTP-DNS. The server sees the request under
        // the host name with the gateway's port, and the DNS log shows the query.
        awaitSpeedTested(host);
        useGateway(host);
        JSONObject viaDns = call(req("shop/order", "post", new JSONObject()));
        assertEquals(viaDns.toString(), "0", viaDns.getJSONObject("info").getString("error_code"));
        assertEquals(host + ":" + port, viaDns.getJSONObject("data").getString("host"));
        assertTrue(rpc.dnsQueries.contains(host));

        // the fastest IP refuses: the request goes on to the next IP
        DnsManager dns = DnsManager.getInstance();
        // Waits until `DnsManager`'s timer has run its first round, which tests every known host
        // again. The IPs preset below are then not retested before use.
        await(() -> dns.TimerTaskOldRunTime != 0);
        String switching = unique("switch");
        IpModel refusing = new IpModel(deadIp(), -1);
        refusing.rtt = "1";
        IpModel answering = new IpModel("127.0.0.1", -1);
        answering.rtt = "5";
        RpcManager.getInstance().presetIPs(switching, Arrays.asList(refusing, answering));
        useGateway(switching);
        JSONObject switched = call(req("shop/order", "post", new JSONObject()));
        assertEquals(switching, switched.getJSONObject("data").getString("host"));

        // the IP answers with an error: the request goes to the original URL (the DNS gateway's own
        // host, which the system resolves)
        String busyIp = deadIp();
        AtomicInteger busyHits = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress(busyIp, port), 0);
        busy.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/shop/v/order")) {
                busyHits.incrementAndGet();
            }
            LocalServer.reply(ex, 503, "text/plain", "busy");
            ex.close();
        });
        busy.start();
        try {
            RpcManager.getInstance().presetIPs("127.0.0.1", Arrays.asList(new IpModel(busyIp, -1)));
            useGateway("127.0.0.1");
            JSONObject answer = call(req("shop/order", "post", new JSONObject()));
            assertEquals("0", answer.getJSONObject("info").getString("error_code"));
            assertEquals(1, busyHits.get());
        } finally {
            busy.stop(0);
            DnsManager.getHostMap().remove("127.0.0.1");
        }
    }

    @Test
    public void aPresetIpThatRefusesFallsBackToTheOriginalAddress() throws Exception {
        DnsManager dns = DnsManager.getInstance();
        await(() -> dns.TimerTaskOldRunTime != 0);
        RpcManager.getInstance().presetIPs("127.0.0.1", Arrays.asList(new IpModel(deadIp(), -1)));
        try {
            useGateway("127.0.0.1");
            JSONObject answer = call(req("shop/order", "post", new JSONObject()));
            assertEquals(answer.toString(), "0", answer.getJSONObject("info").getString("error_code"));
        } finally {
            DnsManager.getHostMap().remove("127.0.0.1");
        }
    }

    @Test
    public void speedTestPicksTheAddressThatAnswersOverTheOneThatRefuses() throws Exception {
        String host = unique("speed");
        String refusing = deadIp();
        String answering;
        // Draws again until the two addresses differ, so one listens on port 80 and the other does
        // not.
        do {
            answering = deadIp();
        } while (answering.equals(refusing));
        // the timer's first round (DnsManager's first use) tests every known host once more
        DnsManager dns = DnsManager.getInstance();
        await(() -> dns.TimerTaskOldRunTime != 0);
        // Socket80Test dials port 80
        try (ServerSocket listener = new ServerSocket()) {
            // A listener on port 80 of one address lets that address pass the speed test, while
            // the other address refuses.
            listener.bind(new InetSocketAddress(InetAddress.getByName(answering), 80));
            rpc.zone.put(host, Arrays.asList(refusing, answering));
            DnsManager.getInstance().preLoadDomains(host);
            // The IPs keep the zone's order, refusing first. Once the answering one shows a
            // `success_num` of "1", it becomes the fast IP and the refusing one has rtt "9999".
            await(() -> DnsManager.getInstance().getIpsByHost(host).size() == 2
                    && "1".equals(DnsManager.getInstance().getIpsByHost(host).get(1).success_num));
            assertEquals(answering, DnsManager.getInstance().getFastIp(host).ip);
            assertEquals("9999", DnsManager.getInstance().getIpsByHost(host).get(0).rtt);
        }
    }

    @Test
    public void networkChangeTestsTheHostsAgainAndClearsTheirCurrentIp() throws Exception {
        DnsManager dns = DnsManager.getInstance();
        await(() -> dns.TimerTaskOldRunTime != 0);
        String a = unique("neta");
        String b = unique("netb");
        // Both hosts get a refusing IP with rtt 1 and are made current. The connectivity broadcast
        // should clear the current hosts and retest them, leaving rtt "9999" and no fast IP.
        IpModel ipA = new IpModel(deadIp(), -1);
        ipA.rtt = "1";
        IpModel ipB = new IpModel(deadIp(), -1);
        ipB.rtt = "1";
        RpcManager.getInstance().presetIPs(a, Arrays.asList(ipA));
        RpcManager.getInstance().presetIPs(b, Arrays.asList(ipB));
        dns.setCurrentHost(a, ipA.ip);
        dns.setCurrentHost(b, ipB.ip);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> dns.getCurrentHost(a) == null && dns.getCurrentHost(b) == null
                && "9999".equals(ipA.rtt) && "9999".equals(ipB.rtt));
        assertNull(dns.getFastIp(a));
    }
}
