/*
 * Gathers app, device and server settings into protected static fields, then joins them into two
 * comma-separated header strings and saves a copy to SharedPreferences. getInstance builds one
 * instance whose constructor reads package, display and Build data from the given Context. Fields
 * the constructor leaves alone, such as appKey, secretCode and channel, keep their defaults until
 * other code in the package assigns them. composePublicInfo builds STATIC_EVENT_INFO and
 * STATIC_CRASH_INFO only once appKey is non-empty, so it has to run after the constructor and
 * after appKey is set.
 */
package com.dorvalia.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CountlyInfo {
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_CRASH = 1;

    //log tag
    public static final String TAG = "NetworksCountly";

    //user info const string
    public static final String PAGE = "PAGE";
    public static final String CLIENT = "CLIENT";
    public static final String INCIDENT = "INCIDENT";
    public static final String RUNTIME = "RUNTIME";
    public static final String USERINFO = "USERINFO";

    //page const string
    public static final String OPEN_PAGE = "0";
    public static final String CLOSE_PAGE = "1";

    //user gender const string
    public static final String MALE = "m";
    public static final String FEMALE = "f";

    public static final String[] EVENT_LIST = new String[]{
            "time",
            "type",
            "eventId",
            "duration",
            "sourcedomain",
            "ipaddr",
            "userId",
            "gender",
            "age",
            "username",
            "other",
            "mode",
            "sessionId"
    };

    public static final String[] CRASH_LIST = new String[]{
            "AppVersion",
            "BuildNo",
            "SysInfo",
            "FWVersion",
            "CrashTime",
            "CrashType",
            "Component",
            "Channel",
            "UserID",
            "UserName",
            "StartTime",
            "CrashFile",
            "SessionID",
            "BUserID",
            "Type",
            "CrashSource"
    };

    /**
     * Empty until composePublicInfo runs with a non-empty appKey; then it starts with "value=B,"
     * and ends with a comma after the OS release.
     */
    public static String STATIC_EVENT_INFO = "";

    /**
     * Empty until the same call; then it starts with "value=C," and ends with a comma after the
     * SDK version.
     */
    public static String STATIC_CRASH_INFO = "";

    //APP相关
    protected static String appId = "";
    protected static String appKey = "";
    protected static String appName = "";

    //设备相关
    protected static String deviceId = "";
    protected static String imei = "";

    protected static String fwversion = "0.0.0";
    /**
     * Kept when no Context is given; otherwise set to width x height in pixels, e.g. "1080x1920".
     */
    protected static String resolution = "0x0";
    protected static String platform = "";
    protected static String version = "0.0.0";
    protected static String model = "";
    protected static String brand = "";
    /**
     * Starts empty because the constructor appends the ABI list to it.
     */
    protected static String cpu = "";
    protected static String sysInfo = "";

    protected static String WEB_JS = "WEB_JS";
    protected static String JSN_JS = "JSN_JS";
    protected static String NATIVE_CRASH = "NATIVE_CRASH";
    protected static String APP_LAUNCHINFO = "app_launchInfo";

    //服务器相关
    protected static String secretCode = "";
    protected static String channel = "";
    protected static String sdkVersion = "";
    protected static String location = "";
    protected static boolean isDebug = false;
    protected static int timeInterval = 30;
    protected static String networks = "WHOLE_NETWORK";

    protected static String netOpr = "";
    protected static long deviation = 0;
    protected static String consumerId = "";
    protected static boolean allTrack = false;
    protected static int buildNo = 0;
    protected static String components = "";
    protected static long startTime = 0;

    private Context mContext;

    private static CountlyInfo mInstance = null;

    /**
     * Creates the instance on the first call only; the Context given on later calls is ignored,
     * and a null first Context leaves every field at its default.
     */
    protected static CountlyInfo getInstance(Context context) {
        if (mInstance == null)
            mInstance = new CountlyInfo(context);
        return mInstance;
    }

    private CountlyInfo(Context context) {
        // With a null context nothing is read and mContext stays null, so staticInfoPersistence
        // later writes nothing.
        if (context != null) {
            mContext = context;
            // Dashes are stripped from the id ToolUtil returns, e.g. "12-34" becomes "1234".
            deviceId = ToolUtil.getDeviceId(context).replace("-", "");
            resolution = context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels;

            appId = context.getPackageName();
            // If the package lookup fails, version stays "0.0.0" and appName stays empty.
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(appId, 0);
                version = pkgInfo.versionName;
                appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            platform = "android";
            model = Build.MODEL;

            imei = ToolUtil.getIMEI(context);
            // parseInt throws NumberFormatException for a version code that is not a plain
            // integer, and nothing in the constructor catches it.
            buildNo = Integer.parseInt(ToolUtil.getVersionCode(context));
            components = ToolUtil.getComponentsJSArray(context).toString();

            // From LOLLIPOP on, every supported ABI is joined with commas, e.g. arm64-v8a and
            // armeabi-v7a give "arm64-v8a,armeabi-v7a"; older releases report only CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] supportedABIS = Build.SUPPORTED_ABIS;
                if (supportedABIS != null) {
                    for (int i = 0; i < supportedABIS.length; i++) {
                        cpu += supportedABIS[i];
                        if (i != supportedABIS.length - 1)
                            cpu += ",";
                    }
                }
            } else {
                cpu = Build.CPU_ABI;
            }

            sysInfo = Build.VERSION.RELEASE;
            brand = Build.BRAND;
            // Epoch milliseconds when this instance was built.
            startTime = System.currentTimeMillis();
        }
    }

    protected void composePublicInfo() {
        if (!TextUtils.isEmpty(appKey)) {
            //通过入口设备参数UDID获取唯一识别码
            if (NetworksCountly.getMap().containsKey("UDID")) {
                String UDID = NetworksCountly.getMap().get("UDID");
                if (TextUtils.isEmpty(UDID)) {
                    UDID = deviceId;
                }
                deviceId = UDID;
            }

            // Each value passes through ToolUtil.stringWrapper and is followed by a comma; this
            // order fixes the field positions: app key, platform, secret code, SDK version, app
            // version, channel, device id, brand, resolution, model, OS release.
            STATIC_EVENT_INFO =
                    "value=" + "B" + ","
                            + ToolUtil.stringWrapper(appKey) + ","
                            + ToolUtil.stringWrapper(platform) + ","
                            + ToolUtil.stringWrapper(secretCode) + ","
                            + ToolUtil.stringWrapper(sdkVersion) + ","
                            + ToolUtil.stringWrapper(version) + ","
                            + ToolUtil.stringWrapper(channel) + ","
                            + ToolUtil.stringWrapper(deviceId) + ","
                            + ToolUtil.stringWrapper(brand) + ","
                            + ToolUtil.stringWrapper(resolution) + ","
                            + ToolUtil.stringWrapper(model) + ","
                            + ToolUtil.stringWrapper(sysInfo) + ","
            ;

            // Crash header order: package name, app label, platform, model, device id, IMEI, CPU
            // ABIs, app key, SDK version.
            STATIC_CRASH_INFO =
                    "value=" + "C" + ","
                            + ToolUtil.stringWrapper(appId) + ","
                            + ToolUtil.stringWrapper(appName) + ","
                            + ToolUtil.stringWrapper(platform) + ","
                            + ToolUtil.stringWrapper(model) + ","
                            + ToolUtil.stringWrapper(deviceId) + ","
                            + ToolUtil.stringWrapper(imei) + ","
                            + ToolUtil.stringWrapper(cpu) + ","
                            + ToolUtil.stringWrapper(appKey) + ","
                            + ToolUtil.stringWrapper(sdkVersion) + ","
            ;

            //将静态信息存储
            staticInfoPersistence(mContext);
        }
    }

    /**
     * Returns the given map as is, or a new empty HashMap when it is null, so callers get a
     * non-null map.
     */
    protected Map setSysProperties(Map map) {
        Map maps = map;
        try {
            if (maps == null)
                maps = new HashMap(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Writes to the private "networks-countly" preferences file; in debug mode secretCode is
     * stored as "*" in place of its value, and platform is the literal "android". apply saves in
     * the background without blocking.
     */
    private void staticInfoPersistence(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("networks-countly", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("appKey", appKey);
            if (isDebug)
                editor.putString("secretCode", "*");
            else
                editor.putString("secretCode", secretCode);
            editor.putString("networks", networks);
            editor.putInt("timeInterval", timeInterval);
            editor.putBoolean("isDebug", isDebug);
            editor.putString("platform", "android");
            editor.putString("sdkversion", sdkVersion);
            editor.putString("version", version);
            editor.putString("channel", channel);
            editor.putString("deviceId", deviceId);
            editor.putString("brand", brand);
            editor.putString("resolution", resolution);
            editor.putString("devicetype", model);
            editor.putString("opersystem", sysInfo);
            editor.putString("consumerId", consumerId);
            editor.apply();
        }
    }

}
