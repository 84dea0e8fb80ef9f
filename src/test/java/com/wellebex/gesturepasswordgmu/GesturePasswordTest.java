/*
 * Exercises the gesture-password screen end to end: the validate JSAPI's verifyOpeation starts
 * gesturePwGMUActivity from the host page, touch events drawn on its gesture view drive setting,
 * verifying and lock-out, and the outcome comes back as reply strings on the recording page
 * callback. setUp writes a localauth config allowing 3 tries and makes a new host the current
 * page. draw turns digit strings into touch paths and advances the main looper so work posted
 * after each draw runs. Fingerprint cases use Robolectric's fingerprint shadow to switch hardware
 * on.
 */
package com.wellebex.gesturepasswordgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.social.RecordingCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Gesture password through the validate JSAPI and the gmu://localauth screen. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    private FragmentActivity host;
    private RecordingCallback page;
    private LightJSAPI api;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        // maxNumberOfRetries 3 is what makes the wrong-gesture test show 2, then 1 tries left,
        // before the third draw fails.
        CoreTestSupport.sandboxFile("gmu/localauth.gmu", "{\"config\":{\"maxNumberOfRetries\":3,\"freezeTime\":5}}");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridCore.getInstance().getPageManager().pushPage(host, "host", false);
        // Tests that need a stored gesture set one themselves; the rest expect none to be stored.
        AppConfig.setGesturePW("");
        page = new RecordingCallback();
        api = new LightJSAPI();
        api.setPluginCallback(page);
    }

    /** Calls validate.verifyOpeation and opens the screen it asked for. */
    private gesturePwGMUActivity open(String params) throws Exception {
        // The screen is started from the current page, which setUp made host, so the intent is
        // read from host.
        api.verifyOpeation(new JSONObject(params));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(gesturePwGMUActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(gesturePwGMUActivity.class, intent).setup().get();
    }

    /** Draws through the points numbered by code (1-9, reading order). */
    static void draw(gesturePwGMUActivity a, String code) {
        FrameLayout container = a.findViewById(R.id.gesture_container);
        // The second-to-last child of the container is taken as the gesture view; its layout width
        // spans the whole 3x3 grid.
        View line = container.getChildAt(container.getChildCount() - 2);
        // block is one cell's side: with a width of 900, block is 300, and point 5 (n = 4, column
        // 1, row 1) is touched at (450, 450).
        int block = line.getLayoutParams().width / 3;
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < code.length(); i++) {
            // Digits 1-9 become n 0-8, with column n % 3 and row n / 3, and each touch lands at
            // the centre of its cell.
            int n = code.charAt(i) - '1';
            x = (n % 3) * block + block / 2f;
            y = (n / 3) * block + block / 2f;
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, all with the
            // same timestamp t.
            line.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP at the last point ends the gesture.
        line.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper clock by 1.5 s so work the screen posts with a delay after a
        // draw has run before the next draw or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String tip(gesturePwGMUActivity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
    }

    @Test
    public void setTwoMatchingDrawsSavesTheGestureAndTellsThePage() throws Exception {
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\",\"GLOpeationType\":\"set\"}");
        draw(a, "1235");
        // One draw only records the first gesture; nothing is saved or sent to the page until a
        // second, matching draw.
        assertNull(page.last());
        draw(a, "1235");
        // The gesture is stored as its sequence of point digits.
        assertEquals("1235", AppConfig.getGesturePW());
        assertEquals("ok {\"result\":\"success\"}", page.last());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setRefusesShortAndDifferentDraws() throws Exception {
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\",\"GLOpeationType\":\"set\"}");
        // Two points is below the four-point minimum named in the tip.
        draw(a, "12");
        assertEquals("连接点至少为4个，请重试", tip(a));
        draw(a, "1235");
        // A valid first draw followed by a different second one: the mismatch leaves nothing
        // stored and nothing sent.
        draw(a, "14789");
        assertEquals("您两次绘制的手势不一致，请重新绘制", tip(a));
        assertTrue(android.text.TextUtils.isEmpty(AppConfig.getGesturePW()));
        assertNull(page.last());
    }

    @Test
    public void verifyPassesTheRightGesture() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\"}");
        draw(a, "1235");
        assertEquals("ok {\"result\":\"success\"}", page.last());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongGesturesCountDownThenLockAndFail() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\"}");
        // Each wrong draw lowers the count: 3 tries minus 1 used leaves 2, then 1.
        draw(a, "1478");
        assertEquals("密码错误，还可以再输入2次", tip(a));
        draw(a, "1478");
        assertEquals("密码错误，还可以再输入1次", tip(a));
        assertNull(page.last());
        draw(a, "1478");
        // The third wrong draw uses the last try; the fail reply is checked only after a further 3
        // s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("ok {\"result\":\"fail\"}", page.last());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutFingerprintThePageIsToldAndTheGestureIsUsed() throws Exception {
        // Without fingerprint hardware reported, preVerify for FP answers false and verify replies
        // with a message.
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        assertEquals("ok {\"result\":\"false\"}", page.last());
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        assertEquals("ok {\"result\":\"手机系统不支持指纹识别\"}", page.last());

        ShadowFingerprintManager fingerprints = Shadow.extract(host.getSystemService(Context.FINGERPRINT_SERVICE));
        // With hardware but no enrolled fingerprints, verify shows a toast and sends the same text
        // to the page.
        fingerprints.setIsHardwareDetected(true);
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        assertEquals("未检测到存在的指纹，请先到系统的设置中录入指纹!", ShadowToast.getTextOfLatestToast());
        assertEquals("ok {\"result\":\"未检测到存在的指纹，请先到系统的设置中录入指纹!\"}", page.last());

        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\"}");
        // No dialog appears on the gesture screen even though fingerprint hardware is now
        // reported.
        assertNull(ShadowDialog.getLatestDialog());
        draw(a, "1235");
        assertEquals("ok {\"result\":\"success\"}", page.last());
    }

    @Test
    public void forgetLinkAndClearResetTheGesture() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = open("{\"verifyType\":\"GL\"}");
        // The reset link ends the flow with other as the result.
        a.findViewById(R.id.text_reset).performClick();
        assertEquals("ok {\"result\":\"other\"}", page.last());

        // clear runs without opening the screen and replies within this call.
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"GL\",\"GLOpeationType\":\"clear\"}"));
        assertEquals("ok {\"result\":\"success\"}", page.last());
        assertTrue(android.text.TextUtils.isEmpty(AppConfig.getGesturePW()));
        // With no stored gesture, preVerify for GL answers false.
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"GL\"}"));
        assertEquals("ok {\"result\":\"false\"}", page.last());
    }
}
