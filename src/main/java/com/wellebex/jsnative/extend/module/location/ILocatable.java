/*
 * The calls GeolocationModule makes on a location provider. watchPosition returns the id to pass
 * to clearWatch; DefaultLocation returns null when the watch could not start.
 */
package com.wellebex.jsnative.extend.module.location;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

/**
 * A location provider for the geolocation module.
 */
public interface ILocatable {
    void getCurrentPosition(JSCallback successCallback, JSCallback errorCallback, String params);

    String watchPosition(JSCallback successCallback, JSCallback errorCallback, String params);

    void clearWatch(String watchId);

    void setWXSDKInstance(WXSDKInstance instance);

    void destroy();
}
