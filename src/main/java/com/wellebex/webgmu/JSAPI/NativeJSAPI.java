/*
 * Exposes device, navigation, storage, clipboard, badge and network features to JavaScript pages
 * of a hybrid app. Each public method takes a JSONObject of parameters and answers through the
 * IPluginCallback set with setPluginCallback. Failure codes are 10001 for a missing parameter,
 * 10002 for a malformed one, 10003 for no data and 10004 for an internal error. Most methods look
 * up the current activity or page through HybridCore's page manager at call time, and work that
 * touches views or navigation is posted to the main looper. The read, write and delete data
 * methods share one key scheme, and fetchURL reports back through the shared main-thread handler
 * field.
 */
package com.wellebex.webgmu.JSAPI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-page state apart from the callback and a cached status-bar height, so one instance
 * can serve successive pages as long as the callback is set before calls arrive.
 */
public class NativeJSAPI {
	private JSONObject imgJsonObj;
	/**
	 * Receives every success and failure reply, so setPluginCallback must run before the API
	 * methods are used; where a method checks this for null, the reply is simply skipped.
	 */
	private IPluginCallback mPluginCallback = null;
	/**
	 * Content-provider URI that getSMSMessage queries for the device's SMS rows.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * Cached pixel height returned by getStatusBarHeight; zero means it has not been resolved yet.
	 */
	private int mStatusBarHeight = 0;


	public void setPluginCallback(IPluginCallback callBack) {
		mPluginCallback = callBack;
	}


