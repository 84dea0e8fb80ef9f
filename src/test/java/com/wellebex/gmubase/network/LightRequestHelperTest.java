/*
 * Drives LightRequestHelper, which signs requests for named gateways and sends them, against a
 * local gateway. setUp registers the app's secret with the gateway and writes a service.gmu whose
 * lightId and mgw entry point at that gateway; gwBeanMap holds these gateway entries. The call
 * helper turns the asynchronous LightRequestCallback into a returned JSONObject. The tests cover
 * signed POST and GET, getConfig applying a new gateway map and ubasKey, and the error numbers for
 * an unknown gateway, an unknown app, a bad signature and an unreachable server.
 */
package com.wellebex.gmubase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import stubs.GatewayHandlers;
import stubs.LocalServer;

/** Gateway requests through LightRequestHelper against the local gateway (stubs.GatewayHandlers). */
@RunWith(RobolectricTestRunner.class)
public class LightRequestHelperTest {
    static LocalServer server;
    static GatewayHandlers gateway;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        gateway = GatewayHandlers.register(server, "/config/getAppConfig");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // The gateway checks signatures against the secret stored for this package name. It
        // matches the appsecret in service.gmu; with any other value requests get 401.
        gateway.secrets.put(app.getPackageName(), "s3cret");
        CoreTestSupport.sandboxFile("gmu/service.gmu", "{\"config\":{\"lightId\":\"light-1\",\"gwservers\":"
                + "{\"mgw\":{\"server\":\"" + gateway.gateway() + "\",\"appsecret\":\"s3cret\"}}}}");
    }

    static JSONObject call(Consumer<LightRequestCallback> request) throws Exception {
        // Capacity 1: only the first answer is kept, and offer drops any later ones.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        request.accept(new LightRequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                // The queue rejects null, so a null result is stored as the string "null". The
                // JSONObject cast at the end then fails on it.
                answers.offer(result == null ? "null" : result);
            }
        });
        // answers may come on the main looper (RPC module) or on a worker thread
        CoreTestSupport.await(() -> !answers.isEmpty());
        Object answer = answers.poll();
        assertNotNull("no answer", answer);
        return (JSONObject) answer;
    }

    @Test
    public void signedRequestsReachTheConfiguredGateway() throws Exception {
        LightRequestHelper helper = LightRequestHelper.getInstance();
        assertEquals("light-1", helper.getLightId());

        // The POST body field a is echoed under data, with err_no 0.
        JSONObject post = call(cb -> helper.request("mgw", "/user/echo", json("{\"a\":\"1\"}"), cb));
        assertEquals(0, post.getInt("err_no"));
        assertEquals("1", post.getJSONObject("data").getString("a"));

        // The space in the value must survive GET encoding. The gateway logs each request by
        // method and path, with the gateway name mgw as the path prefix.
        JSONObject get = call(cb -> helper.requestGet("mgw", "/user/echo", json("{\"b\":\"x y\"}"), cb));
        assertEquals(0, get.getInt("err_no"));
        assertEquals("x y", get.getJSONObject("data").getString("b"));
        assertTrue(gateway.requests.contains("GET /mgw/user/echo"));
    }

    @Test
    public void getConfigAppliesTheGatewaysAnswer() throws Exception {
        // The gateway's config answer for this package carries a ubasKey and a new deploygw
        // server.
        gateway.configs.put(app.getPackageName(), json("{\"ubasKey\":\"k1\",\"gwservers\":{\"deploygw\":"
                + "{\"server\":\"" + server.url() + "/deploygw\",\"appsecret\":\"d\"}}}"));
        LightRequestHelper helper = LightRequestHelper.getInstance();
        assertFalse(helper.isConfigUpdated());

        // getConfig takes only a callback, so it fits call as a method reference.
        JSONObject answer = call(helper::getConfig);

        assertEquals(0, answer.getInt("err_no"));
        assertTrue(helper.isConfigUpdated());
        // On success the new deploygw entry is in gwBeanMap, and both the ubasKey and the
        // serialized gateway map are saved in preferences.
        assertEquals(server.url() + "/deploygw", LightRequestHelper.gwBeanMap.get("deploygw").getServer());
        assertEquals("k1", SharedPreferencesManager.getStringPreferenceSaveValue("light_ubasKey"));
        assertTrue(SharedPreferencesManager.getStringPreferenceSaveValue("light_gwserver_map").contains("deploygw"));
    }

    @Test
    public void failuresAnswerWithAnErrorNumber() throws Exception {
        LightRequestHelper helper = LightRequestHelper.getInstance();
        // no such gateway in the config
        assertEquals("-1", call(cb -> helper.request("loggw", "/x", new JSONObject(), cb)).getString("err_no"));
        // unknown app: the config stays as it was
        assertEquals("404", call(helper::getConfig).getString("err_no"));
        // A failed getConfig leaves isConfigUpdated false.
        assertFalse(helper.isConfigUpdated());
        // a wrong secret fails the gateway's signature check
        LightRequestHelper.gwBeanMap.get("mgw").setAppsecret("wrong");
        assertEquals("401", call(cb -> helper.request("mgw", "/user/echo", new JSONObject(), cb)).getString("err_no"));
        // nothing listens there
        LightRequestHelper.gwBeanMap.get("mgw").setServer("http://127.0.0.1:1/mgw");
        assertEquals("-1", call(cb -> helper.request("mgw", "/user/echo", new JSONObject(), cb)).getString("err_no"));
    }

    /**
     * Wraps the checked JSONException so json can be used inside the Consumer lambdas, which
     * cannot throw checked exceptions.
     */
    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
