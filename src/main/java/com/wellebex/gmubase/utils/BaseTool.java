package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, package and value helpers.
 */
public class BaseTool {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    private static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.installer",
            "com.saurik.substrate", "org.lsposed.manager", "io.va.exposed"};

    /** True on a tablet-sized screen (large or bigger). */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when a su binary is present or the system is built with test keys. */
    public static boolean isDeviceRoot() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** True when a hooking framework is installed or loaded into this process. */
    public static boolean isHook(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : HOOK_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (cls.startsWith("de.robv.android.xposed") || cls.startsWith("com.saurik.substrate")) {
                return true;
            }
        }
        return false;
    }

    /** True when the build properties are those of an emulator image. */
    public static boolean isRunInEmulator(Context context) {
        String fingerprint = nonNull(Build.FINGERPRINT);
        String model = nonNull(Build.MODEL);
        String hardware = nonNull(Build.HARDWARE);
        String product = nonNull(Build.PRODUCT);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox")
                || product.startsWith("sdk")
                || product.contains("emulator");
    }

    /**
     * The application meta-data value of key as text; type "int"/"integer", "boolean" or "float"
     * read that type, anything else a string. null when absent.
     */
    public static String getApplicationMetaData(Context context, String key, String type) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getInt(key));
            } else if ("boolean".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getBoolean(key));
            } else if ("float".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getFloat(key));
            }
            Object value = metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's versionName ("" when unknown). */
    public static String getAppVersionNumber(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Local time for labels, e.g. "2024-05-07 09:30:12". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** UTC time stamp in ISO 8601 form for signed requests, e.g. "2024-05-07T01:30:12Z". */
    public static String getTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Compares dotted versions segment by segment: 1 when version1 is newer, -1 when older, 0 when
     * equal (missing segments count as 0, a null or non-numeric segment as 0 too).
     */
    public static int compareVersion(String version1, String version2) {
        String[] a = TextUtils.isEmpty(version1) ? new String[0] : version1.split("\\.");
        String[] b = TextUtils.isEmpty(version2) ? new String[0] : version2.split("\\.");
        int len = Math.max(a.length, b.length);
        for (int i = 0; i < len; i++) {
            long x = i < a.length ? parseSegment(a[i]) : 0;
            long y = i < b.length ? parseSegment(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parseSegment(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Boolean for a Boolean, "true"/"false" text or a number (non-zero is true); null otherwise. */
    public static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /** Integer for a number or numeric text; null otherwise. */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
