/*
 * Exercises AuthRequester against a local gateway server and checks that each request ends in
 * exactly one listener call: success, error or failure. request runs one auth call and waits for
 * the listener. It then sleeps briefly, so a second, unwanted callback would be appended to the
 * same text and break the equality check. The gateway URL is a static setting of RequestManager,
 * so setUp points it at the server and tearDown clears it.
 */
package com.mobile.auth.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.auth.listener.ResultListener;
import com.mobile.auth.network.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.LocalServer;
import stubs.SocialHandlers;

/** Phone-number auth: AuthRequester turns the gateway's answer into one listener call. */
@RunWith(RobolectricTestRunner.class)
public class AuthRequesterTest {
    private LocalServer server;
    private SocialHandlers gateway;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        gateway = SocialHandlers.register(server, new HashMap<>());
        RequestManager.setGatewayUrl(server.url() + "/auth/gateway");
    }

    @After
    public void tearDown() {
        RequestManager.setGatewayUrl(null);
        server.stop();
    }

    private String request(int timeoutMs, int taskId) throws InterruptedException {
        final StringBuilder got = new StringBuilder();
        final CountDownLatch done = new CountDownLatch(1);
        new AuthRequester().requestAuth(RuntimeEnvironment.getApplication(), timeoutMs, taskId, listener(got, done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(100);
        return got.toString();
    }

    /**
     * Each callback appends a prefix and its argument: success adds data, error adds the message,
     * failure adds the reason.
     */
    private static ResultListener listener(final StringBuilder got, final CountDownLatch done) {
        return new ResultListener() {
            @Override
            public void onSuccess(String msg, String data) {
                got.append("success:").append(data);
                done.countDown();
            }

            @Override
            public void onError(String msg, String data) {
                got.append("error:").append(msg);
                done.countDown();
            }

            @Override
            public void onFailure(String reason) {
                got.append("failure:").append(reason);
                done.countDown();
            }
        };
    }

    @Test
    public void gatewaySuccessIsDecryptedWithTheSessionKey() throws Exception {
        assertEquals("success:{\"accessCode\":\"AC-1\"}", request(5000, 1));
    }

    @Test
    public void gatewayErrorTimeoutAndMissingGatewayReachTheListenerOnce() throws Exception {
        // One forced gateway failure must give onError. A 1500 ms reply with a 300 ms timeout must
        // give onFailure. With no gateway URL, the request must fail without reaching the server.
        gateway.failNext.set(1);
        assertEquals("error:号码认证失败", request(5000, 2));
        gateway.delayMs = 1500;
        assertEquals("failure:请求超时", request(300, 3));
        RequestManager.setGatewayUrl(null);
        assertEquals("failure:网络请求失败", request(5000, 1));
    }

    @Test
    public void aSecondRequestBeforeTheFirstReplyGetsItsOwnResult() throws Exception {
        // the first request's gateway answers first, but only after the second request is sent
        LocalServer slow = new LocalServer();
        // A second server that answers after 300 ms, so the first request's 100 ms reply comes
        // back while the second request is still waiting.
        SocialHandlers.register(slow, new HashMap<>()).delayMs = 300;
        try {
            gateway.delayMs = 100;
            StringBuilder second = new StringBuilder();
            CountDownLatch done = new CountDownLatch(1);
            AuthRequester auth = new AuthRequester();
            // The first request's listener is discarded; only the second request's result is
            // checked.
            auth.requestAuth(RuntimeEnvironment.getApplication(), 5000, 1, listener(new StringBuilder(), new CountDownLatch(1)));
            // Changing the static URL between the two calls sends the requests to different
            // servers.
            RequestManager.setGatewayUrl(slow.url() + "/auth/gateway");
            auth.requestAuth(RuntimeEnvironment.getApplication(), 5000, 2, listener(second, done));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // AC-2 shows the listener received the reply for its own task id 2, not the earlier
            // reply for task 1.
            assertEquals("success:{\"accessCode\":\"AC-2\"}", second.toString());
        } finally {
            slow.stop();
        }
    }
}
