/*
 * Holds one process-wide record of the active network type, read from ConnectivityManager when the
 * instance is first created and again on each Init call. CreateInstance builds the singleton once
 * under a lock, and later calls return it and ignore their context. getInstance returns null until
 * CreateInstance has run.
 */
package com.wellebex.servicegmu.rpc.net.networktype;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * RPC 模块的网络状态：CreateInstance 时和每次网络变化（Init）时读取当前网络类型
 */
public class NetworkManager {
    private static NetworkManager sInstance;

    private final Context mContext;
    private volatile int mNetworkType = -1;

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkManager CreateInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context);
            sInstance.Init();
        }
        return sInstance;
    }

    public static NetworkManager getInstance() {
        return sInstance;
    }

    /**
     * 读取当前网络类型（ConnectivityManager.TYPE_*，无网络为 -1）
     */
    public void Init() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        mNetworkType = info != null && info.isConnected() ? info.getType() : -1;
    }
}
