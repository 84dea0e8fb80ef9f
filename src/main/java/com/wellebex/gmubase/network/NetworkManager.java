/*
 * Classifies the device's current connection as one of the int codes below by checking Wi-Fi
 * versus mobile, whether the mobile radio counts as fast, and the APN seen through the telephony
 * provider and NetworkInfo extra info. checkNetworkType does the classification, and
 * checkNetworkType2 and checkAndPreferenceSettingNetwork build on its result. Constructing an
 * instance registers a NetworkWatcherReceiver for connectivity broadcasts and makes that object
 * the shared instance. setNetWorkStatWatcher adds callbacks to that receiver, registering a new
 * one if closeNetWorkStatWatcher removed it. The remaining checks query ConnectivityManager
 * directly and return plain booleans.
 */
package com.wellebex.gmubase.network;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

public class NetworkManager {
	public static final String WIFI = "WIFI";
	public static final String MOBILE = "MOBILE";
	public static final String CMWAP = "cmwap";
	public static final String CMNET = "cmnet";
	public static final String NET_3G = "3gnet";
	public static final String UNIWAP = "uniwap";
	public static final String WAP_3G = "3gwap";
	public static final String UNINET = "uninet";
	public static final String CTNET = "ctnet";
	public static final String CTWAP = "ctwap";

	/**
	 * Result codes of checkNetworkType; each code maps to one label in checkNetworkType2, and the
	 * 2G codes are chosen when isFastMobileNetwork returns false.
	 */
	public static final int TYPE_NET_WORK_DISABLED = 0; // 断网
	public static final int TYPE_CM_WAP = 9; // 移动联通wap
	public static final int TYPE_CM_NET = 10; // 移动联通net
	public static final int TYPE_CU_WAP = 13; // cu wap
	public static final int TYPE_CU_NET = 14; // cu net
	public static final int TYPE_CT_WAP = 5; // 电信wap
	public static final int TYPE_CT_NET = 6; // 电信net
	public static final int TYPE_WIFI = 4; // wifi

	public static final int TYPE_CM_WAP_2G = 11; // 移动联通2g wap
	public static final int TYPE_CM_NET_2G = 12; // 移动联通2g net
	public static final int TYPE_CU_WAP_2G = 15; // cu 2g wap
	public static final int TYPE_CU_NET_2G = 16; // cu 2g net
	public static final int TYPE_CT_WAP_2G = 7; // 电信2g wap
	public static final int TYPE_CT_NET_2G = 8; // 电信2g net
	public static final int TYPE_OTHER = 17;

	/**
	 * Content URI of the preferred APN row; checkNetworkType reads its "user" column to detect the
	 * ctwap and ctnet APNs.
	 */
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	private Context mContext;
	private NetworkWatcherReceiver mNetWatcher;

	private static NetworkManager instance = null;

