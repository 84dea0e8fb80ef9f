/*
 * Record tagged CountlyInfo.RUNTIME, carrying only the shared CountlyBase fields.
 */
package com.dorvalia.countly;

/**
 * App打开/关闭记录
 */
public class CountlyRuntime extends CountlyBase {
    public CountlyRuntime() {
        super(CountlyInfo.RUNTIME);
    }
}
