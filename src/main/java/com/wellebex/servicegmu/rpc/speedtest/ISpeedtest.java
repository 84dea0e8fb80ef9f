/*
 * One operation measuring how quickly ip can be reached for host.
 */
package com.wellebex.servicegmu.rpc.speedtest;

/**
 * 测速：返回到 ip 的耗时（毫秒），失败为 -1
 */
public interface ISpeedtest {
    int speedTest(String ip, String host);
}
