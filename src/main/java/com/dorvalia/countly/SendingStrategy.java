/*
 * Settings that NetworksCountlyService reads each round. getNetwork decides whether WIFE_ONLY
 * limits sending to Wi-Fi, and getTimeInterval gives the delay between rounds in seconds.
 */
package com.dorvalia.countly;

/**
 * 发送策略：网络类型、发送间隔（秒）与生命周期。网络类型为 null 时按 WHOLE_NETWORK 处理。
 */
public class SendingStrategy {
    private final NetworksCountly.SendingStrategyEnum network;
    private final int timeInterval;

    public SendingStrategy(NetworksCountly.SendingStrategyEnum network, int timeInterval,
                           NetworksCountly.SendingStrategyEnum lifecycle) {
        this.network = network == null ? NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK : network;
        // Stored as given; the service raises any value below 1 to one second.
        this.timeInterval = timeInterval;
    }

    public NetworksCountly.SendingStrategyEnum getNetwork() {
        return network;
    }

    public int getTimeInterval() {
        return timeInterval;
    }
}
