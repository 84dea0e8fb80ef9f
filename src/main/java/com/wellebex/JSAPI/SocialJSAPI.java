/*
 * Lets a JavaScript page share content, log in through a third-party client and ask whether such a
 * client is installed. Every result goes back through the static IPluginCallback that
 * setPluginCallback stores; while it is null, results are dropped and the page hears nothing.
 * share reads its parameters, loads an optional image and maps a local file URL into the
 * external-storage download folder. It then hands off to ShareManager, either directly or by
 * reflection, depending on whether any of five social gmu files exist in the sandbox. login and
 * isAppInstalled build per-platform helper classes through ClassManager and call them
 * reflectively. Any exception is caught and reported as code 10004.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.IShareCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so any instance behaves the same. Every instance, and every callback
 * that fires after a method returns, shares the one static callback.
 */
public class SocialJSAPI {

    /**
     * Each report below checks this for null first, so no report reaches the page until
     * setPluginCallback has supplied a callback.
     */
    private static IPluginCallback mPluginCallback = null;
    /**
     * The share handlers read the field when they fire, not when they are created. A callback set
     * between a share call and its late result therefore receives that result.
     */
    public static void setPluginCallback(IPluginCallback cb){
        mPluginCallback = cb;
    }
    /**
     * Accepted keys are title, content, url, image, type and channel; optString turns a missing
     * key into "". The method reports status 0 once the hand-off is done. Status 1 (success) or 2
     * (failure) comes later from the registered share callback.
     */
    public void share(JSONObject param){
        try{
            Bitmap bitmap = null;
            String title = param.optString("title");
            String desc = param.optString("content");
            String url = param.optString("url");
            String image = param.optString("image");
            String type = param.optString("type");
            String channel = param.optString("channel");
            // Trimming lets a value such as " qq " pass the exact-match channel check further
            // down.
            if( channel != null ){
                channel = channel.trim();
            }
            if(!TextUtils.isEmpty(image)){
                if(image.startsWith("http://") || image.startsWith("https://")){
                    bitmap = ImageTool.getImageFromUrl(image);
                }else if(image.startsWith("base64://")){
                    bitmap = ImageTool.base64ToBitmap(image.substring("base64://".length()));
                }else{
                    bitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), image);
                }
            }
            // This applies only to type "file" when the url does not start with "http", which also
            // covers "https". The url is then treated as a path relative to the download folder.
            // For example, "/docs/a.pdf" becomes "docs/a.pdf" and then "<external
            // storage>/download/docs/a.pdf".
            if ("file".equals(type)&&!url.startsWith("http")){
                if(url.startsWith("/")){
                    url = url.substring(1);
                }
                // A path that leaves the folder, such as "../x", is answered with 10002 and
                // returns before the status 0 report.
                if(!isInsideDownloadFolder(url)){
                    if ( mPluginCallback != null )
                    {
                        mPluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:[url]");
                    }
                    return;
                }
                // Joined as plain text; the share layer receives this absolute path as its url.
                url = Environment.getExternalStorageDirectory().toString()
                        +"/download/"+url;
            }
            // Only the absence of the channel key selects the dialog path. A channel key that is
            // present but empty goes to validation below and is rejected.
            if(!param.has("channel")){
                // When none of the five gmu files exists, ShareManager and IShareCallBack are
                // reached by name through reflection; otherwise they are called directly. Both
                // paths make the same calls in the same order.
                if(!  GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))) {
                    // If the class is not present, ClassNotFoundException falls through to the
                    // outer catch and is reported as 10004.
                    Class<?> clazz = Class.forName( "com.wellebex.share.manager.ShareManager");
                    Class sharecallback = Class.forName( "com.wellebex.share.widget.IShareCallBack");
                    Method getInstanceMethod = clazz.getMethod("getInstance");
                    Object shareManagerInstance = getInstanceMethod.invoke(null);
                    // The lookup must match the exact parameter types. The values are passed as
                    // activity, title, url, content, bitmap and type, so content follows url even
                    // though it is read before url.
                    Method setShareParamsMethod = clazz.getMethod("setShareParams", Context.class, String.class,
                            String.class, String.class, Bitmap.class, String.class);
                    setShareParamsMethod.invoke(shareManagerInstance, HybridCore.getInstance().getPageManager().getCurrentActivity(),
                            title, url,
                            desc, bitmap, type);

                    // In this branch the dialog is shown before the callback is registered (the
                    // user picks a channel later). The channel branch registers the callback before
                    // calling share, so a failure inside share reaches this page.
                    Method showShareDialogMethod = clazz.getMethod("showShareDialog");
                    showShareDialogMethod.invoke(shareManagerInstance);

                    Method setiShareCallBack = clazz.getMethod("setiShareCallBack", sharecallback);

                    // A dynamic proxy implements IShareCallBack without naming the type at compile
                    // time, and every call on it is routed to ShareCallbackProxy.invoke.
                    Object callback = Proxy.newProxyInstance(sharecallback.getClassLoader(),
                            new Class[]{sharecallback}, new ShareCallbackProxy());
                    setiShareCallBack.invoke(shareManagerInstance, callback);
                }else {
                    ShareManager.getInstance().setShareParams(HybridCore.getInstance().getPageManager().getCurrentActivity(),
                            title, url,
                            desc, bitmap, type);
                    ShareManager.getInstance().showShareDialog();
                    // Success sends status 1 and failure sends status 2, both through
                    // sendSuccessInfoJavascript, so the page tells them apart only by the status
                    // value.
                    ShareManager.getInstance().setiShareCallBack(new IShareCallBack() {
                        @Override
                        public void shareSuccess() {
                            try{
                                JSONObject result = new JSONObject();
                                result.put("status", 1);
                                if ( mPluginCallback != null )
                                {
                                    mPluginCallback.sendSuccessInfoJavascript(result);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                    public void shareFailed() {
                        try{
                            JSONObject result = new JSONObject();
                            result.put("status", 2);
                            if ( mPluginCallback != null )
                            {
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
                }
            }else{
                // Accepted channels are dingtalk, weixin_timeline, weibo, qq, weixin and system.
                // The comparison is case-sensitive, so "QQ" is rejected here even though login
                // accepts any case.
                if(TextUtils.isEmpty(channel)
                        ||( (!channel.equals("dingtalk")
                        &&(!channel.equals("weixin_timeline"))&&(!channel.equals("weibo"))
                        &&(!channel.equals("qq"))&&(!channel.equals("weixin"))&&(!channel.equals("system"))))){
                    if ( mPluginCallback != null )
                    {
                        mPluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:[channel]");
                    }
                    return;
                }
                // This is the same five-file sandbox test as the dialog path, and it picks
                // reflection or direct calls in the same way.
                if(!  GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu"))
                        && !GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))) {
                    Class<?> clazz = Class.forName( "com.wellebex.share.manager.ShareManager");
                    Class sharecallback = Class.forName( "com.wellebex.share.widget.IShareCallBack");
                    Method getInstanceMethod = clazz.getMethod("getInstance");
                    Object shareManagerInstance = getInstanceMethod.invoke(null);
                    Method setiShareCallBack = clazz.getMethod("setiShareCallBack", sharecallback);
                    Object callback = Proxy.newProxyInstance(sharecallback.getClassLoader(),
                            new Class[]{sharecallback}, new ShareCallbackProxy());
                    setiShareCallBack.invoke(shareManagerInstance,callback);
                    // share takes the channel first, followed by the same six arguments that
                    // setShareParams takes.
                    Method shareMethod = clazz.getMethod("share",String.class,
                            Context.class, String.class,
                            String.class, String.class, Bitmap.class, String.class);
                    shareMethod.invoke(shareManagerInstance, channel, HybridCore.getInstance().getPageManager().getCurrentActivity(),
                            title, url,
                            desc, bitmap, type);
                }else {
                    // These are the same status 1 and 2 handlers as the dialog path, registered
                    // before share is called.
                    ShareManager.getInstance().setiShareCallBack(new IShareCallBack() {
                        @Override
                        public void shareSuccess() {
                            try{
                                JSONObject result = new JSONObject();
                                result.put("status", 1);
                                if ( mPluginCallback != null )
                                {
                                    mPluginCallback.sendSuccessInfoJavascript(result);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void shareFailed() {
                            try{
                                JSONObject result = new JSONObject();
                                result.put("status", 2);
                                if ( mPluginCallback != null )
                                {
                                    mPluginCallback.sendSuccessInfoJavascript(result);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    ShareManager.getInstance().share(channel,HybridCore.getInstance().getPageManager().getCurrentActivity(),
                            title, url,
                            desc, bitmap, type);}
            }
            // Status 0 only means the request was handed off, and it is sent with a second
            // argument of true. The validation failures above return early, so they never send it.
            JSONObject result = new JSONObject();
            result.put("status", 0);
            if ( mPluginCallback != null )
            {
                mPluginCallback.sendSuccessInfoJavascript(result, true);
            }
        }catch (Exception e){
            if ( mPluginCallback != null )
            {
                mPluginCallback.sendFailInfoJavascript(null, "10004","API内部错误:"+e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * type may be qq, weibo or weixin in any case. On success this method sends nothing itself;
     * the helper's login method receives mPluginCallback and reports the outcome. If the client is
     * missing, only a toast is shown and the page gets no reply.
     */
    public void login(JSONObject param){
        try{
            // A null param or a missing type key is answered with 10001.
            if( (param == null || !param.has("type")) && mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null, "10001","缺少必要的参数:[type]");
                return;
            }else{
                String type = param.optString("type");
                // A type made only of whitespace trims to empty and is answered with 10002.
                if(TextUtils.isEmpty(type.trim()) && mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:[type]不能为空");
                }else if("qq".equalsIgnoreCase(type)){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    //qq authorize
                    if(CheckClientUtil.isQQInstall(activity)){
                        // The helper is built through its constructor that takes an Activity.
                        final Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
                        final Object  qqLogin = clazz.getConstructor(Activity.class).newInstance(activity);
                        // Authorization returns through onActivityResult, so the page activity
                        // forwards each result to the helper's handleOnActivityResult. A current
                        // activity of any other class gets no forwarding.
                        if( activity instanceof PageBaseActivity )
                        {
                            ((PageBaseActivity)activity).setIActivityEvent(new PageBaseActivity.IActivityEvent()
                            {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data)
                                {
                                    try
                                    {
                                        // The method is looked up again for every result.
                                        // Reflection errors here are only printed, because this
                                        // runs outside the outer try and nothing is sent to the
                                        // page.
                                        Method handleOnActivityResult = clazz.getMethod( "handleOnActivityResult", int.class, int.class, Intent.class);
                                        handleOnActivityResult.invoke(qqLogin, requestCode, resultCode, data);
                                    }
                                    catch (NoSuchMethodException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (IllegalAccessException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (InvocationTargetException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                            } );
                        }
                        // The listener is installed before login is invoked, so a result that
                        // arrives quickly still has a handler. This helper takes both the activity
                        // and the callback.
                        Method login = clazz.getMethod( "login", Activity.class, IPluginCallback.class);
                        login.invoke(qqLogin, activity, mPluginCallback);
                    }else{
                        MessageUtils.showToast(activity, "请确认您手机上已安装QQ");
                    }
                }else if("weibo".equalsIgnoreCase(type)){
                    final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    // A null class skips the whole branch, so the page gets no reply for weibo.
                    final Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
                    if( clazz != null ) {
                        final Object weiboLogin = clazz.getConstructor(Activity.class).newInstance(activity);

                        Method isWeiboInstalled = clazz.getMethod("isWeiboInstalled", Activity.class);
                        // The installed check is an instance method, so the helper must be
                        // constructed first. The Object result is cast and unboxed; a non-Boolean
                        // value would throw and be reported as 10004.
                        boolean status = (boolean) isWeiboInstalled.invoke(weiboLogin,activity);
                        //weibo authorize
                        if (status) {
                            if (activity instanceof PageBaseActivity) {
                                ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        try {
                                            Method handleOnActivityResult = clazz.getMethod("handleOnActivityResult", int.class, int.class, Intent.class);
                                            handleOnActivityResult.invoke(weiboLogin, requestCode, resultCode, data);
                                        } catch (NoSuchMethodException e) {
                                            e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        } catch (InvocationTargetException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // The weibo helper's login takes only the callback, with no activity,
                            // unlike the qq and weixin helpers.
                            Method login = clazz.getMethod("login", IPluginCallback.class);
                            login.invoke(weiboLogin, mPluginCallback);
                        } else {
                            MessageUtils.showToast(activity, "请确认您手机上已安装微博");
                        }
                    }
                }else if("weixin".equalsIgnoreCase(type)){
                    // No activity-result forwarding is registered for weixin, unlike the qq and
                    // weibo branches.
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    //weixin authorize
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
                    if( clazz != null ) {
                        Object weiXinLogin = clazz.getConstructor(Activity.class).newInstance(activity);
                        // This check takes no arguments, while the weibo check takes the activity.
                        Method isWXAppInstalled = clazz.getMethod("isWXAppInstalled");
                        boolean status = (boolean) isWXAppInstalled.invoke(weiXinLogin);
                        if (status) {
                            Method login = clazz.getMethod("login", Activity.class, IPluginCallback.class);
                            login.invoke(weiXinLogin, activity, mPluginCallback);
                        } else {
                            MessageUtils.showToast(activity, "请确认您手机上已安装微信");
                        }
                    }
                }else if ( mPluginCallback != null )
                {
                    mPluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:[type]");
                }
            }
        }catch (Exception e){
            if ( mPluginCallback != null )
            {
                mPluginCallback.sendFailInfoJavascript(null, "10004","API内部错误:"+e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Replies with {"status": true|false} through sendSuccessInfoJavascript. qq is checked by
     * scanning installed package names, while weibo and weixin ask their helper classes. A type
     * outside those three gets no reply at all.
     */
    public void isAppInstalled(JSONObject param){
        try{
            if( (param == null || !param.has("type")) && mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null, "10001","缺少必要的参数:[type]");
                return;
            }else{
                String type = param.optString("type");
                if(TextUtils.isEmpty(type.trim()) && mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10002","参数格式不正确:[type]不能为空");
                }else if("qq".equalsIgnoreCase(type)){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    // Flags 0 requests plain package entries. The loop compares each packageName
                    // exactly and returns as soon as the first match has been reported.
                    List<PackageInfo> pinfo=activity.getPackageManager().getInstalledPackages(0);
                    if(pinfo != null){
                        for(int i=0;i<pinfo.size();i++) {
                            if(pinfo.get(i).packageName.equals("com.tencent.mobileqq")) {
                                if ( mPluginCallback != null ){
                                    JSONObject returnData = new JSONObject();
                                    returnData.put("status", true);
                                    mPluginCallback.sendSuccessInfoJavascript(returnData);
                                }
                                return;
                            }
                        }
                    }
                    // This is reached when the list is null or no package matched, and it reports
                    // false.
                    if ( mPluginCallback != null ){
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", false);
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                    }
                }else if("weibo".equalsIgnoreCase(type)){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
                    // A helper instance is created just to ask the install question; the weibo
                    // check also takes the activity.
                    Object weiboLogin = clazz.getConstructor(Activity.class).newInstance(activity);
                    Method isWeiboInstalled = clazz.getMethod("isWeiboInstalled",Activity.class);
                    boolean status = (boolean) isWeiboInstalled.invoke(weiboLogin,activity);
                    if ( mPluginCallback != null ) {
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", status);
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                    }
                }else if("weixin".equalsIgnoreCase(type)){
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
                    // The weixin check is an instance method, so the helper is constructed first
                    // just as for weibo.
                    Object weixinLogin = clazz.getConstructor(Activity.class).newInstance(activity);
                    Method isWXAppInstalled = clazz.getMethod("isWXAppInstalled");
                    boolean status = (boolean) isWXAppInstalled.invoke(weixinLogin);
                    if ( mPluginCallback != null ){
                        JSONObject returnData = new JSONObject();
                        returnData.put("status", status);
                        mPluginCallback.sendSuccessInfoJavascript(returnData);
                    }
                }
            }
        }catch (Exception e){
            if ( mPluginCallback != null )
            {
                mPluginCallback.sendFailInfoJavascript(null, "10004","API内部错误:"+e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and the results are
     * then compared. With a base of /sd/download, "docs/a.pdf" is inside, while "a/../../etc"
     * resolves to /sd/etc and is outside. Canonicalization can throw IOException, which share
     * reports as 10004.
     */
    private static boolean isInsideDownloadFolder(String relativePath) throws IOException {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
        String basePath = downloadDir.getCanonicalPath();
        String targetPath = new File(downloadDir, relativePath).getCanonicalPath();
        // The folder itself is accepted. Adding the separator stops a sibling such as
        // /sd/downloads/x from passing as a prefix match of /sd/download.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Non-static, but it only touches the static callback. Methods are matched by name alone, so
     * the proxied interface's own shareSuccess and shareFailed are handled.
     */
    private class ShareCallbackProxy implements InvocationHandler{

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // This sends the same status 1 payload as the anonymous handler's shareSuccess.
            if("shareSuccess".equals(method.getName())){
                try{
                    JSONObject result = new JSONObject();
                    result.put("status", 1);
                    if ( mPluginCallback != null )
                    {
                        mPluginCallback.sendSuccessInfoJavascript(result);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else if("shareFailed".equals(method.getName())){
                try{
                    JSONObject result = new JSONObject();
                    result.put("status", 2);
                    if ( mPluginCallback != null )
                    {
                        mPluginCallback.sendSuccessInfoJavascript(result);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // Any other method name sends nothing and returns null, as do the two handled ones.
            return null;
        }
    }

}
