/*
 * Validates a request object coming from the JavaScript side, turns it into a POST or GET through
 * RpcManager, and reports every outcome through the IPluginCallback set beforehand. call checks
 * path, then method, copies optional headers and content type, and then hands off to an anonymous
 * StringCallback whose onError and onResponse turn the network result into a success or failure
 * report. The only shared state is mPluginCallback: each report is skipped while it is null, and
 * the callbacks read the field when they fire, so replacing it during a request redirects that
 * request's result. Error messages starting with "err_json:" carry a JSON payload that is unpacked
 * into the four-field failure report.
 */
package com.wellebex.servicegmu.JSAPI;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.servicegmu.RpcManager;
import com.wellebex.servicegmu.rpc.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rpc.call相关接口;统一请求接口,包括post和get,返回JSON
 */
public class LightJSAPI {

    /**
     * Receiver of all results; while it is null, call still validates and sends the request, but
     * every success or failure report is dropped.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    /**
     * @param param：含有{path：@"xxx",method:xxx,data:@""}
     */
    public void call(JSONObject param) {
        // Presence checks come first and report code 10001 with the missing parameter's name,
        // while the format checks below use 10002; a null param counts as a missing path.
        if (null == param || !param.has("path")) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(
                        null,
                        "10001",
                        "缺少必要的参数:[path]");
            }
            return;
        }
        if (!param.has("method")) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(
                        null,
                        "10001",
                        "缺少必要的参数:[method]");
            }
            return;
        }
        final String path = param.optString("path", "").trim();
        // 判断path是否包含/
        if (TextUtils.isEmpty(path) || !path.contains("/")) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(
                        null,
                        "10002",
                        "参数格式不正确:[path]");
            }
            return;
        }
        // Exactly two segments are required: "svc/act" passes and "a/b/c" gives three and fails.
        // "a/" splits to one segment because String.split drops trailing empty strings, while "/a"
        // yields ["", "a"] and passes.
        String[] pathArray = path.split("/");
        if (null == pathArray || pathArray.length != 2) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(
                        null,
                        "10002",
                        "参数格式不正确:[path]");
            }
            return;
        }

        String method = param.optString("method");
        // The comparison ignores case, so "POST" and "Get" pass; any other verb, such as "put", is
        // rejected with 10002.
        if (TextUtils.isEmpty(method) || !(method.toLowerCase().equals("post") || method.toLowerCase().equals("get"))) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(
                        null,
                        "10002",
                        "参数格式不正确:[method]");
            }
            return;
        }
        // data may be absent or not an object; optJSONObject then yields null, which is passed on
        // to RpcManager as is.
        JSONObject data = param.optJSONObject("data");
        // 需要手机端封装Headers
        Map<String, String> headers = new HashMap<String, String>();
        // Header values are read with getString; if that throws, the loop stops, the headers
        // copied so far are kept and the request still goes out.
        try {
            if (param.has("headers")) {
                JSONObject jHeaders = param.optJSONObject("headers");
                if (jHeaders != null) {
                    Iterator<?> it = jHeaders.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String value = jHeaders.getString(key);
                        headers.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only an exact, case-sensitive match of the form-urlencoded type switches away from JSON;
        // any other contentType value is ignored.
        String dataType = "application/json"; // 默认json方式请求
        if (param.has("contentType")) {
            if ("application/x-www-form-urlencoded".equals(param.optString("contentType"))) {
                dataType = "application/x-www-form-urlencoded";
            }
        }

        if (method.toLowerCase().equals("post")) {
            try {
                // Results arrive asynchronously through the StringCallback; the surrounding catch
                // covers only exceptions that RpcManager.post throws itself before handing off.
                RpcManager.post(path, dataType, headers, data, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // A message like err_json:{"error_no":"5"} is cut after the
                            // 9-character prefix, leaving {"error_no":"5"}. That text is parsed,
                            // and its error_info, error_code, error_no and error_extinfo fields
                            // are forwarded; fields missing from it become empty strings through
                            // optString.
                            if (null != e && null != e.getMessage() && e.getMessage().startsWith("err_json:")) {
                                String subStr = e.getMessage().substring("err_json:".length(), e.getMessage().length());
                                if (null != mPluginCallback) {
                                    JSONObject msgJson = null;
                                    try {
                                        msgJson = new JSONObject(subStr);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (null != msgJson) {
                                        mPluginCallback.sendFailInfoJavascript(msgJson.optString("error_info"), msgJson.optString("error_code"), msgJson.optString("error_no"), msgJson.optString("error_extinfo"));
                                    } else {
                                        // The prefix is present but the payload is not valid JSON,
                                        // so this falls back to 10004 with the whole message.
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                                    }
                                }
                            } else if (null != mPluginCallback) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + (null != e ? e.getMessage() : "unknown") + "]");
                            }
                        } catch (Exception ex) {
                            // An exception raised while building the failure report is itself
                            // reported as 10004, so JavaScript still gets an answer.
                            if (null != mPluginCallback) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + (null != ex ? ex.getMessage() : "unknown") + "]");
                            }
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty or null body counts as success with an empty object; a body
                        // that is not a JSON object, including a JSON array, fails with 10004.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject(response);
                                if (null != mPluginCallback) {
                                    mPluginCallback.sendSuccessInfoJavascript(result);
                                }
                            } catch (JSONException e) {
                                Log.e("LightJSAPI", "rpc.call response JSONException:" + e.getMessage());
                                if (null != mPluginCallback) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                                }
                            }
                        } else if (null != mPluginCallback) {
                            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                        }
                    }
                });
            } catch (Exception e) {
                // This applies the same err_json decoding as onError to exceptions thrown
                // synchronously by RpcManager.post.
                Log.e("LightJSAPI", "rpc.call Exception:" + e.getMessage());
                if (null != e && null != e.getMessage() && e.getMessage().startsWith("err_json:")) {
                    String subStr = e.getMessage().substring("err_json:".length(), e.getMessage().length());
                    if (null != mPluginCallback) {
                        JSONObject msgJson = null;
                        try {
                            msgJson = new JSONObject(subStr);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (null != msgJson) {
                            mPluginCallback.sendFailInfoJavascript(msgJson.optString("error_info"), msgJson.optString("error_code"), msgJson.optString("error_no"), msgJson.optString("error_extinfo"));
                        } else {
                            mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部错误:[" + e.getMessage() + "]");
                        }
                    }
                } else if (null != mPluginCallback) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                }
            }
        } else if (method.toLowerCase().equals("get")) {
            try {
                // RpcManager.get receives headers before the content type, the reverse of the
                // argument order in the post call; the callbacks below mirror the POST ones.
                RpcManager.get(path, headers, dataType, data,
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                try {
                                    if (null != e && null != e.getMessage() && e.getMessage().startsWith("err_json:")) {
                                        String subStr = e.getMessage().substring("err_json:".length(), e.getMessage().length());
                                        if (null != mPluginCallback) {
                                            JSONObject msgJson = null;
                                            try {
                                                msgJson = new JSONObject(subStr);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            if (null != msgJson) {
                                                mPluginCallback.sendFailInfoJavascript(msgJson.optString("error_info"), msgJson.optString("error_code"), msgJson.optString("error_no"), msgJson.optString("error_extinfo"));
                                            } else {
                                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                                            }
                                        }
                                    } else if (null != mPluginCallback) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + (null != e ? e.getMessage() : "unknown") + "]");
                                    }
                                } catch (Exception ex) {
                                    if (null != mPluginCallback) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + (null != ex ? ex.getMessage() : "unknown") + "]");
                                    }
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject result = null;
                                    try {
                                        result = new JSONObject(response);
                                        if (null != mPluginCallback) {
                                            mPluginCallback.sendSuccessInfoJavascript(result);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("LightJSAPI", "rpc.call response JSONException:" + e.getMessage());
                                        if (null != mPluginCallback) {
                                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                                        }
                                    }
                                } else if (null != mPluginCallback) {
                                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                                }
                            }
                        });
            } catch (Exception e) {
                // Synchronous failures of RpcManager.get are decoded the same way as for POST.
                Log.e("LightJSAPI", "rpc.call Exception:" + e.getMessage());
                if (null != e && null != e.getMessage() && e.getMessage().startsWith("err_json:")) {
                    String subStr = e.getMessage().substring("err_json:".length(), e.getMessage().length());
                    if (null != mPluginCallback) {
                        JSONObject msgJson = null;
                        try {
                            msgJson = new JSONObject(subStr);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (null != msgJson) {
                            mPluginCallback.sendFailInfoJavascript(msgJson.optString("error_info"), msgJson.optString("error_code"), msgJson.optString("error_no"), msgJson.optString("error_extinfo"));
                        } else {
                            mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部错误:[" + e.getMessage() + "]");
                        }
                    }
                } else if (null != mPluginCallback) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[" + e.getMessage() + "]");
                }
            }
        }
    }
}
