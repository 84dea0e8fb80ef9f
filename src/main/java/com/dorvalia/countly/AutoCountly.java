/*
 * Turns Android activity and fragment lifecycle calls and touch events into page-open, page-close
 * and click events sent through a NetworksCountly instance. enable registers an activity lifecycle
 * callback object and stores that instance; until it succeeds, isAutoEnable stays false and the
 * lifecycle and touch hooks return without reporting. A single AutoCountly, reached through
 * getInstance, owns a TouchHandle whose listener turns each released view into an event map.
 * Activity resume and pause open and close pages, fragment hooks do the same while the fragment is
 * resumed, visible and not hidden, and both paths share sCurrentPageName, sLastPageName and
 * isFragmentStart.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AutoCountly {

    /**
     * Set only by enable after registration succeeds; dispatchTouchEvent, the activity hooks and
     * the fragment lifecycle hooks check it first, so nothing is reported before enable.
     */
    private static boolean isAutoEnable = false;

    private static final String TAG = "NetworksCountly";

    /**
     * Receives every event; it stays null until enable gets a non-null instance, and the
     * isAutoEnable checks keep the hooks from using it before then.
     */
    private static NetworksCountly networksCountly;

    /**
     * Page shown before the current one; moved from sCurrentPageName when an activity pauses and
     * when a fragment page opens or closes.
     */
    static String sLastPageName = "";

    /**
     * Simple class name of the most recently resumed activity or opened fragment; fragment opens
     * compare against it. Starts empty.
     */
    static String sCurrentPageName = "";

    /**
     * True between a fragment page open and its close; while set, further fragment opens are
     * skipped, so opens and closes alternate.
     */
    private boolean isFragmentStart = false;

    /**
     * Initialization-on-demand holder: the single AutoCountly is built when getInstance first
     * loads this class, and class initialization ensures it is built once.
     */
    private static class AutoCountlyHolder {
        private static AutoCountly holder = new AutoCountly();
    }

    /**
     * 启动自动模式
     * @param application
     */
    public static void enable(@NonNull Application application, NetworksCountly netCountly) {
        try {
            // Registration needs both an SDK level above ICE_CREAM_SANDWICH and a non-null
            // NetworksCountly; otherwise a debug log names the failed condition, and the
            // null-instance message takes precedence even on old devices.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && netCountly!=null) {
                application.registerActivityLifecycleCallbacks(new AutoCountlyActivityLifecycleCallbacks());
                // Flag and instance are stored after registration, so an exception from
                // registerActivityLifecycleCallbacks leaves automatic mode off.
                isAutoEnable = true;
                networksCountly = netCountly;
            } else {
                if (netCountly==null)
                DebugLog(TAG, "NetworksCountly is null !");
                else
                    DebugLog(TAG, "Build.VERSION.SDK_INT needs more than "+ Build.VERSION_CODES.ICE_CREAM_SANDWICH+" !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AutoCountly getInstance() {
        return AutoCountlyHolder.holder;
    }

    protected static void DebugLog(String tag, String msg) {
        if (CountlyInfo.isDebug)
            Log.d(tag, msg);
    }

    private TouchHandle mTouchHandle;
    //按钮控件统计
    TouchHandle.OnViewClickListener myViewClickListener = new TouchHandle.OnViewClickListener() {
        @Override
        public void onButtonTouch(MotionEvent event, View view) {
            try {
                // Only ACTION_UP is reported, so a down-move-up sequence passed here gives at most
                // one event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String pagePath = ViewUtils.getResourceName(view.getContext(), view.getId());
                    Activity activity = getActivity(view);
                    String itemId = ViewUtils.geResourceNameWithActivity(activity, view.getId());
                    String text = getButtonName(view);
                    // pagePath resolves the view id through the view's own context and itemId
                    // through the hosting activity; when itemId is empty and the view has click
                    // listeners, the visible text is used, e.g. a button with no id name and text
                    // "OK" reports itemId "OK".
                    if (view.hasOnClickListeners() && TextUtils.isEmpty(itemId)) {
                        itemId = text;
                    }
                    String title = "button";
                    // EditText is a TextView subclass, so its text was already read above; this
                    // only relabels its type as text.
                    if (view instanceof EditText) {
                        title = "text";
                    }
                    // The map carries itemType, itemId, pagePath, text and trackType 1, and itemId
                    // doubles as the event name passed to sendEvent.
                    Map traceMap = new HashMap();
                    traceMap.put("itemType", title);
                    traceMap.put("itemId", itemId);
                    traceMap.put("pagePath", pagePath);
                    traceMap.put("text", text);
                    traceMap.put("trackType", 1);

                    networksCountly.sendEvent(itemId, traceMap);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Follows getBaseContext through ContextWrapper layers until one is an Activity; returns null
     * when the chain ends first, as for a view built with the application context.
     */
    public static Activity getActivity(View view) {
        Activity currentActivity = null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                currentActivity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return currentActivity;
    }

    /**
     * Returns the view's own text for a TextView, otherwise searches a ViewGroup depth first;
     * other views and empty groups give an empty string.
     */
    private static String getButtonName(View view) {
        String buttonName = "";
        if (view instanceof TextView) {
            buttonName = ((TextView) view).getText().toString();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            // Children are scanned in order, and the first TextView child or the first nested
            // ViewGroup child decides the result.
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    buttonName = ((TextView) child).getText().toString();
                    break;
                } else if (child instanceof ViewGroup) {
                    String tempString = getButtonName(child);
                    if (tempString != null) {
                        buttonName = tempString;
                        break;
                    }
                }
            }
        }
        return buttonName;
    }


    /**
     * Private so the holder is the only creator; a failure while creating or registering the
     * TouchHandle is printed and leaves touch tracking incomplete.
     */
    private AutoCountly() {
        try {
            mTouchHandle = new TouchHandle();
            mTouchHandle.registerViewClickListener(myViewClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mTouchHandle监听click事件，判断是否是控件的点击事件
     * @param activity
     * @param ev
     */
    public void dispatchTouchEvent(Activity activity, MotionEvent ev) {
        // Forwards the activity and event to mTouchHandle.eventViewHit while automatic mode is on;
        // exceptions are printed rather than thrown, so the caller's own touch handling continues.
        if (isAutoEnable) {
            try {
                if (mTouchHandle != null)
                    mTouchHandle.eventViewHit(activity, ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开页面接口调用
     *
     * @param activity
     */
    private void onActivityPageStart(final Activity activity) {
        if (isAutoEnable) {
            try {
                // The current name is set before the open is sent, so later fragment opens compare
                // against this activity.
                sCurrentPageName = activity.getClass().getSimpleName();
                String pageName = activity.getClass().getSimpleName();
                Map traceMap = new HashMap();
                traceMap.put("trackType", 1);
                networksCountly.openPage(pageName, traceMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭页面接口调用
     *
     * @param activity
     */
    private void onActivityPageEnd(final Activity activity) {
        if (isAutoEnable) {
            try {
                // The current name becomes the last one before the close; it may be a fragment
                // opened inside this activity rather than the activity itself.
                sLastPageName = sCurrentPageName;
                String pageName = activity.getClass().getSimpleName();
                Map traceMap = new HashMap();
                traceMap.put("trackType", 1);
                networksCountly.closePage(pageName, traceMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResumed(final Activity activity) {
        if (isAutoEnable) {
            try {
                networksCountly.onResume(activity);
                onActivityPageStart(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page-close event is sent first, then the pause is forwarded to NetworksCountly.
     */
    public void onActivityPaused(final Activity activity) {
        if (isAutoEnable) {
            try {
                onActivityPageEnd(activity);
                networksCountly.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /********************************
     *  Fragment的回调（support.v4）
     *********************************/

    /**
     * page时长接口调用
     *
     * @param fragment v4 fragment
     * @param hidden   是否隐藏
     */
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        if (isAutoEnable) {
            // Ignored unless the fragment is resumed; hiding closes the current fragment page, and
            // showing asks onFragmentPageStart, which also needs the user visible hint.
            if (fragment.isResumed()) {
                if (hidden) {
                    onFragmentPageEnd(fragment);
                } else {
                    onFragmentPageStart(fragment);
                }
            }
        }
    }

    public void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        if (isAutoEnable) {
            // For a resumed fragment, becoming visible to the user opens its page and becoming
            // invisible closes the current fragment page.
            if (fragment.isResumed()) {
                if (isVisibleToUser) {
                    onFragmentPageStart(fragment);
                } else {
                    onFragmentPageEnd(fragment);
                }
            }
        }
    }

    /**
     * 打开页面接口调用
     *
     * @param fragment v4包 fragment
     */
    public void onFragmentResume(Fragment fragment) {
        if (isAutoEnable) {
            onFragmentPageStart(fragment);
        }
    }

    /**
     * 关闭页面接口调用
     *
     * @param fragment v4 fragment
     */
    public void onFragmentPaused(Fragment fragment) {
        if (isAutoEnable) {
            onFragmentPageEnd(fragment);
        }
    }

    /**
     * 打开页面接口调用
     *
     * @param fragment v4 fragment
     */
    public void onFragmentPageStart(Fragment fragment) {
        // Opens only when the fragment is visible, shown and resumed, no fragment page is open,
        // and its name differs from sCurrentPageName; isAutoEnable is checked by the callers, not
        // here. Example: after activity Main resumes, a visible resumed HomeFragment moves "Main"
        // to sLastPageName, becomes current and sends openPage, and a second call before a close
        // is skipped.
        if (fragment.getUserVisibleHint() && !fragment.isHidden() && fragment.isResumed()) {
            if (!isFragmentStart) {
                String pageName = fragment.getClass().getSimpleName();
                // A close leaves sCurrentPageName as it was, so the same fragment class opening
                // again right after its own close sends no new open.
                if (!sCurrentPageName.equals(pageName)) {
                    sLastPageName = sCurrentPageName;
                    sCurrentPageName = pageName;
                    isFragmentStart = true;
                    try {
                        Map traceMap = new HashMap();
                        traceMap.put("trackType", 1);
                        networksCountly.openPage(pageName, traceMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 关闭页面接口调用
     *
     * @param fragment v4 fragment
     */
    public void onFragmentPageEnd(Fragment fragment) {

        //检查当前Page的生命周期
        if (isFragmentStart) {
            // The close is sent under sCurrentPageName rather than the passed fragment's name, and
            // only while a fragment open is pending.
            try {
                Map traceMap = new HashMap();
                traceMap.put("trackType", 1);
                networksCountly.closePage(sCurrentPageName, traceMap);
                // The flag is cleared only after closePage returns; if closePage throws, the flag
                // stays set and the next open is still skipped.
                isFragmentStart = false;
                sLastPageName = sCurrentPageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /********************************
     *  Fragment的回调（sdk）
     *********************************/

    /**
     * page时长接口调用
     *
     * @param fragment Fragment
     * @param hidden   是否隐藏
     */
    public void onFragmentHiddenChanged(android.app.Fragment fragment, boolean hidden) {
        // Same rules as the support-library overload, plus a null check and a local try so a
        // failing fragment call is printed, not thrown.
        if (isAutoEnable && fragment != null) {
            try{
                if (fragment.isResumed()) {
                    if (hidden) {
                        onFragmentPageEnd(fragment);
                    } else {
                        onFragmentPageStart(fragment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserVisibleHint(android.app.Fragment fragment, boolean isVisibleToUser) {
        if (isAutoEnable && fragment != null) {
            try{
                if (fragment.isResumed()) {
                    if (isVisibleToUser) {
                        onFragmentPageStart(fragment);
                    } else {
                        onFragmentPageEnd(fragment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开页面接口调用
     *
     * @param fragment Fragment
     */
    public void onFragmentResume(android.app.Fragment fragment) {
        if (isAutoEnable) {
            onFragmentPageStart(fragment);
        }
    }

    /**
     * 关闭页面接口调用
     *
     * @param fragment Fragment
     */
    public void onFragmentPaused(android.app.Fragment fragment) {
        if (isAutoEnable) {
            onFragmentPageEnd(fragment);
        }
    }

    /**
     * 打开页面接口调用
     *
     * @param fragment Fragment
     */
    public void onFragmentPageStart(android.app.Fragment fragment) {
        // Same conditions as the support-library overload; the null check and the try cover the
        // whole method.
        try {
            if (fragment != null && fragment.getUserVisibleHint() && !fragment.isHidden() && fragment.isResumed()) {
                if (!isFragmentStart) {
                    String pageName = fragment.getClass().getSimpleName();
                    if (!sCurrentPageName.equals(pageName)) {
                        sLastPageName = sCurrentPageName;
                        sCurrentPageName = pageName;
                        isFragmentStart = true;

                    Map traceMap = new HashMap();
                    traceMap.put("trackType", 1);
                    networksCountly.openPage(pageName, traceMap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭页面接口调用
     *
     * @param fragment Fragment
     */
    public void onFragmentPageEnd(android.app.Fragment fragment) {
        try {
            //检查当前Page的生命周期
            if (isFragmentStart) {
                Map traceMap = new HashMap();
                traceMap.put("trackType", 1);
                networksCountly.closePage(sCurrentPageName, traceMap);
                isFragmentStart = false;
                sLastPageName = sCurrentPageName;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
