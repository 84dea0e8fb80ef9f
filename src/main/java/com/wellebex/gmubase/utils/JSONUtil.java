/*
 * Reads a single JSON field as text, either as null when the field is absent or JSON null, or as
 * an empty string in the opt variant.
 */
package com.wellebex.gmubase.utils;

import org.json.JSONObject;

/**
 * JSON field readers.
 */
public class JSONUtil {

    /** Text of the value under key; null when the key is absent or its value is JSON null. */
    public static String toString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // opt(key).toString() gives the text of any value type. Example: the number 5 becomes "5",
        // and a nested object becomes its JSON text.
        return json.opt(key).toString();
    }

    /** Text of the value under key; "" when absent. */
    public static String optString(JSONObject json, String key) {
        String value = toString(json, key);
        return value == null ? "" : value;
    }
}
