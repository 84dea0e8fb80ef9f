/*
 * Uploads stored launch times and crash logs to CountlyServiceInfo.URL on a background
 * HandlerThread. Either upload entry point posts a message to one handler on that thread, which
 * resends every pending launch time first and then every crash log on disk. Each item is packed by
 * NetworksCountly, turned into request bodies by DataUtil and posted by sendCrashInfoToServer. An
 * item is removed only after its upload returns err_no 0, and the first failure ends that pass, so
 * the remaining items wait for the next message.
 */
package com.dorvalia.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ubas上传管理类，http上传在子线程中执行
 */
public class HttpManager {

	private static final String TAG = "NetworksCountlyService";
	private static HttpManager sInstance;
	private static volatile UbasCrashHandler mHandler;
	private static HandlerThread mHandlerThread;//子线程Handler消息循环
	private volatile Looper mLooper;
	private static final int UPLOADEXCEPTION = 2000;//消息号
	private Map<String, String> eventTypeMap = new HashMap<String, String>();
	private Context mContext;

	/**
	 * Starts the worker thread at once, so its looper is available when an upload method asks for
	 * it.
	 */
	public HttpManager(Context context){
		mContext = context.getApplicationContext();
		mHandlerThread = new HandlerThread("ubasHandlerThread");
		mHandlerThread.start();
	}

	public synchronized static HttpManager getInstance(Context context) {
		if(null == sInstance) {
			sInstance = new HttpManager(context);
		}
		return sInstance;
	}

	/**
	 * Posts each non-empty body in turn and stops at the first one that fails. Returns err_no 0
	 * when every post gets HTTP 200, -1 for any other status, and null if an
	 * exception is thrown.
	 */
	public JSONObject sendCrashInfoToServer(List<StoreEntity> list) {
		JSONObject returnJson = null;
		try {
			String[] strValue = DataUtil.getInstance().toEventsV2(list);

			if(strValue != null) {
				int valueLength = strValue.length;
				for(int i = 0 ; i < valueLength; i++) {
					byte[] data = strValue[i].getBytes("UTF-8");
					// An empty body, such as the crash body of a batch that held only events, is
					// skipped; if every body is empty, no request is made and the result stays
					// null.
					if(data.length>0) {
						URL url = new URL(CountlyServiceInfo.URL);
						DebugLog(TAG, "url = " + CountlyServiceInfo.URL);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						DebugLog(TAG, "Send info[" + i + "]=" + strValue[i]);
						out.write(data);
						if(conn.getResponseCode() == 200) {
							DebugLog(TAG, "POST提交成功");
							returnJson = new JSONObject();
							returnJson.put("err_no", 0);
						}else{
							DebugLog(TAG, "POST提交失败");
							returnJson = new JSONObject();
							returnJson.put("err_no", -1);
						}
						conn.disconnect();
						if (null != out) {
							out.close();
						}
						if (returnJson.optInt("err_no", -1) != 0) {
							break;
						}
					}
				}
			}

		}catch (Exception e ) {
			e.printStackTrace();
			returnJson = null;
		}
		return returnJson;
	}

	protected static void DebugLog(String tag, String msg) {
		if (CountlyInfo.isDebug)
			Log.d(tag, msg);
	}

	/**
	 * Builds a fresh handler on the worker looper on every call, replacing the shared static one,
	 * and sends it an empty message.
	 */
	public void uploadLogFile() {
		mLooper = mHandlerThread.getLooper();//获取looper
		mHandler = new UbasCrashHandler(mLooper);
		if (null != mHandlerThread) {
			mHandler.sendMessage(mHandler.obtainMessage());// 发送消息
		}
	}

	public void uploadException(JSONObject jsonObject) {
		if (null == mHandlerThread) {
			mHandlerThread = new HandlerThread("ubasHandlerThread");
			mHandlerThread.start();
		}
		mLooper = mHandlerThread.getLooper();//获取looper
		if (null == mHandler) {
			mHandler = new UbasCrashHandler(mLooper);
		}
		mHandler.sendMessage(mHandler.obtainMessage(UPLOADEXCEPTION,
				jsonObject));// 发送消息
	}

