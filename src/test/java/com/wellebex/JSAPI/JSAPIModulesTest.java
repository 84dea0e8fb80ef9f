/*
 * Drives the JSAPI modules (system, screen, vibrator, resource, log, user, upload, pay, dialog)
 * through the bridge of a web page opened at index.html. Each test makes a call, checks the
 * error_code in the reply, and then checks the effect on the activity, window, shadows or local
 * server. Asynchronous answers are read back as the last script evaluated on the web view. The
 * reply holds the callback id, the result JSON and a trailing keep flag.
 */
package com.wellebex.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.LocalServer;

/** The JSAPI modules, called through the page's bridge as LightJSBridge.call does. */
@RunWith(RobolectricTestRunner.class)
public class JSAPIModulesTest {
    /**
     * setUp fills these in a fixed order: the core starts first, then the web page opens, and its
     * fragment and web view are taken from it.
     */
    Application app;
    FragmentActivity activity;
    WebGMUFragment page;
    WebView web;
    /**
     * Only the upload test creates a server, so tearDown stops it only when it is set.
     */
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
        activity = WebTestSupport.open("gmu://web?startPage=index.html");
        page = WebTestSupport.page(activity, WebGMUFragment.class);
        web = page.mWebView;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private String call(String action, String params) {
        return WebTestSupport.call(web, action, params);
    }

    /**
     * The quotes around the digit matter: "\"error_code\":\"0\"" does not match a reply carrying
     * "10001", so a failure code can never pass as success.
     */
    private static void assertOk(String reply) {
        assertTrue(reply, reply.contains("\"error_code\":\"0\""));
    }

    private static void assertFail(String code, String reply) {
        assertTrue(reply, reply.contains("\"error_code\":\"" + code + "\""));
    }

    @Test
    public void systemOpensGmuAndUrlAndKeepsSendingDeepLinks() throws Exception {
        // A web container push starts FragmentWrapperActivity with the given start page.
        assertOk(call("system.push", "{\"container\":\"web\",\"inputParams\":{\"startPage\":\"privacy.html\"}}"));
        assertEquals("com.wellebex.gmubase.widget.FragmentWrapperActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertOk(call("system.openURL", "{\"url\":\"https://example.com/a\"}"));
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // A missing url parameter gives 10001.
        assertFail("10001", call("system.openURL", "{}"));
        assertFail("10004", call("system.openURL", "{\"url\":\"nosuch://x\"}"));

        // The reply ends with true, as every scheme event below does, so the single listener keeps
        // answering each link.
        assertTrue(call("system.addSchemeListener", "{}").endsWith(",true)"));
        for (String link : new String[]{"myapp://open?a=1", "myapp://open?a=2"}) {
            // Each pass marks the start as coming from a scheme and stores the link as the url
            // memory config. It then replays onPageFinished so the page sends the link.
            app.getSharedPreferences("gmu", Context.MODE_PRIVATE).edit().putString("fromscheme", "1").commit();
            HybridCore.getInstance().writeMemoryConfig("url", link);
            shadowOf(web).getWebViewClient().onPageFinished(web, WebTestSupport.url(page));
            // The scheme event goes out through delayed main-looper work, so the looper is
            // advanced 1100 ms before the script is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            String event = WebTestSupport.lastScript(web);
            // The event's JSON text escapes each slash as \/, so the link is compared in that
            // form.
            assertTrue(event, event.startsWith("LightJSBridge.callbackFromNative(\"hsbcb_1\",")
                    && event.contains(link.replace("/", "\\/")) && event.endsWith(",true)"));
        }
    }

