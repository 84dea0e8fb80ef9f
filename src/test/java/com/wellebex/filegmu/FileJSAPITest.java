/*
 * Drives the file JSAPI's save, load and preview methods against a local HTTP server and reads the
 * replies that the recording page callback collects. setUp starts the core, writes the file
 * module's gmu config into the sandbox, makes a new host activity the current page and registers
 * server handlers that serve the bytes in the files map. The call helper invokes a JSAPI method by
 * name and waits for its final reply. The tests then compare reply strings, the intents started on
 * the host, and the FileViewerActivity that preview opens, including its share sheet.
 */
package com.wellebex.filegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.filegmu.JSAPI.LightJSAPI;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.social.RecordingCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.LocalServer;
import stubs.SocialHandlers;

/** The file JSAPI (save, load, preview) and the file viewer it opens. */
@RunWith(RobolectricTestRunner.class)
public class FileJSAPITest {
    /**
     * Bytes the server's handlers serve, keyed by file name; setUp puts report.pdf here, and the
     * save test builds its expected Base64 from the same entry.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private LocalServer server;
    private FragmentActivity host;
    private RecordingCallback page;
    private LightJSAPI api;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        // Written after startCore, which has pointed the sandbox path at the files directory that
        // sandboxFile writes into.
        CoreTestSupport.sandboxFile("gmu/file.gmu", "{\"config\":{\"showShareButton\":true}}");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This makes host the current page, so activities the JSAPI starts show up as host's next
        // started activity.
        HybridCore.getInstance().getPageManager().pushPage(host, "host", false);
        server = new LocalServer();
        SocialHandlers.register(server, files);
        files.put("report.pdf", "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        page = new RecordingCallback();
        api = new LightJSAPI();
        api.setPluginCallback(page);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    private String call(String method, String params) throws Exception {
        // Cleared first so that last() can only return a reply to this call, never one left over
        // from an earlier call.
        page.replies.clear();
        // Looks the method up by name; every JSAPI method called this way takes one JSONObject. An
        // exception thrown inside the method arrives wrapped in an InvocationTargetException.
        LightJSAPI.class.getMethod(method, JSONObject.class).invoke(api, new JSONObject(params));
        // Replies carrying "complete":false are progress updates; waiting past them returns the
        // final ok or fail line, and await fails the test after five seconds.
        CoreTestSupport.await(() -> page.last() != null && !page.last().contains("\"complete\":false"));
        return page.last();
    }

    @Test
    public void saveFromUrlAndFromBase64ThenLoadReadsThemBack() throws Exception {
        // Saved as data/docs/report.pdf with useSandbox true but loaded below as docs/report.pdf,
        // so both forms must name the same file.
        String saved = call("save", "{\"path\":\"data/docs/report.pdf\",\"useSandbox\":true,\"url\":\"" + server.url() + "/files/report.pdf\"}");
        // A save from a URL ends with a progress line carrying "complete":true rather than a bare
        // ok.
        assertTrue(saved, saved.startsWith("ok ") && saved.contains("\"complete\":true"));
        // load returns the file content as Base64 without line breaks, so the expected value is
        // built from the bytes the server sent.
        assertEquals("ok {\"result\":\"" + Base64.encodeToString(files.get("report.pdf"), Base64.NO_WRAP) + "\"}",
                call("load", "{\"path\":\"docs/report.pdf\"}"));

        String hi = Base64.encodeToString("hello".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // A save from Base64 data involves no download and replies ok null.
        assertEquals("ok null", call("save", "{\"path\":\"data/hi.txt\",\"useSandbox\":true,\"data\":\"" + hi + "\"}"));
        // A leading slash is accepted: /hi.txt reads the file saved as data/hi.txt.
        assertEquals("ok {\"result\":\"" + hi + "\"}", call("load", "{\"path\":\"/hi.txt\"}"));
    }

    @Test
    public void missingOrBadPathsGetTheCodesErrors() throws Exception {
        // A path with no file gives code 10004 with nothing after the colon.
        assertEquals("fail 10004 API内部错误:", call("load", "{\"path\":\"nothing.txt\"}"));
        assertEquals("fail 10002 参数格式不正确:路径中不能包含..", call("load", "{\"path\":\"../x\"}"));
        // Each missing input is named in the message: path when it is absent, url/data when
        // neither source is given.
        assertEquals("fail 10001 缺少必要的参数:[path]", call("save", "{\"url\":\"" + server.url() + "/files/report.pdf\"}"));
        assertEquals("fail 10001 缺少必要的参数:url/data", call("save", "{\"path\":\"a.txt\"}"));
        // The server has no gone.pdf, so the download fails; only the code prefix is fixed here.
        assertTrue(call("save", "{\"path\":\"data/gone.pdf\",\"useSandbox\":true,\"url\":\"" + server.url() + "/files/gone.pdf\"}")
                .startsWith("fail 10004"));
        assertEquals("fail 10004 API内部错误:文件不存在", call("preview", "{\"url\":\"nothing.pdf\"}"));
        // A title that is not a string is a format error with code 10002, not a missing field with
        // 10001.
        assertEquals("fail 10002 参数格式不正确:[title]", call("preview", "{\"url\":\"a.pdf\",\"title\":1}"));
    }

    @Test
    public void previewDownloadsAndOpensTheViewerWhichHandsTheFileToTheSystemAndShares() throws Exception {
        // preview downloads first, so call waits for the final reply before the started intent is
        // checked.
        call("preview", "{\"url\":\"" + server.url() + "/files/report.pdf\",\"title\":\"报告\"}");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), open.getComponent().getClassName());

        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, open).setup().get();
        // Called by hand; only after this has the viewer started the view intent checked below.
        viewer.onWindowFocusChanged(true);
        // no X5 reader core under test: the document goes to a system app
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed to the other app through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());
        // The download is kept under the local path in a fileViewer folder with its original name.
        assertTrue(new File(AppConfig.QII_LOCAL_PATH + "fileViewer/report.pdf").isFile());

        // The right header button opens a dialog whose share grid holds two items in this order.
        viewer.getHeader().getRightBtn1().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.share_gridView);
        assertEquals("复制", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemName)).getText());
        assertEquals("更多", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.itemName)).getText());
    }

    @Test
    public void previewOfALocalDownloadOpensTheViewerOnThatFile() throws Exception {
        // A file in the download folder of external storage; preview of /local.txt finds it there
        // without any server.
        File local = new File(Environment.getExternalStorageDirectory(), "download/local.txt");
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        // Called directly rather than through call, and the intent is read right after, so for a
        // local file preview starts the viewer within this call.
        api.preview(new JSONObject("{\"url\":\"/local.txt\"}"));
        Intent open = shadowOf(host).getNextStartedActivity();
        JSONObject input = new JSONObject(open.getExtras().getString("GMU_JSON_OBJECT_PARAM", "{}"));
        assertEquals(FileViewerActivity.class.getName(), open.getComponent().getClassName());
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, open).setup().get();
        // filePath is the full external path, showing that /local.txt was resolved into the
        // download folder.
        assertEquals(local.getPath(), viewer.getGMUInputParam().getString("filePath"));
        assertEquals(false, viewer.getGMUInputParam().getBoolean("isPreview"));
    }
}
