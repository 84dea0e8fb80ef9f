/*
 * Listens for connectivity broadcasts and reads the NetworkInfo carried in the intent. When Wi-Fi
 * becomes connected and a saved offline_url exists, it asks the offline update manager to apply a
 * full pack from that URL. It then notifies each registered callback through onConnect or
 * onDisConnect with the network type name.
 */
package com.wellebex.gmubase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class NetworkWatcherReceiver extends BroadcastReceiver {

	private String TAG = "NetworkWatcher";
	/**
	 * Created on first registration; it stays null, and no callback runs, until
	 * setNetworlStateCallBack is called.
	 */
	private ArrayList<NetWorlStateCallBack> mCallbacks;
	
	public void setNetworlStateCallBack(NetWorlStateCallBack nc){
		if(mCallbacks==null)
			mCallbacks = new ArrayList<NetWorlStateCallBack>();
		
		// contains relies on equals, so registering the same callback again keeps a single entry.
		if(!mCallbacks.contains(nc))
			mCallbacks.add(nc);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Parcelable mObj = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (mObj != null) {
				NetworkInfo.State nState = ((NetworkInfo) mObj).getState();
				String type = ((NetworkInfo) mObj).getTypeName();
				boolean bIsConnected = false;
				// Only CONNECTED counts as connected; CONNECTING, DISCONNECTING and other states
				// are reported through onDisConnect.
				if (nState == NetworkInfo.State.CONNECTED) {
					bIsConnected = true;
				}
				
				LogUtils.d(TAG, "type:" + type +" isConnected:"+bIsConnected);
				// The type name is upper-cased first, so "wifi" and "WIFI" both trigger the
				// offline update.
				if(!TextUtils.isEmpty(type)&&"WIFI".equals(type.toUpperCase())&&bIsConnected)
				{
					String url = SharedPreferencesManager.getStringPreferenceSaveValue("offline_url");
					if(url!=null&&!TextUtils.isEmpty(url)){
						if(GmuManager.getInstance().getOfflineUpdateManager()!=null)
						{
							GmuManager.getInstance().getOfflineUpdateManager().applyFullPack(url);
						}
					}
				}
				
				//回调
				if(mCallbacks!=null){
					// The count is read once, so a callback added during the loop is notified only
					// on the next broadcast.
					int nCallbackNum = mCallbacks.size();
					if(nCallbackNum>0){
						if(bIsConnected)
						{
							for(int i =0;i<nCallbackNum;i++)
							{
								mCallbacks.get(i).onConnect(type);
							}
						}
						else{
							for(int i =0;i<nCallbackNum;i++)
							{
								mCallbacks.get(i).onDisConnect(type);
							}
						}
					}
					
				}
			}
		}

	}

}
