package com.wellebex.servicegmu;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.IOfflinePackUpdateCallback;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    private static final String TAG;
    private static final String OFFLINE_PATH;
    private static final String  StreamDirectory;
    private static final String  StreamTempDirectory;
    private static final String  StreamZipDirectory;
    private static final String GMUCacheDirectory;
    private static final String ConfigTempDirectory;
    private static ConcurrentHashMap<String, String> UpdatePkgMap;
    private static int needUpdatePkgCount;
    private IOfflinePackUpdateCallback mPackUpdateCallback;
    private IPkgUpdateCallback mPkgUpdateCallback;
    private Map<String, String> LocalCachedConfigMap = new HashMap<>();

    @Override
    public boolean unzip() {
        File file = new File(OFFLINE_PATH + "/fullpack.zip");
        boolean result = false;
        if (file.exists()) {
            File gmuFile = new File(OFFLINE_PATH + "/gmu/");
            // Old gmu and data folders are removed before the full pack unpacks so no stale files
            // from a previous pack remain.
            deleteFile(gmuFile);

            File dataFile = new File(OFFLINE_PATH + "/data/");
            deleteFile(dataFile);

            result = unzip(OFFLINE_PATH + "/fullpack.zip");
            if (result) {
                // The zip is deleted only on success, so a failed unpack can be retried on the
                // next call.
                file.delete();
            }
        }

        return result;
    }

    public boolean unzipConfig(String widget, ConfigPackBean bean) {
        boolean result = false;
        try {
            result = false;
            File file = new File(widget);
            if (file.exists()) {
                LogUtils.d("OfflineUpdateManager", "unzipConfig: 开始解压缩 " + widget);

                // The file name must look like "type-version.ext": for "config-2.zip" the name
                // becomes "config-2", giving type "config" and version "2". A name without "." or
                // without "-" throws, and the outer catch turns that into a false result.
                String mConfigPkgName = file.getName().substring(0, file.getName().lastIndexOf("."));
                String pkgType = mConfigPkgName.split("-")[0];
                String version = mConfigPkgName.split("-")[1];

                String target = GMUCacheDirectory + "/" + pkgType + "/" + version;
                // The temporary folder sits beside ConfigTempDirectory, so "config-2" unpacks into
                // ConfigTempDirectory + "_config_2" and different packages never share a work
                // folder.
                String tempTarget = ConfigTempDirectory + "_" + pkgType + "_" +version;

                //解压地址
                File configTempWidget = new File(tempTarget);
                LogUtils.d(TAG, "配置包 unzipConfig: 清空缓存文件夹 " + tempTarget);
                // The temporary folder is emptied first so files left by an earlier interrupted
                // unpack cannot be moved into the final directory.
                GmuUtils.deleteFile(configTempWidget);
                if (!configTempWidget.exists()) {
                    configTempWidget.mkdirs();
                }
                try {
                    // keeps the IOException handler below reachable
                    if (false) {
                        // The branch never runs; the typed throw lets the compiler accept the
                        // IOException catch below, since nothing else in this try declares that
                        // exception.
                        throw (IOException) null;
                    }
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget );
                    unzipFiles(file, tempTarget);
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");

                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + tempTarget + "移动到正式目录 " +target);
                    String sourceDir = tempTarget;
                    // Some packages wrap their content in a top-level "gmu" folder; when it
                    // exists, only its content is moved so the final layout is the same either
                    // way.
                    File src = new File(tempTarget + "/gmu");
                    if (src.exists()) {
                        sourceDir = tempTarget + "/gmu";
                    }
                    result = moveDirectory(sourceDir, target);
                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + sourceDir + "移动到正式目录 " +target + (result?" 成功":" 失败"));

                    if (configTempWidget.exists()) {
                        deleteFile(configTempWidget);
                    }

                    // On a failed move the partial target and the source zip are both removed, so
                    // the next update downloads the package again instead of reusing a bad one.
                    if (!result) {
                        LogUtils.d(TAG, "配置包 清空正式目录 " + target);
                        GmuUtils.deleteFile(new File(target));
                        file.delete();
                    }
                } catch (IOException e) {
                    LogUtils.e("OfflineUpdateManager", "解压缩zip文件：" + tempTarget + "失败！ err:"+ e.getMessage());
                    LogUtils.d(TAG, "配置包 清空正式目录 " + target);
                    GmuUtils.deleteFile(new File(target));
                    file.delete();
                }

                if (result) {
                    LogUtils.d(TAG, "配置包 " + pkgType + version + "更新完成...");
                    // Earlier cached entries of this type are dropped before the new version is
                    // recorded, then the whole map is persisted so the cache survives a restart.
                    resizeLocalCachedMap(pkgType, null);
                    LocalCachedConfigMap.put(pkgType + version, bean.toJSON().toString());
                    SharedPreferencesManager.setPreferenceValue("local_cached_config_map", transMapToString(LocalCachedConfigMap));
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public void unzipStream() {
        File sf = new File(StreamZipDirectory);
        if (sf != null && sf.exists() && sf.isDirectory()) {
            File[] f = sf.listFiles();
            // Each zip is handled on its own; a failure in one does not stop the others, as
            // unzipStream(String) catches everything and returns false.
            for (File ff : f) {
                unzipStream(ff.getAbsolutePath());
            }
        }
    }

    public boolean unzipStream(String widget) {
        boolean result = false;
        try {
            result = false;
            File file = new File(widget);
            if (file.exists()) {
                LogUtils.d("HSLight", "unzipStream: 开始解压缩 " + widget);

                // Same naming rule as config packages: "id-version.ext", e.g. "app-3.zip" goes to
                // StreamDirectory/app/3.
                String mConfigPkgName = file.getName().substring(0, file.getName().lastIndexOf("."));
                String id = mConfigPkgName.split("-")[0];
                String version = mConfigPkgName.split("-")[1];

                String target = StreamDirectory + "/" + id + "/" + version;
                String tempTarget = StreamTempDirectory + "_" + id + "_" +version;

                //解压地址
                File streamTempWidget = new File(tempTarget);
                LogUtils.d("HSLight", "离线包 unzipStream: 清空缓存文件夹 " + tempTarget);
                GmuUtils.deleteFile(streamTempWidget);
                if (!streamTempWidget.exists()) {
                    streamTempWidget.mkdirs();
                }
                try {
                    LogUtils.d("HSLight", "离线包 " + file.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget );
                    unzipFiles(file, tempTarget);
                    LogUtils.d("HSLight", "离线包 " + file.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");

                    LogUtils.d("HSLight", "离线包 " + "从缓存目录 " + tempTarget + "移动到正式目录 " +target);
                    result = moveDirectory(tempTarget, target);
                    LogUtils.d("HSLight", "离线包 " + "从缓存目录 " + tempTarget + "移动到正式目录 " +target + (result?" 成功":" 失败"));

                    // Unlike the config path, the temporary folder is only removed here on
                    // failure; after success the move is expected to have consumed it.
                    if (!result) {
                        LogUtils.d("HSLight", "离线包 清空正式目录 " + target);
                        GmuUtils.deleteFile(new File(target));
                        GmuUtils.deleteFile(streamTempWidget);
                        file.delete();
                    }
                } catch (Exception e) {
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempTarget + "失败！ err:"+ e.getMessage());
                    LogUtils.d("HSLight", "离线包 清空正式目录 " + target);
                    GmuUtils.deleteFile(streamTempWidget);
                    GmuUtils.deleteFile(new File(target));
                    file.delete();
                }

                if (result) {
                    LogUtils.d("HSLight", "离线包 " + id + "更新完成...");
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private class TaskResult {
        public JSONObject result;
        public IApplyCallback callback;
    }

    public interface IApplyCallback {
        void onFinish(String result);
    }

    static class PkgUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;
        JSONArray successUpdatePkgArray = null;
        JSONArray failUpdatePkgArray = null;

        private PkgUpdateHandler(OfflineUpdateManager manager) {
            // Bound to the main looper so the package callbacks always run on the UI thread,
            // whatever thread posts the messages.
            super(Looper.getMainLooper());
            // A weak reference keeps a queued message from holding the manager alive; messages
            // arriving after it is collected are ignored.
            mWeakReference = new WeakReference<>(manager);
            init();
        }

        /**
         * Resets both result lists; call before a new round, or results from the previous round
         * are reported again.
         */
        public void init() {
            successUpdatePkgArray = new JSONArray();
            failUpdatePkgArray = new JSONArray();
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager manager = mWeakReference.get();
            try {
                if (null != manager) {
                    switch (msg.what) {
                        case 1024:
                            successUpdatePkgArray.put(getJSONObj(msg));
                            break;
                        case 1025:
                            JSONObject obj = new JSONObject();
                            // Failed packages are wrapped under "errorMsg", while successful ones
                            // are added as bare objects.
                            obj.put("errorMsg", getJSONObj(msg));
                            failUpdatePkgArray.put(obj);
                            break;
                        case 1028:
                            // Results are reported only once the number of entries in UpdatePkgMap
                            // equals needUpdatePkgCount; each callback gets null rather than an
                            // empty array when it has nothing.
                            if(UpdatePkgMap.size() == needUpdatePkgCount) {
                                if (successUpdatePkgArray.length() > 0) {
                                    manager.mPkgUpdateCallback.onPkgSuccess(successUpdatePkgArray);
                                } else {
                                    manager.mPkgUpdateCallback.onPkgSuccess(null);
                                }
                                if (failUpdatePkgArray.length() > 0) {
                                    manager.mPkgUpdateCallback.onPkgFailure(failUpdatePkgArray);
                                } else {
                                    manager.mPkgUpdateCallback.onPkgFailure(null);
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * 获取业务JSON数据
         */
        private JSONObject getJSONObj(Message msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A missing or non-OfflinePackBean "data" entry throws outside the JSONException
                // catch, and handleMessage's empty catch drops the message.
                OfflinePackBean offlinePackBean = (OfflinePackBean) msg.getData().getSerializable("data");
                // update_strategy is "1" for a synchronous package and "0" otherwise.
                jsonObject.put("update_strategy", offlinePackBean.isSync() ? "1" : "0");
                jsonObject.put("h5pkg_type", offlinePackBean.getH5pkg_Type());
                jsonObject.put("failbackUrl", offlinePackBean.getFailbackUrl());
                jsonObject.put("type", offlinePackBean.getType());
                jsonObject.put("virtualDomain", offlinePackBean.getVirtualDomain());
                jsonObject.put("version", offlinePackBean.getVersion());
                jsonObject.put("url", offlinePackBean.getUrl());
                jsonObject.put("h5AppId", offlinePackBean.getH5AppId());
                String[] arr=offlinePackBean.getJsApiPermission().toArray(new String[offlinePackBean.getJsApiPermission().size()]);
                JSONArray jsonArray = new JSONArray();
                for(String str:arr) {
                    jsonArray.put(str);
                }
                jsonObject.put("jsapi_permission", jsonArray);
            } catch (JSONException e) { }
            return jsonObject;
        }
    }

    static class OfflineUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;

        /**
         * This handler uses the looper of the constructing thread, so it must be created on a
         * thread that has one.
         */
        private OfflineUpdateHandler(OfflineUpdateManager manager) {
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager manager = mWeakReference.get();
            if (null != manager) {
                LogUtils.d(TAG, "OfflineUpdateHandler handleMessage resp");
                // Any non-JSONObject payload is reported as a failure with an empty domain and
                // result -1.
                if (null == msg.obj || !(msg.obj instanceof JSONObject)) {
                    LogUtils.e(TAG, "OfflineUpdateHandler handleMessage error");
                    manager.mPackUpdateCallback.onOfflinePackUpdateResult("", -1);
                    return;
                }

                JSONObject retObj = (JSONObject) msg.obj;
                if (null == retObj) {
                    if (null != manager) {
                        manager.mPackUpdateCallback.onOfflinePackUpdateResult("", -1);
                    }
                    LogUtils.e(TAG, "OfflineUpdateHandler handleMessage error");
                } else {
                    String domain = retObj.optString("domain");
                    // A missing "result" key reads as 0.
                    int result = retObj.optInt("result");
                    manager.mPackUpdateCallback.onOfflinePackUpdateResult(domain, result);
                    LogUtils.i(TAG, "OfflineUpdateHandler onOfflinePackUpdateResult domain:" + domain + "result:" + result);
                }
            }
        }
    }
}
