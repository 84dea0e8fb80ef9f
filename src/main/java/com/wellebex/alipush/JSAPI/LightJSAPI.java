/*
 * Connects a page's JavaScript calls to the push manager singleton. Each public method reads its
 * arguments from a JSONObject and starts an alias, tag or registration request. It reports the
 * outcome through the shared static plugin callback, either as a success object or as a failure
 * with a code: 10001 for a missing argument, 10002 for a bad format, 10004 for an internal error.
 * Results reach the page only after setPluginCallback has supplied a callback; every send is
 * skipped while it is null. addEventListener registers one lazily created receive listener, then
 * replays any push parked in memory config under gmu_push_message and gmu_push_action and clears
 * both keys. bundleToJSON turns a push Bundle into the JSON shape the page receives, and the
 * notification-opening activity also uses it to build the parked message.
 */
package com.wellebex.alipush.JSAPI;

import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.alipush.AliPUSHContent;
import com.wellebex.alipush.HLAliPUSHManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.plugin.WellebexJSBridgeCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
    /**
     * Static, so every instance and every anonymous listener reports through the same callback;
     * whichever callback was set last receives all results.
     */
    private static IPluginCallback mPluginCallback = null;
    /**
     * Built once by the first addEventListener call and reused afterward, so later registrations
     * hand the manager the same listener object.
     */
    private static HLPushReceiveCallBack mPushCallBack = null;

    /**
     * Replaces the callback for all instances at once; passing null silences every result that
     * would go through it.
     */
    public static void setPluginCallback(IPluginCallback mPluginCallback) {
        LightJSAPI.mPluginCallback = mPluginCallback;
    }

    /**
     * An empty alias deletes the alias instead of setting one. An absent alias key makes getString
     * throw, which is reported as 10001. Success or failure arrives later in the listener, not
     * when this method returns.
     */
    public void setAlias(JSONObject jsonObjectParams) {
        try {
            String alias = jsonObjectParams.getString("alias");
            // isEmpty is true for both null and "", so {"alias":""} takes the delete path.
            if(TextUtils.isEmpty(alias)){
                // Deletes with an empty alias argument; the listener maps errorCode 0 to success
                // and any other code to 10004 with the code and message appended.
                HLAliPUSHManager.getInstance().deleteAlias("", new ITagAliasResultListener() {
                    @Override
                    public void result(int errorCode, String errorMessage, Set<String> set) {
                        if (errorCode == 0) {
                            // A successful alias change carries no data, so the page receives a
                            // null result object.
                            JSONObject resultObject = null;

                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                }
                            } catch (Exception e) {
                                // Reached only if sending the success result itself throws; the
                                // page then gets 10004 instead.
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:错误码:" + errorCode + ",错误信息:" + errorMessage);
                            }
                        }
                    }
                });
            }else {
                // Only a single space is rejected here, with 10002, before any request; other
                // whitespace such as two spaces passes through to setAlias.
                if (alias.equals(" ")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alias]不能为空格，Android极光推送SDK不支持!");
                    }
                    // Returning keeps the rejected alias from reaching setAlias.
                    return;
                }

                // Same result handling as the delete path: errorCode 0 sends a null success,
                // anything else sends 10004.
                HLAliPUSHManager.getInstance().setAlias(alias, new ITagAliasResultListener() {
                    @Override
                    public void result(int errorCode, String errorMessage, Set<String> set) {
                        if (errorCode == 0) {
                            JSONObject resultObject = null;

                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }

                        } else {
                            if (mPluginCallback != null) {
                                // For example, errorCode 5 with message "x" yields "...error
                                // code=5,error message=x".
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorMessage);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            if (mPluginCallback != null) {
                // getString throws when the key is absent, so a call without alias ends here.
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alias]");
            }

            e.printStackTrace();
        }
    }

    /**
     * Synchronous: reads the ID directly and replies at once as {"registrationID": rid}; the
     * params object is not read.
     */
    public void getRegistrationID(JSONObject jsonObjectParams) {
        try {
            String rid = HLAliPUSHManager.getInstance().getRegistrationID();
            JSONObject resultObject = new JSONObject();
            resultObject.put("registrationID", rid);
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(resultObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure while building the reply is reported as 10004 with the exception
            // text.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Asks for every tag; on errorCode 0 it replies with {"tags": [...]} built from the returned
     * set, in the set's iteration order. The params object is not read.
     */
    public void getTags(JSONObject jsonObjectParams) {
        HLAliPUSHManager.getInstance().getAllTags(new ITagAliasResultListener() {
            @Override
            public void result(int errorCode, String errorMessage, Set<String> data) {
                if (errorCode == 0) {
                    if (data != null) {
                        JSONObject resultObject = new JSONObject();
                        JSONArray tags = new JSONArray();
                        // Each returned tag becomes one array element, so a set {a, b} gives
                        // {"tags":["a","b"]}.
                        for (String tagstring : data) {
                            tags.put(tagstring);
                        }

                        try {
                            resultObject.put("tags", tags);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }

                    }
                } else {
                    if (mPluginCallback != null) {
                        // A nonzero errorCode is passed to the page as 10004 with the code and
                        // message.
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Requires a tags array. Null params or a missing key gives 10001, and an empty array gives
     * 10002. Empty elements are dropped and duplicates collapse in the HashSet, so ["a","","a"]
     * sends the set {a}. An array holding only empty strings passes the size check and sends an
     * empty set.
     */
    public void addTags(JSONObject jsonObjectParams) {
        if (jsonObjectParams != null && jsonObjectParams.has("tags")) {
            try {
                // getJSONArray throws JSONException when tags holds a non-array value such as "a".
                JSONArray jsonarraytags = jsonObjectParams.getJSONArray("tags");
                Set<String> tags = new HashSet<String>();
                int size = jsonarraytags.length();
                if (size <= 0) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[tags]参数不能为空");
                    }
                } else {
                    String tag;
                    for (int i = 0; i < size; ++i) {
                        // optString gives an empty string for an index with no value, and the
                        // isEmpty check then skips it.
                        tag = jsonarraytags.optString(i);
                        if (!TextUtils.isEmpty(tag)) {
                            tags.add(tag);
                        }
                    }

                    HLAliPUSHManager.getInstance().addTags(tags, new ITagAliasResultListener() {
                        @Override
                        public void result(int errorCode, String errorMessage, Set<String> set) {
                            // The try also covers failures inside the callback's send methods,
                            // turning them into 10004.
                            try {
                                if (errorCode == 0) {
                                    JSONObject resultObject = null;
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(resultObject);
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorMessage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // Reached when tags is present but not an array, for example {"tags":"a"}.
                e.printStackTrace();
            }
        } else {
            if (mPluginCallback != null) {
                // Reached for null params or params without a tags key.
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tags]");
            }
        }
    }

    /**
     * Deletes the listed tags, or clears all tags when tags is not an array or has no non-empty
     * element; {"tags":[]} and {"tags":"x"} both take the cleanTags path. Null params or a missing
     * key instead gives 10001 and returns.
     */
    public void deleteTags(JSONObject jsonObjectParams) {
        if (jsonObjectParams == null || !jsonObjectParams.has("tags")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[tag]");
            }

            return;
        }

        // optJSONArray returns null instead of throwing when the value is not an array, which
        // leads to the clean-all path below.
        JSONArray jsonarraytags = jsonObjectParams.optJSONArray("tags");

        Set<String> tags = null;
        if (jsonarraytags != null) {
            tags = new HashSet<String>();
            int size = jsonarraytags.length();
            for (int i = 0; i < size; i++) {
                String tag = jsonarraytags.optString(i);
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag);
                }
            }
        }
        // A non-empty set deletes just those tags; every other case falls through to cleanTags.
        if (tags != null && tags.size() != 0) {
            HLAliPUSHManager.getInstance().deleteTags(tags, new ITagAliasResultListener() {
                @Override
                public void result(int errorCode, String errorMessage, Set<String> set) {
                    try {
                        if (errorCode == 0) {
                            JSONObject resultObject = null;
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }

                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                        }
                    }
                }
            });
        } else {
            // Clears every tag, with the same result mapping as deleteTags: errorCode 0 sends a
            // null success, anything else sends 10004.
            HLAliPUSHManager.getInstance().cleanTags(new ITagAliasResultListener() {
                @Override
                public void result(int errorCode, String errorMessage, Set<String> set) {
                    try {
                        if (errorCode == 0) {
                            JSONObject resultObject = null;
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(resultObject);
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:error code=" + errorCode + ",error message=" + errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers the shared receive listener and, in the same call, answers the page once: with a
     * parked push if one is waiting, otherwise with a null success.
     */
    public void addEventListener(JSONObject jsonObjectParams) {

        if (mPushCallBack == null) {
            mPushCallBack = new HLPushReceiveCallBack() {
                @Override
                public void onResult(String action, Bundle arg) {
                    // The current page is looked up when each push arrives, so message pushes go
                    // to the addEventListener callback of whichever page is current at that
                    // moment, not to mPluginCallback.
                    IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
                    WellebexJSBridgeCallback callback = HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addEventListener");

                    // Received messages are wrapped with type message and sent on the page
                    // callback; the result is dropped if that page has no such callback.
                    if (AliPUSHContent.ACTION_MESSAGE_RECEIVED.equals(action)) {
                        if (callback != null) {
                            JSONObject result = LightJSAPI.bundleToJSON("message", arg);
                            callback.sendSuccessInfoJavascript(result, true);
                        }
                    } else if (AliPUSHContent.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                        // Received notifications go through the shared plugin callback with type
                        // notification.
                        if (mPluginCallback != null) {
                            JSONObject result = LightJSAPI.bundleToJSON("notification", arg);
                            mPluginCallback.sendSuccessInfoJavascript(result, true);
                        }
                    }
                }

                @Override
                public void onAction(String action, Bundle arg) {
                    if (mPluginCallback != null) {
                        JSONObject result = LightJSAPI.bundleToJSON("open", arg);
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    }
                }
            };
        }
        /**
         * 注册通知监听
         */
        HLAliPUSHManager.getInstance().setReceivePushCallBack(mPushCallBack);

        // 挂起消息处理
        String message = HybridCore.getInstance().readMemoryConfig("gmu_push_message");
        // Replay needs both keys to be non-empty. The notification-opening activity writes them
        // when no extra receive callbacks are registered, with message holding bundleToJSON
        // output.
        String action = HybridCore.getInstance().readMemoryConfig("gmu_push_action");
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(action)) {
            try {
                // The stored string is parsed back into JSON and forwarded unchanged, so an opened
                // notification reaches the page with the type open it was stored with.
                JSONObject result = new JSONObject(message);
                if (AliPUSHContent.ACTION_NOTIFICATION_OPENED.equals(action)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    }
                } else if (AliPUSHContent.ACTION_MESSAGE_RECEIVED.equals(action)) {
                    // A parked message is routed like a live one, to the current page's
                    // addEventListener callback.
                    IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
                    WellebexJSBridgeCallback callback = HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addEventListener");
                    if (callback != null) {
                        callback.sendSuccessInfoJavascript(result, true);
                    }
                } else if (AliPUSHContent.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    }
                } else {
                    if (mPluginCallback != null) {
                        // An unrecognised stored action still answers the page, with a null
                        // success.
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
                    }
                }
            } catch (Exception e) {
                if (mPluginCallback != null) {
                    // Unparseable stored JSON or a failed send ends here as 10004; this call
                    // passes no leading null argument, unlike the other failure calls.
                    mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:" + e.getMessage());
                }
            } finally {
                // Runs on every path, including failures, so a parked push is replayed at most
                // once.
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", "");
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", "");
            }

        } else {
            if (mPluginCallback != null) {
                // With nothing parked, the page still receives a null success through the plugin
                // callback.
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
            }
        }
    }

    /**
     * Returns null when the Bundle is null or type is empty. Otherwise it returns an object
     * holding type plus title, id, body, extras and open for whichever matching keys the Bundle
     * has, ignoring other keys. For example, type "open" with TITLE "Hi" and SUMMARY "Sale" yields
     * {"type":"open","title":"Hi","body":"Sale"}. An exception stops the loop, but the partly
     * filled object is still returned.
     */
    public static JSONObject bundleToJSON(String type, Bundle arg) {
        JSONObject object = null;
        if (arg != null && !TextUtils.isEmpty(type)) {
            object = new JSONObject();
            try {
                object.put("type", type);// 消息事件类型
                for (String key : arg.keySet()) {
                    LogUtils.d("alipush", "ALIPUSH MESSAGE:[" + key + "]");
                    if (AliPUSHContent.TITLE.equals(key)) {
                        object.put("title", arg.getString(key));
                    } else if (AliPUSHContent.ID.equals(key)) {
                        // The id is read as an int; Bundle.getInt gives 0 when the stored value is
                        // not an int.
                        object.put("id", arg.getInt(key));
                    } else if (AliPUSHContent.SUMMARY.equals(key)) {
                        // The summary is published under the name body.
                        object.put("body", arg.getString(key));
                    } else if (AliPUSHContent.EXTRA.equals(key)) {
                        String extrastring = arg.getString(key);
                        if (!TextUtils.isEmpty(extrastring)) {
                            // The extra value must be a JSON object string; if parsing fails, the
                            // loop stops and the fields already added are kept.
                            JSONObject tmp = new JSONObject(extrastring);
                            object.put("extras", tmp);
                        }
                    } else if (AliPUSHContent.OPEN.equals(key)) {
                        object.put("open", arg.getString(key));
                    }
                }
            } catch (Exception e) {
                // Only the stack trace is printed here; the caller still receives the object as
                // filled so far.
                e.printStackTrace();
            }
            return object;
        }
        return null;
    }

}
