/*
 * Central static configuration: most getters and setters pass a key to HybridCore's config store
 * (readConfig, writeConfig, deleteConfig) or its app-data store (readAppDataForKey,
 * writeAppDataForKey), while a few static fields keep in-memory state such as scheme extras, a
 * service version override and a privacy-page flag. Class initialization builds file paths from
 * the HybridCore context's files directory and fills a name-to-PorterDuff mode table, so
 * HybridCore must already hold a context when AppConfig is first used. getDeviceID resolves an
 * identifier from a memory cache, then a status file in internal storage, then one on external
 * storage or the download cache, and otherwise generates one and saves it through saveFile.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff.Mode;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 系统配置相关
 */
public class AppConfig {

    // app生命周期状态
    public static int appState = -1;

    /**
     * Held only in memory and shared by every caller; it stays null until setSchemeExtras stores
     * an object, and the getter returns that same reference.
     */
    public static JSONObject schemeExtras = null;
    public static JSONObject getSchemeExtras() {
        return schemeExtras;
    }
    public static void setSchemeExtras(JSONObject object) {
        schemeExtras = object;
    }

    /**
     * These strings are the keys under which values sit in the config store; changing one makes
     * values saved under the old string unreachable through these getters.
     */
    public static final String CONFIG_KEY_HSID = "hsid";
    public static final String CONFIG_KEY_USERNAME = "user_name";
    public static final String CONFIG_KEY_NICK_NAME = "nike_name";
    public static final String CONFIG_KEY_PHONE_NO = "phone_no";

    public static final String CONFIG_KEY_GUEST_NAME = "guest_name";
    public static final String CONFIG_KEY_GUEST_ID = "guest_id";
    public static final String CONFIG_KEY_CHANNEL_NAME = "channel_name";
    public static final String CONFIG_KEY_UID = "uid";
    public static final String CONFIG_KEY_THEME = "current_theme";
    public static final String CONFIG_KEY_AUTH_ID = "auth_id";
    public static final String CONFIG_KEY_USER_TOKEN = "user_token";
    public static final String CONFIG_KEY_HEAD_IMAGE = "head_image";
    public static final String CONFIG_KEY_MAX_VERSION = "maxVersion";
    public static final String CONFIG_KEY_WEB_SERVER_ROOT = "web_server_root";

    public static String QII_LIGHT_RESOURCE_PATH = "";

    /**
     * Static and never persisted, so it starts as false again in every new process.
     */
    private static boolean privacyPage = false;


