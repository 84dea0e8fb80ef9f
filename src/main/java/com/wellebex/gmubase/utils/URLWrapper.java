/*
 * Parses a URL string once at construction and opens an HttpURLConnection to it, setting each
 * option only when its argument is non-null or non-empty so the connection's own defaults stay in
 * place otherwise. The User-Agent is either the caller's string or, when requested, one built from
 * device model, OS version, a device id and screen size. Failures are printed rather than thrown:
 * a bad URL leaves url null, and openConnection then returns null.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Http链接包装类。
 */
public class URLWrapper {
	public URL url;
	
	/**
	 * On a malformed string the exception is only printed and url stays null, so openConnection
	 * returns null instead of throwing.
	 */
	public URLWrapper(String urlStr) {
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得URL链接
	 * 
	 * @return URL
	 */
	public URL getURL(){
		return url;
	}
	
	/**
	 * 打开Http链接。
	 * 
	 * @param requestMethod 设置请求方式（get或post，默认get）
	 * @param connectTimeout 设置连接超时时间（毫秒，默认0不超时）
	 * @param readTimeout 设置读取超时时间（毫秒，默认0不超时）
	 * @param requestPropertyMap 设置请求参数
	 * @param UA 自定义User-Agent
	 * @param isUseDefaultUA 是否使用默认UA
	 * @param isUseCaches 是否使用缓存（如果支持）
	 * @param doOutput 表示URL链接是否用于输出，如果设置true，表示send数据
	 * @param doInput 表示URL链接是否用于输入（接收数据）
	 */
	public HttpURLConnection openConnection(String requestMethod, Integer connectTimeout, Integer readTimeout, Map<String, String> requestPropertyMap, String UA, boolean isUseDefaultUA, Boolean isUseCaches, Boolean doOutput, Boolean doInput) {
		HttpURLConnection conn = null;
		try {
			if(null != url){
				conn = (HttpURLConnection)url.openConnection();
				// A null or empty method leaves HttpURLConnection's default of GET.
				if (!TextUtils.isEmpty(requestMethod)) {
					conn.setRequestMethod(requestMethod);
				}
				if (null != connectTimeout) {
					conn.setConnectTimeout(connectTimeout);
				}
				if (null != readTimeout) {
					conn.setReadTimeout(readTimeout);
				}
				// Entries are set in map iteration order, and a "User-Agent" entry here is
				// replaced below whenever a custom or default UA is applied.
				if (null != requestPropertyMap && requestPropertyMap.size() > 0) {
					Iterator<Map.Entry<String, String>> entries = requestPropertyMap.entrySet().iterator();
					Map.Entry<String, String> entry = null;
					while (entries.hasNext()) {
						entry = entries.next();
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				// A non-empty custom UA wins even when isUseDefaultUA is true.
				if (!TextUtils.isEmpty(UA)) { // 自定义UA
					conn.setRequestProperty("User-Agent", UA);
				} else if (isUseDefaultUA) { // 默认UA
					// Produces e.g. "dev/<model> sys/android sysv/<release> fwv/1.0.0 did/<id>
					// rt/1080*1920 (LightOS/Native)"; the did and rt parts each have their own
					// try, so a failure drops only that part.
					StringBuffer sb = new StringBuffer();
					String model = android.os.Build.MODEL;
					sb.append("dev/" + model);
					sb.append(" sys/android");
					String version = android.os.Build.VERSION.RELEASE;
					sb.append(" sysv/" + version);
					String fwv = "1.0.0";
					sb.append(" fwv/" + fwv);
					try {
						String did = LightRequestHelper.getInstance().getDeviceUUID();
						sb.append(" did/" + did);//公共基础参数 设备号
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						WindowManager windowManager = (WindowManager) HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics metrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(metrics);
						sb.append(" rt/" + metrics.widthPixels + "*" + metrics.heightPixels); //公共基础参数 屏幕分辨率
					} catch (Exception e) {
						e.printStackTrace();
					}
					sb.append(" (LightOS/Native)");
					conn.setRequestProperty("User-Agent", sb.toString());
				}
				
				if (null != isUseCaches) {
					conn.setUseCaches(isUseCaches);
				}
				if (null != doOutput) {
					conn.setDoOutput(doOutput);
				}
				if (null != doInput) {
					conn.setDoInput(doInput);
				}
			}
		} catch (Exception e) {
			// Any failure while opening or configuring discards the connection, so the caller gets
			// null and never a half-configured one.
			e.printStackTrace();
			conn = null;
		}
		return conn;
	}
}