	/**
	 * Runs on the main looper so replies from the fetchURL background task reach the callback on
	 * the UI thread. The message code picks the reply: 10001 is a bad URL scheme, 10002 a non-200
	 * status with the Integer code in obj, 10004 an internal error with a String message in obj,
	 * and 10003 a success with the JSONObject result in obj. Any other code, or a null callback,
	 * is ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (mPluginCallback != null) {
				if (msg.what == 10001) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[url]不是有效的http/https地址!");
				} else if (msg.what == 10002) {
					int responsecode = (Integer) msg.obj;
					mPluginCallback.sendFailInfoJavascript(null, "10004",
							"API内部错误:连接问题,服务器返回:" + responsecode);

				} else if (msg.what == 10004) {
					String message = (String) msg.obj;
					mPluginCallback.sendFailInfoJavascript(null, "10004",
							"API内部错误:" + message);

				} else if (msg.what == 10003) {
					JSONObject result = (JSONObject) msg.obj;
					mPluginCallback.sendSuccessInfoJavascript(result);
				}
			}

		};
	};

	/**
	 * 获取网络状态
	 * 
	 * @param params
	 */
	public void getNetworkStatus(JSONObject params) {
		// Reports "WIFI" when the active network's type name is WIFI in any letter case. Any other
		// available active network gives "WWAN", and no active network, or one that is not
		// available, gives "noNetwork".
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) HybridCore
					.getInstance().getPageManager().getCurrentActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			String networkType = null;
			if (networkInfo != null && networkInfo.isAvailable()) {
				if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
					networkType = "WIFI";
				} else {
					networkType = "WWAN";
				}
			} else {
				networkType = "noNetwork";
			}
			if (mPluginCallback != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", networkType);
				mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * Background fetch for fetchURL: the first argument is the URL, and every outcome travels to
	 * the main thread as a message on the handler field. The Integer return value and the
	 * overridden lifecycle hooks only defer to AsyncTask.
	 */
	private class myAsyncTask extends AsyncTask<String, String, Integer> {
		// 可变长的输入参数，与AsyncTask.execute()对应
		@Override
		protected Integer doInBackground(String... urls) {
			try {
				// Only urls[0] is read; a malformed URL throws here and ends on the 10004 path.
				URL url = new URL(urls[0]);
				Message message = handler.obtainMessage();
				// Only http and https are fetched; any other scheme, such as file or ftp, is
				// answered with handler code 10001 without opening a connection.
				if (!(url.getProtocol().equalsIgnoreCase("http") || url
						.getProtocol().equalsIgnoreCase("https"))) {

					message.what = 10001;
					handler.sendMessage(message);
					return 0;
				} else {
					HttpURLConnection ucon = (HttpURLConnection) url
							.openConnection();
					ucon.setRequestProperty("User-Agent",
							"(LightOS/Native)");
					// HttpURLConnection's getInputStream throws for error statuses, so such
					// responses arrive in the outer catch as a 10004 message carrying the
					// exception text. The 10002 branch below handles statuses that open a stream
					// but are not 200.
					InputStream is = ucon.getInputStream();
					int responsecode = ucon.getResponseCode();
					if (responsecode != 200) {
						message.what = 10002;
						message.obj = responsecode;
						handler.sendMessage(message);
						return 0;
					} else {

						// Reads the body in 1024-byte chunks until read returns 0 or -1; for
						// example, a 2500-byte body arrives as 1024, 1024 and 452 bytes before the
						// end marker.
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						byte[] buff = new byte[1024];
						while (true) {
							int numread = 0;
							try {
								numread = is.read(buff);
							} catch (IOException e) {
								e.printStackTrace();
								throw e;
							}
							if (numread <= 0)
								break;
							else
								byteStream.write(buff, 0, numread);
						}

						try {
							// The body becomes a String using the platform default charset; the
							// reply carries it under "result", with the Content-Type header under
							// "MIMEType".
							JSONObject result = new JSONObject();
							result.put("MIMEType", ucon.getContentType());
							result.put("result", byteStream.toString());
							message.what = 10003;
							message.obj = result;
							handler.sendMessage(message);

						} catch (JSONException e) {
							message.what = 10004;
							message.obj = e.getMessage();
							handler.sendMessage(message);
							e.printStackTrace();
						}

					}

				}
			} catch (Exception e) {
				// Any exception, including a network failure, becomes a 10004 reply that carries
				// the exception message.
				Message message = new Message();
				message.what = 10004;
				message.obj = e.getMessage();
				handler.sendMessage(message);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer jsonObject) {
			super.onPostExecute(jsonObject);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Integer jsonObject) {
			super.onCancelled(jsonObject);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	public void getSMSMessage(JSONObject params) {
		ContentResolver cr = HybridCore.getInstance().getPageManager()
				.getCurrentActivity().getContentResolver();

		final String[] projection = new String[] { "_id", "address", "person",
				"body", "date", "type", "read" };
		// Rows come back newest first because the sort order is date descending; a null cursor
		// ends the method without any reply.
		Cursor cur = cr.query(SMS_INBOX, projection, null, null, "date desc");

		if (null == cur) {
			return;
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (cur.moveToNext()) {
			/** 手机号码 */
			String number = cur.getString(cur.getColumnIndex("address"));
			/** 联系人 */
			String name = cur.getString(cur.getColumnIndex("person"));
			/** 短信日期 */
			long date = cur.getLong(cur.getColumnIndex("date"));
			/** 是否已读 */
			String read = cur.getString(cur.getColumnIndex("read"));
			/** 1:接收，2:发出 */
			String type = cur.getString(cur.getColumnIndex("type"));
			/** 短信内容 */
			String body = cur.getString(cur.getColumnIndex("body"));

			Map<String, String> map = new HashMap<String, String>();
			map.put("address", number);
			map.put("person", name);
			map.put("date", date + "");
			map.put("read", read);
			map.put("type", type);
			map.put("body", body);
			list.add(map);
		}
	}

	public void setScreenOrientation(JSONObject params) {
		// The reply is sent before the orientation is applied, because the change itself is posted
		// to the main thread. A JSON null reads as the string "null" through optString and is
		// rejected as malformed. "landscape_right" passes 0 and "landscape_left" passes 8 to
		// setRequestedOrientation; every other value passes 1, stored as "portrait" on the page's
		// screenOrientationFromJSAPI. Nothing changes when the current page is not a
		// PageBaseFragment.
		if (params != null && params.has("screenOrientation")) {
			try {
				Object object = HybridCore.getInstance().getPageManager()
						.getCurrentPage();
				if (object instanceof PageBaseFragment) {
					String param = params.optString("screenOrientation").trim();
					if ("null".equalsIgnoreCase(param)) {
						if (mPluginCallback != null) {
							mPluginCallback.sendFailInfoJavascript(null,
									"10002", "参数格式不正确:[screenOrientation]");
						}
					} else {
						final String screenOrientation = params.optString(
								"screenOrientation", "portrait");
						JSONObject jsonObject = null;
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript(jsonObject);
						}
						if (screenOrientation.equals("landscape_right")) {
							final Object page = object;
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											PageBaseFragment webPage = (PageBaseFragment) page;
											((PageBaseActivity) webPage
													.getActivity())
													.setRequestedOrientation(0);
											webPage.screenOrientationFromJSAPI = "landscape_right";
										}
									});
						} else if (screenOrientation.equals("landscape_left")) {
							final Object page = object;
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											PageBaseFragment webPage = (PageBaseFragment) page;
											((PageBaseActivity) webPage
													.getActivity())
													.setRequestedOrientation(8);
											webPage.screenOrientationFromJSAPI = "landscape_left";
										}
									});
						} else {
							final Object page = object;
							// 竖屏
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											PageBaseFragment webPage = (PageBaseFragment) page;
											((PageBaseActivity) webPage
													.getActivity())
													.setRequestedOrientation(1);
											webPage.screenOrientationFromJSAPI = "portrait";
										}
									});
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10004",
							"API内部错误:" + e.getMessage());
				}
			}
		} else {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[screenOrientation]");
			}
		}
	}

	public void setSupportScreenOrientation(final JSONObject params) {
		// The success reply goes out first. The array is then handed to whichever page is current
		// when the posted runnable runs on the main thread; a value that is not a JSON array is
		// not applied.
		if (params != null && params.has("supportScreenOrientation")) {
			JSONObject jsonObject = null;
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			}
			if (params != null) {
				final JSONArray supportScreenOrientationJSONArray = params
						.optJSONArray("supportScreenOrientation");
				if (supportScreenOrientationJSONArray != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Object object = HybridCore.getInstance()
									.getPageManager().getCurrentPage();

							if (object instanceof PageBaseFragment) {
								PageBaseFragment webPage = (PageBaseFragment) object;
								webPage.setSupportScreenOrientationList(supportScreenOrientationJSONArray);
							}
						}
					});
				}
			}
		} else {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[supportScreenOrientation]");
			}
		}
	}

	public void version(JSONObject params) {
		try {
			// Replies with the package's versionName and the app id from AppConfig; a missing
			// package or any other exception becomes a 10004 failure.
			Context ctx = HybridCore.getInstance().getPageManager()
					.getCurrentActivity();
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			String version = packInfo.versionName;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", version);
			jsonObject.put("appId", AppConfig.getAppId());
			mPluginCallback.sendSuccessInfoJavascript(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}

	}

	/**
	 * Wraps the int-returning getStatusBarHeight in a reply of the form {"height": pixels}.
	 */
	public void getStatusBarHeight(JSONObject params) {
		JSONObject jsonObj = new JSONObject();
		int height = this.getStatusBarHeight();

		try {
			jsonObj.put("height", height);
			mPluginCallback.sendSuccessInfoJavascript(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}
	}

	// 获取状态栏高度
	public int getStatusBarHeight() {
		Context ctx = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		// Looks up the platform's status_bar_height dimension only while the cache is not
		// positive. A successful lookup is reused on later calls, while a failed one (resource id
		// 0) leaves the cache at 0 and is retried next time.
		if (mStatusBarHeight <= 0) {
			mStatusBarHeight = 0;
			int resourceId = ctx.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				mStatusBarHeight = ctx.getResources().getDimensionPixelSize(
						resourceId);
			}
		}
		return mStatusBarHeight;
	}

	public void getSystemInfo(JSONObject params) {
		try {

			// Collects the device model, display density, default display size in pixels, app
			// version, OS release, a fixed "Android" platform and a device identifier into one
			// reply; any exception along the way becomes a single 10004 failure.
			JSONObject jsonObject = new JSONObject();
			Context ctx = HybridCore.getInstance().getPageManager()
					.getCurrentActivity();

			/** 设备型号 */
			jsonObject.put("model", Build.MODEL);

			/** 屏幕密度 */
			jsonObject.put("pixelRatio", ctx.getResources().getDisplayMetrics().density);

			/** 可使用窗口宽度 */
			WindowManager wm = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int windowWidth = size.x;
			int windowHeight = size.y;
			jsonObject.put("windowWidth", windowWidth);
			jsonObject.put("windowHeight", windowHeight);

			/** 客户端版本 */
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			String version = packInfo.versionName;
			jsonObject.put("version", version);

			/** 操作系统版本 */
			jsonObject.put("systemVersion", Build.VERSION.RELEASE);

			/**操作系统*/
			jsonObject.put("platform", "Android");
			
			/**终端标识*/
			String filePath = "";
			// The identifier file is a hidden file in external storage when that storage is
			// mounted, and in the download cache directory otherwise.
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				filePath = Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ ".com.wellebex.status.txt";
			} else {
				filePath = Environment.getDownloadCacheDirectory().toString()
						+ File.separator + ".com.wellebex.status.txt";
			}
			// Picks the identifier in three steps. When both the system setting and the file are
			// empty, it falls back to AppConfig.getDeviceID; a missing file reads as null, which
			// TextUtils counts as empty. When only the setting is empty, it parses the file's text
			// as JSON and takes its "udid" field. Otherwise the setting's value is used. File text
			// that is not JSON, or lacks "udid", throws and ends in a 10004 failure.
			if (TextUtils.isEmpty(
					Settings.System.getString(ctx.getContentResolver(),
							"com.wellebex.status.GUID")
							)
					&& 
					TextUtils.isEmpty(
					readFileContentStr(filePath)
							)
							) {
				jsonObject.put("UDID", AppConfig.getDeviceID());
			} else if (TextUtils.isEmpty(
					Settings.System.getString(ctx.getContentResolver(),
							"com.wellebex.status.GUID")
							)
					) {
				JSONObject json = new JSONObject(
						readFileContentStr(filePath));
				jsonObject.put("UDID",
						json.getString("udid"));
			} else {
				jsonObject
						.put("UDID",
								Settings.System.getString(ctx.getContentResolver(),
										"com.wellebex.status.GUID"));
			}

			mPluginCallback.sendSuccessInfoJavascript(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}
	}

	public void getUDID(JSONObject params) {
		// Unlike getSystemInfo, always reports AppConfig.getDeviceID without consulting the system
		// setting or the identifier file.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UDID", AppConfig.getDeviceID());
			mPluginCallback.sendSuccessInfoJavascript(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}
	}

	/**
	 * Joins the file's lines with no separator, so JSON split over two lines comes back as one
	 * string. Returns "" for an empty file and null on any IOException, including a missing file.
	 */
	public static String readFileContentStr(String fullFilename) {
		BufferedReader bufReader;
		String readOutStr = "";
		try {
			bufReader = new BufferedReader(new FileReader(fullFilename));
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				readOutStr += line;
			}
			bufReader.close();
		} catch (IOException e) {
			readOutStr = null;
		}
		return readOutStr;
	}

	public void back(final JSONObject params) {
		try {
			// All work is posted to the main thread because it touches the WebView and the page
			// stack. The runnable sends its own replies, so the outer catch only sees failures in
			// posting.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					int backNumber = 0;
					// "number" must read as an integer. Negative values and non-numeric text fail
					// with 10002, while 0 returns with neither a reply nor any navigation.
					if (params != null && params.has("number")) {
						try {
							backNumber = params.getInt("number");
							if (backNumber < 0) {
								if (mPluginCallback != null) {
									mPluginCallback.sendFailInfoJavascript(
											null, "10002",
											"参数格式不正确:number必须为字符串或整数类型的数字");
								}
								return;
							} else if (backNumber == 0) {
								return;
							}
						} catch (JSONException e1) {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null,
										"10002",
										"参数格式不正确:number必须为字符串或整数类型的数字");
							}
							return;
						}

					}
					JSONObject jsonObject = null;
					if (mPluginCallback != null) {
						// Success is reported before any navigation happens.
						mPluginCallback.sendSuccessInfoJavascript(jsonObject);
					}
					Object object = HybridCore.getInstance().getPageManager()
							.getCurrentPage();

					if (object instanceof WebGMUFragment) {
						WebGMUFragment webPage = (WebGMUFragment) object;
						WebView webView = webPage.getWebView();

						if (webView != null) {
							// Without "number", one step back inside the web view's history is
							// preferred; the page stack is popped only when the web view cannot go
							// back.
							if (params == null || !params.has("number")) {
								if (webView.canGoBack()) {
									webView.goBack();
									return;
								}
							} else {
								if (webView.canGoBack()) {
									int number = params.optInt("number", 0);
									if (webView.canGoBackOrForward(-number)) {
										webView.goBackOrForward(-number);
										return;
									} else {
										// When the web view holds fewer history steps than
										// requested, this counts down to the deepest step it can
										// take and leaves the rest to the page stack. Example:
										// number 5 with two history entries tests -4, -3 and -2,
										// stops at 2 and leaves backNumber at 3. The web view goes
										// back 2, and then 3 is passed to backForward.
										while (!webView
												.canGoBackOrForward(-(--number))) {
										}
										backNumber -= number;
										webView.goBackOrForward(-number);
									}
								}
							}
						}
					}

					// Reached when the current page is not a WebGMUFragment, has no WebView,
					// cannot go back, or could not take the full step count.
					PageManager pageManager = HybridCore.getInstance()
							.getPageManager();
					if (params == null || !params.has("number")) {
						pageManager.back();
					} else {
						HybridCore.getInstance().getPageManager()
								.backForward(backNumber);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}
	}

	public void close(JSONObject params) {
		try {
			// Replies success at once, then posts a plain page-stack back that skips the web-view
			// history consulted by back().
			JSONObject jsonObject = null;
			mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					HybridCore.getInstance().getPageManager().back();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}

	}

	public void switchTab(final JSONObject params) {
		if (params != null && params.has("index")) {
			// Only the exact values "" and a single space are caught here; other blank strings
			// reach the digit check below.
			if ("".equals(params.optString("index"))
					|| " ".equals(params.optString("index"))) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[index]不能为空或空格");
				}
				return;
			}

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						// The pattern accepts digits only, so "2" passes while "-1", "1.5" and "
						// 2" fail with 10002; getInt then reads a digit string as a number.
						Pattern pattern = Pattern.compile("[0-9]*");
						Matcher isNum = pattern.matcher(params
								.optString("index"));
						if (isNum.matches()) {
							// 是整数
							int indexNumber = params.getInt("index");
							JSONArray arr = GmuManager.getInstance()
									.getMainMenus();
							// With 3 main menus, index 3 fails because 3 > 2; when the menu array
							// is null, no upper bound is checked.
							if (arr != null && indexNumber > arr.length() - 1) {
								if (mPluginCallback != null) {
									mPluginCallback
											.sendFailInfoJavascript(
													null,
													"10002",
													"参数格式不正确:[index]"
															+ "超出已有的Tab个数");
								}
								return;
							}
							Activity activity = HybridCore.getInstance()
									.getPageManager().getCurrentActivity();
							// A GMUActivity switches tab immediately; any other activity only
							// records the index and a flag in AppConfig.
							if (activity instanceof GMUActivity) {
								GMUActivity gmuActivity = (GMUActivity) activity;
								gmuActivity.switchTab(indexNumber);
							} else {
								AppConfig.setConfig("switchTabIndex", ""
										+ indexNumber);
								AppConfig.setConfig("action_stfs", "true");
							}
							JSONObject jo = null;
							mPluginCallback.sendSuccessInfoJavascript(jo);
						} else {
							if (mPluginCallback != null) {
								mPluginCallback
										.sendFailInfoJavascript(null, "10002",
												"参数格式不正确:[index]须为字符串或整数类型的数字");
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mPluginCallback.sendFailInfoJavascript(null, "10004",
								"API内部错误:" + e.getMessage());
					}
				}
			});
		} else {

			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[index]");
			}
		}
	}

	public void writeData(JSONObject params) {
		try {
			// "multi_param" selects batch mode: each array entry goes through writeDataHelper in
			// batch form, and the per-entry JSONObjects are replied as one array in entry order.
			// An exception from any entry stops the loop, and the whole call fails with 10004.
			if(params!=null && params.has("multi_param")){
				//批量写入
				JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
				if(multiParamsJSONArray!=null && multiParamsJSONArray.length()>0){
					JSONArray resultJSONArray = new JSONArray();
					for(int i=0;i<multiParamsJSONArray.length();i++){
						JSONObject tJSONObject = multiParamsJSONArray.optJSONObject(i);
						Object tResultJSONObject = writeDataHelper(tJSONObject, true);
						
						System.out.println("xxx-" +tResultJSONObject);
						if(tResultJSONObject instanceof JSONObject){
							resultJSONArray.put(tResultJSONObject);
						}
					}
					if(mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
					}
				}
			}else{
				//单个写入
				writeDataHelper(params, false);
			}
			
			
			
			


		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}

	}
	
	/**
	 * writeData写入数据的辅助方法。
	 * @param params
	 * @param isMulti 是否是批量写入调用此辅助方法。如果用true。
	 * @return
	 * @throws Exception
	 */
	public Object writeDataHelper(JSONObject params,boolean isMulti) throws Exception{
		// In single mode the helper sends its own reply, and writeData ignores the return value.
		// In batch mode it sends no success reply and returns either {"info": error object} or
		// {"data": {"result": "success"}}.
		JSONObject info = null;
		// Batch calls always enter this branch, so a batch entry is judged by the empty-key and
		// null-value checks below rather than by the missing-parameter replies in the else branch.
		if (isMulti||(params != null && params.has("key") && params.has("value"))) {
			info = new JSONObject();
			String key = "";
			if(params.isNull("key")){
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[key]");
			}else{
				key = params.optString("key", "");
			}

			Object value = params.opt("value");

			String componentKey = params.optString("scope", "");
			Object encryObject = params.opt("encrypted");
			boolean encrypted = false;
			// Encryption is on only when "encrypted" is a real JSON boolean true; a string such as
			// "true" leaves it off.
			if (encryObject instanceof Boolean) {
				encrypted = params.optBoolean("encrypted");
			}
			String domain = "file";
			String component_scope = params.optString("component_scope", "");
			if (params.has("domain")) {
				domain = params.getString("domain");
			}
			// An absent "value" reads as null through opt and is refused. In batch mode, the
			// empty-key error takes precedence over the missing-value error.
			if (TextUtils.isEmpty(key.trim()) || value==null){
				if(isMulti){
					if(TextUtils.isEmpty(key.trim())){
						JSONObject tmp = new JSONObject();
						tmp.put("error_code","10002");
						tmp.put("error_no","10002");
						tmp.put("error_info","参数格式不正确");
						tmp.put("error_extinfo","参数格式不正确:[key]不能为空");
						info.put("info",tmp);
					}else if(value==null){
						JSONObject tmp = new JSONObject();
						tmp.put("error_code","10001");
						tmp.put("error_no","10001");
						tmp.put("error_info","缺少必要的参数");
						tmp.put("error_extinfo","缺少必要的参数:[value]");
						info.put("info",tmp);
					}
				}else{
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[key]不能为空");
					}
					return info;
				}

			} else {

				// A non-empty "scope" is appended to the stored key; for example, key "token" with
				// scope "login" is stored as "token_login". readDataHelper and deleteDataHelper
				// build the same name.
				if (!TextUtils.isEmpty(componentKey)) {
					key = key + "_" + componentKey;
				}

				// The "memory" domain (any letter case) stores value.toString(). Every other
				// domain writes the object through writeObject with the encryption flag and the
				// callback's bundle URL, using Component scope, or Component_global when
				// component_scope is exactly "global".
				if ("memory".equalsIgnoreCase(domain)) {
					HybridCore.getInstance().writeMemoryConfig(key,
							value.toString());
				} else {
					Scope_type scopeType = Scope_type.Component;
					if ("global".equals(component_scope)) {
						scopeType = Scope_type.Component_global;
					}
					HybridCore.getInstance().writeObject(key, value, encrypted,
							scopeType, getBundleUrl());
				}
			}
		} else {
			if(!isMulti){
				if (mPluginCallback != null) {
					if(!params.has("key")){
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:[key]");
					}else if(!params.has("value")){
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:[value]");
					}else{
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:");
					}					
				}
				return new JSONObject();
			}
		}
		if(!isMulti){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", "success");
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			}	
		}else{
			// jsonObject holds a reference to info, so adding "result" to info afterwards still
			// shows up inside "data", giving {"data": {"result": "success"}}.
			JSONObject jsonObject = new JSONObject();
			if(!info.has("info")){
				jsonObject.put("data", info);
				info.put("result", "success");
			}
			if (info.has("info")){
				return info;
			}else{
				return jsonObject;
			}
		}


		return info;
	}

	public void readData(JSONObject params) {
		try {
			
			// Batch mode mirrors writeData, except that an empty or non-array "multi_param" is
			// answered with 10002. Entries whose helper result is not a JSONObject are left out of
			// the reply array.
			if(params!=null && params.has("multi_param")){
				//批量读取
				JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
				if(multiParamsJSONArray!=null && multiParamsJSONArray.length()>0){
					JSONArray resultMultiParamsJSONArray = new JSONArray();
					for(int i=0;i<multiParamsJSONArray.length();i++){
						JSONObject tJSONObject = multiParamsJSONArray.optJSONObject(i);
						Object tmpResult = readDataHelper(tJSONObject, true);
						if(tmpResult != null && tmpResult instanceof JSONObject){
							resultMultiParamsJSONArray.put(tmpResult);
						}
					}
					if (mPluginCallback != null) {
						mPluginCallback.sendSuccessInfoJavascript(resultMultiParamsJSONArray);
					}
				}else{
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[multi_param]");
					}
				}
			}else{
				//单次读取
				readDataHelper(params, false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:" + e.getMessage());
			}
		}
	}
	
	public Object readDataHelper(JSONObject params,boolean isMulti) throws Exception{
		JSONObject info = null;
		if (isMulti ||(params != null && params.has("key"))) {
			info = new JSONObject();
			String key = "";
			if(params.isNull("key")){
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[key]");
			}else{
				key = params.optString("key", "");
			}
			// The emptiness check uses the key as given, before the scope suffix, so key "" with
			// scope "a" is still rejected even though the lookup name would be "_a".
			String componentKeyInner = key;
			String component_scope = params.optString("component_scope", "");
			String componentKey = params.optString("scope", "");
			if (!TextUtils.isEmpty(componentKey)) {
				key = key + "_" + componentKey;
			}

			if (TextUtils.isEmpty(componentKeyInner.trim())) {
				if(isMulti){
					JSONObject tmp = new JSONObject();
					tmp.put("error_code","10002");
					tmp.put("error_no","10002");
					tmp.put("error_info","参数格式不正确");
					tmp.put("error_extinfo","参数格式不正确:[key]不能为空");
					info.put("info",tmp);
				}else{
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[key]不能为空");
					}		
					return null;
				}
			}
			String doMain = "file";
			if (params.has("domain")) {
				doMain = params.getString("domain");
			}

			// Uses the same domain and scope rules as writeDataHelper, so data is found only with
			// the same key, scope, domain and component_scope values it was written with.
			Object object = "";
			if ("memory".equalsIgnoreCase(doMain)) {
				object = HybridCore.getInstance().readMemoryConfig(key);
			} else {
				Scope_type scopeType = Scope_type.Component;
				if ("global".equals(component_scope)) {
					scopeType = Scope_type.Component_global;
				}
				object = HybridCore.getInstance().readObject(key,
						scopeType, getBundleUrl());
			}
			// A null from the store counts as not found (10003); in batch mode, this error
			// replaces any earlier empty-key error under "info".
			if (null == object) {
				if(isMulti){
					JSONObject tmp = new JSONObject();
					tmp.put("error_code","10003");
					tmp.put("error_no","10003");
					tmp.put("error_info","没有找到符合条件的数据");
					tmp.put("error_extinfo","没有找到符合条件的数据:[key:"+key+"]");
					info.put("info",tmp);
				}else{
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10003",
								"没有找到符合条件的数据:[key:" + key + "]");
					}	
					return null;
				}
				
			}
			// Single mode replies {"result": value} and returns the empty info object. A batch
			// success returns {"data": {"result": value}}, while a batch error falls through and
			// returns info with its "info" entry.
			JSONObject mutilObject = new JSONObject();
			if(!isMulti){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", object);
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(jsonObject);
				}
			}else{
				if(!info.has("info")){
					mutilObject.put("result", object);
					JSONObject data= new JSONObject();
					data.put("data", mutilObject);
					return data;
				}
			}
		} else {
			if(!isMulti){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[key]");
				}		
				return new JSONObject();
			}
			
		}
		return info;
	}

	public void deleteData(JSONObject params) {
		try {
			// Same batch pattern as writeData: per-entry results from deleteDataHelper are
			// gathered into one array reply, and an exception from any entry turns the call into a
			// single 10004 failure.
			if(params!=null && params.has("multi_param")){
				//批量删除
				JSONArray multiParamsJSONArray = params.optJSONArray("multi_param");
				if(multiParamsJSONArray!=null && multiParamsJSONArray.length()>0){
					JSONArray resultJSONArray = new JSONArray();
					for(int i=0;i<multiParamsJSONArray.length();i++){
						JSONObject tJSONObject = multiParamsJSONArray.optJSONObject(i);
						Object tResultJSONObject = deleteDataHelper(tJSONObject, true);							
						System.out.println("xxx-" +tResultJSONObject);
						if(tResultJSONObject instanceof JSONObject){
							resultJSONArray.put(tResultJSONObject);
						}
					}
					if(mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(resultJSONArray);
					}
				}
			}else{
				//单个删除
				deleteDataHelper(params, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}
	}
	
	
	/**
	 * deleteData删除数据的辅助方法
	 * @param params
	 * @param isMulti 是否是批量删除调用此辅助方法。如果用true。
	 * @return
	 * @throws Exception
	 */
	public Object deleteDataHelper(JSONObject params,boolean isMulti) throws Exception{

		JSONObject jsonObject = new JSONObject();
		
		// result aliases jsonObject, so errors or the "result" flag later put on jsonObject show
		// up in the returned value. Single-mode failures return Boolean false instead of a
		// JSONObject.
		Object result = jsonObject;
		String indexKey = "key";
		if (params != null && params.has(indexKey)) {
			String key = "";
			if(params.isNull("key")){
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[key]");
			}else{
				// Unlike the read and write helpers, this trims the key before use, so " a "
				// deletes "a".
				key = params.optString("key", "").trim();
			}
			
			String componentKey = params.optString("scope", "");
			String component_scope = params.optString("component_scope", "");
			String domain = "file";
			if (params.has("domain")) {
				domain = params.getString("domain");
			}

			if (TextUtils.isEmpty(key)){
				if(isMulti){
					JSONObject tmp = new JSONObject();
					tmp.put("error_code","10002");
					tmp.put("error_no","10002");
					tmp.put("error_info","参数格式不正确");
					tmp.put("error_extinfo","参数格式不正确:[key]不能为空");
					jsonObject.put("info",tmp);
				}else{
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[key]不能为空");
					}		
					return false;
				}
				
			}else{
				
					
					if (!TextUtils.isEmpty(componentKey)) {
						key = key + "_" + componentKey;
					}

					// Deletes from memory config for the "memory" domain; otherwise it deletes
					// from the persistent store using the same scope and bundle-URL rules as
					// writing.
					if ("memory".equalsIgnoreCase(domain)) {
						HybridCore.getInstance().deleteMemoryConfig(key);
					} else {
						Scope_type scopeType = Scope_type.Component;
						if ("global".equals(component_scope)) {
							scopeType = Scope_type.Component_global;
						}
						HybridCore.getInstance().deleteConfig(key, scopeType,
								getBundleUrl());
					}	
					
				
			}

			if(!isMulti){
				JSONObject successResult = new JSONObject();
				successResult.put("result", "success");
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(successResult);
				}	
			}else{
				// A batch success returns {"data": {"result": "success"}}, built the same way as
				// in writeDataHelper. A batch error skips this return and falls through to return
				// the object holding "info".
				JSONObject multiResult = new JSONObject();
				if(!jsonObject.has("info")){
					multiResult.put("data", result);
					jsonObject.put("result", "success");
				}
				if(!jsonObject.has("info")){
					return multiResult;
				}
			}

		} else {
			if(!isMulti){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[key]");
				}	
				return false;
			}
			// A batch entry that is null or has no "key" produces {"info": missing-key error}
			// instead of a callback reply.
			JSONObject tmp = new JSONObject();
			tmp.put("error_code","10001");
			tmp.put("error_no","10001");
			tmp.put("error_info","缺少必要的参数");
			tmp.put("error_extinfo","缺少必要的参数:[key]");
			jsonObject.put("info",tmp);		
		}
		return result;
	}

	public void getClipBoardContent(JSONObject params) {
		ClipboardManager cbm = (ClipboardManager) HybridCore.getInstance()
				.getPageManager().getCurrentActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first clip item is read, and only when the clip description reports plain text.
		// An empty clip, a missing clip or non-text content gives an empty "result", and "type" is
		// always "text".
		ClipData clipData = cbm.getPrimaryClip();
		ClipDescription clipDesc = cbm.getPrimaryClipDescription();

		try {
			String type = "text";
			String result = "";
			JSONObject jsonObject = new JSONObject();
			if (clipData != null) {
				int count = clipData.getItemCount();
				if (count == 0) {

				} else {
					ClipData.Item item = cbm.getPrimaryClip().getItemAt(0);
					if (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						if (item.getText() != null) {
							result = item.getText().toString();
						}
					} else if (clipDesc
							.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

					}
				}
			}
			jsonObject.put("type", type);
			jsonObject.put("result", result);
			mPluginCallback.sendSuccessInfoJavascript(jsonObject);
		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
			e.printStackTrace();

		}
	}

	public void setClipBoardContent(JSONObject params) {
		if (params != null && params.has("value")) {
			try {
				// The value is trimmed before both the emptiness check and the copy, so "  hi  "
				// goes to the clipboard as "hi", and whitespace-only input fails with 10002.
				String value = params.optString("value").trim();
				if (TextUtils.isEmpty(value)) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[value]不能为空或者空格!");
				} else {
					ClipboardManager cbm = (ClipboardManager) HybridCore
							.getInstance().getPageManager()
							.getCurrentActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("text", value);
					cbm.setPrimaryClip(clipData);
					JSONObject jsonObject = null;
					mPluginCallback.sendSuccessInfoJavascript(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
						+ e.getMessage());
			}
		} else {
			mPluginCallback.sendFailInfoJavascript(null, "10001",
					"缺少必要的参数:[value]");
		}
	}

	public void fetchURL(JSONObject params) {

		try {
			// This method replies only for parameter errors; a valid URL starts the task, and the
			// answer arrives later through the handler field.
			if(!params.has("url")){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[url]");
				}					
			}else{ 
				String urlStr = params.getString("url");
				if (TextUtils.isEmpty(urlStr.trim())) {
	
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[url]不能为空");
					}
	
				} else {
					// A new task is created for each call because an AsyncTask instance can be
					// executed only once.
					myAsyncTask task = new myAsyncTask();
					task.execute(urlStr);
				}
			}
		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	public void badge(JSONObject params) {

		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();

		// No branch sends a reply. A "type" of "show" marks the badge as shown and every other
		// type marks it hidden; afterwards, a local broadcast asks listeners to refresh.
		if (params.has("badgeId") && params.has("type")) {

			try {
				if (params.getString("type").equals("show")) {
					AppConfig.setConfig("showbadgetype", "show");
					AppConfig.setConfig("showbadge", params.getString("badgeId"));
					// The per-badge key uses the text after the last underscore. For badgeId
					// "menu_3", "showbadge3" is set to "menu_3" when shown or to "hidenmenu_3"
					// when hidden. With no underscore, lastIndexOf gives -1 and the whole id is
					// used.
					AppConfig.setConfig("showbadge"
							+ params.getString("badgeId").substring(
									params.getString("badgeId")
											.lastIndexOf("_") + 1), params
							.getString("badgeId"));
					Intent sIntent = new Intent();
					sIntent.setAction("change.navi.redpoint");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							sIntent);
				} else {
					AppConfig.setConfig("showbadgetype", "hiden");
					AppConfig.setConfig("showbadge", params.getString("badgeId"));
					AppConfig.setConfig("showbadge"
							+ params.getString("badgeId").substring(
									params.getString("badgeId")
											.lastIndexOf("_") + 1),
							"hiden" + params.getString("badgeId"));
					Intent sIntent = new Intent();
					sIntent.setAction("change.navi.redpoint");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							sIntent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public void sendContentBroadcast(JSONObject jsonObjectParam) {
		JSONObject jsonObject = null;
		try {
			// Success is replied before the broadcast is built. Missing parameters give an empty
			// action and empty content. The intent goes out as a system-wide broadcast from the
			// current activity, not through LocalBroadcastManager, and exceptions are only logged.
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			}
			final String content;
			final String action;
			if (jsonObjectParam != null) {
				content = jsonObjectParam.optString("content", "");
				action = jsonObjectParam.optString("action", "");
			} else {
				content = "";
				action = "";
			}
			Intent sIntent = new Intent();
			sIntent.setAction(action);
			sIntent.putExtra("content", content);
			HybridCore.getInstance().getPageManager().getCurrentActivity()
					.sendBroadcast(sIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showBackButtonOnCurrentActivity(JSONObject jsonObjectParam) {

		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		// Only a PageBaseActivity gets its header back button made visible, posted to the main
		// thread; no reply is sent.
		if (activity instanceof PageBaseActivity) {
			final PageBaseActivity pageBaseActivity = (PageBaseActivity) activity;
			Handler handler1 = new Handler(Looper.getMainLooper());
			handler1.post(new Runnable() {
				@Override
				public void run() {
					pageBaseActivity.getHeader().getBackBtn()
							.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void clearWidget(JSONObject params) {

		try {

			// A whitespace-only widgetID is rejected; otherwise all info stored for that id is
			// deleted through H5ResourceUpdateSessionManager before success is replied.
			if (params != null && params.has("widgetID")) {
				// 如果widgetID没有，不予删除。
				String widgetID = params.optString("widgetID", ""); // 要删除的widgetID
				if (TextUtils.isEmpty(widgetID.trim()) && mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[widgetID不能为空]");
				} else {
					H5ResourceUpdateSessionManager.getInstance()
							.deleteAllInfobyWidgetID(widgetID);
					JSONObject jsonObject = null;
					if (mPluginCallback != null) {
						mPluginCallback.sendSuccessInfoJavascript(jsonObject);
					}
				}

			} else {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[widgetID]");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:" + e.getMessage());
			}
		}
	}

	@Deprecated
	public void setMaxCacheSize(JSONObject params) {

		try {

			if (params != null && params.has("maxCacheSize")) {
				// optLong returns -1 for a non-numeric value, so such input fails along with
				// negative sizes. Zero is accepted, after which the widget cache space is checked
				// again.
				long maxcache = params.optLong("maxCacheSize", -1); // 要设置的最大的缓存大小
				if (maxcache < 0) {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:[maxCacheSize]参数格式不正确");
					}
				} else {

					WebResourceSpaceManager.getInstance()
							.spaceUnitConvert2Byte(maxcache);

					WebResourceSpaceManager.getInstance()
							.widgetMaxCacheSpaceJudge(true);

					JSONObject jsonObject = null;
					if (mPluginCallback != null) {
						mPluginCallback.sendSuccessInfoJavascript(jsonObject);
					}

				}

			} else {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[maxCacheSize]参数不存在");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:" + e.getMessage());
			}
		}

	}

	public void getPerformanceInfo(final JSONObject jsonObjectParam) {
		// Reads and replies on the main thread and ignores the parameters. The stored runtime
		// value must be JSON text; when it is empty or does not parse, no reply is sent.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String string = AppConfig.getRuntimeConfig("web_perfor");
				if (!TextUtils.isEmpty(string)) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void setMutipleLanguages(final JSONObject jsonObject) {

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String path = "";
				// A null parameter object fails on [language], while a missing or empty "language"
				// fails on [path].
				if (jsonObject != null) {
					if (jsonObject.has("language")) {
						path = jsonObject.optString("language");
					}
					if (!TextUtils.isEmpty(path)) {
						if (path.equals("system")) {
							// Maps the default locale. A Chinese locale with a Hans script, or
							// with country CN, becomes "zh-Hans", and other Chinese locales become
							// "zh-Hant". For other locales the language is kept and any script
							// after "#" is appended; for example, "en_US" gives "en" and
							// "sr_RS_#Latn" gives "sr-Latn". The result is then prefixed with
							// "gmu-".
							String language = Locale.getDefault().toString();
							// 包含中文信息
							if(language.toUpperCase().contains("ZH"))
							{
								if(language.toUpperCase().contains("HANS"))
								{
									language = "zh-Hans";
								} else {
									// 是否是中国
									String country = Locale.getDefault().getCountry();
									if(country.toUpperCase().contains("CN"))
									{
										language = "zh-Hans";
									} else {
										language = "zh-Hant";
									}
								}
							} else {
								int tag1 = language.indexOf("#");
								if(tag1 != -1)
								{
									language = Locale.getDefault().getLanguage() + "-" + language.substring(tag1 + 1) ;
								} else {
									language = Locale.getDefault().getLanguage();
								}

							}
		
							path = "gmu-" + language;
						} else if (path.equals("default")) {
							// "default" selects the base "gmu" configuration. Only zh-Hans,
							// zh-Hant, ja and en are accepted as explicit names; anything else
							// fails with 10002 before any reload.
							path = "gmu";
						} else if (path.equals("zh-Hans")
								|| path.equals("zh-Hant") || path.equals("ja")
								|| path.equals("en")) {
							path = "gmu-" + path;
						} else {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null,
										"10002", "参数格式不正确:[" + path + "]解析失败");
							}
							return;
						}
						LogUtils.d("native", "setGMUPath=" + path);
						// The reply depends on whether reloadGMU succeeds for the chosen name; for
						// example, "ja" reloads "gmu-ja".
						boolean result = GmuManager.getInstance().reloadGMU(path);
						if (mPluginCallback != null) {
							JSONObject jo = null;
							if (result) {
								mPluginCallback.sendSuccessInfoJavascript(jo);
							} else {
								mPluginCallback.sendFailInfoJavascript(null,
										"10004", "API内部错误:加载gmu文件失败!");
							}
						}

					} else {
						if (mPluginCallback != null) {
							mPluginCallback.sendFailInfoJavascript(null,
									"10001", "缺少必要的参数:[path]");
						}
					}
				} else {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:[language]");
					}
				}

			}
		});

	}

	public void getLocationStatus(JSONObject param) {
		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		boolean isEnable = false;
		// 检查手机GPS是否打开
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and later the location mode setting decides, and a missing setting counts
			// as off. Older versions count location as on when the allowed-providers string is
			// non-empty.
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;                   
			try {
				locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
				if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
					isEnable = false; // 关闭
				} else {
					isEnable = true; // 开启
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				isEnable = false; // 关闭
			}
		} else {
			String locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(!TextUtils.isEmpty(locationProviders)) {
				isEnable = true; // 开启
			} else {
				isEnable = false; // 关闭
			}
		}
	
		try {
			JSONObject jsonObject = new JSONObject();
			// Always replies success, with authorizationStatus 3 when location is on and 2 when it
			// is off.
			if(isEnable)
			{
				jsonObject.put("authorizationStatus", 3);
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(jsonObject);
				}
				
			}
			else
			{
				jsonObject.put("authorizationStatus", 2);
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(jsonObject);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
						+ e.getMessage());
			}
		}
		
	}

	public void setTabBarBadge(JSONObject param) {
		JSONObject result = null;
		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		try {
			if (param != null && param.has("index")) { // 客户端必须要求传递index参数
				if (param.isNull("index")) {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[index]");
					}
					return;
				}
				// "index" must be a JSON integer; a string such as "1" fails with 10002.
				Object index = param.get("index");

				if (index instanceof Integer) {
					int indexValue = param.optInt("index");
					// getTabLength returns -1 when no tab array is configured, so every
					// non-negative index fails this check; for example, 0 >= -1.
					if (indexValue >= getTabLength()) {
						if (mPluginCallback != null) {
							mPluginCallback.sendFailInfoJavascript(null,
									"10002", "参数格式不正确:[index]必须在tab个数范围内");
						}
						return;
					}
					// "type" defaults to 0, a dot badge, while type 1 shows a number or text
					// value. An explicit type must be a JSON integer.
					int typeValue = 0; // 默认是点状红点
					Intent sIntent = null;
					if (param.has("type")) { // 客户端不必须要求type必填，默认添加点状红点
						if (param.isNull("type")) {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null,
										"10002", "参数格式不正确:[type]");
							}
							return;
						}
						Object typeObj = param.get("type");

						if (typeObj instanceof Integer) {
							typeValue = param.optInt("type");
						} else {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null,
										"10002", "参数格式不正确:[type]");
							}
							return;
						}

					}

					// For type 1, "value" is required. Null or "" removes the badge, a non-empty
					// string adds it with the text in the bageValue extra, and any other JSON type
					// fails with 10002.
					if (typeValue == 1) { // 数字
						if (param.has("value")) {
							if (param.isNull("value")) {
								sIntent = new Intent();
								sIntent.putExtra("tabIndex", indexValue);
								sIntent.setAction("com.wellebex.remove_tabbarBadge");
								LocalBroadcastManager.getInstance(activity)
										.sendBroadcast(sIntent);
								if (mPluginCallback != null) {
									mPluginCallback
											.sendSuccessInfoJavascript(result);
								}
							} else {
								Object bageValue = param.get("value");
								if (bageValue instanceof String) {
									String bageStrValue = param
											.optString("value");
									if ("".equals(bageStrValue)) {
										sIntent = new Intent();
										sIntent.putExtra("tabIndex", indexValue);
										sIntent.setAction("com.wellebex.remove_tabbarBadge");
										LocalBroadcastManager.getInstance(
												activity).sendBroadcast(sIntent);
										if (mPluginCallback != null) {
											mPluginCallback
													.sendSuccessInfoJavascript(result);
										}
									} else {
										sIntent = new Intent();
										sIntent.putExtra("tabIndex", indexValue);
										sIntent.putExtra("bageValue", bageStrValue);
										sIntent.setAction("com.wellebex.add_tabbarBadge");
										LocalBroadcastManager.getInstance(
												activity).sendBroadcast(sIntent);
										if (mPluginCallback != null) {
											mPluginCallback
													.sendSuccessInfoJavascript(result);
										}

									}
								} else {
									if (mPluginCallback != null) {
										mPluginCallback
												.sendFailInfoJavascript(null,
														"10002",
														"参数格式不正确:[value]");
									}
									return;
								}
							}

						} else {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null,
										"10001", "缺少必要的参数:[value]");
							}
						}

					} else if (typeValue == 0) { // 点状
						// For type 0, a missing value adds a plain dot, and null or "" removes the
						// badge. A non-empty string also adds a dot, but the text is not
						// forwarded.
						if (param.has("value")) {
							if (param.isNull("value")) {
								Intent finIntent = new Intent();
								finIntent.putExtra("tabIndex", indexValue);

								finIntent
										.setAction("com.wellebex.remove_tabbarBadge");
								LocalBroadcastManager.getInstance(activity)
										.sendBroadcast(finIntent);
								if (mPluginCallback != null) {
									mPluginCallback
											.sendSuccessInfoJavascript(result);
								}

							} else {
								Object bageValue = param.get("value");
								if (bageValue instanceof String) {
									String bageStrValue = param
											.optString("value");
									if ("".equals(bageStrValue)) {
										sIntent = new Intent();
										sIntent.putExtra("tabIndex", indexValue);
										sIntent.setAction("com.wellebex.remove_tabbarBadge");
										LocalBroadcastManager.getInstance(
												activity).sendBroadcast(sIntent);
										if (mPluginCallback != null) {
											mPluginCallback
													.sendSuccessInfoJavascript(result);
										}
									} else {
										sIntent = new Intent();
										sIntent.putExtra("tabIndex", indexValue);
										sIntent.setAction("com.wellebex.add_tabbarBadge");
										LocalBroadcastManager.getInstance(
												activity).sendBroadcast(sIntent);
										if (mPluginCallback != null) {
											mPluginCallback
													.sendSuccessInfoJavascript(result);
										}
									}
								} else {
									if (mPluginCallback != null) {
										mPluginCallback
												.sendFailInfoJavascript(null,
														"10002",
														"参数格式不正确:[value]");
									}
									return;
								}

							}
						} else {
							sIntent = new Intent();
							sIntent.putExtra("tabIndex", indexValue);
							sIntent.setAction("com.wellebex.add_tabbarBadge");
							LocalBroadcastManager.getInstance(activity)
									.sendBroadcast(sIntent);
							if (mPluginCallback != null) {
								mPluginCallback.sendSuccessInfoJavascript(result);
							}
						}
					}
				} else {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[index]");
					}
				}
			} else {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[index]");
				}
			}

		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
					+ e.getMessage());
		}

	}

	public void getCurrentPages(JSONObject param) {
		JSONArray array = new JSONArray();
		ArrayList<PageInfoItem> list = HybridCore.getInstance()
				.getPageManager().getHistory();
		// Lists the page history in the page manager's order, using each page's URL or, when that
		// is empty, its gmu URL. An empty or missing history fails with 10003.
		if (list != null && list.size() != 0) {

			int size = list.size();
			for (int i = 0; i < size; i++) {
				PageInfoItem item = list.get(i);
				String url = item.getUrl();
				if (TextUtils.isEmpty(url)) {
					url = item.getGmuurl();
				}
				JSONObject jitem = new JSONObject();
				try {
					jitem.put("url", url);
					array.put(jitem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(array);
			}

		} else {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10003",
						"没有找到符合条件的数据:获取不到页面堆栈信息！");
			}
		}

	}

	private int getTabLength() {
		JSONArray arr = null;
		// Looks in the "main" configuration. When it has "homepage" with an action containing
		// "menu_tab", this counts the "tab" array in the config of the "menu_tab" page whose
		// pageid is "homepage". Without "homepage", it counts main's "menus" array. Any other
		// case, or a JSON error, returns -1.
		JSONObject mainObj = GmuManager.getInstance().loadGmuConfig("main");
		if (mainObj != null && mainObj.has("homepage")) {
			JSONObject homePageObj = mainObj.optJSONObject("homepage");
			String action = homePageObj.optString("action");
			// 包含menu_tab，开始读取menus配置文件
			if (action.contains("menu_tab")) {
				JSONObject menuTabObj = GmuManager.getInstance().loadGmuConfig("menu_tab");
				if (menuTabObj != null && menuTabObj.has("pages")
						&& menuTabObj.has("pages")) {
					try {
						JSONArray pagesArr = menuTabObj
								.getJSONArray("pages");
						int allLength = pagesArr.length();
						for (int i = 0; i < allLength; i++) {
							JSONObject homePageJSONObject = pagesArr
									.optJSONObject(i);
							String pageidStr = homePageJSONObject
									.getString("pageid");
							if (pageidStr.toString().equals("homepage")) {
								JSONObject config = homePageJSONObject
										.getJSONObject("config");
								arr = config.getJSONArray("tab");
								break;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			try {
				arr = mainObj.getJSONArray("menus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr != null ? arr.length() : -1;
	}

	public void openSlideMenu(JSONObject param) {
		Intent sIntent = new Intent();
		sIntent.setAction("com.wellebex.openSlideMenu");
		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		// Only sends a local broadcast and replies success; whether a slide menu opens depends on
		// a registered receiver.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(sIntent);
		if (mPluginCallback != null) {
			JSONObject result = null;
			mPluginCallback.sendSuccessInfoJavascript(result);
		}
	}

	public void closeSlideMenu(JSONObject param) {
		Intent sIntent = new Intent();
		sIntent.setAction("com.wellebex.closeSlideMenu");
		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		// Sends a local broadcast, then a success reply, mirroring openSlideMenu.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(sIntent);
		if (mPluginCallback != null) {
			JSONObject result = null;
			mPluginCallback.sendSuccessInfoJavascript(result);
		}

	}
		
	/**
	 * Supplies the scope string used by the file-domain read, write and delete calls; returns null
	 * when there is no callback or it has no bundle URL.
	 */
	private String getBundleUrl() {
		if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
			return mPluginCallback.getBundleUrl();
		}
		return null;
	}
	
	
	
}
