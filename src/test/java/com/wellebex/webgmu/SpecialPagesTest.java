/*
 * Drives the privacy page and the ad splash page through the same openGmu path the app uses. It
 * then checks what each page leaves behind: the result code and finishing state of its activity, a
 * saved preference, and whether the splash image is shown. Both tests build the started activity
 * and find the fragment through WebTestSupport.
 */
package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.wellebex.ad.fragment.AdWebGmuFragment;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy page (accept / exit) and the ad splash page. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPagesTest {
    @Before
    public void setUp() throws Exception {
        // Every test opens its pages only after the core has been started here.
        CoreTestSupport.startCore();
    }

    @Test
    public void privacyPageAcceptsOrExitsWithItsResultCode() {
        FragmentActivity activity = WebTestSupport.open("gmu://privacy");
        PrivacyWebGmuFragment page = WebTestSupport.page(activity, PrivacyWebGmuFragment.class);
        assertEquals("file:///android_asset/www/privacy.html", WebTestSupport.url(page));
        assertTrue(AppConfig.isPrivacyPage());
        // The page object itself is the "hsbridge" JavaScript interface, so dismiss and exitApp
        // below are the methods the page's script reaches.
        assertTrue(shadowOf(page.mWebView).getJavascriptInterface("hsbridge") == page);

        page.dismiss("{}");
        WebTestSupport.idle();
        // idle() runs only the tasks that are due now, so 20 ms of looper time are also run;
        // anything the page scheduled slightly ahead then happens before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertTrue(SharedPreferencesManager.getBooleanPreferenceSaveValue("privacyFlag"));
        assertEquals(110, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Accepting saves privacyFlag, answers result code 110 and finishes the activity. It also
        // clears the privacy-page flag that was true while the page was open.
        assertFalse(AppConfig.isPrivacyPage());

        // A second privacy activity still finds the page. Its exitApp finishes with result code 99
        // instead of 110.
        FragmentActivity again = WebTestSupport.open("gmu://privacy");
        WebTestSupport.page(again, PrivacyWebGmuFragment.class).exitApp("{}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(99, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void adPageShowsItsAddressUnderTheSplashThenCloses() throws Exception {
        FragmentActivity home = WebTestSupport.open("gmu://web?startPage=index.html");
        // The ad page is opened from a web page's activity, and startNext builds whatever activity
        // that call started.
        GmuManager.getInstance().openGmu(home, "gmu://ad?adUrl=ad.html&duration=50");
        FragmentActivity activity = WebTestSupport.startNext(home);
        AdWebGmuFragment page = WebTestSupport.page(activity, AdWebGmuFragment.class);
        assertEquals("file:///android_asset/www/ad.html", WebTestSupport.url(page));
        ImageView splash = findSplash(page);
        assertEquals(android.view.View.VISIBLE, splash.getVisibility());

        // onPageFinished is called by hand because Robolectric's WebView loads nothing. The 600 ms
        // of looper time then let the splash be hidden.
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, WebTestSupport.url(page));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(android.view.View.GONE, splash.getVisibility());
        CoreTestSupport.await(activity::isFinishing);
    }

    /**
     * The splash is taken to be the first ImageView among the web view's siblings in its parent.
     * If there is none, null makes the visibility check fail with a NullPointerException.
     */
    private static ImageView findSplash(AdWebGmuFragment page) {
        android.view.ViewGroup container = (android.view.ViewGroup) page.mWebView.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageView) {
                return (ImageView) container.getChildAt(i);
            }
        }
        return null;
    }
}
