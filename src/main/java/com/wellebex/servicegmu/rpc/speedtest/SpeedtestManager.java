/*
 * Runs exactly one speed test per call: the active implementation with the highest priority, with
 * ties going to the one registered first. Only Socket80Test is registered, so the result is -1
 * whenever it reports itself inactive.
 */
package com.wellebex.servicegmu.rpc.speedtest;

import com.wellebex.servicegmu.rpc.speedtest.impl.Socket80Test;

import java.util.ArrayList;
import java.util.List;

/**
 * 测速管理：按优先级依次用启用的测速实现，第一个成功（&gt; -1）的结果为准
 */
public class SpeedtestManager implements ISpeedtest {

    /**
     * 两轮定时测速的最小间隔（毫秒）
     */
    public static long time_interval = 5 * 60 * 1000;

    private final List<BaseSpeedTest> mSpeedTests = new ArrayList<>();

    public SpeedtestManager() {
        mSpeedTests.add(new Socket80Test());
    }

    @Override
    public int speedTest(String ip, String host) {
        BaseSpeedTest best = null;
        for (BaseSpeedTest test : mSpeedTests) {
            if (test.isActivate() && (best == null || test.getPriority() > best.getPriority())) {
                best = test;
            }
        }
        return best == null ? -1 : best.speedTest(ip, host);
    }
}
