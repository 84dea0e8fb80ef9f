package com.wellebex.servicegmu;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线包管理
 */
public class OfflineUpdateManager implements IOfflineUpdateManager {

    private static final String TAG;
    private static OfflineUpdateManager mInstance;
    private static final String StreamDirectory;

    private static final String GMUCacheDirectory;
    //assets中预置的离线包domain列表
    private static List<String> mPresetStreamDomains;
    //核心升级的版本关键值
    private String VERSION = "";
    //核心配置项的版本关键值
    private String CONFIG_VERSION = "";
    //离线包的版本缓存容器, 映射domain:version
    private Map<String, String> OfflineVersionMap = new HashMap<String, String>();
    //当前最新的配置项内容
    private Map<String, String> RemoteConfigMap = new HashMap<String, String>();
    //当前使用的配置项内容
    private Map<String, String> LocalUsedConfigMap = new HashMap<String, String>();
    //已缓存的配置项内容
    private Map<String, String> LocalCachedConfigMap = new HashMap<String, String>();

    //已处理的离线包集合
    private Set<String> processedUpdatePacks = new HashSet<String>();
    //待应用的配置包, 以包类型为键
    private Map<String, ConfigPackBean> needUpdateMap = new HashMap<String, ConfigPackBean>();
    private Object lock = new Object();

    private ExecutorService mExecutorService;


