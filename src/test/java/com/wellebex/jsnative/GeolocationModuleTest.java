/*
 * Calls the geolocation module's getCurrentPosition through WeexTestSupport.call, with separate
 * recorders for the success and error callbacks. In the first test, fine-location permission is
 * granted and GPS is enabled. A fix simulated on the shadow LocationManager must then reach only
 * the success callback, with its coordinates under coords. In the second test, both location
 * permissions are denied, and only the error callback may fire, with errorCode 90001.
 */
package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.wellebex.jsnative.extend.module.GeolocationModule;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeolocationModuleTest {

    @Test
    public void currentPositionComesFromTheLocationManager() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix below is for the GPS provider, which is enabled here.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
        WXSDKInstance instance = new WXSDKInstance(activity);
        WeexTestSupport.Recorder ok = new WeexTestSupport.Recorder();
        WeexTestSupport.Recorder err = new WeexTestSupport.Recorder();

        // The request is sent before any fix exists, so the module has to be listening when the
        // fix arrives.
        WeexTestSupport.call(instance.getInstanceId(), "geolocation", "getCurrentPosition", ok, err, "{}");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        // Runs the location callback on the main looper before the asserts.
        ShadowLooper.idleMainLooper();

        // A single fix must give exactly one success answer.
        assertEquals(1, ok.results.size());
        Map<?, ?> coords = (Map<?, ?>) ((Map<?, ?>) ok.last()).get("coords");
        // The coordinates are compared as doubles with a tolerance of 1e-9.
        assertEquals(31.23, (Double) coords.get("latitude"), 1e-9);
        assertEquals(121.47, (Double) coords.get("longitude"), 1e-9);
        assertEquals(0, err.results.size());
    }

    @Test
    public void withoutPermissionTheErrorCallbackIsTold() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
        WXSDKInstance instance = new WXSDKInstance(activity);
        WeexTestSupport.Recorder ok = new WeexTestSupport.Recorder();
        WeexTestSupport.Recorder err = new WeexTestSupport.Recorder();

        // No fix is simulated and nothing is idled, so the error answer has to come from the call
        // itself.
        WeexTestSupport.call(instance.getInstanceId(), "geolocation", "getCurrentPosition", ok, err, "{}");

        assertEquals(90001, ((Map<?, ?>) err.last()).get("errorCode"));
        assertEquals(0, ok.results.size());
    }
}
