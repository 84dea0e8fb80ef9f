/*
 * Each request checks permission and picks a provider, GPS if enabled and otherwise network. It
 * then registers a LocationListener that is called back on the main looper. A single request
 * removes its listener on the first fix, or when its timeout runnable fires first; the timeout is
 * posted to mHandler with the listener as token. A watch stays registered in mWatches under a
 * rising string id until clearWatch or destroy removes it, and reports every fix through
 * invokeAndKeepAlive.
 */
package com.wellebex.jsnative.extend.module.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

/**
 * Location through the system LocationManager (GPS, then network). Results are
 * {coords:{latitude, longitude, accuracy, altitude, heading, speed}, errorCode:90000, errorMsg:"SUCCESS"}
 * (plus watchId for watches); failures go to the error callback with errorCode 90001 (no permission),
 * 90002 (no provider) or 90003 (time out, params "timeout" in ms, default 10000).
 */
public class DefaultLocation implements ILocatable {
    private static final int SUCCESS = 90000;
    private static final int NO_PERMISSION = 90001;
    private static final int NO_PROVIDER = 90002;
    private static final int TIME_OUT = 90003;
    /**
     * Static, so watch ids are unique across all instances; they start at 1.
     */
    private static final AtomicInteger WATCH_IDS = new AtomicInteger(1);

    private WXSDKInstance mWXSDKInstance;
    /**
     * The timeouts run on the main looper, the same thread as the location callbacks, so done and
     * removeUpdates are touched from one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps watch id to listener, for clearWatch and destroy.
     */
    private final Map<String, LocationListener> mWatches = new HashMap<>();

    public DefaultLocation(WXSDKInstance instance) {
        mWXSDKInstance = instance;
    }

    @Override
    public void setWXSDKInstance(WXSDKInstance instance) {
        mWXSDKInstance = instance;
    }

    @Override
    public void getCurrentPosition(final JSCallback successCallback, final JSCallback errorCallback, String params) {
        final LocationManager manager = locationManager();
        String provider = provider(manager, errorCallback);
        if (provider == null) {
            return;
        }
        final LocationListener listener = new SimpleListener() {
            // Ignores any fix after the first, so success is reported once.
            boolean done;

            @Override
            public void onLocationChanged(Location location) {
                if (done) {
                    return;
                }
                done = true;
                manager.removeUpdates(this);
                // Cancels this request's timeout, which was posted with this listener as its
                // token.
                mHandler.removeCallbacksAndMessages(this);
                successCallback.invoke(result(location, null));
            }
        };
        try {
            // minTime 0 and minDistance 0 ask for every update, delivered on the main thread.
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            error(errorCallback, NO_PERMISSION, "NO PERMISSION", false);
            return;
        }
        // Using the listener as token lets onLocationChanged cancel exactly this timeout. For
        // example, params {"timeout":5000} fire it 5 seconds after the request.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(listener);
                error(errorCallback, TIME_OUT, "LOCATION_TIME_OUT", false);
            }
        }, listener, android.os.SystemClock.uptimeMillis() + timeout(params));
    }

    @Override
    public String watchPosition(final JSCallback successCallback, final JSCallback errorCallback, String params) {
        LocationManager manager = locationManager();
        String provider = provider(manager, errorCallback);
        if (provider == null) {
            return null;
        }
        // getAndIncrement gives 1, 2, 3 and so on.
        final String watchId = String.valueOf(WATCH_IDS.getAndIncrement());
        LocationListener listener = new SimpleListener() {
            @Override
            public void onLocationChanged(Location location) {
                // invokeAndKeepAlive keeps the success callback usable for later fixes.
                successCallback.invokeAndKeepAlive(result(location, watchId));
            }
        };
        try {
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            error(errorCallback, NO_PERMISSION, "NO PERMISSION", false);
            return null;
        }
        // Stored only after requestLocationUpdates succeeded.
        mWatches.put(watchId, listener);
        return watchId;
    }

    @Override
    public void clearWatch(String watchId) {
        // Unknown or already cleared ids are ignored.
        LocationListener listener = mWatches.remove(watchId);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
    }

    @Override
    public void destroy() {
        LocationManager manager = locationManager();
        for (LocationListener listener : mWatches.values()) {
            manager.removeUpdates(listener);
        }
        mWatches.clear();
        // A null token removes every pending timeout posted by this object.
        mHandler.removeCallbacksAndMessages(null);
    }

    private LocationManager locationManager() {
        // Reads the current instance's context on each call, so setWXSDKInstance takes effect on
        // the next call.
        return (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The provider to ask, or null after the error callback was told why there is none.
     */
    private String provider(LocationManager manager, JSCallback errorCallback) {
        Context context = mWXSDKInstance.getContext();
        // Either fine or coarse permission is enough; NO_PERMISSION is sent only when both are
        // missing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            error(errorCallback, NO_PERMISSION, "NO PERMISSION", false);
            return null;
        }
        // A null manager is reported as no provider.
        if (manager != null) {
            // GPS is chosen whenever it is enabled, even if network is enabled too.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return LocationManager.GPS_PROVIDER;
            }
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
        }
        error(errorCallback, NO_PROVIDER, "NO PROVIDER", false);
        return null;
    }

    private static long timeout(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = JSON.parseObject(params);
                // Only a present key overrides the 10000 ms default; params that fail to parse are
                // logged and fall back to it.
                if (json != null && json.containsKey("timeout")) {
                    return json.getLongValue("timeout");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 10000;
    }

    private static Map<String, Object> result(Location location, String watchId) {
        Map<String, Object> coords = new HashMap<>();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        coords.put("accuracy", location.getAccuracy());
        coords.put("altitude", location.getAltitude());
        // The bearing is reported under the name heading.
        coords.put("heading", location.getBearing());
        coords.put("speed", location.getSpeed());
        Map<String, Object> result = new HashMap<>();
        result.put("coords", coords);
        // Success also carries errorCode and errorMsg, the same fields as an error reply.
        result.put("errorCode", SUCCESS);
        result.put("errorMsg", "SUCCESS");
        if (watchId != null) {
            result.put("watchId", watchId);
        }
        return result;
    }

    private static void error(JSCallback callback, int code, String msg, boolean keepAlive) {
        if (callback == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("errorCode", code);
        result.put("errorMsg", msg);
        // Every caller here passes false, so each error reply is the callback's last.
        if (keepAlive) {
            callback.invokeAndKeepAlive(result);
        } else {
            callback.invoke(result);
        }
    }

    /**
     * Empty status callbacks, so each listener only implements onLocationChanged.
     */
    private abstract static class SimpleListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
