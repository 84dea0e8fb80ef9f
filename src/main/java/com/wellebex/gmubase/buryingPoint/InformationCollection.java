/*
 * Defines the analytics operations as abstract methods (init, page enter and leave, events with or
 * without a duration, user id, pause and resume) and keeps one process-wide implementation in a
 * static field. The app registers a subclass with setInstance, and callers such as LightJSAPI
 * fetch it with getInstance, which returns null until then.
 */
package com.wellebex.gmubase.buryingPoint;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class InformationCollection {

    /**
     * Static and shared by all subclasses; it is only stored and returned here, and stays null
     * until setMap is called.
     */
    private static HashMap<String,String> map;

    public static HashMap<String, String> getMap() {
        return map;
    }

    public static void setMap(HashMap<String, String> map) {
        InformationCollection.map = map;
    }

    /**
     * 初始化应用参数
     *
     * @param context
     */
    public abstract void init(Context context);

    /**
     * 进入Page页面
     */
    public abstract void openPage(String pageName, Map userInfo);


    /**
     * 离开Page页面
     */
    public abstract void closePage(String pageName, Map userInfo);

    /**
     * 点击事件
     */
    public abstract void sendEvent(String eventId, Map<String, String> attributes);

    public abstract void sendEvent(String eventId, Map<String, String> attributes, long duration);


    /**
     * 当前用户信息设置
     *
     * @param userID
     */
    public abstract void sendUserInfo(String userID);

    /**
     * 日志统计-离开页面，pageName:页面名称
     */
    public abstract void onPause(Context context, String pageName);

    /**
     * 日志统计-进入页面，pageName:页面名称
     */
    public abstract void onResume(Context context, String pageName);

    /**
     * 带参数初始化
     *
     * @param context
     * @param trackingId
     * @param chargeProportion
     */
    public abstract void init(Context context, String trackingId, Map<Object, Object> chargeProportion);

    /**
     * 获取当前的统计类型
     */
    public static InformationCollection getInstance() {
        return instance;
    }


    /**
     * 改变全局
     */
    public static void setInstance(InformationCollection statistics) {
        // Replaces the global implementation for every later getInstance call; passing null makes
        // getInstance return null again.
        InformationCollection.instance = statistics;
    }

    private static InformationCollection instance;
}
