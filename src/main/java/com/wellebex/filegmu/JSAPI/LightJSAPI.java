/*
 * Provides the file JS API: save writes a file from a download URL or from base64 data, load
 * returns a stored file as base64, and preview opens a file online or from local storage. Every
 * result and error goes back through the IPluginCallback given to setPluginCallback, with 10001
 * for missing parameters, 10002 for malformed ones and 10004 for internal errors; without a
 * callback the work still runs but nothing is reported. Each call builds a fresh FileUtiles and,
 * for downloads, an IFileDownloadCallback that turns progress and failure into callback messages.
 */
package com.wellebex.filegmu.JSAPI;

import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filegmu.FileUtiles;
import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.gmubase.manager.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
	
	/**
	 * Null until setPluginCallback is called; every send checks it first.
	 */
	private IPluginCallback mPluginCallback = null;
	
	public LightJSAPI() {
	}
	
	public void setPluginCallback(IPluginCallback callback)
	{
		mPluginCallback = callback;
	}
	
	public void save(JSONObject param)
	{
		// has() is also true for a key holding JSON null, so the isNull check that follows gives
		// 10002 instead of 10001.
		if(param == null || !param.has("path"))
		{
			if (mPluginCallback != null)
			{
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
			}
			return;
		}
		else if (param.isNull("path") ) {
			if (mPluginCallback != null)
			{
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
			}
			return;
		}
		
		String path = param.optString("path");
		// optString returns "" for an absent key, so trim is never called on null.
		String url = param.optString("url").trim();
		String data = param.optString("data").trim();
		boolean overwrite= param.optBoolean("overwrite");
		
		if (TextUtils.isEmpty(path)) {
			if (mPluginCallback != null)
			{
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
			}
			return;
		}
		
		// At least one source is required; when both url and data are given, url is used below.
		if (TextUtils.isEmpty(data) && TextUtils.isEmpty(url)) {
			if (mPluginCallback != null)
			{
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:url/data");
			}
			return;
		}
		
		FileUtiles utile = new FileUtiles();
		// Only one leading slash is removed, so "/docs/a.txt" becomes "docs/a.txt" before it is
		// appended to a base directory.
		if (path.startsWith("/"))
		{
			path = path.substring(1);
		}
		
		if (path.contains("..")) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
			}
			return;
		}
		String filePath="";
		// useSandbox 为 true 时保存到应用沙盒路径，否则保存到外部存储的 download 目录
		if (param.optBoolean("useSandbox")) {
			filePath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER+ path;
		}else {
			filePath = Environment.getExternalStorageDirectory().toString() + "/download/" + path;
		}
			
		
		if (!TextUtils.isEmpty(url)) {
			utile.setFileDownloadCallback(new IFileDownloadCallback() {
				
				@Override
				public void onDownloadProcess(int currentSize, int totalSize,
						boolean isComplete) {
					
					try {
						JSONObject returnJSONObject = new JSONObject();

						returnJSONObject.put("currentSize", (float) currentSize);
						returnJSONObject.put("totalSize", (float) totalSize);
						returnJSONObject.put("complete", isComplete);

						if (mPluginCallback != null)
						{
							// Each progress update is sent as a success, with !isComplete as the
							// second argument, so only the final update passes false.
							mPluginCallback.sendSuccessInfoJavascript(returnJSONObject, !isComplete);
						}
						
					} catch (JSONException e) {
						if (mPluginCallback != null)
						{
							mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"+e.getMessage());
						}
						
						e.printStackTrace();
					}
					
				}
				
				// Sends nothing when save finishes.
				@Override
				public void onDownloadFinish(boolean isOpen, String code,String savePath) {
					
				}

				@Override
				public void onDownloadFail(String errorCode, String message) {
					if (mPluginCallback != null)
					{
						mPluginCallback.sendFailInfoJavascript(null, errorCode, message);
					}
					
				}
			});
			
			utile.downloadFileFromServer(url, filePath,overwrite);
		}
		else {
			// The base64 branch runs synchronously: success sends a null result object and failure
			// sends 10004.
			boolean result = utile.saveBase64File(filePath, data, overwrite);
			if (mPluginCallback != null)
			{
				if (result) {
					JSONObject resultj = null;
					mPluginCallback.sendSuccessInfoJavascript(resultj);
				}else {
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:文件保存失败");
				}
			}
		}
		
	}

	/**
	 * Reads relative to QII_LOCAL_PATH and returns the base64 content under "result"; empty
	 * content counts as a failure.
	 */
	public void load(JSONObject param) {
		if (param == null) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:参数不能为空");
			}
			return;
		}
		String path = param.optString("path");

		if (TextUtils.isEmpty(path)) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]不能为空");
			}

		} else {
			// Here the ".." check runs before the leading slash is stripped, the reverse of the
			// order in save.
			if (path.contains("..")) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
				}
				return;
			}
			FileUtiles utiles = new FileUtiles();
			
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			
			String finalpath = AppConfig.QII_LOCAL_PATH + path;
			String data = utiles.getFileWithBase64(finalpath);
			// Empty content is reported as 10004 with no further detail.
			if (TextUtils.isEmpty(data)) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
				}
			} else {
				if (mPluginCallback != null) {
					JSONObject result = new JSONObject();
					try {
						result.put("result", data);
						mPluginCallback.sendSuccessInfoJavascript(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
	
	public void preview(final JSONObject param) {
		if (param == null || !param.has("url"))
		{
			if (mPluginCallback != null)
			{
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]参数不能为空");
			}
		} else {

			String fileTitle = null;
			// title is optional, but when present it must be a non-null string; otherwise 10002 is
			// sent and nothing opens.
			if (param.has("title")) {
				if (param.isNull("title")) {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[title]");
					}
					return;
				} else {
					try {
						Object obj = param.get("title");
						if (obj instanceof String) {
							fileTitle = param.optString("title");
						} else {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[title]");
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			final FileUtiles utile = new FileUtiles();

			String url = param.optString("url").trim();

			if (TextUtils.isEmpty(url) && mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:不支持的URL");
				return;
			}else if (url.contains("..")) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
				}
				return;
			}

			final IFileDownloadCallback downloadCallback = new IFileDownloadCallback() {

				@Override
				public void onDownloadProcess(int currentSize, int totalSize,
						boolean isComplete) {
					try {
						JSONObject returnJSONObject = new JSONObject();

						returnJSONObject.put("currentSize", (float) currentSize);
						returnJSONObject.put("totalSize", (float) totalSize);
						returnJSONObject.put("complete", isComplete);

						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript(
									returnJSONObject, !isComplete);
						}
					} catch (JSONException e) {
						if (mPluginCallback != null) {
							mPluginCallback
									.sendFailInfoJavascript(null, "10004",
											"API内部错误:" + e.getMessage());
						}
						e.printStackTrace();
					}

				}

				@Override
				public void onDownloadFinish(boolean isOpen, String code,
						String savePath) {
					// Hands the download's save path and the whole param as a JSON string to local
					// preview; isOpen comes from FileUtiles.
					utile.gotoPreviewLocal(isOpen, savePath, param.toString());
				}

				@Override
				public void onDownloadFail(String errorCode, String message) {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, errorCode,
								message);
					}
				}
			};

			utile.setFileDownloadCallback(downloadCallback);
			// http 开头为在线文件，否则为外部存储 download 目录下的本地文件
			if (url.startsWith("http")) {
				
				utile.previewFileOnline(url, fileTitle);

			} else {
				if (url.startsWith("/")) {
					url = url.substring(1);
				}
				
				String filePath;
				
				
				filePath = Environment.getExternalStorageDirectory().toString() + "/download/" + url;
				
				// The whole param object is passed on as a JSON string along with the resolved
				// path and title.
				utile.previewFileLocal(filePath, fileTitle, param.toString());
			}
		}
	}

}
