package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Alibaba cloud push SDK (not served). init keeps the application context;
 * getCloudPushService returns one local service that keeps what it is told (device id given at
 * register, alias, tags, channel on/off) in the app's SharedPreferences "alipush_local", and
 * answers synchronously (listTags: the tags sorted, comma-separated). Calls before init fail with code "-1". The push*() methods let a test (or
 * a local tool) deliver a push as the service would: a broadcast to the app's MessageReceiver, sent
 * only while the device is registered and the channel is on.
 */
public class PushServiceFactory {
    private static final LocalCloudPushService SERVICE = new LocalCloudPushService();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    public static class LocalCloudPushService implements CloudPushService {
        private Context context;

        private SharedPreferences prefs() {
            return context == null ? null : context.getSharedPreferences("alipush_local", Context.MODE_PRIVATE);
        }

        private boolean ready(CommonCallback cb, boolean needRegister) {
            SharedPreferences sp = prefs();
            if (sp == null) {
                if (cb != null) cb.onFailed("-1", "push service not initialised");
                return false;
            }
            if (needRegister && sp.getString("deviceId", null) == null) {
                if (cb != null) cb.onFailed("-2", "device not registered");
                return false;
            }
            return true;
        }

        private Set<String> set(String key) {
            return new LinkedHashSet<>(prefs().getStringSet(key, new LinkedHashSet<String>()));
        }

        /**
         * The level is ignored in this stub, while the real service changes how much it logs.
         */
        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void register(Context ctx, CommonCallback cb) {
            if (!ready(cb, false)) {
                return;
            }
            SharedPreferences sp = prefs();
            String id = sp.getString("deviceId", null);
            if (id == null) {
                // The id is made locally from a random UUID, whereas the real SDK obtains the
                // device id from the push server.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", id).putBoolean("channelOn", true).apply();
            }
            cb.onSuccess(id);
        }

        @Override
        public String getDeviceId() {
            SharedPreferences sp = prefs();
            return sp == null ? null : sp.getString("deviceId", null);
        }

        @Override
        public void turnOnPushChannel(CommonCallback cb) {
            if (ready(cb, true)) {
                prefs().edit().putBoolean("channelOn", true).apply();
                cb.onSuccess("on");
            }
        }

        @Override
        public void turnOffPushChannel(CommonCallback cb) {
            if (ready(cb, true)) {
                prefs().edit().putBoolean("channelOn", false).apply();
                cb.onSuccess("off");
            }
        }

        public boolean isChannelOn() {
            SharedPreferences sp = prefs();
            return sp != null && sp.getString("deviceId", null) != null && sp.getBoolean("channelOn", false);
        }

        @Override
        public void addAlias(String alias, CommonCallback cb) {
            if (!ready(cb, true)) return;
            if (TextUtils.isEmpty(alias)) {
                cb.onFailed("-3", "alias is empty");
                return;
            }
            Set<String> aliases = set("alias");
            aliases.add(alias);
            prefs().edit().putStringSet("alias", aliases).apply();
            cb.onSuccess(alias);
        }

        @Override
        public void removeAlias(String alias, CommonCallback cb) {
            if (!ready(cb, true)) return;
            Set<String> aliases = set("alias");
            if (TextUtils.isEmpty(alias)) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            prefs().edit().putStringSet("alias", aliases).apply();
            cb.onSuccess(alias == null ? "" : alias);
        }

        public Set<String> getAliases() {
            return prefs() == null ? new LinkedHashSet<String>() : set("alias");
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback cb) {
            if (!ready(cb, true)) return;
            if (tags == null || tags.length == 0) {
                cb.onFailed("-3", "tags are empty");
                return;
            }
            Set<String> stored = set("tags");
            stored.addAll(Arrays.asList(tags));
            prefs().edit().putStringSet("tags", stored).apply();
            cb.onSuccess(TextUtils.join(",", tags));
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback cb) {
            if (!ready(cb, true)) return;
            Set<String> stored = set("tags");
            if (tags == null) {
                stored.clear();
            } else {
                stored.removeAll(Arrays.asList(tags));
            }
            prefs().edit().putStringSet("tags", stored).apply();
            cb.onSuccess(tags == null ? "" : TextUtils.join(",", tags));
        }

        @Override
        public void listTags(int target, CommonCallback cb) {
            if (ready(cb, true)) {
                // target is ignored here too: the same single tag set is listed whatever target is
                // asked for.
                cb.onSuccess(TextUtils.join(",", new java.util.TreeSet<>(set("tags"))));
            }
        }

        /** Delivers a pass-through message; false when the device can't receive pushes. */
        public boolean pushMessage(String messageId, String title, String content) {
            return deliver(new Intent(MessageReceiver.ACTION_RECEIVE)
                    .putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_MESSAGE)
                    .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId)
                    .putExtra(MessageReceiver.EXTRA_TITLE, title)
                    .putExtra(MessageReceiver.EXTRA_CONTENT, content));
        }

        /** Delivers a notification; false when the device can't receive pushes. */
        public boolean pushNotification(String messageId, String title, String summary, Map<String, String> extras) {
            return deliver(new Intent(MessageReceiver.ACTION_RECEIVE)
                    .putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
                    .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId)
                    .putExtra(MessageReceiver.EXTRA_TITLE, title)
                    .putExtra(MessageReceiver.EXTRA_CONTENT, summary)
                    .putExtra(MessageReceiver.EXTRA_MAP, extras == null ? "" : new JSONObject(extras).toString()));
        }

        private boolean deliver(Intent intent) {
            if (!isChannelOn()) {
                return false;
            }
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return true;
        }
    }
}
