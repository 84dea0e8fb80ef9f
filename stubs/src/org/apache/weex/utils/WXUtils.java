// Stand-in for the Weex SDK (org.apache.weex, not served); getJSONObject is this app's fork's.
package org.apache.weex.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WXUtils {
    public static Boolean getBoolean(Object value, Boolean df) {
        if (value == null) {
            return df;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = value.toString().trim();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return df;
    }

    public static String getString(Object value, String df) {
        if (value == null) {
            return df;
        }
        return value instanceof String ? (String) value : value.toString();
    }

    public static JSONObject getJSONObject(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
