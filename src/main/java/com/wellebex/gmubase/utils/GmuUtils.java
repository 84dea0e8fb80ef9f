package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, asset and sandbox helpers shared by the GMU containers. The sandbox is
 * AppConfig.QII__LOCAL_FILEPATH_TRANSFER; assets sit under the optional light-resource prefix.
 */
public class GmuUtils {

    private static final String TAG = "GmuUtils";
    /** 预置业务包（assets下），首次运行或应用版本变化时解压到沙盒 */
    private static final String PRESET_PACKAGE = "app.zip";
    private static final String KEY_PRESET_VERSION = "light_preset_package_version";
    private static final String COMMON_FILE_DIR = "commonFile";
    private static final String LIGHT_RESOURCE_SCHEME = "LightResource://";

    private static List<String> sGmuFileNamesList;

    /**
     * Prefixes an asset path with the light-resource path when one is set: "gmu" becomes
     * "<prefix>/gmu".
     */
    public static String constructAssetName(String rel) {
        String prefix = AppConfig.QII_LIGHT_RESOURCE_PATH;
        if (TextUtils.isEmpty(prefix)) {
            return rel;
        }
        return prefix + "/" + rel;
    }

    public static String getSandBoxPathNoSlash() {
        String path = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Absolute path of a file in the sandbox, in the same form as the entries of the gmu list.
     */
    public static String getSandBoxFile(String rel) {
        if (rel == null) {
            rel = "";
        }
        while (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        return new File(getSandBoxPathNoSlash() + "/" + rel).getAbsolutePath();
    }

    /** True for an existing regular file. */
    public static boolean checkFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /** True for an existing file or directory. */
    public static boolean fileIsExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Unpacks the preset business package (assets app.zip) into the sandbox once per app version,
     * so that a later offline update is not overwritten at the next start. Returns false when
     * there is no package or unpacking fails.
     */
    public static boolean copyFilesFromAssets() {
        Context context = HybridCore.getInstance().getContext();
        String assetName = constructAssetName(PRESET_PACKAGE);
        String version = getAppVersion(context);
        if (version.equals(SharedPreferencesManager.getStringPreferenceSaveValue(KEY_PRESET_VERSION))) {
            return true;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
        } catch (IOException e) {
            LogUtils.d(TAG, "no preset package " + assetName);
            return false;
        }
        try {
            unzip(in, new File(getSandBoxPathNoSlash()));
            SharedPreferencesManager.setPreferenceValue(KEY_PRESET_VERSION, version);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copyFilesFromAssets failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Unpacks a zip stream into targetDir; an empty or invalid zip throws IOException.
     */
    public static void unzip(InputStream in, File targetDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry = zis.getNextEntry();
        if (entry == null) {
            throw new IOException("empty or invalid zip");
        }
        byte[] buffer = new byte[8192];
        for (; entry != null; entry = zis.getNextEntry()) {
            File out = new File(targetDir, entry.getName());
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
            }
        }
    }

    /**
     * Adds the absolute path of every *.gmu file under dir (recursively) to the gmu list.
     */
    public static void listGmu(File dir) {
        if (sGmuFileNamesList == null) {
            sGmuFileNamesList = new ArrayList<String>();
        }
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listGmu(file);
            } else if (file.getName().endsWith(".gmu")) {
                sGmuFileNamesList.add(file.getAbsolutePath());
            }
        }
    }

    public static void setGmuFileNamesList(List<String> list) {
        sGmuFileNamesList = list;
    }

    public static List<String> getGmuFileNamesList() {
        return sGmuFileNamesList;
    }

    /** True when the asset folder dir holds an entry called name. */
    public static boolean assetExists(String dir, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String[] names = HybridCore.getInstance().getContext().getAssets().list(dir == null ? "" : dir);
            if (names != null) {
                for (String n : names) {
                    if (name.equals(n)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "assetExists: " + e.getMessage());
        }
        return false;
    }

    /**
     * Loads an image from a file path, or else from an asset path; null when neither exists or the
     * data is not an image.
     */
    public static Drawable getDrawable(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            String assetPath = path.startsWith("file:///android_asset/")
                    ? path.substring("file:///android_asset/".length()) : path;
            InputStream in = null;
            try {
                in = context.getAssets().open(assetPath);
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                LogUtils.d(TAG, "getDrawable: not found " + path);
            } finally {
                closeQuietly(in);
            }
        }
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showToast(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Reads the whole stream as UTF-8 and closes it. */
    public static String getString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, "getString: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Reads a file of the sandbox (or any absolute path) as UTF-8; null when it can't be read. */
    public static String readFileFromStorage(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return getString(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file or a directory with its content. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static void deleteFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Copies the directory src with its content into dst (created when missing).
     */
    public static boolean copyDirectory(String src, String dst) {
        File srcDir = new File(src);
        if (!srcDir.isDirectory()) {
            return false;
        }
        try {
            copy(srcDir, new File(dst));
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copyDirectory failed: " + e.getMessage());
            return false;
        }
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("cannot create " + dst);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dst, child.getName()));
                }
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                writeStream(in, dst);
            } finally {
                closeQuietly(in);
            }
        }
    }

