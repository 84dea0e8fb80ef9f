/*
 * Starts a WeChat payment from an order built by the server. It creates an IWXAPI for the order's
 * appid, fails early when WeChat is not installed, registers the app, copies the order fields into
 * a PayReq and sends it. The API and the page callback are handed to static setters on
 * WXPayEntryActivity before sending, so the result screen can answer the same page. The manager
 * holds no per-payment state.
 */
package com.wellebex.paygmu.wxpay;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.template.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：用服务端下单返回的 orderInfo 发起支付，结果由 WXPayEntryActivity 回传给页面
 */
public class WxpayManager {
    private static final String TAG = "WxpayManager";
    private static WxpayManager mInstance;

    /**
     * Lazy singleton guarded by the class lock; it has no fields of its own, so sharing it is only
     * a convenience.
     */
    public static synchronized WxpayManager getInstance() {
        if (mInstance == null) {
            mInstance = new WxpayManager();
        }
        return mInstance;
    }

    /**
     * @param orderInfo 下单结果：appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void pay(JSONObject orderInfo, IPluginCallback callback) {
        // optString gives an empty string for a missing key instead of throwing, so gaps in the
        // order are not caught here.
        String appId = orderInfo.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(HybridCore.getInstance().getContext(), appId);
        if (!api.isWXAppInstalled()) {
            LogUtils.e(TAG, "WeChat is not installed");
            callback.sendFailInfoJavascript(null, "10004", "API内部错误:未安装微信");
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = orderInfo.optString("partnerid");
        req.prepayId = orderInfo.optString("prepayid");
        req.packageValue = orderInfo.optString("package");
        req.nonceStr = orderInfo.optString("noncestr");
        req.timeStamp = orderInfo.optString("timestamp");
        req.sign = orderInfo.optString("sign");
        // These two setters must stay before sendReq, so the API and callback are in place
        // whenever the result arrives.
        WXPayEntryActivity.setWXAPI(api);
        WXPayEntryActivity.setPluginCallback(callback);
        // Only a failure to send is reported here; everything after a successful send is left to
        // the entry activity.
        if (!api.sendReq(req)) {
            callback.sendFailInfoJavascript(null, "10004", "API内部错误:微信支付请求发送失败");
        }
    }
}
