/*
 * Singleton analytics client that collects app, page, user, custom-event and crash records into a
 * local store. The first successful init copies its settings into the static fields of CountlyInfo
 * and CountlyServiceInfo, records the launch time in the "ubas" preferences, and builds the
 * sending strategy, crash handler and an empty CountlyUser. Through applayAppKey, init then
 * creates the NetworksCountlyStore and starts NetworksCountlyService. Every record method fills a
 * model object, wraps its getEvent() output in a StoreEntity stamped with the shared static
 * sessionId, and inserts it only when the store exists. onPause and onResume rotate that session.
 * A config JSON fetched on a background thread drives sendData, and the WebView helpers expose a
 * native bridge and inject a JS SDK loader.
 */
package com.dorvalia.countly;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworksCountly implements HSCountlyInf {
    /**
     * Gap in milliseconds that onResume measures from the last onPause. Example: pause at 100000
     * and resume at 131000 gives 31000 > 30000, so a new session starts; resuming at 129000 keeps
     * the current one.
     */
    public static final long PAUSE_DURATION = 30000L;
    private static final String COUNTLY_SDK_VERSION_STRING = "2.1.3";
    private static final String TAG = "NetworksCountly";

    /**
     * Shared by every record method; init assigns it, but nothing in this class reads it back
     * apart from copying its network and interval into CountlyInfo.
     */
    protected static SendingStrategy sendingStrategy = null;
    /**
     * Supplies the userId for every record; it stays null until init runs, and any record built
     * before then throws inside its try block and is not stored.
     */
    protected static CountlyUser countlyUser = null;
    /**
     * Stays null until applayAppKey gets a non-empty key; each insert checks for null, so records
     * made earlier are silently dropped.
     */
    protected static NetworksCountlyStore store = null;
    /**
     * A 32-character hex id, a random UUID with its dashes removed, replaced on init and on a
     * resume after a long pause; every record and the injected JS carry the value current at the
     * time.
     */
    private static String sessionId = null;
    private static HashMap<String, String> map = new HashMap<String, String>();

    public static void setMap(HashMap<String, String> map) {
        NetworksCountly.map = map;
    }

    public static HashMap<String, String> getMap() {
        return map;
    }

    private Context context = null;
    /**
     * Set only at the end of a setup that finished without exceptions and had a non-null context,
     * so a failed or null-context call leaves later init calls free to retry.
     */
    private boolean inited = false;

    private boolean autoCountly = false;
    private List<AutoCountlyEventTypeEnum> autoCountlyEventTypeList;

    // use for resume
    private long lastPauseTime = 0L;

    /**
     * Updated by openPage with whatever id it was given, including null; closePage leaves it
     * unchanged.
     */
    private String lastPageId = "";

    /**
     * The holder-class idiom creates the instance lazily on first call, and JVM class
     * initialization makes that creation happen only once even across threads.
     */
    public static NetworksCountly getInstance() {
        return SingletonHolder.instance;
    }

    private NetworksCountly() {
    }

    private static class SingletonHolder {
        static final NetworksCountly instance = new NetworksCountly();
    }

    /**
     * Logs only when CountlyInfo.isDebug is true. init assigns that flag partway through, so
     * messages logged earlier in the first init follow the value the flag had before.
     */
    protected static void DebugLog(String tag, String msg) {
        if (CountlyInfo.isDebug)
            Log.d(tag, msg);
    }

    /**
     * The chosen value goes to SendingStrategy and its name() into CountlyInfo.networks; init
     * always passes WHOLE_LIFE as the third strategy argument, whatever the caller picks.
     */
    public enum SendingStrategyEnum {
        WIFE_ONLY,
        WHOLE_NETWORK,
        WHOLE_LIFE,
        STOP_WITH_DESTROY
    }

    /**
     * Every other init overload ends here, and its static setup happens once. Later calls return
     * this without redoing setup, although the overloads may already have changed static fields
     * such as URLs or consumerId before delegating.
     */
    public synchronized NetworksCountly init(
            Context context,
            String appKey,
            SendingStrategyEnum sendingStrategy_network,
            int sendingStrategy_timeInterval,
            String channel,//默认值为default
            boolean isDebug) {//默认值为false

        try {
            if (!inited) {
                // Generated before the context check, so even a call that bails out on a null
                // context replaces the session id.
                sessionId = UUID.randomUUID().toString().replace("-", "");
                DebugLog(TAG, "[" + appKey + "],[" + sendingStrategy_network + "],[" + isDebug + "]");
                // With a null context nothing else is set up and inited stays false, leaving the
                // next call to do the full setup.
                if (context == null)
                    DebugLog(TAG, "valid context is required");
                else {
                    this.context = context;

                    // An empty key is only logged: setup continues and inited becomes true, but
                    // applayAppKey then skips creating the store, so nothing is recorded until
                    // applayAppKey is called again with a real key.
                    if (appKey == null || appKey.length() == 0)
                        Log.e(TAG, "valid appKey is required");

                    //UBAS初始化
                    Log.d(TAG, "UBAS 初始化");
                    // Mode 0 is private. startTime holds only the latest launch, while
                    // tempStartTime keeps every launch time added by init, e.g. two launches leave
                    // two millisecond strings in the set.
                    SharedPreferences sp = context.getSharedPreferences("ubas", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    String startTime = System.currentTimeMillis() + "";
                    editor.putString("startTime", startTime);
                    // Copied into a new HashSet because Android forbids modifying the set returned
                    // by getStringSet; writing the same instance back may not persist.
                    Set<String> tempStartTime = new HashSet<>(sp.getStringSet("tempStartTime", new HashSet<String>()));
                    tempStartTime.add(startTime);
                    editor.putStringSet("tempStartTime", tempStartTime);
                    // apply() writes to disk asynchronously, so init does not block on the
                    // preference file.
                    editor.apply();

                    //init strategy
                    sendingStrategy = new SendingStrategy(
                            sendingStrategy_network,
                            sendingStrategy_timeInterval,
                            SendingStrategyEnum.WHOLE_LIFE);
                    //init CountlyInfo
                    CountlyInfo.channel = channel == null ? "default" : channel;
                    // The package name recorded here later becomes the sourcedomain of every page
                    // record.
                    CountlyInfo.secretCode = context.getPackageName();
                    CountlyInfo.isDebug = isDebug;
                    CountlyInfo.sdkVersion = COUNTLY_SDK_VERSION_STRING;
                    CountlyInfo.networks = sendingStrategy.getNetwork().name();
                    CountlyInfo.timeInterval = sendingStrategy.getTimeInterval();
                    CountlyInfo.getInstance(context);
                    //crash init and refresh Android info
                    CrashHandler crashHandler = CrashHandler.getInstance(context);
                    crashHandler.init();

                    // Starts with no user details; records use its userId until sendUserInfo
                    // replaces the object.
                    countlyUser = new CountlyUser();

                    // Runs last so that the store and service start only after CountlyInfo is
                    // filled; inited is set only if this returns without throwing.
                    applayAppKey(appKey);
                    inited = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public NetworksCountly init(Context context, String appKey, boolean isDebug) {
        // Passes a null network, a 180 interval and a null channel, which init turns into
        // "default".
        return init(context, appKey, null, 180, null, isDebug);
    }

    /*
     * 发送策略 sendingStrategy_network  网络传输类型
     * isDebug 是否在log中显示出来，默认false
     */
    public NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network, String channel, boolean isDebug) {
        return init(context, appKey, sendingStrategy_network, 180, channel, isDebug);
    }

    public NetworksCountly init(Context context, String appKey, String channel, boolean isDebug) {
        return init(context, appKey, null, 180, channel, isDebug);
    }

    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network, int sendingStrategy_timeInterval, String channel) {
        // Same as the six-argument init with debug logging switched off.
        return init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, false);
    }

    /*
     * 发送策略 sendingStrategy_timeInterval  广播间隔
     * isDebug 是否在log中显示出来，默认false
     * consumerId网站或APP的唯一标识
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network,
                                             int sendingStrategy_timeInterval, String channel, boolean isDebug, String consumerId) {

        // Assigned even when null or empty and even if init already ran, so this overload can
        // clear a consumerId set earlier.
        CountlyInfo.consumerId = consumerId;

        return init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, isDebug);
    }

    /**
     *@param isDebug 是否在log中显示出来，默认false
     *@param serverUrl 配置countly服务地址
     */
    public synchronized NetworksCountly init(Context context, String appKey,
                                             SendingStrategyEnum sendingStrategy_network, int sendingStrategy_timeInterval,
                                             String channel, boolean isDebug, String consumerId, String serverUrl, String jsSdkUrl) {

            // Unlike the seven-argument overload, an empty or null consumerId leaves the current
            // value in place.
            if (consumerId != null && !"".equals(consumerId)) {
                CountlyInfo.consumerId = consumerId;
            }

            // Writes the global static URL, so it takes effect even when init has already run and
            // the delegated call does nothing.
            if (serverUrl != null && !"".equals(serverUrl)) {
                CountlyServiceInfo.URL = serverUrl;
            }

        if (jsSdkUrl != null && !"".equals(jsSdkUrl)) {
            CountlyServiceInfo.JS_SDK_URL = jsSdkUrl;
        }

        return init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, isDebug);
    }

    /**
     * Needs the context saved by init, so call it after init. An empty key does nothing; each
     * non-empty key creates a new store bound to that key and starts the service again.
     */
    public void applayAppKey(String appkey) {
        if (!TextUtils.isEmpty(appkey)) {
            CountlyInfo.appKey = appkey;
            CountlyInfo.getInstance(context).composePublicInfo();
            store = new NetworksCountlyStore(context, CountlyInfo.appKey);

            Intent intent = new Intent(context, NetworksCountlyService.class);
            context.startService(intent);
        }
    }

    /**
     * Null or empty input leaves the current server URL unchanged.
     */
    public void applayServerUrl(String serverUrl) {
            if (serverUrl != null && !"".equals(serverUrl)) {
                CountlyServiceInfo.URL = serverUrl;
            }
    }

    /**
     @param jsSdkUrl 服务器jsSdk配置的请求地址
     * @param allTrack 是否开启全埋点
     */
    public synchronized NetworksCountly init(Context context, String appKey,
                                             SendingStrategyEnum sendingStrategy_network, int sendingStrategy_timeInterval,
                                             String channel, boolean isDebug, String consumerId,
                                             String serverUrl, String jsSdkUrl, boolean allTrack) {

        // Set before delegating, so it changes even when init has already run.
        CountlyInfo.allTrack = allTrack;
        return init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, isDebug,consumerId,
                serverUrl, jsSdkUrl);
    }

    //存config.json信息
    private String configJsonStr = "";
    //设置获取配置信息的地址
    public void applyConfigUrl(String configUrl) {
        // Cleared first so that sendData stops using the previous URL's config until the new fetch
        // completes.
        configJsonStr = "";
        CountlyServiceInfo.CONFIG_URL = configUrl;
        getConfigJson();
    }

    //开启线程请求config.json信息
    private void getConfigJson() {
        // The request runs on its own thread because Android rejects network I/O on the main
        // thread; the field is assigned whenever the fetch ends, so callers cannot tell when the
        // config is ready.
        new Thread() {
            public void run() {
                configJsonStr = getJsonFromServer();
            }
        }.start();

    }

    //从server端获取json配置信息
    private String getJsonFromServer() {
        // Returns null for an empty URL, an empty string for a non-http scheme or a failure before
        // any data, and whatever was read so far if reading fails midway.
        if (TextUtils.isEmpty(CountlyServiceInfo.CONFIG_URL)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // The "http" prefix test already matches https URLs, so the second condition adds nothing.
        if (CountlyServiceInfo.CONFIG_URL.startsWith("http")
                || CountlyServiceInfo.CONFIG_URL.startsWith("https")) {
            try {
                URL myFileUrl = new URL(CountlyServiceInfo.CONFIG_URL);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String s = "";
                // Lines are joined without separators, which keeps JSON intact but merges text
                // across line breaks.
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }

    /*
     * serverUrl 用户countly地址
     * jsSdkUrl 服务器jsSdk配置的请求地址
     */
    public synchronized NetworksCountly init(Context context, String appKey,
                                             SendingStrategyEnum sendingStrategy_network, int sendingStrategy_timeInterval,
                                             String channel, boolean isDebug, String serverUrl, String jsSdkUrl) {

        if (serverUrl != null && !"".equals(serverUrl)) {
            CountlyServiceInfo.URL = serverUrl;
        }

        // Like the other overloads, this one only overrides URLs given as non-empty strings before
        // delegating.
        if (jsSdkUrl != null && !"".equals(jsSdkUrl)) {
            CountlyServiceInfo.JS_SDK_URL = jsSdkUrl;
        }
        return init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, isDebug);
    }

    /**
     * Maps caller parameters onto a configured event. Example: config
     * {"login":{"type":"PAGE","id":"p1","other":{"uid":"user_id"}}} and param {"uid":"42","x":1}
     * produce other {"user_id":"42"}; x is dropped, and sendEvent("p1",0,{"type":"PAGE"},other) is
     * called.
     */
    public void sendData(String key, JSONObject param) {
        if (TextUtils.isEmpty(configJsonStr) || TextUtils.isEmpty(CountlyServiceInfo.CONFIG_URL) || null == param) {
            return;
        }
        try {
            JSONObject configJSON = new JSONObject(configJsonStr);
            JSONObject jsonObj = configJSON.optJSONObject(key);
            if (null == jsonObj) {
                return;
            }

            JSONObject otherObj = jsonObj.optJSONObject("other");
            if (null == otherObj) {
                return;
            }
            HashMap<Object, Object> other = new HashMap<Object, Object>();
            Iterator<String> it = param.keys();
            while (it.hasNext()) {
                String skey = it.next();
                // The config value becomes the output key, so param keys missing from the "other"
                // mapping are left out.
                Object value = otherObj.opt(skey);
                if (null != value) {
                    other.put(value, param.get(skey));
                }
            }

            String type = jsonObj.optString("type");
            // Only PAGE and INCIDENT types with a non-empty id are recorded; any other key in the
            // config is ignored.
            if (!TextUtils.isEmpty(type) && (type.equals("PAGE") || type.equals("INCIDENT"))) {
                String id = jsonObj.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    // argu carries only type, so in sendEvent the other argu fields read as "" and
                    // age as 0.
                    JSONObject argu = new JSONObject();
                    argu.put("type", type);
                    sendEvent(id, 0L, argu, other);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an app-client entry with blank user fields; the context argument is not used.
     */
    public void sendAppClient(Context context) {
        try {
            // The entity and the event each read the clock separately, so their times can differ
            // by a millisecond or so.
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());

            CountlyClient event = new CountlyClient();
            event.setTime(getCalibrationTime());
            event.setEventId("");
            event.setDuration(0);
            event.setSourcedomain("");
            event.setIpaddr("");
            event.setGender("");
            event.setAge(0);
            event.setUsername("");
            event.setOther("");
            event.setMode("");
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            // Uses the current session, which is why onResume replaces sessionId before calling
            // this.
            event.setSessionId(sessionId);

            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                event.setConsumerId(CountlyInfo.consumerId);
            }

            storeEntity.setEvent(event.getEvent());
            // Type 2 matches page, user and custom-event records; countlyType 0 marks analytics
            // data, while packageCrashBase uses 1 for crashes.
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            if (null != store)
                store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @param pageId openAppId is "AppOpen"
     * @param mode is 0 open app, 1 close app
     */
    public void sendAppRuntime(String pageId, String mode) {
        try {
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());

            CountlyRuntime event = new CountlyRuntime();
            event.setTime(getCalibrationTime());
            event.setEventId(pageId);
            event.setMode(mode);
            event.setDuration(0);
            event.setIpaddr("");
            event.setGender("");
            event.setAge(0);
            event.setUsername("");
            event.setOther("");
            event.setSourcedomain("");
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setSessionId(sessionId);

            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                event.setConsumerId(CountlyInfo.consumerId);
            }

            storeEntity.setEvent(event.getEvent());
            // Only the exact string "1" gives type 1; "0", null or any other mode gives 0.
            storeEntity.setType("1".equals(mode) ? 1 : 0);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            if (null != store)
                store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 发送用户信息
     */
    public synchronized void sendUserInfo(String userId, String userName, Integer age, String gender, Map other) {
        try {
            if (userId == null || userId.length() == 0)
                DebugLog(TAG, "valid appKey is required");

            Map map = CountlyInfo.getInstance(context).setSysProperties(other);

            countlyUser = new CountlyUser();
            countlyUser.setTime(getCalibrationTime());
            countlyUser.setUsername(userName == null ? "" : userName);
            countlyUser.setUserId(userId == null ? "" : userId);
            countlyUser.setAge(age == null ? 0 : age);
            countlyUser.setGender(gender == null ? "" : gender);
            // System properties merged by setSysProperties are serialized with Gson; an empty or
            // null result is stored as "".
            if (map != null && map.size() > 0)
                countlyUser.setOther(new Gson().toJson(map));
            else countlyUser.setOther("");
            countlyUser.setDeviceId(CountlyInfo.deviceId);
            countlyUser.setEventId("");
            countlyUser.setDuration(0);
            countlyUser.setSourcedomain("");
            countlyUser.setIpaddr("");
            countlyUser.setMode("");
            countlyUser.setSessionId(sessionId);

            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyUser.setConsumerId(CountlyInfo.consumerId);
            }

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            storeEntity.setEvent(countlyUser.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);

            if (null != store)
                store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @param mode is 0 open page, 1 close page
     */
    private void pageEvent(String pageId, int mode, Map other) {
        try {
            if (pageId == null || pageId.length() == 0) {
                DebugLog(TAG, "valid pageId is required");
                pageId = "";
            }

            Map map = CountlyInfo.getInstance(context).setSysProperties(other);

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());

            CountlyPage event = new CountlyPage();
            event.setTime(getCalibrationTime());
            event.setMode(String.valueOf(mode));
            event.setEventId(pageId);
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            if (map != null && map.size() > 0)
                event.setOther(new Gson().toJson(map));
            else event.setOther("");
            event.setDuration(0);
            event.setIpaddr("");
            event.setGender("");
            event.setAge(0);
            event.setUsername("");
            // The page's sourcedomain is the package name saved by init.
            event.setSourcedomain(CountlyInfo.secretCode);
            event.setSessionId(sessionId);

            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                event.setConsumerId(CountlyInfo.consumerId);
            }

            storeEntity.setEvent(event.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            if (null != store)
                store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @param pageId is this page id
     * is null
     */
    public void openPage(String pageId) {
        // Passes null extra properties through openPage to pageEvent.
        openPage(pageId, null);
    }

    public void openPage(String pageId, Map other) {
        pageEvent(pageId, 0, other);
        // Assigned after pageEvent returns, even when the record could not be stored.
        lastPageId = pageId;
    }

    /*
     * @param pageId is this page id
     * is null
     */
    public void closePage(String pageId) {
        closePage(pageId, null);
    }

    public void closePage(String pageId, Map other) {
        pageEvent(pageId, 1, other);
    }

    public void onResume(Context context) {
        // With a null pageId the resume record uses "AppOpen" when a new session starts.
        onResume(context, null);
    }

    public void onPause(Context context) {
        // With a null pageId the pause record uses "AppClose".
        onPause(context, null);
    }

    /*
     * resume app
     * create a sessionId
     */
    public synchronized void onResume(Context context, String pageId) {
        if (null != context) {
            long now = System.currentTimeMillis();
            if (lastPauseTime != 0 && now - lastPauseTime > PAUSE_DURATION) {
                sessionId = UUID.randomUUID().toString().replace("-", "");
                sendAppClient(context);
                // An empty pageId falls back to "AppOpen".
                sendAppRuntime(TextUtils.isEmpty(pageId) ? "AppOpen" : pageId, "0");
                DebugLog(TAG, "sessionId = " + sessionId);
            }
        }
    }

    /*
     * pause app
     */
    public synchronized void onPause(Context context, String pageId) {
        if (null != context) {
            // The pause time is stored before the close record is written, and that record keeps
            // the old sessionId, so it belongs to the session that is ending.
            lastPauseTime = System.currentTimeMillis();
            sendAppRuntime(TextUtils.isEmpty(pageId) ? "AppClose" : pageId, "1");
        }
    }

    /*
     * @param eventId your design eventId
     * event duration default 0s
     */
    public void sendEvent(String eventId) {
        // Every short overload passes through the next one until sendEvent(eventId, 0L, null,
        // null) does the work.
        sendEvent(eventId, null);
    }

    public void sendEvent(String eventId, Map other) {
        sendEvent(eventId, 0L, other);
    }

    /*
     * @param eventId your design eventId
     * @param duration your design event Duration
     * you can record somebody event detail(duration, eventId)
     * may be a upload
     */
    public void sendEvent(String eventId, long duration) {
        sendEvent(eventId, duration, null);
    }

    public void sendEvent(String eventId, long duration, Map other) {
        // No argu object, so the user-detail fields are written as blanks and zeros.
        sendEvent(eventId, duration, null, other);
    }

    /*
     * @param duration your design event Duration
     * you can record somebody event detail(duration, eventId)
     * may be a upload
     */
    public void sendEvent(String eventId, long duration, JSONObject argu, Map other) {
        try {
            if (eventId == null || eventId.length() == 0) {
                DebugLog(TAG, "valid eventId is required");
                eventId = "";
            }

            Map map = CountlyInfo.getInstance(context).setSysProperties(other);

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());

            CountlyEvent event = new CountlyEvent();
            event.setTime(getCalibrationTime());
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setEventId(eventId);
            event.setDuration(duration);
            if (argu != null) {
                event.setUsername(argu.optString("userName"));
                event.setAge(argu.optInt("age"));
                event.setGender(argu.optString("gender"));
                event.setSourcedomain(argu.optString("sourceDomain"));
                event.setIpaddr(argu.optString("ipAddr"));
                event.setMode(argu.optString("mode"));
                event.setType(argu.optString("type"));
            } else {
                event.setUsername("");
                event.setAge(0);
                event.setGender("");
                event.setSourcedomain("");
                event.setIpaddr("");
                event.setMode("");
            }
            // Extra properties merged by setSysProperties are stored as Gson JSON, or "" when the
            // result is empty.
            if (map != null && map.size() > 0)
                event.setOther(new Gson().toJson(map));
            else event.setOther("");
            event.setSessionId(sessionId);

            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                event.setConsumerId(CountlyInfo.consumerId);
            }

            storeEntity.setEvent(event.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            if (null != store)
                store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * collect crash info
     * web,js
     * and increase crash iformation quantity
     */
    public void collectInfo(JSONObject exObj) {
        //补充crash信息
        if (null != exObj) {
            try {
                // crashTime is always overwritten with the current millisecond time before being
                // read back, so any caller-supplied value is lost.
                exObj.put("crashTime", System.currentTimeMillis() + "");
                String crashType = exObj.optString("crashType", "");
                String crashTime = exObj.optString("crashTime", "");
                String error = exObj.optString("error", "");
                String crashSource = exObj.optString("crashSource", "");
                String type = exObj.optString("type", "");
                JSONObject crashInfo = CrashHandler.getInstance(context).fomatCrashInfo(type, crashType, crashTime);
                crashInfo.put("crashSource", crashSource);
                // WEB_JS, JSN_JS and NATIVE_CRASH crashes are written to log files named by
                // crashTime. Other types replace the single APP_LAUNCHINFO entry in the "ubas"
                // preferences, so only the latest one is kept.
                if (!TextUtils.isEmpty(crashType)
                        && (crashType.equals(CountlyInfo.WEB_JS)
                        || crashType.equals(CountlyInfo.JSN_JS)
                        || crashType.equals(CountlyInfo.NATIVE_CRASH))) {
                    ToolUtil.saveLogFile(context, crashTime, error);
                    ToolUtil.saveLogFile2Internal(context, crashTime, crashInfo);
                } else {
                    SharedPreferences sp = context.getSharedPreferences("ubas", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(CountlyInfo.APP_LAUNCHINFO, crashInfo.toString());
                    editor.apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadInfo() {
        // Hands the saved crash log files to HttpManager, created with the context from init.
        HttpManager.getInstance(context).uploadLogFile();
    }

    /*
     * pack fields
     */
    public List<StoreEntity> packageCrashBase(String crashpath, JSONObject crashInfo) {
        List<StoreEntity> list = new ArrayList<StoreEntity>();
        try {
            CrashBase info = new CrashBase();
            info.setAppVersion(CountlyInfo.version);
            info.setBuildNo(CountlyInfo.buildNo);
            info.setChannel(CountlyInfo.channel);
            info.setCrashTime(crashInfo.optLong("crashTime"));
            info.setCrashFile(ToolUtil.loadContentByPath(crashpath));
            String crashType = crashInfo.optString("crashType");
            info.setCrashType(crashType);
            info.setFWVersion(crashInfo.optString("fwVersion"));
            info.setStartTime(crashInfo.optLong("startTime"));
            Log.d("dfy", "startTime = " + crashInfo.optLong("startTime"));
            Log.d("dfy", "crashTime = " + crashInfo.optLong("crashTime"));
            info.setComponent(CountlyInfo.components);
            info.setSysInfo(CountlyInfo.sysInfo);
            info.setUserID(crashInfo.optString("userId"));
            info.setUserName(crashInfo.optString("userName"));
            info.setSessionID(sessionId);
            info.setBUserID(countlyUser.getUserId());
            info.setType(crashInfo.optString("type"));
            info.setCrashSource(crashInfo.optString("crashSource"));

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            storeEntity.setEvent(info.getEvent());
            storeEntity.setType(2);
            // countlyType 1 separates crash records from the analytics records marked 0.
            storeEntity.setCountlyType(1);
            storeEntity.setSession(sessionId);

            list.add(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the plain wall-clock time in milliseconds; no offset or correction is applied.
     */
    private long getCalibrationTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * 自动埋点
     */
    @Override
    public void enableAutoCountly(List<AutoCountlyEventTypeEnum> eventTypeList) {
        // Needs init to have stored a context, because it casts the application context to
        // Application before registering this instance with AutoCountly.
        AutoCountly.enable((Application) context.getApplicationContext(), this);
        autoCountly = true;
    }

    @Override
    public void enableAutoCountly() {
        // Registers the same way as the list overload but leaves autoCountly unchanged.
        AutoCountly.enable((Application) context.getApplicationContext(), this);
    }

    public void enableCountlyWebView(WebView webView) {
        enableCountlyWebView(webView, null);
    }

    /**
     * Exposes UBASJSBridge to page scripts as "ubasjsbridge"; the wrapper script that
     * injectJsSdk2WebView adds calls this object, so both steps are needed for web events to reach
     * native code.
     */
    public void enableCountlyWebView(WebView webView, JSONObject properties) {
        try {
            // Below API 17 addJavascriptInterface does not limit which Java methods are reachable,
            // so the bridge is never added there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DebugLog(TAG, "This feature is not supported in API level " + Build.VERSION.SDK_INT + ". Please upgrade the level to greater than " + (Build.VERSION_CODES.JELLY_BEAN_MR1 - 1) + " .");
                return;
            }

            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new UBASJSBridge(webView), "ubasjsbridge");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by injectJsSdk2WebView; mWebView holds the last WebView passed in, and the Runnable
     * posted to it reads these fields.
     */
    private String jsStr;
    private String vconsoleStr;
    private WebView mWebView;
    private String ubasjsStr;

    public void injectJsSdk2WebView(WebView webView) {
        mWebView = webView;
        // This static switch turns on remote debugging for every WebView in the process and
        // applies only in debug mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CountlyInfo.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DebugLog(TAG, "This feature is not supported in API level " + Build.VERSION.SDK_INT + ". Please upgrade the level to greater than " + (Build.VERSION_CODES.JELLY_BEAN_MR1 - 1) + " .");
            return;
        }

        if (mWebView != null) {
            // Builds the loader with the sessionId, deviceId, appKey and userId current at
            // injection time; if onResume later starts a new session, the page keeps the old id
            // until the scripts are injected again.
            jsStr = "var Countly = Countly || {}; Countly.q = Countly.q || []; "
                    + "Countly.sessionId ='"
                    + sessionId
                    + "';"
                    + "Countly.device_id = '"
                    + CountlyInfo.deviceId
                    + "'; "
                    + "Countly.alltrack = false;"
                    + "(function () {"
                    +
                    "var cly = document.createElement('script');"
                    +
                    "cly.type = 'text/javascript';"
                    +
                    "cly.async = true;"
                    + "cly.setAttribute('nc-appkey','"
                    + CountlyInfo.appKey
                    + "'); "
                    + "cly.src = '"
                    + CountlyServiceInfo.JS_SDK_URL
                    + CountlyServiceInfo.JS_SDK_PARAM
                    + "&consumerId="
                    + CountlyInfo.consumerId
                    + "&userId="
                    + (countlyUser != null ? countlyUser.getUserId() : "")
                    + "';"
                    +
                    "var s =  document.getElementsByTagName('script')[0];"
                    +
                    "s.parentNode.insertBefore(cly, s)"
                    + "})();";

            vconsoleStr = "(function () {"
                    + "var cly1 = document.createElement('script');"
                    + "cly1.type = 'text/javascript';"
                    + "cly1.setAttribute('nc-appkey','" + CountlyInfo.appKey + "'); "
                    + "cly1.src = 'https://cdn.bootcss.com/vConsole/3.2.0/vconsole.min.js';"
                    + " cly1.onload = function(){  if (cly1.ready) {   return false; }  if (!cly1.readyState || cly1.readyState == 'loaded' || cly1.readyState == 'complete') {     cly1.ready = true;     var vConsole = new VConsole();     console.log('Hello  VConsole!');   } };"
                    + "var ss = document.getElementsByTagName('script')[0];"
                    + "ss.parentNode.insertBefore(cly1, ss);"
                    + "})();";

            // Defines window.UBASJSBridge once per page. A sendEvent call with two arguments
            // stores its callback under an id "hsbcb_N" and sends that id to native code, and
            // callbackFromNative later finds the callback by that id and calls it with the result.
            ubasjsStr = "(function(){var url=window.location.href;if(window.UBASJSBridge){return}window.UBASJSBridge={sendEvent:sendEvent,callbackFromNative:callbackFromNative};var callbacks={};var uniqueId=1;function sendEvent(){var callbackId=\"\";var length=arguments.length;if(length==2){callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=arguments[1]}ubasjsbridge.sendEvent(url,callbackId,JSON.stringify(arguments[0]))}function callbackFromNative(callbackid,result){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result)}}})();";

            // Posted so that the scripts run on the WebView's UI thread. The bridge wrapper goes
            // in before the SDK loader, and pages on devices below API 19, which lack
            // evaluateJavascript, get the scripts through javascript: URLs.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(ubasjsStr, null);
                        mWebView.evaluateJavascript(jsStr, null);
                    } else {
                        mWebView.loadUrl("javascript:" + ubasjsStr);
                        mWebView.loadUrl("javascript:" + jsStr);
                    }
                }
            });
        } else {
            DebugLog(TAG, "WebView is null !");
        }
    }


}
