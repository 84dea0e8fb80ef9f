/*
 * Runs HttpManager requests and a multipart UploadManager upload against a LocalServer that is
 * started once for the whole class and stopped after it. The GatewayHandlers registered on it echo
 * queries and request bodies as JSON and record the bytes of each uploaded part, so the tests can
 * compare what arrived with what was sent. Before each test the core is started and
 * NetworkManager's instance is cleared. Upload results arrive on callback threads and are passed
 * to the test thread through a blocking queue.
 */
package com.wellebex.gmubase.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.Interface.IUploadCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import stubs.GatewayHandlers;
import stubs.LocalServer;

/** HttpManager and UploadManager against the local server's /http endpoints. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndUploadTest {
    static LocalServer server;
    static GatewayHandlers handlers;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        // The handlers stay registered for every test in the class; the uploads map read later
        // belongs to them.
        handlers = GatewayHandlers.register(server, "/config/getAppConfig");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        // Clearing NetworkManager's static instance field forces a new one bound to the freshly
        // started core in each test.
        CoreTestSupport.set(NetworkManager.class, "instance", null);
    }

    @Test
    public void getAndJsonPostReturnTheServersJson() throws Exception {
        // The /http/json handler echoes the query string parameters under "query", as the
        // assertion reads them.
        JSONObject get = (JSONObject) HttpManager.syncGet(server.url() + "/http/json?city=Lyon");
        assertEquals("Lyon", get.getJSONObject("query").getString("city"));

        // The second argument comes back as "reqcode" in the echoed request body, next to the
        // posted JSON fields.
        String post = HttpManager.sendJsonRequestToService(server.url() + "/http/json", "r1", null,
                new JSONObject().put("a", 1), null);
        JSONObject request = new JSONObject(post).getJSONObject("request");
        assertEquals("r1", request.getString("reqcode"));
        assertEquals(1, request.getInt("a"));

        // failed requests: no JSON, nothing listening
        assertNull(HttpManager.syncGet(server.url() + "/nothing"));
        // Port 1 has no listener; this call reports the failure as an empty string, while syncGet
        // above gives null for a reply that is not JSON.
        assertEquals("", HttpManager.sendJsonRequestToService("http://127.0.0.1:1/x", null, null, new JSONObject(), null));
    }

    @Test
    public void multipartUploadReportsProgressAndFinish() throws Exception {
        // Bytes 0,1,…,255,0,… repeat, so a dropped or reordered chunk changes the content that
        // assertArrayEquals compares.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        final AtomicLong lastProgress = new AtomicLong();
        // Capacity 2 covers both uploads in this test, and offer never blocks the callback thread.
        final BlockingQueue<Object[]> finished = new ArrayBlockingQueue<>(2);
        IUploadCallback callback = new IUploadCallback() {
            @Override
            public void onProgressUpdate(String taskId, long upSize, long total) {
                // Only the latest value is kept; the test checks that the final report equals the
                // full file size of 5000.
                lastProgress.set(upSize);
            }

            @Override
            public void onHeaderReceived(String taskId, JSONObject header) {
            }

            @Override
            public void onFinish(String taskId, int statusCode, String result) {
                finished.offer(new Object[]{statusCode, result});
            }
        };

        // build registers the task under a key and upload starts it by that key, so build has to
        // come first.
        UploadAsyncTask task = UploadManager.getInstance().build(server.url() + "/http/upload", file.getPath(), "file");
        // The non-ASCII note checks that form fields survive the multipart encoding and the
        // server's echo unchanged.
        task.setFormData(new JSONObject().put("owner", "u1").put("note", "月报 2024"));
        UploadManager.getInstance().upload(task.getKey(), callback);
        // If no answer arrives within 10 seconds, poll gives null and the test fails at done[0].
        Object[] done = finished.poll(10, TimeUnit.SECONDS);

        assertEquals(UploadAsyncTask.DONE, done[0]);
        JSONObject reply = new JSONObject((String) done[1]);
        assertEquals("u1", reply.getJSONObject("fields").getString("owner"));
        assertEquals("月报 2024", reply.getJSONObject("fields").getString("note"));
        assertArrayEquals(data, handlers.uploads.get("file"));
        assertEquals(data.length, lastProgress.get());

        // The path does not exist, so onFinish reports ERROR_FILE_NOT_FOUND as its status instead
        // of an HTTP code.
        UploadAsyncTask missing = UploadManager.getInstance().build(server.url() + "/http/upload", file.getPath() + ".gone", "file");
        UploadManager.getInstance().upload(missing.getKey(), callback);
        assertEquals(UploadAsyncTask.ERROR_FILE_NOT_FOUND, finished.poll(10, TimeUnit.SECONDS)[0]);
    }
}
