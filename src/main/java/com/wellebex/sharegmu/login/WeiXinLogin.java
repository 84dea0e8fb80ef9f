/*
 * Runs a WeChat OAuth login through the open SDK and reports the outcome to a JavaScript plugin
 * callback. The constructor reads the app key from the "share" config, or from "socialwechat" if
 * that is absent, and registers the API. login stores the callback in a static field and sends the
 * auth request; the WX entry activity later calls the static callbacks with the code or an error
 * code. If the config holds wechat_appSecret, the code is exchanged for a token and then user
 * info, each request on a new thread; otherwise the code itself is returned.
 */
package com.wellebex.sharegmu.login;

import android.app.Activity;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class WeiXinLogin {
	
	/**
	 * Stays null when no config or no non-empty wechat_appKey is found, so isWXAppInstalled
	 * returns false and login sends nothing.
	 */
	private IWXAPI api = null;
	
	private static JSONObject mAppIdConfig = null;
	
	private static String WX_APPID = null;
	
	private static String WX_APPSECRET = null;
	
	private static IPluginCallback mPluginCallback = null;
	
	public WeiXinLogin(Activity activity) {
		try {
			if (api == null) {
				GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig("share",
						null, null);
				if(gmuConfig == null){
					gmuConfig = GmuManager.getInstance().parseGmuConfig("socialwechat",
							null, null);
				}
				if(gmuConfig != null){
					mAppIdConfig = gmuConfig.getConfig();
				
					if (mAppIdConfig != null) {
						// The has() check comes first because getString throws on a missing key;
						// an empty key skips registration.
						if (mAppIdConfig.has("wechat_appKey") && mAppIdConfig.getString("wechat_appKey").length() > 0) {
							WX_APPID = mAppIdConfig.optString("wechat_appKey");
							WX_APPSECRET = mAppIdConfig.optString("wechat_appSecret");
							
							// Registers the app id before any sendReq in login.
							api = WXAPIFactory.createWXAPI(activity, WX_APPID, true);
							api.registerApp(WX_APPID);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, which leaves api null.
			e.printStackTrace();
		}
	}
	
	/*
     * 判断 手机是否安装微信客户端
     */
	public boolean isWXAppInstalled() {
		if (api != null) {
			return api.isWXAppInstalled();
		} else {
			return false;
		}
	}
	
	public void login(Activity activity, IPluginCallback pluginCallback){  
		// The callback is stored even when api is null or the client is missing, and then nothing
		// is sent to it.
		mPluginCallback = pluginCallback;
		if (api != null) {
			if (!(api.isWXAppInstalled())) {
				// A missing client only shows a toast; the callback is not invoked.
				Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
			} else {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wx_login_duzun";
				api.sendReq(req);
			}
		}
	}
	
	/**
	 * 微信登录返回处理
	 */
	public static void callBackFromWXEntryActivity(String code) {
		// If no instance ever loaded the config, the code is dropped without a callback.
		if (mAppIdConfig != null) {
			// The key's presence alone decides the exchange, even if its value is empty.
			if (mAppIdConfig.has("wechat_appSecret")) {
				getAccessToken(code);
			} else {//传code
				try {
					JSONObject returnData = new JSONObject();
					JSONObject result = new JSONObject();
					// For example, code "abc" yields {"result":{"code":"abc"}}.
					returnData.put("code", code);
					result.put("result", returnData);
					
					if (mPluginCallback != null) {
						mPluginCallback.sendSuccessInfoJavascript(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * 微信登录失败返回处理（用户取消、拒绝授权等）
	 */
	public static void callBackFailFromWXEntryActivity(int errCode) {
		if (mPluginCallback != null) {
			// Every failure path uses code 10004, so the cause is only in the message text.
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errCode);
		}
	}
	
	/**
	 * 获取微信登录access_token
	 */
	public static void getAccessToken(String code) {
		try {
			final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
					+ "appid=" + WX_APPID
					+ "&secret=" + WX_APPSECRET 
					+ "&code=" + code
					+ "&grant_type=authorization_code";
			// The request runs on a new thread so the caller does not wait, and the callback is
			// then invoked from that thread.
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject resut = (JSONObject) HttpManager.syncGet(url);
					if (resut != null) {
						// optString gives empty strings when the token response lacks these
						// fields, and those empty values go into the userinfo request.
						getUserInfo(resut.optString("access_token"), resut.optString("openid"));
					} else if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:access_token");
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
			}
		}
	}
	
	/**
	 * 获取微信登录用户信息
	 */
	public static void getUserInfo(String accessToken, final String openID) {
		try {
			final String url = "https://api.weixin.qq.com/sns/userinfo?"
					+ "access_token=" + accessToken
					+ "&openid=" + openID;
			final Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject resut = (JSONObject) HttpManager.syncGet(url); 
					// A missing errcode defaults to 0 and counts as success; any non-zero value
					// fails with errmsg.
					if (resut != null && resut.optInt("errcode", 0) != 0) {
						if (mPluginCallback != null) {
							mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + resut.optString("errmsg"));
						}
						return;
					}
					if (resut != null) {
						try {
							JSONObject returnData = new JSONObject();
							JSONObject result = new JSONObject();
							returnData.put("openId", openID);
							returnData.put("userName", resut.optString("nickname"));
							returnData.put("userHeadPic", resut.optString("headimgurl"));
							returnData.put("unionid", resut.optString("unionid"));
							// The full userinfo response is also passed along under raw.
							returnData.put("raw", resut);
							result.put("result", returnData);
							
							if (mPluginCallback != null) {
								mPluginCallback.sendSuccessInfoJavascript(result);
							}
						} catch (JSONException e) {
							// A JSONException here is only printed, so no result reaches
							// JavaScript.
							e.printStackTrace();
						}
					} else if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:userinfo");
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
			}
		}
	}
}
