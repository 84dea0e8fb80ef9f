package com.wellebex.dialoggmu.JSAPI;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.dialoggmu.dialog.CommonDialogActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightJSAPI {
	private IPluginCallback mPluginCallback = null;
	
	public void setPluginCallback(IPluginCallback pluginCallback) {
		this.mPluginCallback = pluginCallback;
	}
	
	public void showDialog(JSONObject paramsJson) {
		final FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		try {
			String title = "";
			if(paramsJson != null && paramsJson.has("title")) {
				title = paramsJson.getString("title");
			}
			String message = "";
			if(paramsJson != null && paramsJson.has("message")) {
				message = paramsJson.getString("message");
			}
			
			Bundle b = new Bundle();
			// An empty array stores "" and a missing key stores nothing, and either way the dialog
			// shows only its close button.
			if(paramsJson != null && paramsJson.has("buttons")) {
				JSONArray myJsonArray = paramsJson.getJSONArray("buttons");
				if(myJsonArray.length() > 0){
					b.putString("buttons", myJsonArray.toString());
				}else{
					b.putString("buttons", "");
				}
			}
			
			String pic = "";
			if(paramsJson != null && paramsJson.has("image")) {
				String image = paramsJson.getString("image");
				pic = image;
			}
			
			b.putString("title", title);
			b.putString("image", pic);
			b.putString("message", message);
			GmuManager.getInstance().openGmu(currentActivity, "gmu://dialog", null, b);
			// The field is static, so the latest call decides where later button results go.
			CommonDialogActivity.setPluginCallback(mPluginCallback);
		} catch (Exception e) {
			// Failures, such as "buttons" not being an array, reach the script as code "10004".
			if(mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"+e.getMessage());
			}
			e.printStackTrace();
		}
		
	}

}
