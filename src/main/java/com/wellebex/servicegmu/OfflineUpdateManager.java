package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;
import com.wellebex.update.IOfflinePackUpdateCallback;
import com.secidea.helper.NativeHelper;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    static {
        NativeHelper.a(OfflineUpdateManager.class, 7);
    }
	
    private LinkedList LocalCachedPreviewPacklist = new LinkedList();
    private Set<String> processedUpdatePacks = new HashSet<String>();
    
    private static final String REMOTE_CONFIG_MAP = "remote_config_map";
    private static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";
    private static final String LOCAL_CACHED_CONFIG_MAP = "local_cached_config_map";

    private static final int SEND_UPDATE_MESSAGE    = 1028;
    private static final int DOWNLOAD_PKG_SUCCESS     = 1024;
    private static final int DOWNLOAD_PKG_FAIL        = 1025;
    
    private static final int DOWNLOAD_STREAMPACK_SUCCESS = 1122333;
    private static final int DOWNLOAD_STREAMPACK_ERROR = 1122334;
    
    private static final int    IS_AGING_PKG    = 1;
    private static final int    NON_AGING_PKG   = 0;
    private static final String AgingPkg        = "aging";
    private static final String NonAgingPkg     = "nonAging";
    public static final String MSG_FINISH = "offline.finish";
    private static final String OFFLINE_VERSION_MAP = "offline_version_map";
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static List<String> mPresetStreamDomains;
    private static List<String> mMenuStreamDomains;
    private List<String> mStreamFolderDomains;
    
    /** Constant variables **/
    public static final int MSG_RESULT_FINISH = 1;
    public static final int MSG_RESULT_FAILED = -1;

    /** Variables **/
    private static OfflineUpdateManager mInstance = null;
    private Context mContext;
    private ExecutorService mExecutorService;
    private ProgressDialog progressDialog; 
    private WeakReference<Activity> mActivityRef;
    private AlertDialog alertDialog;

    private String BIZAPPID = "";
    private String VERSION = "";
    private String CONFIG_VERSION = "";
    private Map<String,String> CurrentOfflineWidgetMap = new HashMap<String,String>();
    private Map<String,String> OfflineVersionMap = new HashMap<String,String>();
    private Set<String> newOfflineWidgetSet = new HashSet<String>();
    private Map<String, String> RemoteConfigMap = new HashMap<String, String>();
    private Map<String, String> LocalUsedConfigMap = new HashMap<String, String>();
    private Map<String, String> LocalCachedConfigMap = new HashMap<String, String>();
    private Map<String, ConfigPackBean> needUpdateMap = new HashMap<String, ConfigPackBean>();
    
    private final OfflineUpdateHandler mHandler = new OfflineUpdateHandler(this);
    private final PkgUpdateHandler updateHandler = new PkgUpdateHandler(this);
    private Object lock = new Object();

    private static final String TAG = OfflineUpdateManager.class.getSimpleName();
    private static final String tag = "jyj";

    private static final String OFFLINE_PATH = GmuUtils.getSandBoxPathNoSlash();
    private static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    private static final String StreamTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";

    private static final String StreamZipDirectory = OFFLINE_PATH + "/streamzip";

    /**
     * Unlike the other stream paths, this directory is rooted at Constant.LightStreamDirectory
     * rather than at the sandbox path.
     */
    private static final String StreamDiffZipDirectory = Constant.LightStreamDirectory + "/streamdiffzip";
	
    private static final String GMUCacheDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmucache";
    private static final String ConfigTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmutemp";
    private static final String ConfigZipDirectory = OFFLINE_PATH + "/gmuzip";
    
    /**
     * This map is static, so its entries are shared across all instances of this class.
     */
    private static Map<String, String> mUpdateFinishWidget = new HashMap<String, String>();
    
    private IOfflinePackUpdateCallback mPackUpdateCallback;
    /**
     * This map is static and concurrent, so it can be read and written from threads other than the
     * one that filled it.
     */
    private static ConcurrentHashMap<String, String> UpdatePkgMap = new ConcurrentHashMap<String, String>();
    /**
     * This counter is static and is shared by every instance of the class.
     */
    private static int needUpdatePkgCount = 0;

    private IPkgUpdateCallback mPkgUpdateCallback;

    private LightRequestCallback mRequestCallback = new LightRequestCallback(){
        @Override
        public void onResult(JSONObject param) {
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
                    // An empty or missing "data" array means no offline packs are configured.
                    // Every recorded widget is dropped, and the empty map is written both to the
                    // pack manager and to preferences. The method returns before the pruning and
                    // download steps below.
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
                    // This set collects the virtual domains present in this response only. It is
                    // cleared first so that the pruning loop after the parse keeps exactly the
                    // domains the server listed this time.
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

                        if(newOfflineWidgetSet != null)
                        {
                        	newOfflineWidgetSet.add(virtualDomain);
                        }
                        
                        String[] jsapilist;
                        if(dataObj.has("jsapi_permission")){
                        	JSONArray apiPermissionlist = dataObj.optJSONArray("jsapi_permission");

                        	if(apiPermissionlist != null){
                        		jsapilist = new String[apiPermissionlist.length()];
                        		// If an element cannot be read as a string, the loop stops there.
                        		// Slots from that index on stay null, and the array is still
                        		// stored under this domain and version.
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
                        SharedPreferencesManager jsapiSharepre = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        // The permission map is reloaded from preferences and saved again on every
                        // entry, so the stored copy stays in step with the static field after each
                        // pack. The key joins domain and version with an underscore, e.g. domain
                        // "app" at version "1.0" gives "app_1.0".
                        JSAPIManager.offlineVersionJsApiMap = jsapiSharepre.getListMapDataFromSharePreference("light_jsapiPermission_map");
                        JSAPIManager.offlineVersionJsApiMap.put(virtualDomain+"_"+version, Arrays.asList(jsapilist));
                        jsapiSharepre.saveListMapDataToSharePreference("light_jsapiPermission_map",JSAPIManager.offlineVersionJsApiMap);
                        
                        OfflinePackBean packBean = new OfflinePackBean();
                        packBean.setVirtualDomain(virtualDomain);
                        // Only an update_strategy of exactly "1" marks a pack as synchronous. A
                        // missing field defaults to "0", which makes the pack asynchronous.
                        packBean.setSync("1".equals(updateStrategy));
                        packBean.setType(type);
                        packBean.setUrl(url);
                        packBean.setVersion(version);
                        packBean.setNetwork(network);
                        packBean.setFailbackUrl(failbackUrl);
                        packBean.setH5AppId(h5AppId);
                        packBean.setSource_Url(source_url);
                        packBean.setDiffUrl(diffUrl);
                        // Type "1" entries are per-widget offline packs. The current widget map
                        // and the saved version map are re-read for each entry so that earlier
                        // writes in this loop are seen.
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
                        	// A known domain is rewritten only when the version changes. The
                        	// previous version is carried in the new entry as its recent version,
                        	// and the map is persisted immediately.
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
                            // A directory at stream/<h5AppId>/<version> counts as already
                            // installed. Its version is then recorded in the saved version map and
                            // nothing is downloaded.
                            File oldFile = new File(StreamDirectory + "/" + h5AppId + "/" + version);
                            if(oldFile.exists()){
                            	OfflineVersionMap.put(packBean.getH5AppId(), packBean.getVersion());
                            	SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP,transMapToString(OfflineVersionMap));
                            }else{
                            	// Synchronous packs are never queued here. An asynchronous pack is
                            	// queued only if its network is "wifi,wwan" or the device is on
                            	// Wi-Fi, and only if its domain has not already been processed.
                            	if(!packBean.isSync()){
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
                        	// whole callback returns. Later entries, widget pruning and any queued
                        	// downloads in this response are all skipped.
                        	if(VERSION.equals(version)) {
                        		SharedPreferencesManager.setPreferenceValue("offline_url", "");
                        		return;
                        	}
                        	// The new version and its url are stored before any network check, so
                        	// a repeat of the same version in a later response takes the early
                        	// return above.
                        	VERSION = version;
                        	SharedPreferencesManager.setPreferenceValue("offline_url", url);
                        	if((!"wifi,wwan".equals(network) && NetworkManager
                        			.getInstance().isWifi(HybridCore.getInstance().getContext())))
                        	{

                        	}
                        }
                    }
                    // Widgets that were recorded earlier but are absent from this response are
                    // removed. The pruned map is then pushed to the pack manager and persisted.
                    Iterator<Map.Entry<String, String>> iter = CurrentOfflineWidgetMap.entrySet().iterator(); 
                    while (iter.hasNext()) { 
                    	Map.Entry<String,String> entry = (Map.Entry<String,String>) iter.next(); 
                    	if(newOfflineWidgetSet != null && !newOfflineWidgetSet.contains(entry.getKey()))
                    	{
                    		iter.remove();
                    	}
                    } 
                	H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
                
                    SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP,transMapToString(CurrentOfflineWidgetMap));
                    // Downloads start only after the whole response has been parsed and the widget
                    // map saved. A pack with a non-empty diffUrl gets a differential download; any
                    // other pack is downloaded in full.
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
     * Handles the configuration pack list. Each entry is sorted into the aging or non-aging slot,
     * and each slot is applied with one shared strategy.
     */
    private LightRequestCallback mConfigPkgInfoRequestCallback = new LightRequestCallback(){
        @Override
        public void onResult(JSONObject param) {
            try {
                // Only a response with err_no 0 and a data field is processed. Anything else falls
                // through to the else branch, which reads the error fields without acting on them.
                if((param != null) && param.has("err_no")
                    && (param.optInt("err_no", -1) == 0) && param.has("data")) {
                    LogUtils.d(tag, "offline,response param="+param.toString());
                    JSONArray data = param.optJSONArray("data");
                    // Unlike the offline pack callback, an empty list returns here without
                    // clearing the remote or pending maps, so their previous contents remain.
                    if(data == null || data.length() == 0){
                        return;
                    }
                    // Both maps are rebuilt per response, so pending updates from an earlier
                    // response do not carry over.
                    needUpdateMap.clear();
                    RemoteConfigMap.clear();
                    int size = data.length();
                    for(int i = 0; i < size; i++){
                        JSONObject dataObj = data.getJSONObject(i);
                        String url = dataObj.optString("url");
                        // Entries without a url or gmuConfVersion are skipped. They reach neither
                        // the remote map nor the update queue.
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
                        // Only confLifeTimeSwitch 1 selects the aging slot. Any other value,
                        // including the default -1, selects non-aging. A later entry of the same
                        // kind overwrites an earlier one, so at most one pack per kind survives.
                        String  pkgType = ((confLifeTimeSwitch == IS_AGING_PKG) ? AgingPkg : NonAgingPkg);
                        RemoteConfigMap.put(pkgType, packBean.toJSON().toString());
                        File oldFile = getOldFile(pkgType, gmuConfVersion);
                        LogUtils.d(tag, "offline,response version=" + gmuConfVersion);
                        // A pack is queued only when needUpdate accepts its version and no file
                        // exists for that kind and version. The network must also be "wifi,wwan",
                        // or the device must be on Wi-Fi.
                        if(needUpdate(gmuConfVersion) && ((!oldFile.exists()) && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())))){
                            if(confLifeTimeSwitch == IS_AGING_PKG){
                                needUpdateMap.put(AgingPkg, packBean);
                            }else{
                                needUpdateMap.put(NonAgingPkg, packBean);
                            }
                        }
                    }
                    // The remote map is persisted before anything is applied. It therefore
                    // reflects every valid entry, including those not queued.
                    SharedPreferencesManager.setPreferenceValue(REMOTE_CONFIG_MAP,
                            transMapToString(RemoteConfigMap));
                    ConfigPackBean agingBean = needUpdateMap.get(AgingPkg);
                    ConfigPackBean nonAgingBean = needUpdateMap.get(NonAgingPkg);
                    // The strategy is adjusted across both packs before one common strategy is
                    // chosen. Both packs are then applied with that same strategy. Either pack may
                    // be null when its kind needs no update.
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
     * This handler is bound to the main looper, so anything posted through it runs on the UI
     * thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

}
