/*
 * Record tagged CountlyInfo.CLIENT; it adds no fields to CountlyBase.
 */
package com.dorvalia.countly;

/**
 * 新会话的客户端记录
 */
public class CountlyClient extends CountlyBase {
    public CountlyClient() {
        super(CountlyInfo.CLIENT);
    }
}
