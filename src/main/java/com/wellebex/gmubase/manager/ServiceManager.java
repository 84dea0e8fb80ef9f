/*
 * Reads service URLs from a JSON config file named service.gmu, taken from the app assets when no
 * GMU file path is set and from the file system otherwise. getInstance hands out one shared
 * instance.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.Interface.IHsServiceManager;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ServiceManager implements IHsServiceManager {
	private static ServiceManager mInstance = null;

	public static synchronized ServiceManager getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceManager();
		}
		return mInstance;
	}

	@Override
	public String getUrl(String UrlKey, Context mAppContext) {
		// Results: "" when the file cannot be loaded, null when it has no "config" object,
		// otherwise the key's string, or "" if the key is missing.
		String host = "";
		JSONObject serviceJson = loadGmuConfig("service", mAppContext);
		if (serviceJson != null) {
			host = null;
			JSONObject json = serviceJson.optJSONObject("config");
			if (json != null) {
				host = json.optString(UrlKey);
			}
		}
		return host;
	}

	private JSONObject loadGmuConfig(String name, Context mAppContext) {
		JSONObject configJson = null;
		try {
			InputStream input;
			JsonElement element;
			// A stored path is joined directly to "gmu/<name>.gmu", so it needs a trailing
			// separator.
			if(TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
				input = mAppContext.getAssets().open(String.format(GmuUtils.constructAssetName("gmu") + "/%s.gmu", name));
			}else {
				String path = GmuManager.getInstance().getGmuFilePath() + String.format("gmu/%s.gmu", name);
				input = new FileInputStream(path);
			}
			if (input != null) {
				JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(input));

				// Only the first JSON value in the file is used.
				element = parser.next();
				configJson = new JSONObject(element.toString());
			}
		} catch (Exception e) {
			// Any failure, from a missing file to malformed JSON, is logged and yields null.
			Log.w("ServiceManager", String.format("in loadGmuConfig,FileNotFoundException  gmu/%s.gmu", name));
		}
		return configJson;
	}
}
