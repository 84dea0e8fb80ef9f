/*
 * Each test starts from the main page that StartTest.mainPage opens over two sandbox files written
 * in setUp. main.gmu has two tab menus and a slide menu. assistivetouch.gmu has an 8x8 image
 * inlined as base64 and a fade to alpha 0.4 after 1000 ms. Tests poke the page with local
 * broadcasts, step the host and look for the resulting views in the window tree.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.widget.BadgeRedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Main page parts: tab badges, slide menu, assistive touch (main.gmu / assistivetouch.gmu in the sandbox). */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Created with the test instance; setUp later starts the core and opens the main page through
     * it.
     */
    AppHost host = new AppHost();
    GMUActivity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"menus\":[{\"title\":\"我的\",\"action\":\"gmu://nav_menu\"},"
                + "{\"title\":\"关于\",\"action\":\"gmu://about_us\"}],\"slidemenu\":{\"url\":\"index.html\"}}");
        Bitmap ball = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ball.compress(Bitmap.CompressFormat.PNG, 100, png);
        CoreTestSupport.sandboxFile("gmu/assistivetouch.gmu", "{\"config\":{\"onlyShowInMainPage\":true,\"waitingTime\":1000,"
                + "\"alpha\":0.4,\"src\":\"base64://" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}}");
        main = StartTest.mainPage(host);
    }

    private void broadcast(Intent intent) throws Exception {
        // LocalBroadcastManager delivers through the main looper, so the step is what lets the
        // receivers run and their UI changes land.
        LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
        host.step();
    }

    @Test
    public void tabBadgeShowsItsValueAndGoes() throws Exception {
        // Badge value 3 on tab index 1; the extra key is spelled bageValue, as the page's receiver
        // reads it.
        broadcast(new Intent("com.wellebex.add_tabbarBadge").putExtra("tabIndex", 1).putExtra("bageValue", "3"));
        View badge = AppHost.find(v -> v instanceof BadgeRedView);
        assertNotNull(badge);
        assertEquals("3", String.valueOf(((BadgeRedView) badge).getText()));
        broadcast(new Intent("com.wellebex.remove_tabbarBadge").putExtra("tabIndex", 1));
        // After removal, no visible BadgeRedView is left in any window.
        assertEquals(null, AppHost.find(v -> v instanceof BadgeRedView));
    }

    @Test
    public void slideMenuOpensAndCloses() throws Exception {
        int width = main.getResources().getDisplayMetrics().widthPixels;
        broadcast(new Intent("com.wellebex.openSlideMenu"));
        // Open means the base container's scrollX equals minus WIDTH_SCALE times the screen width,
        // truncated to int; closed means back at 0.
        assertTrue(host.runUntil(() -> main.getBaseLayout().getContainer().getScrollX() == -(int) (width * main.WIDTH_SCALE)));
        assertTrue(main.mSlideLayout.isShown());
        broadcast(new Intent("com.wellebex.closeSlideMenu"));
        assertTrue(host.runUntil(() -> main.getBaseLayout().getContainer().getScrollX() == 0));
    }

    @Test
    public void assistiveTouchShowsOnTheMainPageAndFades() throws Exception {
        // The ball is the ImageView with a drawable placed directly in the base layout, not an
        // image inside a page.
        assertTrue(host.runUntil(() -> AppHost.find(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && v.getParent() == main.getBaseLayout()) != null));
        View ball = AppHost.find(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getParent() == main.getBaseLayout());
        // runUntil advances 100 ms per step, so the 1000 ms waitingTime passes after about ten
        // steps, and the 0.01 margin absorbs float rounding.
        assertTrue(host.runUntil(() -> Math.abs(ball.getAlpha() - 0.4f) < 0.01f)); // faded after waitingTime
        // at its default place: right edge minus the margin, two thirds down
        assertEquals(main.getBaseLayout().getHeight() * 2 / 3, ball.getTop());
    }
}
