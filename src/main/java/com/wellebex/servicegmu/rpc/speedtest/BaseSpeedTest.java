/*
 * Adds the priority and on/off switch that SpeedtestManager uses to choose among speed tests.
 */
package com.wellebex.servicegmu.rpc.speedtest;

/**
 * 测速实现的基类；SpeedtestManager 选用启用的、优先级最高的实现
 */
public abstract class BaseSpeedTest implements ISpeedtest {
    public abstract int getPriority();

    public abstract boolean isActivate();

    @Override
    public abstract int speedTest(String ip, String host);
}
