/*
 * Tracks locally cached mini-program packages: a JSON map from mpKey to package info is persisted
 * as one string through MultiProcessDataHelper, and package files sit on disk as
 * <dir>/<mpKey>/<version>/. Each read, save or delete first reloads that map from the store into
 * the shared static CurrentLMAPackageInfos, so entries written by other processes are kept.
 * getLMAPackageInfo answers from the map, or else locates a package folder with
 * getMatchedUrlFromLocalFiles and reads its manifest.json through loadManifest. Folder lookup
 * prefers the stored version and falls back to the highest version folder on disk, dropping map
 * entries whose folder has vanished.
 */
package com.wellebex.update;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序包管理类
 * 管理小程序包、小程序信息、小程序缓存解析文件
 * 该类查询存到本地的小程序包信息表
 * 从而可以得知哪些小程序在本地存在着缓存，如果有该小程序所需要的版本，则优先使用本地文件
 */
public class LMAPackManager {
    /**
     * Singleton holder, filled by getInstance on first use; the package map itself lives in static
     * fields shared by every instance.
     */
    private static LMAPackManager mInstance = null;

    /**小程序包信息map*/
    private static final String LMA_PACKAGE_MAP = "json_lma_packages";
    /**小程序包解析内容缓存*/
    private static String LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    /**小程序包映射关系*/
    private static JSONObject CurrentLMAPackageInfos = new JSONObject();

    private static final String tag = LMAPackManager.class.getSimpleName();

    /**
     * Creates the instance on the first call; creating it loads the persisted map, so later
     * callers share that loaded state.
     */
    public static LMAPackManager getInstance() {
        if (mInstance == null) {
            mInstance = new LMAPackManager();
        }
        return mInstance;
    }

