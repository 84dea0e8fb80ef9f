package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;

/**
 * Light资源管理模块
 * 
 */
public class ResourceJSAPI {
    private IPluginCallback mPluginCallback = null;
    
    /**
     * 设置当前插件的结果回调接口
     * 
     * @param callback 结果回调接口
     */
    public void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * 将指定路径资源以base64的编码返回
     * 
     * @param params 请求参数,json格式
     */
    public void getBase64(JSONObject params) {
        try {
            if (params == null || !params.has("path")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
                }
            } else if (params.isNull("path")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
                }
            }else {
                Object obj = params.get("path");
                if (obj instanceof String) {
                    String path = params.optString("path");
                    if (!path.startsWith("LightResource://")) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path必须为LightResource://协议]");
                        }
                    } else {
                        String result = GmuUtils.getLightResourceBase64(path);
                        if (TextUtils.isEmpty(result)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[path]");
                            }
                        } else {
                            // The success payload has the form {"result": base64 text}.
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("result", result);
                            mPluginCallback.sendSuccessInfoJavascript(resultObject);
                        }
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path必须为String]");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }
    
}
