package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.Interface.IGMUGlobalJSBridge;
import com.wellebex.gmubase.Interface.IHotfixManager;
import com.wellebex.gmubase.Interface.ILMAUpdateManager;
import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IOnlineUpdateManager;
import com.wellebex.gmubase.Interface.IPreviewUpdateManager;
import com.wellebex.gmubase.Interface.IRpcMananger;
import com.wellebex.gmubase.event.IGMUEvent;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.FullScreenFragmentWrapperActivity;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.h5update.H5ResourceMD5Utils;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.LMAPackManager;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * GMU单例实例，主要用于存储公共数据及参数
 */
public class GmuManager {
    public final static String TAG = "GmuManager";
    /**
     * Created lazily by getInstance and set back to null by destroyGmuManager, so the next
     * getInstance builds a new instance and reruns the constructor's init().
     */
    private static GmuManager mInstance = null;
    /**
     * Cache of service managers keyed by short names such as "offline", "miniapp", "liveup" or
     * "gjsb", filled by the getXxxManager lookups and by setILMAInstance; init() replaces it with
     * an empty map, so every cached or injected manager is dropped whenever init() runs again.
     */
    private HashMap<String, Object> mInterfaces = null;
    /**
     * Static application context assigned by the constructor; loadGmuConfig and the init paths
     * read assets and screen metrics through it.
     */
    private static Context mAppContext = null;
    /**
     * Parsed main.gmu shared by all instances; getMainGmuConfig reparses it when null, and
     * reloadGMUfile, reloadGMU and destroyGmuManager set it to null to force that reparse.
     */
    private static GmuConfig mMainGmuConfig = null;
    private static boolean isBuryingOver = false;
    private static boolean isPreLoadOver = false;
    public static int isAppBacked = -1;
    /**
     * Fragment that createFragmentGMUPage built but did not push onto the page stack, either a
     * preloaded page or one opened with bundle_key_is_page false; it is cleared when a normal page
     * is pushed and read back through getOnlyCreatePage.
     */
    private Fragment mOnlyCreatePage;
    private static String mGmuFilePath = null;  //gmu文件存放的地址
    /**
     * Assets folder that holds the .gmu files; the constructor overrides this default with the
     * "assetspath" value that reloadGMU persists, and falls back to it when that value is empty.
     */
    private static String mGmuAssetsPath = GmuUtils.constructAssetName("gmu");// assets中gmu文件地址

    /**
     * Main config kept by reloadGMUfile when it first moves from the assets files to a sandbox
     * path, so passing null later restores the config from before that first switch.
     */
    private static GmuConfig mMainGmuConfigBack = null;
    private static boolean mIsPermissionSuccess = false;
    /**
     * Becomes true only after the main-thread handler has processed a successful background init;
     * once true, init(InitFinishback) answers with success without redoing the copy work.
     */
    private static boolean mInit = false;
    /**
     * Per-instance guard that stops a second init(InitFinishback) call from starting another
     * worker thread while one is still running; the handler resets it on both success and failure.
     */
    private boolean mIniting = false;
    /**
     * Gate that lets one mini-app open through per second: openGmu clears it and a delayed handler
     * message sets it again after 1000 ms.
     */
    private static boolean mMiniAPPEnable = true;
    /**
     * Optional activity class name used for the "web" template when the page is not hosted in a
     * container; null or empty keeps the template's own class.
     */
    private static String mWebGmuActivityClass = null;
    private static String custom_jsAPI_preFix = null;
    /**
     * Module-to-class registrations for custom JS APIs; init() recreates it empty, so
     * registrations made before a reload are lost.
     */
    private static HashMap<String,String> custom_jsAPI_Map = null;

    // 3DES加密密钥
    static {
        Encrypt3Des.sEncryptKey1 = "KEYPART1";
        Encrypt3Des.sEncryptKey2 = "KEYPART2";
    }

    /**
     * Stored under the same "miniapp" key that getLMAUpdateManager checks first, so an injected
     * instance takes precedence over the reflective lookup; calling init() afterwards discards it
     * again.
     */
    public void setILMAInstance(ILMAUpdateManager ilmAInstance){
        mInterfaces.put("miniapp",ilmAInstance);
    }
    /*
     * 是否预览模式
     */
    private boolean isPreviewMode = false;
    private boolean mAppIsFirstRunning=false;

    /**
     * Key under which setPreviewStatus persists the preview flag inside the "preMode" preferences.
     */
    private final String KEY_PreMode = "isPreMode";

    /**
     * Listeners keyed by int, exposed only through the getter and setter below; nothing else in
     * this class reads or notifies them.
     */
    private SparseArray<IAPPStateListener> APPStateListenerArray=new SparseArray<IAPPStateListener>();

    private Hashtable<String, Object> mGmuCallbackMap;  //临时存储gmu回调的hashtable