	private final class UbasCrashHandler extends Handler {
		public UbasCrashHandler(Looper looper) {
			super(looper);
		}
		/**
		 * Neither what nor obj is read, so the empty message from uploadLogFile and the
		 * UPLOADEXCEPTION message carrying a JSON object lead to the same two uploads, in this
		 * order.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 4. App启动时，发送App启动信息到服务器
			sendAppLunchInfo();
			// 5. App Crash以后，发送Crash信息到服务器
			sendAppCrashInfo();
		}
	}

	/** 6. 发送App Launch info 到服务器处理**/
	public void sendAppLunchInfo() {
		SharedPreferences sp = mContext.getSharedPreferences("ubas", Context.MODE_PRIVATE);
		/** 6.2 获取tempStartTime所有需要上传的时间列表**/
		String app_launchInfo = sp.getString(CountlyInfo.APP_LAUNCHINFO, "");
		try {
			// An empty or unparsable stored launch record throws here and ends the method before
			// any time is sent or the set is rewritten.
			JSONObject jsonObject = new JSONObject(app_launchInfo);
			// Copied into a new set because a set returned by SharedPreferences must not be
			// modified; the copy is trimmed and then written back.
			Set<String> tempStartTime = new HashSet<String>(sp.getStringSet("tempStartTime",new HashSet<String>()));
			/** 6.3 遍历tempStartTime循环上传**/
			for (Iterator<String> it = tempStartTime.iterator();it.hasNext();){

				String startTime = it.next();
				/** 6.4 赋值上传时间**/
				jsonObject.put("startTime", startTime);
				Log.d("dfy","发送App启动时间="+startTime);
				JSONObject appLaunchResult = sendCrashInfo("",jsonObject);
				/** 6.7 上传后，删除这个时间**/
				if (appLaunchResult!= null && appLaunchResult.optInt("err_no",-1) == 0){
					it.remove();
				}else{
					break;
				}
			}
			/** 6.10 将事件回调存入 tempStartTime 不上传或上传失败的时间**/
			SharedPreferences.Editor editor = sp.edit();
			editor.putStringSet("tempStartTime",tempStartTime);
			editor.apply();
		}catch (JSONException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
    /** 7. 发送App Crash信息到服务器**/
	public void sendAppCrashInfo() {
		try {
			/** 7.1 获取文件夹下文件列表 通过遍历发送**/
			ArrayList<String> fileNameList = ToolUtil.FileList(
					mContext.getFilesDir().getAbsolutePath() + "/ubaslogs/", "log");
			if (fileNameList != null) {
				int len = fileNameList.size();
				for (int i = 0; i < len; i++) {
					String filename = fileNameList.get(i);
					/** 7.2 获取fileName相关属性**/
					filename = filename.substring(0, filename.lastIndexOf("."))+".txt";
					File logFile = ToolUtil.getLogFile(filename);
					if (logFile != null) {
						String logFileString = ToolUtil.fileRead(fileNameList.get(i));
						JSONObject logJson = new JSONObject(logFileString);
						JSONObject result = sendCrashInfo(filename, logJson);
						if (result!=null && result.optInt("err_no",-1) == 0){
							/**  7.3.1 上传成功后，删除文件**/
							ToolUtil.deleteFile(filename);
							ToolUtil.deleteFile(fileNameList.get(i));
						}else{
							// A failed upload returns at once, keeping this file and all later
							// files for the next pass.
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when packing or posting throws, and callers treat that the same as a failed
	 * upload.
	 */
	private JSONObject sendCrashInfo(String crashpath,JSONObject crashInfo){
		JSONObject resultObj = null;
		try{
			List<StoreEntity> list = NetworksCountly.getInstance().packageCrashBase(crashpath,crashInfo);
			/** 6.5 组装后，调用发送接口**/
			resultObj = sendCrashInfoToServer(list);
		}catch (Exception e){
			e.printStackTrace();
		}
		return resultObj;
	}

}
