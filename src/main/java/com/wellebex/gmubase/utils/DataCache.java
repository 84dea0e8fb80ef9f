/*
 * Keeps runtime values in two static maps that last as long as the process: a flat app-wide map,
 * and a map of named sets where each set is its own key/value map. Every method is static
 * synchronized, so all callers share one class lock and see each other's writes.
 */
package com.wellebex.gmubase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-memory store for runtime data: app-wide key/values and named data sets. Nothing is
 * persisted.
 */
public class DataCache {

    private static final Map<String, Object> sAppData = new HashMap<String, Object>();
    /**
     * Maps a set name to its own map. An inner map exists only after the first write into that
     * set.
     */
    private static final Map<String, Map<String, Object>> sDataSets = new HashMap<String, Map<String, Object>>();

    public static synchronized Object readAppDataForKey(String key) {
        return sAppData.get(key);
    }

    public static synchronized void writeAppDataForKey(String key, Object value) {
        sAppData.put(key, value);
    }

    public static synchronized Object readDataSetWithSet(String setName, String key) {
        Map<String, Object> set = sDataSets.get(setName);
        // A missing set and a stored null both read as null.
        return set == null ? null : set.get(key);
    }

    public static synchronized void writeDataSet(String setName, String key, Object value) {
        Map<String, Object> set = sDataSets.get(setName);
        if (set == null) {
            set = new HashMap<String, Object>();
            sDataSets.put(setName, set);
        }
        set.put(key, value);
    }

    public static synchronized void removeDataSet(String setName) {
        // Drops the whole set with all its keys, so later reads of that set return null.
        sDataSets.remove(setName);
    }
}