    /**
     * Order matters here: template modules are registered and the context, sandbox path and
     * callback map are set before init(), because init() parses main.gmu through loadGmuConfig,
     * which needs mAppContext and mGmuFilePath.
     */
    private GmuManager(Context context) {
        TemplateList.getInstance().registeDefalutModules();
        mAppContext = context;
        mGmuFilePath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
        mGmuCallbackMap=new Hashtable<String, Object>();
        // 获取assets路径，可能会有多个gmu路径供使用，因此需要用户指定。若未指定，使用默认路径gmu
        mGmuAssetsPath = HybridCore.getInstance().getConfig().getStringBySp("assetspath");
        if (TextUtils.isEmpty(mGmuAssetsPath)) {
            mGmuAssetsPath = GmuUtils.constructAssetName("gmu");
        }
        try {
            if (!isBuryingOver) {
                isBuryingOver = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 解析main.gmu并读取gmu文件列表
        init();
    }

    public SparseArray<IAPPStateListener> getAPPStateListenerArray() {
        return APPStateListenerArray;
    }

    public void setAPPStateListenerArray(SparseArray<IAPPStateListener> APPStateListenerArray) {
        this.APPStateListenerArray = APPStateListenerArray;
    }

    /*
    init + 拷贝离线包的工作
   */
    public boolean init(Context context) {
        // Synchronous form of the setup done by init(InitFinishback): it runs on the calling
        // thread, returns true unless any step throws, and reparses main.gmu only when no main
        // config exists yet, whereas the background path always reloads it after copying files.
        try {
            LogUtils.d("splash", "start initGmu!");
            //做系统API数据迁移
            HybridCore.getInstance().dataMigrate();
            // The width is stored as a decimal string, for example 1080 pixels becomes "1080"
            // under "screen_width".
            int w_screen = mAppContext.getResources().getDisplayMetrics().widthPixels;
            AppConfig.setConfig("screen_width", w_screen + "");

            LightRequestHelper.getInstance();
            // When no offline update module is found, getOfflineUpdateManager returns null and the
            // assets copy below is the only source of business files.
            if (getOfflineUpdateManager() != null && getOfflineUpdateManager().checkOfflinePack()) { // 若存在离线包但未被解压，则先解压离线包zip
                if (!getOfflineUpdateManager().unzip()) { // 若离线包解压失败，则拷贝assets/app.zip下的本地业务
                    GmuUtils.copyFilesFromAssets();
                }
            } else { // 若不存在离线包，则拷贝assets/app.zip下的本地业务
                GmuUtils.copyFilesFromAssets();
            }
            // unzipStream runs whichever branch above was taken, including after a fallback copy
            // from assets.
            if (getOfflineUpdateManager() != null) {
                getOfflineUpdateManager().unzipStream();
            }

            //拷贝3w的逻辑
            H5ResourceUpdateSessionManager.getInstance(); // 获取服务组件内的session数据管理类
            H5ResourceUpdateSessionManager.copyTo3w(); // 按目录拷贝三方资源文件和控件到3w
            // 解析root的gmu.json文件
            if (mMainGmuConfig == null) {
                init();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setLightResourcePath(String lightResPath) {
        // Only one trailing slash is stripped, and empty or null input leaves the stored path
        // untouched; "/res/" becomes "/res", while "/res//" becomes "/res/" because the cut is at
        // the last slash.
        if (!TextUtils.isEmpty(lightResPath)) {
            if (lightResPath.endsWith("/")) {
                lightResPath = lightResPath.substring(0, lightResPath.lastIndexOf("/"));
            }
            AppConfig.QII_LIGHT_RESOURCE_PATH = lightResPath;
        }
    }

    public static String getLightResourcePath() {
        return AppConfig.QII_LIGHT_RESOURCE_PATH;
    }

    public static void setLightSandboxPath(String lightSandBoxPath) {
        // The sandbox path is normalized to end in "/", so "/data/light" becomes "/data/light/",
        // which matters because loadGmuConfig and getGMUIconDirectory append "gmu/..." with no
        // separator. mGmuFilePath is copied from AppConfig only in the constructor, so an instance
        // that already exists keeps its earlier path.
        if (!TextUtils.isEmpty(lightSandBoxPath)) {
            if (!lightSandBoxPath.endsWith("/")) {
                lightSandBoxPath = lightSandBoxPath + "/";
            }
            AppConfig.resetPathUrl(lightSandBoxPath);
        }
    }

    public static String getLightSandboxPath() {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    }

    public static void setLicensePath(String licensePrefix) {
        // An empty or null prefix is ignored, leaving the previous license path in place.
        if (!TextUtils.isEmpty(licensePrefix)) {
            LightRequestHelper.setLicensePath(licensePrefix);
        }
    }

    public static String getLicensePath() {
        return LightRequestHelper.getInstance().getLicensePath();
    }

    public static void setServiceUDID(String appUuid) {
        // The UUID is set on the request helper first, so it is applied even when the log
        // collector below is absent and the reflective call fails.
        LightRequestHelper.getInstance().setDeviceUUID(appUuid); // 设置全局uuid标识
        Map<String, String> UDIDMap = new HashMap<String, String>(); // 设置log收集的自定义字段
        UDIDMap.put("UDID", appUuid);
        try {
            // getMethod matches parameter types exactly, so the collector must declare a static
            // setMap taking HashMap; any lookup or invoke failure is only logged and never reaches
            // the caller.
            Class<?> clazz = Class.forName("com.wellebex.logcollector.LogCollector"); // 反射logCollector的Class
            Class[] paramTypes = new Class[] { HashMap.class };
            Method setMapMethod = clazz.getMethod("setMap", paramTypes); // 反射logCollector的setMap方法
            Object[] args = new Object[] { UDIDMap };
            setMapMethod.invoke(null, args); // 执行logCollector的setMap方法，保存UDID
        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: InvocationTargetException");
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }
    }

    public static void setServiceAppVersion(String appVersion) {
        AppConfig.setServiceAppVersion(appVersion);
    }

    public static void disableDiffService(boolean isDisabled) {
        H5OfflinePackManager.disableDiffService(isDisabled);
    }

    public static boolean isDisableDiffService() {
        return H5OfflinePackManager.isDisableDiffService();
    }

    /**
     * GMU初始化完成回调接口
     */
    public interface InitFinishback {
        /**
         * 初始化结果回调
         * @param success 完成结果，成功为true，失败为false
         */
        void initResult(boolean success);
    };

    // 初始化完成返回消息
    private static final int MSG_INIT_SUCCESS = 1;
    private static final int MSG_INIT_FAIL = 2;
    /**
     * Posted with a 1000 ms delay by openGmu to reopen the mini-app gate; codes 1 and 2 carry the
     * background init result.
     */
    private static final int MSG_MINIAPP_ENABLE = 3;
    // 初始化结果返回
    private static InitFinishback initCallback;

    /**
     * Bound to the main looper so initResult callbacks always run on the UI thread; it holds the
     * manager weakly, and if the manager has been collected the message is dropped without calling
     * the callback or touching the flags.
     */
    static class InitHandler extends Handler {
        WeakReference<GmuManager> mWeakReference;
        private InitHandler(GmuManager manager){
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<GmuManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            GmuManager manager = mWeakReference.get();
            if(manager!=null){
                switch (msg.what) {
                    case MSG_INIT_SUCCESS:
                        // 初始化成功后的回调
                        if (initCallback != null) {
                            // initCallback is static and is replaced on every init(InitFinishback)
                            // call, so only the most recent caller is notified; it is cleared
                            // afterwards so a finished callback is not kept alive.
                            initCallback.initResult(true);
                        }
                        // mInit is set after the callback runs, so code inside initResult still
                        // sees the not-yet-initialized state.
                        mInit = true;
                        manager.mIniting = false;
                        initCallback = null;
                        LogUtils.d("HSLight", "gmu init success!");
                        break;
                    case MSG_INIT_FAIL:
                        // 初始化失败后的回调
                        if (initCallback != null) {
                            initCallback.initResult(false);
                        }
                        // mInit stays false after a failure, so a later init(InitFinishback) call
                        // starts the whole background sequence again.
                        initCallback=null;
                        manager.mIniting = false;
                        LogUtils.e("HSLight", "gmu init failed!");
                        break;
                    case MSG_MINIAPP_ENABLE:
                        mMiniAPPEnable = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One handler per instance; it must exist before init(InitFinishback) posts results, which
     * field initialization guarantees.
     */
    private final InitHandler mHandler = new InitHandler(this);

    /**
     * 初始化GMU
     *
     * @param callback 初始化完成回调接口
     */
    public void init(InitFinishback callback) {
        // The callback is stored before branching so that all three cases report to it: already
        // initialized posts success at once, an init in progress only swaps the callback, and
        // otherwise a worker thread is started.
        initCallback = callback;
        if (mInit) {
            // Success is posted through the handler instead of called directly, so the callback
            // still runs on the main thread and only after this method has returned.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_INIT_SUCCESS;
            mHandler.sendMessage(msg);
        } else if (!mIniting) {
            // Set before the thread starts so that a second call arriving while the work runs only
            // replaces the callback instead of starting a parallel copy.
            mIniting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.d("splash", "start initGmu!");
                        HybridCore.getInstance().dataMigrate();
                        int w_screen = mAppContext.getResources().getDisplayMetrics().widthPixels;
                        AppConfig.setConfig("screen_width", w_screen + "");
                        // Same offline-pack decision as the synchronous init: a pending pack is
                        // unzipped, a failed unzip or a missing pack falls back to copying the
                        // bundled assets.
                        if (getOfflineUpdateManager() != null && getOfflineUpdateManager().checkOfflinePack()) { // 若存在离线包但未被解压，则先解压离线包zip
                            if (!getOfflineUpdateManager().unzip()) { // 若离线包解压失败，则拷贝assets/app.zip下的本地业务
                                GmuUtils.copyFilesFromAssets();
                            }
                        } else { // 若不存在离线包，则拷贝assets/app.zip下的本地业务
                            GmuUtils.copyFilesFromAssets();
                        }
                        if (getOfflineUpdateManager() != null) {
                            getOfflineUpdateManager().unzipStream();
                        }
                        H5ResourceUpdateSessionManager.copyTo3w(); // 按目录拷贝三方资源文件和控件到3w
                        // 解析root的gmu.json文件
                        // main.gmu and the gmu file list are read again once the files are in
                        // place, so the sandbox copy wins over the assets copy the constructor found.
                        reloadOfflineGmu();

                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_INIT_SUCCESS;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_INIT_FAIL;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void prepareWebView() {
        try {
            // The factory is created with its no-argument constructor and prepare is called with
            // the HybridCore context; the method is looked up with an Application parameter, so a
            // missing module or method is only logged.
            Class<?> clazz = Class.forName("com.wellebex.gmubase.widget.WebViewContainerFactory"); // 反射WebViewContainerFactory的Class
                Object factory = clazz.newInstance();
                Class[] paramTypes = new Class[] { Application.class };
                Method prepareMethod = clazz.getMethod("prepare", paramTypes);
                Object[] args = new Object[] { HybridCore.getInstance().getContext() };
                prepareMethod.invoke(factory, args);
        } catch(ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static GmuManager getInstance() {
        // Lazy creation from the HybridCore context; when the application implements
        // SingletonManagerApplication the new instance is also registered there.
        if (mInstance==null) {
            HybridCore app = HybridCore.getInstance();
            mInstance = new GmuManager(app.getContext());
            if (mInstance == null) {
                throw new NullPointerException("Error: GmuManager is null, perhaps it be released because GC!");
            }
            if (app.getContext() instanceof SingletonManagerApplication) {
                ((SingletonManagerApplication)app.getContext()).addSingleton(mInstance);
            }
        }
        return mInstance;
    }
    public boolean isAppFirstRunning(){
        return mAppIsFirstRunning;
    }
    public Context getContext() {
        return mAppContext;
    }

    public void init() {
        // For "main", parseGmuConfig substitutes an empty object when the file is missing, so
        // mMainGmuConfig is non-null unless parsing throws; style references are resolved only
        // after the assignment, because processStyleReference reads back through getMainGmuConfig.
        mMainGmuConfig = parseGmuConfig("main", null, null);
        if (mMainGmuConfig != null) {
            processStyleReference(mMainGmuConfig.getStyle());
        }
        WebResourceSpaceManager.spaceJudgeForH5ZipWidgetFlag = true;
        isPreLoadOver = true;
        // 读起所有的gmu文件
        if (mAppContext != null) {
            try {
                // The file list is cleared before scanning, so a missing or non-directory sandbox
                // path leaves it null and the login checks in openGmu then find no login.gmu.
                GmuUtils.setGmuFileNamesList(null);
                if (!TextUtils.isEmpty(mGmuFilePath)) {
                    File filepath = new File(mGmuFilePath);
                    if (filepath.exists() && filepath.isDirectory()) {
                        GmuUtils.listGmu(filepath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Recreated at the end of every init(), which discards cached service managers and JS API
        // registrations made earlier; reloadOfflineGmu does the same parsing without this reset.
        mInterfaces = new HashMap<String, Object>();
        custom_jsAPI_Map = new HashMap<String, String>();
    }

    public GmuConfig getMainGmuConfig() {
        // A null main config triggers a full init(), which also resets the service-manager cache
        // and the JS API map.
        if (mMainGmuConfig == null) {
            init();
        }
        return mMainGmuConfig;
    }

    public void setMainGmuConfig(GmuConfig config) {
        mMainGmuConfig = config;
    }

    public JSONObject loadGmuConfig(String gmuName) {
        InputStream fileInput = null;
        try {

//      如果之前未设置本地gmu文件，调用默认方法读取assets下的
            if (mGmuFilePath == null) {
                fileInput =mAppContext.getAssets().open(String.format(mGmuAssetsPath+"/%s.gmu", gmuName));
            } else {
//   否则先在离线包中读取，如果读取不到，再去assets中读取

                if (GmuUtils.fileIsExists(String.format(mGmuFilePath+"gmu/%s.gmu", gmuName))) {
                    FileInputStream fin = new FileInputStream(String.format(mGmuFilePath+"gmu/%s.gmu", gmuName));
                    fileInput = new BufferedInputStream(fin);
                } else {
                    fileInput =mAppContext.getAssets().open(String.format(mGmuAssetsPath+"/%s.gmu", gmuName));
                }
            }

            if (fileInput != null) {
                // Only the first JSON value in the file is read with the streaming parser and then
                // reparsed as an org.json object; a top-level array, invalid JSON or a missing
                // file all end in the catch block and return null.
                JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fileInput));
                JsonElement element= parser.next();
                return new JSONObject(element.toString());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, String.format("in loadGmuConfig,FileNotFoundException  gmu/%s.gmu", gmuName));
        } finally {
            GmuUtils.closeQuietly(fileInput);
        }
        return null;
    }
    public JSONObject loadOriGmuConfig(String gmuName) {
        InputStream fileInput = null;
        try {
            // Reads the bundled assets copy even when a sandbox copy exists; parseGmuConfig uses
            // this path when the extras carry forceOriginalGmu true.
            fileInput =mAppContext.getAssets().open(String.format(mGmuAssetsPath+"/%s.gmu", gmuName));
            if (fileInput != null) {
                JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fileInput));
                JsonElement element= parser.next();
                return new JSONObject(element.toString());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, String.format("in loadOriGmuConfig,FileNotFoundException  "+mGmuAssetsPath+"/%s.gmu", gmuName));
        } finally {
            GmuUtils.closeQuietly(fileInput);
        }
        return null;
    }

    public String getGmuFilePath(){
        return mGmuFilePath;
    }

    /*******
     * 切换gmu文件路径并重新加载
     * @param newFilePath 新的gmu文件路径，为null时恢复之前的配置
     */
    public void reloadGMUfile(String newFilePath) {
        // Passing null restores the state from before the first switch: the path becomes null and
        // the saved main config is reinstated without running init(). A non-null path that differs
        // from the current one clears the main config and runs init() against it; the same path
        // again changes nothing.
        if(newFilePath == null) {
            if (newFilePath != mGmuFilePath) {
                mGmuFilePath = newFilePath;
                mMainGmuConfig = mMainGmuConfigBack;
            }
            return ;
        }

        if (mGmuFilePath == null) {
            mGmuFilePath = newFilePath;
            // The backup is taken only when moving away from the assets files, so a later switch
            // between two sandbox paths keeps the original main config as the one null restores.
            mMainGmuConfigBack = mMainGmuConfig;
            mMainGmuConfig = null;
            init();
        } else {
            if (!mGmuFilePath.equals(newFilePath)) {
                mGmuFilePath = newFilePath;
                mMainGmuConfig = null;
                init();
            }
        }
    }

    /*
    更换读取业务包的assets路径，替换原有gmu配置并重启app
     */
    public boolean reloadGMU(String newBundlePath){

        // Returns false for an empty name, an assets folder with no entries, or an IOException
        // while listing; otherwise it returns true, switching and persisting the folder when it
        // differs from the current one.
        if(!TextUtils.isEmpty(newBundlePath)){
            try {
                //判断路径下是否有文件
                String fileNameList[] = mAppContext.getAssets().list(newBundlePath);
                if (fileNameList != null && fileNameList.length >= 1) {
                    //判断目标路径是否和现有路径一样
                    if(mGmuAssetsPath != newBundlePath){
                        //更换路径
                        mGmuAssetsPath = newBundlePath;
                        //保存assets路径
                        HybridCore.getInstance().getConfig().setStringBySp("assetspath",mGmuAssetsPath);
                        //重新读取main.gmu配置
                        mMainGmuConfig = null;
                        init();
                        // The relaunch and teardown happen only when a current activity exists;
                        // without one the new folder is still active in memory and true is
                        // returned.
                        FragmentActivity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
                        //重启app
                        if(context!=null) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                                    context.getPackageName());
                            // CLEAR_TOP brings the launcher activity back as the top of the
                            // existing stack, and the cached pages are then cleared so no page
                            // built from the old configuration remains.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            HybridCore.getInstance().getPageManager().clearCachePages();
                            HybridCore.getInstance().clearAllPages();
                            // Dropping the singleton makes the next getInstance call rebuild it
                            // from the persisted assets folder.
                            destroyGmuManager();//销毁对象
                        }
                        return true;
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 重启离线GMU
     * @return 离线gmu文件存在时返回true
     */
    public boolean restartOfflineGMU() {
        // Returns true whenever the sandbox path exists, whether or not an activity was available
        // to relaunch; a null sandbox path makes the File constructor throw, which the catch turns
        // into false.
        try {
            boolean result = false;
            File gmuFile = new File(mGmuFilePath);// 获取离线包内加载的gmu文件
            if (gmuFile.exists()) {
                Activity context = HybridCore.getInstance().getCurrentActivity(); // 获取当前的Activity
                if (context != null) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TASK together with NEW_TASK starts the launcher activity in a fresh
                    // task with every old activity removed, and the manager is then dropped so the
                    // relaunch rereads the sandbox files.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    HybridCore.getInstance().getPageManager().clearCachePages();
                    HybridCore.getInstance().clearAllPages();
                    destroyGmuManager();//销毁对象
                }
                result = true;
            }
            return result;
        } catch (Exception ex) {
            return false;
        }
    }

    public void reloadOfflineGmu() {
        // 重新读取main.gmu配置
        mMainGmuConfig = parseGmuConfig("main", null, null);
        if (mMainGmuConfig != null) {
            processStyleReference(mMainGmuConfig.getStyle());
        }
        WebResourceSpaceManager.spaceJudgeForH5ZipWidgetFlag = true;
        isPreLoadOver = true;
        // 重新读起所有的gmu文件
        if (mAppContext != null) {
            try {
                GmuUtils.setGmuFileNamesList(null);
                if (!TextUtils.isEmpty(mGmuFilePath)) {
                    File filepath = new File(mGmuFilePath);
                    if (filepath.exists() && filepath.isDirectory()) {
                        GmuUtils.listGmu(filepath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void CopyProperties(JSONObject src,
                               JSONObject dst) throws JSONException {

        // A null source or destination makes the call a no-op rather than an error.
        if (src == null || dst == null) {
            return;
        }

        // Deep merge into dst: nested objects are merged key by key, while any other value, arrays
        // included, replaces the destination value. With src {"a":{"x":1},"b":2} and dst
        // {"a":{"y":3},"b":5}, dst becomes {"a":{"x":1,"y":3},"b":2}.
        Iterator<String> it = src.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = src.opt(key);
            if (value != null) {
                if (value instanceof JSONObject) {
                    // A missing destination object is created so the recursion has a target; a
                    // destination value at that key that is not a JSONObject fails the cast with a
                    // ClassCastException that is not caught here.
                    JSONObject p = (JSONObject) dst.opt(key);
                    if (p == null) {
                        p = new JSONObject();
                        dst.put(key, p);
                    }
                    CopyProperties((JSONObject) value, p);
                } else {
                    dst.put(key, value);
                }
            }
        }
    }

    public String getGmuName(String gmuUrl) {
        if (!TextUtils.isEmpty(gmuUrl)) {
            gmuUrl = gmuUrl.trim();
        }
        URI uri = null;
        try {
            uri = URI.create(gmuUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (uri == null) ? "" : uri.getAuthority();
    }

    public JSONObject parseGmuUrl(String gmuUrl) {
        // Leading and trailing spaces are trimmed first, because URI.create rejects a space.
        if (!TextUtils.isEmpty(gmuUrl)) {
            gmuUrl = gmuUrl.trim();
        }
        URI uri = null;
        try {
            uri = URI.create(gmuUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject gmuProtocol = null;
        // A string that cannot be parsed as a URI yields null, which openGmu reports as -10.
        if (uri == null) {
            gmuProtocol = null;
        } else {
            gmuProtocol = new JSONObject();
            try {
                // Any string starting with "http", https included, opens the generic "web"
                // template with the whole URL as startPage.
                if (gmuUrl!=null&&gmuUrl.startsWith("http")) {
                    gmuProtocol.put("template", "web");
                    gmuProtocol.put("pageid", "web");
                    JSONObject params=new JSONObject();
                    params.put("startPage", gmuUrl);
                    gmuProtocol.put("args", params);
                } else {
                    String gmuName = uri.getAuthority();
                    String gmuPageId = uri.getFragment();
                    if (gmuPageId == null || TextUtils.isEmpty(gmuPageId)) {
                        gmuPageId = gmuName;
                    }
                    gmuProtocol.put("template", gmuName);
                    gmuProtocol.put("pageid", gmuPageId);

                    String queryString = uri.getRawQuery();
                    if (!TextUtils.isEmpty(queryString)) {
                        String[] arr = queryString.split("&");
                        JSONObject params = new JSONObject();
                        for (String s: arr) {
                            String[] ps = s.split("=");
                            if (ps.length > 1) {
                                // 如果有=，会被处理
                                params.put(ps[0], URLDecoder.decode(ps[1]));
                            } else {
                                // 不存在=时值为空
                                params.put(ps[0], "");
                            }
                        }
                        gmuProtocol.put("args", params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gmuProtocol;
    }

    public String replaceParamsForString(String url) {
        // Tokens have the form (#key), where key holds word characters and dots, for example
        // (#user.id); substring keeps the characters between "(#" and ")".
        Pattern p = Pattern.compile("\\(#[\\w.]*\\)");
        Matcher m = p.matcher(url);

        while (m.find()) {
            String str = m.group();
            String key = str.substring(2, str.length() - 1);
            String value = null;
            // 依次从当前页面输出参数、内存配置、本地配置中取值

            // 1.获取当前页面的输出参数
            Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
            if (currentPage != null && currentPage instanceof IHybridPage) {
                Map<String, String> outputParams = ((IHybridPage)currentPage).outputParams();
                if (outputParams != null && outputParams.containsKey(key)) {
                    value = outputParams.get(key);
                }
            }

            if (value == null) {
                // 2. 获取内存配置
                value = HybridCore.getInstance().readMemoryConfig(key);
            }
            if (value == null) {
                // 3. 获取本地配置
                value = HybridCore.getInstance().readConfig(key);
            }
            if (value != null) {
                try {
                    // Values are URL-encoded because parseGmuUrl later decodes each query value; a
                    // value "a&b" becomes "a%26b" and survives as one parameter instead of
                    // splitting into two.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (value == null) {
                value = "";
            }
            // replace swaps every occurrence of the token at once, so a token repeated in the URL
            // is resolved with one lookup; an unresolved token is removed, leaving an empty value.
            url = url.replace(str, value);
        }
        return url;
    }

    public int openGmu(Context context, String gmuUrl, JSONObject extraParams, Bundle arguments) {
//        先替换(#***)，再去做url解析
        JSONObject templateObj = parseGmuUrl(replaceParamsForString(gmuUrl));
        if (templateObj == null) {
            return -10;
        }

        if (extraParams == null) {
            extraParams = new JSONObject();
        }

        try {
            // URL arguments are merged into the caller's extraParams object in place, and a URL
            // argument overrides an extra parameter with the same key.
            CopyProperties(templateObj.optJSONObject("args"), extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return -9;
        }


        // Opening "main" while reading from assets closes the current page when it is a hybrid
        // page; the context is cast to Activity, so a non-Activity context fails here with a
        // ClassCastException.
        if ("main".equals(templateObj.optString("template")) && mGmuFilePath == null) {
            Activity activity = (Activity) context;
            if (activity instanceof IHybridPage) { // 如果main是由GMUActivity启动的
                activity.finish();
            }

        }


        if (arguments == null) {
            arguments = new Bundle();
        }

        if (!TextUtils.isEmpty(gmuUrl)) {
            arguments.putString("bundle_key_origin_gmu_url", gmuUrl);
        }
// 读取startPage中&后的cache和history参数
        String startPage = extraParams.optString("startPage");
        try {
            String queryString = URI.create(startPage).getRawQuery();
            if (!TextUtils.isEmpty(queryString)) {
                String[] arr = queryString.split("&");
                for (String pair: arr) {
                    String[] ps = pair.split("=");
                    if (ps.length > 1) {
                        if ("cache".equals(ps[0])) {
                            arguments.putBoolean("bundle_key_need_cache", Boolean.valueOf(ps[1]));
                        } else if ("history".equals(ps[0])) {
                            arguments.putBoolean("bundle_key_pop_history", !Boolean.valueOf(ps[1]));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
// 如果有cache和history的控制传入gmuParams，则优先级排在&后；若有多个；则下面的更高
        if (templateObj.has("args")) {
            JSONObject gmuParams = templateObj.optJSONObject("args");
            if (gmuParams != null && gmuParams.has("cache")) {
                Object tmp = gmuParams.opt("cache");
                Boolean result = BaseTool.toBoolean(tmp);
                if (result != null) {
                    arguments.putBoolean("bundle_key_need_cache", result);
                }
            }

            if (gmuParams != null && gmuParams.has("history")) {
                Object tmp = gmuParams.opt("history");
                Boolean result = BaseTool.toBoolean(tmp);
                if (result != null) {
                    arguments.putBoolean("bundle_key_pop_history", !result);
                }
            }
        }
        // An empty pageid is passed through as "" here, and parseGmuConfig then skips per-page
        // merging.
        return openGmu(context, templateObj.optString("template"), templateObj.optString("pageid"), extraParams, arguments);
    }

    public int openGmu(Context context, String gmuUrl) {
        return openGmu(context, gmuUrl, null, null);
    }

    public void applyStyle(GmuConfig src, GmuConfig dest) {
        // Style of src first, then dest on top, so dest wins on conflicts: src
        // {"color":"red","size":12} and dest {"color":"blue"} give {"color":"blue","size":12}.
        if (src == null || dest == null) {
            return;
        }

        try {
            JSONObject style = new JSONObject();
            CopyProperties(src.getStyle(), style);
            CopyProperties(dest.getStyle(), style);
            dest.setValue("style", style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    将main里面的菜单，导航和内容样式做为此次应用的样式
     */
    public void applyMainStyle(GmuConfig dest) {
        // The main style's menu, standard and navigationbar objects are copied whole under the
        // same keys, while the main content style is spread at the top level; dest's own style is
        // merged last and wins. With main content {"bgcolor":"#fff"} and dest {"bgcolor":"#000"},
        // the result has bgcolor "#000" plus the three copied groups.
        if (dest == null) {
            return;
        }

        try {
            GmuConfig mainConfig = getMainGmuConfig();
            JSONObject style = new JSONObject();
            JSONObject menuStyle=new JSONObject();
            JSONObject standardStyle=new JSONObject();
            JSONObject navigationStyle=new JSONObject();

            CopyProperties(mainConfig.getJsonValue("style","menu"), menuStyle);
            CopyProperties(mainConfig.getJsonValue("style","standard"), standardStyle);
            CopyProperties(mainConfig.getJsonValue("style","navigationbar"), navigationStyle);

            style.put("menu",menuStyle);
            style.put("standard",standardStyle);
            style.put("navigationbar",navigationStyle);

            //特殊处理内容style
            CopyProperties(mainConfig.getJsonValue("style","content"), style);
            CopyProperties(dest.getStyle(), style);
            dest.setValue("style", style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    从mainConfig中读去指定key值内容
     */
    private String getMainStandardStyle(String key) {
        // Returns the main style's standard value for the key, or "" when the key, the standard
        // object or the style itself is missing.
        GmuConfig mainConfig = getMainGmuConfig();
        try {
            JSONObject style = mainConfig.getStyle().optJSONObject("standard");
            if (style != null) {
                return style.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
    单独处理style中@xxxx字段
    1.传入gmu的style,判断是否存在@xxx
    2.递归解析完整stly
     */
    private void processStyleReference(JSONObject style) {
        // Walks the object recursively and replaces each string starting with "@" by the matching
        // standard value from main.gmu, so "@themeColor" becomes style.standard.themeColor, or ""
        // when that is absent; replace strips every "@" from the string, not only the first.
        if (style != null) {
            Iterator<String> it = style.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = style.opt(key);
                if (value != null) {
                    if (value instanceof JSONObject) {
                        processStyleReference((JSONObject) value);
                    } else if (value instanceof String) {
                        try {
                            String src = (String) value;
                            if (src.startsWith("@")) {
                                style.put(key, getMainStandardStyle(src.replace("@", "")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public int openGmu(Context context, String gmuName, String pageId, JSONObject extraParams, Bundle arguments) {
        // Return codes: 0 opened or action run, -2 unknown template or class not found, -10 no
        // mini-app key, -11 mini-app throttled or page open failed, -12 redirected to login, -1
        // class is neither a page nor a working action.
        TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate(gmuName);
        if (page == null) {
            return -2;
        }

        // Parsed before the special cases below, so the mini-app and lightweb branches can read
        // its inputParams; this is null for a missing .gmu file unless the name is main, miniapp
        // or miniapp_sub.
        GmuConfig gmuConfig = parseGmuConfig(gmuName, pageId, extraParams);
        // 小程序的打开方式
        if ("miniapp".equals(gmuName) && gmuConfig != null) {
            // A second mini-app open within one second of the last is rejected with -11; the gate
            // is cleared here and reopened by the delayed MSG_MINIAPP_ENABLE message.
            if (!mMiniAPPEnable) {
                return -11;
            }
            mMiniAPPEnable = false;
            mHandler.sendEmptyMessageDelayed(MSG_MINIAPP_ENABLE, 1000);
            try {
                String envVersion = gmuConfig.getInputParams().optString("envVersion");
                String miniappkey = gmuConfig.getInputParams().optString("id");
                if (!TextUtils.isEmpty(miniappkey)) {
                    JSONObject info = LMAPackManager.getInstance().getLMAPackageInfo(miniappkey);
                    // When no local package info exists for the key, the splash page from the
                    // mini-app module is started instead, carrying user, arguments, extras and
                    // page id, and the method returns 0 without opening the template class.
                    if (info == null) {
                        Intent intent = new Intent();
                        Class<?> clazz;
                        try {
                            clazz = Class.forName("com.wellebex.miniapp.LMASplashPage");
                        } catch (ClassNotFoundException e) {
                            return -2;
                        }
                        intent.setClass(context, clazz);
                        intent.putExtra("miniappkey", miniappkey);
                        intent.putExtra("userId", UserManager.getUid());
                        intent.putExtra("userName", UserManager.getNickname());
                        intent.putExtra("arguments", arguments);
                        intent.putExtra("extraParams", extraParams.toString());
                        intent.putExtra("pageId", pageId);
                        context.startActivity(intent);
                        return 0;
                    }
                }
                boolean isMiniPreview = gmuConfig.getInputParams().optBoolean("isMiniPreview");
                if (TextUtils.isEmpty(miniappkey)) {
                    String startpage = gmuConfig.getInputParams().optString("startPage");
                    // 这里会根据startpage的路径设置小程序的key
                    if (startpage.contains(".vhost.light.com")) {
                        miniappkey = H5OfflinePackManager.getInstance().getWidgetId(startpage);
                    } else {
                        String streamPath = GmuUtils.getSandBoxPathNoSlash() + "/stream/";
                        if (startpage.contains(streamPath)) {
                            String subPath = startpage.substring(streamPath.length(), startpage.length());
                            int index = subPath.indexOf("/");
                            if (index > 0) {
                                miniappkey = subPath.substring(0, index);
                            }
                        } else if (startpage.startsWith("http://") || startpage.startsWith("https://")) {
                            String pageKey = startpage;
                            try {
                                URI uri = URI.create(startpage);
                                pageKey = uri.getHost() + uri.getPort()
                                        + uri.getPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            miniappkey = H5ResourceMD5Utils.getInstance().getStringMD5(pageKey);
                        }
                    }
                } else {
                    //miniappkey不为空的情况下，判断是否是预览的跳转
                    //预览包：envVersion = trial/review/release
                    if(!isMiniPreview){
                        String isNeedReload = HybridCore.getInstance().readConfig("isNeedReload");

                        // Preview builds are keyed separately from releases: id "abc" with
                        // envVersion "trial" becomes "trial_abc", the new id is written back into
                        // inputParams, and any running task for that key is finished first.
                        if(envVersion.equals("trial") || envVersion.equals("review") || envVersion.equals("release")){//预览打开
                            //标准设置：trial_$widgetId
                            miniappkey = envVersion + "_" + miniappkey;
                            gmuConfig.getInputParams().put("id",miniappkey);
                            finishLMATask(miniappkey);//关闭之前相同的任务
                        }else{
                            // The stored "isNeedReload" flag forces one restart of the mini-app
                            // task and is then reset to "false", so only the next open after it is
                            // set is affected.
                            if("true".equals(isNeedReload)){
                                finishLMATask(miniappkey);//关闭之前相同的任务
                                HybridCore.getInstance().writeConfig("isNeedReload","false");
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(miniappkey)) {
                    return -10;
                }

                if (arguments == null) {
                    arguments = new Bundle();
                }
                // User id and nickname are filled only when the caller did not supply them, so
                // explicit values are kept.
                if (!arguments.containsKey("lma_user_id")) {
                    arguments.putString("lma_user_id", UserManager.getUid());
                }
                if (!arguments.containsKey("lma_nick_name")) {
                    arguments.putString("lma_nick_name", UserManager.getNickname());
                }

                arguments.putString("lma_key", miniappkey);
                // The page id is replaced by the mini-app key, so the page stack identifies the
                // mini-app by its key rather than by a page name.
                extraParams.put("pageid", miniappkey);

                // 进入原点模式
                HybridCore.getInstance().enterXUIMode(miniappkey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 预置包的跳转查询
        if ("lightweb".equals(gmuName) && gmuConfig!=null) {
            try {
                String startPage = gmuConfig.getInputParams().optString("startPage");
                // getLMAPresetPageId returns an empty string on failure, so the original pageid
                // stays unless a preset cached page exists for this start page.
                String lmaPageId = getLMAPresetPageId(startPage);
                if(!TextUtils.isEmpty(lmaPageId)){
                    //压入新的pageid
                    extraParams.put("pageid", lmaPageId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String className;
        // The custom web activity is used only for full-screen web pages; a page given a
        // containerId keeps the template's own class so it can be placed in that container.
        if ("web".equals(gmuName) && !TextUtils.isEmpty(mWebGmuActivityClass) && (extraParams == null || !extraParams.has("containerId"))) {
            className = mWebGmuActivityClass;
        } else {
            className = page.getClassname();
        }
        Class<?> clazz;
        // A mini-app with a key in the arguments opens through a splash class chosen for that key,
        // and the jump query, jump data and origin fields are written into that mini-app's cached
        // config on every open.
        if ("miniapp".equals(gmuName) &&
                HybridCore.getInstance().getMiniAppPageManagers() != null &&
                arguments != null && arguments.containsKey("lma_key")) {
            String newkey = arguments.getString("lma_key");
            className = MiniAppInfo.generateSplashClassName(context, newkey, extraParams);

            JSONObject query = extraParams.optJSONObject("lmajumpquery");
            JSONObject data = extraParams.optJSONObject("lmajumpdata");
            JSONObject config =  MiniAppInfo.getConfig(newkey);

            try {
                if (query != null) {
                    config.put("lmajumpquery", query);
                }
                if (data != null) {
                    config.put("lmajumpdata", data);
                }
                config.put("fromAppId", extraParams.optString("fromAppId"));
                config.put("fromPageComponent", extraParams.optString("fromPageComponent"));

                // 每次传参都进行一次存缓存的动作
                MiniAppInfo.setConfig(newkey, config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return -2;
        }

        // Three cases follow: a parsed config with no config in the arguments needs nothing here;
        // a config already in the arguments gets extraParams merged into its inputParams and is
        // rebuilt; with no config at all, a page or action class may name its own .gmu file
        // through a static getGMUName().
        if (gmuConfig != null && (arguments == null || !arguments.containsKey("bundle_key_gmu_config"))) {} else if (arguments != null && arguments.containsKey("bundle_key_gmu_config")) {
            GmuConfig preGmuConfig = arguments.getParcelable("bundle_key_gmu_config");
            JSONObject gmuConfigJson = preGmuConfig.getRawValue();
            try {
                if (gmuConfigJson.has("inputParams")) {
                    CopyProperties(extraParams, gmuConfigJson.getJSONObject("inputParams"));
                    gmuConfigJson.getJSONObject("inputParams");
                } else {
                    gmuConfigJson.put("inputParams", extraParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            gmuConfig = new GmuConfig(gmuConfigJson);
            arguments.putParcelable("bundle_key_gmu_config", gmuConfig);
        } else if (gmuConfig == null) {
            // getGMUName is invoked with a null receiver, so it has to be static; a class without
            // it keeps gmuConfig null and the fallback below is used.
            if (IHybridPage.class.isAssignableFrom(clazz) || IGMUAction.class.isAssignableFrom(clazz)) {
                try {

                    Method method = clazz.getMethod("getGMUName");
                    Object result =  method.invoke(null);
                    if (result != null && result instanceof String) {
                        gmuConfig = parseGmuConfig((String)result, pageId, extraParams);
                    }
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                    Throwable t = e.getTargetException();
                    t.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }

        // Fallback when no file exists: inputParams are the extras and the style is main's content
        // style, so the page still gets main's look.
        if (gmuConfig == null) {
            JSONObject gmuConfigJson = new JSONObject();
            try {
                gmuConfigJson.put("inputParams", extraParams);
                if (mMainGmuConfig != null) {
                    gmuConfigJson.put("style", mMainGmuConfig.getJsonValue("style", "content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gmuConfig = new GmuConfig(gmuConfigJson);
        }

        // Resolves "@" style references on every path, including a config that came in through the
        // arguments.
        processStyleReference(gmuConfig.getStyle());

        if (arguments == null) {
            arguments = new Bundle();
        }

        JSONObject gmuParams = new JSONObject();
        if (gmuConfig != null) {


            try {
                // 存在login.gmu时，需要登录的页面先跳转到登录页，并携带目标页面信息
                if( getInstance().getMainGmuConfig()!=null && getInstance().getMainGmuConfig().getConfig()!=null &&  GmuUtils.getGmuFileNamesList()!=null && GmuUtils.getGmuFileNamesList().size()>0&& (GmuUtils.getGmuFileNamesList().contains(GmuUtils.getSandBoxFile("gmu/login.gmu")) || GmuUtils.getGmuFileNamesList().contains(GmuUtils.getSandBoxFile("lightIn/App/Resource/gmu/login.gmu"))))                    {
                    // A page whose own config sets requireLogin true is replaced by the login page
                    // while no user is logged in.
                    if(gmuConfig.getConfig()!=null&&gmuConfig.getConfig().has("requireLogin")&&gmuConfig.getConfig().getBoolean("requireLogin")){
                        if(!UserManager.userHasLogin())
                        {
                            // The login page receives the target's name, page id, extras as a JSON
                            // string and the original arguments, and the caller receives -12
                            // instead of the code of the login open.
                            Bundle targetBundle=new Bundle();
                            if(extraParams!=null){
                                targetBundle.putString("targetExtraParams",extraParams.toString());
                            }
                            if(gmuName!=null){
                                targetBundle.putString("targetGmuName",gmuName);
                            }
                            if(pageId!=null){
                                targetBundle.putString("targetPageId",pageId);
                            }
                            if(arguments!=null){
                                targetBundle.putBundle("targetArguments",arguments);
                            }
                            openGmu(context,"login",null,new JSONObject(),targetBundle);
                            return -12;
                        }
                    }
                    // Entries in main's requireLoginGmuArray gate either a whole template or one
                    // page. With ["mine","news#detail"], every page of "mine" is gated and "news"
                    // only for page "detail"; "news#list" is not gated because the entry neither
                    // equals "news" nor contains "news#list".
                    if(getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray") && getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray")!=null && getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length()>0){
                        for(int i=0;i<getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length();i++)
                        {
                            if(getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains(gmuName) && !UserManager.userHasLogin())
                            {
                                if( getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().equals( gmuName)||getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains( gmuName+"#"+pageId)){
                                    Bundle targetBundle=new Bundle();
                                    if(extraParams!=null){
                                        targetBundle.putString("targetExtraParams",extraParams.toString());
                                    }
                                    if(gmuName!=null){
                                        targetBundle.putString("targetGmuName",gmuName);
                                    }
                                    if(pageId!=null){
                                        targetBundle.putString("targetPageId",pageId);
                                    }
                                    if(arguments!=null){
                                        targetBundle.putBundle("targetArguments",arguments);
                                    }
                                    openGmu(context,"login",null,new JSONObject(),targetBundle);
                                    return -12;
                                }
                            } else {
                                // Gates a target whose config has its own requireLoginGmuArray
                                // when the entry appears in the action of the first main menu
                                // item.
                                if(getInstance().getMainGmuConfig().getMainMenus()!=null&&getInstance().getMainGmuConfig().getMainMenus().getJSONObject(0).getString("action").contains( getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString()) && gmuConfig.getConfig()!=null&&gmuConfig.getConfig().has("requireLoginGmuArray") && !UserManager.userHasLogin()){
                                    Bundle targetBundle=new Bundle();
                                    if(extraParams!=null){
                                        targetBundle.putString("targetExtraParams",extraParams.toString());
                                    }
                                    if(gmuName!=null){
                                        targetBundle.putString("targetGmuName",gmuName);
                                    }
                                    if(pageId!=null){
                                        targetBundle.putString("targetPageId",pageId);
                                    }
                                    if(arguments!=null){
                                        targetBundle.putBundle("targetArguments",arguments);
                                    }
                                    openGmu(context,"login",null,new JSONObject(),targetBundle);
                                    return -12;
                                }
                                // Gates a target whose config declares a homepage action when the
                                // entry mentions "homepage".
                                if( getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains("homepage") && gmuConfig.getMainHomepage()!=null&&gmuConfig.getMainHomepage().has("action") && !UserManager.userHasLogin()){
                                    Bundle targetBundle=new Bundle();
                                    if(extraParams!=null){
                                        targetBundle.putString("targetExtraParams",extraParams.toString());
                                    }
                                    if(gmuName!=null){
                                        targetBundle.putString("targetGmuName",gmuName);
                                    }
                                    if(pageId!=null){
                                        targetBundle.putString("targetPageId",pageId);
                                    }
                                    if(arguments!=null){
                                        targetBundle.putBundle("targetArguments",arguments);
                                    }
                                    openGmu(context,"login",null,new JSONObject(),targetBundle);
                                    return -12;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A config already placed in the arguments, such as the rebuilt one above, is not
            // overwritten.
            if (!arguments.containsKey("bundle_key_gmu_config")) {
                arguments.putParcelable("bundle_key_gmu_config", gmuConfig);
            }
            // Flags in the final inputParams have the highest precedence: startPage query, then
            // URL arguments, then these values, so inputParams {"cache":false} wins over
            // "cache=true" in the startPage.
            gmuParams = gmuConfig.getInputParams();

            // 如果有cache和history的控制传入gmuParams,优先级排在&后; 若有多个；则下面的更高
            if (gmuParams != null && gmuParams.has("cache")) {
                Object tmp = gmuParams.opt("cache");
                Boolean result = BaseTool.toBoolean(tmp);
                if (result != null) {
                    arguments.putBoolean("bundle_key_need_cache", result);
                }
            }

            if (gmuParams != null && gmuParams.has("history")) {
                Object tmp = gmuParams.opt("history");
                Boolean result = BaseTool.toBoolean(tmp);
                if (result != null) {
                    arguments.putBoolean("bundle_key_pop_history", !result);
                }
            }
        }
        if (IHybridPage.class.isAssignableFrom(clazz)) {
            openCommonPage(clazz, context, gmuParams, arguments);
        } else {
            if (IGMUAction.class.isAssignableFrom(clazz)) {
                try {
                    // A fresh action object is created with its no-argument constructor on every
                    // open; if creation fails the method falls through to -1.
                    IGMUAction action = (IGMUAction)clazz.newInstance();
                    action.execute(context, gmuParams, arguments);
                    return 0;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        return 0;
    }
    protected int openCommonPage(Class<?> pageClass, Context context, JSONObject jsonObject, Bundle bundle) {
        // When the caller is the home, preview or mini-app splash activity, identified by the
        // context's simple class name, the history flag is dropped, so the later close decision
        // falls back to the page's own cached state.
        boolean result = false;
        String pageclass = context.getClass().getSimpleName();
        if (("GMUActivity".equals(pageclass)) || "PreviewGMUActivity".equals(pageclass) || pageclass.contains("LMASplashActivity")) {
//            如果是首页GMUActivity、预览GMUActivity或小程序启动页，移除history的属性，requestResult不受影响
            if (bundle.containsKey("bundle_key_pop_history")) {
                bundle.remove("bundle_key_pop_history");
            }
        }

//        打开小程序启动页时移除cache属性
        if (pageClass != null && pageClass.getSimpleName().contains("LMASplashActivity")) {
            if (bundle.containsKey("bundle_key_need_cache")) {
                bundle.remove("bundle_key_need_cache");
            }
        }


        if (Fragment.class.isAssignableFrom(pageClass)) {
            result = openFragmentPage((Class<Fragment>)pageClass, context, jsonObject, bundle);
        } else if (Activity.class.isAssignableFrom(pageClass)) {
            result = openActivityPage((Class<Activity>) pageClass, context, jsonObject, bundle);
        }

        // A class that is neither a Fragment nor an Activity leaves result false and yields -11,
        // the same code as a failed open.
        return result ? 0 : -11;
    }

    /**
     * 打开FragmentActivity内部的Fragment页面
     * @param pageClass
     * @param context
     * @param jsonObject
     * @param bundle
     * @return
     */
    protected boolean openFragmentPage(Class<Fragment> pageClass, Context context, JSONObject jsonObject, Bundle bundle) {
        // Defaults when the bundle is silent: the new page is not cached and counts as a page, so
        // it will be pushed and affect the current page.
        if (jsonObject == null) {
            return false;
        }
        boolean isNewPageNeedCached = false;
        boolean isOldPageNeedCached = false;
        boolean isNewPageispage = true;
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // containerId decides placement: 0 opens the fragment full screen in a wrapper activity, 1
        // (the value preLoadGmuPage sets) adds it with a tag but no view container, and any other
        // value is a view id to place it in.
        int containerId = jsonObject.optInt("containerId");
        String pageId = jsonObject.optString("pageid");
        if(bundle.containsKey("bundle_key_need_cache")){
            isNewPageNeedCached=bundle.getBoolean("bundle_key_need_cache");
        }
        if(bundle.containsKey("bundle_key_is_page")){
            isNewPageispage=bundle.getBoolean("bundle_key_is_page");
        }

        // 如果是要打开预设页面，无需移出当前页面
        if(bundle.containsKey("bundle_key_preload")&&bundle.getBoolean("bundle_key_preload")){
            Fragment fragment = createFragmentGMUPage(pageClass, context, jsonObject, bundle);
            if (fragment!=null&&fragment instanceof IHybridPage) {
                ((IHybridPage) fragment).setCached(isNewPageNeedCached);
            }
            HybridCore.getInstance().getPageManager().storePage(fragment, pageId, isNewPageNeedCached);

            // A failed creation returns null, and then nothing is added.
            if (fragment != null && !fragment.isAdded() && isNewPageispage){
                if (containerId == 1 || containerId == 0) {
                    trans.add(fragment, pageId);
                } else {
                    trans.add(containerId, fragment, pageId);
                }
                trans.commitAllowingStateLoss();
            }
            return true;
        }

        // When the new page counts as a page, a cached current fragment is only hidden so its
        // state survives, while an uncached one goes to the detach path; with bundle_key_is_page
        // false the current page is left in place.
        Object curPage = pageManager.getCurrentPage();
        if(curPage!=null&&curPage instanceof Fragment){
            isOldPageNeedCached = pageManager.isCachedPage(curPage);
            if (((IHybridPage) curPage).isPage()) {
                if (isNewPageNeedCached) {
                    HybridCore.getInstance().getPageManager().hidePage(curPage);
                }
                if (!isNewPageispage) {
                } else {
                    if (isOldPageNeedCached) {
                        //使用隐藏的方式，不释放fragment
                        trans.hide((Fragment) curPage);
                    } else {
                        FragmentActivity activity = ((Fragment) curPage).getActivity();
                        if(activity!=null){
                            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                            fragmentTransaction.detach((Fragment) curPage);
                        }
                    }
                }

            }
        }

        if(containerId!=0){
            Fragment fragment = createFragmentGMUPage(pageClass, context, jsonObject, bundle);
            if (fragment!=null&&fragment instanceof IHybridPage) {
                ((IHybridPage) fragment).setCached(isNewPageNeedCached);
                ((IHybridPage) fragment).setPreLoad(false);
            }

            // The choice depends on the old page's cached flag: a cached old page stays in the
            // container and the new one is added on top, otherwise replace removes whatever the
            // container holds.
            if (isOldPageNeedCached) {
                if (!fragment.isAdded()) {
                    trans.add(containerId, fragment, pageId);
                }
                trans.show(fragment);
            } else {
                trans.replace(containerId, fragment, pageId);
                trans.show(fragment);
                trans.attach(fragment);
            }
            trans.commitAllowingStateLoss();
        } else {
            //全屏页面放在单独的activity中处理
            Activity activity = (Activity) context;

            // Only the ad web fragment gets the full-screen wrapper; every other class falls back
            // to FragmentWrapperActivity below, which receives the fragment class name in the
            // bundle.
            Intent intent = new Intent();
            if (pageClass != null && pageClass.getName().equalsIgnoreCase("com.wellebex.ad.fragment.AdWebGmuFragment")) {
                intent.setClass(activity, FullScreenFragmentWrapperActivity.class);
            }
            bundle.putString("bundle_key_fragment_class", pageClass.getName());

            intent.putExtras(bundle);
            // The default wrapper is used only when the AdWebGmuFragment branch set none.
            if (intent.getComponent() == null) {
                intent.setClass(activity, FragmentWrapperActivity.class);
            }
            // The presence of a request code, whatever its value, switches to
            // startActivityForResult with request code 0.
            if (bundle.get("bundle_key_request_result_code") != null) {
                activity.startActivityForResult(intent, 0);
            } else {
                activity.startActivity(intent);
            }

            // 根据缓存和history设置决定是否关闭当前页面
            if (activity instanceof IHybridPage) {
                if (!bundle.containsKey("bundle_key_pop_history")) {
                    if (!((IHybridPage)activity).isCached()) {
                        activity.finish();
                    }
                } else {
                    if (bundle.getBoolean("bundle_key_pop_history")) {
                        activity.finish();
                        HybridCore.getInstance().getPageManager().popPage(curPage);
                    }
                }
            }
        }

        return true;
    }


    /**
     * 打开本地Activity的页面
     * @param pageClass
     * @param context
     * @param jsonObject
     * @param bundle
     * @return
     */
    protected boolean openActivityPage(Class<Activity> pageClass, Context context, JSONObject jsonObject, Bundle bundle) {
        Activity activity = (Activity) context;
        // A missing or finishing activity is treated as success, so the caller gets 0 although
        // nothing was started.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClass(activity, pageClass);
        if (jsonObject != null) {
            bundle.putSerializable("GMU_JSON_OBJECT_PARAM", jsonObject.toString());
        }
        intent.putExtras(bundle);

        // 判断打开的Activity是不是小程序的splashActivity，如果已存在则唤起小程序
        if (pageClass.getSimpleName().contains("LMASplashActivity")) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30); // 获取所有的task info

            String packgeName = context.getPackageName(); // 获取当前包名
            String newminiappkey = bundle.getString("lma_key"); // 获取"lma_key"
            String targetname = pageClass.getName(); // 获取已经存在的页面类的名称
            int taskid = -1; // 目标页面所在task的ID
            List<Integer> infolist = new ArrayList<Integer>();
            for (int i = 0; i < task_info.size(); i++) {
                if (packgeName.equals(task_info.get(i).baseActivity.getPackageName())) {
                    if (task_info.get(i).baseActivity.getShortClassName().contains("LMASplashActivity")) {
                        infolist.add(task_info.get(i).id);
                    }
                    if (task_info.get(i).baseActivity.getShortClassName().equals(targetname) ||
                            task_info.get(i).topActivity.getShortClassName().equals(targetname)) {
                        taskid = task_info.get(i).id;
                    }
                }
            }
            String lastminiappkey = MiniAppInfo.getMiniAppKeyBySplashPage(targetname);
            // The splash class was last used by the same mini-app: a live task is updated and
            // brought to the front without starting anything, a dead one has its leftover pages
            // cleared before a new start; a different mini-app instead reorders the splash list.
            if (newminiappkey.equals(lastminiappkey)) {
                if (taskid > 0) {

                    // 处理跳转路径和lmajumpquery等数据
                    if (jsonObject != null) {
                        JSONObject config = MiniAppInfo.getConfig(newminiappkey);
                        if (config != null) {
                            try {
                                // A jump from another mini-app uses its lmajumpto value directly.
                                // Otherwise the path comes from "path" or from the part of
                                // startPage after "#": "x.html#/pages/detail?id=7&t" gives
                                // lmajumpto "/pages/detail" and lmajumpquery {"id":"7"}, with "t"
                                // dropped for lacking "=" and values left undecoded.
                                if (jsonObject.has("openbyminiapp")) {
                                    config.put("openbyminiapp", jsonObject.optBoolean("openbyminiapp"));
                                    String lmajumptoString = jsonObject.optString("lmajumpto");
                                    config.put("lmajumpto", lmajumptoString);
                                } else {
                                    String path = "";
                                    if (jsonObject != null && jsonObject.has("path") && jsonObject.opt("path") instanceof String) {
                                        path = jsonObject.optString("path");
                                    } else {
                                        String startpagePath = jsonObject.optString("startPage");
                                        if (!TextUtils.isEmpty(startpagePath)) {
                                            int index = startpagePath.indexOf("#");
                                            if (index != -1) {
                                                startpagePath = startpagePath.substring(index + 1);
                                            } else {
                                                startpagePath = "";
                                            }
                                        }
                                        path = startpagePath;
                                    }

                                    //提取路径和query参数
                                    if (!TextUtils.isEmpty(path)) {
                                        URI uri = URI.create(path);
                                        path = uri.getRawPath();
                                        JSONObject query = new JSONObject();
                                        String queryString = uri.getRawQuery();
                                        if (!TextUtils.isEmpty(queryString)) {
                                            String[] arr = queryString.split("&");
                                            for (String s : arr) {
                                                String[] ps = s.split("=");
                                                if (ps.length > 1) {
                                                    query.put(ps[0], ps[1]);
                                                }
                                            }
                                        }
                                        config.put("lmajumpquery", query);
                                    }

                                    config.put("openbyapp", true);
                                    config.put("lmajumpto", path);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MiniAppInfo.setConfig(newminiappkey, config); // 存入当前小程序的配置信息
                        }
                    }

                    // The existing task comes to the front with the home task behind it, and the
                    // mini-app mode entered in openGmu is left again before returning.
                    manager.moveTaskToFront(taskid, ActivityManager.MOVE_TASK_WITH_HOME); // 将小程序的task移到前台

                    activity.overridePendingTransition(ResUtil.getAnimId(context, "hlgb_miniapp_enter"),
                            ResUtil.getAnimId(context, "hlgb_miniapp_hold"));
                    HybridCore.getInstance().exitXUIMode();
                    return true;
                } else {
                    // 清理该小程序残留的页面
                    PageManager pageManager = HybridCore.getInstance().getMiniAppPageManagers().get(newminiappkey);
                    if (pageManager != null && pageManager.getPageCount() > 0) {
                        pageManager.clearAllPages();
                    }
                    String path = "";
                    if (jsonObject != null && jsonObject.has("path") && jsonObject.opt("path") instanceof String) {
                        path = jsonObject.optString("path");
                    } else {
                        String startpagePath = jsonObject.optString("startPage");
                        if (!TextUtils.isEmpty(startpagePath)) {
                            int index = startpagePath.indexOf("#");
                            if (index != -1) {
                                startpagePath = startpagePath.substring(index + 1);
                            } else {
                                startpagePath = "";
                            }
                        }
                        path = startpagePath;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        JSONObject config = MiniAppInfo.getConfig(newminiappkey);
                        if (config != null) {
                            try {
                                JSONObject query = new JSONObject();
                                URI uri = URI.create(path);
                                path = uri.getRawPath();
                                config.put("lmajumpto", path);
                                String queryString = uri.getRawQuery();
                                if (!TextUtils.isEmpty(queryString)) {
                                    String[] arr = queryString.split("&");
                                    for (String s : arr) {
                                        String[] ps = s.split("=");
                                        if (ps.length > 1) {
                                            query.put(ps[0], ps[1]);
                                        }
                                    }
                                }
                                config.put("lmajumpquery", query);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MiniAppInfo.setConfig(newminiappkey, config);
                        }
                    }
                }
            } else {
                //调整小程序管理列表顺序
                MiniAppInfo.updateSplashPageList(targetname, newminiappkey);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 小程序task过多时，结束列表中最后一个小程序task
            if (infolist.size() > 4) {
                int lastTaskId = infolist.get(infolist.size() - 1);
                if (Build.VERSION.SDK_INT >= 21) {
                    for (int i = 0; i < manager.getAppTasks().size(); i++) {
                        if (manager.getAppTasks().get(i).getTaskInfo().id == lastTaskId) {
                            manager.getAppTasks().get(i).finishAndRemoveTask();
                        }
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

            // gmuConfig以字符串形式传递
            GmuConfig gmuConfig = bundle.getParcelable("bundle_key_gmu_config");
            if (gmuConfig != null) {
                bundle.remove("bundle_key_gmu_config");
                bundle.putString("bundle_key_gmu_config", gmuConfig.getRawValue().toString());
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(ResUtil.getAnimId(context, "hlgb_miniapp_enter"),
                    ResUtil.getAnimId(context, "hlgb_miniapp_hold"));

            HybridCore.getInstance().exitXUIMode();
        } else {
            if (bundle.get("bundle_key_request_result_code") != null) {
                activity.startActivityForResult(intent, 0);
            } else {
                activity.startActivity(intent);
            }
            if (activity instanceof IHybridPage) {
                // 根据缓存和history设置决定是否关闭当前页面
                if (!bundle.containsKey("bundle_key_pop_history")) {
                    if (!((IHybridPage)activity).isCached()) {
                        activity.finish();
                    }
                } else {
                    if (bundle.getBoolean("bundle_key_pop_history")) {
                        activity.finish();
                        Object curPage = HybridCore.getInstance().getPageManager().getCurrentPage();
                        HybridCore.getInstance().getPageManager().popPage(curPage);
                    }
                }
            }
        }

        return true;
    }


    /**
     * create GMU Object, 必须运行在UI线程
     * @param pageClass
     * @param context
     * @param jsonObject
     * @param bundle
     * @return
     */
    public Fragment createFragmentGMUPage(Class<Fragment> pageClass, Context context, JSONObject jsonObject, Bundle bundle) {
        // Only containerId 0 skips creation and returns null; with any other id an existing page
        // is reused when it is still shown in that container, otherwise a new instance is created,
        // and the page is then pushed or kept in mOnlyCreatePage.
        boolean isCurPageNeedCached = false;

        PageManager pageManager = HybridCore.getInstance().getPageManager();
        FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        int containerId = jsonObject.optInt("containerId");
        String pageId = jsonObject.optString("pageid");
        if(bundle!=null&& bundle.containsKey("bundle_key_need_cache")){
            isCurPageNeedCached=bundle.getBoolean("bundle_key_need_cache");
        }
        Fragment page = null;
        if (containerId != 0) {
            Object _page = pageManager.pageIsCreated(pageId, pageClass);
            if (_page != null && checkFragment((FragmentActivity)context, containerId, (Fragment)_page)) {
                page = (Fragment) _page;
                // A reused page is pushed again unless bundle_key_is_page is false; the preload
                // flag is not consulted on this path.
                if(bundle.containsKey("bundle_key_is_page"))
                {
                    if ( bundle.getBoolean("bundle_key_is_page")) {
                        pageManager.pushPage(page, pageId, isCurPageNeedCached);
                    }else{
                        mOnlyCreatePage = page;
                    }
                }else{
                    pageManager.pushPage(page, pageId, isCurPageNeedCached);
                }


            } else {
                // A fragment with the same tag that sits in another container or has no view is
                // removed from both the page stack and the activity so a new instance can take its
                // tag.
                page = fragmentManager.findFragmentByTag(pageId);
                // 判断这个Fragment能不能用，如果不能用要移除掉
                if (page != null) {
                    if (!checkFragment((FragmentActivity)context, containerId, page)) {
                        HybridCore.getInstance().getPageManager().removePage(page); // 假如这个tag的fragment在栈里，则将其剔除
                        FragmentTransaction trans = fragmentManager.beginTransaction();
                        if (page.isAdded()) {
                            trans.remove(page);
                            trans.detach(page);
                            trans.commitAllowingStateLoss();
                        }
                        page = null;
                    }
                }
                if (page == null) {
                    try {
                        page = pageClass.newInstance();
                        if (page == null) {
                            return null;
                        }

                        // The input parameters are stored as a JSON string in the bundle that
                        // becomes the fragment's arguments, so the caller's bundle gains this key
                        // too.
                        bundle.putSerializable("bundle_key_gmu_input_params", jsonObject.toString());
                        page.setArguments(bundle);
                        if (page instanceof IHybridPage) {
                            ((IHybridPage)page).setPageId(pageId);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // Preloaded pages and pages marked bundle_key_is_page false are not pushed and are
                // kept in mOnlyCreatePage; a normal page is pushed and clears that field.
                if(bundle.containsKey("bundle_key_preload")&&bundle.getBoolean("bundle_key_preload")){
                    mOnlyCreatePage = page;
                    //预加载的页面不入栈
                }else if(bundle.containsKey("bundle_key_is_page")){
                    if ( bundle.getBoolean("bundle_key_is_page")) {
                        mOnlyCreatePage = null;
                        pageManager.pushPage(page, pageId, isCurPageNeedCached);
                    }else{
                        mOnlyCreatePage = page;
                    }
                }else{
                    mOnlyCreatePage = null;
                    pageManager.pushPage(page, pageId, isCurPageNeedCached);
                }
            }
        }

        return page;
    }

    /**
     * 确认这个containerId中包含的fragment就是现在这个fragment
     * @param activity
     * @param containerid
     * @param fragment
     * @return
     */
    private boolean checkFragment(FragmentActivity activity, int containerid, Fragment fragment) {
        // A fragment passes when it is not yet bound to any id or bound to this container, has a
        // view, and that view's parent, if any, is the container; a fragment without a view fails,
        // so a page that was created but never displayed is not reused. A null fragment passes.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragment != null) {
            if (fragment.getId() != 0 && fragment.getId() != containerid) {
                return false;
            }

            View fragview = fragment.getView();
            if (fragview == null) {
                return false;
            }
            ViewGroup fragparent = (ViewGroup) fragview.getParent();
            if (fragparent != null) {
                int fragparentid = fragparent.getId();
                if (fragparentid != containerid) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * use for preLoad fragment for MA
     * @return
     */
    public Fragment getOnlyCreatePage()
    {
        return mOnlyCreatePage;
    }

    public Bundle getGmuBundle(String gmuUrl) {
        // Describes a URL without opening it: raw URL, template name, class name when a template
        // matches, and the parsed config; an unparseable URL makes parseGmuUrl return null and
        // optString then throws.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_gmu_url", gmuUrl);

        JSONObject gmu = parseGmuUrl(gmuUrl);
        String tpl = gmu.optString("template");
        String pageId = gmu.optString("pageid");

        TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate(pageId);
        if (page != null) {
            bundle.putString("bundle_key_gmu_class", page.getClassname());
        }
        bundle.putString("bundle_key_gmu_name", tpl);
        GmuConfig gmuConfig = parseGmuConfig(gmuUrl);
        if (gmuConfig != null) {
            bundle.putParcelable("bundle_key_gmu_config", gmuConfig);
        }

        return bundle;
    }


    /**
     * Returns the live page instance for the template's class when the page manager has one and it
     * implements IGMUEvent; every other case, including an empty name or an unknown class, returns
     * null.
     */
    public IGMUEvent getGMUEventInterface(String gmuName) {
        if (gmuName == null || TextUtils.isEmpty(gmuName)) {
            return null;
        }

        PageManager pageManager = HybridCore.getInstance().getPageManager();
        IGMUEvent event = null;
        TemplateItem page = HybridCore.getInstance().getTemplateParser().getTemplate(gmuName);
        if (page == null) {
            return event;
        }

        Class<?> clazz;
        try {
            clazz = Class.forName(page.getClassname());
        } catch (ClassNotFoundException e) {
            return event;
        }

        Object object = pageManager.getPageInstance(clazz);
        if (object == null) {
            return event;
        }
        if (object instanceof IGMUEvent) {
            event = (IGMUEvent)object;
        }
        return event;
    }


    public void setGMUCallback(String gmuName, Object object) {
        // One callback per name: a non-null object replaces the previous one and null removes it;
        // empty names are ignored.
        if (gmuName == null || TextUtils.isEmpty(gmuName)) {
            return;
        }

        if (object == null) {
            mGmuCallbackMap.remove(gmuName);// 销毁callback
        } else {
            mGmuCallbackMap.put(gmuName, object); // 存入callback
        }
    }

    public Object getGMUCallback(String gmuName) {
        if (gmuName == null || TextUtils.isEmpty(gmuName)) {
            return null;
        }
        return  mGmuCallbackMap.get(gmuName);
    }

    /**
     * 解析Gmu,主要用于功能按钮管理
     *
     * @param gmuUrl gmu url
     * @return GmuConfig
     */
    public GmuConfig parseGmuConfig(String gmuUrl) {
        // Parses the URL the same way as openGmu, without token substitution, and returns null
        // when it cannot be parsed.
        JSONObject templateObj = parseGmuUrl(gmuUrl);
        if (templateObj == null) {
            return null;
        }

        return parseGmuConfig(templateObj.optString("template"), templateObj.optString("pageid"), templateObj.optJSONObject("args"));
    }


    public GmuConfig parseGmuConfig(String gmuName, String pageId, JSONObject extra) {
        // forceOriginalGmu in the extras selects the bundled assets copy even when a sandbox copy
        // exists; a value that cannot be read as a boolean is printed and the normal lookup is
        // used.
        boolean isForceOriGmu = false;
        if (extra != null && extra.has("forceOriginalGmu")) {
            try {
                isForceOriGmu = extra.getBoolean("forceOriginalGmu");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject gmuConfig;
        if (isForceOriGmu) {
            gmuConfig = loadOriGmuConfig(gmuName);
        } else {
            gmuConfig = loadGmuConfig(gmuName);
        }
        // Only main, miniapp and miniapp_sub continue with an empty object when the file is
        // missing; any other name returns null so callers can fall back.
        if (gmuConfig == null) { // 小程序和main的gmu文件为空时，创建一个空的JSONObject并继续执行，其余返回null
            if (!"miniapp_sub".equals(gmuName) && !"miniapp".equals(gmuName) && !"main".equals(gmuName)) {
                return null;
            } else {
                gmuConfig = new JSONObject();
            }
        }

        GmuConfig result = null;
        try {
            JSONArray pages = null;
            if (gmuConfig.has("pages")) {
                pages = gmuConfig.getJSONArray("pages"); // 获取pages节点
            }
            // The pages array is removed from the config and each entry whose pageid matches is
            // deep-merged over the top-level keys, in array order, so a later duplicate entry
            // wins. Example: {"config":{"a":1},"pages":[{"pageid":"p2","config":{"b":2}}]} with
            // pageId "p2" becomes {"config":{"a":1,"b":2}}.
            if (pages != null) { // 当gmu文件中包含pages节点时，删除gmuConfig中的pages节点
                gmuConfig.remove("pages");
            }
            // 当pageId不为空时，拷贝pages中的节点值到gmuConfig中
            if (!TextUtils.isEmpty(pageId)) {
                if (pages != null) {
                    int length = pages.length();
                    for (int i = 0;i < length;i++) {
                        JSONObject item = pages.optJSONObject(i);
                        if (item != null && item.opt("pageid") != null) {
                            String id = item.getString("pageid");
                            if (pageId.equals(id)) {
                                CopyProperties(item, gmuConfig);
                            }
                        }
                    }
                }
            }

            // Extras become inputParams when the file has none; otherwise they are deep-merged
            // into the file's inputParams and override matching keys.
            if (extra != null) { // 将extra合并到gmuConfig的inputParams
                JSONObject inputParams = gmuConfig.optJSONObject("inputParams");
                if (inputParams == null) {
                    gmuConfig.put("inputParams", extra);
                } else {
                    CopyProperties(extra, inputParams);
                }
            }
            result = new GmuConfig(gmuConfig);
            // Main is excluded from the style merge because applyMainStyle reads main through
            // getMainGmuConfig; while main itself is being parsed that config is still null, and
            // the call would start init() and parse main again without end.
            if (!"main".equals(gmuName)) {
                applyMainStyle(result);//合并main.gmu的样式
                processStyleReference(gmuConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据Icon的名字查找本地gmu文件包里的icon路径
     * @param iconName
     * @return
     */
    public String getGMUIconDirectory(String iconName) {
        String iconPath = "";
        if(mGmuFilePath != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                File file = new File(mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName));
                if (file.exists()) {
                    iconPath = mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName);
                } else {
                    iconPath = mGmuFilePath + String.format("gmu/gmu_icon/%s.png", iconName); // 使用离线业务地址加载图片
                }
            } else {
                File filepath = new File(AppConfig.QII_LOCAL_GMU_PATH);
                if (filepath.exists()) {
                    File file = new File(mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName));
                    if (file.exists()) {
                        iconPath = mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName);
                    } else {
                        iconPath = mGmuFilePath + String.format("gmu/gmu_icon/%s.png", iconName);
                    }
                } else {
                    iconPath = String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
                }
            }
        } else {
            if (GmuManager.getInstance().getPreviewStatus()) {
                File file = new File(String.format(mGmuAssetsPath + "/gmu_icon/%s@2x.png", iconName));
                if (file.exists()) {
                    iconPath = String.format(mGmuAssetsPath + "/gmu_icon/%s@2x.png", iconName);
                } else {
                    iconPath = String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
                }
            } else {
                iconPath = String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
            }
        }
        return iconPath;
    }


    /**
     * 销毁GmuManager资源，重置初始数据
     */
    public void destroyGmuManager() {
        // 销毁GmuManager对象、销毁主页面config对象、销毁gmu页面回调
        mInstance = null;
        // The static main config is cleared too, so the next instance reparses it; this object's
        // callback map is set to null, so a reference kept to this instance cannot store or read
        // callbacks anymore.
        mMainGmuConfig = null;
        mGmuCallbackMap.clear();
        mGmuCallbackMap = null;
        System.gc();
    }

    public static boolean isAppForeground(Activity activity) {
        boolean res = false;
        if(activity!=null) {
            // True only when a process named exactly as the package has foreground importance;
            // processes with a suffix, such as "package:remote", do not match.
            String packageName = activity.getPackageName();
            ActivityManager am = (ActivityManager)activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list.size() != 0) {
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                        // 当前应用程序处于前台
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    public IOfflineUpdateManager getOfflineUpdateManager() {
        // Returns the cached manager or looks one up once through the class's static getInstance;
        // when the module is missing or the result has the wrong type, null is returned and
        // nothing is cached, so the lookup is repeated on the next call.
        IOfflineUpdateManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("offline")) {
            outInstance = (IOfflineUpdateManager)mInterfaces.get("offline");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.servicegmu.OfflineUpdateManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IOfflineUpdateManager) {
                        outInstance = (IOfflineUpdateManager) result;
                        mInterfaces.put("offline", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IPreviewUpdateManager getPreviewUpdateManager() {
        // Same lookup and caching as the offline manager, under the key "miniapp_preview".
        IPreviewUpdateManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("miniapp_preview")) {
            outInstance = (IPreviewUpdateManager)mInterfaces.get("miniapp_preview");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.mppreview.PreviewUpdateManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IPreviewUpdateManager) {
                        outInstance = (IPreviewUpdateManager) result;
                        mInterfaces.put("miniapp_preview", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }

        return outInstance;
    }
    public ILMAUpdateManager getLMAUpdateManager() {
        // Same lookup under "miniapp"; an instance given to setILMAInstance is found here first
        // and skips the reflective lookup.
        ILMAUpdateManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("miniapp")) {
            outInstance = (ILMAUpdateManager)mInterfaces.get("miniapp");
        } else {
            try {

                String defaultClassName = "com.wellebex.miniapp.offline.LMAUpdateManager";
                Class<?> clazz = Class.forName(defaultClassName);

                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof ILMAUpdateManager) {
                        outInstance = (ILMAUpdateManager) result;
                        mInterfaces.put("miniapp", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }

        return outInstance;
    }
    public ILiveUpdateManager getLiveUpdateManager() {
        // Same lookup and caching under the key "liveup".
        ILiveUpdateManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("liveup")) {
            outInstance = (ILiveUpdateManager)mInterfaces.get("liveup");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.servicegmu.LiveUpdateManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof ILiveUpdateManager) {
                        outInstance = (ILiveUpdateManager) result;
                        mInterfaces.put("liveup", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IRpcMananger getRpcManager() {
        // Same lookup under "mgw_rpc"; initRpcClient below uses the same class through its static
        // initClient.
        IRpcMananger outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("mgw_rpc")) {
            outInstance = (IRpcMananger)mInterfaces.get("mgw_rpc");
        } else {
            try {
                String defaultClassName = "com.wellebex.servicegmu.RpcManager";
                Class<?> clazz = Class.forName(defaultClassName);
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IRpcMananger) {
                        outInstance = (IRpcMananger) result;
                        mInterfaces.put("mgw_rpc", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IOnlineUpdateManager getOnlineUpdateManager() {
        // Same lookup and caching under the key "online".
        IOnlineUpdateManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("online")) {
            outInstance = (IOnlineUpdateManager)mInterfaces.get("online");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.servicegmu.OnlineUpdateManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IOnlineUpdateManager) {
                        outInstance = (IOnlineUpdateManager) result;
                        mInterfaces.put("online", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IHotfixManager getHotfixManager() {
        // Same lookup and caching under the key "hotfix".
        IHotfixManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("hotfix")) {
            outInstance = (IHotfixManager)mInterfaces.get("hotfix");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.hotfixgmu.HotfixManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IHotfixManager) {
                        outInstance = (IHotfixManager) result;
                        mInterfaces.put("hotfix", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IAppLogManager getAppLogManager() {
        // Same lookup and caching under the key "applog".
        IAppLogManager outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("applog")) {
            outInstance = (IAppLogManager)mInterfaces.get("applog");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.servicegmu.AppLogManager");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IAppLogManager) {
                        outInstance = (IAppLogManager) result;
                        mInterfaces.put("applog", outInstance);
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return outInstance;
    }
    public IGMUGlobalJSBridge getGMUGlobalJSBridge() {
        // Unlike the other lookups, the bridge is initialized and registered with null arguments
        // before it is cached, so this setup runs once per cache lifetime and again after init()
        // clears the cache; lookup failures are printed.
        IGMUGlobalJSBridge outInstance = null;
        if (mInterfaces != null && mInterfaces.containsKey("gjsb")) {
            outInstance = (IGMUGlobalJSBridge)mInterfaces.get("gjsb");
        } else {
            try {
                Class<?> clazz = Class.forName("com.wellebex.jscoregmu.GlobalV8JSBridge");
                if (clazz != null) {
                    Method method = clazz.getMethod("getInstance");
                    Object result =  method.invoke(null);
                    if (result instanceof IGMUGlobalJSBridge) {
                        outInstance = (IGMUGlobalJSBridge) result;
                        outInstance.init(null,null);
                        outInstance.register(null,null);
                        mInterfaces.put("gjsb", outInstance);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return outInstance;
    }


    public JSONArray getMainMenus() {

        JSONArray menus = null;
        // Returns null until main.gmu has been parsed, without triggering a parse.
        if (mMainGmuConfig == null) {
            return menus;
        }
        if (mMainGmuConfig != null && mMainGmuConfig.getMainHomepage() != null && mMainGmuConfig.getMainHomepage().has("action")) {
            String action = mMainGmuConfig.getMainHomepage().optString("action");
            // For a menu_tab homepage, the tabs come from the menu_tab.gmu page whose pageid
            // matches the action's fragment, or the page with pageid "homepage" when the action
            // has none; the last matching page wins and a missing file or pages array returns
            // null.
            if (action.contains("menu_tab")) {
                if (getInstance().loadGmuConfig("menu_tab") == null
                        || !getInstance().loadGmuConfig("menu_tab").has("pages")
                        || !getInstance().loadGmuConfig("menu_tab").has("pages")) {

                } else {
                    try {

                        JSONArray pages = getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                        int length = pages.length();
                        JSONObject jsonObject = getInstance().parseGmuUrl(action);
                        String pageid = null;
                        if (jsonObject != null) {
                            if (!TextUtils.isEmpty(jsonObject.optString("pageid", ""))) {
                                pageid = jsonObject.optString("pageid", "");
                            }

                        }
                        if (!TextUtils.isEmpty(pageid)) {
                            for (int i = 0; i < length; i++) {
                                JSONObject item = pages.optJSONObject(i);
                                if (item.getString("pageid").equals(pageid)) {
                                    menus = item.getJSONObject("config").getJSONArray("tab");
                                }
                            }
                        } else {
                            for (int i = 0; i < length; i++) {
                                JSONObject item = pages.optJSONObject(i);
                                if (item.getString("pageid").equals("homepage")) {
                                    menus = item.getJSONObject("config").getJSONArray("tab");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 为兼容style样式，做特殊兼容处理：不做menu.tabs节点，手动构建一个menus数组
                menus = new JSONArray();
                JSONObject menuitem = new JSONObject();
                try {
                    menuitem.put("title", "");
                    menuitem.put("action", action);
                    menus.put(0, menuitem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a homepage action, main's own menus are returned.
            menus = mMainGmuConfig.getMainMenus();
        }
        return menus;
    }


    public void preLoadGmuPage(Context context, String gmuUrl, JSONObject extraParams, Bundle arguments) {
        // The caller's bundle and extras are copied, so adding the preload flag and containerId
        // does not change them.
        Bundle arg = new Bundle();
        JSONObject extra = new JSONObject();

        if (arguments != null) {
            arg = new Bundle(arguments);
        }
        arg.putBoolean("bundle_key_preload", true);

        if (extraParams != null) {
            try {
                extra = new JSONObject(extraParams.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // containerId defaults to 1, which makes openFragmentPage add the preloaded fragment
            // with a tag and no view container; an explicit containerId is kept.
            if (!extra.has("containerId")) {
                extra.put("containerId", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        openGmu(context, gmuUrl, extra, arg);
    }



    /**
     * get gmu version.
     */
    public String getGMUVersion() {
        return ModuleVersion.version;
    }

    /**
     * 设置预览开关
     * @param ispreview 是否为预览模式
     */
    public void setPreviewStatus(boolean ispreview){
        // The flag is persisted under "preMode"/"isPreMode", but getPreviewStatus returns only the
        // in-memory field, which starts false for each new instance.
        isPreviewMode = ispreview;
//      保存到shareperfrence中
        SharedPreferencesManager.setPreferenceValue("preMode", KEY_PreMode, ispreview);
    }

    public boolean getPreviewStatus() {
        return isPreviewMode;
    }

    public static void initService(Activity activity) {
            LightRequestHelper.getInstance().init(activity); // 初始化服务组件
    }
    public static void initJSN(Application application) {
        try {
            // Reflective getInstance() followed by init(Application) on the returned object; a
            // missing module only logs, while an exception thrown inside init arrives as
            // InvocationTargetException and is also only logged.
            Class<?> clazz = Class.forName("com.wellebex.jsnative.JsNativeManager"); // 反射JsNativeManager的Class
            Method instancemethod = clazz.getMethod("getInstance");
            Object JsNativeManager = instancemethod.invoke(null);
            Class[] paramTypes = new Class[] { Application.class };
            Method initMethod = clazz.getMethod("init", paramTypes);
            Object[] args = new Object[] { application };
            initMethod.invoke(JsNativeManager, args);
        } catch(ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        }
    }
    public static boolean initRpcClient(Context context) {
        // Returns true only when the static initClient(Context) call completed; a missing module
        // or any failure inside it returns false.
        try {
            Class<?> clazz = Class.forName("com.wellebex.servicegmu.RpcManager"); // 反射RpcManager的Class
            Class[] paramTypes = new Class[] { Context.class };
            Method initClientMethod = clazz.getMethod("initClient", paramTypes); // 反射RpcManager的initClient方法
            Object[] args = new Object[] { context };
            initClientMethod.invoke(null, args); // 执行RpcManager的initClient方法
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: InvocationTargetException");
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }
        return false;
    }

    public static void initAnaly(Context context) {
        try {
            // Analytics start only when analytics.gmu has a config block with a non-empty app key;
            // the collector is then initialized with fixed options: an interval of 30, channel
            // "DEV", debug off and an empty consume id.
            JSONObject analyticsjsonObject = GmuManager.getInstance().loadGmuConfig("analytics");
            if (analyticsjsonObject != null && analyticsjsonObject.has("config")) {
                String umengAppkey = analyticsjsonObject.getJSONObject("config").optString("UM_Android_AppKey", "");
                if (TextUtils.isEmpty(umengAppkey)) {
                } else {
                    Class<?> clazz = Class.forName("com.wellebex.analyticsumgmu.umeng.service.UBASInformationCollectionImpl");
                    Method instancemethod = clazz.getMethod("getInstance");
                    Object collector = instancemethod.invoke(null);
                    Class[] paramTypes = new Class[]{Context.class, String.class, Map.class};
                    Method initMethod = clazz.getMethod("init", paramTypes[0], paramTypes[1], paramTypes[2]);
                    HashMap<Object, Object> map = new HashMap<>();
                    map.put("intervalTime", 30);
                    map.put("channel", "DEV");
                    map.put("isDebug", false);
                    map.put("consumeId", "");
                    Object[] args = new Object[]{context, umengAppkey, map};
                    initMethod.invoke(collector, args);
                }
            }

        } catch (ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void initUMAnaly() {
        try {
            // analyticsumeng.gmu is tried first and analytics.gmu second; with a non-empty app key
            // only the collector's getInstance is invoked, and any initialization is left to that
            // call.
            JSONObject analyticsjsonObject = GmuManager.getInstance().loadGmuConfig("analyticsumeng");
            if (analyticsjsonObject == null) {//尝试从analytics拿取配置数据
                analyticsjsonObject = GmuManager.getInstance().loadGmuConfig("analytics");
            }
            if (analyticsjsonObject != null && analyticsjsonObject.has("config")) {
                String umengAppkey = analyticsjsonObject.getJSONObject("config").optString("UM_Android_AppKey", "");
                if (TextUtils.isEmpty(umengAppkey)) {//无效配置
                } else {
                    try {
                        Class<?> clazz = Class.forName("com.wellebex.analyticsumgmu.umeng.service.UMengInformationCollectionImpl");//预先初始化
                        Method instancemethod = clazz.getMethod("getInstance");
                        instancemethod.invoke(null);
                    } catch (NoSuchMethodException e) {
                        LogUtils.e("initUMAnaly", ": NoSuchMethodException");
                    } catch (IllegalAccessException e) {
                        LogUtils.e("initUMAnaly", ": IllegalAccessException");
                    } catch (InvocationTargetException e) {
                        Throwable t = e.getCause();
                        t.printStackTrace();
                        LogUtils.e("devtag", "Throwable" + t.toString());
                        LogUtils.e("initUMAnaly", ": InvocationTargetException");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeAndroidPDialog(){
        if (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT != 30) {
            try {
                Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
                aClass.getDeclaredConstructor(String.class).setAccessible(true);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            try {
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*
     *    设置web gmu使用的Activity类
     *     */
    public static void setWebGmuActivityClass(String className) {
        // Null or empty restores the template's own class for the "web" template.
        mWebGmuActivityClass = className;
    }

    public static String getWebGmuActivityClass() {
        return mWebGmuActivityClass;
    }

    public static void prepareLMA(Context context){
        // Does nothing when no instance exists yet, so it never triggers the constructor's
        // configuration parsing.
        if(mInstance!=null){
            try {
                GmuConfig gmucontent = mInstance.parseGmuConfig("gmu://lightweb");
                //取出preload_widgetid
                if(gmucontent!=null && gmucontent.getConfig()!=null && gmucontent.getConfig()!=null && gmucontent.getConfig().has("preload_widgetid")){
                    // Widget ids from lightweb.gmu become a String array; an empty array passes
                    // null, and the static prepare(Context, String[]) is called only when the
                    // preload_widgetid key is present.
                    JSONArray widgets = gmucontent.getConfig().optJSONArray("preload_widgetid");
                    String[] preload_widgetid=null;
                    if(widgets!=null && widgets.length() > 0){
                        preload_widgetid = new String[widgets.length()];
                        for(int i=0;i< widgets.length();i++){
                            preload_widgetid[i] = widgets.optString(i);
                        }
                    }
                    Class<?> clazz = Class.forName("com.wellebex.miniapp.LMAContextFactory"); // 反射LMAContextFactory的Class
                    Class[] paramTypes = new Class[] { Context.class,String[].class };
                    Method prepareMethod = clazz.getMethod("prepare", paramTypes[0],paramTypes[1]);
                    Object[] args = new Object[] { context,preload_widgetid };
                    prepareMethod.invoke(null, args);
                }

            } catch(ClassNotFoundException e) {
                LogUtils.d(GmuManager.class.getName(), "prepareLMA: ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.d(GmuManager.class.getName(), "prepareLMA: NoSuchMethodException");
            } catch (IllegalAccessException e) {
                LogUtils.d(GmuManager.class.getName(), "prepareLMA: IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.d(GmuManager.class.getName(), "prepareLMA: InvocationTargetException");
            } catch (Exception e) {
                if (e != null && e.getMessage() != null) {
                    LogUtils.d(GmuManager.class.getName(), e.getMessage());
                }
            }
        }
    }

    public static String getLMAPresetPageId(String path){
        // Returns "" when the module or method is missing or fails, and whatever the static
        // getPresetCachePageId returns otherwise; the caller treats both "" and null as no preset.
        try {
            Class<?> clazz = Class.forName("com.wellebex.miniapp.LMAContextFactory"); // 反射LMAContextFactory的Class
            Class[] paramTypes = new Class[] { String.class };
            Method getPresetPageIdMethod = clazz.getMethod("getPresetCachePageId", paramTypes[0]);
            Object[] args = new Object[] { path };
            Object id = getPresetPageIdMethod.invoke(null, args);
            return (String)id;
        } catch(ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: InvocationTargetException");
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }
        return "";
    }

    public void registJSAPIPrefix(String prefix){
        custom_jsAPI_preFix = prefix;
    }

    public void registJSAPI(String module,String className){
        // The first registration for a module wins and later ones are ignored; registrations made
        // before the map exists, or before a later init(), are lost.
        if (custom_jsAPI_Map!= null) {
            if (!custom_jsAPI_Map.containsKey(module)) {
                custom_jsAPI_Map.put(module, className);
            }
        }
    }
    public String getJSAPIPrefix(){
        return custom_jsAPI_preFix;
    }

    public HashMap getJSAPIMap(){
        return custom_jsAPI_Map;
    }

    /*
    finish掉该小程序所在的task
     */
    public void finishLMATask(String mpKey) {
        // The target task is the one whose base activity matches the splashPage stored in the
        // mini-app's cached config, searched among up to 30 running tasks; on API levels below 21
        // nothing is finished, and any exception is only printed.
        try {
            ActivityManager manager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30); // 获取所有的task info
            String packgeName = AppConfig.getAppId();
            String targetclassname="";
            JSONObject info=MiniAppInfo.getConfig(mpKey);
            if(info!=null){
                targetclassname=info.optString("splashPage");
            }
            int taskid = 0;
            for (int i = 0; i < task_info.size(); i++) {
                if (packgeName.equals(task_info.get(i).baseActivity.getPackageName())&&task_info.get(i).baseActivity.getShortClassName().equals(targetclassname)) {
                    taskid = task_info.get(i).id;
                    break;
                }
            }
            if (Build.VERSION.SDK_INT >= 21) {
                for (int i=0;i<manager.getAppTasks().size();i++) {
                    if(manager.getAppTasks().get(i).getTaskInfo().id==taskid){
                        manager.getAppTasks().get(i).finishAndRemoveTask();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /*
    finish掉全部小程序的task
     */
    public void finishAllLMATask() {
        // Runs on a worker thread and returns at once; tasks of this package whose base activity
        // is a mini-app splash page are collected from up to 30 running tasks and finished through
        // the app task list on API 21 and above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager manager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30); // 获取所有的task info
                    String packgeName = AppConfig.getAppId();
                    List<Integer> taskids = new ArrayList<Integer>();
                    for(int i = 0; i < task_info.size(); i++) {
                        if(packgeName.equals(task_info.get(i).baseActivity.getPackageName())
                            && task_info.get(i).baseActivity.getShortClassName().contains("LMASplashActivity")){
                            taskids.add(task_info.get(i).id);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        for (int i=0;i<manager.getAppTasks().size();i++) {
                            if(taskids.contains(manager.getAppTasks().get(i).getTaskInfo().id)){
                                manager.getAppTasks().get(i).finishAndRemoveTask();
                            }
                        }
                        for (ActivityManager.AppTask task : manager.getAppTasks()) {
                            if(taskids.contains(task.getTaskInfo().id)){
                                task.finishAndRemoveTask();
                                LogUtils.i("HSLight","finishAllLMATask finishAndRemoveTask id:"+task.getTaskInfo().id);
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Sets the same one-second mini-app gate directly; true lets the next mini-app open through at
     * once.
     */
    public void setMiniappEnable(boolean enable){
        mMiniAPPEnable = enable;
    }

}
