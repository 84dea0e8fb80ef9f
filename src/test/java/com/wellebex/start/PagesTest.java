/*
 * Robolectric tests of the pages reached from the main page's menu tab: the about page in a
 * wrapper activity, closing it through PageManager back or the "finish_wrapper_activity" local
 * broadcast, and the segmented navigation page swapping content between its buttons. setUp starts
 * the core, grants two permissions and gets the main page from StartTest.mainPage through the
 * shared AppHost. Each test then waits 300 ms, checks tab 1, waits for NavigationMenuFragment and
 * clicks list rows. Every wait goes through host.runUntil, whose result is asserted true.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.megmu.fragment.CopyRightInfoFragment;
import com.wellebex.megmu.fragment.NavigationMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages opened by gmu:// URL: the "me" pages, the top segmented navigation, back through PageManager. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * One host per test instance. host.top() is compared with main to tell whether the main page
     * is on top again.
     */
    AppHost host = new AppHost();
    GMUActivity main;

    @Before
    public void setUp() throws Exception {
        // The two permissions are granted on the shadow of the application from startCore before
        // StartTest.mainPage builds the main page.
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = StartTest.mainPage(host);
    }

    @Test
    public void aWrapperPageTheUserCameBackToStillClosesOnTheCloseBroadcast() throws Exception {
        host.runFor(300);
        // Checking index 1 of the tab bar group brings up the menu tab, as the
        // NavigationMenuFragment wait on the next line confirms.
        main.getTabBarGroup().setChecked(1);
        assertTrue(host.runUntil(() -> StartTest.fragment(main, NavigationMenuFragment.class) != null));
        ((ListView) AppHost.find(v -> v instanceof ListView)).performItemClick(null, 1, 1); // gmu://about_us
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), CopyRightInfoFragment.class) != null));
        Activity about = host.top();
        // The about activity is taken away and brought back before the broadcast, so the close has
        // to work on a wrapper that has made that round trip.
        host.leaveAndReturn();
        // The close request is only this local broadcast with action "finish_wrapper_activity". It
        // passes if main is back on top and the about activity is finishing.
        LocalBroadcastManager.getInstance(about).sendBroadcast(new Intent("finish_wrapper_activity"));
        assertTrue(host.runUntil(() -> host.top() == main));
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuTabRowsOpenTheAboutPageAndTheSegmentedNavigationAndBackReturns() throws Exception {
        host.runFor(300); // the tab bar ignores taps within 250 ms of the last one
        main.getTabBarGroup().setChecked(1);
        assertTrue(host.runUntil(() -> StartTest.fragment(main, NavigationMenuFragment.class) != null));
        // The list is kept because the same rows are clicked again after returning to main.
        ListView list = (ListView) AppHost.find(v -> v instanceof ListView);
        list.performItemClick(null, 1, 1); // "关于" (after the group's blank divider): gmu://about_us
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), CopyRightInfoFragment.class) != null));
        Activity about = host.top();
        assertTrue(about instanceof FragmentWrapperActivity);
        assertNotNull(AppHost.findText("BiWallet"));
        assertNotNull(AppHost.findText("1.0(Build 9999)"));
        assertNotNull(AppHost.findText("客服电话"));
        assertNotNull(AppHost.findText("400-000-0000"));
        assertNotNull(AppHost.findText("Copyright © Wellebex"));
        // Closing goes through HybridCore's PageManager rather than the activity's own back
        // handling, and must still finish the wrapper.
        HybridCore.getInstance().getPageManager().back();
        assertTrue(host.runUntil(() -> host.top() == main));
        assertTrue(about.isFinishing());

        list.performItemClick(null, 2, 2); // "导航": gmu://navi_tab, whose first button shows the about page
        // Both fragments have to be in the same top activity: the navigation host and the about
        // page shown as its first button's content.
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), NavigationFragment.class) != null
                && StartTest.fragment(host.top(), CopyRightInfoFragment.class) != null));
        AppHost.findText("菜单").performClick();
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), NavigationMenuFragment.class) != null));
        // Switching to the menu button replaces the about content rather than stacking on it. The
        // next lookup requires a TextView that has click listeners and the text "关于", so only a
        // segment button matches and not a plain label with the same words.
        assertEquals(null, StartTest.fragment(host.top(), CopyRightInfoFragment.class));
        // nobody logged in, no requireLoginGmuArray: the first button shows its page again
        AppHost.find(v -> v instanceof TextView && v.hasOnClickListeners()
                && "关于".equals(((TextView) v).getText().toString())).performClick();
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), CopyRightInfoFragment.class) != null));
        assertEquals(null, StartTest.fragment(host.top(), NavigationMenuFragment.class));
    }
}
