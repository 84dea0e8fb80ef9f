/*
 * Tests UserManager's static login state. userLogin stores the uid, token and profile fields,
 * persists them to HybridCore config and sends broadcasts; userLogout clears that state. A login
 * made with the last flag set to true is kept only in memory, yet its values are reported ahead of
 * the persisted user. Each test pushes an activity as page "home" before logging in.
 */
package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.wellebex.gmubase.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginStoresAndAnnouncesTheUserAndLogoutClearsIt() throws Exception {
        Application app = CoreTestSupport.startCore();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridCore.getInstance().getPageManager().pushPage(page, "home", true);

        // The last argument is false, so the user is persisted, which is why the uid can be read
        // back as user.uid below.
        UserManager.userLogin("u1", "t1", "13800000000", "Ann", "", "", new JSONObject().put("vip", true), false);

        assertTrue(UserManager.userHasLogin());
        assertEquals("t1", UserManager.getToken());
        assertEquals("Ann", UserManager.getNickname());
        assertTrue(UserManager.getExtraInfo().getBoolean("vip"));
        assertEquals("u1", HybridCore.getInstance().readConfig("user.uid"));
        // One login sends both ONLOGINOUT and ONLOGINSUCCESS, read back from the shadow
        // application's sent broadcasts.
        assertTrue(actions(app).contains("ONLOGINOUT"));
        assertTrue(actions(app).contains("ONLOGINSUCCESS"));

        UserManager.userLogout();
        assertFalse(UserManager.userHasLogin());
        // After logout the token may read as either null or empty; both count as cleared.
        assertTrue(UserManager.getToken() == null || UserManager.getToken().isEmpty());

        // logoutWhenExit keeps the value in memory only
        UserManager.setMobile("13900000000", true);
        assertEquals("13900000000", UserManager.getMobile());
        String stored = HybridCore.getInstance().readConfig("user.mobile");
        // Nothing was persisted, so user.mobile reads as null or empty.
        assertTrue(stored == null || stored.isEmpty());
    }

    @Test
    public void aUserLoggedInUntilExitIsReportedOverThePersistedOne() throws Exception {
        CoreTestSupport.startCore();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridCore.getInstance().getPageManager().pushPage(page, "home", true);

        // u1 is persisted first, then u2 is logged in until exit. The getters must report u2.
        UserManager.userLogin("u1", "t1", "", "", "", "", null, false);
        UserManager.userLogin("u2", "t2", "", "", "", "", null, true);

        assertEquals("u2", UserManager.getUid());
        assertEquals("t2", UserManager.getToken());
    }

    /**
     * Collects the action of every broadcast the application has sent so far, in the order they
     * were sent.
     */
    static List<String> actions(Application app) {
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            list.add(i.getAction());
        }
        return list;
    }
}
