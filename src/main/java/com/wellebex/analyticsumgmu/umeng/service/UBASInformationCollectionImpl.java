/*
 * Adapter from the host's InformationCollection contract to NetworksCountly. init reads its
 * options from a loosely typed map, starts NetworksCountly with a whole-network strategy and the
 * saved server address, and then registers itself as the InformationCollection instance. After
 * that, every tracking call is forwarded one to one.
 */
package com.wellebex.analyticsumgmu.umeng.service;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalia.countly.NetworksCountly;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点服务的UBAS实现：GmuManager.initAnaly按类名加载并init，之后页面和JSAPI的埋点经NetworksCountly上报到ubasserver
 */
public class UBASInformationCollectionImpl extends InformationCollection {
    /**
     * Lazy singleton; synchronized so that parallel first calls share one instance. Whichever
     * object runs init last becomes the registered instance.
     */
    private static UBASInformationCollectionImpl mInstance;

    public static synchronized UBASInformationCollectionImpl getInstance() {
        if (mInstance == null) {
            mInstance = new UBASInformationCollectionImpl();
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        // With no tracking id and an empty map, every option takes its default: a 30 second
        // interval, no channel, debug off and no consumer id.
        init(context, null, new HashMap<Object, Object>());
    }

    /**
     * @param trackingId       统计的appKey
     * @param chargeProportion intervalTime(秒), channel, isDebug, consumeId
     */
    @Override
    public void init(Context context, String trackingId, Map<Object, Object> chargeProportion) {
        // Options are type-checked, not converted: an interval given as the Long 60 or the String
        // "60" is ignored and 30 is used.
        int intervalTime = chargeProportion.get("intervalTime") instanceof Integer ? (Integer) chargeProportion.get("intervalTime") : 30;
        String channel = chargeProportion.get("channel") instanceof String ? (String) chargeProportion.get("channel") : null;
        // Only Boolean.TRUE turns debug on; the string "true" does not.
        boolean isDebug = Boolean.TRUE.equals(chargeProportion.get("isDebug"));
        String consumeId = chargeProportion.get("consumeId") instanceof String ? (String) chargeProportion.get("consumeId") : null;
        // 上报地址与GMUActivity上报启动信息时相同
        String serverUrl = SharedPreferencesManager.getStringPreferenceSaveValue("ubasserver");
        // The saved server address is read once, passed to init, and applied again below when it
        // is not empty.
        NetworksCountly.getInstance().init(context, trackingId, NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK,
                intervalTime, channel, isDebug, consumeId, serverUrl, null);
        // With no saved address, applayServerUrl is not called at all.
        if (!TextUtils.isEmpty(serverUrl)) {
            NetworksCountly.getInstance().applayServerUrl(serverUrl);
        }
        // Registration comes last, after NetworksCountly.init has returned.
        InformationCollection.setInstance(this);
    }

    @Override
    public void openPage(String pageName, Map userInfo) {
        NetworksCountly.getInstance().openPage(pageName, userInfo);
    }

    @Override
    public void closePage(String pageName, Map userInfo) {
        NetworksCountly.getInstance().closePage(pageName, userInfo);
    }

    @Override
    public void sendEvent(String eventId, Map<String, String> attributes) {
        NetworksCountly.getInstance().sendEvent(eventId, attributes);
    }

    @Override
    public void sendEvent(String eventId, Map<String, String> attributes, long duration) {
        // The duration moves from last to second place in the argument list.
        NetworksCountly.getInstance().sendEvent(eventId, duration, attributes);
    }

    @Override
    public void sendUserInfo(String userID) {
        // Only the user id is passed; the other four user fields are null.
        NetworksCountly.getInstance().sendUserInfo(userID, null, null, null, null);
    }

    @Override
    public void onPause(Context context, String pageName) {
        NetworksCountly.getInstance().onPause(context, pageName);
    }

    @Override
    public void onResume(Context context, String pageName) {
        NetworksCountly.getInstance().onResume(context, pageName);
    }
}
