/*
 * Handles payment requests from JavaScript. pay checks channel_id and orderInfo, and for channel
 * 021 or 022 loads a manager class by name through ClassManager. It fetches that class's instance
 * via a static getInstance and calls its pay method with the order and this object's callback,
 * which then carries the payment outcome. paySelect shows an action sheet with two choices, and
 * the shared click listener answers the JavaScript caller with the chosen channel_id.
 * setPluginCallback must run before either entry point, because the callback is used without a
 * null check.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.ActionSheet;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own callback and action sheet, so results go to whichever callback was
 * last set on that object.
 */
public class PayJSAPI {

    private IPluginCallback mPluginCallback = null;

    /**
     * Built on the first paySelect call; its items send their clicks to mOnClickListener.
     */
    private ActionSheet mActionSheet;

    /**
     * 设置当前插件的结果回调接口
     *
     * @param callback 结果回调接口
     */
    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * 支付
     * @param params 请求参数,json格式
     */
    public void pay(JSONObject params) {
        try {
            // Only key presence is checked here, and both keys must exist whichever channel is
            // chosen.
            if (params == null || !params.has("channel_id")
                    || !params.has("orderInfo")) {//如果缺少必要的参数
                mPluginCallback.sendFailInfoJavascript(null,
                        "10001",
                        "缺少必要的参数:");
            } else {
                String sChennelId = params.getString("channel_id");
                // A blank or whitespace-only id gives 10002. Any other value except "021" and
                // "022" also gives 10002, with a message listing the supported ids.
                if (TextUtils.isEmpty(sChennelId) || TextUtils.isEmpty(sChennelId.trim())) {
                    mPluginCallback.sendFailInfoJavascript(null,
                            "10002",
                            "参数格式不正确:[channel_id]");
                } else {
                    if(!sChennelId.equals("021") && !sChennelId.equals("022")){
                        mPluginCallback.sendFailInfoJavascript(null,
                                "10002",
                                "channel_id" + "现仅支持021和022");
                    }else if (sChennelId.equals("021")) { //支付宝
                        String orderInfoNoSigner = params.getString("orderInfo");
                        // isSandBox defaults to false when it is absent or cannot be read as a
                        // boolean.
                        boolean isSandBox = params.optBoolean("isSandBox", false);
                        Class clazz = ClassManager.getClass("com.wellebex.paygmu.alipay.AlipayManager");
                        // pay is looked up on the runtime class of the object that getInstance
                        // returns. Its parameters must therefore be exactly (String,
                        // IPluginCallback, boolean).
                        Method method = clazz.getDeclaredMethod("getInstance");
                        Object object = method.invoke(null);
                        Class aclazz = object.getClass();
                        method = aclazz.getMethod("pay", String.class, IPluginCallback.class, boolean.class);
                        method.invoke(object, orderInfoNoSigner, mPluginCallback, isSandBox);
                    } else if (sChennelId.equals("022")) { //微信
                        // optString turns a nested object into its JSON text, so orderInfo may
                        // arrive either as an object or as a string holding one. Text that does
                        // not parse throws and ends in the 10000 failure below.
                        String orderInfoString = params.optString("orderInfo", "");
                        if (TextUtils.isEmpty(orderInfoString)
                                || TextUtils.isEmpty(orderInfoString.trim())) {
                            mPluginCallback.sendFailInfoJavascript(null,
                                    "10002",
                                    "参数格式不正确:[orderInfo]");
                        } else {
                            JSONObject orderInfoJsonObejct = new JSONObject(orderInfoString);
                            Class clazz = ClassManager.getClass("com.wellebex.paygmu.wxpay.WxpayManager");
                            Method method = clazz.getDeclaredMethod("getInstance");
                            Object object = method.invoke(null);
                            Class aclazz = object.getClass();
                            method = aclazz.getMethod("pay", JSONObject.class, IPluginCallback.class);
                            method.invoke(object, orderInfoJsonObejct, mPluginCallback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised here, reflection errors included, is reported as 10000 with the
            // exception's message.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null,
                    "10000", e.getMessage());
        }
    }

    /**
     * 选择支付方式
     * @param params 请求参数,json格式
     */
    public void paySelect(JSONObject params) {
        // The sheet is tied to the activity that is current when it is first created.
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (mActionSheet == null) {
            mActionSheet = new ActionSheet(activity);
            mActionSheet.addActionItem(mActionSheet.new ActionItem("支付宝", R.id.pay_alipay_button, mOnClickListener));
            mActionSheet.addActionItem(mActionSheet.new ActionItem("微信支付", R.id.pay_wechat_button, mOnClickListener));
            mActionSheet.show();
        }
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each choice closes the sheet and replies with only the chosen channel_id, for
            // example {"channel_id":"022"} for the second item. No payment is made here.
            if (v.getId() == R.id.pay_alipay_button) { //支付宝
                mActionSheet.dismiss();
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("channel_id", "021");
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.pay_wechat_button) { //微信
                mActionSheet.dismiss();
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("channel_id", "022");
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
