/*
 * Checks a server for a newer app build and guides the user to install it. checkLiveUpdateVersion
 * gathers app and device details and sends them as a "deploygw" request. The reply goes through
 * mRequstCallback and MyHandler into onLiveUpdateVersionResponse and then doUpdate. doUpdate picks
 * a prompt by upgradeMode and keeps version and prompt state in shared preferences. A confirmed
 * prompt either opens a non-APK link and exits, or downloads an APK once storage permission is
 * granted. Every outcome is reported to the single ILiveUpdateCallback, which must be set before
 * each check and is cleared after it reports.
 */
package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.UpdateUtil;
import com.wellebex.h5update.H5ResourceMD5Utils;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LiveUpdateManager implements ILiveUpdateManager {
    private static final String TAG = LiveUpdateManager.class.getSimpleName();
    /**
     * Lazily created singleton, built under the class lock in getInstance so two threads cannot
     * create two managers.
     */
    private static LiveUpdateManager mInstance;
    /**
     * Receives the one result of a check. Each path that reports OK or UPDATE_FAILED then sets it
     * to null, so a late reply or a second button tap cannot report twice, and
     * setLiveUpdateCallback must be called again before the next check.
     */
    private ILiveUpdateCallback mLiveUpdateCallback;

    /**
     * Built along with the singleton through Handler's no-argument constructor, so replies are
     * handled on the looper thread that first called getInstance.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Light app id, re-read from LightRequestHelper on every check and sent as bizAppId.
     */
    private String BIZAPPID = "";

    public synchronized static LiveUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    /**
     * Result codes for onLiveUpdateResult. OK is also sent when the user postpones or the prompt
     * is suppressed, so it means the app may carry on, not that it was updated.
     */
    public final static int OK = 0;
    public final static int UPDATE_FAILED = 1;
    public final static int DONT_UPDATE = 2;

    /**
     * Only wraps the reply in a Message for mHandler, so parsing and dialogs run on the handler's
     * thread whatever thread delivers the result.
     */
    private LightRequestCallback mRequstCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject result) {
            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void checkLiveUpdateVersion(Activity activity) {
        // A check without a callback is refused: it logs and sends no request, because nothing
        // could receive the result.
        if (mLiveUpdateCallback == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        }

        String app_id = AppConfig.getAppId();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        String appVersion = AppConfig.getServiceAppVersion();
        // 是否越狱
        boolean breakout = BaseTool.isDeviceRoot();
        // 网络类型
        String network = NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()) ? "wifi" : "wwan";
        String userId = UserManager.getUid();
        String userName = UserManager.getNickname();
        // 设备品牌
        String model = BaseTool.getDeviceBrand();
        //系统环境版本
        String sysInfo = AppConfig.getSysVersionInfo();
        //设备号
        String deviceId = LightRequestHelper.getInstance().getDeviceUUID();

        try {
            JSONObject params = new JSONObject();
            params.put("appId", app_id);
            params.put("platform", "android");
            params.put("bizAppId", BIZAPPID);
            params.put("appVersion", appVersion);
            params.put("breakout", breakout);
            params.put("network", network);
            params.put("userId", userId);
            params.put("userName", userName);
            params.put("model", model);
            params.put("sysInfo", sysInfo);
            params.put("fwVersion",GmuManager.getInstance().getGMUVersion());
            params.put("deviceId",deviceId) ;
            // The same device UUID is sent under both deviceId and udid.
            params.put("udid",deviceId) ;
            // The request is asynchronous; this method returns at once and the reply arrives later
            // at mRequstCallback.
            LightRequestHelper.getInstance().request("deploygw",
                    LightRequestHelper.getFuctionVersion(),params,
                    mRequstCallback);
        } catch (Exception e) {
            // Any failure while building or sending the request reports UPDATE_FAILED right away
            // and clears the callback.
            Log.e(TAG, e.getMessage(), e.getCause());
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                mLiveUpdateCallback = null;
            }
        }
    }

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback){
        mLiveUpdateCallback = liveUpdateCallback;
    }

    /**
     * Treats only a reply with a non-empty "data" object as an update offer and passes it to
     * doUpdate. Every other shape reports UPDATE_FAILED.
     */
    private void onLiveUpdateVersionResponse(JSONObject result) {
        if (result != null) {
            try {
                if (result.has("data")) {
                    //noinspection ConstantConditions
                    JSONObject data = result.optJSONObject("data");
                    // optJSONObject gives null when "data" is null or not an object, so those
                    // cases and an empty object {} all take the failure branch.
                    if (data != null && data != JSONObject.NULL && data.length() != 0) {
                        doUpdate(data);
                    } else {
                        LogUtils.i(TAG, "onLiveUpdateVersionResponse result:", result.toString());
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                            mLiveUpdateCallback = null;
                        }
                    }
                } else {
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                }
                // Runs after either branch, so the whole reply is always logged.
                LogUtils.e(TAG, result.toString());
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e.getCause());
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    mLiveUpdateCallback = null;
                }
            }
        } else {
            // A null reply also reports UPDATE_FAILED.
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    /**
     * Turns the "data" object into an UpdateInfo and a prompt. Mode 1 asks once per version, mode
     * 2 asks unless a postponement is still running, and mode 3 forces the update. A missing mode
     * or a version that is not newer reports UPDATE_FAILED.
     */
    private void doUpdate(JSONObject data) {
        if (data != null) {
            final String url = data.optString("url");// 当前apk下载页
            final String newApkUrl = data.optString("sourceUrl");//新的跟url依赖的apk下载页
            String curVersion = data.optString("curVersion"); //最新版本号
            // This is read before the next line stores the new version, so lastVersion holds the
            // version offered on the previous check. For example, if the last check offered 2.1
            // and this one offers 2.1 again, the two are equal.
            String lastVersion = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");//本地上次记录的最新版本
            SharedPreferencesManager.setPreferenceValue("curversion", curVersion);
            String versionDesc = data.optString("versionDesc"); // 升级描述信息
            // optInt gives 0 when notifyDay is missing. The value goes both into UpdateInfo and to
            // the confirm dialog.
            int ignoreNotify = data.optInt("notifyDay");      //多少天后还提示
            if (data.has("upgradeMode")) {
                int upgradeMode = data.optInt("upgradeMode");
                String appVersion = AppConfig.getServiceAppVersion();

                // The check continues only when compareVersion(curVersion, appVersion) returns
                // exactly 1. Any other result ends it with UPDATE_FAILED and no prompt.
                if (BaseTool.compareVersion(curVersion, appVersion) != 1) {
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                    return;
                }

                // Handed to customLiveUpdateDialog so the callback can draw its own prompt from
                // the same data.
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setUpdateType(upgradeMode);
                updateInfo.setDownloadUrl(url);
                updateInfo.setDownloadNewUrl(newApkUrl);
                updateInfo.setNewVersion(curVersion);
                updateInfo.setDesInfo(versionDesc);
                updateInfo.setIgnoreNotify(ignoreNotify);

                switch (upgradeMode) {
                    case 1://可选升级（只询问一次）
                        String updateTypeConfig = SharedPreferencesManager.getStringPreferenceSaveValue("updateType");
                        // Asks only once per version. Example: the first offer of 2.1 after 2.0
                        // finds lastVersion "2.0", stores "once" and goes on to prompt. The next
                        // check of 2.1 finds "once" with equal versions and reports OK silently.
                        if (updateTypeConfig.equals("once") && curVersion.equals(lastVersion)) {
                            if (mLiveUpdateCallback != null) {
                                mLiveUpdateCallback.onLiveUpdateResult(OK);
                                mLiveUpdateCallback = null;
                            }
                            return;
                        } else {
                            // No break follows, so mode 1 runs on into mode 2's prompt code. The
                            // upgradeMode test below keeps mode 1 from overwriting "once" with
                            // "no-force".
                            SharedPreferencesManager.setPreferenceValue("updateType", "once");
                        }
                    case 2://可选升级（需要提示）
                        if (upgradeMode == 2) {
                            SharedPreferencesManager.setPreferenceValue("updateType", "no-force");
                        }
                        if (mLiveUpdateCallback != null) {
                            // A true return means the callback shows its own UI. In that case this
                            // code reports no result and leaves the callback set.
                            boolean result = mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                            if (!result) {
                                boolean showNotify = true;
                                long notifyTime = SharedPreferencesManager.getLongPreferenceSaveValue("live_notify_time");
                                //判断是否最新版本，如果是，则判断是否已经询问过且是暂不升级
                                if (curVersion.equals(lastVersion) && notifyTime > System.currentTimeMillis()) {  //已询问且是暂不升级或询问没过期
                                    showNotify = false;
                                } else {
                                    SharedPreferencesManager.setPreferenceValue("live_notify_time", 0L);
                                }
                                if (!showNotify) {
                                    if (mLiveUpdateCallback != null) {
                                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                                        mLiveUpdateCallback = null;
                                    }
                                    return;
                                }
                                // The built-in dialog. "立即更新" starts the download or opens the
                                // link, and "暂不更新" reports OK so the app continues.
                                OnlineUpdateNotificationHelper.confirmDialog(HybridCore.getInstance().getCurrentActivity(), ignoreNotify, "发现新版本", "更新介绍：\n" + versionDesc,
                                        "立即更新", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // sourceUrl is tried before url. If both are empty,
                                                    // tapping does nothing and no result is reported.
                                                    if (!TextUtils.isEmpty(newApkUrl)) {
                                                        if (isExternalLinks(newApkUrl)) {
                                                            openExternalLinks(newApkUrl);
                                                        } else {
                                                            openNewDownloadPage(newApkUrl);
                                                        }
                                                    } else if (!TextUtils.isEmpty(url)) {
                                                        if (isExternalLinks(url)) {
                                                            openExternalLinks(url);
                                                        } else {
                                                            openDownloadPage(url);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // An exception while opening the link or starting
                                                    // the download ends the check with UPDATE_FAILED.
                                                    e.printStackTrace();
                                                    if (mLiveUpdateCallback != null) {
                                                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                                        mLiveUpdateCallback = null;
                                                    }
                                                }
                                            }
                                        }, "暂不更新", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (mLiveUpdateCallback != null) {
                                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                    mLiveUpdateCallback = null;
                                                }
                                            }
                                        });
                            }
                        }
                        break;
                    case 3://强制升级
                        // Forced mode is recorded as "force". The alert has only an update button,
                        // so the user has no way to continue without updating.
                        SharedPreferencesManager.setPreferenceValue("updateType", "force");
                        if (mLiveUpdateCallback != null) {
                            boolean result = mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                            if (!result) {
                                OnlineUpdateNotificationHelper.alertDialog(HybridCore.getInstance().getCurrentActivity(), "更新介绍：\n" + versionDesc,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!TextUtils.isEmpty(newApkUrl)) {
                                                    if (isExternalLinks(newApkUrl)) {
                                                        openExternalLinks(newApkUrl);
                                                    } else {
                                                        openNewDownloadPage(newApkUrl);
                                                    }
                                                } else if (!TextUtils.isEmpty(url)) {
                                                    if (isExternalLinks(url)) {
                                                        openExternalLinks(url);
                                                    } else {
                                                        openDownloadPage(url);
                                                    }
                                                }
                                            }
                                        }, "当前版本过低", "立即更新");
                            }
                        }
                        break;
                }
            } else {
                // Clears the stored mode when the server sends none, so a later mode-1 offer no
                // longer finds "once".
                SharedPreferencesManager.setPreferenceValue("updateType", "");
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    mLiveUpdateCallback = null;
                }
            }
        }
    }

    private Boolean isExternalLinks(String url) {
        Uri uri = Uri.parse(url);
        String urlPath = uri.getPath();
        String endFlag = ".apk";
        if (!urlPath.endsWith(endFlag)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts an ACTION_VIEW activity for the link, then ends the whole process with
     * System.exit(0), so nothing after this call runs.
     */
    private void openExternalLinks(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        HybridCore.getInstance().getCurrentActivity().startActivity(it);
        System.exit(0);
    }

    /**
     * Downloads the APK under a name built from the MD5 of the whole URL plus ".apk". The same URL
     * always maps to the same local file, and different URLs never share a name unless their
     * hashes match.
     */
    private void openNewDownloadPage(final String downLoadUrl) {

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permissions, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle bundle) {
                // 获取url字符串的md5，用作本地的apk包名
                String endFlag = ".apk";
                try {
                    String md5Value = H5ResourceMD5Utils.getInstance().getStringMD5(downLoadUrl);
                    String apkName = md5Value + endFlag;
                    LogUtils.e("HSL", "新的下载apkName = " + apkName);
                    UpdateUtil.getInstance().download(HybridCore.getInstance().getCurrentActivity(), downLoadUrl, apkName);
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                        mLiveUpdateCallback = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
                // Without storage permission the app shows a toast, finishes the current activity
                // and exits the process.
                Toast.makeText(HybridCore.getInstance().getCurrentActivity(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                HybridCore.getInstance().getCurrentActivity().finish();
                System.exit(0);
            }
        });


    }

    /**
     * Downloads the APK under the last segment of its URL path and reports OK once the download
     * has been handed to UpdateUtil.
     */
    private void openDownloadPage(final String downLoadUrl) {

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permissions, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle bundle) {
                Uri uri = Uri.parse(downLoadUrl);
                String urlPath = uri.getPath();
                // For example, path "/files/app-2.1.apk" becomes "app-2.1.apk". The query string
                // is not part of the path, so it never ends up in the name.
                String apkName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                UpdateUtil.getInstance().download(HybridCore.getInstance().getPageManager().getCurrentActivity(), downLoadUrl, apkName);
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                    mLiveUpdateCallback = null;
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                // Same as for the new download page: a permission refusal ends the app.
                Toast.makeText(HybridCore.getInstance().getCurrentActivity(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                HybridCore.getInstance().getCurrentActivity().finish();
                System.exit(0);

            }
        });
    }

    private int versionnameToInt(String version) {
        int result = 0;
        try {
            String[] nums = version.split(".");
            if (nums == null) return result;
            // 版本一般包含3到4位的版本号，所以截取前三
            int length = nums.length;
            if (length == 4) {
                version = version.substring(0, version.lastIndexOf("."));
                length = 3;
            }
            int index = version.length() - length - 1;
            int i = 0;
            while (i < length) {
                String item = nums[i];
                int itemi = 0;
                if (!TextUtils.isEmpty(item)) {
                    itemi = Integer.valueOf(item);
                }

                index -= item.length();
                for (int j = 0; j < index; j++) {
                    itemi *= 10;
                }

                result += itemi;
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static, and holds the manager only weakly, so the handler itself does not keep the manager
     * alive; if the manager is gone, the message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveUpdateManager> mWeakReference;

        private MyHandler(LiveUpdateManager manager) {
            this.mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final LiveUpdateManager manager = mWeakReference.get();
            if (manager == null) {
                return;
            }
            LogUtils.d(TAG, "checkLiveUpdate handleMessage resp");
            // A message without a JSONObject payload is treated as a failed check.
            if (msg.obj != null && msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;
                if (retObj == null) {
                    if (manager.mLiveUpdateCallback != null) {
                        manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        manager.mLiveUpdateCallback = null;
                    }
                    return;
                } else {
                    // 解析请求结果
                    manager.onLiveUpdateVersionResponse(retObj);
                }
            } else {
                LogUtils.e(TAG, "checkOfflinePackVersion handleMessage error");
                if (manager.mLiveUpdateCallback != null) {
                    manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    manager.mLiveUpdateCallback = null;
                }
            }
        }
    }
}
