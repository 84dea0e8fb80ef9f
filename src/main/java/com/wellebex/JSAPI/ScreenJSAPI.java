/*
 * Lets JavaScript control screen behaviour. setKeepScreenOn adds or clears FLAG_KEEP_SCREEN_ON on
 * the current activity's window. resetSupportScreenOrientation turns off the orientation listener
 * of the current page when that page is a PageBaseFragment. Both reply through a callback held in
 * a static field, so the callback set last via setPluginCallback serves every instance.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.view.WindowManager;

import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕模块
 * 
 */
public class ScreenJSAPI {
    
    private static IPluginCallback mPluginCallback = null;
    
    private static HLPushReceiveCallBack mPushCallBack = null;
    
    /**
     * 设置当前插件的结果回调接口
     * 
     * @param callback 结果回调接口
     */
    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }
    
    /**
     * 设置屏幕常亮
     * 
     * @param params 请求参数,json格式
     */
    public void setKeepScreenOn(JSONObject params) {
        if (params == null || !params.has("keepScreenOn")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[keepScreenOn]");
            }
        } else {
            // optString turns a JSON null into the text "null", so an explicit null counts as
            // missing (10001). The literal string "null" is rejected the same way.
            if (params.optString("keepScreenOn").equals("null")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001",
                            "缺少必要的参数:[keepScreenOn]");
                }
            } else {
                // Any value that is neither a boolean nor the text "true" or "false" falls back to
                // false and clears the flag; 1 and "yes" both do this.
                boolean result = params.optBoolean("keepScreenOn", false);
                final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if (result) {
                    // The null check runs before posting, so a destroyed activity gets a 10004
                    // reply instead of a failure inside the runnable.
                    if (activity == null) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:" + "当前Activity已销毁");
                        }
                    } else {
                    	// Window flags are changed on the UI thread. Success is sent right after
                    	// posting, possibly before the flag has actually been applied.
                    	activity.runOnUiThread(new Runnable() {
                    		@Override
							public void run() {
								activity.getWindow().addFlags(
		                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("result", "success");
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (activity == null) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:" + "当前Activity已销毁");
                        }
                    } else {
                    	activity.runOnUiThread(new Runnable() {
                    		@Override
							public void run() {
								activity.getWindow().clearFlags(
		                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("result", "success");
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 重设屏幕方向
     * 
     * @param params
     */
    public void resetSupportScreenOrientation(JSONObject params) {
        Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        // Any other page type gets no reply at all. For a PageBaseFragment, success is sent first
        // and the listener is disabled afterwards.
        if (currentPage instanceof PageBaseFragment) {
            JSONObject resultObject = null;
            
            if (mPluginCallback != null){
                mPluginCallback.sendSuccessInfoJavascript(resultObject);
            }
            PageBaseFragment webPage = (PageBaseFragment) currentPage;
            webPage.disablePhoneOrientationEventListener();
        }
    }
}
