/*
 * Receives events from the Alibaba push SDK, packs title, summary and extra data into a Bundle
 * keyed by AliPUSHContent constants, and passes each one to postCallback. postCallback delivers
 * the event to the listeners held in the static mCallBackList, which addCallBack fills, so events
 * that arrive before any addCallBack call are dropped. With exactly one listener it also stores a
 * JSON form of the event and its action in HybridCore memory config under "gmu_push_message" and
 * "gmu_push_action". With several listeners it clears both entries instead. For opened
 * notifications, the "url" inside the extra JSON is then either saved under "jumpto" in
 * preferences for later or opened through GmuManager, depending on the current page and activity.
 */
package com.wellebex.alipush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.wellebex.alipush.JSAPI.LightJSAPI;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.TemplateItem;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里推送消息接收器
 */
public class AliPushReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "AliPushReceiver";

    /**
     * Shared by every receiver instance. It stays null until the first addCallBack call, and while
     * it is null postCallback drops every event.
     */
    public static ArrayList<HLPushReceiveCallBack> mCallBackList = null;

    /**
     * 增加推送消息的监听
     * @param callBack
     */
    public static void addCallBack(HLPushReceiveCallBack callBack) {
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<>();
        }
        // Null listeners are ignored, and so are listeners already in the list by equals, so
        // registering the same listener twice still delivers each event once.
        if (callBack != null && !mCallBackList.contains(callBack)) {
            mCallBackList.add(callBack);
        }
    }

    /**
     * 发送消息到监听者
     * @param action
     * @param bundle
     */
    private void postCallback(String action, Bundle bundle) {
        if (null != mCallBackList) {
            // With two or more listeners, each one gets the event in list order. Only the
            // single-listener branch below also stores the event in memory config.
            if(mCallBackList.size() > 1){
                for(int i=mCallBackList.size(), j=0; j<i; j++){
                    // Opened notifications go to onAction, and every other action goes to
                    // onResult.
                    if(AliPUSHContent.ACTION_NOTIFICATION_OPENED.equals(action)){
                        // Index 0 gets an opened event only while the current activity is the
                        // class of the "main" template, but later listeners always get it.
                        // Example: with two listeners and a non-main activity in front, only index
                        // 1 is called.
                        if(j ==0){
                            TemplateItem template =  HybridCore.getInstance().getTemplateParser().getTemplate("main");
                            String className = template.getClassname();
                            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                            if(activity != null && activity.getClass().getName().equals(className)){
                                mCallBackList.get(j).onAction(action,bundle);
                            }
                        }else {
                            mCallBackList.get(j).onAction(action,bundle);
                        }
                    }else{
                        mCallBackList.get(j).onResult(action,bundle);
                    }
                }
                // After fan-out to several listeners, the stored message and action are reset to
                // empty strings, so no stale event is left to read.
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", "");
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", "");
            }else{
                // With one listener, an opened event reaches onAction only on the main activity,
                // and no other action is passed to the listener in this branch; the event is only
                // stored below.
                if(AliPUSHContent.ACTION_NOTIFICATION_OPENED.equals(action)){
                    TemplateItem template =  HybridCore.getInstance().getTemplateParser().getTemplate("main");
                    String className = template.getClassname();
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    if(activity != null && activity.getClass().getName().equals(className)){
                        mCallBackList.get(0).onAction(action,bundle);
                    }
                }
                // The stored message is the bundle converted by LightJSAPI.bundleToJSON under the
                // label "message" or "notification". Every other action, including an opened
                // notification, falls to the "open" label.
                if(AliPUSHContent.ACTION_MESSAGE_RECEIVED.equals(action)){
                    HybridCore.getInstance().writeMemoryConfig("gmu_push_message", LightJSAPI.bundleToJSON("message",bundle ).toString());
                }else if(AliPUSHContent.ACTION_NOTIFICATION_RECEIVED.equals(action)){
                    HybridCore.getInstance().writeMemoryConfig("gmu_push_message", LightJSAPI.bundleToJSON("notification",bundle ).toString());
                }else{
                    HybridCore.getInstance().writeMemoryConfig("gmu_push_message", LightJSAPI.bundleToJSON("open",bundle ).toString());
                }

                // The action is stored next to the message so a later reader can tell which kind
                // of event it was.
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", action);
            }

        }
    }

    /**
     * 推送通知的回调方法
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotification(Context context, String title, String summary,
                               Map<String, String> extraMap) {
        LogUtils.d(REC_TAG, "Receive notification, title: " + title + ", summary: "
                + summary + ", extraMap: " + extraMap);
        // Extras are turned into a JSON string under EXTRA only when the map is non-empty. A
        // JSONException on one entry is logged and skips only that entry.
        Bundle argu = new Bundle();
        argu.putString(AliPUSHContent.TITLE ,title);
        argu.putString(AliPUSHContent.SUMMARY ,summary);
        if (extraMap != null && extraMap.size() != 0) {
            JSONObject extraJ = new JSONObject();
            Set<Map.Entry<String, String>> entrys = extraMap.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                try {
                    extraJ.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            argu.putString(AliPUSHContent.EXTRA, extraJ.toString());
        }
        // Delivered as a received notification, so no URL routing happens for it.
        postCallback(AliPUSHContent.ACTION_NOTIFICATION_RECEIVED, argu);
    }

    /**
     * 收到推送消息的回调
     *
     * @param cPushMessage 消息内容。 类中含有getMessageId、getTitle和getContent方法可以返回对应message的id、标题和内容
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtils.d(REC_TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        // Message content goes under SUMMARY, and no EXTRA entry is set, because this callback
        // carries no extra map.
        Bundle argu = new Bundle();
        argu.putString(AliPUSHContent.TITLE ,cPushMessage.getTitle());
        argu.putString(AliPUSHContent.SUMMARY ,cPushMessage.getContent());
        postCallback(AliPUSHContent.ACTION_MESSAGE_RECEIVED, argu);
    }

    /**
     * 从通知栏打开通知的扩展处理
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtils.d(REC_TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

        // Here the extra is kept as the raw string the SDK passes in, not rebuilt from a map.
        Bundle bundle = new Bundle();
        bundle.putString(AliPUSHContent.TITLE ,title);
        bundle.putString(AliPUSHContent.SUMMARY ,summary);
        bundle.putString(AliPUSHContent.EXTRA ,extraMap);
        // Listeners are notified first, and the URL routing below runs afterwards.
        postCallback(AliPUSHContent.ACTION_NOTIFICATION_OPENED, bundle);

        // Routing only runs for a non-empty extra. If the extra is not valid JSON, the
        // JSONException is caught at the end and nothing is opened or saved.
        if (!TextUtils.isEmpty(extraMap)) {
            try {
                JSONObject argu = new JSONObject(extraMap);

                String url = "";
                if (argu != null) {
                    url = argu.optString("url");
                }

                //支持直接跳转到webview
                Object obj = HybridCore.getInstance().getPageManager().getCurrentPage();
                //如果打开的是推送到webview
                if (obj != null &&
                        obj.getClass().getSimpleName().contains("AdWebGmuFragment")) {
                    //如果跳转地址是空，什么也不做
                    if (!TextUtils.isEmpty(url)) {
                        // When the current page's class simple name contains "AdWebGmuFragment",
                        // the URL is not opened here. It is saved as "jumpto" in the private "gmu"
                        // preferences, and apply writes it asynchronously.
                        SharedPreferences sp = context.getSharedPreferences("gmu", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("jumpto", url);
                        editor.apply();
                    }
                } else {
                    // On any other page the decision depends on whether an activity exists and on
                    // the URL prefix.
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

                    if (!TextUtils.isEmpty(url)) {
                        // With no current activity, nothing can be opened, so the URL is saved
                        // under "jumpto" for later.
                        if (activity == null) {
                            //没有当前activity时，保存跳转地址
                            SharedPreferences sp = context.getSharedPreferences("gmu", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("jumpto", url);
                            editor.apply();

                        } else {
                            // 此处需要判断跳转的url地址，判断跳转的url格式：http,www,gmu
                            if (url.startsWith("http")) {
                                // Any URL starting with "http", including "https", is opened
                                // directly with the current activity.
                                GmuManager.getInstance().openGmu(activity, url);

                            } else if (url.startsWith("www.")) {
                                LogUtils.d(REC_TAG, "[AliPushReceiver] 用户设置了错误的协议头：www，网页必须以http或https开头！");

                            } else if (url.startsWith("gmu:")) {
                                //当前不在main页面时才跳转
                                TemplateItem template =  HybridCore.getInstance().getTemplateParser().getTemplate("main");
                                // A "gmu:" URL is opened only when the current activity is not the
                                // main template's class and isTopActivity reports the app in the
                                // foreground. Example: "gmu:x" while main is showing does nothing.
                                // URLs with any other prefix are ignored.
                                String className = template.getClassname();

                                if (!activity.getClass().getName().equals(className)) {
                                    //判断是否前台activity
                                    if (isTopActivity(activity)) {
                                        GmuManager.getInstance().openGmu(activity, url);
                                    }

                                }
                            }
                        }


                    }

                }


            } catch (JSONException e) {
                // A malformed extra is only logged, and listeners have already received the event.
                e.printStackTrace();
            }

        }


    }

    /**
     * 无动作通知点击的回调
     *
     * @param title   通知的标题
     * @param content 通知的内容
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String content, String extraMap) {
        LogUtils.d(REC_TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + content + ", extraMap:" + extraMap);
        // A click with no action is reported as a received notification, not as opened, so it
        // never triggers URL routing. The extra is stored as the raw string.
        Bundle argu = new Bundle();
        argu.putString(AliPUSHContent.TITLE ,title);
        argu.putString(AliPUSHContent.SUMMARY ,content);
        argu.putString(AliPUSHContent.EXTRA ,extraMap);
        postCallback(AliPUSHContent.ACTION_NOTIFICATION_RECEIVED, argu);
    }

    /**
     * 应用在前台时收到通知的回调
     *
     * @param context
     * @param title        通知标题
     * @param summary      通知内容
     * @param extraMap     通知额外属性
     * @param openType     打开方式
     * @param openActivity 打开activity
     * @param openUrl      打开url
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtils.d(REC_TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
        // openType, openActivity and openUrl are added only when extraMap is non-empty, so an
        // empty map yields no EXTRA even when openUrl is set. One try wraps all the puts, so an
        // exception stops the remaining puts, but the partly filled object is still stored.
        Bundle argu = new Bundle();
        argu.putString(AliPUSHContent.TITLE ,title);
        argu.putString(AliPUSHContent.SUMMARY ,summary);
        if (extraMap != null && extraMap.size() != 0) {
            JSONObject extraJ = new JSONObject();
            Set<Map.Entry<String, String>> entrys= extraMap.entrySet();
            try {
                for (Map.Entry<String, String> entry : entrys) {
                    extraJ.put(entry.getKey(), entry.getValue());
                }
                extraJ.put("openType", openType);
                extraJ.put("openActivity", openActivity);
                extraJ.put("openUrl", openUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            argu.putString(AliPUSHContent.EXTRA, extraJ.toString());
        }
        postCallback(AliPUSHContent.ACTION_NOTIFICATION_RECEIVED, argu);
    }

    /**
     * 通知删除回调
     *
     * @param messageId
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // Removal is only logged, and listeners are not told about it.
        LogUtils.d(REC_TAG, "onNotificationRemoved");
    }


    /**
     * 判断某个activity是否在前台, 用户是否可见
     * @param activity
     * @return true-在前台;false-不在前台
     */
    private boolean isTopActivity(Activity activity) {
        // The result becomes true when any running process named like the app's package has
        // importance 100, which is RunningAppProcessInfo.IMPORTANCE_FOREGROUND. The loop never
        // resets it to false, so one match is enough.
        boolean result = false;
        if (activity != null) {
            String packageName = activity.getPackageName();
            ActivityManager am = (ActivityManager)  activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            // An empty process list means no foreground match is possible, so the method returns
            // false.
            if (list.size() == 0) {
                return result;
            }
            for (ActivityManager.RunningAppProcessInfo process : list) {
                // 前台显示
                if (process.importance == 100 && process.processName.equals(packageName)) {
                    result = true;
                }
            }
        }
        return result;
    }

}
