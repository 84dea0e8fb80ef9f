/*
 * Registers a given receiver with the app-local broadcast manager for the "OFFLINE_PACK_UPDATE"
 * action and removes it again.
 */
package com.wellebex.jsnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class OfflineUpadteBroadcastManager {
    private LocalBroadcastManager syncOfflinePackBroadcastManager;
    private Context mContext;
    private BroadcastReceiver mSyncOfflinePackReceiver;

    OfflineUpadteBroadcastManager (Context context, BroadcastReceiver receiver) {
        mContext = context;
        mSyncOfflinePackReceiver = receiver;
    }

    /**
     * Must run before unregisterReceiver has any effect; each call registers the same receiver
     * again.
     */
    public void registerReceiver() {
        syncOfflinePackBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OFFLINE_PACK_UPDATE");
        syncOfflinePackBroadcastManager.registerReceiver(mSyncOfflinePackReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        // Skips unregistering when registerReceiver was never called.
        if(syncOfflinePackBroadcastManager != null) {
            syncOfflinePackBroadcastManager.unregisterReceiver(mSyncOfflinePackReceiver);
        }
    }
}
