/*
 * Implements native handlers that JavaScript pages call: opening a URL in a system app, starting
 * an app preview, changing the current activity's soft-keyboard mode, subscribing to incoming
 * scheme URLs, and pushing a new container page. Each handler validates its JSONObject argument
 * and acts on the activity or page that HybridCore's page manager reports as current. It then
 * reports back through the IPluginCallback stored by setPluginCallback. Codes are 10001 for a
 * missing parameter, 10002 for a bad value and 10004 for an internal failure, so setPluginCallback
 * has to run before any handler.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.update.H5OfflinePackManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemJSAPI {
    /**
     * Receives every success and failure report from this instance's handlers; whichever callback
     * was set last gets them all.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * 打开外部URL，根据URL的scheme类型，替换成对应的系统组件打开
     * {url:url}
     */
    public void openURL(JSONObject jsonObject) {
        // Checks run in order (missing key 10001, empty value 10002, no current activity or no
        // matching app 10004), and only the first failure is reported.
        try {
            if (!jsonObject.has("url")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
                }
            } else {
                String url = jsonObject.getString("url");
                if (TextUtils.isEmpty(url)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不能为空");
                    }
                } else {
                    // ACTION_VIEW lets the system choose an app from the URI's scheme, e.g. an
                    // http or https URL goes to a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

                    // Resolving the intent first keeps startActivity from throwing
                    // ActivityNotFoundException when no app handles the scheme. That case and a
                    // missing activity both become 10004.
                    if(activity != null && isIntentAvailable(activity,intent))
                    {
                        activity.startActivity(intent);
                        // A null payload reports success with no data.
                        JSONObject backJson = null;

                        mPluginCallback.sendSuccessInfoJavascript(backJson);
                    } else if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:无法打开[url]");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from startActivity, is reported as 10004 with the
            // exception's message.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, which limits
     * results to activities declaring CATEGORY_DEFAULT, the ones an implicit startActivity can
     * launch.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() > 0)
        {
            return true;
        }
        else {
            return false;
        }
    }

    public void appPreview(JSONObject jsonObject){
        // Calls the static startAppPreview(JSONObject, IPluginCallback) by reflection, so this
        // class loads even when the preview class is absent. The preview method gets this
        // instance's callback and does its own reporting.
        try{
            //使用反射来代码实现
            Class applicationManagerClass = Class.forName("com.wellebex.lightview.apppreview.AppPreviewManager");
            Method method = applicationManagerClass.getMethod("startAppPreview",JSONObject.class,IPluginCallback.class);
            // The receiver is null because the target method is static.
            method.invoke(null,jsonObject,mPluginCallback);

        }
        catch(ClassNotFoundException e)
        {
            // A missing preview class gets its own 10004 message; any other reflection or
            // invocation failure reports the exception message.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:请加载LightIn组件才能进行appPreview");
            }
            e.printStackTrace();
        }
        catch(Exception e)
        {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public void setSoftInputMode(JSONObject jsonObject) {
        // Maps "resize", "pan" and "nothing" to the matching WindowManager adjust flag on the
        // current activity's window. Matching is case-sensitive, so "Resize" falls through to the
        // 10002 branch.
        try {
            if (!jsonObject.has("mode")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[mode]");
                }
            } else {
                String mode = jsonObject.getString("mode");
                if (TextUtils.isEmpty(mode)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[mode]不能为空");
                    }
                } else {
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    if (activity == null) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
                        }
                    } else {
                        if (mode.equals("resize")) {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        } else if (mode.equals("pan")) {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        } else if (mode.equals("nothing")) {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[mode]参数解析失败，不支持配置项" + mode);
                            }
                            // Returning here skips the success report below, so an unsupported
                            // mode produces exactly one failure.
                            return;
                        }

                        JSONObject backJson = null;
                        mPluginCallback.sendSuccessInfoJavascript(backJson);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * Static, so all instances share one listener object that is created at most once, and every
     * registration hands SchemeUtils that same object.
     */
    private static ISchemeCallBack mSchemeCallBack = null;

    /**
     * 注册scheme事件监听，收到scheme时回调给当前页面
     */
    public void addSchemeListener(JSONObject jsonObject) {
        // Lazily builds the shared listener, registers it with SchemeUtils on every call (even
        // when it already exists), then reports success with the true flag that the later
        // scheme-event deliveries also use.
        if (mSchemeCallBack == null) {
            mSchemeCallBack = new ISchemeCallBack() {
                @Override
                public void onResult(String url, JSONObject extras) {
                    // Builds {url, extras} and leaves out an empty url or null extras; a
                    // JSONException only loses the key being put.
                    JSONObject obj = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            obj.put("url", url);
                        }
                        if (extras != null) {
                            obj.put("extras", extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //回调给界面，这个回调是常驻的
                    IHybridPage curpage = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
                    IPluginCallback jsCallback = null;
                    // Pages whose class simple name is CommonJsNativeFragment keep callbacks in
                    // another manager reached by reflection. If that class or its methods are
                    // missing, the exception is swallowed, jsCallback stays null and the event is
                    // dropped.
                    if (curpage.getClass().getSimpleName().equals("CommonJsNativeFragment")) {
                        //对jsnative的反射
                        try {
                            Class inviteClass = Class.forName("com.wellebex.jsnative.extend.module.LightJSCallbackManager");
                            Method method = inviteClass.getMethod("getInstance");
                            Object inviteObj = method.invoke(null);
                            method = inviteClass.getMethod("getJSCallback", String.class, String.class);
                            jsCallback = (IPluginCallback) method.invoke(inviteObj, curpage.getPageId(), "addSchemeListener");
                        } catch (Exception e) {//找不到jsnative组件 

                        }
                    } else {
                        // All other pages look up their callback in HSJSCallbackManager by page id
                        // and API name.
                        jsCallback = HSJSCallbackManager.getInstance().getJSCallback(curpage.getPageId(), "addSchemeListener");
                    }

                    if (jsCallback != null) {
                        jsCallback.sendSuccessInfoJavascript(obj, true);
                    }
                }
            };
        }

        SchemeUtils.getInstance().addCallBack(mSchemeCallBack);

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
        }
    }


    public void push(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:入参为空!");
            }
            return;
        }
        if (!jsonObject.has("container")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[container]");
            }
            return;
        }

        Object container = jsonObject.opt("container");
        if (container instanceof String) {
            String gmuname = (String) container;

            // pageUrl comes from inputParams.startPage and is "" when inputParams is absent.
            JSONObject inputParams = jsonObject.optJSONObject("inputParams");
            String pageUrl = "";
            if (inputParams != null) {
                pageUrl = inputParams.optString("startPage");
            }
            int targetType;
            Bundle bundle = new Bundle();
            if ("lightweb".equals(gmuname)) {
                String gmupageid = "";
                if (!TextUtils.isEmpty(pageUrl)) {
                    // The page id is the fragment after '#' up to any '?':
                    // "index.html#detail?id=3" gives "detail", and a URL without '#' leaves it
                    // empty.
                    int index = pageUrl.indexOf("#");
                    if (index != -1) {
                        gmupageid = pageUrl.substring(index + 1);
                        index = gmupageid.indexOf("?");
                        if (index != -1) {
                            gmupageid = gmupageid.substring(0, index);
                        }
                    }
                }

                //解析容器中pageid的path路径
                GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig(gmuname, gmupageid, null);

                String configPagePath = "";
                if (gmuConfig != null && gmuConfig.getInputParams() != null) {
                    configPagePath = gmuConfig.getInputParams().optString("startPage");
                    if (!TextUtils.isEmpty(pageUrl)) {
                        // Slashes are removed from both the requested URL and the configured start
                        // page so the contains test below ignores them, e.g. "a/b.html#x" becomes
                        // "ab.html#x".
                        pageUrl = pageUrl.replaceAll("/", "");
                    }
                    if (!TextUtils.isEmpty(configPagePath)) {
                        // For a virtual-host start page, the prefix up to index_ + 17 covers the
                        // 16-character marker plus one following character, capped at the string's
                        // length. That prefix is matched against offline packages.
                        int index_ = configPagePath.indexOf(".vhost.light.com");
                        if (index_ != -1) {
                            String vhostUrl = configPagePath.substring(0, Math.min(index_ + 17, configPagePath.length()));
                            List<Object> results = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(vhostUrl);
                            // When the first result is "useLocal", the second result, taken as a
                            // string, replaces the configured start page before its slashes are
                            // stripped.
                            if (results != null && "useLocal".equalsIgnoreCase((String) results.get(0))) {
                                configPagePath = (String) results.get(1);
                            }
                        }
                        configPagePath = configPagePath.replaceAll("/", "");
                    }
                }

                // Opens by page id only when a page id was parsed and the requested URL contains
                // the configured start page. With no config, configPagePath stays "", contains is
                // always true and the page id alone decides.
                if (pageUrl.contains(configPagePath) && !TextUtils.isEmpty(gmupageid)) {
                    //页面路径匹配且pageid不为空时，按pageid打开
                    targetType = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager()
                            .getCurrentActivity(), gmuname, gmupageid, inputParams, bundle);
                } else {
                    targetType = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager()
                            .getCurrentActivity(), "gmu://" + gmuname, inputParams, bundle);
                }
            } else {
                targetType = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager()
                        .getCurrentActivity(), "gmu://" + gmuname, inputParams, bundle);
            }
            if (targetType == 0) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:跳转失败");
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[container]");
            }
        }
    }
}
