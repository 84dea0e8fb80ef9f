/*
 * Installs itself as the process-wide handler for uncaught exceptions. When a thread dies, it
 * writes a JSON crash record and the plain stack trace to files keyed by the same crash time, then
 * passes the exception on to the handler that was installed before it. Device and app values are
 * read once in the constructor and cached in fields, while per-crash values and the user identity
 * are refreshed on each record, with overrides from NetworksCountly's map winning over detected
 * values. The public fomatCrashInfo overloads reuse those cached fields to build records for other
 * crash types without a Throwable. getInstance must come before init, which chains the handlers.
 */
package com.dorvalia.countly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();
	private static final String CHARSET = "UTF-8";

	private static CrashHandler sInstance;

	/**
	 * Cached across calls: the constructor fills the device and app values, and each record build
	 * may overwrite CrashTime, UDID, FWVersion, IMEI, UserName and UserID, so later records start
	 * from those values.
	 */
	@SuppressWarnings("unused")
	private String SysInfo, AppVersion, AppName, AppID, CrashTime, BuildNo,Channel, Model, Brand, startTime, CPU, Platform, UserID, UserName, FWVersion,UDID,IMEI;
	private JSONArray Components;
	private JSONObject jsonObject;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultCrashHandler;


	private CrashHandler(Context context) {
		mContext = context.getApplicationContext();
		UserName = ToolUtil.getStringConfig(mContext, "user.nickname");
		UserID = ToolUtil.getStringConfig(mContext, "user.uid");
		Platform = "android";
		BuildNo = ToolUtil.getVersionCode(mContext);
		SharedPreferences sp = mContext.getSharedPreferences("ubas", Context.MODE_PRIVATE);
		startTime = sp.getString("startTime", "");
		Model = ToolUtil.getSystemModel();
		Brand = ToolUtil.getBrand();
		SysInfo = ToolUtil.getSystemVersion();
		AppVersion = ToolUtil.getVersionName(mContext);
		AppID = mContext.getPackageName();
		CPU = ToolUtil.getCpuName();
		Channel =TextUtils.isEmpty(CountlyInfo.channel) ? "default" : CountlyInfo.channel;
	}

	/**
	 * Returns null for a null context; otherwise the first context creates the single instance and
	 * contexts passed later are ignored.
	 */
	public static CrashHandler getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (sInstance == null) {
			sInstance = new CrashHandler(context);
		}
		return sInstance;
	}

	/**
	 * Keeps the handler that was installed before, so uncaughtException can hand the crash on to
	 * it after writing the files.
	 */
	public void init() {
		if (mContext == null) {
			return;
		}
		mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any exception thrown while handling a crash is swallowed, so the crash itself still
		// reaches the previous handler.
		try {
			ex.printStackTrace();
			handleException(ex);
		} catch (Exception e) {}

		// Delegating afterwards lets the previous handler still act on the crash once both files
		// are written.
		if (null != mDefaultCrashHandler && null != ex) {
			mDefaultCrashHandler.uncaughtException(thread, ex);
		}

	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// fomatCrashInfo must run first because it sets CrashTime, which keys both the JSON file
		// and the stack trace file below, so the two files of one crash share a name.
		final JSONObject crashInfo = fomatCrashInfo(ex);
		ToolUtil.saveLogFile2Internal(mContext, CrashTime,crashInfo);
		
		// 收集log 信息
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);

		String dump = info.toString();
		printWriter.close();
		ToolUtil.saveLogFile(mContext, CrashTime,dump);

		return true;
	}

	@SuppressLint("MissingPermission")
	private JSONObject fomatCrashInfo(Throwable ex) {
		// A new object replaces the field on every crash, so the returned record shares nothing
		// with an earlier one.
		jsonObject = new JSONObject();
		CrashTime = "" + System.currentTimeMillis();
		AppName = ToolUtil.getAppName(mContext);
		Components = ToolUtil.getComponentsJSArray(mContext);
		UDID = ToolUtil.getDeviceId(mContext).replace("-", "");
		FWVersion = ToolUtil.getFWVersion();
		IMEI = ToolUtil.getIMEI(mContext);

		// 其他来源更新UDID,FWVersion，为空时保留原值
		if(NetworksCountly.getMap().containsKey("UDID")) {
			// A map entry UDID="" keeps the detected id, while UDID="abc" replaces it; without the
			// key, the detected value stands.
			String customUDID = NetworksCountly.getMap().get("UDID");
			if(TextUtils.isEmpty(customUDID)){
				customUDID = UDID;
			}
			UDID = customUDID;
		}

		if(NetworksCountly.getMap().containsKey("FWVersion")) {
			String customFWVersion = NetworksCountly.getMap().get("FWVersion");
			if(TextUtils.isEmpty(customFWVersion)){
				customFWVersion = FWVersion;
			}
			FWVersion = customFWVersion;
		}

		try {
			jsonObject.put("crashType", "NATIVE_CRASH");
			// Integer.parseInt of an empty or non-numeric BuildNo throws and is caught below, so
			// every key after it is missing from the returned object. An empty startTime is
			// left out.
			jsonObject.put("buildNo", Integer.parseInt(BuildNo));
			jsonObject.put("appName", AppName);
			jsonObject.put("model", Model);
			jsonObject.put("brand", Brand);
			jsonObject.put("sysInfo", SysInfo);
			if (!TextUtils.isEmpty(startTime)) {
				jsonObject.put("startTime", Long.parseLong(startTime));
			}
			jsonObject.put("crashTime", Long.parseLong(CrashTime));
			jsonObject.put("appVersion", AppVersion);
			jsonObject.put("appId", AppID);
			jsonObject.put("fwVersion", FWVersion);
			jsonObject.put("components", Components);
			jsonObject.put("udid", UDID);
			jsonObject.put("cpu", CPU);
			jsonObject.put("imei", IMEI);
			jsonObject.put("channel", Channel);
			jsonObject.put("platform", Platform);
			jsonObject.put("type", "crash");

			//用户名，每次取不同来源
			if (NetworksCountly.getMap().containsKey("UserName")) {
				UserName = NetworksCountly.getMap().get("UserName");
			}
			if(TextUtils.isEmpty(UserName)) {
				UserName = ToolUtil.getStringConfig(mContext, "user.nickname");
			}
			jsonObject.put("userName", UserName);

			//用户ID，每次取不同来源
			if (NetworksCountly.getMap().containsKey("UserID")) {
				UserID = NetworksCountly.getMap().get("UserID");
			}
			if(TextUtils.isEmpty(UserID)) {
				UserID = ToolUtil.getStringConfig(mContext, "user.uid");
			}
			jsonObject.put("userId", UserID);
			jsonObject.put("crashFile", "");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Builds the same record as the two-argument overload and then sets type; this put still runs
	 * if the inner build stopped early on a parse error, so type is present even then.
	 */
	public JSONObject fomatCrashInfo(String type, String crashType, String crashTime) {
		final JSONObject crashInfo = fomatCrashInfo(crashType, crashTime);

		try{
			crashInfo.put("type", type);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return crashInfo;
	}

	/**
	 * Fills AppName, Components, UDID, FWVersion and IMEI only when an earlier call left them
	 * empty, so after a crash record the values from that crash are reused rather than read again.
	 * Unlike the Throwable version, it adds no crashFile or type key.
	 */
	@SuppressLint("MissingPermission")
	public JSONObject fomatCrashInfo(String crashType, String crashTime) {
		AppName = !TextUtils.isEmpty(AppName)?AppName:ToolUtil.getAppName(mContext);
		Components = Components!=null?Components:ToolUtil.getComponentsJSArray(mContext);
		UDID = !TextUtils.isEmpty(UDID) ? UDID : ToolUtil.getDeviceId(mContext).replace("-", "");
		FWVersion = !TextUtils.isEmpty(FWVersion) ? FWVersion : ToolUtil.getFWVersion();
		IMEI = !TextUtils.isEmpty(IMEI) ? IMEI : ToolUtil.getIMEI(mContext);

		JSONObject crashInfo = new JSONObject();

		// 其他来源更新UDID,FWVersion，为空时保留原值
		if(NetworksCountly.getMap().containsKey("UDID")) {
			String customUDID = NetworksCountly.getMap().get("UDID");
			if(TextUtils.isEmpty(customUDID)){
				customUDID = UDID;
			}
			UDID = customUDID;
		}

		if(NetworksCountly.getMap().containsKey("FWVersion")) {
			String customFWVersion = NetworksCountly.getMap().get("FWVersion");
			if(TextUtils.isEmpty(customFWVersion)){
				customFWVersion = FWVersion;
			}
			FWVersion = customFWVersion;
		}

		try {
			crashInfo.put("crashType", crashType);
			crashInfo.put("buildNo", Integer.parseInt(BuildNo));
			crashInfo.put("appName", AppName);
			crashInfo.put("model", Model);
			crashInfo.put("brand", Brand);
			crashInfo.put("sysInfo", SysInfo);
			if (!TextUtils.isEmpty(startTime)) {
				crashInfo.put("startTime", Long.parseLong(startTime));
			}
			// An empty crashTime is sent as an empty string rather than a number; a non-numeric
			// one throws here, and every key after it is left out of the returned object.
			if(TextUtils.isEmpty(crashTime)){
				crashInfo.put("crashTime", "");
			}else{
				crashInfo.put("crashTime",Long.parseLong(crashTime));
			}
			crashInfo.put("appVersion", AppVersion);
			crashInfo.put("appId", AppID);
			crashInfo.put("fwVersion", FWVersion);
			crashInfo.put("components", Components);
			crashInfo.put("udid", UDID);
			crashInfo.put("cpu", CPU);
			crashInfo.put("imei", IMEI);
			crashInfo.put("channel", Channel);
			crashInfo.put("platform", Platform);
			//用户名，每次取不同来源
			if (NetworksCountly.getMap().containsKey("UserName")) {
				UserName = NetworksCountly.getMap().get("UserName");
			}
			if(TextUtils.isEmpty(UserName)) {
				UserName = ToolUtil.getStringConfig(mContext, "user.nickname");
			}
			crashInfo.put("userName", UserName);

			//用户ID，每次取不同来源
			if (NetworksCountly.getMap().containsKey("UserID")) {
				UserID = NetworksCountly.getMap().get("UserID");
			}
			if(TextUtils.isEmpty(UserID)) {
				UserID = ToolUtil.getStringConfig(mContext, "user.uid");
			}
			crashInfo.put("userId", UserID);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return crashInfo;
	}
}
