/*
 * Five log levels, from VERBOSE to ERROR, each carrying its own name as a string.
 */
package com.wellebex.gmubase.utils;

/**
 * Log levels handed to LogUtils.LogWatcher by name.
 */
public enum LogLevel {
    VERBOSE("VERBOSE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR");

    private final String name;

    LogLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