    /**
     * Extension (without the dot) that the file's content shows, e.g. "jpg" for JPEG data; the
     * extension of its name when the content is not recognised.
     */
    public static String getFileExtension(File file) {
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            n = in.read(head);
        } catch (IOException e) {
            n = 0;
        } finally {
            closeQuietly(in);
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (n >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (n >= 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return "pdf";
        }
        if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return "mp4";
        }
        if (n >= 3 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            return "mp3";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Maps a "LightResource://x" path to the sandbox file "<sandbox>/commonFile/x"; other paths are
     * returned as they are.
     */
    public static String getCommonFilePath(String lightResPath) {
        if (lightResPath == null) {
            return null;
        }
        if (!lightResPath.regionMatches(true, 0, LIGHT_RESOURCE_SCHEME, 0, LIGHT_RESOURCE_SCHEME.length())) {
            return lightResPath;
        }
        return getSandBoxPathNoSlash() + "/" + COMMON_FILE_DIR + lightResPath.substring(lightResPath.indexOf("//") + 1);
    }

    /**
     * Copies the file at path into the shared resource area and returns its
     * "LightResource://type_millis_name" path.
     */
    public static String saveToCommonFileData(String path, String type) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return saveToCommonFileData(path, type, in);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveToCommonFileData: " + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the stream data into the shared resource area, named after path, and returns its
     * "LightResource://type_millis_name" path ("" on failure).
     */
    public static String saveToCommonFileData(String path, String type, InputStream data) {
        String name = new File(path == null ? "file" : path).getName();
        // Flat in the shared area: image.compress names its output "LightResource://" + file name,
        // next to its source.
        String rel = type + "_" + System.currentTimeMillis() + "_" + name;
        String lightResPath = LIGHT_RESOURCE_SCHEME + rel;
        try {
            writeStream(data, new File(getCommonFilePath(lightResPath)));
            return lightResPath;
        } catch (IOException e) {
            LogUtils.e(TAG, "saveToCommonFileData: " + e.getMessage());
            return "";
        }
    }

    /** Base64 of the file behind a "LightResource://" path; null when it does not exist. */
    public static String getLightResourceBase64(String path) {
        String filePath = getCommonFilePath(path);
        if (!checkFile(filePath)) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(filePath);
            try {
                return Base64.encodeToString(readBytes(in), Base64.NO_WRAP);
            } finally {
                closeQuietly(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Error details for the error page, in the form of a bridge callback result.
     */
    public static JSONObject getErrorInfoJSON(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            JSONObject data = new JSONObject();
            data.put("gmuErrorCode", gmuErrorCode);
            data.put("sysErrorCode", sysErrorCode);
            data.put("sysErrorMsg", sysErrorMsg);
            result.put("info", info);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** True on a device with a hinge (foldable screen). */
    public static boolean isFlodingScreen() {
        try {
            Context context = HybridCore.getInstance().getContext();
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
        } catch (Exception e) {
            return false;
        }
    }

    /** Screen size class of the device: "small", "normal", "large", "xlarge" or "undefined". */
    public static String getTelphoneScreenFromSys(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    private static void writeStream(InputStream in, File out) throws IOException {
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            os.close();
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
