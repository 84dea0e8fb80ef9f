/*
 * Bridges push-notification operations to JavaScript pages: each public method reads its
 * JSONObject params, calls the push provider singleton from AbstractPushManager, and reports the
 * outcome through the static mPluginCallback, either as a success object or as a fail call with a
 * code and message. The provider type from AbstractPushManager.getType() (0, 1 or 2) decides which
 * action strings, bundle keys and registration path apply. Push events that arrive later go
 * through one lazily built HLPushReceiveCallBack. It converts each Bundle with bundleToJSON and
 * sends the result to the callback that getPluginCallback finds for the page current at that
 * moment. addEventListener also replays one push cached in HybridCore memory config and clears
 * that cache afterwards.
 */
package com.wellebex.JSAPI;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送模块
 */
public class PushJSAPI {

    /**
     * Names used for reflection on AppOpsManager in isNotificationEnabled: the method
     * checkOpNoThrow(int, int, String) and the static int field that holds the
     * notification-posting operation code.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    /**
     * Shared by every instance and by every provider listener below, and set through
     * setPluginCallback. Each reply checks it for null, so while it is unset requests finish
     * without any reply.
     */
    private static IPluginCallback mPluginCallback = null;
    /**
     * Built by the first addEventListener call and reused afterwards, so repeated calls hand the
     * provider the same listener object again.
     */
    private static HLPushReceiveCallBack mPushCallBack = null;

