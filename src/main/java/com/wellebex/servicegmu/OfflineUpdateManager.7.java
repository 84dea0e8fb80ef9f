package com.wellebex.servicegmu;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5DownLoadBean;
import com.wellebex.update.H5OfflinePackManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    private static final String TAG;
    private static final String StreamDirectory;
    // update cache
    private static ConcurrentHashMap<String, String> UpdatePkgMap;
    // update finish cache
    private static Map<String, String> mUpdateFinishWidget;
    // offline widget map, update  for caching offline widget
    private Map<String, String> CurrentOfflineWidgetMap = new HashMap<>();

    // widget list of latest offline package information, for filtering out expired widget
    private Set<String> newOfflineWidgetSet = new HashSet<>();

    private static int needUpdatePkgCount;
    private static final String StreamDiffZipDirectory;

    private IPkgUpdateCallback mPkgUpdateCallback;

    // update Handler
    private final PkgUpdateHandler updateHandler = new PkgUpdateHandler(this);

    /**
     * check widget update
     *
     * @param context
     * @param offlines           widget ID list
     * @param pkgUpdateCallback
     */
    @Override
    public void doPkgUpdate(Context context, List<String> offlines, IPkgUpdateCallback pkgUpdateCallback) {
        mPkgUpdateCallback = pkgUpdateCallback;
        final JSONArray successPkg = new JSONArray();
        final JSONArray failPkg = new JSONArray();
        checkPkgUpdate(context, offlines, new IPkgUpdateCallback() {
            @Override
            public void onPkgSuccess(final JSONArray jsonArray) {
                try {
                    LogUtils.d("HSLight", "doPkgUpdate," + "onPkgSuccess = " + jsonArray);
                    if (jsonArray != null) {
                        List<OfflinePackBean> needUpdatePacks = new ArrayList<>();
                        //put offline package widgetID needed to update to list
                        if (newOfflineWidgetSet != null) {
                            // The set is rebuilt from scratch each round so that only widgets
                            // named in this response survive the pruning step below.
                            newOfflineWidgetSet.clear();
                        }

                        for (int i = 0, n = jsonArray.length(); i < n; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String url = item.optString("url");
                            String version = item.optString("version");
                            String h5pkg_type = item.optString("h5pkg_type");
                            String network = item.optString("network");
                            String type = item.optString("type");
                            String virtualDomain = item.optString("virtualDomain");
                            String failbackUrl = item.optString("failbackUrl");
                            String h5AppId = item.optString("h5AppId");
                            String update_strategy = item.optString("update_strategy", "0");

                            //filter out expired widget ID
                            if (newOfflineWidgetSet != null) {
                                // Every item is recorded, whatever its type, so a widget stays in
                                // the cached map as long as the server still lists it under any
                                // type.
                                newOfflineWidgetSet.add(virtualDomain);
                            }

                            // Starts empty so that an item without jsapi_permission still stores
                            // an empty list rather than nothing; if one entry fails to read, the
                            // entries after it stay null.
                            String[] jsapiPermission = new String[]{};
                            if (item.has("jsapi_permission")) {
                                JSONArray jsapiPermissionlist = item.optJSONArray("jsapi_permission");
                                if (jsapiPermissionlist != null) {
                                    jsapiPermission = new String[jsapiPermissionlist.length()];
                                    try {
                                        for (int j = 0; j < jsapiPermissionlist.length(); j++) {
                                            jsapiPermission[j] = jsapiPermissionlist.getString(j);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //cache JS API list
                            SharedPreferencesManager spm = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            // The whole permission map is reloaded from preferences before each
                            // put, so entries saved by earlier runs are kept and each item is
                            // written back at once. The key joins domain and version, for example
                            // "demo_1.2.0".
                            JSAPIManager.offlineVersionJsApiMap = spm.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsapiPermission));
                            spm.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(virtualDomain);
                            // Only the exact string "1" marks a synchronous update; a missing
                            // update_strategy defaults to "0", which is asynchronous.
                            packBean.setSync("1".equals(update_strategy));
                            packBean.setType(type);
                            packBean.setUrl(url);
                            packBean.setVersion(version);
                            packBean.setNetwork(network);
                            packBean.setFailbackUrl(failbackUrl);
                            packBean.setH5AppId(h5AppId);
                            packBean.setH5pkg_Type(h5pkg_type);
                            List<String> jsApiListFinal = Arrays.asList(jsapiPermission);
                            packBean.setJsApiPermission(jsApiListFinal);

                            // Only items of type "1" are cached as offline widgets and can be
                            // downloaded; all other items only add their permissions and their
                            // domain to the keep set.
                            if ("1".equals(type)) {
                                // The map is fetched again from H5OfflinePackManager for each
                                // item, so the local field always works on the manager's current
                                // copy, and writing it back keeps both in step.
                                CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                                if (CurrentOfflineWidgetMap == null) {
                                    CurrentOfflineWidgetMap = new HashMap<>();
                                }
                                CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                //offline package information for caching
                                SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));

                                LogUtils.d("HSLight", "fullPackUpdate:offline" + ",response version=" + version + ",widgetID =" + h5AppId);
                                // The install directory is keyed by app id and version, so a pack
                                // whose version directory already exists is skipped; a pack is
                                // queued only when its network value is exactly "wifi,wwan" or the
                                // device is on Wi-Fi right now.
                                String groupName = StreamDirectory + "/" + h5AppId + "/" + version;
                                File f = new File(groupName);
                                if (!f.exists()) {
                                    if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                        needUpdatePacks.add(packBean);
                                    }
                                }
                            }
                        }
                        //delete the information of the package that has been abandoned
                        if (CurrentOfflineWidgetMap != null) {
                            Iterator iter = CurrentOfflineWidgetMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                if (newOfflineWidgetSet != null && !newOfflineWidgetSet.contains(entry.getKey())) {
                                    iter.remove();
                                }
                            }
                            H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                            SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                        }

                        //start to update the cached widget
                        needUpdatePkgCount = needUpdatePacks.size();
                        // The shared pending map is cleared before a new batch starts, so results
                        // from an earlier round never count against this one; needUpdatePkgCount
                        // is assigned just above and is the number of downloads the batch waits
                        // for.
                        UpdatePkgMap.clear();
                        if (needUpdatePkgCount > 0) {
                            updateHandler.init();
                            for (int i = 0; i < needUpdatePkgCount; i++) {
                                OfflinePackBean offlinePackBean = needUpdatePacks.get(i);
                                LogUtils.d("HSLight", "离线包:" + offlinePackBean.getH5AppId() + ",版本:" + offlinePackBean.getVersion() + "需要下载");
                                applyStreamPack(offlinePackBean.getUrl(), offlinePackBean.getVersion(), offlinePackBean.getH5AppId(), updateHandler, offlinePackBean);
                            }
                        } else {
                            // With nothing to download, success is reported with an empty array
                            // and failure with null, so the caller sees both callbacks once even
                            // when no pack is queued.
                            if (pkgUpdateCallback != null) {
                                pkgUpdateCallback.onPkgSuccess(successPkg);
                                pkgUpdateCallback.onPkgFailure(null);
                            }
                        }
                    } else {
                        if (pkgUpdateCallback != null) {
                            pkgUpdateCallback.onPkgSuccess(jsonArray);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the parsing loop ends the round early: the caller still
                    // gets both callbacks, with the success and failure arrays as filled so far,
                    // which here are always empty.
                    if (pkgUpdateCallback != null) {
                        pkgUpdateCallback.onPkgSuccess(successPkg);
                        pkgUpdateCallback.onPkgFailure(failPkg);
                    }
                }
            }

            @Override
            public void onPkgFailure(JSONArray jsonArray) {
                LogUtils.d("HSLight", "doPkgUpdate," + "onPkgFailure = " + jsonArray);
                // An empty or null failure array is swallowed here, so the caller gets no callback
                // at all in that case.
                if (jsonArray != null && jsonArray.length() > 0) {
                    if (pkgUpdateCallback != null) {
                        pkgUpdateCallback.onPkgFailure(jsonArray);
                    }
                }
            }
        });
    }

    private String BIZAPPID = "", VERSION = "";

    /**
     * full package update
     * method: app_offline
     *
     * @param context Context
     */
    @Override
    public void fullPackUpdate(Context context) {
        JSONObject param = new JSONObject();
        String func = LightRequestHelper.getFuctionApppkg();

        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);//轻应用ID
            param.put("appVersion", AppConfig.getServiceAppVersion());
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            // Old versions are sent only while the diff service is enabled, so the server can
            // answer with patch packages instead of full ones.
            if (!GmuManager.isDisableDiffService()) {
                JSONArray oldVersinArray = getOldVersinArray("app_offline", null);
                param.put("oldVList", oldVersinArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("HSLight", "fullPackUpdate: offline,request param=" + param.toString() + ",version=" + VERSION);
        // The answer arrives asynchronously through mRequestCallback; this method returns before
        // any pack is checked.
        LightRequestHelper.getInstance().request("deploygw", func, param, mRequestCallback);
    }

    @Override
    public Map<String, String> getUpdateFinishedWidget() {
        return mUpdateFinishWidget;
    }

    public void httpDiffZipDownload(final OfflinePackBean offlinePackBean) {
        String diffZipPackUrl = offlinePackBean.getDiffUrl();
        if (!TextUtils.isEmpty(diffZipPackUrl)) {
            final String version = offlinePackBean.getVersion();
            final String h5AppId = offlinePackBean.getH5AppId();
            // The domain is marked as in progress before the download starts and cleared in
            // onResult, whatever the result, so the same pack is not handled twice at once.
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");

            H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
            h5DownLoadBean.setRealUrl(diffZipPackUrl);
            final String temZipPath = StreamDiffZipDirectory + "/" + h5AppId + "-" + version + ".zip";
            LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
                @Override
                public void onResult(JSONObject responseJson) {
                    LogUtils.d("HSLight", "异步下载差量zip包" + h5AppId + "结果:" + responseJson.toString());
                    // responseJson is dereferenced by the log call above, so this null check comes
                    // too late to protect it; a response without err_no falls through without any
                    // retry.
                    if (responseJson != null && responseJson.has("err_no")) {
                        int err_no = responseJson.optInt("err_no", -1);
                        JSONObject jsonInfo = responseJson.optJSONObject("info");
                        if (jsonInfo != null && err_no == 0) {
                            final String contentCRC32 = jsonInfo.optString("contentCRC32");
                            final String fileId = jsonInfo.optString("fileId");
                            // Patching touches files on disk, so it runs through executeRunnable
                            // and not on the callback thread. Temporary files are removed before
                            // the result is checked, so a failed patch leaves nothing behind
                            // before the full download.
                            executeRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    boolean diffResult = DiffManager.getInstance().diffAction(h5AppId, version, contentCRC32, fileId, temZipPath);
                                    //delete useless director and files
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + h5AppId + "_" + version));
                                    GmuUtils.deleteFile(new File(Constant.StreamDiffDirectory + "/"));
                                    if (diffResult) {
                                        saveOfflinePackVersion(h5AppId, version);
                                    } else {
                                        //patch package operation fails, call full package
                                        packDownload(offlinePackBean);
                                    }
                                }
                            });
                        } else {
                            // A non-zero err_no or a missing info object also falls back to the
                            // full package.
                            packDownload(offlinePackBean);
                        }
                    }
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "差量包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
                }
            });
        }
    }

    /**
     * Unlike the async path, this one runs no diff-URL check and no in-progress marking before it
     * starts; the in-progress entry is removed only after a successful patch.
     */
    public void httpDiffZipDownloadSync(final OfflinePackBean packBean) {
        H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
        h5DownLoadBean.setRealUrl(packBean.getDiffUrl());
        final String temZipPath = StreamDiffZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip";

        LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                LogUtils.d("HSLight", "下载同步离线差量zip包:" + packBean.getH5AppId() + "结果:" + result.toString());
                if (result != null && result.has("err_no")) {
                    int err_no = result.optInt("err_no", -1);
                    JSONObject jsonInfo = result.optJSONObject("info");
                    if (jsonInfo != null && err_no == 0) {
                        final String contentCRC32 = jsonInfo.optString("contentCRC32");
                        final String fileId = jsonInfo.optString("fileId");
                        // AsyncTask patches in the background, and onPostExecute then updates the
                        // widget map on the main thread.
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                LogUtils.d("HSLight", "同步离线差量包 " + packBean.getH5AppId() + "下载完成...");
                                boolean diffResult = DiffManager.getInstance().diffAction(packBean.getH5AppId(), packBean.getVersion(), contentCRC32, fileId, temZipPath);
                                //delete useless director and files
                                GmuUtils.deleteFile(new File(temZipPath));
                                GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + packBean.getH5AppId() + "_" + packBean.getVersion()));
                                GmuUtils.deleteFile(new File(Constant.StreamDiffDirectory + "/"));
                                return diffResult;
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                super.onPostExecute(success);
                                if (success) {
                                    try {
                                        // For a new widget, recentVer is set to the incoming
                                        // version; otherwise it keeps the version of the previous
                                        // cached entry, so the stored record holds both the old
                                        // and new versions.
                                        if (CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null) {
                                            packBean.setRecentVer(packBean.getVersion());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()));
                                            packBean.setRecentVer(jsonObject.optString("version"));
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        }
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                    } catch (JSONException e) {
                                        // If the cached entry is not valid JSON, it is replaced
                                        // with the new pack without a recentVer, and the map is
                                        // saved again all the same.
                                        CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                    }
                                    // The broadcast goes out only after the map and the version
                                    // are saved, so listeners see the updated state.
                                    sentDownloadFinishBroadcast(packBean.getVirtualDomain(), 1);
                                    saveOfflinePackVersion(packBean.getH5AppId(), packBean.getVersion());
                                    deleteProcessedPackUpdate(packBean.getVirtualDomain());
                                    LogUtils.d(TAG, "同步离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                                } else {
                                    //patch package operation fails, call full package
                                    applyStreamPackSync(packBean);
                                }
                            }
                        }.execute();
                    } else {
                        applyStreamPackSync(packBean);
                    }
                }
            }
        });
    }
}
