/*
 * Kinds of automatic tracking that enableAutoCountly can be asked to switch on.
 */
package com.dorvalia.countly;

/**
 * 自动埋点的事件种类：页面（Activity/Fragment 打开）与控件点击
 */
public enum AutoCountlyEventTypeEnum {
    PAGE,
    CLICK
}
