/*
 * Wraps a JSON configuration object and provides typed lookups into its top-level categories such
 * as "config", "style" and "inputParams", returning null, NaN, Integer.MIN_VALUE or false when a
 * key is missing or has the wrong type. Colour lookups accept either a "#" hex string, parsed with
 * Color.parseColor, or an "@" reference resolved against the "standard" block of the main config
 * from GmuManager. Writers create missing category and section objects before storing a value.
 * Parcelling turns the JSON into a string and parses it back. Most JSON and parse errors are
 * caught and printed rather than thrown.
 */
package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmuConfig implements Parcelable {

	/**
	 * Can be null, because the constructor accepts null and createFromParcel passes null when
	 * parsing fails. Readers then return their defaults, and setValue replaces it with an empty
	 * object.
	 */
	private JSONObject mGmuConfig;

	public GmuConfig(JSONObject config) {
		this.mGmuConfig = config;
	}

	/**
	 * 获取config配置
	 */
	public JSONObject getConfig() {
		return getByKey("config");
	}

	/**
	 * 获取style样式配置
	 */
	public JSONObject getStyle() {
		return getByKey("style");
	}

	/** 获取inputParams配置*/
	public JSONObject getInputParams() {
		return getByKey("inputParams");
	}

	/** 获取navigationbar配置标识*/
	public JSONObject getNavigationBar() {
		return getByKey("navigationbar");
	}

	/** 获取菜单配置表识*/
	public JSONObject getMenus() {
		return getByKey("menu");
	}

	/**获取menus配置*/
	public JSONArray getMainMenus(){
		JSONArray items = null;
		if (mGmuConfig != null)
			try {
				items = mGmuConfig.getJSONArray("menus");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return items;
	}

	/** 获取主框架homepage配置*/
	public JSONObject getMainHomepage() {
		if (mGmuConfig == null)
			return null;

		return mGmuConfig.optJSONObject("homepage");
	}

	public JSONArray getJSONArrayByKey(String category) {
		JSONArray items = null;
		if (mGmuConfig != null && mGmuConfig.has(category))
			try {
				items = mGmuConfig.getJSONArray(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return items;
	}

	/**
	 * getJSONObject throws when the key is absent or not an object, and the empty catch turns both
	 * cases into null; most readers below depend on this.
	 */
	public JSONObject getByKey(String category){
		JSONObject object = null;
		if (mGmuConfig != null)
			try {
				object = mGmuConfig.getJSONObject(category);
			} catch (JSONException e) {
			}

		return object;
	}

	/**
	 * optJSONObject returns null for a non-object value, so a string or number under key also
	 * yields null.
	 */
	public JSONObject getJsonValue(String category, String key) {
		JSONObject categoryParam = getByKey(category);
		if (categoryParam == null || !categoryParam.has(key))
			return null;

		return categoryParam.optJSONObject(key);
	}

	public String getStringValue(String category, String key) {
		String s = null;
		JSONObject categoryParam = getByKey(category);
		if (categoryParam != null && categoryParam.has(key))
			try {
				s = categoryParam.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return s;
	}

	public double getDoubleValue(String category, String key){
		// NaN marks "missing or unreadable"; callers must test with Double.isNaN, since NaN never
		// equals itself.
		double result = Double.NaN;
		JSONObject object = getByKey(category);
		if (object != null && object.has(key))
			try {
				result = object.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return result;
	}

	public int getIntValue(String category,String key){
		// Integer.MIN_VALUE is the "not set" sentinel here and in the colour getters.
		int result = Integer.MIN_VALUE;
		JSONObject object = getByKey(category);
		if (object != null && object.has(key))
			try {
				result = object.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return result;
	}

	public boolean getBoolValue(String category,String key){
		// A false result can mean the key is absent or explicitly false; use hasValue to tell them
		// apart.
		boolean result = false;
		JSONObject object = getByKey(category);
		if (object != null && object.has(key))
			try {
				result = object.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return result;
	}


	/** colors值从style中获得时使用 */
	public int getStyleColor(String key) {
		return getStyleColor(key, Integer.MIN_VALUE);
	}

	/**
	 * 获取颜色值,可直接为color,或者从standard配置
	 * @param key
	 * @param colorsDefaultColor
	 */
	public int getStyleColor(String key, int colorsDefaultColor) {
		// Example: "#FF0000" is parsed directly, while "@primary" loses every "@" and is looked up
		// as "primary" in the main config's style.standard. An "@" lookup that fails returns
		// Integer.MIN_VALUE, not colorsDefaultColor.
		int style = colorsDefaultColor;
		String sStyle = getStringValue("style", key);
		try {
			if (!TextUtils.isEmpty(sStyle)) {
				if (sStyle.startsWith("#"))
					style = Color.parseColor(sStyle);
				else if (sStyle.startsWith("@"))
					style = getMainStandardStyle(sStyle.replace("@", ""),
							Integer.MIN_VALUE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return style;
	}

	public PorterDuff.Mode getMode(String section,String modeTag){
		// Only the "buttonColorMode" tag is consulted; any other tag, a missing section or a name
		// absent from AppConfig.buttonModeMap gives DST.
		PorterDuff.Mode mode = PorterDuff.Mode.DST;
		try {
			JSONObject styles = getStyle();
			if (styles != null && styles.has(section)) {
				if("buttonColorMode".equals(modeTag)) {
					String modetype = styles.optJSONObject(section).optString(modeTag);
					if (AppConfig.buttonModeMap.get(modetype) != null)
						mode = AppConfig.buttonModeMap.get(modetype);
					else
						mode = PorterDuff.Mode.DST;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mode;
	}

	/**颜色值从style下面的模块中获得是使用 */
	public int getStyleColor(String section, String colorTag) {
		// If section exists but is not an object, optJSONObject returns null and the resulting
		// NullPointerException is caught, so the sentinel is returned.
		int style = Integer.MIN_VALUE;
		try {
			JSONObject styles = getStyle();
			if (styles != null && styles.has(section)) {
				// The "alpha" tag returns a 0–255 alpha rather than a colour. For example, "300"
				// is clamped to 255, "-5" to 0, and an empty or non-numeric value keeps 255.
				if ("alpha".equals(colorTag)) {
					String colorString = styles.optJSONObject(section).optString(colorTag);
					int alpha = 255 ;
					if (!TextUtils.isEmpty(colorString))
						try {
							alpha = Integer.valueOf(colorString);
							if (alpha > 255)
								alpha = 255;
							else if (alpha < 0)
								alpha = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					return alpha;
				} else {
					String colorString = styles.optJSONObject(section).optString(
							colorTag);
					if (!TextUtils.isEmpty(colorString)) {
						if (colorString.startsWith("#"))
							style = Color.parseColor(colorString);
						else if (colorString.startsWith("@"))
							style = getMainStandardStyle(
									colorString.replace("@", ""), Integer.MIN_VALUE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return style;
	}

	/** 获取值从style下面的模块中获得是使用 */
	public String getStyleValue(String section, String key) {
		// optString gives "" for a missing key, so null is returned only when the style or section
		// is absent.
		String value = null;
		try {
			JSONObject styles = getStyle();
			if (styles != null && styles.has(section))
				value = styles.optJSONObject(section).optString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getMainStandardStyle(String key, int defaultColor){
		// Always reads the main config rather than this instance, so "@" references resolve
		// against one shared palette. A null anywhere along that chain is caught and yields
		// defaultColor. The looked-up entry must be a literal colour, because nested "@"
		// references are not followed.
		final GmuConfig item = GmuManager.getInstance().getMainGmuConfig();
		int style = defaultColor;
		try {
			JSONObject standard = item.getStyle().optJSONObject("standard");
			String temsStyle = standard.optString(key);
			if (!TextUtils.isEmpty(temsStyle))
				style = Color.parseColor(temsStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return style;
	}

	public int getMainNavigationbarStyle(String key, int defaultColor) {
		// Same resolution as getMainStandardStyle but reads the main config's style.navigationbar
		// block.
		final GmuConfig item = GmuManager.getInstance().getMainGmuConfig();
		int style = defaultColor;
		try {
			JSONObject navigationbar = item.getStyle().optJSONObject("navigationbar");
			String temsStyle = navigationbar.optString(key);
			if (!TextUtils.isEmpty(temsStyle))
				style = Color.parseColor(temsStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return style;
	}
	public boolean hasValue(String category,String key){
		// True only when the category is an object that contains key, whatever the key's value is,
		// including JSON null.
		JSONObject categoryParam = getByKey(category);
		if (categoryParam == null
				|| !categoryParam.has(key)
				|| categoryParam == null
				|| !categoryParam.has(key))
			return false;
		else
			return true;
	}

	public void setStringValue(String category, String key, Object value) {
		// The new category object is attached only when the root exists; otherwise the value is
		// stored in a detached object and cannot be read back.
		JSONObject categoryParam = getByKey(category);
		if (categoryParam == null) {
			categoryParam = new JSONObject();
			try {
				if (mGmuConfig != null)
					mGmuConfig.put(category, categoryParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			categoryParam.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes category.<section>.<key>, creating both intermediate objects as needed.
	 */
	public void setStringValue(String category,String section,String key, String value) {
		// Unlike the three-argument form, this version returns early if attaching the new category
		// fails. An existing non-object section value is replaced by a new object.
		JSONObject categoryParam = getByKey(category);
		if (categoryParam == null) {
			categoryParam = new JSONObject();
			try {
				if (mGmuConfig != null)
					mGmuConfig.put(category, categoryParam);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			JSONObject innerParam = categoryParam.optJSONObject(section);
			if (innerParam==null){
				innerParam = new JSONObject();
				categoryParam.put(section, innerParam);
			}
			innerParam.put(key,value);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

	}

	//给非GMU页面设置样式参数
	public void setNonGmuStyleParams(HashMap<String, String> params) {
		// The HashMap itself is stored as the value, not converted into a JSONObject, so
		// getNonGmuStyleParams can recover it through an instanceof check.
		if (mGmuConfig != null) {
			try {
				JSONObject object = getByKey("style");
				if(object == null){
					object = new JSONObject();
					object.put("nongmustyle", params);
					mGmuConfig.put("style", object);
				}
				else
					object.put("nongmustyle", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//获取非GMU页面的样式参数
	public static HashMap<String, String> getNonGmuStyleParams(JSONObject stylejson) {
		// Returns the map only when the stored value is still a HashMap instance, as placed by
		// setNonGmuStyleParams. After a parcel round trip it becomes JSON text and this returns
		// null.
		HashMap<String, String> params = null;
		if (stylejson == null )
			return null;
		else {
			try {
				if(stylejson.has("nongmustyle")){
					Object value = stylejson.get("nongmustyle");
					if (value instanceof HashMap)
						params = (HashMap<String, String>) value;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing "{}" for a null root keeps the reader's JSON parse valid, so a null config comes
		// back as an empty object.
		if (mGmuConfig != null)
			dest.writeString(mGmuConfig.toString());
		else
			dest.writeString("{}");
	}

	public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {

		@Override
		public GmuConfig createFromParcel(Parcel source) {
			JSONObject object = null;
			try {
				// A parse failure leaves object null, producing a config whose readers return
				// their defaults.
				object = new JSONObject(source.readString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new GmuConfig(object);
		}

		@Override
		public GmuConfig[] newArray(int size) {
			return new GmuConfig[size];
		}
	};

	public void setValue(String key, JSONObject value) {
		// Lazily creating the root lets callers populate a config that was built with null.
		if (mGmuConfig == null)
			mGmuConfig = new JSONObject();

		try {
			mGmuConfig.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getRawValue(){
		// Returns the live object, so changes made by the caller alter this config.
		return mGmuConfig;
	}


	/**GMU style数据中通用的颜色取值方法**/
	public static int getGmuStyleColorValue(JSONObject jsObj, String key) {

		// A missing key or an empty string gives Integer.MIN_VALUE. A malformed colour makes
		// parseColor throw IllegalArgumentException, which is caught and also leaves the sentinel.
		int colorValue = Integer.MIN_VALUE;
		try {
			if ((jsObj!= null) && (jsObj.has(key))) {
				String sbgColor = jsObj.getString(key);
				if (TextUtils.isEmpty(sbgColor)) {
					colorValue = Integer.MIN_VALUE;
				} else {
					colorValue = Color.parseColor(sbgColor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return colorValue;
	}
}
