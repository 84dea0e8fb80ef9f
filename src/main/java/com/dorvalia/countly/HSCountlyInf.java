/*
 * Switches on automatic tracking, either for the listed event types or with no list given.
 */
package com.dorvalia.countly;

import java.util.List;

/**
 * 自动埋点接口，由 NetworksCountly 实现
 */
public interface HSCountlyInf {
    void enableAutoCountly(List<AutoCountlyEventTypeEnum> eventTypeList);

    void enableAutoCountly();
}
