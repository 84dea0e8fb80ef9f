package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5DownLoadBean;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.IOfflinePackUpdateCallback;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    // 轻应用
    private String BIZAPPID = "";// 应用包名BizAppId
    private String VERSION = "";// 版本号

    private IOfflinePackUpdateCallback mPackUpdateCallback;
    private WeakReference<Activity> mActivityRef;

    private static final String StreamDirectory;
    private static final String StreamZipDirectory;
    private Map<String, String> CurrentOfflineWidgetMap = new HashMap<String, String>();
    private Map<String, String> OfflineVersionMap = new HashMap<String, String>();

    private Set<String> processedUpdatePacks = new HashSet<String>();

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Object lock = new Object();


    public void httpDownload(final String url, final String version, final String h5AppId) {
        if (!TextUtils.isEmpty(url)) {
            // The name is checked before anything else is done, so a rejected pack is never added
            // to processedUpdatePacks and never has to be removed from it.
            if (!isPlainFileName(h5AppId + "-" + version + ".zip")) {
                LogUtils.e("HSLight", "离线包文件名无效:" + h5AppId + "-" + version);
                return;
            }
            // The key is "<h5AppId>.vhost.light.com", which is the same form syncPackUpdate passes
            // to isProcessedPackUpdate. A sync request for this domain is therefore skipped while
            // this download is in flight.
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");
            H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
            h5DownLoadBean.setRealUrl(url);
            final String temZipPath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
            LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
                @Override
                public void onResult(final JSONObject jsonObject) {
                    LogUtils.d("HSLight", "异步下载离线zip包" + h5AppId + "结果:" + String.valueOf(jsonObject));
                    if (jsonObject != null && jsonObject.has("err_no")) {
                        int err_no = jsonObject.optInt("err_no", -1);
                        if (err_no == 0) {
                            executeRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The version is recorded only after a successful unzip, so a
                                    // bad archive leaves the previously saved version in place.
                                    if (unzipStream(temZipPath)) {
                                        saveOfflinePackVersion(h5AppId, version);
                                    }
                                }
                            });
                        }
                    }
                    // This runs on every result, including a null response, a missing err_no and a
                    // non-zero err_no, so a failed download never leaves the domain marked as
                    // busy. The removal can happen before the unzip posted above has finished.
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com移出正在更新的列表...");
                }
            });
        }
    }

    /**
     * Downloads a pack that must be applied before use, then unzips it off the main thread. Every
     * path that ends, whether a bad name, an error code or a failed unzip, sends a finish
     * broadcast (1 for success, -1 for failure) and removes the virtual domain from the
     * in-progress set. The one gap is a null response or a response without err_no: that path
     * sends no broadcast and clears nothing, so the domain stays marked as busy.
     */
    public void httpDownloadSync(final OfflinePackBean packBean) {
        if (!isPlainFileName(packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip")) {
            LogUtils.e("HSLight", "离线包文件名无效:" + packBean.getH5AppId() + "-" + packBean.getVersion());
            sentDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
            deleteProcessedPackUpdate(packBean.getVirtualDomain());
            return;
        }
        H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
        h5DownLoadBean.setRealUrl(packBean.getSource_Url());
        final String temZipPath = StreamZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip";
        LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                LogUtils.d("HSLight", "下载同步离线zip包:" + packBean.getH5AppId() + "结果:" + String.valueOf(jsonObject));
                if (jsonObject != null && jsonObject.has("err_no")) {
                    int err_no = jsonObject.optInt("err_no", -1);
                    if (err_no == 0) {
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                boolean ret = false;
                                LogUtils.d("HSLight", "同步离线包 " + packBean.getH5AppId() + "下载完成...");
                                // This rebuilds the same path as temZipPath. The two must stay
                                // identical, or the unzip will read a file the download never
                                // wrote.
                                ret = unzipStream(StreamZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip");
                                return ret;
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                if (aBoolean) {
                                    try {
                                        // recentVer holds the version that was active before this
                                        // update. On a first install it is set to the new version
                                        // itself. Otherwise it is read from the "version" field of
                                        // the stored entry.
                                        if (CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null) {
                                            packBean.setRecentVer(packBean.getVersion());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        } else {
                                            JSONObject preVersionBean = new JSONObject(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()));
                                            packBean.setRecentVer(preVersionBean.optString("version"));
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        }
                                        // Both the in-memory map and the "offline_widgets_map"
                                        // preference are updated, so the current pack survives a
                                        // restart.
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                    } catch (JSONException e) {
                                        CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                    }
                                    saveOfflinePackVersion(packBean.getH5AppId(), packBean.getVersion());
                                    sentDownloadFinishBroadcast(packBean.getVirtualDomain(), 1);
                                } else {
                                    sentDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
                                }
                                deleteProcessedPackUpdate(packBean.getVirtualDomain());
                                LogUtils.d("HSLight", "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                            }
                        }.execute();

                    } else {
                        sentDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
                        deleteProcessedPackUpdate(packBean.getVirtualDomain());
                        LogUtils.d("HSLight", "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a bare file name with no directory part and no slash or backslash in
     * it. Every zip path below is built by joining StreamZipDirectory with h5AppId and version, so
     * this check keeps a server-supplied id or version such as "../x" from placing the zip outside
     * that directory.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && new File(name).getName().equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Access to processedUpdatePacks is guarded by lock because the download callbacks add and
     * remove entries from other threads.
     */
    public boolean isProcessedPackUpdate(String url) {
        synchronized (lock) {
            boolean bRet =  processedUpdatePacks.contains(url);
            return bRet;
        }
    }

    /**
     * 设置离线包更新回调
     *
     * @param callback
     */
    @Override
    public void setOfflinePackUpdateCallback(IOfflinePackUpdateCallback callback) {
        mPackUpdateCallback = callback;
    }

    /**
     * 展示对话框
     *
     * @param message
     * @param iscancel
     */
    public void showAlertDialog(final String message, final boolean iscancel) {
        // Dialogs are posted to the main looper because the callers run from network callbacks and
        // background threads.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context mContext = HybridCore.getInstance().getCurrentActivity();
                        // The dialog is built once and then reused. Later calls show it again with
                        // the first message and the first iscancel value, not the ones passed now.
                        if (alertDialog == null) {
                            // "立即安装" restarts the offline GMU so that the newly unpacked pack is
                            // loaded.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(message).setCancelable(iscancel).setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (GmuManager.getInstance() != null)
                                        GmuManager.getInstance().restartOfflineGMU();
                                    dialog.dismiss();
                                }
                            });
                            if (iscancel) {
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            alertDialog = builder.create();
                        }
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 显示转圈对话框
     *
     * @param message
     */
    public void showProgressDialog(final String message) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context mContext = HybridCore.getInstance().getCurrentActivity();
                        // The progress dialog is created once against the activity that was
                        // current at that time, and only its message changes afterwards.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(mContext);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        }
                        progressDialog.setMessage(message);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void syncPackUpdate(final Activity activity, final String virtualDomain) {
        // Only a weak reference to the activity is kept, so it can be collected. Because of that,
        // mActivityRef.get() below may return null.
        mActivityRef = new WeakReference<Activity>(activity);

        // If this domain is already being updated, the call returns at once and sends no finish
        // broadcast.
        if (isProcessedPackUpdate(virtualDomain))
            return;

        JSONObject param = new JSONObject();
        String function = LightRequestHelper.getFuctionApppkgList();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion", AppConfig.getServiceAppVersion(mActivityRef.get()));
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi" : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", LightRequestHelper.getInstance().getDeviceUUID());


            if(!GmuManager.isDisableDiffService())
            {
                // This assumes virtualDomain is non-null and contains a dot, e.g.
                // "abc.vhost.light.com" gives "abc". This line runs before the isEmpty check
                // further down, so an empty domain or one without a dot fails here, and the
                // exception is not a JSONException.
                param.put("oldVList", getOldVersinArray("app_offline",virtualDomain.substring(0,virtualDomain.indexOf("."))));
            }

            JSONArray h5AppIds = new JSONArray();
            if(!TextUtils.isEmpty(virtualDomain)){
                h5AppIds.put(virtualDomain.substring(0,virtualDomain.indexOf(".")));
            }
            param.put("h5AppIds", h5AppIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("HSLight", "syncPackUpdate: offline,request param=" + param.toString() + ",version=" + VERSION);

        LightRequestHelper.getInstance().request("deploygw", function, param, new LightRequestCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        if (jsonObject.optInt("err_no", -1) != 0) {
                            LogUtils.e("HSLight", "syncPackUpdate:offline,response param=" + jsonObject.toString());
                        } else {
                            LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + jsonObject.toString());
                        }
                    } else {
                        LogUtils.e("HSLight", "syncPackUpdate:offline,response param= null");
                    }

                    // A response with no "data" is treated as "nothing to update" and reports
                    // success (1). A "data" object that lacks this h5AppId reports failure (-1).
                    if (jsonObject != null && jsonObject.has("data")) {
                        boolean hasUpdate = false;

                        JSONObject data = jsonObject.optJSONObject("data");
                        String h5AppId = "";
                        if(!TextUtils.isEmpty(virtualDomain)){
                            h5AppId = virtualDomain.substring(0,virtualDomain.indexOf("."));
                        }
                        if (!TextUtils.isEmpty(h5AppId) && data != null && data.has(h5AppId)) {
                            JSONObject dataObj = data.optJSONObject(h5AppId);
                            if (dataObj != null) {
                                OfflinePackBean packBean = new OfflinePackBean();
                                packBean.setVirtualDomain(dataObj.optString("virtualDomain"));
                                String update_strategy = dataObj.optString("update_strategy", "0");
                                packBean.setSync("1".equals(update_strategy)); // 1:实时更新;0:普通更新
                                packBean.setType(dataObj.optString("type"));
                                packBean.setUrl(dataObj.optString("url"));
                                packBean.setVersion(dataObj.optString("version"));
                                packBean.setNetwork(dataObj.optString("network"));
                                packBean.setFailbackUrl(dataObj.optString("failbackUrl"));
                                packBean.setH5AppId(dataObj.optString("h5AppId"));
                                packBean.setSource_Url(dataObj.optString("source_url"));
                                packBean.setDiffUrl(dataObj.optString("diffUrl"));
                                String[] jsapiWhiteList = null;
                                if (dataObj.has("jsapi_permission")) {
                                    JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");
                                    if (apiPermissionlist != null) {
                                        // If reading an entry fails partway through, the remaining
                                        // slots stay null, and the list is stored with those nulls
                                        // in it.
                                        jsapiWhiteList = new String[apiPermissionlist.length()];
                                        try {
                                            for (int i = 0; i < apiPermissionlist.length(); i++) {
                                                jsapiWhiteList[i] = apiPermissionlist.getString(i);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        jsapiWhiteList = new String[]{};
                                    }
                                } else {
                                    jsapiWhiteList = new String[]{};
                                }

                                // The permission map is reloaded from preferences before this
                                // entry is added, so entries saved earlier are kept. The key is
                                // "<virtualDomain>_<version>", for example
                                // "abc.vhost.light.com_1.0.2".
                                SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                JSAPIManager.offlineVersionJsApiMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");

                                JSAPIManager.offlineVersionJsApiMap.put(packBean.getVirtualDomain() + "_" + packBean.getVersion(), Arrays.asList(jsapiWhiteList));
                                sharedPrefer.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                                // The returned pack is applied only when its virtualDomain matches
                                // the one that was requested.
                                if (virtualDomain.equals(packBean.getVirtualDomain())) {


                                    // Only type "1" is handled. Any other type, including "2",
                                    // falls through with hasUpdate still false and reports
                                    // success.
                                    if ("1".equals(packBean.getType())) {
                                        LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + packBean.getVersion() + ",WidgetID = " + packBean.getH5AppId());
                                        OfflineVersionMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue("offline_version_map"));
                                        if (OfflineVersionMap == null) {
                                            OfflineVersionMap = new HashMap<String, String>();
                                        }
                                        // If this version's folder already exists, the pack is
                                        // switched to at once and nothing is downloaded.
                                        if (new File(StreamDirectory + "/" + packBean.getH5AppId() + "/" + packBean.getVersion()).exists()) {// 本地已存在当前版本
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                            H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                            OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                                            SharedPreferencesManager.setPreferenceValue("offline_version_map", transMapToString(OfflineVersionMap));
                                        } else if (!packBean.isSync()) { // 非同步下载
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                            H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
                                            OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                                            SharedPreferencesManager.setPreferenceValue("offline_version_map", transMapToString(OfflineVersionMap));
                                        }
                                        else {

                                            // GMU 提供支持差分升级
                                            if(!TextUtils.isEmpty(packBean.getDiffUrl())){

                                                diffPackDownload(packBean);
                                            }
                                            else
                                            {
                                                // 同步下载
                                                applyStreamPackSync(packBean);
                                            }
                                            // In a realtime update, the diff or full download
                                            // sends the finish broadcast itself, so the broadcast
                                            // at the end of this method is suppressed.
                                            hasUpdate = true;
                                        }
                                    } else if ("2".equals(packBean.getType())) {
                                    }
                                }
                            }

                            if(!hasUpdate)
                            {
                                // 通知下载完成
                                sentDownloadFinishBroadcast(virtualDomain, 1);
                            }
                        }
                        else
                        {
                            sentDownloadFinishBroadcast(virtualDomain, -1);
                        }
                    }
                    else
                    {
                        // 通知下载完成
                        sentDownloadFinishBroadcast(virtualDomain, 1);
                    }
                } catch (Exception e) {
                    // Any runtime failure while parsing the response is reported to the listener
                    // as a failed update.
                    e.printStackTrace();
                    sentDownloadFinishBroadcast(virtualDomain, -1);
                }
            }
        });
    }

}
