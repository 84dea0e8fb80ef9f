/*
 * Forwards a page's geolocation calls to a single ILocatable. The provider is created on first use
 * and given the current instance before every call. destroy releases that provider and clears the
 * field, so a later call creates a fresh one from LocationFactory.
 */
package com.wellebex.jsnative.extend.module;

import com.wellebex.jsnative.extend.module.location.ILocatable;
import com.wellebex.jsnative.extend.module.location.LocationFactory;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXModule;

/**
 * The "geolocation" module: position requests go to the provider from LocationFactory.
 */
public class GeolocationModule extends WXModule implements Destroyable {
    private ILocatable mILocatable;

    private ILocatable locatable() {
        if (mILocatable == null) {
            mILocatable = LocationFactory.getLocationProvider(mWXSDKInstance);
        }
        // Set on every call, not only at creation, so the provider always uses the module's
        // current instance.
        mILocatable.setWXSDKInstance(mWXSDKInstance);
        return mILocatable;
    }

    @JSMethod
    public void getCurrentPosition(JSCallback successCallback, JSCallback errorCallback, String params) {
        locatable().getCurrentPosition(successCallback, errorCallback, params);
    }

    @JSMethod
    public void watchPosition(JSCallback successCallback, JSCallback errorCallback, String params) {
        locatable().watchPosition(successCallback, errorCallback, params);
    }

    @JSMethod
    public void clearWatch(String watchId) {
        locatable().clearWatch(watchId);
    }

    @Override
    public void destroy() {
        if (mILocatable != null) {
            mILocatable.destroy();
            mILocatable = null;
        }
    }
}
