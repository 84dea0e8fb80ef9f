package com.secidea.helper;

/**
 * Stand-in for the protection runtime of the commercial app-hardening SDK (com.secidea.helper, not served).
 * The real a(Class, int) registers the native bodies of the given class from the "secidea-native" library;
 * this stand-in registers nothing, so those native methods stay without a body.
 */
public class NativeHelper {
    public static void a(Class<?> clazz, int type) {
    }
}
