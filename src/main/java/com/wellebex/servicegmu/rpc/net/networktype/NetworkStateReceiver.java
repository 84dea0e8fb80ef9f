/*
 * Listens for connectivity-change broadcasts and, when an active network exists, re-initialises
 * the network manager and then passes the current network info to the DNS manager. The receiver
 * does nothing until register is called with a context.
 */
package com.wellebex.servicegmu.rpc.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellebex.servicegmu.rpc.dns.DnsManager;

public class NetworkStateReceiver extends BroadcastReceiver {
    public String TAG = "RpcSDK";
    @Override
    public void onReceive(Context context, Intent intent) {

        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

            NetworkInfo mNetworkInfo = getActiveNetwork(context);
            // A null NetworkInfo means there is no active network, so losing connectivity triggers
            // no refresh; both singletons must also exist.
            if (mNetworkInfo != null && NetworkManager.getInstance()!=null) {
                NetworkManager.getInstance().Init();

                //通知DNS
                if (DnsManager.getInstance()!=null){
                    DnsManager.getInstance().onNetworkStatusChanged(mNetworkInfo);

                }
            }

        }
    }

    /**
     * Returns null when the context is null, the connectivity service is unavailable, or no
     * network is active.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        NetworkInfo networkInfo = null;

        if (context != null) {
            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mConnMgr != null) {
                networkInfo = mConnMgr.getActiveNetworkInfo();
            }
        }
        return networkInfo;
    }

    /**
     * 注册NetworkStateChangeReceiver broadcast receiver
     * @param context
     */
    public static void register(Context context) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call registers a new instance, so calling it twice delivers every broadcast twice.
        context.registerReceiver(new NetworkStateReceiver(), mFilter);
    }
}
