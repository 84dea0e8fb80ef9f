/*
 * Records the ids of posted notifications so that cancelAll can later remove each of them through
 * the system NotificationManager. The list is a static field that is only created when getInstance
 * first builds the lazily made single instance, so getInstance must run before any other use.
 */
package com.aliyun.ams.emas.push.notifications;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于缓存已经发出的通知的 id，
 * 以便之后可以取消这些被发出的通知。
 *
 */
public class NotificationIdCache {

    private static NotificationIdCache instance = null;
    private static List<Integer> notificationIds = null;

    private NotificationIdCache() {
        notificationIds = new ArrayList<Integer>();
    }

    public static NotificationIdCache getInstance() {
        if (instance == null) {
            instance = new NotificationIdCache();
        }
        return instance;
    }

    public void addNotificationId(int notifiId) {
        notificationIds.add(notifiId);
    }

    public void cancelAll(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Entries are cancelled and removed from the tail, so the newest id goes first and the
        // list ends empty. A duplicate id is cancelled once per entry.
        while (!notificationIds.isEmpty()) {
            mgr.cancel(notificationIds.get(notificationIds.size() - 1));
            notificationIds.remove(notificationIds.size() - 1);
        }
    }
}
