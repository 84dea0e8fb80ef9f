/*
 * Puts three small PNG images into the sandbox splash folder, launches the app from its launch
 * intent and expects the guide pager with one page per image. It checks that the guide flag is
 * stored, then moves to the last page and taps it to reach the main GMUActivity while the guide
 * finishes.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.CommonGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** First run with guide images in <sandbox>/data/splash: the guide pager, then the main page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void guideImagesAreShownOnceAndTheLastOneOpensTheMainPage() throws Exception {
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Files 0.png to 2.png, each a 4x4 PNG; three files is what the adapter count check
            // expects.
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        AppHost host = new AppHost();
        // Set after AppHost is created but before any activity starts.
        SharedPreferencesManager.setPreferenceValue("privacyVersion", "1.0");
        SharedPreferencesManager.setPreferenceValue("privacyFlag", true);
        SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
        host.start(host.launchIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof CommonGuideActivity));
        CommonGuideActivity guide = (CommonGuideActivity) host.top();
        ViewPager pager = (ViewPager) AppHost.find(v -> v instanceof ViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The guide_has_loading flag is already true while the guide is still showing.
        assertTrue(SharedPreferencesManager.getBooleanPreferenceSaveValue("guide_has_loading"));

        pager.setCurrentItem(2);
        // One step lets the move to item 2 and the layout that follows run before the test looks
        // for the tappable child.
        host.step();
        AppHost.find(v -> v.getParent() == pager && v.hasOnClickListeners()).performClick(); // only the last image takes taps
        assertTrue(host.runUntil(() -> host.top() instanceof GMUActivity));
        // The guide page has finished by the time the main page is on top.
        assertTrue(guide.isFinishing());
    }
}
