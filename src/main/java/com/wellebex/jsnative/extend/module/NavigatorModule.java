package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.wellebex.jsnative.R;

import java.net.URLEncoder;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.appfram.navigator.WXNavigatorModule;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigatorModule extends WXNavigatorModule {
    /**
     * These strings are passed as the only argument to the JavaScript callback.
     */
    public static final String MSG_SUCCESS = "WX_SUCCESS";

    public static final String MSG_FAILED = "WX_FAILED";

    public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";

    private static final String URL = "url";

    private static final String ANIMATED = "animated";

    @Override
    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        try {
            // An empty parameter is answered with WX_PARAM_ERR, and nothing is opened.
            if (TextUtils.isEmpty(param)) {
                if (callback != null) {
                    callback.invoke(MSG_PARAM_ERR);
                }
            } else {
                Bundle extras = null;
                JSONObject jsonObject = new JSONObject(param);
                // getString throws JSONException when url is missing. That is outside the inner
                // try, so the outer catch answers WX_FAILED.
                String url = jsonObject.getString(URL);
                if (!TextUtils.isEmpty(url)) {
                    String scheme = Uri.parse(url).getScheme();
                    StringBuilder sbUrl = new StringBuilder();
                    // Both branches append the url unchanged, so every scheme, including the null
                    // one a relative url gives, produces the same startPage.
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)
                            || TextUtils.equals("file", scheme)) {
                        sbUrl.append(url);
                    } else {
                        sbUrl.append(url);
                    }

                    // paramsJson is the same object as jsonObject, so the keys added below travel
                    // in the JSON handed to openGmu.
                    JSONObject paramsJson = jsonObject;
                    try {
                            String action = "jsnative";
                        if(param !=null){
                            if (paramsJson.has("landscape")
                                    && paramsJson.getBoolean("landscape")) {
                                action = "jsnativeLandscape";
                            }
                            //处理动画参数
                            if (!paramsJson.optBoolean(ANIMATED, true)) {
                                paramsJson.put("prepage_anim_out", "null");
                                paramsJson.put("anim_in", "null");
                            }else {
                            // animationType names the side the new page enters from and is matched
                            // after lower-casing. For example, "Left" sets anim_in to slide in
                            // from the left and anim_out to slide out to the right. Any
                            // unrecognised value clears the transitions the same way animated
                            // false does.
                            if (paramsJson.has("animationType")) {
                                String anim_type = paramsJson.optString("animationType", "");
                                if (!TextUtils.isEmpty(anim_type)) {
                                        if ("top".equals(anim_type.toLowerCase())) {
                                            paramsJson.put("prepage_anim_out", "hljsn_slide_out_null");
                                            paramsJson.put("anim_in", "hljsn_slide_in_top");
                                            paramsJson.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            paramsJson.put("anim_out", "hljsn_slide_out_top");
                                        } else if ("bottom".equals(anim_type.toLowerCase())) {
                                            paramsJson.put("prepage_anim_out", "hljsn_slide_out_null");
                                            paramsJson.put("anim_in", "hljsn_slide_in_bottom");
                                            paramsJson.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            paramsJson.put("anim_out", "hljsn_slide_out_bottom");
                                        } else if ("left".equals(anim_type.toLowerCase())) {
                                            paramsJson.put("prepage_anim_out", "hljsn_slide_out_null");
                                            paramsJson.put("anim_in", "hljsn_slide_in_left");
                                            paramsJson.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            paramsJson.put("anim_out", "hljsn_slide_out_right");
                                        } else if ("right".equals(anim_type.toLowerCase())) {
                                            paramsJson.put("prepage_anim_out", "hljsn_slide_out_null");
                                            paramsJson.put("anim_in", "hljsn_slide_in_right");
                                            paramsJson.put("nextpage_anim_in", "hljsn_slide_out_null");
                                            paramsJson.put("anim_out", "hljsn_slide_out_left");
                                        } else {
                                            paramsJson.put("prepage_anim_out", "null");
                                            paramsJson.put("anim_in", "null");
                                        }
                                }
                                }
                            }

                            // extras is always created on this path, and it stays empty unless
                            // cache or history is present.
                            extras = new Bundle();
                            //处理打开页面是否需要缓存
                            if (paramsJson.has("cache")) {
                                // A present cache key copies its boolean into
                                // bundle_key_need_cache. An absent key leaves the flag unset
                                // rather than false.
                                if (paramsJson.optBoolean("cache", true)) {
                                    extras.putBoolean("bundle_key_need_cache",
                                            true);
                                } else {
                                    extras.putBoolean("bundle_key_need_cache",
                                            false);
                                }
                            }
                            //处理新页面打开后历史记录是否保留
                            if (paramsJson.has("history")) {
                                // The value is inverted: "history": false sets
                                // bundle_key_pop_history to true.
                                if (!paramsJson.optBoolean("history", true)) {
                                    extras.putBoolean(
                                            "bundle_key_pop_history", true);
                                } else {
                                    extras.putBoolean(
                                            "bundle_key_pop_history", false);
                                }
                            }
                        }
                        // The one-argument URLEncoder.encode uses the platform default charset and
                        // encodes spaces as "+", so a url of "a b" becomes startPage=a+b.
                        GmuManager.getInstance().openGmu(
                                mWXSDKInstance.getContext(),
                                "gmu://" + action + "?startPage="
                                        + URLEncoder.encode(sbUrl.toString()), paramsJson, extras);
                    } catch (JSONException e) {
                        // A JSON error while the options are built is only printed. openGmu is not
                        // reached if the error comes before it, yet the callback below still gets
                        // WX_SUCCESS.
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.invoke(MSG_SUCCESS);
                    }
                } else {
                    // A url that is present but empty is answered with WX_FAILED.
                    if (callback != null) {
                        callback.invoke(MSG_FAILED);
                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
            e.printStackTrace();
        }
    }

    @Override
    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        // Captured before back() so that the transition is set on the activity that was current
        // when pop was called. The cast throws if that activity is not a PageBaseActivity.
        Activity fragment = (PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity();

        boolean animated = true;
        String anim_type = "";
        try {
            if (!TextUtils.isEmpty(param)) {
                JSONObject jsonObject = new JSONObject(param);
                animated = jsonObject.optBoolean(ANIMATED, true);
                if (jsonObject.has("animationType")) {
                    anim_type = jsonObject.optString("animationType");
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed. pop still goes back, with animated left true and no
            // animation type.
            e.printStackTrace();
        }
        HybridCore.getInstance().getPageManager().back();
        // With animated true and no animationType, no override is made and the default transition
        // applies. Note that "top" exits with slide_out_bottom and "bottom" with slide_out_top.
        if (!animated) {
            fragment.overridePendingTransition(0, 0);
        } else if (!TextUtils.isEmpty(anim_type)) {
            if ("top".equals(anim_type.toLowerCase())) {
                fragment.overridePendingTransition(0, R.anim.hljsn_slide_out_bottom);
            } else if ("bottom".equals(anim_type.toLowerCase())) {
                fragment.overridePendingTransition(0, R.anim.hljsn_slide_out_top);
            } else if ("left".equals(anim_type.toLowerCase())) {
                fragment.overridePendingTransition(R.anim.hljsn_slide_in_left, R.anim.hljsn_slide_out_right);
            } else if ("right".equals(anim_type.toLowerCase())) {
                fragment.overridePendingTransition(R.anim.hljsn_slide_in_right, R.anim.hljsn_slide_out_left);
            } else {
                //无动画
                fragment.overridePendingTransition(0, 0);
            }
        }
        // WX_SUCCESS is sent even when the parameter could not be parsed.
        if (callback != null) {
            callback.invoke(MSG_SUCCESS);
        }
    }

    /**
     * The current page is cast directly, so a page that is not a CommonJsNativeFragment throws
     * ClassCastException.
     */
    @JSMethod(uiThread = true)
    public void reload() {
        ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).refreshCurrenPage();
    }
}