    public static String getHsid() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_HSID);
    }

    public static String getPhoneNo() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_PHONE_NO);
    }

    public static String getNickName() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_NICK_NAME);
    }

    /**
     * getToken and getUserToken read the same key, so they return the same value.
     */
    public static String getToken() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_USER_TOKEN);
    }

    // 登录凭证统一取USER_TOKEN
    public static String getUserToken() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_USER_TOKEN);
    }

    public static String getUserId() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_UID);
    }

    public static String getUserName() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_USERNAME);
    }

    public static String getGuestName() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_GUEST_NAME);
    }

    public static String getGuestId() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_GUEST_ID);
    }

    // 最新应用版本号
    public static String getMaxConfigIssued() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_MAX_VERSION);
    }

    // 用户图像存放位置
    public static String getUserHeadPhotoPath() {
        // String.format calls toString on the File, so the result is the absolute files directory
        // plus "/head.jpg"; the context comes from GmuManager rather than HybridCore.
        return String.format("%s/head.jpg", GmuManager.getInstance().getContext().getFilesDir());
    }

    public static String getAppId() {
        // The package name serves as the app id.
        return HybridCore.getInstance().getContext().getPackageName();
    }

    public static String getAppName() {
        PackageManager pm = HybridCore.getInstance().getContext().getPackageManager();
        // getApplicationLabel returns a CharSequence, so toString gives a plain String.
        return pm.getApplicationLabel(HybridCore.getInstance().getContext().getApplicationInfo()).toString();
    }

    public static String getAuthID() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_AUTH_ID);
    }

    public static String getChannelName() {
        return HybridCore.getInstance().readConfig(CONFIG_KEY_CHANNEL_NAME);
    }

    /**
     * Takes any key, including ones that have no constant above.
     */
    public static String getConfig(String key) {
        return HybridCore.getInstance().readConfig(key);
    }

    // 注: 通常来说setConfig和setRuntimeConfig只调用一个, 而不是两个同时调用, 如果要持久保存就调用setConfig
    public static void setConfig(String key, String value) {
        HybridCore.getInstance().writeConfig(key, value);
    }

    public static void deleteConfig(String key) {
        HybridCore.getInstance().deleteConfig(key);
    }


    // 此配置从HybridCore取
    public static String getRuntimeConfig(String key) {
        Object o = HybridCore.getInstance().readAppDataForKey(key);
        // If readAppDataForKey gives null, String.valueOf turns it into the text "null", not a
        // null reference, so callers that test for emptiness see a value; getRuntimeConfigEx
        // returns the raw object instead.
        return String.valueOf(o);
    }

    public static void setRuntimeConfig(String key, String value) {
        HybridCore.getInstance().writeAppDataForKey(key, value);
    }

    public static Object getRuntimeConfigEx(String key) {
        return HybridCore.getInstance().readAppDataForKey(key);
    }

    public static void setRuntimeConfigEx(String key, Object value) {
        HybridCore.getInstance().writeAppDataForKey(key, value);
    }

    // 本地文件路径转换，替换成内部可用的路径
    public static final String QII_APP_ID_WX = "YOUR_WX_APP_ID";
    public static final String QII_APP_KEY_WX = "YOUR_WX_APP_KEY";
    /**
     * Computed once during class initialization and final, so resetPathUrl never changes it; the
     * status file used by getDeviceID and saveFile always lives under this directory. It ends in
     * "/", so file names are appended directly.
     */
    public static final String QII_LOCAL_FILE_PATH = HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath() + "/";
    /**
     * Mutable root for the derived paths below; resetPathUrl replaces it and rebuilds each of
     * them.
     */
    public static String QII__LOCAL_FILEPATH_TRANSFER = QII_LOCAL_FILE_PATH;
    /**
     * With a files directory of "/data/x/files", this gives "/data/x/files/gmu/", and the channel
     * path below becomes "/data/x/files/data/channel/info.json".
     */
    public static String QII_LOCAL_GMU_PATH = QII__LOCAL_FILEPATH_TRANSFER + "gmu/";
    public static String QII_LOCAL_STREAM_PATH = QII__LOCAL_FILEPATH_TRANSFER + "stream/";
    public static String QII_LOCAL_PATH = QII__LOCAL_FILEPATH_TRANSFER + "data/";
    public static String QII_CHANNEL_PATH = QII_LOCAL_PATH + "channel/info.json";
    public static String QII_INTER_CENTER_PATH = QII_LOCAL_PATH + "center/discovery.json";
    public static String QII_INTER_CENTER_DEFAULT_PATH = QII_LOCAL_PATH + "center/inter_default.json";

    public static final HashMap<String, String> sConfigItems = new HashMap<>();
    /**
     * Maps mode names to PorterDuff modes; a lookup returns null unless the key text matches an
     * entry exactly as it is put below.
     */
    public static final HashMap<String, Mode> buttonModeMap = new HashMap<>();

    static {
        // getAppId的初始化触发时机在getResources之前
        getAppId();

        // The returned Resources object is discarded; the call only runs after getAppId during
        // class initialization.
        HybridCore.getInstance().getContext().getResources();
        buttonModeMap.put("CLEAR", Mode.CLEAR);
        buttonModeMap.put("SRC", Mode.SRC);
        buttonModeMap.put("DST", Mode.DST);
        buttonModeMap.put("SRC_OVER ", Mode.SRC_OVER);
        buttonModeMap.put("DST_OVER ", Mode.DST_OVER);
        buttonModeMap.put("SRC_IN", Mode.SRC_IN);
        buttonModeMap.put("DST_IN", Mode.DST_IN);
        buttonModeMap.put("SRC_OUT ", Mode.SRC_OUT);
        buttonModeMap.put("DST_OUT ", Mode.DST_OUT);
        buttonModeMap.put("SRC_ATOP", Mode.SRC_ATOP);
        buttonModeMap.put("DST_ATOP", Mode.DST_ATOP);
        buttonModeMap.put("XOR ", Mode.XOR);
        buttonModeMap.put("DARKEN", Mode.DARKEN);
        buttonModeMap.put("LIGHTEN", Mode.LIGHTEN);
        buttonModeMap.put("MULTIPLY", Mode.MULTIPLY);
        buttonModeMap.put("SCREEN", Mode.SCREEN);
        buttonModeMap.put("ADD", Mode.ADD);
        buttonModeMap.put("OVERLAY", Mode.OVERLAY);
    }

    /**
     * Cache filled by setDeviceID or by a successful getDeviceID; once non-empty, getDeviceID
     * returns it without touching the lock or any file.
     */
    private static String mDeviceID;
    /**
     * Serializes the file lookups and generation, so a second caller waiting here finds the status
     * file the first caller wrote instead of creating a second, different ID.
     */
    private static Object lock = new Object();

    /**
     * An empty or null value sends the next getDeviceID call back to the file lookups.
     */
    public static void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    /// 获取设备ID
    ///
    /// @return String 设备ID
    public static String getDeviceID(Activity activity) {
        String uniqueId = null;
        // Fast path: the cache is read outside the lock.
        if (!TextUtils.isEmpty(mDeviceID)) {
            uniqueId = mDeviceID;
        } else {
            synchronized (lock) {
                try {
                    // First source is the internal status file; readFileContentStr returns null
                    // when the file cannot be read, and isEmpty treats that like empty content.
                    String temp = readFileContentStr(QII_LOCAL_FILE_PATH + ".com.wellebex.status.txt");
                    if (!TextUtils.isEmpty(temp)) {
                        JSONObject jsonObject = new JSONObject(temp);
                        // org.json accepts the unquoted udid key that this class writes; optString
                        // yields "" when the key is absent, and a parse error is logged and leaves
                        // uniqueId null, so the next source is tried.
                        uniqueId = jsonObject.optString("udid", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(uniqueId)) {
                    mDeviceID = uniqueId;
                } else {
                    String filePath;
                    // The second source sits at the external storage root when it is mounted and
                    // in the download cache directory otherwise, the same rule saveFile uses.
                    boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                    if (state) {
                        filePath = Environment.getExternalStorageDirectory().toString() +
                                File.separator + ".com.wellebex.status.txt";
                    } else {
                        filePath = Environment.getDownloadCacheDirectory().toString() + File.separator
                                + ".com.wellebex.status.txt";
                    }

                    try {
                        String temp = readFileContentStr(filePath);
                        if (!TextUtils.isEmpty(temp)) {
                            JSONObject jsonObject = new JSONObject(temp);
                            uniqueId = jsonObject.optString("udid", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An ID found only in the external or cache copy is written back into the
                    // internal file, so the next lookup succeeds at the first source; the external
                    // copy is left as it is.
                    if (!TextUtils.isEmpty(uniqueId)) {
                        String id = "{\n\t\t\tudid:\"" + uniqueId + "\"\n\t\t}";

                        try {
                            String uniqueIdfilePath = QII_LOCAL_FILE_PATH + ".com.wellebex.status.txt";
                            File file = new File(uniqueIdfilePath);

                            if (!file.exists()) {
                                File dir = new File(file.getParent());
                                dir.mkdirs();
                                file.createNewFile();
                            }

                            // FileOutputStream truncates the file before writing; a write failure
                            // is only logged, and the ID is still cached for this process.
                            FileOutputStream outStream = new FileOutputStream(file);
                            outStream.write(id.getBytes());
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mDeviceID = uniqueId;
                    } else {
                        // No stored ID anywhere, so a new one is generated; the activity is only
                        // used here.
                        String createdId = createDeviceID(activity);

                        if (TextUtils.isEmpty(createdId)) {
                            // An empty generated base leaves the cache unset and the method
                            // returns null, so the next call tries again.
                            uniqueId = null;
                        } else {
                            String sha = sha(createdId);
                            String strRand = "";
                            // Builds 32 random decimal digits, each 0 to 9.
                            for (int i = 0; i < 32; i++) {
                                strRand += (String.valueOf((int)(Math.random() * 10)));
                            }

                            BigInteger intger = new BigInteger(strRand, 10);
                            // Parsing in base 10 and printing in base 16 drops leading zeros, so
                            // the tail is 1 to 27 hex digits; for example digits ending in 255
                            // after thirty zeros give "ff". The ID is the 64-character SHA-256 hex
                            // plus this tail.
                            String hexRand = intger.toString(16);
                            uniqueId = sha + hexRand;

                            String id = "{\n\t\t\tudid:\"" + uniqueId + "\"\n\t\t}";
                            // saveFile writes both the external or cache copy and the internal
                            // copy that the first two sources read.
                            saveFile(id);

                            mDeviceID = uniqueId;
                        }
                    }
                }
            }
        }
        return uniqueId;
    }

    public static String getDeviceID() {
        // Passing null makes createDeviceID fall back to the HybridCore context.
        return getDeviceID(null);
    }

    /// 创建设备ID
    ///
    /// @return String 设备ID
    private static String createDeviceID(Context context) {
        Context mContext;
        if (context == null) {
            mContext = HybridCore.getInstance().getContext();
        } else {
            mContext = context;
        }

        String uniqueId = null;
        // When this lookup returns non-empty text it becomes the base ID unchanged.
        String ANDROID_ID = android.provider.Settings.System.getString(
                mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        if (!TextUtils.isEmpty(ANDROID_ID)) {
            uniqueId = ANDROID_ID;
        } else {
            String tmDevice = "";
            // Fallback: 15 random digits, so the UUID below differs on every call, which is why
            // getDeviceID persists the result.
            for (int i = 0; i < 15; i++) {
                tmDevice += (String.valueOf((int)(Math.random() * 10)));
            }

            String tmSerial = "";
            // Concatenating with "" turns a null lookup result into the text "null", so hashCode
            // can be called.
            String androidId = "" + android.provider.Settings.Secure.getString(
                    mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // tmSerial is empty, so its hashCode is 0; the low 64 bits are tmDevice's hash shifted
            // into the upper half with zeros below, and the high 64 bits are androidId's hash
            // sign-extended.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

            uniqueId = deviceUuid.toString();
        }

        return uniqueId;
    }

    /**
     * Writes str to two places, each in its own try block, so a failure at the first does not stop
     * the second; existing content is overwritten.
     */
    public static void saveFile(String str) {
        try {
            String filePath;
            // Same location rule as getDeviceID's second source, so an ID saved here is found
            // there.
            boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            if (state) {
                filePath = Environment.getExternalStorageDirectory().toString() +
                        File.separator + ".com.wellebex.status.txt";
            } else {
                filePath = Environment.getDownloadCacheDirectory().toString() + File.separator
                        + ".com.wellebex.status.txt";
            }

            File file = new File(filePath);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }

            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(str.getBytes());
            // Failures in this first block are swallowed without logging.
            outStream.close();
        } catch (Exception e) {
        }

        // 增加一个保存地址
        try {
            // The internal copy matches the path getDeviceID reads first.
            String filePath = AppConfig.QII_LOCAL_FILE_PATH + ".com.wellebex.status.txt";
            File file = new File(filePath);

            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }

            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(str.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceUUID() {
        return getDeviceID();
    }

    public static String sha(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest sha256;
        try {
            // MessageDigest algorithm names are matched without regard to case, so "sha-256"
            // selects SHA-256.
            sha256 = MessageDigest.getInstance("sha-256");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            byte[] bytes = sha256.digest(string.getBytes());
            String result = "";

            for (byte b: bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Pads single-digit hex, e.g. byte 0x0a gives "a" then "0a", so 32 digest bytes
                // always give 64 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    //随机生成设备id
    public static String getRandomUUID() {
        // A fresh random UUID on every call, unrelated to the stored device ID.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * 檢查投顧認證
     */
    public static boolean checkScAuth(Context c) {
        // All three values must be non-empty after trimming; a whitespace-only value counts as
        // missing.
        String authToken = AppConfig.getUserToken();
        String userName = AppConfig.getUserName();
        String uid = AppConfig.getUserId();

        if (authToken != null) {
            authToken = authToken.trim();
        }
        if (userName != null) {
            userName = userName.trim();
        }
        if (uid != null) {
            uid = uid.trim();
        }

        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(uid);
    }

    /**
     * 檢查登錄認證
     */
    public static boolean checkLoginAuth(Context c) {
        // Same trimmed, non-empty rule as checkScAuth, but over phone, hsid and token; the token
        // key is shared by both checks.
        String phone = AppConfig.getPhoneNo();
        String hsid = AppConfig.getHsid();
        String userToken = AppConfig.getUserToken();

        if (phone != null) {
            phone = phone.trim();
        }
        if (hsid != null) {
            hsid = hsid.trim();
        }
        if (userToken != null) {
            userToken = userToken.trim();
        }

        return !TextUtils.isEmpty(hsid) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(userToken);
    }

    /**
     * 獲取系統版本號
     *
     * @return String 系統版本
     */
    public static String getSysVersionInfo() {
        // The user-visible OS release string, such as "13".
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取app版本号
     *
     * @param activity context参数 Activity
     * @return String 版本号
     */
    public static String getAppVersionNumber(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 request only basic package info, which is enough for versionName.
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    /**
     * An Activity argument binds to the Activity overload at compile time; both read the same
     * package info.
     */
    public static String getAppVersionNumber(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    /**
     * Every exception is caught, so this overload returns "" when the lookup fails.
     */
    public static String getAppVersionNumber() {
        String version = "";
        try {
            Context context = HybridCore.getInstance().getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return version;
    }

    /**
     * In-memory override set by setServiceAppVersion; it is lost when the process ends.
     */
    private static String mServiceVersion;

    public static void setServiceAppVersion(String versionNum) {
        mServiceVersion = versionNum;
    }

    public static String getServiceAppVersion() {
        // A non-empty override wins; otherwise the installed versionName is used, and the three
        // overloads differ only in which lookup they fall back to.
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return AppConfig.getAppVersionNumber();
        }
    }

    public static String getServiceAppVersion(Activity activity) {
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return AppConfig.getAppVersionNumber(activity);
        }
    }

    public static String getServiceAppVersion(Context context) {
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return AppConfig.getAppVersionNumber(context);
        }
    }

    // 獲取手勢開關狀態
    public static Boolean getGestureSwitch() {
        String status = HybridCore.getInstance().readConfig("gestureStatus");
        // Only the exact text "true" means on; "TRUE", "false" or a missing value give false.
        return !TextUtils.isEmpty(status) && "true".equals(status) ? true : false;
    }

    // 设置手勢開關狀態
    public static void setGestureSwitch(Boolean on) {
        // on must not be null, since toString is called on it; the stored text is "true" or
        // "false".
        HybridCore.getInstance().writeConfig("gestureStatus", on.toString());
    }

    // 获取用户设置的手势密码
    public static String getGesturePW() {
        return HybridCore.getInstance().readConfig("gestureLock");
    }

    // 存储用户设置的手势密码
    public static void setGesturePW(String pw) {
        // An empty string deletes the stored value, a non-empty one replaces it, and null changes
        // nothing.
        if (pw != null && pw.length() == 0) {
            HybridCore.getInstance().deleteConfig("gestureLock");
        } else if (pw != null && pw.length() > 0) {
            HybridCore.getInstance().writeConfig("gestureLock", pw);
        }
    }

    // 手机是否支持指纹
    public static void setOpenFinger(String isOpen) {
        // Same rule as setGesturePW: empty deletes, non-empty stores, null is ignored.
        if (isOpen != null && isOpen.length() == 0) {
            HybridCore.getInstance().deleteConfig("OpenFinger");
        } else if (isOpen != null && isOpen.length() > 0) {
            HybridCore.getInstance().writeConfig("OpenFinger", isOpen);
        }
    }

    // 手机是否支持指纹
    public static String getOpenFinger() {
        return HybridCore.getInstance().readConfig("OpenFinger");
    }

    /**
     * Segments are appended directly, so path should end with a separator; "/sdcard/app/" gives
     * "/sdcard/app/gmu/" and "/sdcard/app/data/channel/info.json".
     */
    public static void resetPathUrl(String path) {
        QII__LOCAL_FILEPATH_TRANSFER = path;
        QII_LOCAL_GMU_PATH = QII__LOCAL_FILEPATH_TRANSFER + "gmu/";
        QII_LOCAL_STREAM_PATH = QII__LOCAL_FILEPATH_TRANSFER + "stream/";
        QII_LOCAL_PATH = QII__LOCAL_FILEPATH_TRANSFER + "data/";
        QII_CHANNEL_PATH = QII_LOCAL_PATH + "channel/info.json";
        QII_INTER_CENTER_PATH = QII_LOCAL_PATH + "center/discovery.json";
        QII_INTER_CENTER_DEFAULT_PATH = QII_LOCAL_PATH + "center/inter_default.json";
    }

    /**
     * Lines are joined with no separator, so line breaks vanish: "{" and "udid:\"x\"}" read as
     * "{udid:\"x\"}". An empty file gives "", while any IOException, including a missing file,
     * gives null.
     */
    public static String readFileContentStr(String fullFilename) {
        String readOutStr = "";
        try {
            BufferedReader bufReader = new BufferedReader(new FileReader(fullFilename));
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                readOutStr += line;
            }
            bufReader.close();
            return readOutStr;
        } catch (IOException e) {
            readOutStr = null;
        }
        return readOutStr;
    }

    /**
     * Algorithm names for getSingInfo and getSignatureString; "SHA1" is a name MessageDigest
     * accepts.
     */
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA256";

    /**
     * @param type MD5 SHA1 SHA256
     * @return 获取指定包名签名类型
     */
    public static String getSingInfo(Context context, String pkgName,
            String type) {
        // The loop breaks after the first signature, so only that certificate is digested, and
        // only when type equals SHA1; otherwise tmp stays null.
        Signature[] s = getSignatures(context, pkgName);
        String tmp = null;
        for (Signature sig : s) {
            if (SHA1.equals(type)) {
                tmp = getSignatureString(sig, SHA1);
                break;
            }
        }
        return tmp;
    }

    /**
     * @param pkgName 包名
     * @return 获取指定包名的signatures
     */
    public static Signature[] getSignatures(Context context, String pkgName) {
        Signature[] signatures = null;
        try {
            // GET_SIGNATURES is what makes packageInfo.signatures filled in; for an unknown
            // package the exception is logged and null is returned.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            pkgName,
                            PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signatures;
    }

    /**
     * @param sig 签名(byte)
     * @param type 指定加密类型
     * @return 签名类型加密
     */
    public static String getSignatureString(Signature sig, String type) {

        // Hashes the raw certificate bytes; an unknown algorithm name leaves the result as
        // "error!".
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing 0x100 forces three hex digits and substring keeps the last two, e.g.
                    // 0x0a becomes "10a" then "0a", giving lower-case hex with no separators.
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100)
                            .substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    public static boolean isPrivacyPage() {
        return privacyPage;
    }

    /**
     * Assigns through the class name because the parameter shadows the static field.
     */
    public static void setPrivacyPage(boolean privacyPage) {
        AppConfig.privacyPage = privacyPage;
    }
}