	/**
	 * Creates the instance with HybridCore's context when none exists; the constructor stores
	 * itself in instance, which is why the result of new is not assigned here.
	 */
	public static NetworkManager getInstance() {
		if (instance == null) {
			new NetworkManager(HybridCore.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * Every call replaces the shared instance and registers its own receiver, so each constructed
	 * object has a receiver until closeNetWorkStatWatcher runs on it.
	 */
	public NetworkManager(Context c) {
		this.mContext = c;
		instance = this;
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mNetWatcher = new NetworkWatcherReceiver();
		mContext.registerReceiver(mNetWatcher, intentFilter);
	}

	/**
	 * Registers a new receiver if the previous one was closed, then adds the callback; a callback
	 * already present is not added twice.
	 */
	public void setNetWorkStatWatcher(NetWorlStateCallBack c) {
		if (mNetWatcher == null) {
			IntentFilter intentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			mNetWatcher = new NetworkWatcherReceiver();
			mContext.registerReceiver(mNetWatcher, intentFilter);
		}
		mNetWatcher.setNetworlStateCallBack(c);
	}

	/**
	 * Unregisters and clears the receiver so a later setNetWorkStatWatcher builds a fresh one;
	 * calling it again does nothing.
	 */
	public void closeNetWorkStatWatcher() {
		if (mNetWatcher != null) {
			mContext.unregisterReceiver(mNetWatcher);
			mNetWatcher = null;
		}
	}

	/**
	 * Returns TYPE_NET_WORK_DISABLED when there is no active or available network, TYPE_WIFI for
	 * Wi-Fi, TYPE_OTHER for non-mobile types, and for mobile a carrier code from the APN checks
	 * below.
	 */
	public int checkNetworkType() {
		int netType = TYPE_NET_WORK_DISABLED;

		try {
			ConnectivityManager connMan = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connMan.getActiveNetworkInfo();

			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				int nType = activeNetInfo.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = TYPE_WIFI;
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					boolean isFast = isFastMobileNetwork();
					Cursor cursor = mContext.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					// On an empty cursor, reading a column throws and the catch below returns
					// TYPE_OTHER; the ctwap and ctnet cases return at once, and the result depends
					// on the speed check.
					if (cursor != null) {
						cursor.moveToFirst();
						String user = cursor.getString(cursor
								.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {
							if (user.startsWith(CTWAP)) {
								netType = isFast ? TYPE_CT_WAP : TYPE_CT_WAP_2G;
								return netType;
							} else if (user.startsWith(CTNET)) {
								netType = isFast ? TYPE_CT_NET : TYPE_CT_NET_2G;
								return netType;
							}
						}
						cursor.close();
					}
					// TYPE_OTHER stays the result unless the lower-cased extra info equals one of
					// the known APN names exactly.
					netType = TYPE_OTHER;
					String netMode = activeNetInfo.getExtraInfo();
					Log.i("", "==================netmode:" + netMode);
					if (netMode != null) {
						// 通过apn名称判断是否是联通和移动wap
						netMode = netMode.toLowerCase();
						// Example: extra info "CMNET" on a GPRS radio becomes "cmnet", isFast is
						// false, and the result is TYPE_CM_NET_2G (12).
						if (netMode.equals(CMWAP)) {
							netType = isFast ? TYPE_CM_WAP : TYPE_CM_WAP_2G;
						} else if (netMode.equals(CMNET)) {
							netType = isFast ? TYPE_CM_NET : TYPE_CM_NET_2G;
						} else if (netMode.equals(NET_3G)
								|| netMode.equals(UNINET)) {
							netType = isFast ? TYPE_CU_NET : TYPE_CU_NET_2G;
						} else if (netMode.equals(WAP_3G)
								|| netMode.equals(UNIWAP)) {
							netType = isFast ? TYPE_CU_WAP : TYPE_CU_WAP_2G;
						}
					}
				} else {
					netType = TYPE_OTHER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing service or an unreadable APN table, is reported as
			// TYPE_OTHER, not as disconnected.
			netType = TYPE_OTHER;
		}
		return netType;
	}

	/**
	 * True only for the EVDO 0/A/B, UMTS, HSDPA, HSPA and HSUPA cases; GPRS, EDGE, 1xRTT and every
	 * radio type not listed here give false.
	 */
	private boolean isFastMobileNetwork() {
		boolean is3G = false;

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			is3G = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			is3G = true;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			is3G = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			is3G = false;
			break;
		default:
			break;
		}
		return is3G;
	}

	/**
	 * 0 prefers mobile, 1 prefers Wi-Fi; any other value changes nothing.
	 */
	public void setPreferredNetwork(int netType) {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (netType == 0) {
			connMgr.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
		} else if (netType == 1) {
			connMgr.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		}
	}

	/**
	 * Returns true for Wi-Fi or any carrier code, false when disconnected or TYPE_OTHER; "g2g3"
	 * sets the mobile preference only on mobile, and "wifi" sets the Wi-Fi preference only on
	 * Wi-Fi.
	 */
	public boolean checkAndPreferenceSettingNetwork(String pre) {
		boolean flag = false;
		boolean hasSettignPre = false;

		int netType = checkNetworkType();
		switch (netType) {
		case NetworkManager.TYPE_CM_WAP:
		case NetworkManager.TYPE_CM_WAP_2G:
		case NetworkManager.TYPE_CM_NET:
		case NetworkManager.TYPE_CM_NET_2G:
		case NetworkManager.TYPE_CT_WAP_2G:
		case NetworkManager.TYPE_CT_WAP:
		case NetworkManager.TYPE_CT_NET_2G:
		case NetworkManager.TYPE_CT_NET:
		case NetworkManager.TYPE_CU_WAP:
		case NetworkManager.TYPE_CU_WAP_2G:
		case NetworkManager.TYPE_CU_NET:
		case NetworkManager.TYPE_CU_NET_2G:
			flag = true;
			if (!TextUtils.isEmpty(pre) && "g2g3".equals(pre)) {
				setPreferredNetwork(0);
				hasSettignPre = true;
			}
			break;

		case NetworkManager.TYPE_WIFI:
			flag = true;
			if (!TextUtils.isEmpty(pre) && "wifi".equals(pre)) {
				setPreferredNetwork(1);
				hasSettignPre = true;
			}
			break;

		case NetworkManager.TYPE_NET_WORK_DISABLED:
			flag = false;
			break;
		default:
			break;
		}
		// "wifi_g2g3" always sets a preference: Wi-Fi when on Wi-Fi, otherwise mobile, even when
		// there is no connection or the type is TYPE_OTHER.
		if (!hasSettignPre && !TextUtils.isEmpty(pre) && "wifi_g2g3".equals(pre)) {
			if(netType == NetworkManager.TYPE_WIFI){
				setPreferredNetwork(1);
			}else{
				setPreferredNetwork(0);
			}
		} 
		return flag;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return true:可用。 false：不可用
	 */
	public boolean isNetworkAvailable() {
		// True as soon as any network interface is CONNECTED, not only the active one; false when
		// the service or the interface list is missing.
		if (mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
			return false;
		}
		NetworkInfo info[] = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Turns the code from checkNetworkType into a text label and logs it, e.g. TYPE_CU_NET_2G
	 * gives "cunet_2g".
	 */
	public String checkNetworkType2() {
		int netType = checkNetworkType();
		String tel = "";
		switch (netType) {
		case NetworkManager.TYPE_CM_WAP:
			tel = "cmwap";
			LogUtils.i("NetType", "================cmwap");
			break;
		case NetworkManager.TYPE_CM_NET:
			tel = "cmnet";
			LogUtils.i("NetType", "================cmnet");
			break;
		case NetworkManager.TYPE_CM_WAP_2G:
			tel = "cmwap_2g";
			LogUtils.i("NetType", "================cmwap_2g");
			break;
		case NetworkManager.TYPE_CM_NET_2G:
			tel = "cmnet_2g";
			LogUtils.i("NetType", "================cmnet_2g");
			break;
		case NetworkManager.TYPE_WIFI:
			LogUtils.i("NetType", "================wifi");
			tel = "wifi";
			break;
		case NetworkManager.TYPE_CU_NET_2G:
			tel = "cunet_2g";
			LogUtils.i("NetType", "================cunet_2g");
			break;
		case NetworkManager.TYPE_CU_NET:
			tel = "cunet";
			LogUtils.i("NetType", "================cunet");
			break;
		case NetworkManager.TYPE_CU_WAP_2G:
			tel = "cuwap_2g";
			LogUtils.i("NetType", "================cuwap_2g");
			break;
		case NetworkManager.TYPE_CU_WAP:
			tel = "cuwap";
			LogUtils.i("NetType", "================cuwap");
			break;
		case NetworkManager.TYPE_CT_WAP_2G:
			LogUtils.i("NetType", "================ctwap_2g");
			tel = "ctwap_2g";
			break;
		case NetworkManager.TYPE_CT_WAP:
			LogUtils.i("NetType", "================ctwap");
			tel = "ctwap";
			break;
		case NetworkManager.TYPE_CT_NET_2G:
			LogUtils.i("NetType", "================ctnet_2g");
			tel = "ctnet_2g";
			break;
		case NetworkManager.TYPE_CT_NET:
			LogUtils.i("NetType", "================ctnet");
			tel = "ctnet";
			break;
		case NetworkManager.TYPE_OTHER:
			tel = "other";
			LogUtils.i("NetType", "================other");
			break;
		case NetworkManager.TYPE_NET_WORK_DISABLED:
			LogUtils.i("NetType", "================no network");
			tel = "no network";
			break;
		// checkNetworkType only returns the codes above, so the empty string stays only for values
		// outside that set.
		default:
			break;
		}
		return tel;
	}

	/**
	 * 检查WiFi是否连接
	 * 
	 * @return true:已连接 false:未连接
	 */
	public boolean isWiFiConnected() {
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity == null) {
			return false;
		}
		NetworkInfo info[] = mConnectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// Matches the type name exactly "WIFI" and requires isConnected, so an interface
				// that is still connecting does not count.
				if (info[i].getTypeName().equals(WIFI)
						&& info[i].isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {


		// Uses the application context and checks only the active network's isAvailable, not
		// whether it is connected.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager
				.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}

		return false;
	}

	/**
	 * Uses the passed context rather than mContext and checks only the active network's type, so
	 * it does not require the connection to be up.
	 */
	public boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

}
