/*
 * Reports the outcome of a native JS API call back to a Weex page by wrapping it in an envelope
 * with an "info" object and an optional "data" field, then passing it to the held JSCallback.
 * Every send overload funnels into a keepalive variant, which builds the envelope with org.json,
 * reparses its text into a fastjson JSONObject, and then either invokes the callback once or keeps
 * it alive. A static list tracks each constructed instance until it has sent a reply through a
 * non-null callback. Success replies carry error_code "0", and failure replies fill error_code,
 * error_no, error_info, error_message and error_extinfo from the arguments.
 */
package com.wellebex.jsnative.extend.module.lightJSBridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import java.util.ArrayList;
import java.util.List;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPICallback implements IPluginCallback {
	private JSCallback mCallback;
    private String bundleUrl = null;
	
    /**
     * Shared by all instances: each constructor adds itself, and a send removes it only when
     * mCallback is non-null, so an instance built with a null callback stays listed.
     */
    private static List<LightJSAPICallback> mInstances = new ArrayList<LightJSAPICallback>();
    
    public LightJSAPICallback(JSCallback callback) {
    	mCallback = callback;
    	mInstances.add(this);
    }
    public LightJSAPICallback(JSCallback callback, WXSDKInstance wxsdkInstance) {
        this(callback);
        // The one-argument constructor leaves bundleUrl null; this one records the page's bundle
        // URL, which getBundleUrl then reports.
        bundleUrl = wxsdkInstance.getBundleUrl();
    }

    public JSCallback getJSCallback(){
    	return mCallback;
    }
    
	@Override
	public String getBundleUrl() {
		return bundleUrl;
	}
	
	@Override
	public void sendSuccessInfoJavascript(JSONObject json)
    {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json)
    {
        sendSuccessInfoJavascript(json, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            //data NULL的时候，不初始化 data字段
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);

            if(json != null && !json.toString().equals("{}")) {
                //只有data != null 并且 data内容 != "{}" 的非空内容才会返回
                result.put("data", json);
            }

            if(mCallback != null) {
                // The envelope is serialized and reparsed so the callback receives a fastjson
                // JSONObject rather than an org.json one.
                com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.toString());
                // invokeAndKeepAlive leaves the JS callback usable for later replies, while invoke
                // is meant to be its last use; in both cases this instance leaves mInstances.
                if(keepalive){
                	mCallback.invokeAndKeepAlive(data); 
                }else{
                	mCallback.invoke(data);
                }
                mInstances.remove(this);
            }
        } catch (Exception e) {
            // A failure while building or sending is only logged, so the page gets no reply.
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            //data NULL的时候，不初始化 data字段
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);

            // Unlike the JSONObject overload, an empty array is still sent, as "data": [].
            if(json!=null){
            result.put("data", json);
            }

            if(mCallback != null) {
            	 com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.toString());
            	 if(keepalive){
                 	mCallback.invokeAndKeepAlive(data); 
                 }else{
                	 mCallback.invoke(data);
                 }
            	 mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg)
    {
        // The short overloads all pass keepalive false, so the callback is invoked once.
        sendFailInfoJavascript(resultData, errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg)
    {
        sendFailInfoJavascript(resultData, errorCode, errorNo, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg)
    {
        sendFailInfoJavascript(errorCode, errorMsg, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject resultData, String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            // With a result object and no message, the reply uses the fixed code "10004", moves
            // the caller's code to error_no, and reports the object itself as error_info and its
            // text as error_message.
            if (resultData != null && TextUtils.isEmpty(errorMsg)) {
                JSONObject info = new JSONObject();
                info.put("error_code", "10004");
                info.put("error_no", errorCode);
                info.put("error_info", resultData);
                info.put("error_message", resultData.toString());
                info.put("error_extinfo", "API内部错误:API内部处理失败");
                result.put("info", info);
            } else {
                JSONObject info = new JSONObject();
                info.put("error_code", errorCode);
                info.put("error_no", errorCode);
                // A code missing from JSErrors.ERROR_MAP yields null, and org.json's put with a
                // null value drops the key, so such a reply lacks error_info and error_message.
                info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
                info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
                info.put("error_extinfo", errorMsg);
                result.put("info", info);
            }

            if(mCallback != null) {
            	com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.toString());
                if(keepalive){
                	mCallback.invokeAndKeepAlive(data); 
                }else{
                	mCallback.invoke(data);
                }
                mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // Here the caller sets error_code and error_no separately, and resultData fills both
            // error_info and error_message.
            info.put("error_code", errorCode);
            info.put("error_no", errorNo);
            info.put("error_info", resultData);
            info.put("error_message", resultData);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if(mCallback != null){
            	com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.toString());
                if(keepalive){
                	mCallback.invokeAndKeepAlive(data); 
                }else{
                	mCallback.invoke(data);
                }
                mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean keepalive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // The one message string fills error_info, error_message and error_extinfo, and the
            // code fills both error_code and error_no.
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_info", errorMsg);
            info.put("error_message", errorMsg);
            info.put("error_extinfo", errorMsg);
            result.put("info", info);

            if(mCallback != null){
            	com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.toString());
            	if(keepalive){
                	mCallback.invokeAndKeepAlive(data); 
                }else{
                	mCallback.invoke(data);
                }
            	mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
