/*
 * Builds the JSON envelopes returned to JavaScript callers. Every envelope has an info object
 * holding error_code and message fields, and success envelopes may also carry a data field. Each
 * String variant serialises the JSONObject built by the matching method. Failure messages for a
 * given code come from JSErrors.ERROR_MAP. A JSON error during building is printed, and the partly
 * filled object is still returned.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步的JavaScript结果
 * 
 */
public class HSJSSyncResult {
    
    /**
     * 成功信息
     * 
     * @param resultData 成功时结果数据
     * @return 封装后的成功信息,格式如下:<br>
     *       {"info":{info信息的详细字段:如error_code等字段},"data":{data中的字段:resultData}}
     */
    public JSONObject generateSuccessInfo(JSONObject resultData) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            // Success is marked by the string "0", not a number, so callers must compare
            // error_code as a string.
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            // A null payload yields an envelope with info only, for example
            // {"info":{"error_code":"0","error_message":"success"}}.
            if (resultData != null) {
                result.put("data", resultData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 成功信息
     * 
     * @param resultData 成功时结果数据
     * @return 封装后的成功信息,格式如下:<br>
     *       {"info":{info信息的详细字段:如error_code等字段},"data":{data中的字段:resultData}}
     */
    public JSONObject generateSuccessInfo(JSONArray resultData) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            if (resultData != null) {
                result.put("data", resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * 失败信息
     * 
     * @param resultData 异常时信息
     * @param errorCode 失败时异常码 
     * @param errorMsg 失败时异常码说明 
     * @return 封装后的失败信息,格式如下:<br>
     *            {"info":{info信息的详细字段:如error_code等字段}}
     */
    public JSONObject generateFailInfo(JSONObject resultData, String errorCode, String errorMsg) {
        JSONObject result = new JSONObject();
        try {
            // A payload combined with a null or empty errorMsg selects the generic internal-error
            // form. In that form error_code becomes "10004", the caller's errorCode moves to
            // error_no, and the payload is stored both as an object and as its text. Otherwise
            // errorCode fills both code fields, and the message is looked up in the map.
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
                // For a code missing from ERROR_MAP the lookup gives null. JSONObject.put with a
                // null value removes the key, so error_message and error_info are then absent; a
                // null errorMsg likewise leaves out error_extinfo.
                info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
                info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
                info.put("error_extinfo", errorMsg);
                result.put("info", info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * 同步的JavaScript结果 成功返回信息
     * 
     * @param resultData 成功时结果数据
     * @return 封装后的成功信息,格式如下:<br>
     *       {"info":{info信息的详细字段:如error_code等字段},"data":{data中的字段:resultData}}
     */
    public String generateSuccessInfoString(JSONObject resultData) {
        // The envelope is the same one generateSuccessInfo builds, returned as its JSON text.
        JSONObject result = generateSuccessInfo(resultData);
        return result.toString();
    }
    
    /**
     * 同步的JavaScript结果 成功返回信息
     * 
     * @param resultData 成功时结果数据
     * @return 封装后的成功信息,格式如下:<br>
     *       {"info":{info信息的详细字段:如error_code等字段},"data":{data中的字段:resultData}}
     */
    public String generateSuccessInfoString(JSONArray resultData) {
        JSONObject result = generateSuccessInfo(resultData);
        return result.toString();
    }
    
    /**
     * 同步的JavaScript结果 失败返回信息
     * 
     * @param resultData 异常时信息
     * @param errorCode 失败时异常码 
     * @param errorMsg 失败时异常码说明 
     * @return 封装后的失败信息,格式如下:<br>
     *            {"info":{info信息的详细字段:如error_code等字段}}
     */
    public String generateFailInfoString(JSONObject resultData, String errorCode, String errorMsg) {
        JSONObject result = generateFailInfo(resultData, errorCode, errorMsg);
        return result.toString();
    }
}
