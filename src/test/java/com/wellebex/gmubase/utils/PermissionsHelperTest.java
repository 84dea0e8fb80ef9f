package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.wellebex.gmubase.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {
    static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    Application app;
    final List<String> results = new ArrayList<>();

    PermissionCallBack callBack = new PermissionCallBack() {
        @Override
        public void onSucessed(Bundle data) {
            results.add("ok");
        }

        @Override
        public void onFailed(Bundle data) {
            results.add("failed:" + String.join(",", data.getStringArray(PermissionsHelper.KEY_DENIED)));
        }
    };

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.startCore();
    }

    /** The splash asks for phone and storage access and goes on in both outcomes. */
    @Test
    public void grantedPassesAtOnceAndADeniedRequestFailsWithTheDeniedOnes() {
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        PermissionsHelper.checkPermission(app, new String[]{PHONE, STORAGE}, callBack, true);
        assertNull(PermissionsHelper.getLackPermissions(new String[]{PHONE, STORAGE}, app));

        shadowOf(app).denyPermissions(STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsHelper.checkPermission(activity, new String[]{PHONE, STORAGE}, callBack, false);
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsHelper.RequestFragment fragment =
                (PermissionsHelper.RequestFragment) activity.getFragmentManager().findFragmentByTag("light_permission_request");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{STORAGE}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        fragment.onRequestPermissionsResult(0x5EE, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(2, results.size());
        assertEquals("ok", results.get(0));
        assertEquals("failed:" + STORAGE, results.get(1));
        // just denied: not asked again within 48 hours
        assertArrayEquals(new String[]{PHONE},
                PermissionsHelper.checkPermissionDeniedTimeliness(app, new String[]{PHONE, STORAGE}, 48));
    }
}
