/*
 * Keeps H5 stream packs and GMU configuration packs current: stream packs are unpacked to
 * stream/<h5AppId>/<version> under the sandbox, while config packs are cached under
 * gmucache/<aging|nonAging>/<version> and later moved into the live GMU directory. Request methods
 * send device and user data through LightRequestHelper. Their callbacks compare each listed pack
 * with the disk and with preference-backed maps, then start downloads. Each zip is extracted to a
 * temporary sibling directory and moved into place, and its key is removed from a lock-guarded
 * in-progress set. Results return through main-looper Handler messages, IPkgUpdateCallback pairs
 * or an "OFFLINE_PACK_UPDATE" local broadcast.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.h5update.H5DownLoadBean;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.IOfflinePackUpdateCallback;
import com.secidea.helper.NativeHelper;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线包管理
 */
public class OfflineUpdateManager implements IOfflineUpdateManager {

    static {
        NativeHelper.a(OfflineUpdateManager.class, 7);
    }
	
    private LinkedList LocalCachedPreviewPacklist = new LinkedList();
    //已处理的离线包集合
    private Set<String> processedUpdatePacks = new HashSet<String>();
    
    /**
     * Preference keys under which the three config maps are stored as transMapToString output. The
     * constructor reads all three back, so changing a key makes it start from an empty map.
     */
    private static final String REMOTE_CONFIG_MAP = "remote_config_map";
    private static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";
    private static final String LOCAL_CACHED_CONFIG_MAP = "local_cached_config_map";

    /**
     * Message codes for a doPkgUpdate round. The five-argument applyStreamPack sends one
     * DOWNLOAD_PKG_SUCCESS or DOWNLOAD_PKG_FAIL per pack to updateHandler, then sends
     * SEND_UPDATE_MESSAGE once UpdatePkgMap reaches needUpdatePkgCount.
     */
    private static final int SEND_UPDATE_MESSAGE    = 1028;
    private static final int DOWNLOAD_PKG_SUCCESS     = 1024;
    private static final int DOWNLOAD_PKG_FAIL        = 1025;
    
    /**
     * Codes that sendResultWithHandler posts to the handler a caller passes to
     * applyStreamPack4PreView; the caller's handler tells success from failure by these two values
     * alone.
     */
    private static final int DOWNLOAD_STREAMPACK_SUCCESS = 1122333;
    private static final int DOWNLOAD_STREAMPACK_ERROR = 1122334;
    
    /**
     * A confLifeTimeSwitch equal to IS_AGING_PKG (1) marks an aging pack, and every other value,
     * including the -1 default read from a response, counts as non-aging. The two strings name the
     * pack types everywhere else: keys of needUpdateMap and RemoteConfigMap, directory names under
     * GMUCacheDirectory, and prefixes of LocalCachedConfigMap keys such as "nonAging1.2.0".
     */
    private static final int    IS_AGING_PKG    = 1;
    private static final int    NON_AGING_PKG   = 0;
    private static final String AgingPkg        = "aging";
    private static final String NonAgingPkg     = "nonAging";
    public static final String MSG_FINISH = "offline.finish";
    /**
     * OFFLINE_VERSION_MAP persists OfflineVersionMap, which maps h5AppId to installed version as
     * saveOfflinePackVersion writes it. OFFLINE_WIDGETS_MAP persists CurrentOfflineWidgetMap,
     * which maps virtualDomain to the pack's JSON.
     */
    private static final String OFFLINE_VERSION_MAP = "offline_version_map";
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    //assets中预置的离线包domain列表
    private static List<String> mPresetStreamDomains;
    private static List<String> mMenuStreamDomains;
    private List<String> mStreamFolderDomains;
    
    /** Constant variables **/
    public static final int MSG_RESULT_FINISH = 1;
    public static final int MSG_RESULT_FAILED = -1;

    /** Variables **/
    private static OfflineUpdateManager mInstance = null;
    /**
     * Set only by configPackUpdate, to the application context of the activity passed there.
     */
    private Context mContext;
    private ExecutorService mExecutorService;
    /**
     * Both dialogs are created lazily on the main thread by showProgressDialog and showAlertDialog
     * and then reused. The alert dialog keeps the message and cancelable flag of the call that
     * first built it.
     */
    private ProgressDialog progressDialog; 
    /**
     * Held weakly so the singleton does not pin an Activity; get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Activity> mActivityRef;
    private AlertDialog alertDialog;

    // 轻应用
    // 应用包名BizAppId
    private String BIZAPPID = "";
    //核心升级的版本关键值
    private String VERSION = "";
    //核心配置项的版本关键值
    private String CONFIG_VERSION = "";
    /**
     * 已经处理过更新所记录的列表
     */
    private Map<String,String> CurrentOfflineWidgetMap = new HashMap<String,String>();
    //离线包的版本缓存容器, 映射domain:version
    private Map<String,String> OfflineVersionMap = new HashMap<String,String>();
    // widget list of latest offline package information, for filtering out expired widget
    private Set<String> newOfflineWidgetSet = new HashSet<String>();
    //当前最新的配置项内容
    private Map<String, String> RemoteConfigMap = new HashMap<String, String>();
    //当前使用的配置项内容
    private Map<String, String> LocalUsedConfigMap = new HashMap<String, String>();
    //已缓存的配置项内容
    private Map<String, String> LocalCachedConfigMap = new HashMap<String, String>();
    //待应用的配置包, 以包类型为键
    private Map<String, ConfigPackBean> needUpdateMap = new HashMap<String, ConfigPackBean>();
    
    /**
     * Reports pack results to mPackUpdateCallback from the main looper. Its handleMessage
     * dereferences that callback, so setOfflinePackUpdateCallback must be called before any
     * message reaches it.
     */
    private final OfflineUpdateHandler mHandler = new OfflineUpdateHandler(this);
    // update Handler
    private final PkgUpdateHandler updateHandler = new PkgUpdateHandler(this);
    /**
     * Monitor for processedUpdatePacks only. Adds, removes and lookups all take it, because they
     * come from AsyncTask callbacks, pool tasks and LightRequestHelper callbacks rather than from
     * one thread.
     */
    private Object lock = new Object();

    private static final String TAG = OfflineUpdateManager.class.getSimpleName();
    private static final String tag = "jyj";

    /**
     * Evaluated once when the class is initialized, like the other static paths below, so they all
     * reflect the sandbox path GmuUtils reports at that moment.
     */
    private static final String OFFLINE_PATH = GmuUtils.getSandBoxPathNoSlash();
    /**
     * 流式包的下载路径和解压路径
     */
    private static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    /**
     * Used as a name prefix, not as a parent directory. unzipStream extracts demo-1.0.2.zip into a
     * sibling directory named streamtemp_demo_1.0.2 before moving it to stream/demo/1.0.2.
     */
    private static final String StreamTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";

    /**
     * 下载压缩包
     */
    private static final String StreamZipDirectory = OFFLINE_PATH + "/streamzip";

    /**
     * Built from Constant.LightStreamDirectory rather than from the sandbox root. Diff zips are
     * stored here as <h5AppId>-<version>.zip until DiffManager applies them.
     */
    private static final String StreamDiffZipDirectory = Constant.LightStreamDirectory + "/streamdiffzip";
	
    /**
     * Config-pack cache laid out as gmucache/<aging|nonAging>/<version>. getOldFile builds the
     * same path, and the live configuration sits at AppConfig.QII_LOCAL_GMU_PATH.
     */
    private static final String GMUCacheDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmucache";
    /**
     * Prefix for per-pack extraction directories such as gmutemp_aging_2.0.0, mirroring
     * StreamTempDirectory.
     */
    private static final String ConfigTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmutemp";
    /**
     * Holds downloaded config zips named <pkgType>-<version>.zip; unzipConfig reads the type and
     * version back out of that name.
     */
    private static final String ConfigZipDirectory = OFFLINE_PATH + "/gmuzip";
    
    /**
     * getUpdateFinishedWidget returns this map as is, so callers receive the shared static map
     * itself rather than a snapshot.
     */
    private static Map<String, String> mUpdateFinishWidget = new HashMap<String, String>();
    
    private IOfflinePackUpdateCallback mPackUpdateCallback;
    /**
     * Static state for a doPkgUpdate round. UpdatePkgMap serves as a set of h5AppIds whose
     * download task has finished, and needUpdatePkgCount is how many packs the round started.
     * doPkgUpdate resets both before the first download starts. Because the map is keyed by
     * h5AppId, a repeated h5AppId in one round is counted once.
     */
    private static ConcurrentHashMap<String, String> UpdatePkgMap = new ConcurrentHashMap<String, String>();
    private static int needUpdatePkgCount = 0;

    /**
     * Stored by doPkgUpdate and read by PkgUpdateHandler when a round completes, so a newer
     * doPkgUpdate call receives the results of a round that is still running.
     */
    private IPkgUpdateCallback mPkgUpdateCallback;

