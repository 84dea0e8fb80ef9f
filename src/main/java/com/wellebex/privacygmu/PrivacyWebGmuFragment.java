/*
 * Hosts a privacy page inside the WebGMU web container. Before the base class builds its view, it
 * rewrites the launch parameters: the page URL, navigation bar type, swipe-back setting and entry
 * animation come from the module's input parameters, or from its config when those lack them. It
 * then registers itself with the WebView as a JavaScript bridge, so page scripts can record
 * acceptance or quit, and both calls close the host activity with a distinct result code. The
 * header back button follows the WebView history.
 */
package com.wellebex.privacygmu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;

public class PrivacyWebGmuFragment extends WebGMUFragment {

    private int mBackKeyPressedTimes = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parameters are rewritten only when both the config and mInputParam exist; otherwise
        // the base view is built from mInputParam as it is.
        if (mGmuConfig != null && mInputParam != null) {
            try {
                String url = null;
                // Input parameters win over the static config. If neither has privacyUrl, url
                // stays null, and org.json's put with a null value removes startPage instead of
                // setting it.
                if(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("privacyUrl")){
                    url = mGmuConfig.getInputParams().getString("privacyUrl");
                }else if(mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("privacyUrl")){
                    url = mGmuConfig.getConfig().getString("privacyUrl");
                }

                // privacyUrl is dropped so that the page address reaches the base class only as
                // startPage.
                mInputParam.remove("privacyUrl");
                mInputParam.put("startPage", url);//使用WebGMU加载隐私页面

                int navBarType = 0;
                // navBarType is read only from the input parameters and never from the config,
                // with 0 when absent.
                if(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("navBarType")){
                    navBarType = mGmuConfig.getInputParams().getInt("navBarType");
                }
                mInputParam.put("navBarType", navBarType);

                boolean disableSwipeGestureBack = true;
                if(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("disableSwipeGestureBack")){
                    disableSwipeGestureBack = mGmuConfig.getInputParams().getBoolean("disableSwipeGestureBack");
                }
                // 默认禁用侧滑手势。
                mInputParam.put("disableSwipeGestureBack", disableSwipeGestureBack);

                // The text "null" is stored rather than a Java null, so the anim_in key is always
                // present; as with the URL, input parameters override the config.
                String anim_in = "null";//默认无动画
                if(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("anim_in")){
                    anim_in = mGmuConfig.getInputParams().getString("anim_in");
                }else if(mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("anim_in")){
                    anim_in = mGmuConfig.getConfig().getString("anim_in");
                }

                mInputParam.put("anim_in", anim_in);
                // This runs only after every key is written, so a JSONException on any earlier
                // line leaves the flag unset.
                AppConfig.setPrivacyPage(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The base call comes after the rewrite, so it receives the adjusted mInputParam; a failed
        // rewrite still falls through to here.
        View view = super.onCreateContentView(inflater,container,savedInstanceState);

        if (mWebView != null) {
            //原生注入API
            mWebView.addJavascriptInterface(this, "privacy");
            // The same instance is exposed under two names, so exec, dismiss and exitApp are
            // reachable through either object in page scripts.
            mWebView.addJavascriptInterface(this, "hsbridge");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no history, for example on the first page, there is nothing to go back to, so the
        // back button is hidden.
        if (mWebView == null || !mWebView.canGoBack()) {
            this.getHeader().getBackBtn().setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackButtonClicked(View v) {
        if (mWebView != null && mWebView.canGoBack()) {
            // Visibility is recomputed after goBack, because the step may have emptied the
            // history; with no history the click does nothing.
            mWebView.goBack();
            if(this.getHeader() != null) {
                if (mWebView.canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        }
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String paramContent){
        return null;
    }

    @JavascriptInterface
    public void dismiss(String params) {
        // Acceptance is persisted and the privacy-page flag cleared right away, before the delayed
        // close.
        SharedPreferencesManager.setPreferenceValue("privacyFlag", true);
        AppConfig.setPrivacyPage(false);
        //延时关闭页面
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // JavascriptInterface methods are called on a WebView background thread, so
                // activity work is posted to the main looper after 10 ms. The activity is checked
                // again because the fragment may be detached by then.
                if(getActivity() != null){
                    getActivity().setResult(110);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        }, 10);
    }

    @JavascriptInterface
    public void exitApp(String params) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null){
                    // Unlike dismiss, the flag is cleared only inside the posted task, and only
                    // while an activity is still attached; no acceptance is stored.
                    AppConfig.setPrivacyPage(false);
                    getActivity().setResult(99);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        }, 10);
    }
}
