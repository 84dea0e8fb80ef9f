/*
 * Static helpers whose only state is the "ubas" preferences and the log directory. They provide
 * device and app facts for records, an escape routine for fields joined by separator characters, a
 * host config reader reached by reflection, and a small crash-log store under filesDir/ubaslogs.
 * Crash writers name files by crash time, and the list, read and delete helpers work on the
 * absolute paths FileList returns. Lookups that can fail fall back to "", "0" or an empty list
 * instead of throwing, except getLogFile, which returns null.
 */
package com.dorvalia.countly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备/应用信息、记录字段转义与崩溃日志文件（filesDir/ubaslogs）
 */
public class ToolUtil {

    private static final String TAG = "NetworksCountly";
    private static final String LOG_DIR = "ubaslogs";
    /**
     * Both writing and reading use UTF-8, so text read back matches what was saved.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 设备唯一标识：首次生成 UUID 后保存在 ubas 配置中
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ubas", Context.MODE_PRIVATE);
        String id = sp.getString("device_uuid", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            // synchronized makes two parallel first calls agree on one UUID. apply writes to disk
            // in the background, but the in-memory preferences already hold the value for later
            // calls.
            sp.edit().putString("device_uuid", id).apply();
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // A null from the system is mapped to "" as well, so callers never see null.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 无权限或系统不再提供
            return "";
        }
    }

    /**
     * Returns null when the lookup fails; both version getters map that null to a fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 整数形式的版本号（调用方按 int 解析），取不到时为 "0"
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int, so the text is digits only, for example "12", which callers can
        // parse back.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Missing package info and a null versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Resolves the manifest label to its display text; any failure gives "".
            return context.getApplicationInfo().loadLabel(pm).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 组件列表：[{name: 包名, version: 版本名}]
     */
    public static JSONArray getComponentsJSArray(Context context) {
        JSONArray array = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("name", context.getPackageName());
            item.put("version", getVersionName(context));
            array.put(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuName() {
        // The first ABI in the list is the preferred one, for example "arm64-v8a". Build.HARDWARE
        // is used when the list is empty.
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.HARDWARE;
    }

    public static String getFWVersion() {
        return CountlyInfo.fwversion;
    }

    /**
     * 读取宿主框架的配置项（如 user.nickname、user.uid）；没有宿主框架或没有值时为 ""
     */
    public static String getStringConfig(Context context, String key) {
        try {
            // Because the host class is reached by reflection, nothing fails at class load when it
            // is absent. Catching Throwable means a missing class or method, or an error inside
            // readConfig, all give "".
            Class<?> core = Class.forName("com.wellebex.gmubase.manager.HybridCore");
            Object instance = core.getMethod("getInstance").invoke(null);
            Method readConfig = core.getMethod("readConfig", String.class);
            Object value = readConfig.invoke(instance, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            Log.d(TAG, "getStringConfig " + key + ": " + e);
            return "";
        }
    }

    /**
     * 记录字段转义：null 记为 ""；分隔符 \ , ; | 前加 \ ，使字段中的分隔符不会拆开记录
     */
    public static String stringWrapper(String s) {
        return stringWrapper(s, false);
    }

    /**
     * @param isJson 值为 json 文本（对象或数组），同样按分隔符转义
     */
    public static String stringWrapper(String s, boolean isJson) {
        if (s == null) {
            return "";
        }
        // The capacity adds room for a few escapes; the builder grows if more are needed.
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash is escaped too, so escaping can be undone without ambiguity: a,b\c becomes
            // a\,b\\c.
            if (c == '\\' || c == ',' || c == ';' || c == '|') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static File getLogDir(Context context) {
        // If mkdirs fails, the later FileOutputStream throws, and writeFile only prints the error.
        File dir = new File(context.getFilesDir(), LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void writeFile(File file, String text) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so writing the same crash time twice
            // keeps only the last text.
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 崩溃堆栈 → ubaslogs/&lt;crashTime&gt;.txt
     */
    public static void saveLogFile(Context context, String crashTime, String text) {
        if (context == null) {
            return;
        }
        writeFile(new File(getLogDir(context), crashTime + ".txt"), text == null ? "" : text);
    }

    /**
     * 崩溃信息 json → ubaslogs/&lt;crashTime&gt;.log
     */
    public static void saveLogFile2Internal(Context context, String crashTime, JSONObject info) {
        if (context == null || info == null) {
            return;
        }
        // The stack goes to .txt and the JSON to .log in the same directory, so one crash time
        // gives a pair of files with the same base name.
        writeFile(new File(getLogDir(context), crashTime + ".log"), info.toString());
    }

    /**
     * 目录下扩展名为 ext 的文件全路径，按文件名排序；目录不存在时为空列表
     */
    public static ArrayList<String> FileList(String dir, String ext) {
        ArrayList<String> list = new ArrayList<String>();
        // listFiles returns null for a missing or unreadable directory. Sorting File objects
        // compares path names, so crash-time names of equal length come out in time order.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                // ext is given without the dot: "log" matches 1500.log but not 1500.txt or
                // 1500log.
                if (f.isFile() && f.getName().endsWith("." + ext)) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    public static File getLogFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        // A directory or a missing path gives null.
        return file.isFile() ? file : null;
    }

    public static String fileRead(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized from the file length at open time. The loop stops at end of file
            // or when the buffer is full, so a file that grows meanwhile is cut at its old length.
            byte[] buf = new byte[(int) new File(path).length()];
            int off = 0;
            for (int n; off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0; ) {
                off += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank yields no trailing
            // zero characters.
            return new String(buf, 0, off, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file throws FileNotFoundException, an IOException, so it also gives "".
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null && path.length() > 0) {
            // The result of delete is not checked; a path that no longer exists is simply a no-op.
            new File(path).delete();
        }
    }

    public static String loadContentByPath(String path) {
        // Only regular files reach fileRead; a directory or missing path gives "" directly.
        return getLogFile(path) == null ? "" : fileRead(path);
    }
}
