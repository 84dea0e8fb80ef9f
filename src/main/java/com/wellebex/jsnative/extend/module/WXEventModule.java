/*
 * Bridges Weex JavaScript calls to native page opening through GmuManager. openURL sets a URL as
 * the startPage of the "jsnative" gmu, or of "jsnativeLandscape" when asked. openNative turns a
 * gmu name plus a JSON string into the argument shapes that gmu reads. Both run on the UI thread
 * and, after trying to open, fire the module event "event" with three fixed placeholder entries,
 * if JavaScript registered for it. The module's Weex instance supplies both the context and the
 * event channel.
 */
package com.wellebex.jsnative.extend.module;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.gmubase.manager.GmuManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEventModule extends WXModule {

	/**
	 * Keys under which openNative re-files incoming stock fields for the block_stocks and
	 * stock_rank gmus, e.g. "codeType" is stored as "stocktype".
	 */
	private static final String KEY_STOCKNAME = "stockName";
	private static final String KEY_STOCKCODE = "stockCode";
	private static final String KEY_STOCK_FALL_COUNT = "fallCount";
	private static final String KEY_STOCK_FLAT_COUNT = "flatCount";
	private static final String KEY_STOCK_RISE_COUNT = "riseCount";
	private static final String KEY_STOCK_PRE_CLOSE_PRICE = "pre_close_price";

	/**
	 * 启动页 startPage
	 */
	private static final String KEY_JSON_START_PAGE = "startPage";

	private static final String KEY_STOCK_TYPE = "stocktype";
	private static final String KEY_STOCK_SPECIAL_MARKET = "special_market";

	/**
	 * Bundle keys filled only for the futurerank gmu.
	 */
	private static final String KEY_QII_FIELDS = "key_qii_fields";
	/**
	 * 排序字段
	 */
	private static final String KEY_QII_SORTING_FIELD = "key_qii_sorting_field";
	private static final String KEY_QII_SORTING_ORDER_TYPE = "qii_sorting_order_type";
	/**
	 * 市场类型
	 */
	private static final String KEY_QII_SORTING_MARKET_TYPE = "qii_sorting_market_type";

	private static final String WEEX_ACTION = "com.wellebex.android.intent.action.WEEX";
	private static final String WEEX_CATEGORY = "com.wellebex.android.intent.category.WEEX";

	@JSMethod(uiThread = true)
	public void openURL(String url, String param) {

		if(TextUtils.isEmpty(url))
			return;

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();

		StringBuilder finalUrl = new StringBuilder();
		// Both branches append url as is, so finalUrl always equals url.
		if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("file", scheme)) {
			finalUrl.append(url);
		} else {
			finalUrl.append(url);
		}

		JSONObject nativeExtraParams = null;
		try {

			String gmuType = "jsnative";
			// Without param, nativeExtraParams stays null and the portrait gmu is used.
			if(param!=null){
				nativeExtraParams = new JSONObject(param);
				// landscape pages are opened in a dedicated gmu
				boolean isLandSpace = nativeExtraParams.has("landscape") && nativeExtraParams.getBoolean("landscape");
				if (isLandSpace) {
					gmuType = "jsnativeLandscape";
				}
			}


			String gmuUrl = "gmu://" + gmuType + "?startPage=" + URLEncoder.encode(finalUrl.toString()) ;
			GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),gmuUrl,nativeExtraParams,null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mWXSDKInstance.checkModuleEventRegistered("event", this)) {
			HashMap<String, Object> eventData = new HashMap<String, Object>();
			eventData.put("param1", "param1");
			eventData.put("param2", "param2");
			eventData.put("param3", "param3");
			mWXSDKInstance.fireModuleEvent("event", this, eventData);
		}
	}


	@JSMethod(uiThread = true)
	public void openNative(String gmu, String params) {
		if(TextUtils.isEmpty(gmu))
			return;
		// The gmu receives finalGMUParams as org.json, while bd, non-null only for futurerank,
		// carries the Bundle extras.
		com.alibaba.fastjson.JSONObject finalGMUParams = new com.alibaba.fastjson.JSONObject();
		Bundle bd = null;
		JSONObject orgJson = new JSONObject();
		if (!TextUtils.isEmpty(params)) {

			com.alibaba.fastjson.JSONObject jsonParams = JSON.parseObject(params);


			// futurerank takes its options only through the Bundle, so finalGMUParams stays empty
			// and the converted JSON sent with it is {}.
			if (gmu.equals("futurerank")
					) {
				bd = new Bundle();
				if (jsonParams.containsKey("title")) {
					bd.putString("title", jsonParams.getString("title"));
				}
				if (jsonParams.containsKey("relatedIndex")) {
					bd.putString("relatedIndex", jsonParams.getString("relatedIndex"));
				} else {
					bd.putString("relatedIndex", "");
				}
				if (jsonParams.containsKey("sortId")) {
					// Sort ids are upper-cased, e.g. "px_change" is sent as "PX_CHANGE".
					bd.putString(KEY_QII_SORTING_FIELD, jsonParams.getString("sortId").toUpperCase());
				}
				if (jsonParams.containsKey("fields")) {
					JSONArray fieldsArr = jsonParams.getJSONArray("fields");

					// Copies the JSON array into a String[] because a Bundle stores only typed
					// arrays.
					int length = fieldsArr.size();
					String[] fields = new String[length];
					for(int i = 0; i < length; ++i) {
						fields[i] = fieldsArr.getString(i);
					}
					bd.putStringArray(KEY_QII_FIELDS, fields);
				}
				// Sorting order type is always "1" for this gmu, whatever the caller passed.
				bd.putString(KEY_QII_SORTING_ORDER_TYPE, "1");
				bd.putString("isFromFund", "true");
				bd.putBoolean("showSpecialTags", true);
				if (jsonParams.containsKey("market")) {
					// A single market string is wrapped into a one-element array, the shape stored
					// under this key.
					bd.putStringArray(KEY_QII_SORTING_MARKET_TYPE, new String[] { jsonParams.getString("market") });
				}

			} else if (gmu.equals("block_stocks")
					|| gmu.equals("stock_rank") ) {
				// Only the listed keys are copied, each renamed where a constant applies, and any
				// other caller key is dropped.
				if (jsonParams.containsKey("title")) {
					finalGMUParams.put("title", jsonParams.getString("title"));
				}
				if (jsonParams.containsKey("specialMarker")) {
					// The same input key is stored under "special_market" for block_stocks but
					// kept as "specialMarker" for stock_rank.
					if (gmu.equals("block_stocks")) {
						finalGMUParams.put(KEY_STOCK_SPECIAL_MARKET, jsonParams.getString("specialMarker"));
					} else {
						finalGMUParams.put("specialMarker", jsonParams.getString("specialMarker"));
					}
				}
				if (jsonParams.containsKey("sortId")) {
					if (gmu.equals("block_rank")) {
						finalGMUParams.put("sortIds_", jsonParams.getString("sortId").toUpperCase());
					} else {
						finalGMUParams.put("sortId", jsonParams.getString("sortId").toUpperCase());
					}
				}
				if (jsonParams.containsKey("markets")) {
					if (gmu.equals("block_rank")) {
						finalGMUParams.put("markets_block", jsonParams.getJSONArray("markets"));
					} else {
						finalGMUParams.put("markets", jsonParams.getJSONArray("markets"));
					}

				}
				if (jsonParams.containsKey("orderType")) {
					if (gmu.equals("block_rank")) {
						finalGMUParams.put("orderType_", jsonParams.getString("orderType"));
					} else {
						finalGMUParams.put("orderType", jsonParams.getString("orderType"));
					}
				}
				if (jsonParams.containsKey("block")) {
					finalGMUParams.put("block", jsonParams.getJSONObject("block"));
				}
				if (jsonParams.containsKey("stockCode")) {
					finalGMUParams.put(KEY_STOCKCODE, jsonParams.getString("stockCode"));
				}
				if (jsonParams.containsKey("stockName")) {
					finalGMUParams.put(KEY_STOCKNAME, jsonParams.getString("stockName"));
				}
				if (jsonParams.containsKey("codeType")) {
					finalGMUParams.put(KEY_STOCK_TYPE, jsonParams.getString("codeType"));
				}
				if (jsonParams.containsKey("fallCount")) {
					finalGMUParams.put(KEY_STOCK_FALL_COUNT, jsonParams.getString("fallCount"));
				}
				if (jsonParams.containsKey("flatCount")) {
					finalGMUParams.put(KEY_STOCK_FLAT_COUNT, jsonParams.getString("flatCount"));
				}
				if (jsonParams.containsKey("riseCount")) {
					finalGMUParams.put(KEY_STOCK_RISE_COUNT, jsonParams.getString("riseCount"));
				}
				if (jsonParams.containsKey("preClosePrice")) {
					finalGMUParams.put(KEY_STOCK_PRE_CLOSE_PRICE, jsonParams.getString("preClosePrice"));
				}
				if (jsonParams.containsKey("startPage")) {
					finalGMUParams.put(KEY_JSON_START_PAGE, jsonParams.getString("startPage"));
				}
			} else {
				// Any other gmu gets the caller's JSON unchanged.
				finalGMUParams = jsonParams;
			}
			if (jsonParams.containsKey("pageId") && !TextUtils.isEmpty(jsonParams.getString("pageId"))) {
				gmu += "#" + jsonParams.getString("pageId");
			}
		}

		try {
			// Converts the fastjson object to org.json by reserialising it; if parsing fails,
			// orgJson keeps its empty default and the gmu still opens.
			orgJson = new JSONObject(finalGMUParams.toJSONString());
		} catch (JSONException e) {
			e.printStackTrace();
		}



		GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),"gmu://" + gmu, orgJson ,bd);

		if (mWXSDKInstance.checkModuleEventRegistered("event", this)) {
			HashMap<String, Object> eventData = new HashMap<String, Object>();
			eventData.put("param1", "param1");
			eventData.put("param2", "param2");
			eventData.put("param3", "param3");
			mWXSDKInstance.fireModuleEvent("event", this, eventData);
		}


	}

}
