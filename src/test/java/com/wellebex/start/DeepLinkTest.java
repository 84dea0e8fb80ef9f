/*
 * Launches the app through a view intent whose URI carries a gmu page address, and waits until the
 * main page shows a web page fragment. Leftover static state is cleared, and preferences and
 * permissions are set before the first activity starts. AppHost then drives the chain from
 * LightSchemeActivity to FragmentWrapperActivity.
 */
package com.wellebex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.application.base.LightSchemeActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;
import com.wellebex.webgmu.WebGMUFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep link: LightSchemeActivity hands the URI on and the main page opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void schemeUriRelaunchesTheAppAndTheMainPageOpensItsGmuPage() throws Exception {
        Application app = CoreTestSupport.startCore();
        CoreTestSupport.set(SchemeUtils.class, "mCallBackList", null); // no page listens for scheme launches yet
        // Clears scheme extras left by an earlier run, so the final check sees only this link's
        // extras.
        AppConfig.setSchemeExtras(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same three values GuideTest sets, all stored before the host starts any activity.
        SharedPreferencesManager.setPreferenceValue("privacyVersion", "1.0");
        SharedPreferencesManager.setPreferenceValue("privacyFlag", true);
        SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
        AppHost host = new AppHost();
        // The query part of the URI is itself a gmu address with startPage=index.html. The from
        // extra rides along and must end up in AppConfig's scheme extras.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("biwallet://open?gmu://web?startPage=index.html")).putExtra("from", "mail");

        assertTrue(host.start(link) instanceof LightSchemeActivity);
        // The condition also rejects a PrivacyWebGmuFragment, so the wait ends only on the page
        // the link names.
        assertTrue(host.runUntil(() -> StartTest.fragment(host.top(), WebGMUFragment.class) != null
                && !(StartTest.fragment(host.top(), WebGMUFragment.class) instanceof PrivacyWebGmuFragment)));
        assertTrue(host.top() instanceof FragmentWrapperActivity);
        assertEquals("mail", AppConfig.getSchemeExtras().getString("from"));
    }
}
