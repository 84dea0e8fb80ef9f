/*
 * Covers two managers. RedPointerManager places badge views beside a NavBarLayout's title buttons
 * and updates them from the change.navi.redpoint local broadcast, using AppConfig's showbadge and
 * showbadgetype. ThemeManager switches only to registered themes, announces each switch with a
 * SwitchTheme local broadcast, and keeps the current theme so that a new instance reads it back.
 * Broadcast results are checked only after idling the main looper.
 */
package com.wellebex.gmubase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.manager.ThemeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedPointAndThemeTest {

    @Test
    public void badgesShowOnTitleButtonsAndFollowTheBroadcast() throws Exception {
        Application app = CoreTestSupport.startCore();
        NavBarLayout header = new NavBarLayout(app);
        // The right button is made visible; slot 0 of the badge array belongs to it.
        header.getRightBtn1().setVisibility(View.VISIBLE);
        // The array starts empty, and showRedPointer fills badges[0], which the asserts below
        // read.
        BadgeRedView[] badges = new BadgeRedView[4];
        RedPointerManager manager = new RedPointerManager();
        manager.register(app, header, badges);
        manager.setViewAppear(true);

        // Type num with badge 7 shows the text 7 in slot 0, in the same FrameLayout that holds the
        // right button.
        manager.showRedPointer(new JSONObject("{\"type\":\"num\",\"badge\":\"7\"}"), 0);
        assertEquals("7", badges[0].getText().toString());
        assertEquals(View.VISIBLE, badges[0].getVisibility());
        assertTrue(badges[0].getParent() == header.getRightBtn1().getParent() && badges[0].getParent() instanceof FrameLayout);

        // Tags slot 0 with "mail" under markTag so the broadcast can match showbadge against that
        // tag.
        manager.setRedPointTag(com.wellebex.gmubase.R.id.markTag, 0, "mail");
        // With showbadgetype "hiden" and showbadge "mail", the broadcast hides the tagged badge
        // and clears its view tag.
        AppConfig.setConfig("showbadgetype", "hiden");
        AppConfig.setConfig("showbadge", "mail");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("change.navi.redpoint"));
        // LocalBroadcastManager delivers through the main looper, so the looper must be idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badges[0].getVisibility());
        assertNull(badges[0].getTag());

        AppConfig.setConfig("showbadgetype", "show");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("change.navi.redpoint"));
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the type to show brings the badge back with its earlier text, 7.
        assertEquals(View.VISIBLE, badges[0].getVisibility());
        assertEquals("7", badges[0].getText().toString());
    }

    @Test
    public void themesSwitchOnlyToRegisteredOnesAndAreKept() throws Exception {
        Application app = CoreTestSupport.startCore();
        // Clears ThemeManager's static instance so this test does not reuse an instance from
        // another test.
        CoreTestSupport.set(ThemeManager.class, "mInstance", null);
        final List<String> switched = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switched.add(intent.getStringExtra("currentTheme"));
            }
        }, new IntentFilter("SwitchTheme"));

        ThemeManager themes = ThemeManager.getInstance();
        assertEquals("default", themes.getCurrentTheme());
        // dark is not registered yet, so the switch fails.
        assertFalse(themes.switchTheme("dark"));
        themes.registTheme("dark");
        assertTrue(themes.switchTheme("dark"));
        // Theme names are case-sensitive: Dark is not the registered dark.
        assertFalse(themes.switchTheme("Dark"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one SwitchTheme broadcast was sent, for the one successful switch.
        assertEquals("[dark]", switched.toString());

        CoreTestSupport.set(ThemeManager.class, "mInstance", null);
        HybridCoreMemory.clear("current_theme");
        // With both the singleton and the in-memory key gone, the new instance must read dark from
        // persisted config.
        assertEquals("dark", ThemeManager.getInstance().getCurrentTheme());
        assertTrue(ThemeManager.getInstance().switchTheme("default"));
    }

    /** the in-memory copy is dropped so the persisted theme is read, as after a restart */
    static class HybridCoreMemory {
        static void clear(String key) {
            com.wellebex.gmubase.manager.HybridCore.getInstance().deleteMemoryConfig(key);
        }
    }
}
