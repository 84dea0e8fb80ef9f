/*
 * Record tagged CountlyInfo.USERINFO, carrying only the shared CountlyBase fields.
 */
package com.dorvalia.countly;

/**
 * 用户信息记录
 */
public class CountlyUser extends CountlyBase {
    public CountlyUser() {
        super(CountlyInfo.USERINFO);
    }
}
