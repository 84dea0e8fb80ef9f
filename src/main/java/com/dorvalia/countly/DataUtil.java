/*
 * Turns stored records into the two comma- and semicolon-separated bodies that HttpManager posts,
 * one for events and one for crashes, and remembers the ids of the records it packed. toEventsV2
 * clears and refills both maps on each call, so getIdMap reflects only the latest batch.
 */
package com.dorvalia.countly;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtil {

	private final static String TAG = "NetworksCountly";
	private Map<String, String> eventTypeMap = new HashMap<String, String>();
	private Map<String, String> idMap = new  HashMap<String, String>();

	public static DataUtil getInstance(){
		return SingleHolder.INSTANCE;
	}

	private static class SingleHolder{
		private static DataUtil INSTANCE = new DataUtil();
	}

	protected void DebugLog(String tag, String msg) {
		if (CountlyInfo.isDebug)
			Log.d(tag, msg);
	}

		/*用;、|分割事件*/
	public String[] toEventsV2(List<StoreEntity> storeList) {
		idMap.clear();
		eventTypeMap.clear();
		String eventStr = "", crashStr = "", ids ="";
		// Every entity's id is collected, even when its event is null or its type is neither 0 nor
		// 1.
		for (StoreEntity entity : storeList) {
			ids += entity.getId()+",";
			String sitem;
			int type = entity.getCountlyType();
			if(entity.getEvent() != null) {
				if (type == 0) {
					eventTypeMap.put("eventType", "0");
					sitem = composeArgu(CountlyInfo.EVENT_LIST, entity.getEvent());
					eventStr += sitem;
				} else if (type == 1) {
					eventTypeMap.put("crashType", "1");
					sitem = composeArgu(CountlyInfo.CRASH_LIST, entity.getEvent());
					crashStr += sitem;
				}
			}
		}
		// Removes the last record's trailing ";", so crash records "a,b;" and "c,d;" become
		// "a,b;c,d".
		if(!TextUtils.isEmpty(eventStr) && eventStr.endsWith(";")){
			eventStr = eventStr.substring(0, eventStr.length()-1);
		}
		if(!TextUtils.isEmpty(crashStr) && crashStr.endsWith(";")){
			crashStr = crashStr.substring(0, crashStr.length()-1);
		}
		if(ids.endsWith(",")){
			ids = ids.substring(0, ids.length()-1);
		}
		idMap.put("ids", ids);

		// The consumer-id prefix is added only to a body whose type was seen; a body with no
		// records stays "".
		if (eventTypeMap != null && eventTypeMap.size() > 0) {
			if (eventTypeMap.get("eventType") != null && eventTypeMap.get("eventType").equals("0")) {
				DebugLog(TAG, "EVENT eventStr : " + eventStr);
				eventStr = CountlyInfo.STATIC_EVENT_INFO + ToolUtil.stringWrapper(CountlyInfo.consumerId) + ",|" + eventStr;
			}

			if (eventTypeMap.get("crashType") != null && eventTypeMap.get("crashType").equals("1")) {
				DebugLog(TAG, "CRASH eventStr : " + crashStr);
				crashStr = CountlyInfo.STATIC_CRASH_INFO + ToolUtil.stringWrapper(CountlyInfo.consumerId) + ",|" + crashStr;
			}
		}

		return new String[]{eventStr, crashStr};
	}

	public Map<String, String> getIdMap(){
		return idMap;
	}
	private static String reg = "^.*[(\\\\)|(,)|(;)|(|)].*$";


		/*用逗号或;分割事件，String数组中每个fieldarr*/
	private String composeArgu(String[] fieldarr, String source) {
		// If source does not parse as JSON, the text built so far is returned, which can be ""
		// with no closing ";".
		String sitem = "";
		try {
			JSONObject s = new JSONObject(source);
			int i = 0;
			for (String fieldname : fieldarr) {
				Object o = s.opt(fieldname);
				if (o == null) {

					// A missing time, age, duration or BuildNo becomes 0; any other missing field
					// adds only its comma.
					if ("time".equalsIgnoreCase(fieldname) || "age".equalsIgnoreCase(fieldname) || "duration".equalsIgnoreCase(fieldname) || "BuildNo".equalsIgnoreCase(fieldname))
						sitem += "0";
				} else {
					if (o instanceof Integer) {
						sitem += s.optInt(fieldname);
					} else if (o instanceof Long) {
						sitem += s.optLong(fieldname);
					} else {
						// Integer and Long values go in as bare digits; nested objects and arrays
						// are wrapped with the true flag, and all other values, doubles and
						// booleans included, use the plain wrapper.
						if (o instanceof JSONObject || o instanceof JSONArray) {
							sitem += ToolUtil.stringWrapper(s.optString(fieldname), true);
						} else {

							sitem += ToolUtil.stringWrapper(s.optString(fieldname));
						}
					}
				}

				// i stays below fieldarr.length inside the loop, so every value, the last one too,
				// is followed by a comma: fields time and name over {"name":"x"} give 0, a comma,
				// the wrapped x, then ",;".
				if (i != fieldarr.length) {
					sitem += ",";
				}
				i++;
			}

			sitem += ";";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sitem;
	}

}