    private LMAPackManager() {
        // transStringToJson turns a missing or malformed stored string into an empty object, so
        // the map starts empty rather than failing.
        String strMap = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

        CurrentLMAPackageInfos = transStringToJson(strMap);
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }
    }

    /**
     * 重新设置小程序包路径
     *
     * @param packageDir packageDir可为空
     */
    public void reSetPackageDirectory(String packageDir) {
        // A null or empty argument restores the default folder. The change is static and affects
        // every later lookup by getMatchedUrlFromLocalFiles and getMaxVersionPath, but not entries
        // already saved in the map.
        if (!TextUtils.isEmpty(packageDir)) {
            LMA_PACKAGES_DIR = packageDir;
        } else {
            LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
        }
    }

    /**
     * 解析快应用基础信息
     *
     * @param path 文件路径
     * @return JSONObject 快应用基础信息
     */
    public JSONObject loadManifest(String path) {
        FileInputStream in = null;
        InputStream inputStream = null;
        JSONObject manifest = null;
        try {
            in = new FileInputStream(path);
            inputStream = new BufferedInputStream(in);
            // Only the first JSON value in the file is read and anything after it is ignored; the
            // Gson element is serialized and parsed again to get an org.json JSONObject.
            JsonStreamParser parser = new JsonStreamParser(
                    new InputStreamReader(in));
            JsonElement element = parser.next();
            manifest = new JSONObject(element.toString());
        } catch (Exception ex) {
            // Any failure, such as a missing file, an empty file where parser.next throws, or a
            // top-level value that is not an object, is logged and leaves manifest null for the
            // caller to handle.
            LogUtils.w(tag, "loadManifest " + path + " failed!");
        } finally {
            // Both streams are closed and close errors are swallowed, so a failed close cannot
            // replace the parsed result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return manifest;
    }

    /**
     * 获取小程序信息
     * 已保存的信息中没有时，从本地已存在的小程序包的manifest.json中读取
     *
     * @param mpKey 快应用id
     * @return json 小程序信息
     */
    public JSONObject getLMAPackageInfo(final String mpKey) {
        // Reloads the store rather than trusting the cached map, so a save from another process is
        // seen; checkLMAContain below reads this freshly loaded map.
        String strMap = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

        CurrentLMAPackageInfos = transStringToJson(strMap);
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }
        JSONObject lmapInfo = null;
        if (checkLMAContain(mpKey)) {
            // optJSONObject gives null when the stored value is not an object, so such an entry
            // yields null without falling back to disk.
            lmapInfo = CurrentLMAPackageInfos.optJSONObject(mpKey);
        } else {
            // The returned folder path ends with a separator, so appending manifest.json gives
            // e.g. <dir>/abc/1.2.0/manifest.json.
            String defaultFilePath = getMatchedUrlFromLocalFiles(mpKey);
            File defaultLMAPacageFile = new File(defaultFilePath
                    + "manifest.json"); //本地小程序包的manifest.json
            if (defaultLMAPacageFile.exists()) {
                //读取默认快应用信息
                JSONObject json = loadManifest(defaultLMAPacageFile.getAbsolutePath());
                // The manifest must hold an mpInfo object whose mpKey and version both pass the
                // JSONUtil.toString null check, otherwise null is returned. The entry built here
                // is not written to the store; saveLMAPackageInfo does that.
                if (json != null && json.has("mpInfo")) {
                    JSONObject mpInfo = json.optJSONObject("mpInfo");
                    if (mpInfo != null && JSONUtil.toString(mpInfo, "mpKey") != null) {
                        if (JSONUtil.toString(mpInfo, "version") != null) {
                            lmapInfo = new JSONObject();
                            try {
                                lmapInfo.put("mpKey", JSONUtil.optString(mpInfo, "mpKey"));
                                lmapInfo.put("version", JSONUtil.optString(mpInfo, "version"));
                                lmapInfo.put("showName", JSONUtil.optString(mpInfo, "showName"));
                                lmapInfo.put("icon", JSONUtil.optString(mpInfo, "icon"));
                                lmapInfo.put("introduction", JSONUtil.optString(mpInfo, "introduction"));
                            } catch (JSONException e) {
                                LogUtils.i(tag, "getLMAPackageInfo: make jsonObject fail");
                            }
                        }
                    }
                }
            }
        }
        LogUtils.i(tag, "本地小程序信息 mpKey=" + mpKey + "信息:" + ((lmapInfo == null) ? ("null") : (lmapInfo.toString())));
        return lmapInfo;
    }

    /**
     * 保存小程序信息
     *
     * @param mpKey 快应用key
     * @param info  小程序信息
     */
    public void saveLMAPackageInfo(String mpKey, JSONObject info) {
        // Reloading before the put means the change is applied to the latest stored map, so
        // writing it back does not drop entries saved elsewhere in the meantime.
        String strMap = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

        CurrentLMAPackageInfos = transStringToJson(strMap);
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }

        try {
            // An existing entry for mpKey is replaced. With org.json a null info removes the key,
            // and a null mpKey throws JSONException, which the catch logs.
            CurrentLMAPackageInfos.put(mpKey, info);
            String strInfos = CurrentLMAPackageInfos.toString();

            // The whole map is written back as one string, not just the changed entry.
            MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, strInfos);

            LogUtils.i(tag, "保存小程序信息 mpKey=" + mpKey + "信息:" + strInfos);
        } catch (Exception e) {
            LogUtils.e(tag, "保存小程序信息失败 mpKey=" + mpKey + "信息:" + ((info == null) ? ("") : (info.toString())));
        }
    }

    /**
     * 删除小程序信息
     * 当本地快应用包被删除时，也需要同步删除此包信息，保证数据有效性
     *
     * @param mpKey 快应用key
     */
    public void deleteLMAPackageInfo(String mpKey) {
        String strMap = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);
        CurrentLMAPackageInfos = transStringToJson(strMap);
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }
        try {
            // Removing an absent key changes nothing, but the map is still written back.
            CurrentLMAPackageInfos.remove(mpKey);

            String strInfos = CurrentLMAPackageInfos.toString();
            MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, strInfos);

            LogUtils.i(tag, "删除小程序信息 mpKey=" + mpKey + "信息:" + strInfos);
        } catch (Exception e) {
            LogUtils.e(tag, "删除小程序信息失败 mpKey=" + mpKey);
        }
    }

    /**
     * 查询已加载的小程序包信息中是否存在此mpKey
     *
     * @param mpKey 快应用key
     * @return 是否存在
     */
    public boolean checkLMAContain(String mpKey) {
        // Reads the cached map without reloading it, so the answer reflects the last load done by
        // the constructor or by the get, save or delete methods.
        return !TextUtils.isEmpty(mpKey)
                && (CurrentLMAPackageInfos != null && CurrentLMAPackageInfos
                .has(mpKey));
    }

    /**
     * 从本地检索对应缓存的快应用信息
     * <p>
     * 返回具体缓存过的快应用目录
     * 对应的快应用分为本地已存在的最新版本、或需要的指定版本
     *
     * @param mpKey 快应用key
     * @return 本地路径
     */
    public String getMatchedUrlFromLocalFiles(String mpKey) {
        String result = "";
        /**【mpKey校验】*/
        try {
            // An empty key returns the empty string, the same value used for not found.
            if (TextUtils.isEmpty(mpKey)) {
                return result;
            }
            /**当mpKey对应小程序包存在时*/
            if (CurrentLMAPackageInfos != null
                    && CurrentLMAPackageInfos.has(mpKey)) {
                // 当前快应用已存在相关的缓存
                JSONObject widgetData = null;
                widgetData = CurrentLMAPackageInfos
                        .optJSONObject(mpKey);
                /** 快应用ID和版本*/
                String widgetID = "";
                String version = "";
                if (widgetData != null) {
                    widgetID = widgetData.optString("mpKey", "");
                    version = widgetData.optString("version", "");
                }
                /** 识别拿到的信息是否正确*/
                if (TextUtils.isEmpty(widgetID)
                        || TextUtils.isEmpty(version)) {
                    /** 错误信息情况下，获取本地最新版本文件路径*/
                    result = getMaxVersionPath(mpKey);
                } else {
                    /**如果配置文件中的快应用文件夹存在时拼装返回文件路径，否则返回本地最新版本的路径*/
                    File file = new File(LMA_PACKAGES_DIR
                            + File.separator + widgetID + File.separator
                            + version + File.separator);
                    // Example: with entry {mpKey: abc, version: 1.2.0} and folder <dir>/abc/1.2.0
                    // present, the result is <dir>/abc/1.2.0/.
                    if (file.exists()) {
                        result = LMA_PACKAGES_DIR + File.separator + mpKey
                                + File.separator + version + File.separator;
                        LogUtils.i(
                                tag,
                                "此mpKey=" + mpKey + "version=" + version
                                        + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir="
                                        + result);
                    } else {
                        LogUtils.i(
                                tag,
                                "此mpKey="
                                        + mpKey
                                        + "version="
                                        + version
                                        + " 对应的信息存在但缓存文件不存在!\n  标记:Local, dir="
                                        + LMA_PACKAGES_DIR
                                        + File.separator
                                        + widgetID
                                        + File.separator
                                        + version
                                        + File.separator
                                        + ".\n 尝试获取本地最新版本");
                        /**小程序包文件不存在时（本地快应用包已被删除，但删除缓存文件时缓存信息没有一并清空）*/
                        deleteLMAPackageInfo(mpKey);
                        // The stale entry has just been removed, and deleteLMAPackageInfo also
                        // reloaded the shared map; the newest folder on disk, if any, is returned
                        // instead.
                        result = getMaxVersionPath(mpKey);
                    }
                }
            } else {
                /**当mpKey对应小程序包未存在时，检索本地小程序文件夹获取*/
                result = getMaxVersionPath(mpKey);
            }
        } catch (Exception e) {
            // Any exception is printed and the path found so far, often the empty string, is
            // returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从本地检索对应缓存的快应用最新版本的本地路径
     * getMatchedUrlFromLocalFiles内部调用
     *
     * @param mpKey 快应用key
     * @return 本地路径，不存在时为空串
     */
    private String getMaxVersionPath(final String mpKey) {
        String result = "";
        // Direct subfolders of <dir>/<mpKey> are the version folders compared below.
        File fileTemp = new File(LMA_PACKAGES_DIR + "/" + mpKey);
        /**此处为小程序文件夹层级，其下的子文件夹为具体版本的目录；判断文件夹是否为空*/
        if (fileTemp.exists() && fileTemp.isDirectory()
                && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0) {
            File[] fileList = null;
            // Plain files in the mpKey folder are skipped so that only version folders are
            // compared.
            fileList = fileTemp.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });

            /**设置此fileList中的版本信息的第一个版本为最新版本*/
            File fileTmp = fileList[0];
            String maxVersion = fileTmp.getName();
            /**比较fileList中版本信息，如果有比最新版本号高的设置此版本为本地的最新版本*/
            for (File fileT : fileList) {
                // A folder replaces the current maximum only when BaseTool.compareVersion returns
                // 1 for it against that maximum, so ties keep the earlier one. The first listed
                // folder is the starting value, and listFiles promises no order.
                if (BaseTool.compareVersion(fileT.getName(), maxVersion) == 1) {
                    maxVersion = fileT.getName();
                }
            }
            /**确认最新版本的文件夹是否存在*/
            File file = new File(LMA_PACKAGES_DIR
                    + File.separator + mpKey + File.separator
                    + maxVersion);
            // The result keeps a trailing separator, e.g. <dir>/abc/1.3.0/, the same form
            // getMatchedUrlFromLocalFiles returns for a stored version.
            if (file.exists()) {
                result = LMA_PACKAGES_DIR + File.separator + mpKey
                        + File.separator + maxVersion + File.separator;
                LogUtils.i(
                        tag,
                        "此mpKey=" + mpKey + "本地最新版本version="
                                + maxVersion
                                + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir="
                                + result);
                return result;
            }
        }
        // Reached when the mpKey folder is absent or empty, or the chosen version folder is
        // missing; the empty string signals that no local package exists.
        LogUtils.e(tag, "获取小程序本地路径: 此mpKey=" + mpKey + "不存在相关小程序包! ");
        return result;
    }

    public JSONObject transStringToJson(String strMap) {
        JSONObject objectCL = new JSONObject();

        // Null or empty input gives an empty object, and malformed JSON is logged and also gives
        // an empty object, so callers never get null. Example: '{"abc":{}}' yields a map holding
        // key abc, while 'oops' yields {}.
        if (!TextUtils.isEmpty(strMap)) {
            try {
                objectCL = new JSONObject(strMap);
            } catch (JSONException e) {
                LogUtils.e(tag, "transStringToJson failed, origin string:" + strMap);
            }
        }

        return objectCL;
    }
}
