/*
 * Handles taps on system notifications delivered through the push SDK's popup activity. It
 * rebuilds the notification as a Bundle and either hands it to registered receive callbacks or
 * parks it in memory config for LightJSAPI.addEventListener to replay. It then relaunches the app
 * and closes itself. A url extra is saved under jumpto in the gmu shared preferences before
 * launch.
 */
package com.wellebex.alipush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.wellebex.alipush.JSAPI.LightJSAPI;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MiPushActivity extends AndroidPopupActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids switch off the enter transition; finish does the same for the exit,
        // so the activity never visibly animates.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        try {
            LogUtils.d("MiPushRegister", "onSysNoticeOpened!s=" + title + ",s1=" + summary);
            // Stays empty unless the extras contain a key named url.
            String url = "";
            Bundle hm = new Bundle();
            hm.putString(AliPUSHContent.TITLE, title);
            hm.putString(AliPUSHContent.SUMMARY, summary);
            JSONObject extraJson = new JSONObject();
            // All extras are copied into one JSON string stored under EXTRA, which bundleToJSON
            // later parses back into extras.
            if (extraMap != null && extraMap.size() != 0) {
                Set<Map.Entry<String, String>> entrys = extraMap.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    LogUtils.d("MiPushRegister", "key=" + entry.getKey() + ",value=" + entry.getValue());
                    String key = entry.getKey();
                    extraJson.put(key, entry.getValue());

                    // Map keys are unique, so at most one url value is picked up.
                    if (!TextUtils.isEmpty(key) && "url".equals(key)) {
                        url = entry.getValue();
                    }
                }
            }
            hm.putString(AliPUSHContent.EXTRA, extraJson.toString());

            //如果有维度页面中的消息接收操作,调用该方法。
            if (AliPushReceiver.mCallBackList != null && AliPushReceiver.mCallBackList.size() > 1) {
                // Callbacks run only when the list holds more than one entry, starting at index 1,
                // so the entry at index 0 is not called here; any parked push is then cleared.
                int count = AliPushReceiver.mCallBackList.size();
                for (int i = 1; i < count; i++) {
                    HLPushReceiveCallBack callback = AliPushReceiver.mCallBackList.get(i);
                    callback.onAction(AliPUSHContent.ACTION_NOTIFICATION_OPENED, hm);
                }
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", "");
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", "");
            } else {
                // Otherwise the notification is parked as bundleToJSON output with type open,
                // along with the opened action, for a later addEventListener call.
                LogUtils.d("MiPushRegister result:", LightJSAPI.bundleToJSON("open", hm).toString());
                HybridCore.getInstance().writeMemoryConfig("gmu_push_message", LightJSAPI.bundleToJSON("open", hm).toString());
                HybridCore.getInstance().writeMemoryConfig("gmu_push_action", AliPUSHContent.ACTION_NOTIFICATION_OPENED);
            }

            // Runs after the push has been delivered or parked, so the relaunched app can find it.
            startMainActivity(this, url);
        } catch (Exception e) {
            LogUtils.d("MiPushRegister exception:", e.getMessage());
        } finally {
            finish();
        }

    }

    /**
     * Launches the app's own launcher intent, clearing the existing task so the app starts anew.
     * The url is stored in preferences rather than sent in the intent.
     */
    private void startMainActivity(Context context, String url) {
        Intent startintent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        startintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences sp = context.getSharedPreferences("gmu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("jumpto", url);
            // apply writes to disk in the background; the in-memory preferences are updated before
            // the activity starts.
            editor.apply();
        }

        context.startActivity(startintent);
    }
}