    /**
     * Replaces the shared callback for all later replies. This includes provider listeners still
     * pending from earlier calls, because they read the static field only when they fire.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Replies with {"authorizationStatus": 1} when isNotificationEnabled reports true for the
     * HybridCore application context, and with 0 otherwise. params is not read.
     */
    public void getNotificationStatus(JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            if (isNotificationEnabled(HybridCore.getInstance().getContext())) {
                json.put("authorizationStatus", 1);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(json);
                }
            } else {
                json.put("authorizationStatus", 0);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(json);
                }
            }
        } catch (JSONException e) {
            // A JSONException from put is reported as code 10004 with the exception message
            // appended.
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when both checks pass. On API 26 and above, the app's notification
     * importance must not be IMPORTANCE_NONE. In every case, the AppOps notification operation
     * must be MODE_ALLOWED for this app's uid and package. Below API 26 only the AppOps check
     * runs.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Starts false, so a skipped check or a caught exception reports notifications as off.
        boolean enabled = false;
        // 8.0以上手机先检查通知渠道重要性，为NONE时直接视为关闭
        if (Build.VERSION.SDK_INT < 26
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getImportance() != NotificationManager.IMPORTANCE_NONE) {
            // 通过AppOpsManager检查通知权限
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass;
                // Both the integer-op form of checkOpNoThrow and the OP_POST_NOTIFICATION field
                // are looked up by name at runtime. Any failure in the lookup or the call lands in
                // the catch below and leaves the result false.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // OP_POST_NOTIFICATION is static, so the object passed to get is ignored. The
                // value read is the op code passed as the first argument of checkOpNoThrow.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // checkOpNoThrow returns a mode instead of throwing on denial. Only MODE_ALLOWED
                // counts as enabled, so MODE_IGNORED or any other mode gives false.
                enabled = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return enabled;
    }


    /**
     * 设置推送别名
     *
     * @param params alias
     */
    public void setAlias(JSONObject params) {
        // Branches on the alias text in this order. An empty string removes the alias. A single
        // space is refused with 10002. The text "null" in any letter case is refused with 10001.
        // Anything else is set on the provider. A missing "alias" key makes getString throw, which
        // is answered with 10001.
        try {
            String alias = params.getString("alias");
            if (TextUtils.isEmpty(alias)) {
                // deleteAlias is given an empty string. Its listener sends a success with a null
                // payload when errorcode is 0, and otherwise sends 10004 carrying the provider's
                // code and message.
                AbstractPushManager.getInstance().deleteAlias("", new ITagAliasResultListener() {
                    @Override
                    public void result(int errorcode, String errormessage, Set<String> tags) {
                        if (errorcode == 0) {
                            JSONObject json = null;
                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "错误码:" + errorcode + ",错误信息:" + errormessage);
                            }
                        }
                    }
                });

            } else if (alias.equals(" ")) {
                // Only exactly one space is caught here; two spaces or a tab go on to setAlias.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[alias]不能为空格，Android推送SDK不支持!");
                }
            } else if ("null".equalsIgnoreCase(alias)) {
                // Compared ignoring case, so "NULL" and "Null" are refused as well.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[alias]!");
                }
            } else {
                // The reply is sent from the listener whenever the provider calls it, not from
                // this method.
                AbstractPushManager.getInstance().setAlias(alias, new ITagAliasResultListener() {

                    @Override
                    public void result(int errorcode, String errormessage, Set<String> tags) {
                        if (errorcode == 0) {
                            // Success carries no payload object.
                            JSONObject json = null;
                            try {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(json);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                // The failure text here labels the provider code and message in
                                // English, unlike the delete branch above.
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "error code=" + errorcode + ",error message=" + errormessage);
                            }
                        }
                    }

                });
            }
        } catch (JSONException e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[alias]");
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取registrationID
     *
     * @param params
     */
    public void getRegistrationID(JSONObject params) {
        // Types 0 and 2 get the ID through registerPush and reply inside its callback. Type 1
        // reads it directly with getRegistrationID and replies at once.
        if (AbstractPushManager.getType() == 0 || AbstractPushManager.getType() == 2) {
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {
                @Override
                public void onResult(String regid) {
                    // A null or empty ID is reported as 10003 (no matching data) instead of as a
                    // success with an empty field.
                    if (TextUtils.isEmpty(regid)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:" + "registrationID不存在");
                        }

                    } else {

                        try {
                            JSONObject json = new JSONObject();
                            json.put("registrationID", regid);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            }
                        }
                    }
                }
            });
        } else if (AbstractPushManager.getType() == 1) {
            try {
                // Unlike the callback path, this value is not checked for emptiness before it goes
                // under "registrationID".
                String regid = AbstractPushManager.getInstance().getRegistrationID();
                JSONObject json = new JSONObject();
                json.put("registrationID", regid);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取标签
     *
     * @param params
     */
    public void getTags(JSONObject params) {
        // Asks the provider for the full tag set. On success the tags are copied into a JSONArray
        // under "tags" in the order the returned set iterates; for example {"a","b"} becomes
        // {"tags":["a","b"]}. Any nonzero errorcode is reported as 10004.
        AbstractPushManager.getInstance().getAllTags(new ITagAliasResultListener() {
            @Override
            public void result(int errorcode, String errormessage, Set<String> tags) {
                if (errorcode == 0) {
                    if (tags != null) {
                        JSONObject json = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for (String item : tags) {
                            jsonArray.put(item);
                        }

                        try {
                            json.put("tags", jsonArray);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript(json);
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
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "error code=" + errorcode + ",error message=" + errormessage);
                    }
                }
            }

        });
    }

    /**
     * 添加标签
     *
     * @param params
     */
    public void addTags(JSONObject params) {
        // Refuses with 10001 when params is null, has no "tags" key, or "tags" is not a JSON
        // array. An array with no elements is refused with 10002.
        if (params != null && params.has("tags")) {
            JSONArray jsonarraytags = params.optJSONArray("tags");
            if (jsonarraytags == null) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[tags]");
                }
                return;
            }

            // A HashSet drops duplicates, so ["a","a","b"] sends two tags.
            Set<String> tags = new HashSet<String>();
            int size = jsonarraytags.length();

            if (size <= 0) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[tags]参数不能为空");
                }
            } else {
                for (int i = 0; i < size; i++) {

                    String item = jsonarraytags.optString(i);
                    // Empty strings are skipped, so ["", "x"] adds only "x".
                    if (!TextUtils.isEmpty(item)) {
                        tags.add(item);
                    }
                }

                // The listener's tags parameter shadows the local set and is not read. Only
                // errorcode decides between a null-payload success and 10004.
                AbstractPushManager.getInstance().addTags(tags, new ITagAliasResultListener() {
                    @Override
                    public void result(int errorcode, String errormessage, Set<String> tags) {
                        try {
                            if (errorcode == 0) {
                                JSONObject json = null;
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(json);
                                }
                            } else {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "error code=" + errorcode + ",error message=" + errormessage);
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
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[tags]");
            }
        }
    }

    /**
     * 删除标签
     *
     * @param params
     */
    public void deleteTags(JSONObject params) {
        // Checks a missing or non-array "tags" value the same way addTags does and answers 10001,
        // but here an array with no elements is not an error.
        if (params != null && params.has("tags")) {
            JSONArray jsonarraytags = params.optJSONArray("tags");

            if (jsonarraytags != null) {
                Set<String> tags = new HashSet<String>();
                int size = jsonarraytags.length();
                for (int i = 0; i < size; i++) {
                    String item = jsonarraytags.optString(i);

                    if (!TextUtils.isEmpty(item)) {
                        tags.add(item);
                    }
                }

                // 没有有效标签时清空全部标签
                if (tags == null || tags.size() == 0) {
                    // Reached for [] or for an array of only empty strings such as ["", ""].
                    // Either one clears every tag through cleanTags instead of deleting none.
                    AbstractPushManager.getInstance().cleanTags(new ITagAliasResultListener() {
                        @Override
                        public void result(int errorcode, String errormessage, Set<String> tags) {
                            try {
                                if (errorcode == 0) {
                                    JSONObject json = null;
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(json);
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "error code=" + errorcode + ",error message=" + errormessage);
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
                    // Removes only the listed tags. As in addTags, duplicates have collapsed and
                    // empty entries were dropped above.
                    AbstractPushManager.getInstance().deleteTags(tags, new ITagAliasResultListener() {
                        @Override
                        public void result(int errorcode, String errormessage, Set<String> tags) {
                            try {
                                if (errorcode == 0) {
                                    JSONObject json = null;
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendSuccessInfoJavascript(json);
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "error code=" + errorcode + ",error message=" + errormessage);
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

            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[tag]");
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[tag]");
            }
        }
    }

    /**
     * Registers the shared push listener with the provider on every call, then replays one cached
     * push, if there is one, as the immediate reply. The listener maps provider-specific action
     * strings to a "type" of "message", "notification" or "open". It sends the converted bundle to
     * the callback of whichever page is current when the event fires.
     */
    public void addEventListener(JSONObject params) {
        if (mPushCallBack == null) {
            mPushCallBack = new HLPushReceiveCallBack() {
                @Override
                public void onResult(String action, Bundle arg) {
                    // Type 0 is recognised by its intent action strings, while types 1 and 2 use
                    // the short action codes "3" and "4". Other actions, and other provider types,
                    // send no event.
                    if (AbstractPushManager.getType() == 0) {
                        // Looked up for each event instead of using mPluginCallback, so the event
                        // reaches the page shown at that moment.
                        IPluginCallback mCallback = getPluginCallback();
                        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                            if (mCallback != null) {
                                JSONObject result = bundleToJSON("message", arg);
                                mCallback.sendSuccessInfoJavascript(result, true);
                            }

                        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                            if (mCallback != null) {
                                JSONObject result = bundleToJSON("notification", arg);
                                mCallback.sendSuccessInfoJavascript(result, true);
                            }
                        }
                    } else if (AbstractPushManager.getType() == 1
                            || AbstractPushManager.getType() == 2) {
                        IPluginCallback mCallback = getPluginCallback();
                        if ("3".equals(action)) {
                            if (mCallback != null) {
                                JSONObject result = bundleToJSON("message", arg);
                                mCallback.sendSuccessInfoJavascript(result, true);
                            }
                        } else if ("4".equals(action)) {
                            if (mCallback != null) {
                                JSONObject result = bundleToJSON("notification", arg);
                                mCallback.sendSuccessInfoJavascript(result, true);
                            }
                        }
                    }
                }

                @Override
                public void onAction(String action, Bundle arg) {
                    // Every action reported through onAction is sent as type "open", whatever its
                    // action string.
                    IPluginCallback mCallback = getPluginCallback();
                    if (mCallback != null) {
                        JSONObject result = bundleToJSON("open", arg);
                        mCallback.sendSuccessInfoJavascript(result, true);
                    }
                }
            };
        }

        // The listener is handed over even when it already existed, so each call re-registers
        // mPushCallBack with the provider.
        AbstractPushManager.getInstance().setReceivePushCallBack(mPushCallBack);

        // 读取内存中缓存的推送消息并回调，回调后清空
        String message = HybridCore.getInstance().readMemoryConfig("gmu_push_message");
        String action = HybridCore.getInstance().readMemoryConfig("gmu_push_action");
        // Both values must be non-empty. A message without an action, or an action without a
        // message, counts as nothing cached and is left in memory config, since clearing happens
        // only inside this branch.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(action)) {
            try {
                // The cached message must already be JSON object text. A parse failure is answered
                // with 10004, and the finally block still clears the cache.
                JSONObject json = new JSONObject(message);
                if (AbstractPushManager.getType() == 0) {
                    // For type 0 the cached action picks the receiver. A message-received entry
                    // goes to the current page's callback, the other two recognised actions go to
                    // mPluginCallback, and any other action gets a null success.
                    if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                        IPluginCallback mCallback = getPluginCallback();
                        if (mCallback != null) {
                            mCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
                        }
                    }
                } else if (AbstractPushManager.getType() == 1
                        || AbstractPushManager.getType() == 2) {

                    IPluginCallback mCallback = getPluginCallback();
                    // For types 1 and 2, code "3" goes to the current page's callback, while "4"
                    // and "1" go to mPluginCallback. Any other code gets a null success.
                    if ("3".equals(action)) {
                        if (mCallback != null) {
                            mCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("4".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else if ("1".equals(action)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(json, true);
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
                        }
                    }
                }
            } catch (Exception e) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:" + e.getMessage());
                }
            } finally {
                // Clearing in finally means each cached push is replayed by one addEventListener
                // call only, even when delivery threw.
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", "");
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", "");
            }
        } else {
            if (mPluginCallback != null) {
                // With nothing cached, the caller still gets a null success, so the JavaScript
                // side always receives a reply to this call.
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
            }

        }
    }

    /**
     * Returns null when the bundle is null or type is empty; otherwise returns an object holding
     * "type" plus fields chosen by provider type. For type 0, the title and alert keys become
     * top-level "title" and "alert", and every other key is copied into a nested "extras" object.
     * For types 1 and 2, only the listed keys are copied; every key is logged, and the rest are
     * dropped.
     */
    private JSONObject bundleToJSON(String type, Bundle arg) {
        JSONObject json = null;
        if (arg != null && !TextUtils.isEmpty(type)) {
            json = new JSONObject();
            try {
                json.put("type", type);
                Set<String> set = arg.keySet();
                if (AbstractPushManager.getType() == 0) {
                    JSONObject extras = new JSONObject();
                    // extras is attached before it is filled. JSONObject.put stores the reference,
                    // so later puts into extras still show up in json.
                    json.put("extras", extras);
                    for (String key : set) {
                        if ("cn.jpush.android.NOTIFICATION_CONTENT_TITLE".equals(key)) {
                            json.put("title", arg.getString(key));
                        } else if ("cn.jpush.android.ALERT".equals(key)) {
                            json.put("alert", arg.getString(key));
                        } else if ("cn.jpush.android.NOTIFICATION_ID".equals(key)) {
                            extras.put(key, arg.getInt(key));
                        } else if ("cn.jpush.android.ALERT_TYPE".equals(key)) {
                            // The alert type may arrive as an Integer or as another type, so its
                            // runtime class decides which getter reads it. Keys not named here are
                            // read with getString.
                            if (arg.get(key) instanceof Integer) {
                                extras.put(key, arg.getInt(key));
                            } else {
                                extras.put(key, arg.getString(key));
                            }
                        } else {
                            extras.put(key, arg.getString(key));
                        }
                    }
                } else if (AbstractPushManager.getType() == 1
                        || AbstractPushManager.getType() == 2) {
                    // Example: a bundle with "5"="Hi" and "6"="Body", converted with type
                    // "message", gives {"type":"message","title":"Hi","body":"Body"}.
                    for (String key : set) {
                        LogUtils.d("alipush", "ALIPUSH MESSAGE:[" + key + "]");
                        if ("5".equals(key)) {// 消息的标题
                            json.put("title", arg.getString(key));
                        } else if ("7".equals(key)) {// 通知消息的id
                            json.put("id", arg.getInt(key));
                        } else if ("6".equals(key)) {// 消息的内容
                            json.put("body", arg.getString(key));
                        } else if ("8".equals(key)) {
                            // The key "8" holds JSON text. A parse failure is printed and skipped,
                            // so the other fields still reach the result. An empty value adds
                            // nothing.
                            try {
                                String extrastring = arg.getString(key);
                                if (!TextUtils.isEmpty(extrastring)) {
                                    JSONObject tmp = new JSONObject(extrastring);
                                    // 类型2放入"payload"字段，其余放入"extras"字段
                                    json.put(AbstractPushManager.getType() == 2 ? "payload" : "extras", tmp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("12".equals(key)) {
                            // Key "12" is copied as a string into "open".
                            json.put("open", arg.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while copying keeps the fields already added, so a partly filled
                // object can be returned.
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Picks the JavaScript callback registered under the name "addEventListener" for the current
     * page, using one of three managers chosen by the page's class. Returns null when there is no
     * current page or when a reflective lookup fails.
     */
    private IPluginCallback getPluginCallback() {
        IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
        IPluginCallback mCallback = null;
        // The "jsnative" template's class name identifies the second kind of page. Without that
        // template, hllightclass stays empty and the second branch can't match.
        TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate("jsnative");
        String hllightclass = "";
        if (page != null) {
            hllightclass = page.getClassname();
        }

        // For pages whose simple class name contains "LMAFragment", the manager is loaded by name.
        // If that class is absent at runtime, the lookup throws, the error is logged, and null is
        // returned.
        if (curpage != null && curpage.getClass().getSimpleName().contains("LMAFragment")) {
            try {
                Class<?> jscoremanager = Class.forName("com.wellebex.miniapp.LMAJSCoreManager");

                Method getInstance = jscoremanager.getMethod("getInstance");
                Object jscoreobj = getInstance.invoke(null);
                Method method = jscoremanager.getMethod("getJSCallback", new Class[]{
                        String.class, String.class, String.class, String.class
                });
                // The two trailing nulls fill the extra String parameters of the four-argument
                // getJSCallback signature.
                mCallback = (IPluginCallback) method.invoke(jscoreobj, curpage.getPageId(), "addEventListener", null, null);
            } catch (Exception e) {
                LogUtils.e("PushJSAPI", e.getMessage());
            }

        } else if (curpage != null && !TextUtils.isEmpty(hllightclass) && curpage.getClass().getSimpleName().equals(hllightclass.substring(hllightclass.lastIndexOf(".") + 1))) {
            // This branch is entered when the page's simple class name equals the part of the
            // template class name after its last dot; for example "com.x.LightPage" gives
            // "LightPage". With no dot, lastIndexOf returns -1 and the whole name is compared.
            try {
                Class<?> jscoremanager = Class.forName("com.wellebex.jsnative.extend.module.LightJSCallbackManager");

                Method getInstance = jscoremanager.getMethod("getInstance");
                Object jscoreobj = getInstance.invoke(null);
                Method method = jscoremanager.getMethod("getJSCallback", new Class[]{
                        String.class, String.class
                });
                // Failures in this branch are swallowed without logging and leave mCallback null.
                mCallback = (IPluginCallback) method.invoke(jscoreobj, curpage.getPageId(), "addEventListener");
            } catch (Exception e) {
            }

        } else if (curpage != null) {
            // Pages of any other class fall back to HSJSCallbackManager directly, without
            // reflection.
            mCallback = HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addEventListener");
        }
        return mCallback;
    }
}