    /**
     * Handles the fullPackUpdate response. For every listed pack it caches the JSAPI permission
     * list. For type "1" entries it refreshes CurrentOfflineWidgetMap and decides whether a
     * download is needed. It then prunes widgets the response no longer lists, persists the map
     * and starts the downloads. Type "2" entries only update VERSION and the stored "offline_url".
     */
    private LightRequestCallback mRequestCallback = new LightRequestCallback(){
        @Override
        public void onResult(JSONObject param) {
            // The log level follows err_no, with a missing value counting as -1. Processing below
            // does not depend on it; only the presence of "data" matters.
            try {
            	if(param!= null){
            		int err_no = param.optInt("err_no", -1);
            		 if(err_no != 0){
            			 LogUtils.e("HSLight", "fullPackUpdate:offline,response param="+param.toString());
            		 }else{
                         LogUtils.d("HSLight", "fullPackUpdate:offline,response param="+param.toString());
            		 }
            	}else{
            		LogUtils.e("HSLight", "fullPackUpdate:offline,response param= null");
            	}
     
                if((param != null) && param.has("data")){
                	JSONArray data = param.optJSONArray("data");
                    // A missing or empty list means the server offers no packs. Every known widget
                    // entry is dropped, the empty map is published and saved, and nothing is
                    // downloaded.
                    if(data == null || data.length() == 0)
                    {
                    	CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                    	if(CurrentOfflineWidgetMap == null)
                    	{
                    		CurrentOfflineWidgetMap = new HashMap<String,String>();
                    	}
                        CurrentOfflineWidgetMap.clear();
                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                    	return;
                    }
                    List<OfflinePackBean> needUpdateList = new ArrayList<OfflinePackBean>();
                    // Cleared before the loop so that afterwards the set holds the domains of this
                    // response, which the pruning step further down relies on.
                    if(newOfflineWidgetSet != null)
                    {
                    	newOfflineWidgetSet.clear();
                    }
                    int size = data.length();
                    for(int i = 0; i < size; i++){
                        JSONObject dataObj = data.getJSONObject(i);
                        String diffUrl = dataObj.optString("diffUrl");
                        String url = dataObj.optString("url");
                        String version = dataObj.optString("version");
                        String source_url = dataObj.optString("source_url");
                        String network = dataObj.optString("network");
                        String type = dataObj.optString("type");
                        String virtualDomain = dataObj.optString("virtualDomain");
                        String failbackUrl = dataObj.optString("failbackUrl");
                        String h5AppId = dataObj.optString("h5AppId");
                        //update_strategy为1表示同步离线包
                        String updateStrategy = dataObj.optString("update_strategy", "0");

                        // Domains of every entry are added whatever their type, so a type "2"
                        // domain also keeps a widget entry with the same key from being pruned.
                        if(newOfflineWidgetSet != null)
                        {
                        	newOfflineWidgetSet.add(virtualDomain);
                        }
                        
                        String[] jsapilist;
                        if(dataObj.has("jsapi_permission")){
                        	JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");

                        	if(apiPermissionlist != null){
                        		jsapilist = new String[apiPermissionlist.length()];
                        		// If getString fails part way, the array keeps its length and the
                        		// slots not yet filled stay null; that partly filled list is still
                        		// stored below.
                        		try {
                        			for(int j=0;j<apiPermissionlist.length();j++){
                        				jsapilist[j] = apiPermissionlist.getString(j);
                        			}
                        		} catch (JSONException e) {
                        			e.printStackTrace();
                        		}
                        	}else{
                        		jsapilist = new String[0];
                        	}
                        }else{
                        	jsapilist = new String[0];

                        }
                        // A read-modify-write of the whole permission map for each entry. The
                        // stored map is reloaded, one key of the form virtualDomain_version (e.g.
                        // demo.vhost.light.com_1.0.2) is set, and the map is written back, so
                        // entries for earlier versions stay in it.
                        SharedPreferencesManager jsapiSharepre = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        JSAPIManager.offlineVersionJsApiMap = jsapiSharepre.getListMapDataFromSharePreference("light_jsapiPermission_map");
                        JSAPIManager.offlineVersionJsApiMap.put(virtualDomain+"_"+version, Arrays.asList(jsapilist));
                        jsapiSharepre.saveListMapDataToSharePreference("light_jsapiPermission_map",JSAPIManager.offlineVersionJsApiMap);
                        
                        OfflinePackBean packBean = new OfflinePackBean();
                        packBean.setVirtualDomain(virtualDomain);
                        // Only the exact string "1" marks a pack as synchronous. Such packs are
                        // never downloaded from this callback; syncPackUpdate is the path that
                        // downloads them.
                        packBean.setSync("1".equals(updateStrategy));
                        packBean.setType(type);
                        packBean.setUrl(url);
                        packBean.setVersion(version);
                        packBean.setNetwork(network);
                        packBean.setFailbackUrl(failbackUrl);
                        packBean.setH5AppId(h5AppId);
                        packBean.setSource_Url(source_url);
                        packBean.setDiffUrl(diffUrl);
                        // Type "1" entries are checked against the stream directory. The widget
                        // map is reloaded from H5OfflinePackManager and the version map from
                        // preferences for each entry, so changes made elsewhere since the previous
                        // entry are kept.
                        if("1".equals(type))
                        {
                        	CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                        	if(CurrentOfflineWidgetMap == null)
                        	{
                        		CurrentOfflineWidgetMap = new HashMap<String,String>();
                        	}
                        	OfflineVersionMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP));
                        	if(OfflineVersionMap == null)
                        	{
                        		OfflineVersionMap = new HashMap<String,String>();
                        	}
                        	// A known domain is replaced only when its version changed, with the
                        	// old version saved as recentVer. An identical version leaves the
                        	// stored entry untouched. An unreadable stored entry is overwritten
                        	// without a recentVer.
                        	if(CurrentOfflineWidgetMap.containsKey(virtualDomain)){
                        		JSONObject oldData;
                        		try {
                        			oldData = new JSONObject(CurrentOfflineWidgetMap.get(virtualDomain));
                        			String oldVersion = oldData.optString("version", "");
                        			if(!oldVersion.equals(version)){
                        				CurrentOfflineWidgetMap.remove(virtualDomain);
                        				packBean.setRecentVer(oldVersion);
                        				CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                        				H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        		
                        				SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                        			}
                        		} catch (JSONException e) {
                        			CurrentOfflineWidgetMap.remove(virtualDomain);
                            		CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                            		H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                    		
                            		SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                        			LogUtils.e("HSLight",e.getMessage());
                        		}
                        	}else{
                        		CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                        		H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                        		SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                        	}

                            LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);
                            // If stream/<h5AppId>/<version> exists, this version is already
                            // unpacked and is only recorded as installed; nothing is downloaded.
                            File oldFile = new File(StreamDirectory + "/" + h5AppId + "/" + version);
                            if(oldFile.exists()){
                            	OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                            	SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP,transMapToString(OfflineVersionMap));
                            }else{
                            	if(!packBean.isSync()){
                            		// An asynchronous pack is queued when its network is
                            		// "wifi,wwan" or the device is on Wi-Fi, and the in-progress
                            		// set does not hold its virtualDomain. The asynchronous
                            		// download paths register h5AppId + ".vhost.light.com", so the
                            		// probe finds a running download when virtualDomain has that
                            		// form, as demo.vhost.light.com does for h5AppId demo.
                            		if(((!oldFile.exists()) && ("wifi,wwan".equals(network) || NetworkManager
                            				.getInstance().isWifi(HybridCore.getInstance().getContext())))
                            				&&(!isProcessedPackUpdate(packBean.getVirtualDomain()))){
                            			needUpdateList.add(packBean);
                            		}
                            	}
                            }

                        }
                        else if("2".equals(type))
                        {

                        	LogUtils.d("HSLight", "offline,response version=" + version);
                        	// When the version matches, the stored offline_url is cleared and the
                        	// next entry is handled.
                        	if(VERSION.equals(version)) {
                        		SharedPreferencesManager.setPreferenceValue("offline_url", "");
                        		continue;
                        	}
                        	// The new version and its url are stored before any network check, so
                        	// a repeat of the same version in a later response takes the branch
                        	// above.
                        	VERSION = version;
                        	SharedPreferencesManager.setPreferenceValue("offline_url", url);
                        	if((!"wifi,wwan".equals(network) && NetworkManager
                        			.getInstance().isWifi(HybridCore.getInstance().getContext())))
                        	{

                        	}
                        }
                    }
                    // Prunes widgets the server no longer lists: any domain not seen in this
                    // response is removed before the map is published and saved.
                    Iterator<Map.Entry<String, String>> iter = CurrentOfflineWidgetMap.entrySet().iterator(); 
                    while (iter.hasNext()) { 
                    	Map.Entry<String,String> entry = iter.next(); 
                    	if(newOfflineWidgetSet != null && !newOfflineWidgetSet.contains(entry.getKey()))
                    	{
                    		iter.remove();
                    	}
                    } 
                	H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                
                    SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP,transMapToString(CurrentOfflineWidgetMap));
                    // Downloads start only after the whole list has been processed and saved. A
                    // pack with a diffUrl takes the diff path, which switches to a full download
                    // of the same pack itself when patching fails.
                    for(int i=0;i<needUpdateList.size();i++){
             			
             			OfflinePackBean bean = needUpdateList.get(i);
             			LogUtils.d("HSLight", "离线包:"+bean.getH5AppId()+",版本:"+bean.getVersion()+"需要下载");
             			if(!TextUtils.isEmpty(bean.getDiffUrl())){
                     		diffPackDownload(bean);
             			}else{
             				packDownload(bean);
             			}
             		}
                } else {
                    if(param != null){
                        int err_no = param.optInt("err_no");
                        String err_msg = param.optString("err_info");
                    }
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }catch (IOException e) {
				e.printStackTrace();
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        }
    };


    /**
     * Handles the configPackUpdate response. Anything other than err_no 0 with a "data" key is
     * ignored, and an empty list keeps the previous needUpdateMap and RemoteConfigMap.
     */
    private LightRequestCallback mConfigPkgInfoRequestCallback = new LightRequestCallback(){
        @Override
        public void onResult(JSONObject param) {
            try {
                if((param != null) && param.has("err_no")
                    && (param.optInt("err_no", -1) == 0) && param.has("data")) {
                    LogUtils.d(tag, "offline,response param="+param.toString());
                    JSONArray data = param.optJSONArray("data");
                    if(data == null || data.length() == 0){
                        return;
                    }
                    // Both maps are rebuilt from this response. A later entry of the same pack
                    // type overwrites an earlier one, so at most one aging pack and one non-aging
                    // pack survive.
                    needUpdateMap.clear();
                    RemoteConfigMap.clear();
                    int size = data.length();
                    for(int i = 0; i < size; i++){
                        JSONObject dataObj = data.getJSONObject(i);
                        String url = dataObj.optString("url");
                        // Entries without a url or a gmuConfVersion are skipped entirely and never
                        // reach RemoteConfigMap.
                        if(TextUtils.isEmpty(url)){
                            continue;
                        }
                        String gmuConfVersion = dataObj.optString("gmuConfVersion");
                        if(TextUtils.isEmpty(gmuConfVersion)){
                            continue;
                        }
                        String network = dataObj.optString("network");
                        int updateStrategy = dataObj.optInt("updateStrategy", -1);
                        int confLifeTimeSwitch = dataObj.optInt("confLifeTimeSwitch", -1);
                        String startTime = dataObj.optString("startTime");
                        String endTime = dataObj.optString("endTime");
                        ConfigPackBean packBean = new ConfigPackBean();
                        packBean.setUrl(url);
                        packBean.setGmuConfVersion(gmuConfVersion);
                        packBean.setNetwork(network);
                        packBean.setUpdateStrategy(updateStrategy);
                        packBean.setConfLifeTimeSwitch(confLifeTimeSwitch);
                        packBean.setStartTime(startTime);
                        packBean.setEndTime(endTime);
                        String  pkgType = ((confLifeTimeSwitch == IS_AGING_PKG) ? AgingPkg : NonAgingPkg);
                        // Every valid entry is kept in RemoteConfigMap even when no download
                        // follows. checkLocalConfigUpdate later reads this map to choose which
                        // cached pack to activate.
                        RemoteConfigMap.put(pkgType, packBean.toJSON().toString());
                        File oldFile = getOldFile(pkgType, gmuConfVersion);
                        LogUtils.d(tag, "offline,response version=" + gmuConfVersion);
                        // A download is needed when the version differs from the config in use,
                        // gmucache/<type>/<version> does not exist yet, and the network rule
                        // allows it. Example: with nonAging 1.0.0 in use, remote nonAging 1.1.0
                        // not cached and the device on Wi-Fi, the pack is queued under nonAging.
                        if(needUpdate(gmuConfVersion) && ((!oldFile.exists()) && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())))){
                            if(confLifeTimeSwitch == IS_AGING_PKG){
                                needUpdateMap.put(AgingPkg, packBean);
                            }else{
                                needUpdateMap.put(NonAgingPkg, packBean);
                            }
                        }
                    }
                    SharedPreferencesManager.setPreferenceValue(REMOTE_CONFIG_MAP,
                            transMapToString(RemoteConfigMap));
                    // Order matters here. Strategies are adjusted first and then combined into one
                    // value that both applyConfigPack calls receive, so the completion dialog
                    // reflects the pair rather than whichever pack finishes last.
                    ConfigPackBean agingBean = needUpdateMap.get(AgingPkg);
                    ConfigPackBean nonAgingBean = needUpdateMap.get(NonAgingPkg);
                    changeUpdateStrategy(agingBean, nonAgingBean);
                    int strategy = ensuredStrategy(agingBean, nonAgingBean);
                    applyConfigPack(agingBean, AgingPkg, strategy);
                    applyConfigPack(nonAgingBean, NonAgingPkg, strategy);
                } else {
                    if(param != null){
                        int err_no = param.optInt("err_no");
                        String err_msg = param.optString("err_info");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Main-looper handler through which all dialog work is posted, because callers reach those
     * methods from background threads.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs once, on the first getInstance call. It reloads the saved full-pack and config
     * versions, lists the preset stream domains from assets, and restores the three config maps,
     * so HybridCore's context must already be available.
     */
    private OfflineUpdateManager() {

        //获取上次记录的核心升级版本
        VERSION = SharedPreferencesManager.getStringPreferenceSaveValue(
                "offline_version");
        CONFIG_VERSION = SharedPreferencesManager.getStringPreferenceSaveValue(
                "config_version");

        // Overwrites the static list with the names found in the assets folder that
        // GmuUtils.constructAssetName("stream") builds.
        mPresetStreamDomains = Arrays.asList(getfilesFromAssets(HybridCore.getInstance()
                .getContext(), GmuUtils.constructAssetName("stream")));

        String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                LOCAL_CACHED_CONFIG_MAP);
        LocalCachedConfigMap = transStringToMap(strMap);
        if (LocalCachedConfigMap == null) {
            LocalCachedConfigMap = new HashMap<>();
        }
        //获取上次记录的最新的配置项内容
        String strRemoteMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                REMOTE_CONFIG_MAP);
        RemoteConfigMap = transStringToMap(strRemoteMap);
        if (RemoteConfigMap == null) {
            RemoteConfigMap = new HashMap<>();
        }
        //获取上次记录的当前使用的配置项内容
        String strLocalUsedMap = SharedPreferencesManager.getStringPreferenceSaveValue(
                LOCAL_UESD_CONFIG_MAP);
        LocalUsedConfigMap = transStringToMap(strLocalUsedMap);
        if (LocalUsedConfigMap == null) {
            LocalUsedConfigMap = new HashMap<>();
        }

    }

    /**
     * Keys take three forms: h5AppId + ".vhost.light.com" for asynchronous stream downloads, the
     * virtualDomain for synchronous ones, and pkgType + version + ".vhost.light.com" for config
     * packs. Adding a key twice still leaves one entry.
     */
    private void addProcessedPackUpdate(String domain) {
        synchronized (lock) {
            processedUpdatePacks.add(domain);
            LogUtils.d(TAG, "离线包" + domain + " 被加入更新列表");
        }
    }

    /**
     * Strategy 3 shows a dialog whose only way out is the install button, and 2 adds a cancel
     * button. A value of 1, -1 or anything else shows nothing. The install button restarts the
     * offline GMU.
     */
    private void applyUpdateStrategy(int updateStrategy) {
        if (updateStrategy == 3) {
            showAlertDialog("配置文件下载完成", false);
        } else if (updateStrategy == 2) {
            showAlertDialog("配置文件下载完成", true);
        }
    }

    /**
     * Marks one pack type as applied and reports whether none remain. Example: with aging and
     * nonAging both pending, aging unzips first and gets false, then nonAging gets true, so the
     * alert appears once.
     */
    private boolean checkAllConfigApplied(String pkgType) {
        boolean allUpdated = false;
        if (needUpdateMap != null) {
            needUpdateMap.remove(pkgType);
            allUpdated = needUpdateMap.isEmpty();
        }
        return allUpdated;
    }

    /**
     * 根据生效期调整配置包的更新策略
     *
     * @param agingBean     成熟包
     * @param nonAgingBean  非成熟包
     */
    private void changeUpdateStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        // Strategy 1 makes a pack silent, since applyUpdateStrategy shows nothing for it. A
        // pending aging pack inside its validity window silences the non-aging one, and a pending
        // aging pack outside its window is silenced itself. With no aging pack pending, the
        // non-aging pack is silenced while the config in use is an aging one still inside its
        // window.
        if (null != agingBean && inValidPeriod(agingBean.getStartTime(),
                agingBean.getEndTime())) {
            if (nonAgingBean != null) {
                nonAgingBean.setUpdateStrategy(1);
            }
        } else if (null != agingBean) {
            agingBean.setUpdateStrategy(1);
        } else {
            JSONObject usedJson = null;
            try {
                // With no stored used config, or unreadable JSON, usedJson stays null and the last
                // branch changes nothing.
                usedJson = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nonAgingBean != null && usedJson != null && IS_AGING_PKG == usedJson.optInt("confLifeTimeSwitch")
                    && inValidPeriod(usedJson.optString("startTime"), usedJson.optString("endTime"))) {
                nonAgingBean.setUpdateStrategy(1);
            }
        }
    }

    private void diffPackDownload(OfflinePackBean bean) {
        // Chooses the diff variant by the pack's sync flag. Both variants switch to a full
        // download of the same pack when the diff step fails.
        if (bean.isSync()) {
            httpDiffZipDownloadSync(bean);
        } else {
            httpDiffZipDownload(bean);
        }
    }

    /**
     * 返回更新策略
     *
     * @param agingBean     成熟包
     * @param nonAgingBean  非成熟包
     * @return              返回应当应用的包文件的更新策略
     */
    private int ensuredStrategy(ConfigPackBean agingBean, ConfigPackBean nonAgingBean) {
        // Combines the pending packs into one strategy: -1 when there are none, the single pack's
        // own value when there is one, and for two the strongest in the order 3, 2, 1. Example:
        // aging 2 with nonAging 3 gives 3, and 1 with 0 gives 1.
        int result = 1;
        if (agingBean == null && nonAgingBean == null) {
            result = -1;
        } else if (agingBean != null && nonAgingBean != null) {
            int lifeTrategy = agingBean.getUpdateStrategy();
            int nonLifeStrategy = nonAgingBean.getUpdateStrategy();
            if (lifeTrategy == 3 || nonLifeStrategy == 3) {
                result = 3;
            } else if (lifeTrategy == 2 || nonLifeStrategy == 2) {
                result = 2;
            }
        } else {
            result = (agingBean != null) ? agingBean.getUpdateStrategy() : nonAgingBean
                    .getUpdateStrategy();
        }
        return result;
    }

    private void executeRunnable(Runnable runnable) {
        // The pool is created on first use with 5 core threads, at most 10 threads and a 20-slot
        // queue. With 10 busy threads and a full queue, execute throws the default
        // RejectedExecutionException. A null runnable or a shut-down pool is ignored silently.
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20));
        }
        if (runnable != null && !mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
            mExecutorService.execute(runnable);
        }
    }

    public static OfflineUpdateManager getInstance() {
        // Created lazily on the first call, which runs the constructor with its preference and
        // asset reads.
        if (mInstance == null) {
            mInstance = new OfflineUpdateManager();
        }
        return mInstance;
    }

    private boolean backToLocalNonAgingConfig() {
        // Switches to the newest cached non-aging config. Keys look like "nonAging1.2.0". The text
        // after the prefix is compared with BaseTool.compareVersion against the best so far, which
        // starts as null, and the higher one is kept.
        boolean allSuccess = false;
        String maxVersion = null;
        for (String key : LocalCachedConfigMap.keySet()) {
            if (key.startsWith(NonAgingPkg)) {
                String version = key.substring(key.indexOf(NonAgingPkg) + NonAgingPkg.length());
                long versionCompare = BaseTool.compareVersion(version, maxVersion);
                if (versionCompare == 1) {
                    maxVersion = version;
                }
            }
        }

        // Nothing happens unless some cached version was found and its directory
        // gmucache/nonAging/<version> still exists. Both maps are saved even when the move fails.
        if(!TextUtils.isEmpty(maxVersion)){

            String targetPath = GMUCacheDirectory + "/" + NonAgingPkg
                    + "/" + maxVersion;
            File oldFile = getOldFile(NonAgingPkg, maxVersion);
            if(oldFile.exists()){
                // The cached directory is moved onto the live GMU path. Only a full move, where
                // the source directory is emptied and deleted, promotes its JSON to usedConfig.
                // After such a move the cache entry is removed in finally, even if that JSON
                // cannot be parsed.
                allSuccess = moveDirectory(targetPath, AppConfig.QII_LOCAL_GMU_PATH);
                if (allSuccess) {
                    try {
                        JSONObject json = new JSONObject(LocalCachedConfigMap.get(
                                NonAgingPkg + maxVersion));
                        LocalUsedConfigMap.put("usedConfig", json.toString());
                    } catch (Exception e) {

                    } finally {
                        LocalCachedConfigMap.remove(NonAgingPkg +
                                maxVersion);
                    }
                }
                SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP,
                        transMapToString(LocalCachedConfigMap));
                SharedPreferencesManager.setPreferenceValue(LOCAL_UESD_CONFIG_MAP,
                        transMapToString(LocalUsedConfigMap));
            }
        }

        return allSuccess;
    }

    /**
     * Same path layout as unzipConfig's target and updateLocalConfig's move source, e.g.
     * gmucache/aging/2.0.0.
     */
    private File getOldFile(String pkgType, String gmuConfVersion) {
        return new File(GMUCacheDirectory + "/" + pkgType + "/" + gmuConfVersion);
    }

    /**
     * Builds the oldVList sent to the server: one {businessType, businessIdentity, oldV} object
     * for each recorded h5AppId whose stream/<h5AppId>/<version> directory exists. Any type other
     * than "app_offline" gives an empty array. Given an h5AppId, the loop returns as soon as that
     * id matches, so at most one object comes back.
     */
    private JSONArray getOldVersinArray(String type, String h5AppId) {
        JSONArray jsonArray = new JSONArray();
        if ("app_offline".equals(type)) {
            Map<String, String> offlineVersionMap = transStringToMap(
                    SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP));
            try {
                if (offlineVersionMap != null) {
                    for (Map.Entry<String, String> entry : offlineVersionMap.entrySet()) {
                        JSONObject targetObj = new JSONObject();
                        String packPath = StreamDirectory + "/" + entry.getKey() + "/" + entry.getValue();
                        if (!TextUtils.isEmpty(h5AppId)) {
                            //只返回指定应用的版本
                            if (h5AppId.equals(entry.getKey()) && GmuUtils.fileIsExists(packPath)) {
                                targetObj.put("businessType", type);
                                targetObj.put("businessIdentity", entry.getKey());
                                targetObj.put("oldV", entry.getValue());
                                jsonArray.put(targetObj);
                                return jsonArray;
                            }
                        } else if (GmuUtils.fileIsExists(packPath)) {
                            targetObj.put("businessType", type);
                            targetObj.put("businessIdentity", entry.getKey());
                            targetObj.put("oldV", entry.getValue());
                            jsonArray.put(targetObj);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return jsonArray;
    }

    /**
     * Decides which remote pack type should be active. Aging wins when its stored JSON parses and
     * the current time is inside its window; otherwise non-aging is chosen when its stored JSON
     * parses; otherwise the result is null.
     */
    private String getPkgPriority() {
        String priorPkg = null;
        if (RemoteConfigMap != null && !RemoteConfigMap.isEmpty()) {
            String agingStr = RemoteConfigMap.get(AgingPkg);
            String nonAgingStr = RemoteConfigMap.get(NonAgingPkg);
            if (!TextUtils.isEmpty(agingStr)) {
                try {
                    JSONObject agingJson = new JSONObject(agingStr);
                    if (inValidPeriod(agingJson.optString("startTime"), agingJson.optString("endTime"))) {
                        return AgingPkg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(nonAgingStr)) {
                try {
                    //只有内容是合法的JSON时才使用非成熟包
                    new JSONObject(nonAgingStr);
                    priorPkg = NonAgingPkg;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return priorPkg;
    }

    /**
     * Returns the names directly under the asset path, or null when the listing throws.
     */
    private static String[] getfilesFromAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Start and end are epoch milliseconds written as decimal strings. An empty or unparsable
     * start gives false, an empty end makes the window open-ended, and both bounds are exclusive.
     * Example: start "1000" with end "" gives true for any later clock reading, while a
     * non-numeric end gives false.
     */
    private boolean inValidPeriod(String startTime, String endTime) {
        boolean inValidPeriod = false;
        if (!TextUtils.isEmpty(startTime)) {
            try {
                Calendar instance = Calendar.getInstance();
                Date date = new Date(Long.parseLong(startTime));
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(date);

                if (TextUtils.isEmpty(endTime)) {
                    if (instance.after(startCal)) {
                        inValidPeriod = true;
                    }
                } else {
                    Date end = new Date(Long.parseLong(endTime));
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(end);
                    if (instance.after(startCal) && instance.before(endCal)) {
                        inValidPeriod = true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return inValidPeriod;
    }

    /**
     * Moves a tree file by file with renameTo, creating directories as needed and ignoring each
     * child's result. The return value is whether the emptied source directory could be deleted.
     * File.delete fails on a directory that is not empty, so true means every entry moved out. A
     * missing source returns false without touching the destination.
     */
    public static boolean moveDirectory(String srcDirName, String destDirName) {

        File srcDir = new File(srcDirName);
        if (!srcDir.exists() || !srcDir.isDirectory())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                moveFile(file.getAbsolutePath(), destDir.getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(), destDir.getAbsolutePath() + File.separator
                        + file.getName());
            }
        }
        return srcDir.delete();
    }

    /**
     * renameTo moves without copying, so it can fail across filesystems. A missing destination
     * directory is created first, and the rename result is passed back.
     */
    public static boolean moveFile(String srcFileName, String destDirName) {

        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();

        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
    }

    /**
     * With no used config, or one that does not parse, any version counts as needing an update.
     * Otherwise versions are compared as plain strings, so "1.0" and "1.0.0" count as different.
     */
    private boolean needUpdate(String version) {

        JSONObject usedConfigJson;
        try {
            usedConfigJson = new JSONObject(LocalUsedConfigMap.get("usedConfig"));

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        String localVersion = usedConfigJson.optString("gmuConfVersion");
        boolean flag = true;
        if (version.equals(localVersion)) {
            flag = false;
        }

        return flag;
    }

    /**
     * A source_url selects the LightRequestHelper download; otherwise the pack's url goes to the
     * AsyncTask-based applyStreamPack. Both validate the file name and register h5AppId +
     * ".vhost.light.com".
     */
    private void packDownload(OfflinePackBean bean) {
        if (!TextUtils.isEmpty(bean.getSource_Url())) {
            httpDownload(bean.getSource_Url(), bean.getVersion(), bean.getH5AppId());
        } else {
            applyStreamPack(bean.getUrl(), bean.getVersion(), bean.getH5AppId());
        }
    }

    /**
     * 同类型缓存的配置包达到两个时, 删除其中版本最低的一个
     */
    private void resizeLocalCachedMap(String pkgType, String updateType) {
        // Trims a pack type's cache before another version is added. It runs only when the map
        // holds at least two entries overall and pkgType differs from updateType (a null
        // updateType always passes), and acts only when this type has two or more versions.
        // Example: with nonAging1.0.0 and nonAging1.1.0 cached and compareVersion ranking 1.0.0
        // lower, gmucache/nonAging/1.0.0 is deleted.
        if (LocalCachedConfigMap != null && LocalCachedConfigMap.size() >= 2 && !pkgType.equals(updateType)) {
            String minimumVersion = null;
            int num = 0;
            for (String key : LocalCachedConfigMap.keySet()) {
                if (key.startsWith(pkgType)) {
                    num++;
                    String version = key.substring(key.indexOf(pkgType) + pkgType.length());
                    if (TextUtils.isEmpty(minimumVersion)) {
                        minimumVersion = version;
                        continue;
                    }
                    long versionCompare = BaseTool.compareVersion(version, minimumVersion);
                    if (versionCompare == -1) {
                        minimumVersion = version;
                    }
                }
            }
            // The map entry is dropped only when the directory existed and is really gone
            // afterwards, so a failed delete leaves both in place.
            if (!TextUtils.isEmpty(minimumVersion) && num >= 2) {
                File oldFile = getOldFile(pkgType, minimumVersion);
                if (oldFile.exists()) {
                    deleteFile(oldFile);
                    if (!oldFile.exists()) {
                        LocalCachedConfigMap.remove(pkgType + minimumVersion);
                        SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP,
                                transMapToString(LocalCachedConfigMap));
                    }
                }
            }
        }
    }

    /**
     * Reloads the saved map before writing one entry, so entries other callers saved since this
     * object last read it are not lost. The field ends up holding the reloaded copy.
     */
    private void saveOfflinePackVersion(String h5AppId, String version) {
        OfflineVersionMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(
                OFFLINE_VERSION_MAP));
        if (OfflineVersionMap == null) {
            OfflineVersionMap = new HashMap<>();
        }
        OfflineVersionMap.put(h5AppId, version);
        SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP, transMapToString(OfflineVersionMap));
    }

    /**
     * A null handler makes this a no-op. Only a success message carries data, a bundle with appId,
     * type and inputParams.
     */
    private void sendResultWithHandler(String h5AppId, Handler mHandler, String type, String inputParams,
            boolean result) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            if (result) {
                bundle.putString("appId", h5AppId);
                bundle.putString("type", type);
                bundle.putString("inputParams", inputParams);
                msg.setData(bundle);
                // DOWNLOAD_STREAMPACK_SUCCESS signals success and carries appId, type and
                // inputParams. DOWNLOAD_STREAMPACK_ERROR signals failure and carries no data.
                msg.what = DOWNLOAD_STREAMPACK_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                msg.what = DOWNLOAD_STREAMPACK_ERROR;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The widget id is the extra's key, not its value, so receivers must look up the extra under
     * the domain they asked about. Callers pass 1 for success or nothing to install, and -1 for
     * failure.
     */
    private void sentDownloadFinishBroadcast(String widgetId, int resultCode) {
        Intent intent = new Intent("OFFLINE_PACK_UPDATE");
        intent.putExtra(widgetId, resultCode);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 将map序列化为 key'value^key'value 形式的字符串
     */
    public static String transMapToString(Map map) {
        // Example: {a=1, b=null} becomes "a'1^b'". The separators are not escaped, so a round trip
        // through transStringToMap restores the map only when no key or value contains ' or ^.
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("'")
                    .append(entry.getValue() == null ? "" : entry.getValue().toString())
                    .append(iterator.hasNext() ? "^" : "");
        }
        return sb.toString();
    }

    /**
     * 将 key'value^key'value 形式的字符串解析为map
     */
    public static Map transStringToMap(String mapString) {
        // mapString must be non-null. StringTokenizer skips empty tokens, so "a'1^b'" gives {a=1,
        // b=null} and "" gives an empty map. A value containing ' is cut at that character.
        Map map = new HashMap<>();
        StringTokenizer entrys = new StringTokenizer(mapString, "^");
        while (entrys.hasMoreTokens()) {
            StringTokenizer items = new StringTokenizer(entrys.nextToken(), "'");
            map.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken() : null);
        }
        return map;
    }

    /**
     * 将zip包解压到其所在目录(沙箱目录), 成功返回true
     */
    private boolean unzip(String zipPath) {
        // Extracts next to the zip, into its parent directory. Any failure, including the
        // IOException that unzipFiles rethrows, is logged and turned into false.
        try {
            File zipFile = new File(zipPath);
            unzipFiles(zipFile, zipFile.getParent());
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "解压缩zip文件：" + zipPath + "失败！ err:" + e.getMessage());
            return false;
        }
    }

    /**
     * 将zip包解压到destDir; 失败时抛出IOException(未声明, 调用方按异常判断失败)
     */
    public static void unzipFiles(File zipFile, String destDir) {
        // The stream is closed in finally even when extraction fails. An IOException from opening,
        // extracting or closing is rethrown through throwUnchecked.
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(zipFile));
            try {
                GmuUtils.unzip(in, new File(destDir));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            OfflineUpdateManager.<RuntimeException>throwUnchecked(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * 缓存当前使用的配置包, 并将更新后的配置包移到使用目录
     */
    private boolean updateLocalConfig(JSONObject localUsedConfig, JSONObject updatedConfig) {
        // Swaps the live GMU directory for a cached pack, assuming nonAging 0.0.0 when no config
        // is in use. Nothing moves unless gmucache/<type>/<version> exists for the new pack. The
        // live directory is then cached under the old type and version, the cache is trimmed, and
        // the new pack is moved in. Example: with nonAging 1.0.0 in use and new aging 2.0.0, live
        // goes to gmucache/nonAging/1.0.0 and gmucache/aging/2.0.0 becomes live.
        boolean newMoved = false;
        if (localUsedConfig == null) {
            localUsedConfig = new JSONObject();
            try {
                localUsedConfig.put("gmuConfVersion", "0.0.0");
                localUsedConfig.put("confLifeTimeSwitch", NON_AGING_PKG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String localVersion = localUsedConfig.optString("gmuConfVersion");
        String localPkgType;
        if (IS_AGING_PKG == localUsedConfig.optInt("confLifeTimeSwitch")) {
            localPkgType = AgingPkg;
        } else {
            localPkgType = NonAgingPkg;
        }
        String updatedVersion = updatedConfig.optString("gmuConfVersion");
        String updatePkgType;
        if (IS_AGING_PKG == updatedConfig.optInt("confLifeTimeSwitch")) {
            updatePkgType = AgingPkg;
        } else {
            updatePkgType = NonAgingPkg;
        }
        String updatePath = GMUCacheDirectory + "/" + updatePkgType + "/" + updatedVersion;
        if (getOldFile(updatePkgType, updatedVersion).exists()) {
            String needCachedPath = GMUCacheDirectory + "/" + localPkgType + "/" + localVersion;
            // The old config is cached first so the live path is empty when the new one arrives.
            // If that move is incomplete, the old entry is not recorded, but the new move still
            // runs.
            boolean oldMoved = moveDirectory(AppConfig.QII_LOCAL_GMU_PATH, needCachedPath);
            if (oldMoved) {
                // Trimming happens before the old version is added. It is skipped when old and new
                // share a type, because resizeLocalCachedMap's updateType test then fails.
                resizeLocalCachedMap(localPkgType, updatePkgType);
                LocalCachedConfigMap.put(localPkgType + localVersion, localUsedConfig.toString());
            }
            newMoved = moveDirectory(updatePath, AppConfig.QII_LOCAL_GMU_PATH);
            // usedConfig changes only when the new pack moved in fully, and that move's outcome is
            // the method's result.
            if (newMoved) {
                LocalCachedConfigMap.remove(updatePkgType + updatedVersion);
                LocalUsedConfigMap.put("usedConfig", updatedConfig.toString());
            }
            SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP,
                    transMapToString(LocalCachedConfigMap));
            SharedPreferencesManager.setPreferenceValue(LOCAL_UESD_CONFIG_MAP,
                    transMapToString(LocalUsedConfigMap));
        }
        return newMoved;
    }

    /**
     * Without a bean or a url nothing is downloaded. The key pkgType + version +
     * ".vhost.light.com", e.g. aging2.0.0.vhost.light.com, is registered here. onPostExecute
     * removes it as soon as the download ends, while unzipping may still be running on its own
     * thread.
     */
    public void applyConfigPack(final ConfigPackBean bean, final String pkgType, final int strategy) {
        if (bean == null) {
            return;
        }
        final int updateStrategy = bean.getUpdateStrategy();
        final String url = bean.getUrl();
        final String gmuConfVersion = bean.getGmuConfVersion();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 移入正在更新的列表
        addProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
        new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Object... params) {
                // Only the pack's own strategy 3 shows the spinner. The call comes from the
                // background thread, which works because showProgressDialog posts to the main
                // looper.
                if (updateStrategy == 3) {
                    showProgressDialog("配置文件下载中");
                }
                // 如果zip包存在则先删除
                File file = new File(ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip");
                // Zips are named <pkgType>-<gmuConfVersion>.zip under gmuzip, the form unzipConfig
                // parses back; an old file with that name is removed before writing.
                if (file.exists()) {
                    deleteFile(file);
                }

                // The url comes from execute's argument and shadows the enclosing method's
                // variable, which holds the same value.
                String url = (String) params[0];
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bufferedInputStream = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    URLWrapper urlWrapper = new URLWrapper(url);
                    HttpURLConnection conn = urlWrapper.openConnection(null, 5000, null, null, null,
                            true, null, null, null);
                    inputStream = conn.getInputStream();
                    File baseFile = new File(ConfigZipDirectory);
                    if (!baseFile.exists()) {
                        baseFile.mkdirs();
                    }
                    final File destinationFile = new File(baseFile, pkgType + "-" + gmuConfVersion + ".zip");
                    if (destinationFile.exists()) {
                        deleteFile(destinationFile);
                    }
                    LogUtils.d(TAG, "applyConfigPack: 开始zip下载到 " + destinationFile.getAbsolutePath());
                    fileOutputStream = new FileOutputStream(destinationFile);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] bs = new byte[1024];
                    int length = -1;
                    while ((length = bufferedInputStream.read(bs)) != -1) {
                        fileOutputStream.write(bs, 0, length);
                    }
                    // Closed before the unzip thread opens the file, so all bytes are on disk; the
                    // second close in finally has no effect on an already closed stream.
                    fileOutputStream.close();
                    LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + destinationFile.getAbsolutePath());
                    final String filePath = ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip";
                    // Unzipping runs on its own thread. On success the spinner is closed and the
                    // combined strategy applied only after the last pending type finishes; on
                    // failure the spinner is dismissed and nothing is retried.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (unzipConfig(filePath, bean)) {
                                if(checkAllConfigApplied(pkgType)) {
                                    cancelProgressDialog();
                                    applyUpdateStrategy(strategy);
                                }
                            } else {
                                cancelProgressDialog();
                            }
                        }
                    }).start();
                } catch (IOException e) {
                    // Any download failure closes the spinner, and no zip is unpacked.
                    cancelProgressDialog();
                    e.printStackTrace();
                } catch (Exception e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                deleteProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
                LogUtils.d(TAG, "配置包 " + pkgType + gmuConfVersion + ".vhost.light.com" + "移出正在更新的列表...");
            }
        }.execute(url);
    }


    /**
     * Downloads the full pack to <sandbox>/fullpack.zip, overwriting any earlier file because
     * FileOutputStream truncates it, then saves the current VERSION as "offline_version".
     * checkOfflinePack reports whether the zip is present, and unzip() installs it. Only a null or
     * empty url is rejected.
     */
    @Override
    public void applyFullPack(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                String url = (String) params[0];
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bufferedInputStream = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    URLWrapper urlWrapper = new URLWrapper(url);
                    HttpURLConnection conn = urlWrapper.openConnection(null, 5000, null, null, null,
                            true, null, null, null);
                    inputStream = conn.getInputStream();


                    File baseFile = new File(OFFLINE_PATH);
                    if (!baseFile.exists()) {
                        baseFile.mkdirs();
                    }
                    File destinationFile = new File(baseFile, "fullpack.zip");
                    fileOutputStream = new FileOutputStream(destinationFile);
                    bufferedInputStream = new BufferedInputStream(inputStream);

                    byte[] bs = new byte[1024];
                    int length = -1;
                    while ((length = bufferedInputStream.read(bs)) != -1) {
                        fileOutputStream.write(bs, 0, length);
                    }
                    // The version is saved only after every byte has been copied; a failure while
                    // reading skips this step.
                    jsonObject.put("filepath", destinationFile.getAbsolutePath());
                    SharedPreferencesManager.setPreferenceValue("offline_version",
                            VERSION);
                    LogUtils.d("jyj", "filepath=" + jsonObject.optString("filepath") + ",VERSION=" + VERSION);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
            }
        }.execute(url);
    }

    /**
     * Fire-and-forget stream pack download. The zip goes to streamzip/<h5AppId>-<version>.zip and
     * is unzipped on a separate thread, and onPostExecute then records the version and clears the
     * in-progress key. Only an empty url, or a file name with path parts, stops the method before
     * anything is registered.
     */
    @Override
    public void applyStreamPack(final String url, final String version, final String h5AppId)
    {
        if (!TextUtils.isEmpty(url))
        {
            // h5AppId and version come from the server and are joined into paths, so the zip name
            // must be a bare file name. Example: "../x" with version 1 gives "../x-1.zip", whose
            // File.getName() is "x-1.zip", so the name is rejected.
            if (!isPlainFileName(h5AppId + "-" + version + ".zip")) {
                LogUtils.e("HSLight", "离线包文件名无效:" + h5AppId + "-" + version);
                return;
            }
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");
            new AsyncTask<Object, Void, JSONObject>(){

                @Override
                protected JSONObject doInBackground(Object... params) {

                    // A stale zip with the same name is removed before the request, and again
                    // after the connection opens.
                    File destinationDirectoryFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (destinationDirectoryFile.exists()) {
                        deleteFile(destinationDirectoryFile);
                    }
                    String url = (String)params[0];
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    InputStream is = null;
                    JSONObject jresult = new JSONObject();
                    try{
                        URLWrapper urlWrapper = new URLWrapper(url);
                        is = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                        File filesDir = new File(StreamZipDirectory);
                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }
                        File file = new File(filesDir, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while((len = bis.read(buffer)) != -1){
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        // unzip on a separate thread so this task finishes right after the download
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                unzipStream(filePath);
                            }
                        }).start();
                    }
                    catch (IOException e) {
                        LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                        e.printStackTrace();
                    }
                    finally {
                        if(fos != null){
                            try {
                                fos.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(bis != null){
                            try {
                                bis.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(is != null){
                            try {
                                is.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return jresult;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    // Runs on the main thread once the download attempt ends, while the unzip
                    // thread may still be working.
                    saveOfflinePackVersion(h5AppId, version);
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId +".vhost.light.com" +"移出正在更新的列表..." );
                }
            }.execute(url);
        }
    }


    /**
     * Variant for doPkgUpdate rounds. It downloads and unzips inside doInBackground, sends
     * DOWNLOAD_PKG_SUCCESS or DOWNLOAD_PKG_FAIL with the bean, and counts the pack in UpdatePkgMap
     * in onPostExecute. When the handler runs on the main looper, as updateHandler does, the
     * per-pack message is queued before AsyncTask posts its result there, so the handler sees that
     * message before the completion check.
     */
    public void applyStreamPack(final String url, final String version, final String h5AppId,
                                final Handler handler, final OfflinePackBean packBean)
    {
        if (!TextUtils.isEmpty(url))
        {
            // An invalid name is reported as DOWNLOAD_PKG_FAIL carrying the bean, and the method
            // returns before any task starts.
            if (!isPlainFileName(h5AppId + "-" + version + ".zip")) {
                LogUtils.e("HSLight", "离线包文件名无效:" + h5AppId + "-" + version);
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", packBean);
                    message.setData(bundle);
                    message.what = DOWNLOAD_PKG_FAIL;
                    handler.sendMessage(message);
                }
                return;
            }
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");

            new AsyncTask<Object, Void, JSONObject>(){

                @Override
                protected JSONObject doInBackground(Object... params) {

                    File destinationDirectoryFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
                    if (destinationDirectoryFile.exists()) {
                        deleteFile(destinationDirectoryFile);
                    }
                    String url = (String)params[0];
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    InputStream is = null;
                    JSONObject jresult = new JSONObject();
                    try{
                        URLWrapper urlWrapper = new URLWrapper(url);
                        is = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                        File filesDir = new File(StreamZipDirectory);
                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }
                        File file = new File(filesDir, h5AppId + "-" + version + ".zip");
                        if (file.exists()) {
                            deleteFile(file);
                        }
                        LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while((len = bis.read(buffer)) != -1){
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                        final String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                        // Unzipped inline, unlike the three-argument variant, so the message below
                        // can carry the real outcome.
                        boolean result = unzipStream(filePath);
                        // DOWNLOAD_PKG_SUCCESS: pack updated, DOWNLOAD_PKG_FAIL: pack update failed
                        if (handler != null) {
                            if (result) {
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", packBean);
                                message.setData(bundle);
                                message.what = DOWNLOAD_PKG_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", packBean);
                                message.setData(bundle);
                                message.what = DOWNLOAD_PKG_FAIL;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure from connecting through extracting is reported as
                        // DOWNLOAD_PKG_FAIL carrying the bean.
                        LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", packBean);
                            message.setData(bundle);
                            message.what = DOWNLOAD_PKG_FAIL;
                            handler.sendMessage(message);
                        }
                        e.printStackTrace();
                    }
                    finally {
                        if(fos != null){
                            try {
                                fos.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(bis != null){
                            try {
                                bis.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(is != null){
                            try {
                                is.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return jresult;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    // The pack is counted whether it succeeded or failed. When the count reaches
                    // needUpdatePkgCount, SEND_UPDATE_MESSAGE makes PkgUpdateHandler deliver the
                    // round's results. Example: with three packs, the third onPostExecute sends
                    // it.
                    UpdatePkgMap.put(h5AppId, h5AppId);
                    // SEND_UPDATE_MESSAGE: every pending pack has been processed
                    if(UpdatePkgMap.size() == needUpdatePkgCount && handler != null){
                        Message message = handler.obtainMessage();
                        message.what = SEND_UPDATE_MESSAGE;
                        handler.sendMessage(message);
                    }
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId +".vhost.light.com" +"移出正在更新的列表..." );
                }
            }.execute(url);
        }
    }

	/**
	 * 流式包预浏览时候应用更新
	 *
	 * @param url  请求地址（含域名）
	 * @param version 版本号
	 * @param h5AppId  包名
	 * @param mHandler 回调
	 * @param type 业务场景
	 * @param inputParams parseparam中的参数
	 */
	@Override
	public void applyStreamPack4PreView(String url,  final String version, final String h5AppId, final Handler mHandler, final String type, final String inputParams) {
		// Preview flow. An unpacked stream/<h5AppId>/<version> is reported as success at once.
		// Otherwise the zip is downloaded and unzipped on a separate thread, and the result goes
		// to the caller's handler through sendResultWithHandler. Nothing is recorded in the
		// version map or the widget map here.
		if(!TextUtils.isEmpty(url)){
			final File oldFile = new File(StreamDirectory +"/" + h5AppId + "/" + version);
			if(oldFile.exists()){ //已经存在则不需要在更新
				if(mHandler != null){
					sendResultWithHandler(h5AppId,mHandler,type,inputParams,true);
				}
			}else {
				addProcessedPackUpdate(h5AppId+".vhost.light.com");   //正在更新中，防止重复更新
				new AsyncTask<Object, Void, JSONObject>() {

					@Override
					protected JSONObject doInBackground(Object... params) {
						FileOutputStream fos = null;
						BufferedInputStream bis = null;
						InputStream is = null;
						JSONObject info = new JSONObject();
						String url = (String) params[0];
						File file = new File(StreamZipDirectory+"/"+h5AppId+"-"+version+".zip");
						if(file.exists()){
							deleteFile(file);
						}
						try {
							URLWrapper cWrapper = new URLWrapper(url);
							is = cWrapper.openConnection(null,
									5000, null, null, null, true, null,
									null, null).getInputStream();

							File destinationFile = new File(StreamZipDirectory);
							if (!destinationFile.exists()) {
								destinationFile.mkdirs();
							}


							File downFile = new File(destinationFile,
									h5AppId + "-" + version + ".zip");

							if(downFile.exists()){
								deleteFile(downFile);
							}
							LogUtils.d(TAG,"applyStreamPack: 开始zip下载到 " +downFile.getAbsolutePath());
							fos = new FileOutputStream(downFile);
							bis = new BufferedInputStream(is);
							byte[] buffer = new byte[1024];
							int len;
							while ((len = bis.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
							fos.close();
							LogUtils.d(TAG,"applyStreamPack: zip下载成功! " + downFile.getAbsolutePath());
							final String filePath = StreamZipDirectory+"/"+h5AppId+"-"+version+".zip";
							// The result is sent only after unzipping, so the handler may hear of
							// it after onPostExecute has already removed the in-progress key.
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean result = unzipStream(filePath);
									sendResultWithHandler(h5AppId,mHandler,type,inputParams,result);
								}
							}).start();

						} catch (IOException ioe){
							// Connection and write failures are reported as failure right away,
							// and no unzip is attempted.
							sendResultWithHandler(h5AppId,mHandler,type,inputParams,false);
							ioe.printStackTrace();
						} catch (Exception e) {
							sendResultWithHandler(h5AppId,mHandler,type,inputParams,false);
							e.printStackTrace();
						} finally {
							if(fos != null){
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if(bis != null){
								try {
									bis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if(is!= null){
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}

						return info;
					}

					@Override
					protected void onPostExecute(JSONObject s) {
						super.onPostExecute(s);
						deleteProcessedPackUpdate(h5AppId+".vhost.light.com"); //更新完毕,从正在更新中移除
						LogUtils.d(TAG,"离线包 "+h5AppId+".vhost.light.com"+"移除正在更新的列表...");
					}
				}.execute(url);
			}
		}

	}

	/**
	 * 同步流式离线包更新
	 * @param packBean
	 */
	public void applyStreamPackSync(final OfflinePackBean packBean) {
		// Synchronous stream pack install, called by syncPackUpdate and by the diff fallback.
		// Incomplete input gets a broadcast carrying 1 under the virtualDomain (or "" for a null
		// bean), and an invalid file name gets -1, both before anything is registered. Otherwise
		// the virtualDomain is registered and the pack is fetched through httpDownloadSync when it
		// has a source_url, or through the AsyncTask below.
		if(packBean == null || TextUtils.isEmpty(packBean.getUrl()) || TextUtils.isEmpty(packBean.getVersion()) || TextUtils.isEmpty(packBean.getH5AppId())){
			sentDownloadFinishBroadcast(packBean != null ? packBean.getVirtualDomain() : "",1);
			return;
		}
		if (!isPlainFileName(packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip")) {
			LogUtils.e("HSLight", "离线包文件名无效:" + packBean.getH5AppId() + "-" + packBean.getVersion());
			sentDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
			return;
		}
		// Temp path such as streamtemp_demo_1.0.2, the same name unzipStream uses for extraction.
		final String streamTemp = StreamTempDirectory + "_" + packBean.getH5AppId() + "_" + packBean.getVersion();
		File tempFile = new File(streamTemp);
		if(tempFile.exists()){
			tempFile.delete();
		}
		addProcessedPackUpdate(packBean.getVirtualDomain());   //正在更新中，防止并发更新
		LogUtils.d("HSLight","同步离线包 " + packBean.getH5AppId() + " 开始后台下载...");

		// Downloads with a source_url report their outcome in httpDownloadSync's callbacks, which
		// also remove the registration.
		if(!TextUtils.isEmpty(packBean.getSource_Url())){
			httpDownloadSync(packBean);

		}else {
			new AsyncTask<Object, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Object... params) {
					FileOutputStream fos = null;
					BufferedInputStream bis = null;
					InputStream is = null;
					JSONObject info = new JSONObject();
					boolean result = false;
					String url = (String) params[0];
					// The old zip is deleted first, so a failed connection leaves no file and the
					// unzip in finally returns false.
					File origin = new File(StreamZipDirectory+"/"+packBean.getH5AppId()+"-"+packBean.getVersion()+".zip");
					if(origin.exists()){
						origin.delete();
					}
					try {
						URLWrapper cWrapper = new URLWrapper(url);
						is = cWrapper.openConnection(null,
								5000, null, null, null, true, null,
								null, null).getInputStream();

						File destinationFile = new File(StreamZipDirectory);
						if (!destinationFile.exists()) {
							destinationFile.mkdirs();
						}


						File downFile = new File(destinationFile,
								packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip");


						fos = new FileOutputStream(downFile);
						bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];
						int len;
						while ((len = bis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}

					} catch (IOException ioe){
						LogUtils.e("HSLight","同步离线包" + packBean.getH5AppId() + "下载异常，exception:"+ioe.toString());
						ioe.printStackTrace();
					} catch (Exception e) {
						LogUtils.e("HSLight","同步离线包" + packBean.getH5AppId() + "下载异常，exception:"+e.toString());
						e.printStackTrace();
					} finally {
						if(fos != null){
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(bis != null){
							try {
								bis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if(is!= null){
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						LogUtils.d("HSLight","同步离线包 " + packBean.getH5AppId() + "下载完成...");
						String filePath = StreamZipDirectory+"/"+packBean.getH5AppId()+"-"+packBean.getVersion()+".zip";
						// Unzipping sits in finally, so it is attempted after every download
						// outcome, and its result becomes the task's result.
						result = unzipStream(filePath);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// On success the widget map entry is replaced, with recentVer set to the
					// previous entry's version, or to the pack's own version for a new domain. The
					// version is then saved and 1 is broadcast. On failure -1 is broadcast. In
					// both cases the virtualDomain registration is removed last.
					if(result){
						try {
							//获取该包为最近更新的离线包
							if(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null){
								packBean.setRecentVer(packBean.getVersion());
								CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(),packBean.toJSON().toString());
							}else {
								//更新列表的bean字段信息
								JSONObject json = new JSONObject(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()));
								packBean.setRecentVer(json.optString("version"));
								CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
								CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(),packBean.toJSON().toString());
							}

							H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
							SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
						} catch (JSONException e) {
							CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
							CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(),packBean.toJSON().toString());
							H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
							SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
						}

						saveOfflinePackVersion(packBean.getH5AppId(),packBean.getVersion()); //更新版本号为最新
						sentDownloadFinishBroadcast(packBean.getVirtualDomain(),1);
					}else {
						sentDownloadFinishBroadcast(packBean.getVirtualDomain(),-1);
					}
					deleteProcessedPackUpdate(packBean.getVirtualDomain()); //更新完毕,从正在更新中移除
					LogUtils.d("HSLight","离线包 "+packBean.getVirtualDomain()+"移除正在更新的列表...");
				}
			}.execute(packBean.getUrl());
		}
	}

    /**
     * 检测应用配置版本是否需要更新
     * aging为老应用配置，
     * nonAging为新应用配置
     */
    @Override
    public boolean checkLocalConfigUpdate() {

        // Activates a cached config pack according to the remote map's priority. With aging
        // priority it switches when nothing is in use, or when the used version is non-empty and
        // differs. With non-aging priority it keeps a used aging config still inside its window,
        // otherwise it applies the same test. updateLocalConfig's result is returned at once, so
        // the expiry fallback below runs only when no switch was attempted.
        String pkgPriority = getPkgPriority();
        JSONObject agingConfig = null;
        try {
            // A missing entry makes the JSONObject constructor throw, so each config stays null
            // unless its stored text parses. A non-null priority implies the matching config
            // parsed.
            agingConfig = new JSONObject(RemoteConfigMap.get(AgingPkg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject nonAgingConfig = null;
        try {
            nonAgingConfig = new JSONObject(RemoteConfigMap.get(NonAgingPkg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject localUsedConfig = null;
        try {
            localUsedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AgingPkg.equals(pkgPriority)) {
            if (localUsedConfig == null
                    || (localUsedConfig != null
                    && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(agingConfig.optString("gmuConfVersion")))) {
                //旧应用配置，用gmuConfVersion对比
                return updateLocalConfig(localUsedConfig, agingConfig);
            }
        } else if (NonAgingPkg.equals(pkgPriority)) {
            if (localUsedConfig != null) {
                if (IS_AGING_PKG == localUsedConfig.optInt("confLifeTimeSwitch")
                        && inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))
                        ) {
                    return false;
                }

            }
            if (localUsedConfig == null
                    || (localUsedConfig != null
                    && !TextUtils.isEmpty(localUsedConfig.optString("gmuConfVersion"))
                    && !localUsedConfig.optString("gmuConfVersion").equals(nonAgingConfig.optString("gmuConfVersion")))) {
                //新应用配置，用gmuConfVersion对比
                return updateLocalConfig(localUsedConfig, nonAgingConfig);
            }
        }
        // 如果有效期过期，则回到本地的新应用配置
        if (localUsedConfig != null && IS_AGING_PKG == localUsedConfig.optInt("confLifeTimeSwitch")
                && !inValidPeriod(localUsedConfig.optString("startTime"), localUsedConfig.optString("endTime"))
                ) {
            return backToLocalNonAgingConfig();
        }
        return false;
    }
    /**
     * 检查离线包更新
     *
     * @return 返回当前缓存离线包是否处于待更新状态
     */
    @Override
    public boolean checkOfflinePack() {

        // applyFullPack writes this file and unzip() deletes it after a successful install, so its
        // presence means a full pack is waiting.
        File file = new File(OFFLINE_PATH + "/fullpack.zip");

        return file.exists();
    }

    @Override
    public boolean checkOfflinePack(String[] appList) {
        return false;
    }

    /**
     * 检测离线包更新
     *
     * @param packlist                 需要检测更新包的列表
     * @param iPkgUpdateCallback 需要检测离线包更新的回调
     */
    @Override
    public void checkPkgUpdate(Context mContext, List<String> packlist,
                               final IPkgUpdateCallback iPkgUpdateCallback) {

        // Sends the same device and user parameters as fullPackUpdate, without oldVList, and
        // queries either the whole pack list or, when ids are given, only those ids in h5AppIds.
        // The callback normally receives onPkgSuccess and then onPkgFailure, with null where there
        // is nothing to report. Only type "1" packs whose version directory is missing locally are
        // passed as successes.
        JSONObject param = new JSONObject();

        BIZAPPID = LightRequestHelper.getInstance().getLightId();

        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);

            param.put("appVersion", AppConfig.getServiceAppVersion());

            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network",
                    NetworkManager.getInstance().isWifi(mContext) ? "wifi"
                            : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            // 当前登录操作员信息
            param.put("userId",
                    UserManager.getUid());
            param.put("userName",
                    UserManager.getNickname());
            param.put("fwVersion",
                    GmuManager.getInstance().getGMUVersion());
            param.put("deviceId",
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", // 设备UUID
                    LightRequestHelper.getInstance().getDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whole-list query, where "data" is an array of pack objects.
        if (packlist == null || packlist.size() == 0) {
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());
            LightRequestHelper.getInstance().request(
                    "deploygw",
                    LightRequestHelper.getFuctionApppkg(), param,
                    new LightRequestCallback() {

                        @Override
                        public void onResult(JSONObject param) {
                            JSONArray jsonArray = new JSONArray();
                            JSONArray errorJson = new JSONArray();
                            try {
                                if (param != null && param.has("data")) {
                                    LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                                    JSONArray updateJson = param
                                            .optJSONArray("data");
                                    // If no packs are listed, the callback gets an empty success
                                    // array and a null failure.
                                    if (updateJson == null || updateJson.length() == 0) {
                                        if (iPkgUpdateCallback != null) {
                                            iPkgUpdateCallback.onPkgSuccess(jsonArray);
                                            iPkgUpdateCallback.onPkgFailure(null);
                                        }
                                        return;
                                    }
                                    int size = updateJson.length();
                                    String widgetID = "";
                                    String onlineVersion = "";
                                    String type = "";
                                    JSONObject temp = null;
                                    for (int i = 0; i < size; i++) {
                                        temp = updateJson.getJSONObject(i);
                                        onlineVersion = temp.optString("version");
                                        type = temp.optString("type");
                                        widgetID = temp.optString("h5AppId");
                                        // Only type "1" packs are checked. A pack is reported when
                                        // stream/<h5AppId> is missing or empty, or has no
                                        // subdirectory named after the online version. Example: if
                                        // stream/demo holds 1.0.1 and the server lists 1.0.2, demo
                                        // is reported.
                                        if ("1".equals(type)) {
                                            File fileTemp = new File(StreamDirectory
                                                    + File.separator + widgetID);
                                            if (!(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0)) {
                                                jsonArray.put(temp);
                                            } else {
                                                File[] fileList = fileTemp.listFiles(new FileFilter() {
                                                    @Override
                                                    public boolean accept(File pathname) {
                                                        return pathname.isDirectory();
                                                    }
                                                });
                                                List<String> fileIDList = new ArrayList<String>();
                                                for (File fileT : fileList) {
                                                    fileIDList.add(fileT.getName());
                                                }
                                                if (!fileIDList.contains(onlineVersion))
                                                    jsonArray.put(temp);
                                            }
                                        }
                                    }
                                    if (iPkgUpdateCallback != null) {
                                        iPkgUpdateCallback.onPkgSuccess(jsonArray);
                                        iPkgUpdateCallback.onPkgFailure(null);
                                    }

                                } else {
                                    // Without a "data" key, success is null and failure carries
                                    // one object with "errorinfo".
                                    if (iPkgUpdateCallback != null) {
                                        iPkgUpdateCallback.onPkgSuccess(null);
                                        JSONObject errorObj = new JSONObject();
                                        errorObj.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                        errorJson.put(errorObj);
                                        iPkgUpdateCallback.onPkgFailure(errorJson);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (iPkgUpdateCallback != null) {
                                    iPkgUpdateCallback.onPkgSuccess(null);
                                    JSONObject errorObj = new JSONObject();
                                    try {
                                        errorObj.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    errorJson.put(errorObj);
                                    iPkgUpdateCallback.onPkgFailure(errorJson);
                                }
                            }
                        }
                    });
        } else {// packlist != null && packlist.size() != 0

            // Id query, where "data" is an object keyed by h5AppId with one member for each
            // requested id the server knows.
            JSONArray pkgArr = new JSONArray();
            try {
                for (String app : packlist) {
                    pkgArr.put(app);
                }
                param.put("h5AppIds", pkgArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + param.toString());

            LightRequestHelper.getInstance().request(
                    "deploygw",
                    LightRequestHelper.getFuctionApppkgList(), param,

                    new LightRequestCallback() {

                        @Override
                        public void onResult(JSONObject param) {
                            JSONArray successArr = new JSONArray();
                            JSONArray failArr = null;
                            try {

                                if (param != null && param.has("data")) {
                                    LogUtils.d("HSLight", "checkPkgUpdate:response param=" + param.toString());

                                    JSONObject dataObj = param
                                            .optJSONObject("data");
                                    // A "data" value that is not an object is treated like a
                                    // server error: success is null, and failure carries an object
                                    // with "errorMsg".
                                    if (dataObj == null) {
                                        if (iPkgUpdateCallback != null) {
                                            JSONArray failp = new JSONArray();
                                            JSONObject failo = new JSONObject();
                                            failo.put("errorMsg", "获取服务器离线包信息出错");
                                            failp.put(failo);
                                            iPkgUpdateCallback.onPkgSuccess(null);
                                            iPkgUpdateCallback.onPkgFailure(failp);
                                        }
                                    } else {
                                        JSONObject temp = null;
                                        for (String pkgID : packlist) {
                                            // Each requested id missing from the response adds a
                                            // failure object {pkgID, errorinfo}; failArr stays
                                            // null when every id was answered.
                                            if (!dataObj.has(pkgID)) {
                                                if (failArr == null) {
                                                    failArr = new JSONArray();
                                                }
                                                JSONObject failO = new JSONObject();
                                                failO.put("pkgID", pkgID);
                                                failO.put("errorinfo", "检查更新失败");
                                                failArr.put(failO);
                                            } else {
                                                temp = dataObj.optJSONObject(pkgID);
                                                String version = temp.optString("version");
                                                String type = temp.optString("type");
                                                String h5AppId = temp.optString("h5AppId");

                                                // An entry needs a virtualDomain key and type "1" to
                                                // be considered, and then gets the same on-disk
                                                // version test as the whole-list path.
                                                if (temp.has("virtualDomain") && "1".equals(type)) {

                                                    File fileTemp = new File(StreamDirectory
                                                            + File.separator + h5AppId);
                                                    if (!(fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0)) {
                                                        successArr.put(temp);
                                                    } else {
                                                        File[] fileList = fileTemp.listFiles(new FileFilter() {

                                                            @Override
                                                            public boolean accept(File pathname) {
                                                                return pathname.isDirectory();
                                                            }
                                                        });
                                                        List<String> fileIDList = new ArrayList<String>();
                                                        for (File fileT : fileList) {
                                                            fileIDList.add(fileT.getName());
                                                        }
                                                        if (!fileIDList.contains(version))
                                                            successArr.put(temp);
                                                    }
                                                }
                                            }
                                        }
                                        if (iPkgUpdateCallback != null) {
                                            iPkgUpdateCallback.onPkgSuccess(successArr);
                                            iPkgUpdateCallback.onPkgFailure(failArr);
                                        }
                                    }

                                } else {
                                    if (iPkgUpdateCallback != null) {
                                        JSONArray failp = new JSONArray();
                                        JSONObject failO = new JSONObject();
                                        failO.put("errorinfo",
                                                "获取服务器离线包信息出错");
                                        failp.put(failO);
                                        iPkgUpdateCallback.onPkgSuccess(null);
                                        iPkgUpdateCallback.onPkgFailure(failp);
                                    }
                                }
                            } catch (Exception e) {
                                // In this path an exception is only printed, and the callback is
                                // not called at all.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * configPackUpdate 检测最新的应用配置包更新
     */
    @Override
    public void configPackUpdate(Activity activity) {

        // Keeps the application context and a weak reference to the activity, then requests the
        // config pack list, which mConfigPkgInfoRequestCallback handles. The activity must be
        // non-null.
        mContext = activity.getApplication().getApplicationContext();
        mActivityRef = new WeakReference<Activity>(activity);

        JSONObject param = new JSONObject();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);
            param.put("appVersion",
                    AppConfig.getServiceAppVersion(mActivityRef.get()));
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network",
                    NetworkManager.getInstance().isWifi(mActivityRef.get()) ? "wifi"
                            : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            // 当前登录操作员信息
            param.put("userId",
                    UserManager.getUid());
            param.put("userName",
                    UserManager.getNickname());
            param.put("deviceId",
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", // 设备UUID
                    LightRequestHelper.getInstance().getDeviceUUID());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // CONFIG_VERSION is only logged; the request does not send it.
        LogUtils.d("OfflineUpdateManager", "configPackUpdate: offline,request param="
                + param.toString() + ",CONFIG_VERSION="
                + CONFIG_VERSION);
        LightRequestHelper.getInstance().request(
                "gmuconfgw",
                LightRequestHelper.getFuctionAppconfig(), param,
                mConfigPkgInfoRequestCallback);
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. A missing path is
     * left alone, and failures are not reported.
     */
    public void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();// 如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removal takes the same lock as add and lookup, so a concurrent isProcessedPackUpdate never
     * sees the set mid-change.
     */
    public void deleteProcessedPackUpdate(String domain) {
        synchronized (lock) {
            if (processedUpdatePacks.contains(domain)) {
                processedUpdatePacks.remove(domain);
            }
        }
    }

    /**
     * Posted to the main looper because dialogs must be touched on the UI thread, while
     * applyConfigPack calls this from its download and unzip threads. A dialog that is not showing
     * is left alone.
     */
    public void cancelProgressDialog() {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {


                @Override
                public void run() {

                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same posting rule as cancelProgressDialog, applied to the install prompt.
     */
    public void cancelAlertDialog() {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (alertDialog != null
                            && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * check widget update
     *
     * @param context
     * @param offlines           widget ID list
     * @param pkgUpdateCallback
     */
    @Override
    public void doPkgUpdate(Context context, List<String> offlines, IPkgUpdateCallback pkgUpdateCallback) {
        // Runs one update round for the given widget ids. checkPkgUpdate supplies the packs that
        // need downloading. Each one is recorded in the widget map with its JSAPI list cached,
        // stale widgets are pruned, and downloads start through the handler-based applyStreamPack.
        // The round's results reach the caller through PkgUpdateHandler, which reads
        // mPkgUpdateCallback, so this field is set before anything else.
        mPkgUpdateCallback = pkgUpdateCallback;
        final JSONArray successPkg = new JSONArray();
        final JSONArray failPkg = new JSONArray();
        checkPkgUpdate(context, offlines, new IPkgUpdateCallback() {
            @Override
            public void onPkgSuccess(final JSONArray jsonArray) {
                try {
                    LogUtils.d("HSLight", "doPkgUpdate," + "onPkgSuccess = " + jsonArray);
                    if (jsonArray != null) {
                        List<OfflinePackBean> needUpdatePacks = new ArrayList<>();
                        //put offline package widgetID needed to update to list
                        if (newOfflineWidgetSet != null) {
                            // Cleared so that the pruning below keeps only the domains listed in
                            // this callback.
                            newOfflineWidgetSet.clear();
                        }

                        for (int i = 0, n = jsonArray.length(); i < n; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String url = item.optString("url");
                            String version = item.optString("version");
                            String h5pkg_type = item.optString("h5pkg_type");
                            String network = item.optString("network");
                            String type = item.optString("type");
                            String virtualDomain = item.optString("virtualDomain");
                            String failbackUrl = item.optString("failbackUrl");
                            String h5AppId = item.optString("h5AppId");
                            String update_strategy = item.optString("update_strategy", "0");

                            //filter out expired widget ID
                            if (newOfflineWidgetSet != null) {
                                newOfflineWidgetSet.add(virtualDomain);
                            }

                            // Defaults to an empty array, so the permission list stored in the
                            // bean is never null; PkgUpdateHandler.getJSONObj relies on that when
                            // it converts the list back.
                            String[] jsapiPermission = new String[]{};
                            if (item.has("jsapi_permission")) {
                                JSONArray jsapiPermissionlist = item.optJSONArray("jsapi_permission");
                                if (jsapiPermissionlist != null) {
                                    jsapiPermission = new String[jsapiPermissionlist.length()];
                                    try {
                                        for (int j = 0; j < jsapiPermissionlist.length(); j++) {
                                            jsapiPermission[j] = jsapiPermissionlist.getString(j);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //cache JS API list
                            SharedPreferencesManager spm = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            JSAPIManager.offlineVersionJsApiMap = spm.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsapiPermission));
                            spm.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(virtualDomain);
                            packBean.setSync("1".equals(update_strategy));
                            packBean.setType(type);
                            packBean.setUrl(url);
                            packBean.setVersion(version);
                            packBean.setNetwork(network);
                            packBean.setFailbackUrl(failbackUrl);
                            packBean.setH5AppId(h5AppId);
                            packBean.setH5pkg_Type(h5pkg_type);
                            List<String> jsApiListFinal = Arrays.asList(jsapiPermission);
                            packBean.setJsApiPermission(jsApiListFinal);

                            if ("1".equals(type)) {
                                CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
                                if (CurrentOfflineWidgetMap == null) {
                                    CurrentOfflineWidgetMap = new HashMap<>();
                                }
                                // Unlike in mRequestCallback, the entry is overwritten
                                // unconditionally and no recentVer is set.
                                CurrentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                //offline package information for caching
                                SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));

                                LogUtils.d("HSLight", "fullPackUpdate:offline" + ",response version=" + version + ",widgetID =" + h5AppId);
                                String groupName = StreamDirectory + "/" + h5AppId + "/" + version;
                                File f = new File(groupName);
                                // Queued only when that version directory is missing and the
                                // network rule allows it ("wifi,wwan", or the device on Wi-Fi).
                                // The sync flag is recorded but does not choose a path here.
                                if (!f.exists()) {
                                    if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                        needUpdatePacks.add(packBean);
                                    }
                                }
                            }
                        }
                        //delete the information of the package that has been abandoned
                        if (CurrentOfflineWidgetMap != null) {
                            Iterator iter = CurrentOfflineWidgetMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                if (newOfflineWidgetSet != null && !newOfflineWidgetSet.contains(entry.getKey())) {
                                    iter.remove();
                                }
                            }
                            H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                        }

                        //start to update the cached widget
                        needUpdatePkgCount = needUpdatePacks.size();
                        // The counter and map are reset, and the handler's arrays cleared, before
                        // any download starts, so results from an earlier round do not count
                        // toward this one.
                        UpdatePkgMap.clear();
                        if (needUpdatePkgCount > 0) {
                            updateHandler.init();
                            for (int i = 0; i < needUpdatePkgCount; i++) {
                                OfflinePackBean offlinePackBean = needUpdatePacks.get(i);
                                LogUtils.d("HSLight", "离线包:" + offlinePackBean.getH5AppId() + ",版本:" + offlinePackBean.getVersion() + "需要下载");
                                // Every task reports to updateHandler, which merges all results
                                // into one callback pair.
                                applyStreamPack(offlinePackBean.getUrl(), offlinePackBean.getVersion(), offlinePackBean.getH5AppId(), updateHandler, offlinePackBean);
                            }
                        } else {
                            // With nothing to download, the round ends at once with an empty
                            // success array and a null failure.
                            if (pkgUpdateCallback != null) {
                                pkgUpdateCallback.onPkgSuccess(successPkg);
                                pkgUpdateCallback.onPkgFailure(null);
                            }
                        }
                    } else {
                        // A null list, which checkPkgUpdate sends on a server error, is forwarded
                        // as onPkgSuccess(null); the failure list arrives separately through
                        // onPkgFailure below.
                        if (pkgUpdateCallback != null) {
                            pkgUpdateCallback.onPkgSuccess(jsonArray);
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the round with an empty success array and an empty
                    // failure array.
                    if (pkgUpdateCallback != null) {
                        pkgUpdateCallback.onPkgSuccess(successPkg);
                        pkgUpdateCallback.onPkgFailure(failPkg);
                    }
                }
            }

            @Override
            public void onPkgFailure(JSONArray jsonArray) {
                LogUtils.d("HSLight", "doPkgUpdate," + "onPkgFailure = " + jsonArray);
                // Null or empty failure lists are dropped, so pkgUpdateCallback only hears of
                // actual failures here.
                if (jsonArray != null && jsonArray.length() > 0) {
                    if (pkgUpdateCallback != null) {
                        pkgUpdateCallback.onPkgFailure(jsonArray);
                    }
                }
            }
        });
    }


    /**
     * full package update
     * method: app_offline
     *
     * @param context Context
     */
    @Override
    public void fullPackUpdate(Context context) {
        // Requests the full pack list for this app. With the diff service enabled, the installed
        // versions are sent as oldVList. mRequestCallback handles the answer.
        JSONObject param = new JSONObject();
        String func = LightRequestHelper.getFuctionApppkg();

        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        try {
            param.put("appId", AppConfig.getAppId());
            param.put("platform", "android");
            param.put("bizAppId", BIZAPPID);//轻应用ID
            param.put("appVersion", AppConfig.getServiceAppVersion());
            param.put("breakout", BaseTool.isDeviceRoot());
            param.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            param.put("model", BaseTool.getDeviceBrand());
            param.put("sysInfo", AppConfig.getSysVersionInfo());
            param.put("userId", UserManager.getUid());
            param.put("userName", UserManager.getNickname());
            param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            param.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            param.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            if (!GmuManager.isDisableDiffService()) {
                JSONArray oldVersinArray = getOldVersinArray("app_offline", null);
                param.put("oldVList", oldVersinArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("HSLight", "fullPackUpdate: offline,request param=" + param.toString() + ",version=" + VERSION);
        LightRequestHelper.getInstance().request("deploygw", func, param, mRequestCallback);
    }

    @Override
    public Map<String, String> getUpdateFinishedWidget() {
        return mUpdateFinishWidget;
    }

    /**
     * Asynchronous diff install. The diff zip is fetched to streamdiffzip/<h5AppId>-<version>.zip,
     * then DiffManager applies it on the pool using the CRC and fileId from the response. Success
     * records the version. A failed patch, a non-zero err_no or a missing info object switches to
     * a full download of the same pack. A response without err_no only clears the in-progress key.
     */
    public void httpDiffZipDownload(final OfflinePackBean offlinePackBean) {
        String diffZipPackUrl = offlinePackBean.getDiffUrl();
        if (!TextUtils.isEmpty(diffZipPackUrl)) {
            final String version = offlinePackBean.getVersion();
            final String h5AppId = offlinePackBean.getH5AppId();
            addProcessedPackUpdate(h5AppId + ".vhost.light.com");

            H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
            h5DownLoadBean.setRealUrl(diffZipPackUrl);
            final String temZipPath = StreamDiffZipDirectory + "/" + h5AppId + "-" + version + ".zip";
            LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
                @Override
                public void onResult(JSONObject responseJson) {
                    LogUtils.d("HSLight", "异步下载差量zip包" + h5AppId + "结果:" + responseJson.toString());
                    if (responseJson != null && responseJson.has("err_no")) {
                        int err_no = responseJson.optInt("err_no", -1);
                        JSONObject jsonInfo = responseJson.optJSONObject("info");
                        if (jsonInfo != null && err_no == 0) {
                            final String contentCRC32 = jsonInfo.optString("contentCRC32");
                            final String fileId = jsonInfo.optString("fileId");
                            executeRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Temporary files are removed whatever the patch result,
                                    // including the whole shared diff working directory.
                                    boolean diffResult = DiffManager.getInstance().diffAction(h5AppId, version, contentCRC32, fileId, temZipPath);
                                    //delete useless director and files
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + h5AppId + "_" + version));
                                    GmuUtils.deleteFile(new File(Constant.StreamDiffDirectory + "/"));
                                    if (diffResult) {
                                        saveOfflinePackVersion(h5AppId, version);
                                    } else {
                                        //patch package operation fails, call full package
                                        packDownload(offlinePackBean);
                                    }
                                }
                            });
                        } else {
                            packDownload(offlinePackBean);
                        }
                    }
                    // The key is cleared in the callback, before the pool task finishes, and the
                    // full-download fallback registers it again.
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "差量包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
                }
            });
        }
    }

    /**
     * Synchronous diff install, used when a sync pack has a diffUrl. After a successful patch it
     * updates the widget map the same way applyStreamPackSync does, broadcasts 1, saves the
     * version and clears the virtualDomain key. A failed patch, a non-zero err_no or a missing
     * info object hands the pack to applyStreamPackSync for a full install. A response without
     * err_no ends with no broadcast.
     */
    public void httpDiffZipDownloadSync(final OfflinePackBean packBean) {
        H5DownLoadBean h5DownLoadBean = new H5DownLoadBean();
        h5DownLoadBean.setRealUrl(packBean.getDiffUrl());
        final String temZipPath = StreamDiffZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip";

        LightRequestHelper.getInstance().httpDownload("deploygw", h5DownLoadBean, temZipPath, new JSONObject(), new LightRequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                LogUtils.d("HSLight", "下载同步离线差量zip包:" + packBean.getH5AppId() + "结果:" + result.toString());
                if (result != null && result.has("err_no")) {
                    int err_no = result.optInt("err_no", -1);
                    JSONObject jsonInfo = result.optJSONObject("info");
                    if (jsonInfo != null && err_no == 0) {
                        final String contentCRC32 = jsonInfo.optString("contentCRC32");
                        final String fileId = jsonInfo.optString("fileId");
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                LogUtils.d("HSLight", "同步离线差量包 " + packBean.getH5AppId() + "下载完成...");
                                boolean diffResult = DiffManager.getInstance().diffAction(packBean.getH5AppId(), packBean.getVersion(), contentCRC32, fileId, temZipPath);
                                //delete useless director and files
                                GmuUtils.deleteFile(new File(temZipPath));
                                GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + packBean.getH5AppId() + "_" + packBean.getVersion()));
                                GmuUtils.deleteFile(new File(Constant.StreamDiffDirectory + "/"));
                                return diffResult;
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                super.onPostExecute(success);
                                if (success) {
                                    try {
                                        if (CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null) {
                                            packBean.setRecentVer(packBean.getVersion());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        } else {
                                            JSONObject jsonObject = new JSONObject(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()));
                                            packBean.setRecentVer(jsonObject.optString("version"));
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        }
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                    } catch (JSONException e) {
                                        CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                    }
                                    sentDownloadFinishBroadcast(packBean.getVirtualDomain(), 1);
                                    saveOfflinePackVersion(packBean.getH5AppId(), packBean.getVersion());
                                    deleteProcessedPackUpdate(packBean.getVirtualDomain());
                                    LogUtils.d(TAG, "同步离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                                } else {
                                    //patch package operation fails, call full package
                                    applyStreamPackSync(packBean);
                                }
                            }
                        }.execute();
                    } else {
                        applyStreamPackSync(packBean);
                    }
                }
            }
        });
    }

    /**
     * Asynchronous full download through LightRequestHelper to streamzip/<h5AppId>-<version>.zip.
     * With err_no 0 the zip is unzipped on the pool, and the version is saved only if unzipping
     * succeeded; any other response leaves the version map alone. The in-progress key is cleared
     * in the callback, before the pool task ends.
     */
    public void httpDownload(final String url, final String version, final String h5AppId) {
        if (!TextUtils.isEmpty(url)) {
            if (!isPlainFileName(h5AppId + "-" + version + ".zip")) {
                LogUtils.e("HSLight", "离线包文件名无效:" + h5AppId + "-" + version);
                return;
            }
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
                                    if (unzipStream(temZipPath)) {
                                        saveOfflinePackVersion(h5AppId, version);
                                    }
                                }
                            });
                        }
                    }
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com移出正在更新的列表...");
                }
            });
        }
    }

    /**
     * Synchronous full download through LightRequestHelper. An invalid file name is answered with
     * -1, and the virtualDomain key registered by applyStreamPackSync is released. With err_no 0
     * the zip is unzipped in an AsyncTask: success updates the widget map, saves the version and
     * broadcasts 1, and failure broadcasts -1. Any other err_no broadcasts -1, while a response
     * without err_no ends with no broadcast.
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
                                ret = unzipStream(StreamZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip");
                                return ret;
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                if (aBoolean) {
                                    try {
                                        if (CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null) {
                                            packBean.setRecentVer(packBean.getVersion());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        } else {
                                            JSONObject preVersionBean = new JSONObject(CurrentOfflineWidgetMap.get(packBean.getVirtualDomain()));
                                            packBean.setRecentVer(preVersionBean.optString("version"));
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        }
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                    } catch (JSONException e) {
                                        CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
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
     * Accepts only a bare name: File.getName must return the whole string, and neither separator
     * may appear. Examples: "demo-1.0.2.zip" passes, "a/b-1.zip" and "..\x-1.zip" fail, and null
     * fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && new File(name).getName().equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Callers pass whichever key form their own path registers; addProcessedPackUpdate lists the
     * forms.
     */
    public boolean isProcessedPackUpdate(String url) {
        synchronized (lock) {
            return processedUpdatePacks.contains(url);
        }
    }

    /**
     * 设置离线包更新回调
     *
     * @param callback
     */
    @Override
    public void setOfflinePackUpdateCallback(IOfflinePackUpdateCallback callback) {
        // Must be set before OfflineUpdateHandler handles a message, since it calls this callback
        // without a null check.
        mPackUpdateCallback = callback;
    }

    /**
     * 展示对话框
     *
     * @param message
     * @param iscancel
     */
    public void showAlertDialog(final String message, final boolean iscancel) {
        // Runs on the main looper against HybridCore's current activity. The dialog is built once,
        // and later calls show that same dialog with its first message and cancel setting.
        // Exceptions are printed and swallowed.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context mContext = HybridCore.getInstance().getCurrentActivity();
                        if (alertDialog == null) {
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
        // Created once, against the activity that is current at the first call; later calls only
        // replace the message. It is never cancelable, so only cancelProgressDialog closes it.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context mContext = HybridCore.getInstance().getCurrentActivity();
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


    /**
     * Updates one widget on demand. virtualDomain must contain a dot: the text before the first
     * dot is taken as the h5AppId, e.g. demo.vhost.light.com gives demo. A domain already in
     * progress returns with no request and no broadcast. Otherwise only that id is queried, and
     * its installed version is sent as oldVList when diffs are enabled.
     */
    @Override
    public void syncPackUpdate(final Activity activity, final String virtualDomain) {
        mActivityRef = new WeakReference<Activity>(activity);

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
                // Only the requested id's installed version is sent, so the list holds at most one
                // entry.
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

                    // Broadcast outcomes: no "data", or a null response, gives 1; data lacking the
                    // id gives -1; an exception gives -1. A found pack gives 1 here unless a
                    // synchronous download was started, since that download broadcasts its own
                    // result.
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

                                SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                JSAPIManager.offlineVersionJsApiMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");

                                JSAPIManager.offlineVersionJsApiMap.put(packBean.getVirtualDomain() + "_" + packBean.getVersion(), Arrays.asList(jsapiWhiteList));
                                sharedPrefer.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                                // Only an answer for the same virtualDomain that was asked about
                                // is acted on; a different domain falls through to the success
                                // broadcast.
                                if (virtualDomain.equals(packBean.getVirtualDomain())) {


                                    if ("1".equals(packBean.getType())) {
                                        LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + packBean.getVersion() + ",WidgetID = " + packBean.getH5AppId());
                                        OfflineVersionMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP));
                                        if (OfflineVersionMap == null) {
                                            OfflineVersionMap = new HashMap<String, String>();
                                        }
                                        // If the version is already unpacked, or the pack is
                                        // asynchronous, the entry and the version are recorded and
                                        // nothing is downloaded.
                                        if (new File(StreamDirectory + "/" + packBean.getH5AppId() + "/" + packBean.getVersion()).exists()) {// 本地已存在当前版本
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                            H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                            OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                                            SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP, transMapToString(OfflineVersionMap));
                                        } else if (!packBean.isSync()) { // 非同步下载
                                            CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                            CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                            H5OfflinePackManager.setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
                                            OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                                            SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP, transMapToString(OfflineVersionMap));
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
                                            // Marks that a download path now owns the broadcast,
                                            // so the one below is skipped.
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
                    e.printStackTrace();
                    sentDownloadFinishBroadcast(virtualDomain, -1);
                }
            }
        });
    }

    /**
     * Installs fullpack.zip. The sandbox gmu and data directories are deleted first, then the zip
     * is extracted into the sandbox and deleted only on success. A failed extraction therefore
     * leaves the old directories gone and the zip in place.
     */
    @Override
    public boolean unzip() {
        File file = new File(OFFLINE_PATH + "/fullpack.zip");
        boolean result = false;
        if (file.exists()) {
            File gmuFile = new File(OFFLINE_PATH + "/gmu/");
            deleteFile(gmuFile);

            File dataFile = new File(OFFLINE_PATH + "/data/");
            deleteFile(dataFile);

            result = unzip(OFFLINE_PATH + "/fullpack.zip");
            if (result) {
                file.delete();
            }
        }

        return result;
    }

    /**
     * Unpacks a downloaded config zip into the cache. Type and version come from the file name:
     * aging-2.0.0.zip gives aging and 2.0.0, and only the first two dash-separated parts are used.
     * Extraction goes to gmutemp_aging_2.0.0 and is then moved to gmucache/aging/2.0.0. Failure
     * deletes the target and the zip; success trims that type's cache, records the bean's JSON and
     * deletes the zip.
     */
    public boolean unzipConfig(String widget, ConfigPackBean bean) {
        boolean result = false;
        try {
            result = false;
            File file = new File(widget);
            if (file.exists()) {
                LogUtils.d("OfflineUpdateManager", "unzipConfig: 开始解压缩 " + widget);

                String mConfigPkgName = file.getName().substring(0, file.getName().lastIndexOf("."));
                String pkgType = mConfigPkgName.split("-")[0];
                String version = mConfigPkgName.split("-")[1];

                String target = GMUCacheDirectory + "/" + pkgType + "/" + version;
                String tempTarget = ConfigTempDirectory + "_" + pkgType + "_" +version;

                //解压地址
                File configTempWidget = new File(tempTarget);
                LogUtils.d(TAG, "配置包 unzipConfig: 清空缓存文件夹 " + tempTarget);
                GmuUtils.deleteFile(configTempWidget);
                if (!configTempWidget.exists()) {
                    configTempWidget.mkdirs();
                }
                try {
                    // keeps the IOException handler below reachable
                    if (false) {
                        throw (IOException) null;
                    }
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget );
                    unzipFiles(file, tempTarget);
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");

                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + tempTarget + "移动到正式目录 " +target);
                    String sourceDir = tempTarget;
                    // An archive may wrap its content in a top-level gmu folder, and either layout
                    // ends up as the same tree in the cache.
                    File src = new File(tempTarget + "/gmu");
                    if (src.exists()) {
                        sourceDir = tempTarget + "/gmu";
                    }
                    result = moveDirectory(sourceDir, target);
                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + sourceDir + "移动到正式目录 " +target + (result?" 成功":" 失败"));

                    // After a full move, moveDirectory has already deleted the temp directory, so
                    // this step only clears what a partial move left behind.
                    if (configTempWidget.exists()) {
                        deleteFile(configTempWidget);
                    }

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
                    // The cache is trimmed before the new version is recorded, so when the trim
                    // runs the type ends with two versions.
                    resizeLocalCachedMap(pkgType, null);
                    LocalCachedConfigMap.put(pkgType + version, bean.toJSON().toString());
                    SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(LocalCachedConfigMap));
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Installs every file found in the streamzip directory and ignores the individual results.
     */
    @Override
    public void unzipStream() {
        File sf = new File(StreamZipDirectory);
        if (sf != null && sf.exists() && sf.isDirectory()) {
            File[] f = sf.listFiles();
            for (File ff : f) {
                unzipStream(ff.getAbsolutePath());
            }
        }
    }

    /**
     * Unpacks one stream zip: demo-1.0.2.zip is extracted to streamtemp_demo_1.0.2 and moved to
     * stream/demo/1.0.2. A name without a dot or without a dash throws inside the outer try and
     * yields false. Any failure deletes the temp directory, the target and the zip, while success
     * deletes only the zip.
     */
    public boolean unzipStream(String widget) {
        boolean result = false;
        try {
            result = false;
            File file = new File(widget);
            if (file.exists()) {
                LogUtils.d("HSLight", "unzipStream: 开始解压缩 " + widget);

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

    /**
     * Collects the outcome of one doPkgUpdate round on the main looper. Per-pack messages append
     * to the success array or the failure array. SEND_UPDATE_MESSAGE re-checks the count, then
     * calls onPkgSuccess and onPkgFailure, passing null for an empty array. Exceptions are
     * swallowed, including the one a missing mPkgUpdateCallback causes.
     */
    static class PkgUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;
        JSONArray successUpdatePkgArray = null;
        JSONArray failUpdatePkgArray = null;

        private PkgUpdateHandler(OfflineUpdateManager manager) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(manager);
            init();
        }

        /**
         * Called once by the constructor and again at the start of each round, replacing both
         * arrays.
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
                        case DOWNLOAD_PKG_SUCCESS:
                            successUpdatePkgArray.put(getJSONObj(msg));
                            break;
                        case DOWNLOAD_PKG_FAIL:
                            JSONObject obj = new JSONObject();
                            // A failure is wrapped as {errorMsg: <pack JSON>}, while a success is
                            // the pack JSON itself.
                            obj.put("errorMsg", getJSONObj(msg));
                            failUpdatePkgArray.put(obj);
                            break;
                        case SEND_UPDATE_MESSAGE:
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
            // Rebuilds, from the Serializable bean in the message, the pack fields doPkgUpdate
            // read from the server; jsapi_permission needs the bean's permission list to be
            // non-null.
            JSONObject jsonObject = new JSONObject();
            try {
                OfflinePackBean offlinePackBean = (OfflinePackBean) msg.getData().getSerializable("data");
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

    /**
     * Relays results to mPackUpdateCallback on the main looper. A message whose obj is a
     * JSONObject yields its "domain" and its "result" (0 when absent), and anything else is
     * reported as domain "" with result -1.
     */
    static class OfflineUpdateHandler extends Handler {

        WeakReference<OfflineUpdateManager> mWeakReference;

        /**
         * Bound to the main looper: the manager is also first built on GmuManager.init's worker
         * thread, which has none.
         */
        private OfflineUpdateHandler(OfflineUpdateManager manager) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager manager = mWeakReference.get();
            if (null != manager) {
                LogUtils.d(TAG, "OfflineUpdateHandler handleMessage resp");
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
                    int result = retObj.optInt("result");
                    manager.mPackUpdateCallback.onOfflinePackUpdateResult(domain, result);
                    LogUtils.i(TAG, "OfflineUpdateHandler onOfflinePackUpdateResult domain:" + domain + "result:" + result);
                }
            }
        }
    }
}