    @Test
    public void screenKeepsOnResetsOrientationAndSetsSoftInputMode() {
        assertOk(call("screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFail("10001", call("screen.setKeepScreenOn", "{}"));
        assertOk(call("screen.setScreenOrientation", "{\"screenOrientation\":\"landscape_left\"}"));
        // landscape_left is mapped to SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        assertOk(call("screen.resetSupportScreenOrientation", "{}"));
        assertOk(call("system.setSoftInputMode", "{\"mode\":\"pan\"}"));
        // The soft-input state bits share the field with the adjust bits, so only the masked
        // adjust part is compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // An unknown mode name such as float gives 10002.
        assertFail("10002", call("system.setSoftInputMode", "{\"mode\":\"float\"}"));
    }

    @Test
    public void vibratesShortAndLong() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertOk(call("vibrator.vibrateShort", "{}"));
        // The shadow keeps only the last duration: 15 ms after vibrateShort, then 400 ms after
        // vibrateLong.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        assertOk(call("vibrator.vibrateLong", "{}"));
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        // vibrator.vibrate is answered with 10000, unlike the two named calls.
        assertFail("10000", call("vibrator.vibrate", "{}"));
    }

    @Test
    public void resourceReadsALightResourceFileAsBase64() throws Exception {
        CoreTestSupport.sandboxFile("commonFile/doc/note.txt", "你好");
        String reply = call("resource.getBase64", "{\"path\":\"LightResource://doc/note.txt\"}");
        assertOk(reply);
        // The result JSON sits between the first comma (after the callback id) and the last comma
        // (before the keep flag).
        String b64 = new JSONObject(reply.substring(reply.indexOf(',') + 1, reply.lastIndexOf(','))).getJSONObject("data").getString("result");
        assertEquals("你好", new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertFail("10002", call("resource.getBase64", "{\"path\":\"/etc/hosts\"}"));
    }

    @Test
    public void logWritesAtTheNativeLevel() {
        // With the level set to INFO, log.info is written under the Light tag and log.debug is
        // dropped, although both calls report success.
        LogUtils.setLogLevel(LogUtils.INFO);
        assertOk(call("log.info", "{\"content\":\"page says hi\"}"));
        assertOk(call("log.debug", "{\"content\":\"too fine\"}"));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Light")) {
            lines.add(item.msg);
        }
        assertTrue(lines.toString(), lines.toString().contains("page says hi"));
        assertFalse(lines.toString(), lines.toString().contains("too fine"));
        // A log call without content gives 10001.
        assertFail("10001", call("log.warn", "{}"));
    }

    @Test
    public void userLogsInSetsAndGetsInfoAndLogsOut() throws Exception {
        assertOk(call("user.login", "{\"uid\":\"u1\",\"token\":\"t1\",\"nickname\":\"Ann\"}"));
        assertTrue(UserManager.userHasLogin());
        // setInfo adds the city to the logged-in user's info without losing uid or nickname.
        assertOk(call("user.setInfo", "{\"city\":\"Hangzhou\"}"));
        String info = call("user.getInfo", "{}");
        assertTrue(info, info.contains("\"uid\":\"u1\"") && info.contains("\"nickname\":\"Ann\"") && info.contains("\"city\":\"Hangzhou\""));
        call("user.logout", "{}");
        assertFalse(UserManager.userHasLogin());
        // After logout, getInfo still answers, but with an empty uid.
        assertTrue(call("user.getInfo", "{}").contains("\"uid\":\"\""));
    }

    @Test
    public void uploadBuildsUploadsWithProgressAndAborts() throws Exception {
        final List<Integer> received = new ArrayList<>();
        // The handler records each request body's length, so the test can prove that exactly one
        // upload reached the server.
        server = new LocalServer().handle("/upload", exchange -> {
            received.add(LocalServer.body(exchange).length);
            LocalServer.reply(exchange, 200, "application/json", "{\"saved\":true}");
        });
        // The file is 40000 copies of x: the char array starts as NULs and replace turns each into
        // x.
        java.io.File file = CoreTestSupport.sandboxFile("up/photo.txt", new String(new char[40000]).replace('\0', 'x'));
        String build = "{\"url\":\"" + server.url() + "/upload\",\"filePath\":\"" + file.getPath() + "\",\"name\":\"photo\"}";
        // build is synchronous and returns a taskId. A build with only a url gives 10001.
        String sync = WebTestSupport.bridge(web).execSync(web.getUrl(), "upload.build", build);
        String taskId = new JSONObject(sync).getJSONObject("data").getString("taskId");
        assertTrue(new JSONObject(WebTestSupport.bridge(web).execSync(web.getUrl(), "upload.build", "{\"url\":\"x\"}"))
                .getJSONObject("info").getString("error_code").equals("10001"));

        WebTestSupport.bridge(web).exec(web.getUrl(), "upload.uploadFile", "hsbcb_2", "{\"taskId\":\"" + taskId + "\"}");
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // The loop pumps the main looper one task at a time for up to 10 s and stops once the
        // latest callback contains finish. The shadow keeps only the last script, so each new
        // hsbcb_2 answer is captured right after its task runs. A script equal to the previous
        // capture is skipped.
        while (System.currentTimeMillis() < end && (events.isEmpty() || !events.get(events.size() - 1).contains("\"finish\""))) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String s = shadowOf(web).getLastEvaluatedJavascript();
                if (s != null && s.contains("hsbcb_2") && (events.isEmpty() || !events.get(events.size() - 1).equals(s))) {
                    events.add(s);
                }
            } else {
                // When the looper is idle, the upload is still running off the main thread, so the
                // loop sleeps briefly.
                Thread.sleep(5);
            }
        }
        assertTrue(events.toString(), events.get(0).contains("\"type\":\"progress\""));
        String finish = events.get(events.size() - 1);
        assertTrue(finish, finish.contains("\"saved\\\":true") || finish.contains("saved"));
        // Progress events and the finish all come from one request.
        assertEquals(1, received.size());

