/*
 * Keeps one process-wide instance, created by initHybridFramework from an Application or Activity,
 * that ties together page navigation, template lookup, configuration storage and
 * foreground/background tracking. The constructor registers a lifecycle listener that counts
 * started activities to fire IAppStateCallback when the app enters or leaves the foreground, and
 * weakly records the activity resumed most recently. getPageManager returns a shared PageManager
 * normally, or one PageManager per mini-app key between enterXUIMode and exitXUIMode. openPage
 * resolves a template name through TemplateParser to an activity, or to a fragment hosted by the
 * wrapper template, fills a Bundle and starts it from the current activity. Storage calls go to
 * HybridConfig, DataCache, a static in-memory map, or a storage manager loaded by reflection when
 * its class is present.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppPreviewLogManager;
import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.utils.AntiHijackingUtil;
import com.wellebex.gmubase.utils.DataCache;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Core体系的入口类，通过这个类的实例，可以获取到Core体系中的关键要素
 */

public class HybridCore {
    private static final String TAG = "HybridCore";

    /**
     * Assigned inside the constructor itself, so getInstance returns null until
     * initHybridFramework has run.
     */
    private static HybridCore instance = null;
    private Context mContext = null;
    private PageManager mPageManager;
    /**
     * Page managers keyed by mini-app key, created lazily by getPageManager; entries are never
     * removed in this class.
     */
    private HashMap<String,PageManager> mLMAPageManagers;
    private TemplateParser templateParser;
    private HybridConfig mConfig;
    /**
     * A non-empty value switches getPageManager into mini-app mode; null or "" means the shared
     * manager is used.
     */
    private String mMiniAppKey = null;

