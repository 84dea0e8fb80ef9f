/*
 * Record tagged CountlyInfo.INCIDENT until setType replaces the tag.
 */
package com.dorvalia.countly;

/**
 * 自定义事件记录
 */
public class CountlyEvent extends CountlyBase {
    public CountlyEvent() {
        super(CountlyInfo.INCIDENT);
    }

    /**
     * Null becomes "", not the INCIDENT default.
     */
    public void setType(String type) {
        this.type = type == null ? "" : type;
    }
}
