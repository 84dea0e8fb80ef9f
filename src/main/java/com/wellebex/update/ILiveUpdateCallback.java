package com.wellebex.update;

/**
 * 应用升级（live update）结果回调
 */
public interface ILiveUpdateCallback {
    /**
     * 升级检查结束：LiveUpdateManager.OK 或 LiveUpdateManager.UPDATE_FAILED
     */
    void onLiveUpdateResult(int resultCode);

    /**
     * 返回 true 表示由调用方自行弹出升级对话框
     */
    boolean customLiveUpdateDialog(UpdateInfo updateInfo);
}
