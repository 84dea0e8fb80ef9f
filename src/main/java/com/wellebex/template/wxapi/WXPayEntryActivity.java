/*
 * Receives WeChat payment results, reports them to a JavaScript plugin callback as a status code,
 * and then closes itself. The API object and the callback are static fields set beforehand through
 * the two setters.
 */
package com.wellebex.template.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wellebex.JSAPI.IPluginCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * setWXAPI must run before this activity starts, because both onCreate and onNewIntent use
	 * this field without a null check.
	 */
	private static IWXAPI wxapi;
	private static IPluginCallback mPluginCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		wxapi.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	public static void setPluginCallback(IPluginCallback pluginCallback) {
		mPluginCallback = pluginCallback;
	}

	public static void setWXAPI(IWXAPI api){
		wxapi=api;
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only payment responses are reported, and only when a callback is set; the activity
		// finishes in every case.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Codes other than 0, -2 and -1 leave this null, and org.json's put with a null value
			// leaves resultStatus out of the object sent.
			String resultStatus = null;
			if (mPluginCallback != null) {
				try {
					JSONObject resultJSONObject = new JSONObject();

					if (resp.errCode == 0) {
						resultStatus = "1001"; //支付成功
					} else if (-2 == resp.errCode) {
						resultStatus = "1003"; //用户中途取消
					} else if (-1 == resp.errCode) {
						resultStatus = "1005"; //支付失败
					}

					resultJSONObject.put("resultStatus", resultStatus);
					mPluginCallback.sendSuccessInfoJavascript(resultJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		finish();
	}
}
