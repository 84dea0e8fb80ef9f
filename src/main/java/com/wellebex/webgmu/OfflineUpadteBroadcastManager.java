/*
 * Registers one receiver for "OFFLINE_PACK_UPDATE" intents on the app's local broadcast manager
 * and removes it later. registerReceiver must run before unregisterReceiver can detach anything.
 * Unregistering also drops the receiver reference, so any later unregister call does nothing.
 */
package com.wellebex.webgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 离线包更新广播管理
 */

public class OfflineUpadteBroadcastManager {

    private Context mContext;
    private LocalBroadcastManager syncOfflinePackBroadcastManager;
    private BroadcastReceiver mSyncOfflinePackReceiver;


    /**
     * Package-private, so only classes in this package can create the manager.
     */
    OfflineUpadteBroadcastManager(Context context, BroadcastReceiver receiver) {
        mContext = context;
        mSyncOfflinePackReceiver = receiver;
    }

    public void registerReceiver() {
        syncOfflinePackBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OFFLINE_PACK_UPDATE");
        syncOfflinePackBroadcastManager.registerReceiver(mSyncOfflinePackReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        // Guards against unregistering before registerReceiver ever ran, when the manager is still
        // null.
        if (mSyncOfflinePackReceiver != null && syncOfflinePackBroadcastManager != null) {
            syncOfflinePackBroadcastManager.unregisterReceiver(mSyncOfflinePackReceiver);
        }
        mSyncOfflinePackReceiver = null;
    }
}