    public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);

    /**
     * Weak, so holding the current activity does not keep a finished activity in memory; get may
     * return null after collection.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    /**
     * Static and held only in memory, so values are lost when the process ends.
     */
    private static Map<String,String> mMemoryConfig = new HashMap<>();

    /**
     * Iterated on foreground and background transitions; null entries are skipped when firing.
     */
    private ArrayList<IAppStateCallback> mAppStateCallbacks = null;

    public interface IAppStateCallback{
        void onActivated();
        void onDeactivated();
    }
    /**
     * Set by initStorageModule only when the storage class can be loaded; while null,
     * clearScopeData returns false, getScopeData returns an empty object and dataMigrate does
     * nothing.
     */
    private static ILightStorageManager lightStorageManager = null;

    private static IAppPreviewLogManager mAppPreviewLogManager = null;

    public static IAppPreviewLogManager getAppPreviewLogManager(){
            return mAppPreviewLogManager;
    }

    public static ILightStorageManager getLightStorageManager(){
        return lightStorageManager;
    }

    /**
     * The flag goes to whichever page manager getPageManager returns at call time, which on a
     * first initialisation is the shared one because no mini-app key is set yet.
     */
    public static void initHybridFramework(Context context,boolean hasCustomPageManager){
        initHybridFramework(context);
        HybridCore.getInstance().getPageManager().setHasCustomPageManager(hasCustomPageManager);
    }

    /**
     * 建议在使用Core体系的第一步中最先调用这个方法，其他的类可以通过被添加SingleTonManager来在关键时得到唯一的实例
     * @param context
     */
    public static void initHybridFramework(Context context) {
        if(context == null){
            LogUtils.e("HSLight","HybridCore's context shouldn't be null!");
            throw new IllegalArgumentException("HybridCore's context shouldn't be null!");
        }
        Application application;
        // An Activity is mapped to its Application, so both kinds of context lead to the same
        // instance check below.
        if(context instanceof Application){
            application = (Application)context;
        }else if(context instanceof Activity){
            application = ((Activity)context).getApplication();
        }else{
            LogUtils.e("HSLight","HybridCore's context need be Application or Activity!");
            throw new IllegalArgumentException("HybridCore's context need be Application or Activity!");
        }
        // Calling again with the same Application does nothing; a different Application throws
        // InstantiationException.
        if(instance != null){
            if(instance.getContext() != application) {
                LogUtils.e("HSLight","Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
                throw new InstantiationException("Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
            }
        }else{
            instance = new HybridCore(application);
            if (instance == null) {
                LogUtils.e("HSLight","初始化失败,Error: HybridCore can't be instanced, perhaps system resource is not enough!");
                throw new NullPointerException("Error: HybridCore can't be instanced, perhaps system resource is not enough!");
            }
            // The instance is registered with the application's singleton registry only when the
            // Application implements that type.
            if(application instanceof SingletonManagerApplication){
                ((SingletonManagerApplication)application).addSingleton(instance);
            }
            LogUtils.d("HSLight", "初始化成功");
        }
    }

    /**
     * The context is cast to Application at the end, so it must be an Application;
     * initHybridFramework always passes one.
     */
    protected HybridCore(Context context) {
        // Set first, so getInstance already returns this object while the rest of the constructor
        // runs.
        instance = this;
        this.mContext = context.getApplicationContext();
        templateParser = new TemplateParser(mContext);
        mPageManager = new PageManager();
        initStorageModule(context);
        initAppPreviewLogManager();
        mConfig = new HybridConfig(mContext);

        // Created before the listener is registered because the listener reads this list on every
        // activity start and stop.
        mAppStateCallbacks = new ArrayList<>();
        ((android.app.Application)context).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
    }



    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        // Started minus stopped activities; zero means none of this app's activities is visible.
        private int mActiveActivityCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Callbacks fire only on the 0 to 1 step: A starts (0 to 1, onActivated), B starts (1
            // to 2, no call), A stops (2 to 1, no call), B stops (1 to 0, onDeactivated).
            if (mActiveActivityCount == 0) {
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                for(int i=0;i<mAppStateCallbacks.size();i++){
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if(callback != null)callback.onActivated();
                }
            }
            mActiveActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the stored reference, so getCurrentActivity gives the activity
            // resumed most recently.
            setCurrentActivity(activity);
            // A pause schedules a delayed notice and the next resume cancels it, so moving between
            // this app's activities does not show it.
            AntiHijackingUtil.getInstance().cancelNotice();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AntiHijackingUtil.getInstance().alertNoticeDelayed(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --mActiveActivityCount;
            if(mActiveActivityCount == 0){
                Log.v(TAG,">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                for(int i=0;i<mAppStateCallbacks.size();i++){
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if(callback != null)callback.onDeactivated();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Returns null when no activity has resumed yet or the stored one has been collected.
     */
    public Activity getCurrentActivity(){
        Activity currentActivity = null;
        if(sCurrentActivityWeakRef != null) currentActivity = sCurrentActivityWeakRef.get();
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity){
        sCurrentActivityWeakRef = new WeakReference<Activity>(currentActivity);
    }
    /**
     * 得到HybridCore单例
     * @return
     */
    public static HybridCore getInstance() {
        if (instance == null) {
            LogUtils.d("HybridCore", "Error: HybridCore is null, perhaps it be released because GC!");
        }
        return instance;
    }

    /**
     * 获取Application
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    public HybridConfig getConfig(){
        return mConfig;
    }

    /**
     * 得到模板解析器，框架会根据模板的定义将之解析到所对应的class，该类还有单例，其他地方无需重复定义该类
     * @return
     */
    public TemplateParser getTemplateParser() {
        // Rebuilt from the application context whenever the field is null.
        if (templateParser == null) {
            LogUtils.d("HybridCore", "Error: templateParser is null, perhaps it be released because GC!");
            templateParser = new TemplateParser(mContext);
        }
        return templateParser;
    }

    /**
     * In mini-app mode each key gets its own PageManager, created on first request and reused
     * afterwards; otherwise the shared manager is returned, rebuilt if null.
     */
    public PageManager getPageManager() {
        PageManager pageManager;
        if(isMiniAppMode()){
            if(mLMAPageManagers == null){
                mLMAPageManagers = new HashMap<>();
            }
            if(!mLMAPageManagers.containsKey(mMiniAppKey)){
                mLMAPageManagers.put(mMiniAppKey,new PageManager(mMiniAppKey));
            }
            pageManager = mLMAPageManagers.get(mMiniAppKey);
        }else{
            if(mPageManager == null){
                mPageManager = new PageManager();
            }
            pageManager = mPageManager;
        }
        return pageManager;
    }

    public HashMap<String,PageManager> getMiniAppPageManagers(){
        return mLMAPageManagers;
    }

    public boolean isMiniAppMode(){
        return !TextUtils.isEmpty(mMiniAppKey);
    }

    /**
     * Only records the key; the PageManager for it is created by the next getPageManager call.
     */
    public void enterXUIMode(String xuikey){
        if(mLMAPageManagers == null){
            mLMAPageManagers = new HashMap<>();
        }
        mMiniAppKey = xuikey;
    }

    /**
     * Mini-app page managers are kept, so entering again with the same key reuses the same
     * manager.
     */
    public void exitXUIMode(){
        mMiniAppKey = null;
    }

    public String getCurretnXUIKey(){
        return mMiniAppKey;
    }

    /**
     * Duplicates are not checked, so a callback registered twice is called twice per transition.
     */
    public void registerAppStateCallbacks(IAppStateCallback callback){
        mAppStateCallbacks.add(callback);
    }

    public void removeAppStateCallBacks(IAppStateCallback callback){
        mAppStateCallbacks.remove(callback);
    }

    /**
     * Bundle values override the config defaults key by key; a bundle holding only hl_key_anim_in
     * keeps the configured out animation.
     */
    public void setCustomAnimations(Activity activity, Bundle bundle){
        if(activity!=null) {
            int animIn = getConfig().getAnimIn();
            int animOut = getConfig().getAnimOut();
            if(bundle != null && bundle.containsKey("hl_key_anim_in")){
                animIn = bundle.getInt("hl_key_anim_in", animIn);
            }
            if(bundle != null &&bundle.containsKey("hl_key_anim_out")){
                animOut = bundle.getInt("hl_key_anim_out", animOut);
            }
            activity.overridePendingTransition(animIn,animOut);
        }
    }

    public void back() {
        PageManager pageManager = getPageManager();
        if(pageManager != null){
            pageManager.back();
        }
    }

    public void back(String params) {
        PageManager pageManager = getPageManager();
        if(pageManager != null){
            pageManager.back(params);
        }
    }

    public String getAbsolutePath(String url) {
        if (url != null) {
            while (url.startsWith("/")) {
                url = url.substring(1);
            }

            Matcher m = SCHEMA_PATTERN.matcher(url);
            if (!m.find()) {
                 url = getConfig().getDocBase() + url;
            }
        }
        return url;
    }

    /**
     * Thrown by initHybridFramework when an instance already exists for a different Application.
     */
    public static class InstantiationException extends RuntimeException {

        public InstantiationException(String msg) {
            super(msg, null);
        }
    }


    /**
     * 提供加密秘钥
     * @param encryptKey1
     */
    public void setEncryptKey1(String encryptKey1) {
        Encrypt3Des.sEncryptKey1 = encryptKey1;
    }
    /**
     * 提供加密秘钥
     * @param encryptKey2
     */
    public void setEncryptKey2(String encryptKey2) {
        Encrypt3Des.sEncryptKey2 = encryptKey2;
    }

    /**
     * 读取加密内容
     * @param key  key值
     * @param encryptKey 加密秘钥
     * @return 解密后的值
     */
    public String getEncryptValue(String key,String encryptKey) throws Exception {

        // A missing key returns "" without attempting to decrypt.
        if(!HybridCore.getInstance().getConfig().containKey(key)) {
            return "";
        }
        // Reads from app scope with no mini-app key, the same place saveEncryptValue writes to.
        return  Encrypt3Des.decrypt(mConfig.getStringConfig(key, ILightStorageManager.Scope_type.App_lightgmu, null), encryptKey);
    }

    /**
     * 单个存储加密内容
     * @param key  key值
     * @param Value 值
     * @return 加密后的存储值
     */
    public String saveEncryptValue(String key,String Value,String encryptKey)throws Exception {
        // The ciphertext is stored in app scope and also returned to the caller.
        String resultString = Encrypt3Des.encrypt(Value , encryptKey);
        mConfig.setStringConfig(key , resultString  , ILightStorageManager.Scope_type.App_lightgmu, null);
        return resultString;
    }

    public Object readAppDataForKey(String key){
        return DataCache.readAppDataForKey(key);
    }
    public void writeAppDataForKey(String key,Object value){
        DataCache.writeAppDataForKey(key,value);
    }
    public Object readDataSet(String setName,String key){
        return DataCache.readDataSetWithSet(setName,key);
    }
    public void writeDataSet(String setName,String key,Object value){
        DataCache.writeDataSet(setName,key,value);
    }
    public void removeDataSet(String setName){
        DataCache.removeDataSet(setName);
    }
    /**
     * The single-key overloads of read, write and delete all use app scope with no mini-app key.
     */
    public String readConfig(String key){
        return readConfig(key , ILightStorageManager.Scope_type.App_lightgmu,null);
    }
    public String readConfig(String key, ILightStorageManager.Scope_type type, String MiniAppKey){
        return mConfig.getStringConfig(key,type,MiniAppKey);
    }

    public Object readObject(String key, ILightStorageManager.Scope_type type, String MiniAppKey){
        return mConfig.getObjectConfig(key,type,MiniAppKey);
    }

    public void writeConfig(String key,String value){
        writeConfig(key , value , ILightStorageManager.Scope_type.App_lightgmu,null );
    }
    public void writeConfig(String key,String value, ILightStorageManager.Scope_type type, String MiniAppKey){
        mConfig.setStringConfig(key  , value , type,MiniAppKey);
    }

    /** 客户端主动存储对象
    * @param key 键
    * @param value 值
    * @param encrypt 是否加密存储
    * @param type 作用域
    * @param MiniAppKey 所在的miniApp
    * **/
    public void writeObject(String key,Object value,boolean encrypt, ILightStorageManager.Scope_type type, String MiniAppKey){
        mConfig.setObjectConfig(key,value,encrypt,type,MiniAppKey);
    }


     /** 客户端主动存储对象
      * @param key 键
      * @param value 值
      * @param type 作用域
      * @param MiniAppKey 所在的miniApp
      * **/
    public void writeObject(String key, Object value, ILightStorageManager.Scope_type type, String MiniAppKey){
        mConfig.setObjectConfig(key,value,type,MiniAppKey);
    }

    public void deleteConfig(String key){
        deleteConfig(key , ILightStorageManager.Scope_type.App_lightgmu ,null );
    }

    public void deleteConfig(String key, ILightStorageManager.Scope_type scope, String MiniAppKey){
        mConfig.deleteConfig(key,scope,MiniAppKey);
    }

    /**
     * 清空单页面或者单app下的所有存储数据
     *
     * @param scope_type
     * @param app
     * @return
     */
    public boolean clearScopeData(ILightStorageManager.Scope_type scope_type, String app) {
        boolean resultBool = false;
        // Returns false when the storage module is not loaded.
        if (null != getLightStorageManager()) {
            resultBool = getLightStorageManager().clearScopeData(scope_type, app);
        }
        return resultBool;
    }

    /**
     * 获得单页面或者单app的存储数据
     *
     * @param scope_type
     * @param app
     * @return
     */
    public JSONObject getScopeData(ILightStorageManager.Scope_type scope_type, String app){
        // Starts as an empty object so callers get a non-null value when the storage module is
        // absent.
        JSONObject resultObj = new JSONObject();
        if (null != getLightStorageManager()){
            resultObj = getLightStorageManager().getScopeData(scope_type, app);
        }
        return resultObj;
    }

    /**
     * Returns null for a key that was never written or has been deleted.
     */
    public String readMemoryConfig(String key){
        return mMemoryConfig.get(key);
    }
    public void writeMemoryConfig(String key,String value){
        mMemoryConfig.put(key , value);
    }
    public void deleteMemoryConfig(String key){
        mMemoryConfig.remove(key);
    }

    public void switchToTab(int index){
        HybridCore instance=getInstance();
        PageManager pageManager = instance.getPageManager();
        Activity currentActivity = (Activity) pageManager.getCurrentPage();
    }

    /**
     * Looks the storage manager up by class name so the module is optional; any reflection failure
     * is swallowed and leaves the field as it was.
     */
    private static void initStorageModule(Context context){
        try {
            Class clazz = Class.forName("com.wellebex.storage.LightStorageManager");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance", Context.class);
                Object obj = method.invoke(null, context);
                // An object that does not implement the interface leaves the manager null.
                if(obj instanceof ILightStorageManager) {
                    lightStorageManager = (ILightStorageManager) obj;
                }else {
                    lightStorageManager = null;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    /**
     * Same optional loading as initStorageModule, but calls a no-argument getInstance.
     */
    private static void initAppPreviewLogManager(){
        try {
            Class clazz = Class.forName("com.wellebex.lightview.apppreview.AppPreviewLogManager");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance");
                Object obj = method.invoke(null);
                if(obj instanceof IAppPreviewLogManager) {
                    mAppPreviewLogManager = (IAppPreviewLogManager) obj;
                }else {
                    mAppPreviewLogManager = null;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    /**
     * Acts on the current page manager, which is the mini-app one while in mini-app mode.
     */
    public void clearAllPages(){
        HybridCore instance=getInstance();
        PageManager pageManager = instance.getPageManager();
        if (pageManager != null) {
            pageManager.clearAllPages();
        }
    }

    /**
     * 打开页面
     * 便捷封装openPage(String, JSONObject, Bundle)方法
     *
     * @param template
     * @param arguments
     */
    public void openPage(String template, JSONObject arguments) {
        openPage(template, arguments,null);
    }

    /**
     * 打开页面
     *
     * @param template 模板名
     * @param json     传递的参数
     * @param b        附加的Bundle参数
     */
    public void openPage(final String template, final JSONObject json , final Bundle b) {
        // A current activity is required to launch; without one the call logs and starts nothing.
        FragmentActivity activity=getPageManager().getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null!");
        } else {

            final TemplateItem page = getTemplateParser().getTemplate(template);
            if (page == null) {
                Log.i(TAG, "undefined template '" + template + "'");
                return;
            }
            final Intent intent = new Intent();
            // The caller's Bundle is modified in place, so after the call it also holds the keys
            // added below.
            Bundle bundle=b;
            if(bundle==null) {
                bundle =new Bundle();
            }
            try {
                // An unknown template has already returned above. Class.forName never returns null,
                // so the null check never triggers.
                Class clazz = Class.forName(page.getClassname());

                if (clazz == null) {
                    Log.i(TAG, "undefined template '" + template + "'");
                    return;
                } else if (Fragment.class.isAssignableFrom(clazz)) {
                    final TemplateItem fragment = getTemplateParser().getTemplate("fragment_wrapper");
                    if (fragment == null) {
                        Log.e(TAG, "fragment_wrapper activity is not defined in template.xml!");
                        Log.e(TAG, String.format("can't open template %s class is %s!", template, page.getClassname()));
                        return;
                    } else {
                        // fragments are hosted by the wrapper activity
                        Class wrapperclazz = Class.forName(fragment.getClassname());
                        bundle.putString("bundle_key_fragment_class", page.getClassname());
                        intent.setClass(activity, wrapperclazz);
                        // Wrapper extras go in first and page extras are added after them below
                        // (bundle.putAll(page.getBundle())), so page values win on a key clash.
                        bundle.putAll(fragment.getBundle());
                    }

                } else {
                    // Any class that is not a Fragment is used directly as the intent target.
                    intent.setClass(activity, clazz);
                }

                bundle.putAll(page.getBundle());
            } catch (ClassNotFoundException e) {
                // After a missing class the intent has no target component, so nothing is
                // started.
                LogUtils.d(TAG, "ClassNotFoundException: %s", template + "::" + page.getClassname());
                return;
            }
            // Added after the template extras, so these two keys override any same-named template
            // values; the JSON travels as its string form.
            bundle.putString("hl_key_template_name", template);
            if(json != null) {
                bundle.putSerializable("hl_key_argument", json.toString());
            }
            intent.putExtras(bundle);

            // The presence of hl_key_request_code selects startActivityForResult with that code.
            if (bundle.containsKey("hl_key_request_code") && activity != null) {
                activity.startActivityForResult(intent, bundle.getInt("hl_key_request_code", 0));
            } else {
                activity.startActivity(intent);
            }


            // Reads the final bundle, so animation keys may come from the caller or from template
            // extras.
            setCustomAnimations(activity, bundle);
        }
    }

    /**
     * Runs only when the storage module loaded; the config and preferences steps each check their
     * own hasMigrated flag before migrating.
     */
    public void dataMigrate(){
        if(lightStorageManager != null){
            if(mConfig != null && !mConfig.hasMigrated()){
                mConfig.doMigrate();
            }

            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getContext());
            if(!preferencesManager.hasMigrated()){
                preferencesManager.doMigrate();
            }

            wxStorageMigrate(getContext());
        }
    }

    /**
     * Migrates an optional storage class if it is present and implements DataMigrateInterface;
     * when the class is absent the call is silently skipped.
     */
    private void wxStorageMigrate(Context context){
        try {
            Class clazz = Class.forName("com.taobao.weex.appfram.storage.DefaultWXStorage");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance", Context.class);
                Object obj = method.invoke(null, context);
                if(obj instanceof ILightStorageManager.DataMigrateInterface) {
                    ((ILightStorageManager.DataMigrateInterface) obj).doMigrate();
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }
}
