package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    private String CONFIG_VERSION = "";

    private static final String OFFLINE_PATH;
    private static final String StreamDirectory;

    private Context mContext;
    private ProgressDialog progressDialog;

    private AlertDialog alertDialog;
    private String BIZAPPID = "";

    private Set<String> processedUpdatePacks = new HashSet<>();
     Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 检测应用配置版本是否需要更新
     * aging为老应用配置，
     * nonAging为新应用配置
     */
    @Override
    public boolean checkLocalConfigUpdate() {

        String pkgPriority = getPkgPriority();
        JSONObject agingConfig = null;
        try {
            // Each config is parsed on its own so a bad or absent entry leaves only that object
            // null. The comparison below then calls optString on agingConfig or nonAgingConfig
            // without a null check.
            agingConfig = new JSONObject(RemoteConfigMap.get("aging"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject nonAgingConfig = null;
        try {
            nonAgingConfig = new JSONObject(RemoteConfigMap.get("nonAging"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject localUsedConfig = null;
        try {
            localUsedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("aging".equals(pkgPriority)) {
            // A missing local config always triggers an update. A present one updates only when
            // its gmuConfVersion is non-empty and differs, so an empty local version never updates
            // in this branch.
            if (localUsedConfig == null
                    || (localUsedConfig != null
                    && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(agingConfig.optString("gmuConfVersion")))) {
                //旧应用配置，用gmuConfVersion对比
                return updateLocalConfig(localUsedConfig, agingConfig);
            }
        } else if ("nonAging".equals(pkgPriority)) {
            if (localUsedConfig != null) {
                // A valid, switched-on lifetime window pins the current non-aging config, so no
                // version comparison or update runs while it lasts.
                if (1 == localUsedConfig.optInt("confLifeTimeSwitch")
                        && inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))
                        ) {
                    return false;
                }

            }
            if (localUsedConfig == null
                    || (localUsedConfig != null
                    && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(nonAgingConfig.optString("gmuConfVersion")))) {
                //新应用配置，用gmuConfVersion对比
                return updateLocalConfig(localUsedConfig, nonAgingConfig);
            }
        }
        // 如果有效期过期，则回到本地的新应用配置
        if (localUsedConfig != null && 1 == localUsedConfig.optInt("confLifeTimeSwitch")
                && !inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))
                ) {
            return backToLocalNonAgingConfig();
        }
        return false;
    }
    /**
     * 检查离线包更新
     *
     * @return 返回当前缓存离线包是否处于待更新状态
     */
    @Override
    public boolean checkOfflinePack() {

        // A pending update is signalled only by fullpack.zip being present under OFFLINE_PATH. Its
        // contents are not checked here.
        File file = new File(OFFLINE_PATH + "/fullpack.zip");

        return file.exists();
    }

    @Override
    public boolean checkOfflinePack(String[] appList) {
        return false;
    }

    /**
     * 检测离线包更新
     *
     * @param packlist                 需要检测更新包的列表
     * @param iPkgUpdateCallback 需要检测离线包更新的回调
     */
    @Override
    public void checkPkgUpdate(Context mContext, List<String> packlist,
                               final IPkgUpdateCallback iPkgUpdateCallback) {

        JSONObject param = new JSONObject();

        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);

            param.put("appVersion", AppConfig.getServiceAppVersion());

            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network",
                    NetworkManager.getInstance().isWifi(mContext) ? "wifi"
                            : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            // 当前登录操作员信息
            param.put("userId",
                    UserManager.getUid());
            param.put("userName",
                    UserManager.getNickname());
            param.put("fwVersion",
                    GmuManager.getInstance().getGMUVersion());
            param.put("deviceId",
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", // 设备UUID
                    LightRequestHelper.getInstance().getDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (packlist == null || packlist.size() == 0) {
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());
            LightRequestHelper.getInstance().request(
                    "deploygw",
                    LightRequestHelper.getFuctionApppkg(), param,
                    new LightRequestCallback() {

                        @Override
                        public void onResult(JSONObject param) {
                            JSONArray jsonArray = new JSONArray();
                            JSONArray errorJson = new JSONArray();
                            try {
                                if (param != null && param.has("data")) {
                                    LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                                    JSONArray updateJson = param
                                            .optJSONArray("data");
                                    // An empty or missing data array still counts as success, with
                                    // an empty list and a null failure. Callers must treat an
                                    // empty array as "nothing to update", not as an error.
                                    if (updateJson == null || updateJson.length() == 0) {
                                        if (iPkgUpdateCallback != null) {
                                            // Both callbacks fire on every outcome, success first.
                                            // Callers distinguish the result by which argument is
                                            // null.
                                            iPkgUpdateCallback.onPkgSuccess(jsonArray);
                                            iPkgUpdateCallback.onPkgFailure(null);
                                        }
                                        return;
                                    }
                                    int size = updateJson.length();
                                    String widgetID = "";
                                    String onlineVersion = "";
                                    String type = "";
                                    JSONObject temp = null;
                                    for (int i = 0; i < size; i++) {
                                        temp = updateJson.getJSONObject(i);
                                        onlineVersion = temp.optString("version");
                                        type = temp.optString("type");
                                        widgetID = temp.optString("h5AppId");
                                        // Only type "1" packages are considered. Any other type is
                                        // dropped silently rather than reported.
                                        if ("1".equals(type)) {
                                            File fileTemp = new File(StreamDirectory
                                                    + File.separator + widgetID);
                                            // The package is queued when StreamDirectory/<h5AppId>
                                            // is absent or empty. Otherwise it is queued only if
                                            // no subdirectory is named exactly the online version.
                                            // For example, dirs "1.0.2" and "1.0.3" with online
                                            // "1.0.3" skip the update.
                                            if (!(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0)) {
                                                jsonArray.put(temp);
                                            } else {
                                                // Only subdirectories count as installed versions.
                                                // Plain files in the app folder are ignored by the
                                                // version match.
                                                File[] fileList = fileTemp.listFiles(new FileFilter() {
                                                    @Override
                                                    public boolean accept(File pathname) {
                                                        return pathname.isDirectory();
                                                    }
                                                });
                                                List<String> fileIDList = new ArrayList<String>();
                                                for (File fileT : fileList) {
                                                    fileIDList.add(fileT.getName());
                                                }
                                                if (!fileIDList.contains(onlineVersion))
                                                    jsonArray.put(temp);
                                            }
                                        }
                                    }
                                    if (iPkgUpdateCallback != null) {
                                        iPkgUpdateCallback.onPkgSuccess(jsonArray);
                                        iPkgUpdateCallback.onPkgFailure(null);
                                    }

                                } else {
                                    if (iPkgUpdateCallback != null) {
                                        iPkgUpdateCallback.onPkgSuccess(null);
                                        JSONObject errorObj = new JSONObject();
                                        errorObj.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                        errorJson.put(errorObj);
                                        iPkgUpdateCallback.onPkgFailure(errorJson);
                                    }
                                }
                            } catch (JSONException e) {
                                // On a parse error the error array is built afresh here. Packages
                                // already collected in jsonArray are not delivered.
                                e.printStackTrace();
                                if (iPkgUpdateCallback != null) {
                                    iPkgUpdateCallback.onPkgSuccess(null);
                                    JSONObject errorObj = new JSONObject();
                                    try {
                                        errorObj.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    errorJson.put(errorObj);
                                    iPkgUpdateCallback.onPkgFailure(errorJson);
                                }
                            }
                        }
                    });
        } else {// packlist != null && packlist.size() != 0

            JSONArray pkgArr = new JSONArray();
            try {
                for (String app : packlist) {
                    pkgArr.put(app);
                }
                // The package list is sent as h5AppIds so the server replies with a data object
                // keyed by package ID, not an array.
                param.put("h5AppIds", pkgArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());

            LightRequestHelper.getInstance().request(
                    "deploygw",
                    LightRequestHelper.getFuctionApppkgList(), param,

                    new LightRequestCallback() {

                        @Override
                        public void onResult(JSONObject param) {
                            JSONArray successArr = new JSONArray();
                            // failArr stays null unless some requested ID is missing from the
                            // reply. A null failure argument therefore means every ID was
                            // answered.
                            JSONArray failArr = null;
                            try {

                                if (param != null && param.has("data")) {
                                    LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                                    JSONObject dataObj = param
                                            .optJSONObject("data");
                                    if (dataObj == null) {
                                        if (iPkgUpdateCallback != null) {
                                            JSONArray failp = new JSONArray();
                                            JSONObject failo = new JSONObject();
                                            // This path reports "errorMsg", while the other
                                            // failure paths use "errorinfo". Callers reading the
                                            // failure array must accept both keys.
                                            failo.put("errorMsg", "获取服务器离线包信息出错");
                                            failp.put(failo);
                                            iPkgUpdateCallback.onPkgSuccess(null);
                                            iPkgUpdateCallback.onPkgFailure(failp);
                                        }
                                    } else {
                                        JSONObject temp = null;
                                        for (String pkgID : packlist) {
                                            if (!dataObj.has(pkgID)) {
                                                if (failArr == null) {
                                                    failArr = new JSONArray();
                                                }
                                                JSONObject failO = new JSONObject();
                                                failO.put("pkgID", pkgID);
                                                failO.put("errorinfo", "检查更新失败");
                                                failArr.put(failO);
                                            } else {
                                                temp = dataObj.optJSONObject(pkgID);
                                                String version = temp.optString("version");
                                                String type = temp.optString("type");
                                                String h5AppId = temp.optString("h5AppId");

                                                // Here a package also needs a virtualDomain field
                                                // besides type "1". Answered packages lacking it are
                                                // neither updated nor reported as failures.
                                                if (temp.has("virtualDomain") && "1".equals(type)) {

                                                    File fileTemp = new File(StreamDirectory
                                                            + File.separator + h5AppId);
                                                    if (!(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0)) {
                                                        successArr.put(temp);
                                                    } else {
                                                        File[] fileList = fileTemp.listFiles(new FileFilter() {

                                                            @Override
                                                            public boolean accept(File pathname) {
                                                                return pathname.isDirectory();
                                                            }
                                                        });
                                                        List<String> fileIDList = new ArrayList<String>();
                                                        for (File fileT : fileList) {
                                                            fileIDList.add(fileT.getName());
                                                        }
                                                        if (!fileIDList.contains(version))
                                                            successArr.put(temp);
                                                    }
                                                }
                                            }
                                        }
                                        if (iPkgUpdateCallback != null) {
                                            iPkgUpdateCallback.onPkgSuccess(successArr);
                                            iPkgUpdateCallback.onPkgFailure(failArr);
                                        }
                                    }

                                } else {
                                    if (iPkgUpdateCallback != null) {
                                        JSONArray failp = new JSONArray();
                                        JSONObject failO = new JSONObject();
                                        failO.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                        failp.put(failO);
                                        iPkgUpdateCallback.onPkgSuccess(null);
                                        iPkgUpdateCallback.onPkgFailure(failp);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * configPackUpdate 检测最新的应用配置包更新
     */
    @Override
    public void configPackUpdate(Activity activity) {

        // The application context is stored instead of the activity so the field does not hold the
        // activity alive.
        mContext = activity.getApplication().getApplicationContext();
        // The weak reference is set only once. Later calls with a different activity keep using
        // the first, and get() may return null once it is collected.
        if (mActivityRef == null) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        JSONObject param = new JSONObject();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion",
                    AppConfig.getServiceAppVersion(mActivityRef.get()));
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network",
                    NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi"
                            : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            // 当前登录操作员信息
            param.put("userId",
                    UserManager.getUid());
            param.put("userName",
                    UserManager.getNickname());
            param.put("deviceId",
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", // 设备UUID
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request's result is handled by mConfigPkgInfoRequestCallback, not inline as in
        // checkPkgUpdate.
        LogUtils.d("OfflineUpdateManager", "configPackUpdate: offline,request param="
                + param.toString() + ",CONFIG_VERSION="
                + CONFIG_VERSION);
        LightRequestHelper.getInstance().request(
                "gmuconfgw",
                LightRequestHelper.getFuctionAppconfig(), param,
                mConfigPkgInfoRequestCallback);
    }

    /**
     * This deletes depth-first so each directory is empty before its own delete is tried. A file
     * that cannot be listed returns null from listFiles.
     */
    public void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            // Removing this line keeps the directory tree and deletes only the files inside it.
            file.delete();// 如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }

    public void deleteProcessedPackUpdate(String domain) {
        // Access to processedUpdatePacks is guarded by lock, so every other reader or writer of
        // the set must synchronize on the same object.
        synchronized (lock) {
            if (processedUpdatePacks.contains(domain)) {
                processedUpdatePacks.remove(domain);
            }
        }
    }

    public void cancelProgressDialog() {

        if (mainHandler != null) {
            // Dialogs may only be dismissed on the UI thread, so this is posted to the main looper
            // and is safe to call from network callbacks.
            mainHandler.post(new Runnable() {


                @Override
                public void run() {

                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    public void cancelAlertDialog() {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    // The show check avoids dismissing a dialog that is already gone or was never
                    // shown.
                    if (alertDialog != null
                            && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * RemoteConfigMap holds the raw JSON strings under "aging" and "nonAging". LocalUsedConfigMap
     * holds them under "usedConfig". A missing key leaves the parsed object null in
     * checkLocalConfigUpdate.
     */
    private Map<String, String> RemoteConfigMap = new HashMap<>();
    private Map<String, String> LocalUsedConfigMap = new HashMap<>();
    private WeakReference<Activity> mActivityRef;
    private Object lock = new Object();
}