    private OfflineUpdateManager() {

        //获取上次记录的核心升级版本
        VERSION = SharedPreferencesManager.getStringPreferenceSaveValue(
                "offline_version");
        CONFIG_VERSION = SharedPreferencesManager.getStringPreferenceSaveValue(
                "config_version");

        // Arrays.asList throws NullPointerException if getfilesFromAssets returns null after an
        // IOException. The list is static but is overwritten by every new instance.
        mPresetStreamDomains = Arrays.asList(getfilesFromAssets(HybridCore.getInstance()
                .getContext(), GmuUtils.constructAssetName("stream")));

        String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                "local_cached_config_map");
        LocalCachedConfigMap = transStringToMap(strMap);
        if (LocalCachedConfigMap == null) {
            LocalCachedConfigMap = new HashMap<>();
        }
        //获取上次记录的最新的配置项内容
        String strRemoteMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                "remote_config_map");
        RemoteConfigMap = transStringToMap(strRemoteMap);
        if (RemoteConfigMap == null) {
            RemoteConfigMap = new HashMap<>();
        }
        //获取上次记录的当前使用的配置项内容
        String strLocalUsedMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                "local_uesd_config_map");
        LocalUsedConfigMap = transStringToMap(strLocalUsedMap);
        if (LocalUsedConfigMap == null) {
            LocalUsedConfigMap = new HashMap<>();
        }

    }

    private void addProcessedPackUpdate(String domain) {
        synchronized (lock) {
            processedUpdatePacks.add(domain);
            LogUtils.d(TAG, "离线包" + domain + " 被加入更新列表");
        }
    }

    private void applyUpdateStrategy(int updateStrategy) {
        // Strategy 3 and strategy 2 show the same message and differ only in the boolean flag. Any
        // other value, including 1, shows no dialog.
        if (updateStrategy == 3) {
            showAlertDialog("配置文件下载完成", false);
        } else if (updateStrategy == 2) {
            showAlertDialog("配置文件下载完成", true);
        }
    }

    /**
     * Removes pkgType first and then reports whether nothing is left pending. If needUpdateMap is
     * null, this returns false.
     */
    private boolean checkAllConfigApplied(String pkgType) {
        boolean allUpdated = false;
        if (needUpdateMap != null) {
            needUpdateMap.remove(pkgType);
            allUpdated = needUpdateMap.isEmpty();
        }
        return allUpdated;
    }

    /**
     * 根据生效期调整配置包的更新策略
     *
     * @param agingBean     成熟包
     * @param nonAgingBean  非成熟包
     */
    private void changeUpdateStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        // If the aging pack is inside its valid period, the non-aging pack is downgraded to
        // strategy 1. If the aging pack is outside its period, the aging pack itself is
        // downgraded. With no aging pack, the non-aging pack is downgraded only while the config
        // in use has confLifeTimeSwitch 1 and is inside its own period.
        if (null != agingBean && inValidPeriod(agingBean.getStartTime(),
                agingBean.getEndTime())) {
            if (nonAgingBean != null) {
                nonAgingBean.setUpdateStrategy(1);
            }
        } else if (null != agingBean) {
            agingBean.setUpdateStrategy(1);
        } else {
            JSONObject usedJson = null;
            try {
                // A missing "usedConfig" entry makes the JSONObject constructor throw, and
                // usedJson stays null.
                usedJson = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nonAgingBean != null && usedJson != null && 1 == usedJson.optInt("confLifeTimeSwitch")
                    && inValidPeriod(usedJson.optString("startTime"), usedJson.optString("endTime"))) {
                nonAgingBean.setUpdateStrategy(1);
            }
        }
    }

    private void diffPackDownload(OfflinePackBean bean) {
        if (bean.isSync()) {
            httpDiffZipDownloadSync(bean);
        } else {
            httpDiffZipDownload(bean);
        }
    }

    /**
     * 返回更新策略
     *
     * @param agingBean     成熟包
     * @param nonAgingBean  非成熟包
     * @return              返回应当应用的包文件的更新策略
     */
    private int ensuredStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        // Returns -1 when neither pack is given. When both are given, 3 wins over 2, and 2 wins
        // over anything else, which falls back to 1. When only one is given, its own strategy is
        // returned unchanged.
        int result = 1;
        if (agingBean == null && nonAgingBean == null) {
            result = -1;
        } else if (agingBean != null && nonAgingBean != null) {
            int lifeTrategy = agingBean.getUpdateStrategy();
            int nonLifeStrategy = nonAgingBean.getUpdateStrategy();
            if (lifeTrategy == 3 || nonLifeStrategy == 3) {
                result = 3;
            } else if (lifeTrategy == 2 || nonLifeStrategy == 2) {
                result = 2;
            }
        } else {
            result = (agingBean != null) ? agingBean.getUpdateStrategy() : nonAgingBean
                    .getUpdateStrategy();
        }
        return result;
    }

    private void executeRunnable(Runnable runnable) {
        if (mExecutorService == null) {
            // Core 5, max 10, bounded queue of 20. Once 10 threads are busy and 20 tasks are
            // queued, execute throws RejectedExecutionException. The pool is only created here, so
            // the null check is not thread-safe either.
            mExecutorService = new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20));
        }
        // A null runnable, or a pool that is shut down, is silently ignored.
        if (runnable != null && !mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
            mExecutorService.execute(runnable);
        }
    }

    /**
     * Lazy creation without synchronization, so two threads calling at the same time can build two
     * instances.
     */
    public static OfflineUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflineUpdateManager();
        }
        return mInstance;
    }

    private boolean backToLocalNonAgingConfig() {
        boolean allSuccess = false;
        String maxVersion = null;
        // Cached keys are the pack type followed by the version, for example "nonAging1.2.0" gives
        // version "1.2.0". The loop keeps the highest such version.
        for (String key : LocalCachedConfigMap.keySet()) {
            final String agingTitle = "nonAging";
            if (key.startsWith(agingTitle)) {
                String version = key.substring(key.indexOf(agingTitle) + agingTitle.length());
                // maxVersion is null on the first match, so the first candidate is accepted only
                // if compareVersion returns 1 against null.
                long versionCompare = BaseTool.compareVersion(version, maxVersion);
                if (versionCompare == 1) {
                    maxVersion = version;
                }
            }
        }

        if(!TextUtils.isEmpty(maxVersion)){

            String targetPath = GMUCacheDirectory + "/" + "nonAging"
                    + "/" + maxVersion;
            File oldFile = getOldFile("nonAging", maxVersion);
            if(oldFile.exists()){
                allSuccess = moveDirectory(targetPath, AppConfig.QII_LOCAL_GMU_PATH);
                if (allSuccess) {
                    try {
                        JSONObject json = new JSONObject(LocalCachedConfigMap.get(
                                "nonAging" + maxVersion));
                        LocalUsedConfigMap.put("usedConfig", json.toString());
                    } catch (Exception e) {

                    } finally {
                        // The cache entry is dropped even when its JSON fails to parse, so a bad
                        // entry is never retried.
                        LocalCachedConfigMap.remove("nonAging" +
                                maxVersion);
                    }
                }
                // Both maps are persisted whenever the cached directory existed, even if the move
                // failed.
                SharedPreferencesManager.setPreferenceValue("local_cached_config_map",
                        transMapToString(LocalCachedConfigMap));
                SharedPreferencesManager.setPreferenceValue("local_uesd_config_map",
                        transMapToString(LocalUsedConfigMap));
            }
        }

        return allSuccess;
    }

    private File getOldFile(String pkgType, String gmuConfVersion) {
        File oldFile = new File(GMUCacheDirectory + "/" + pkgType + "/" + gmuConfVersion);
        return oldFile;
    }

    private JSONArray getOldVersinArray(String type, String h5AppId) {
        JSONArray jsonArray = new JSONArray();
        if ("app_offline".equals(type)) {
            Map<String, String> offlineVersionMap = transStringToMap(
                    SharedPreferencesManager.getStringPreferenceSaveValue("offline_version_map"));
            try {
                if (offlineVersionMap != null) {
                    for (Map.Entry<String, String> entry : offlineVersionMap.entrySet()) {
                        JSONObject targetObj = new JSONObject();
                        String packPath = StreamDirectory + "/" + entry.getKey() + "/" + entry.getValue();
                        if (!TextUtils.isEmpty(h5AppId)) {
                            //只返回指定应用的版本
                            if (h5AppId.equals(entry.getKey()) && GmuUtils.fileIsExists(packPath)) {
                                targetObj.put("businessType", type);
                                targetObj.put("businessIdentity", entry.getKey());
                                targetObj.put("oldV", entry.getValue());
                                jsonArray.put(targetObj);
                                // When an h5AppId is given, at most one entry is returned, and
                                // only if its directory exists. An empty h5AppId returns every
                                // entry whose directory exists. A JSONException stops the loop and
                                // returns whatever was collected so far.
                                return jsonArray;
                            }
                        } else if (GmuUtils.fileIsExists(packPath)) {
                            targetObj.put("businessType", type);
                            targetObj.put("businessIdentity", entry.getKey());
                            targetObj.put("oldV", entry.getValue());
                            jsonArray.put(targetObj);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return jsonArray;
    }

    private String getPkgPriority() {
        String priorPkg = null;
        if (RemoteConfigMap != null && !RemoteConfigMap.isEmpty()) {
            String agingStr = RemoteConfigMap.get("aging");
            String nonAgingStr = RemoteConfigMap.get("nonAging");
            if (!TextUtils.isEmpty(agingStr)) {
                try {
                    JSONObject agingJson = new JSONObject(agingStr);
                    // An aging pack that is inside its period takes priority. Otherwise the
                    // non-aging pack is chosen. Null is returned when neither applies.
                    if (inValidPeriod(agingJson.optString("startTime"), agingJson.optString("endTime"))) {
                        return "aging";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(nonAgingStr)) {
                try {
                    //只有内容是合法的JSON时才使用非成熟包
                    new JSONObject(nonAgingStr);
                    priorPkg = "nonAging";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return priorPkg;
    }

    private static String[] getfilesFromAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    private boolean inValidPeriod(String startTime, String endTime) {
        boolean inValidPeriod = false;
        // An empty or unparsable startTime counts as outside the period. Times are epoch
        // milliseconds, and both bounds are exclusive. An empty endTime means the period has no
        // end.
        if (!TextUtils.isEmpty(startTime)) {
            try {
                Calendar instance = Calendar.getInstance();
                Date date = new Date(Long.parseLong(startTime));
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(date);

                if (TextUtils.isEmpty(endTime)) {
                    if (instance.after(startCal)) {
                        inValidPeriod = true;
                    }
                } else {
                    Date end = new Date(Long.parseLong(endTime));
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(end);
                    if (instance.after(startCal) && instance.before(endCal)) {
                        inValidPeriod = true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return inValidPeriod;
    }

    public static boolean moveDirectory(String srcDirName, String destDirName) {

        File srcDir = new File(srcDirName);
        if (!srcDir.exists() || !srcDir.isDirectory())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // listFiles can return null, for example on an I/O error, and the loop would then throw.
        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                // The result of moving each child is ignored. A failed child leaves srcDir
                // non-empty, so srcDir.delete() returns false, and that becomes the overall
                // result.
                moveFile(file.getAbsolutePath(), destDir.getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(), destDir.getAbsolutePath() + File.separator
                        + file.getName());
            }
        }
        return srcDir.delete();
    }

    public static boolean moveFile(String srcFileName, String destDirName) {

        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();

        // renameTo does not copy, so it fails across filesystems. It may also fail when the target
        // already exists, depending on the platform.
        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
    }

    private boolean needUpdate(String version) {

        JSONObject usedConfigJson;
        try {
            usedConfigJson = new JSONObject(LocalUsedConfigMap.get("usedConfig"));

        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unparsable used config counts as needing an update. Otherwise an update
            // is needed only when the version string differs exactly.
            return true;
        }
        String localVersion = usedConfigJson.optString("gmuConfVersion");
        boolean flag = true;
        if (version.equals(localVersion)) {
            flag = false;
        }

        return flag;
    }

    private void packDownload(OfflinePackBean bean) {
        // A non-empty source URL means the pack is downloaded. Otherwise the stream pack is
        // applied from the url field.
        if (!TextUtils.isEmpty(bean.getSource_Url())) {
            httpDownload(bean.getSource_Url(), bean.getVersion(), bean.getH5AppId());
        } else {
            applyStreamPack(bean.getUrl(), bean.getVersion(), bean.getH5AppId());
        }
    }

    /**
     * 同类型缓存的配置包达到两个时, 删除其中版本最低的一个
     */
    private void resizeLocalCachedMap(String pkgType, String updateType) {
        // Nothing is pruned when the pack type being cached matches the incoming type. The overall
        // map needs two or more entries, and the pack type itself needs at least two.
        if (LocalCachedConfigMap != null && LocalCachedConfigMap.size() >= 2 && !pkgType.equals(updateType)) {
            String minimumVersion = null;
            int num = 0;
            for (String key : LocalCachedConfigMap.keySet()) {
                if (key.startsWith(pkgType)) {
                    num++;
                    String version = key.substring(key.indexOf(pkgType) + pkgType.length());
                    if (TextUtils.isEmpty(minimumVersion)) {
                        minimumVersion = version;
                        continue;
                    }
                    long versionCompare = BaseTool.compareVersion(version, minimumVersion);
                    if (versionCompare == -1) {
                        minimumVersion = version;
                    }
                }
            }
            if (!TextUtils.isEmpty(minimumVersion) && num >= 2) {
                File oldFile = getOldFile(pkgType, minimumVersion);
                if (oldFile.exists()) {
                    deleteFile(oldFile);
                    // The map entry is removed only once the directory is actually gone, so the
                    // map and the disk stay in step.
                    if (!oldFile.exists()) {
                        LocalCachedConfigMap.remove(pkgType + minimumVersion);
                        SharedPreferencesManager.setPreferenceValue("local_cached_config_map",
                                transMapToString(LocalCachedConfigMap));
                    }
                }
            }
        }
    }

    private void saveOfflinePackVersion(String h5AppId, String version) {
        // Re-reads the saved map first, so versions written elsewhere are not overwritten by a
        // stale in-memory copy.
        OfflineVersionMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(
                "offline_version_map"));
        if (OfflineVersionMap == null) {
            OfflineVersionMap = new HashMap<>();
        }
        OfflineVersionMap.put(h5AppId, version);
        SharedPreferencesManager.setPreferenceValue("offline_version_map", transMapToString(OfflineVersionMap));
    }

    private void sendResultWithHandler(String h5AppId, Handler mHandler, String type, String inputParams,
            boolean result) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            if (result) {
                bundle.putString("appId", h5AppId);
                bundle.putString("type", type);
                bundle.putString("inputParams", inputParams);
                msg.setData(bundle);
                // 1122333 signals success and carries appId, type and inputParams. 1122334 signals
                // failure and carries no data.
                msg.what = 1122333;
                mHandler.sendMessage(msg);
            } else {
                msg.what = 1122334;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void sentDownloadFinishBroadcast(String widgetId, int resultCode) {
        Intent intent = new Intent("OFFLINE_PACK_UPDATE");
        // The widget id is used as the extra's key, so receivers must look up the result code by
        // that id.
        intent.putExtra(widgetId, resultCode);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 将map序列化为 key'value^key'value 形式的字符串
     */
    public static String transMapToString(Map map) {
        // Null values are written as an empty value, so "k'" is read back by transStringToMap as k
        // -> null and not as "". A key or value containing "'" or "^" does not survive the round
        // trip.
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("'")
                    .append(entry.getValue() == null ? "" : entry.getValue().toString())
                    .append(iterator.hasNext() ? "^" : "");
        }
        return sb.toString();
    }

    /**
     * 将 key'value^key'value 形式的字符串解析为map
     */
    public static Map transStringToMap(String mapString) {
        // Throws NullPointerException when mapString is null, because StringTokenizer requires a
        // non-null string, so callers' null checks on the result never see a null from here. An
        // empty string gives an empty map. A token with no "'" maps its key to null. Values that
        // contain "'" or "^" are cut at that character, for example "a'1'2" yields a -> 1.
        Map map = new HashMap<>();
        StringTokenizer entrys = new StringTokenizer(mapString, "^");
        while (entrys.hasMoreTokens()) {
            StringTokenizer items = new StringTokenizer(entrys.nextToken(), "'");
            map.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken() : null);
        }
        return map;
    }

    private native boolean unzip(String zipPath);

    public static native void unzipFiles(File zipFile, String destDir);

    /**
     * 缓存当前使用的配置包, 并将更新后的配置包移到使用目录
     */
    private boolean updateLocalConfig(JSONObject localUsedConfig, JSONObject updatedConfig) {
        boolean newMoved = false;
        if (localUsedConfig == null) {
            // With no config in use, the current directory is treated as non-aging version
            // "0.0.0", so it is cached as "nonAging0.0.0".
            localUsedConfig = new JSONObject();
            try {
                localUsedConfig.put("gmuConfVersion", "0.0.0");
                localUsedConfig.put("confLifeTimeSwitch", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String localVersion = localUsedConfig.optString("gmuConfVersion");
        String localPkgType;
        if (1 == localUsedConfig.optInt("confLifeTimeSwitch")) {
            localPkgType = "aging";
        } else {
            localPkgType = "nonAging";
        }
        String updatedVersion = updatedConfig.optString("gmuConfVersion");
        String updatePkgType;
        if (1 == updatedConfig.optInt("confLifeTimeSwitch")) {
            updatePkgType = "aging";
        } else {
            updatePkgType = "nonAging";
        }
        String updatePath = GMUCacheDirectory + "/" + updatePkgType + "/" + updatedVersion;
        // Nothing moves unless the updated pack has already been unpacked into the cache.
        if (getOldFile(updatePkgType, updatedVersion).exists()) {
            String needCachedPath = GMUCacheDirectory + "/" + localPkgType + "/" + localVersion;
            // The live directory must be moved out before the new one is moved in, because
            // moveDirectory merges into the target rather than replacing it. resizeLocalCachedMap
            // runs before the current config is added, so the entry just added is never counted
            // for pruning.
            boolean oldMoved = moveDirectory(AppConfig.QII_LOCAL_GMU_PATH, needCachedPath);
            if (oldMoved) {
                resizeLocalCachedMap(localPkgType, updatePkgType);
                LocalCachedConfigMap.put(localPkgType + localVersion, localUsedConfig.toString());
            }
            // The new pack is moved in even if caching the old one failed, so the live directory
            // may then contain files from both.
            newMoved = moveDirectory(updatePath, AppConfig.QII_LOCAL_GMU_PATH);
            if (newMoved) {
                LocalCachedConfigMap.remove(updatePkgType + updatedVersion);
                LocalUsedConfigMap.put("usedConfig", updatedConfig.toString());
            }
            SharedPreferencesManager.setPreferenceValue("local_cached_config_map",
                    transMapToString(LocalCachedConfigMap));
            SharedPreferencesManager.setPreferenceValue("local_uesd_config_map",
                    transMapToString(LocalUsedConfigMap));
        }
        return newMoved;
    }

}
