package com.wellebex.paygmu.alipay;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Alipay payment module (com.wellebex.paygmu.alipay, which wraps the Alipay SDK; neither is
 * part of the first commit nor served). PayJSAPI loads it by name for channel "021". A billing service: it
 * takes no money and always answers unpaid, resultStatus "1005" (支付失败), the code the WeChat pay path uses.
 */
public class AlipayManager {
    private static AlipayManager mInstance;

    public static synchronized AlipayManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlipayManager();
        }
        return mInstance;
    }

    public void pay(String orderInfo, IPluginCallback callback, boolean isSandBox) {
        try {
            JSONObject result = new JSONObject();
            result.put("resultStatus", "1005");
            callback.sendSuccessInfoJavascript(result);
        } catch (JSONException e) {
            callback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }
}
