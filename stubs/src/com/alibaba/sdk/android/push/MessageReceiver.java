package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Alibaba cloud push SDK (not served): the receiver the push service broadcasts
 * to. A notification push is shown in the notification bar (channel "1") and then reported to
 * onNotification; a message push goes to onMessage; tapping the notification broadcasts
 * ACTION_OPENED, which reaches onNotificationOpened (or onNotificationClickedWithNoAction when the
 * push carries no extras). The extras travel as a JSON object string.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MAP = "extraMap";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String id = intent.getStringExtra(EXTRA_MESSAGE_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String extra = intent.getStringExtra(EXTRA_MAP);
        if (ACTION_RECEIVE.equals(action)) {
            if (TYPE_MESSAGE.equals(intent.getStringExtra(EXTRA_TYPE))) {
                onMessage(context, new CPushMessage(id, title, content));
            } else {
                showNotification(context, intent);
                onNotification(context, title, content, toMap(extra));
            }
        } else if (ACTION_OPENED.equals(action)) {
            if (extra == null || extra.isEmpty() || "{}".equals(extra)) {
                onNotificationClickedWithNoAction(context, title, content, extra);
            } else {
                onNotificationOpened(context, title, content, extra);
            }
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, id);
        }
    }

    private void showNotification(Context context, Intent push) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = push.getStringExtra(EXTRA_MESSAGE_ID);
        int notifyId = id == null ? 0 : id.hashCode();
        Intent open = new Intent(push).setAction(ACTION_OPENED).setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "1") : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(push.getStringExtra(EXTRA_TITLE))
                .setContentText(push.getStringExtra(EXTRA_CONTENT))
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(notifyId, builder.build());
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.optString(k));
            }
        } catch (Exception e) {
            // 非 JSON 的附加字段忽略
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
