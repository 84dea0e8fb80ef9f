/*
 * Decides whether the privacy-terms page must be shown, opens it, and tracks consent in shared
 * preferences under the flag keys. checkPrivacyShow reads the "privacy" config and resets consent
 * whenever the config version differs from the stored one. It returns true only when consent is
 * false and a non-blank privacyUrl exists; showPrivacy then opens the page with result code 110.
 * The class also shows and removes the permission tip view.
 */
package com.wellebex.gmubase.widget.privacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {
    public static final String PRIVACYFLAG = "privacyFlag";
    public static final String PRIVACYVERSIONFLAG = "privacyVersion";
    public static final String PERMISSIONTIPFLAG = "permissionTipFlag";
    /**
     * Each showPermissionTipShow replaces this without dismissing the earlier view, so only the
     * latest one can be removed through dismissPermissionTip.
     */
    private PermissionTipView tipView = null;
    // 隐私条例显示结果码
    public static final int PRIVACY_RESULT = 110;
    // 隐私约束不同意，退出程序
    public static final int PRIVACY_RESULT_EXITAPP = 99;
    /**
     * Set by checkPrivacyShow to the configured privacyUrl.
     */
    private String mData;
    private static PrivacyManager privacyManager;

    /**
     * The instance is created on first call; the constructor is also public, so other instances
     * can exist with their own tipView.
     */
    public static PrivacyManager getInstance() {
        if (privacyManager == null) {
            privacyManager = new PrivacyManager();
        }
        return privacyManager;
    }

    public PrivacyManager() {
    }

    // do you want to show it(权限提示框)
    public boolean checkPermissionTipShow() {
        //是否弹窗提示默认为true
        Boolean permissionFlag = SharedPreferencesManager.getBooleanPreferenceSaveValue(PERMISSIONTIPFLAG);
        // Returns the inverse of the stored flag, so a stored true suppresses the tip.
        return !permissionFlag;
    }

    //显示权限提示
    public void showPermissionTipShow(Context context, int resid, IOverlayPermissionCallBack overlayPermissionCallBack) {
        tipView = new PermissionTipView(context);
        tipView.show(resid, overlayPermissionCallBack);
    }

    //移除权限提示框
    public void dismissPermissionTip() {
        if (tipView != null) {
            tipView.dismiss();
            tipView = null;
        }
    }

    //对比版本更新隐私条例数据
    public void updatePrivacyFlag(JSONObject enterConfig) {
        if (enterConfig != null) {
            try {
                //获取上次存储版本
                String oldVersion = SharedPreferencesManager.getStringPreferenceSaveValue(PRIVACYVERSIONFLAG);
                Object object = enterConfig.opt("version");
                String newVersion;
                // Only a non-blank string counts as a version; a number or a blank value becomes
                // "undefined", e.g. version 2 gives "undefined".
                if (object != null && object instanceof String && !TextUtils.isEmpty(((String) object).trim())) {
                    newVersion = (String) object;
                } else {
                    newVersion = "undefined";
                }
                // A missing or changed stored version clears consent, so the user is asked again:
                // stored "1.0" with config "1.1" sets PRIVACYFLAG to false and saves "1.1".
                // Exceptions are ignored.
                if (TextUtils.isEmpty(oldVersion) || !newVersion.equals(oldVersion)) {
                    SharedPreferencesManager.setPreferenceValue(PRIVACYFLAG, false);
                    SharedPreferencesManager.setPreferenceValue(PRIVACYVERSIONFLAG, newVersion);
                }
            } catch (Exception e) {
            }

        }
    }

    // 隐私条款是否需要显示
    public boolean checkPrivacyShow() {
        boolean isShow = false;
        JSONObject jsonObject = GmuManager.getInstance().loadGmuConfig("privacy");
        if (jsonObject != null && jsonObject.has("config")) {
            JSONObject enterConfig = jsonObject.optJSONObject("config");
            // The version check runs first, so the flag read next already reflects any reset.
            updatePrivacyFlag(enterConfig);
            //从本地存储中获取隐私条例flag
            Boolean result = SharedPreferencesManager.getBooleanPreferenceSaveValue(PRIVACYFLAG);
            if (!result && enterConfig != null && !TextUtils.isEmpty(enterConfig.toString()) && enterConfig.has("privacyUrl")) {
                mData = enterConfig.optString("privacyUrl");
                // optString yields the text "null" for a JSON null, which is non-blank, so the
                // isNull check is needed to exclude it.
                if (!TextUtils.isEmpty(mData.trim()) && !enterConfig.isNull("privacyUrl")) {
                    isShow = true;
                }
            }
        }
        return isShow;
    }


    /*
     * @brief 用户隐私条例核实提示
     */
    public boolean showPrivacy(Context context) {
        Bundle bundle = new Bundle();
        // The caller uses result code 110 to recognize this page's result; the no-animation and
        // no-JS settings go in both the bundle and the JSON params.
        bundle.putInt("bundle_key_request_result_code", PRIVACY_RESULT);
        //不使用进场动画
        bundle.putString("anim_in", "null");
        bundle.putBoolean("injectHybridJs", false);
        JSONObject params = new JSONObject();
        try {
            params.put("anim_in", "null");
            params.put("injectHybridJs", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //打开隐私条例页面
        int openGmu = GmuManager.getInstance().openGmu(context, "privacy", null, params, bundle);
        boolean ret = false;
        // 0 means the page opened. -2 means no privacy module exists, so consent is stored as true
        // and the check stops asking. Any other code returns false and leaves the flag unchanged.
        if (openGmu == 0) {//打开隐私条例页面成功
            ret = true;
        } else if (openGmu == -2) {//没有隐私条例Gmu
            Log.e("PrivacyManager", "隐私条例页面打开失败，请检查工程配置");
            SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYFLAG, true);
            ret = false;
        }
        return ret;
    }

    /**
     * Exposed to page JavaScript through the JavascriptInterface annotation; it always returns
     * null.
     */
    @JavascriptInterface
    public String exec(String serviceName, String methodName, String callbackId, String params) {
        return null;
    }
}