        String other = new JSONObject(WebTestSupport.bridge(web).execSync(web.getUrl(), "upload.build", build))
                .getJSONObject("data").getString("taskId");
        // A second task is built only to be aborted. An abort with no taskId gives 10001.
        assertOk(call("upload.abort", "{\"taskId\":\"" + other + "\"}"));
        assertFail("10001", call("upload.abort", "{}"));
    }

    @Test
    public void payIsAnsweredUnpaidAndTheSheetReturnsTheChosenChannel() {
        String reply = call("pay.pay", "{\"channel_id\":\"021\",\"orderInfo\":\"order=1\"}");
        assertOk(reply);
        // Channel 021 is answered ok, with resultStatus 1005 in the data.
        assertTrue(reply, reply.contains("\"resultStatus\":\"1005\""));
        // An unknown channel gives 10002. Channel 022 with a JSON order gives 10004.
        assertFail("10002", call("pay.pay", "{\"channel_id\":\"099\",\"orderInfo\":\"x\"}"));
        reply = call("pay.pay", "{\"channel_id\":\"022\",\"orderInfo\":\"{\\\"appid\\\":\\\"wx1\\\"}\"}");
        assertFail("10004", reply);

        WebTestSupport.bridge(web).exec(web.getUrl(), "pay.paySelect", "hsbcb_3", "{}");
        WebTestSupport.idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Pressing the sheet's wechat button answers the pending hsbcb_3 callback with channel_id
        // 022.
        sheet.findViewById(com.wellebex.gmubase.R.id.pay_wechat_button).performClick();
        reply = WebTestSupport.lastScript(web);
        assertTrue(reply, reply.contains("hsbcb_3") && reply.contains("\"channel_id\":\"022\""));
    }

    @Test
    public void dialogOpensAndReturnsThePressedButton() {
        WebTestSupport.bridge(web).exec(web.getUrl(), "dialog.showDialog", "hsbcb_4",
                "{\"title\":\"提示\",\"message\":\"确认吗\",\"buttons\":[\"取消\",\"确定\"]}");
        FragmentActivity dialog = WebTestSupport.startNext(activity);
        assertEquals("com.wellebex.dialoggmu.dialog.CommonDialogActivity", dialog.getClass().getName());
        android.widget.LinearLayout buttons = dialog.findViewById(com.wellebex.gmubase.R.id.linear_bom);
        assertEquals(2, buttons.getChildCount());
        // The second of the two buttons is pressed, and the callback reports resultCode "1", its
        // index. The dialog activity then finishes.
        buttons.getChildAt(1).performClick();
        String reply = WebTestSupport.lastScript(web);
        assertTrue(reply, reply.contains("hsbcb_4") && reply.contains("\"resultCode\":\"1\""));
        assertTrue(dialog.isFinishing());
    }
}
