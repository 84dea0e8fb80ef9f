/*
 * Walks the app start from the launcher intent: the splash, the privacy page in a wrapper
 * activity, the permission tip back on the splash, then the main tab page. mainPage is the shared
 * shortcut that presets the consent flags so the start goes straight to the main page. fragment is
 * the visibility-aware lookup that other test classes reuse. Each test polls host.runUntil after
 * every action because screens change on later looper turns. The language test first reaches into
 * OfflineUpdateManager by reflection and waits until its weak splash reference clears before
 * relaunching pages.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.CommonSplashActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.megmu.fragment.NavigationMenuFragment;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;
import com.wellebex.servicegmu.OfflineUpdateManager;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: splash, privacy consent, permission tip, main page with the tabs of main.gmu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Granted on the application startCore returns, before any test starts the app.
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app with privacy accepted and the permission tip done; returns the main page. */
    public static GMUActivity mainPage(AppHost host) throws Exception {
        // All three preferences are written before start, so the splash finds privacy accepted for
        // that version and the tip already done.
        SharedPreferencesManager.setPreferenceValue("privacyVersion", "1.0"); // privacy.gmu's version, accepted
        SharedPreferencesManager.setPreferenceValue("privacyFlag", true);
        SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
        host.start(host.launchIntent());
        // The failure message carries the top activity and the view description, so a start that
        // stalls shows which screen it stopped on.
        assertTrue(host.top() + "\n" + AppHost.describe(), host.runUntil(() -> host.top() instanceof GMUActivity));
        return (GMUActivity) host.top();
    }

    public static <T> T fragment(Object activity, Class<T> c) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only visible fragments match, so one hidden by a tab switch reads as null; the
                // first visible match in the manager's list wins.
                if (c.isInstance(f) && f.isVisible()) {
                    return c.cast(f);
                }
            }
        }
        return null;
    }

    @Test
    public void acceptedPrivacyAndPermissionTipLeadToTheMainPageWhoseTabsShowTheirPages() throws Exception {
        // start returns the first activity, which for the launcher intent is the splash.
        assertTrue(host.start(host.launchIntent()) instanceof CommonSplashActivity);
        assertTrue(host.runUntil(() -> fragment(host.top(), PrivacyWebGmuFragment.class) != null));
        assertTrue(host.top() instanceof FragmentWrapperActivity);
        fragment(host.top(), PrivacyWebGmuFragment.class).dismiss("{}"); // the page's "agree" button

        // After consent the splash is on top again and shows the permission tip, recognised by its
        // Next text.
        assertTrue(host.runUntil(() -> host.top() instanceof CommonSplashActivity && AppHost.findText("下一步") != null));
        AppHost.findText("下一步").performClick();

        assertTrue(host.runUntil(() -> host.top() instanceof GMUActivity && fragment(host.top(), WebGMUFragment.class) != null));
        GMUActivity main = (GMUActivity) host.top();
        // The tab bar has two children, matching the two titles checked next.
        assertEquals(2, main.getTabBarGroup().getChildCount());
        assertNotNull(AppHost.findText("首页"));
        host.runFor(300); // the tab bar ignores taps within 250 ms of the last one
        AppHost.findText("我的").performClick();
        assertTrue(host.runUntil(() -> fragment(main, NavigationMenuFragment.class) != null && AppHost.findText("关于") != null));
    }

    /** The web tab's native.setMutipleLanguages: "en" relaunches the main page from assets/gmu-en, "default" from assets/gmu. */
    @Test
    public void webTabSwitchesTheMainPageToEnglishAndBack() throws Exception {
        mainPage(host);
        // the splash the update manager was given is collected, as on a device minutes after the start
        java.lang.reflect.Field field = OfflineUpdateManager.class.getDeclaredField("mActivityRef");
        field.setAccessible(true);
        WeakReference<?> held = (WeakReference<?>) field.get(OfflineUpdateManager.getInstance());
        assertTrue(host.runUntil(() -> {
            System.gc();
            return held.get() == null;
        }));
        // Each row holds a language code and the two tab titles the relaunched main page must
        // show: English first, then back to the default.
        String[][] titles = {{"en", "Home", "Me"}, {"default", "首页", "我的"}};
        for (String[] t : titles) {
            // This is the page on top before the call; the relaunch is detected when a different
            // GMUActivity takes its place.
            Activity before = host.top();
            assertTrue(host.runUntil(() -> fragment(before, WebGMUFragment.class) != null));
            WebView web = fragment(before, WebGMUFragment.class).mWebView;
            String reply = WebTestSupport.call(web, "native.setMutipleLanguages", "{\"language\":\"" + t[0] + "\"}");
            // The bridge reply is a script; error_code 0 means the switch was accepted.
            assertTrue(reply, reply.contains("\"error_code\":\"0\""));
            assertTrue(AppHost.describe(), host.runUntil(() -> host.top() instanceof GMUActivity && host.top() != before
                    && AppHost.describe(host.top().getWindow().getDecorView()).contains("\"" + t[1] + "\"")));
            assertTrue(AppHost.describe(host.top().getWindow().getDecorView()).contains("\"" + t[2] + "\""));
        }
    }

    @Test
    public void aStoredTabIndexBeyondTheFiveShownTabsStillOpensTheMainPage() throws Exception {
        // Builds six menu entries, T0 to T5, each opening the about page, as a main.gmu placed in
        // the sandbox before the start.
        StringBuilder menus = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            menus.append(i == 0 ? "" : ",").append("{\"title\":\"T").append(i).append("\",\"action\":\"gmu://about_us\"}");
        }
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"menus\":[" + menus + "]}");
        // Stored index 5 points at the sixth entry, past the five children the bar is asserted to
        // show, yet the start still reaches the main page.
        AppConfig.setConfig("switchTabIndex", "5");
        GMUActivity main = mainPage(host);
        assertEquals(5, main.getTabBarGroup().getChildCount());
    }

    @Test
    public void refusedPrivacyEndsTheApp() throws Exception {
        CommonSplashActivity splash = (CommonSplashActivity) host.start(host.launchIntent());
        assertTrue(host.runUntil(() -> fragment(host.top(), PrivacyWebGmuFragment.class) != null));
        fragment(host.top(), PrivacyWebGmuFragment.class).exitApp("{}"); // the page's "disagree" button
        // The condition never holds, so polling only ends when the app exits; exitStatus hands
        // back that exit status, expected to be 0.
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(() -> host.runUntil(() -> false)));
        assertTrue(splash.isFinishing());
    }
}
