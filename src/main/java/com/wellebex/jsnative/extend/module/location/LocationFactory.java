/*
 * Creates the location provider for a Weex instance, always a new DefaultLocation bound to it.
 */
package com.wellebex.jsnative.extend.module.location;

import org.apache.weex.WXSDKInstance;

public class LocationFactory {

    //目前没有其他provider的情况下，先返回DefaultLocation的实例
    public static ILocatable getLocationProvider(WXSDKInstance context) {
        return new DefaultLocation(context);
    }
}
