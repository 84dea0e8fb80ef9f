/*
 * Decides whether a web page may call a named JSAPI action. requestAction is the entry point. If
 * the global permission switch is off, or the action is whitelisted, it allows the call. Otherwise
 * it sends URLs inside the offline package stream directory, or on a fallback host, to
 * requestOfflinePagePermission, and all other pages to requestNormalPagePermission. Offline
 * permissions are looked up per package id and version: first in a map stored in preferences, then
 * in a static in-memory cache, and finally in the package's manifest.json, whose list is then
 * cached. The instance is a lazily created singleton, and each switch or page check reloads the
 * main GMU config into a shared field.
 */
package com.wellebex.gmubase.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.DebugTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSAPIManager {

    /**
     * Root of the unpacked offline packages, each at <root>/<widgetID>/<version>/ with a
     * manifest.json. URLs are matched against this path with its first character dropped.
     */
    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    public static HashMap<String,List> offlineVersionJsApiMap= new HashMap<String, List>();
    /**
     * Static cache from "<widgetID>.vhost.light.com_<version>" to the action names allowed by that
     * version's manifest. Entries stay for the life of the process; nothing here evicts them.
     */
    public static  HashMap<String,List> preset_offlineVersionJsApiMap = new HashMap<String, List>();
    /**
     * Actions listed here pass requestAction without any permission check. They are compared
     * ignoring case.
     */
    public static final String[] WHITE_JSAPI = {
            "native",
    };

    private static JSAPIManager mInstance = null;
    private JSONObject mGmuConfig = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized  JSAPIManager getInstance(){
        if(mInstance == null){
            mInstance = new JSAPIManager();
        }
        return  mInstance;
    }

    private boolean isWhitJSAPI(String action){
        int size = WHITE_JSAPI.length;
        for(int i =0;i<size;i++){
             if(action.equalsIgnoreCase(WHITE_JSAPI[i])){
                return true;
             }
       }
        return false;
    }

    /**
     * True only when the parsed URL's host equals one of two fixed fallback hosts, ignoring case.
     * A URL without a host gives a null host and so false.
     */
    private static boolean isFallbackHost(String url){
        String host = Uri.parse(url).getHost();
        return "fallback.qinglight.com".equalsIgnoreCase(host) || "fallback.lightyy.com".equalsIgnoreCase(host);
    }

    /**
     * Returns true to let the action run. Example: with the switch on, action "native" returns
     * true at once, while "getLocation" from a URL containing the stream path goes to the offline
     * check.
     */
    public boolean requestAction(String currentUrl,String action){
        boolean jsapiPerSwitch = getPermissionSwitch();
        if(jsapiPerSwitch){
                if(!isWhitJSAPI(action)){
                    // Only a non-whitelisted action under an active switch reaches here. A missing
                    // URL cannot be matched to a package, so it is denied.
                    if(TextUtils.isEmpty(currentUrl)){
                        LogUtils.d("HSLight", "\u65e0\u6743\u9650\u7684API:"+action+",path:"+currentUrl);
                        return  false;
                    } else if(currentUrl.contains(StreamDirectory.substring(1)) || (isFallbackHost(currentUrl) && (currentUrl.startsWith("http://fallback")
                            || currentUrl.startsWith("https://fallback")
                            || currentUrl.contains("fallback")))){ /** offline package page or its fallback page */
                            return requestOfflinePagePermission(currentUrl,action);
                    }else { /** ordinary H5 page */
                        return requestNormalPagePermission();
                    }
                }
        }
        return true;
    }

    /**
     * Checked in order: either debug flag forces the checks on. Next, an int preference
     * jsapiPerSwitch decides, where only 1 means on. Only when that preference is absent does the
     * main config's config.jsapiPerSwitch decide, defaulting to off when the config or its config
     * object is missing.
     */
    public boolean getPermissionSwitch(){
        if(DebugTool.isDebug()){
            return  true ;
        }
        if(DebugTool.isDebugGlobalJSAPIPermissionSwitch()){
            return  true ;
        }
        if(SharedPreferencesManager.containsKey("jsapiPerSwitch")){
            int jsAPILock =  SharedPreferencesManager.getIntegerPreferenceSaveValue("jsapiPerSwitch");
            return  jsAPILock == 1 ? true : false;
        } else {
            mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
            if (mGmuConfig == null)
                return false;
            JSONObject jsonObject = mGmuConfig.optJSONObject("config");
            if (jsonObject == null)
                return false;
            return jsonObject.optBoolean("jsapiPerSwitch", false);
        }
    }
    /**
     * Derives the package id and version from the URL, then looks up the allowed actions. Any
     * parse or read failure is caught and ends in the logged denial at the bottom. This includes a
     * URL with too few path segments.
     */
    public boolean requestOfflinePagePermission(String currentUrl,String action){
        try {
            String widgetID = "";
            String version = "";
            Uri uri = Uri.parse(currentUrl);
            if (currentUrl.contains(StreamDirectory.substring(1))){
                // Example: ".../stream/abc/1.0.2/index.html" gives "stream/abc/1.0.2/index.html",
                // which splits into stream, abc, 1.0.2. So widgetID is abc and version is 1.0.2.
                String streamPath =  currentUrl.substring(currentUrl.indexOf("stream/"));
                widgetID = streamPath.split("/")[1];
                version = streamPath.split("/")[2];
            }else if(currentUrl.contains("fallback.qinglight.com") || currentUrl.contains("fallback.lightyy.com") || currentUrl.contains("fallback")){
                String urlPath  = uri.getPath();
                if(uri.getHost().contains("fallback")) {
                    // The path starts with "/", so split puts an empty string at index 0. For
                    // "/x/abc/1.0.2_1/a.html", index 2 is abc and index 3 is 1.0.2_1, which is cut
                    // to 1.0.2 below.
                    widgetID = urlPath.split("/")[2];
                    version = urlPath.split("/")[3];
                    if(version.contains("_")){
                        // drop the fallback suffix appended to the version
                        version = version.substring(0,version.indexOf("_"));
                    }
                }else if(urlPath.contains("fallback")){
                    // For a fallback path on another host, segments are counted from the
                    // "fallback" segment itself.
                    urlPath = urlPath.substring(urlPath.indexOf("fallback"));
                    widgetID = urlPath.split("/")[2];
                    version = urlPath.split("/")[3];
                    if(version.contains("_")){
                            version = version.substring(0,version.indexOf("_"));
                    }
                }
            }
            // A ".." segment would make the manifest path below climb out of the package
            // directory, so such URLs are denied.
            if("..".equals(widgetID) || "..".equals(version)){
                return false;
            }
            String domain = widgetID + ".vhost.light.com";
            SharedPreferencesManager sharedPrefer = new SharedPreferencesManager(HybridCore.getInstance().getContext());
            HashMap<String,List> resultMap = sharedPrefer.getListMapDataFromSharePreference("light_jsapiPermission_map");
            // The branches are exclusive. Once the preference map holds this key, only its list
            // decides; the memory cache and manifest are not consulted.
            if(resultMap.containsKey(domain+"_"+version)){
                if(resultMap.get(domain+"_"+version).contains(action)){  /** permissions saved in preferences */
                    return  true;
                }
            } else if(preset_offlineVersionJsApiMap.containsKey((domain+"_"+version))){
                if(preset_offlineVersionJsApiMap.get((domain+"_"+version)).contains(action)){ /** permissions already cached in memory */
                    return true;
                }
            }else {             /** not cached yet: read them from the package's manifest.json */
                // The manifest path is built from the stream directory, so only packages present
                // on disk can grant permissions.
                String offlineFilePath = StreamDirectory + File.separator + widgetID + File.separator + version + File.separator + "manifest.json";
                File file = new File(offlineFilePath);
                // If the manifest is missing, nothing is cached, and the next call reads the disk
                // again.
                if(file.exists()){
                    InputStream instream = new FileInputStream(file);
                    String result = GmuUtils.getString(instream);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject configJson = jsonObject.optJSONObject("config");
                    if (configJson != null) {
                        String[] jsapilist = null;
                        if(configJson.has("jsapi_permission")){
                            JSONArray apiPermissionlist = configJson.optJSONArray("jsapi_permission");
                            if(apiPermissionlist != null){
                                jsapilist = new String[apiPermissionlist.length()];
                                try {
                                    // If an entry fails to read as a string, the loop stops and
                                    // the remaining slots stay null.
                                    for(int j =0; j<apiPermissionlist.length(); j++)
                                    jsapilist[j] = apiPermissionlist.getString(j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // An absent or non-array permission list caches an empty list.
                                // Later calls for this package are then denied without reading the
                                // manifest again.
                                jsapilist = new String[0];
                            }
                        } else {
                            jsapilist = new String[0];
                        }
                        // Caching before the lookup means the manifest is parsed only once per
                        // package version in this process.
                        preset_offlineVersionJsApiMap.put((domain+"_"+version), Arrays.asList(jsapilist));
                        if(preset_offlineVersionJsApiMap.containsKey((domain+"_"+version))){
                            if(preset_offlineVersionJsApiMap.get((domain+"_"+version)).contains(action)){
                                return  true;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
            LogUtils.d("HSLight","\u65e0\u6743\u9650\u7684API:"+action+",path:"+currentUrl);
        return  false;
    }

    /**
     * Applies to pages outside offline packages. The call is allowed unless the main config's
     * config object sets disableH5JSAPI to true; a missing config or config object also allows it.
     */
    public boolean requestNormalPagePermission(){
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
        if (mGmuConfig == null)
            return true;
        JSONObject jsonObject = mGmuConfig.optJSONObject("config");
        if (jsonObject == null)
            return true;
        boolean h5JsapiDisabled = jsonObject.optBoolean("disableH5JSAPI", false);
        if (h5JsapiDisabled) { // JSAPI calls from ordinary H5 pages are disabled
            return false;
        }
        return true;
    }
}
