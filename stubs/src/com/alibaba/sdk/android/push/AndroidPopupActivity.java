package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Alibaba cloud push SDK (not served): the activity a vendor channel opens when
 * its system notification is tapped. It reads title, summary and the extras (a JSON object string)
 * from the intent, using MessageReceiver's extra names, and reports them to onSysNoticeOpened.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(MessageReceiver.EXTRA_TITLE);
        String summary = getIntent().getStringExtra(MessageReceiver.EXTRA_CONTENT);
        Map<String, String> extras = new HashMap<>();
        String json = getIntent().getStringExtra(MessageReceiver.EXTRA_MAP);
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject o = new JSONObject(json);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    extras.put(k, o.optString(k));
                }
            } catch (Exception e) {
                // 非 JSON 的附加字段忽略
            }
        }
        onSysNoticeOpened(title, summary, extras);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
