/*
 * Record tagged CountlyInfo.PAGE, carrying only the shared CountlyBase fields.
 */
package com.dorvalia.countly;

/**
 * 页面打开/关闭记录
 */
public class CountlyPage extends CountlyBase {
    public CountlyPage() {
        super(CountlyInfo.PAGE);
    }
}
