/*
 * Has only one method, so a lambda can implement it.
 */
package com.wellebex.update;

/**
 * 离线包更新结果回调：domain 为离线包虚拟域名，result 为更新结果
 */
public interface IOfflinePackUpdateCallback {
    void onOfflinePackUpdateResult(String domain, int result);
}
