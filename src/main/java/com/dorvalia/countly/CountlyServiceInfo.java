/*
 * Holds mutable static endpoint settings: a script SDK address with its query string, plus two
 * URLs that start empty.
 */
package com.dorvalia.countly;

/**
 * 自定义日志参数类
 */

public class CountlyServiceInfo {
    public static String JS_SDK_URL = "https://sdk.analytics.example/nc/countly.js";
    public static String JS_SDK_PARAM = "?debug=false&version=20.0.1";
    public static String URL = "";
    public static String CONFIG_URL = "";
}
