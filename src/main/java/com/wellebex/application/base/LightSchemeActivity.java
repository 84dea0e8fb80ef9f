/*
 * Receives a VIEW intent for the app's URL scheme, acts on it in onResume and finishes at once. It
 * first clears the scheme keys saved last time in the "gmu" preferences and initialises the hybrid
 * framework. If a JS handler named "gmu.interceptSchemeJump" is registered, that handler is asked
 * whether to intercept; otherwise the intent is dispatched directly. Dispatch gives the full URI
 * to every registered scheme callback. If no callbacks are registered, it stores the URI and
 * extras for the framework instead. It then sets "fromscheme" to "yes" and opens the app through
 * startMainActivity, which relaunches the launcher activity or resumes the running task.
 */
package com.wellebex.application.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IGMUGlobalJSBridge;
import com.wellebex.gmubase.Interface.IGMUGlobalJSCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.SchemeUtils;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来调起自身的 Activity,在这里直接调用方法处理过来的 scheme, 然后直接 finish
 */
public class LightSchemeActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @Override
    protected void onResume() {
        // Clearing must happen before this launch saves its own URI. Otherwise the scheme entry
        // and "jumpto" from the previous launch could be read as belonging to this one.
        clearLastInfo(); //启动前清空上次信息
        // 冷启动时本页先于启动页运行，同启动页一样先初始化框架
        try {
            // An initialisation failure is only logged, and scheme handling still goes ahead.
            HybridCore.initHybridFramework(getApplicationContext());
        } catch (HybridCore.InstantiationException e) {
            e.printStackTrace();
        }
        final Intent i_getvalue = getIntent();
        if (i_getvalue != null) {
            String action = i_getvalue.getAction();
            // A null intent or any other action skips all dispatch, but the activity still
            // finishes below.
            if (Intent.ACTION_VIEW.equals(action)) {
                boolean hasJSBridge = false;
                IGMUGlobalJSBridge bridge = GmuManager.getInstance().getGMUGlobalJSBridge();
                if (bridge != null && bridge.isRegistered("gmu.interceptSchemeJump")) {
                    hasJSBridge = true;
                }
                if (hasJSBridge) {
                    JSONObject params = new JSONObject();
                    String url = "";
                    if (null != i_getvalue.getData()) {
                        url = i_getvalue.getData().getQuery();
                    }
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            params.put("url", url);
                        } else {
                            params.put("url", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // onResume does not wait for this callback and calls finish() straight away,
                    // so the code below runs after the activity has been asked to finish. A null
                    // result does nothing at all.
                    bridge.execute("gmu.interceptSchemeJump", params, false, new IGMUGlobalJSCallback() {

                        @Override
                        public void onResult(JSONObject json) {
                            if (json != null) {
                                // optBoolean yields false when the key is missing, so a result
                                // without "intercept" takes the non-intercept branch.
                                final boolean intercept = json.optBoolean("intercept");

                                // Posting to the main looper makes the preference writes and
                                // startActivity run on the main thread, whatever thread onResult
                                // is called on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences sp;
                                        SharedPreferences.Editor editor;
                                        if (intercept == false) {
                                            // When scheme callbacks are registered, each one gets
                                            // the full URI string and nothing is stored in
                                            // HybridCore or AppConfig. The stored copies are used
                                            // only when the callback list is null.
                                            if (SchemeUtils.getmCallBackList() != null) {
                                                String url = "";
                                                if (null != i_getvalue.getData()) {
                                                    url = i_getvalue.getData().toString();
                                                }
                                                int size = SchemeUtils.getmCallBackList().size();
                                                for (int i = 0; i < size; i++) {
                                                    SchemeUtils.getmCallBackList().get(i).onResult(url, null);
                                                }
                                            } else {
                                                if (i_getvalue.getData() != null) {
                                                    HybridCore.getInstance().writeMemoryConfig("url", i_getvalue.getData().toString());
                                                }
                                                if (i_getvalue.getExtras() != null) {
                                                    AppConfig.setSchemeExtras(extrasToJson(i_getvalue.getExtras()));
                                                }
                                            }

                                            sp = getSharedPreferences("gmu", Context.MODE_PRIVATE);
                                            editor = sp.edit();
                                            editor.putString("fromscheme", "yes");
                                            editor.apply();

                                            // When the activity was relaunched from the
                                            // recent-tasks list, the old URI is not passed on.
                                            // Otherwise a URI is required, and without one nothing
                                            // is started.
                                            if ((i_getvalue.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                                                startMainActivity(null);
                                            } else {
                                                if (i_getvalue.getData() != null) {
                                                    startMainActivity(i_getvalue.getData());
                                                }
                                            }
                                        } else {
                                            // When intercepted, the dispatch and "fromscheme" flag
                                            // are the same as the other branch. But
                                            // startMainActivity always gets null here, so this URI
                                            // is never saved as "jumpto".
                                            if (SchemeUtils.getmCallBackList() != null) {
                                                String url = "";
                                                if (null != i_getvalue.getData()) {
                                                    url = i_getvalue.getData().toString();
                                                }
                                                int size = SchemeUtils.getmCallBackList().size();
                                                for (int i = 0; i < size; i++) {
                                                    SchemeUtils.getmCallBackList().get(i).onResult(url, null);
                                                }
                                            } else {
                                                if (i_getvalue.getData() != null) {
                                                    HybridCore.getInstance().writeMemoryConfig("url", i_getvalue.getData().toString());
                                                }
                                                if (i_getvalue.getExtras() != null) {
                                                    AppConfig.setSchemeExtras(extrasToJson(i_getvalue.getExtras()));
                                                }
                                            }
                                            sp = getSharedPreferences("gmu", Context.MODE_PRIVATE);
                                            editor = sp.edit();
                                            editor.putString("fromscheme", "yes");
                                            editor.apply();

                                            //如果app存在task,将其前台显示
                                            startMainActivity(null);
                                        }
                                    }
                                });

                            }
                        }
                    });
                } else {

                    // Without the bridge, the same dispatch as the non-intercept branch runs
                    // synchronously, before finish().
                    SharedPreferences sp;
                    SharedPreferences.Editor editor;
                    if (SchemeUtils.getmCallBackList() != null) {
                        String url = "";
                        if (null != i_getvalue.getData()) {
                            url = i_getvalue.getData().toString();
                        }
                        int size = SchemeUtils.getmCallBackList().size();
                        for (int i = 0; i < size; i++) {
                            SchemeUtils.getmCallBackList().get(i).onResult(url, null);
                        }
                    } else {
                        if (i_getvalue.getData() != null) {
                            HybridCore.getInstance().writeMemoryConfig("url", i_getvalue.getData().toString());
                        }
                        if (i_getvalue.getExtras() != null) {
                            AppConfig.setSchemeExtras(extrasToJson(i_getvalue.getExtras()));
                        }
                    }
                    sp = getSharedPreferences("gmu", Context.MODE_PRIVATE);
                    editor = sp.edit();
                    editor.putString("fromscheme", "yes");
                    editor.apply();

                    if ((i_getvalue.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                        startMainActivity(null);
                    } else {
                        if (i_getvalue.getData() != null) {
                            startMainActivity(i_getvalue.getData());
                        }
                    }
                }
            }
        }
        super.onResume();
        // Finishing right after super.onResume keeps this activity from staying on screen in every
        // path, including the one still waiting on the bridge.
        finish();
    }

    // 页面读取 scheme 附加参数的位置是 AppConfig.getSchemeExtras()（JSON，同启动页的处理）
    private static JSONObject extrasToJson(Bundle extras) {
        JSONObject json = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                // JSONObject.wrap converts bundles' arrays, collections, maps and primitives. A
                // value it cannot wrap comes back null, and putting null removes the key. A
                // JSONException, for example from a NaN double, silently drops that key only.
                json.put(key, JSONObject.wrap(extras.get(key)));
            } catch (JSONException e) {
            }
        }
        return json;
    }

    //启动主页面
    private void startMainActivity(Uri uri) {
        boolean hasOpenMainPage = false;
        try {
            // A page count above 1 counts as having opened a page beyond the first. A
            // NullPointerException while asking is treated as not opened.
            if (HybridCore.getInstance().getPageManager() != null && HybridCore.getInstance().getPageManager().getPageCount() > 1) {
                hasOpenMainPage = true;
            }
        } catch (NullPointerException e) {
        }
        // The launcher intent is used when no page beyond the first is open, or when no process of
        // this package is in the foreground. Only when both conditions fail is the existing page
        // stack resumed instead.
        if (!hasOpenMainPage || (!isTopActivity())) {//如果没有打开过非首页页面,则启动落地页,如果app存在task,将其前台显示
            Intent startintent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startintent.addFlags(335577088);
            if (uri != null) {
                try {
                    SharedPreferences sp = getSharedPreferences("gmu",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String urlSchemekey = uri.getScheme();
                    if (!TextUtils.isEmpty(urlSchemekey)) {
                        editor.putString("urlSchemeKey", urlSchemekey);
                        editor.putString(urlSchemekey, uri.toString());
                        editor.apply();
                    }

                    String url = uri.getQuery();
                    // The query is parsed as a URI, and unless its host is "main" it is saved as
                    // "jumpto". A null query or a query without a host throws, which skips
                    // "jumpto" but keeps the scheme keys already applied.
                    URI jumpUri = URI.create(url);
                    if (!jumpUri.getHost().equals("main")) {
                        editor.putString("jumpto", url);
                        editor.apply();
                    }
                } catch (Exception ignored) {
                }
            }
            // The launch happens whether or not the preference writes above succeeded.
            startActivity(startintent);
        } else {//打开过非首页页面
            resumeCurrentActivity(uri);
        }
    }

    /**
     * Returns true when any running process named after the package has foreground importance.
     * This checks processes, not activities, so it says nothing about which activity is on top.
     */
    private boolean isTopActivity() {
        boolean isTopActivity = false;
        String msgPackageName = getPackageName();
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> monitor = am
                .getRunningAppProcesses();
        if (monitor.size() != 0) {
            Iterator<RunningAppProcessInfo> it = monitor.iterator();
            while (it.hasNext()) {
                RunningAppProcessInfo info = it.next();
                if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName.equals(msgPackageName)) {
                    isTopActivity = true;
                    break;
                }
            }
        }
        return isTopActivity;
    }

    /**
     * Brings every listed task whose top activity belongs to this package to the front, but only
     * below API 29. It then saves the URI the same way startMainActivity does. If a query was
     * found and no login page is flagged, it passes the page count to backForward.
     */
    private void resumeCurrentActivity(Uri uri) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // At most 30 running tasks are examined.
        List<RunningTaskInfo> task_info = manager.getRunningTasks(30);
        String packgeName = getPackageName();
        for (int i = 0; i < task_info.size(); i++) {
            if (packgeName.equals(task_info.get(i).topActivity.getPackageName())) {
                // 栈顶属于本应用的 task 直接 moveTaskToFront
                if (Build.VERSION.SDK_INT < 29) {
                    manager.moveTaskToFront(task_info.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        }
        String url = "";
        if (uri != null) {
            try {
                SharedPreferences sp = getSharedPreferences("gmu",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String urlSchemekey = uri.getScheme();
                if (!TextUtils.isEmpty(urlSchemekey)) {
                    editor.putString("urlSchemeKey", urlSchemekey);
                    editor.putString(urlSchemekey, uri.toString());
                    editor.apply();
                }

                // url keeps the query even if URI.create then rejects it, so a non-empty query
                // that cannot be parsed still leads to backForward below. A null query counts as
                // empty.
                url = uri.getQuery();
                URI jumpUri = URI.create(url);
                if (!jumpUri.getHost().equals("main")) {
                    editor.putString("jumpto", url);
                    editor.apply();
                }
            } catch (Exception ignored) {
            }
        }

        String isLoginPage = getSharedPreferences("gmu",
                Context.MODE_PRIVATE).getString("isLoginPage", "");

        // "isLoginPage" is only read in this class. A missing or empty value means the current
        // page is not the login page.
        if (TextUtils.isEmpty(isLoginPage)) {// 当前页面不是登录页,则回退页面栈
            if (!TextUtils.isEmpty(url) && HybridCore.getInstance().getPageManager() != null) {
                // This runs only when the scheme carried a query and a page manager exists. The
                // argument is the current page count.
                HybridCore.getInstance().getPageManager().backForward(HybridCore.getInstance().getPageManager().getPageCount());
            }
        }
    }

    //每次启动前清理上次启动时的相关信息
    private void clearLastInfo() {
        //移除上次的信息
        SharedPreferences sp = getSharedPreferences("gmu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (sp != null) {
            editor = sp.edit();
            if (editor != null) {
                // The entry named by "urlSchemeKey" and the pointer itself are removed together,
                // matching what startMainActivity and resumeCurrentActivity write. "fromscheme" is
                // left as it is.
                if (sp.contains("urlSchemeKey")) {
                    String urlschemekey = sp.getString("urlSchemeKey", "");
                    if (!TextUtils.isEmpty(urlschemekey) && sp.contains(urlschemekey)) {
                        editor.remove(urlschemekey);
                    }
                    editor.remove("urlSchemeKey");
                }
                if (sp.contains("jumpto")) {
                    editor.remove("jumpto");
                }
                // apply updates the in-memory preferences at once, so reads later in onResume
                // already see the keys as removed.
                editor.apply();
            }
        }
    }
}
