/*
 * Resolves page resource URLs of H5 offline packages to files on disk, to bundled assets or to a
 * network fallback address. It relies on a static in-memory map from virtual domain (widget id
 * plus PackFlag) to a JSON string describing the pack. The private constructor loads that map from
 * shared preferences, so getInstance() must run before the static lookups can see persisted
 * entries. getMatchedUrlFromLocalFiles chains getDomain and detectWebResourceURL to split a URL
 * into domain, resource path and query, then searches StreamDirectory/widgetId/version folders,
 * checking each hit with isInsideDirectory. String helpers serialise the map, compare dotted
 * versions and report whether the diff update service is disabled.
 */
package com.wellebex.update;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MIMEHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class H5OfflinePackManager {
    /**
     * Created lazily by getInstance; the constructor it runs is what fills CurrentOfflineWidgetMap
     * from preferences.
     */
    private static H5OfflinePackManager mInstance = null;
    /**
     * Root of the unpacked packs, laid out as StreamDirectory/widgetId/version/resource path;
     * reSetStreamDirectory may replace it, and every lookup reads the current value.
     */
    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER  + "stream";
    /**
     * Suffix that marks a virtual host; a pack's map key is its widget id followed by this suffix.
     */
    private static final String PackFlag = ".vhost.light.com";
    /**
     * Shared-preferences key under which the map is stored in the transMapToString format.
     */
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    /**
     * Values are JSON strings read with the keys h5AppId, version, failbackUrl and isSync; static,
     * so all callers share one map.
     */
    public static Map<String, String> CurrentOfflineWidgetMap = new HashMap<String, String>();
    /**
     * Read by isDisableDiffService only once the disableDiffService setter has recorded its
     * preference flag.
     */
    private static boolean disableDiffService = false;
    /**
     * Cached config object of the service GMU; an empty object is stored when none exists so later
     * calls skip loading.
     */
    private static JSONObject serviceGmuConfig = null;

    //最近使用中的MAP
    private static final String RECENT_LOCAL_WIDGETS_MAP = "light_offlinepack_r_l_map";

    //日志tag
    private final static String tag = "H5Offline";

    public static H5OfflinePackManager getInstance() {
        if (mInstance == null) {
            mInstance = new H5OfflinePackManager();
        }
        return mInstance;
    }

    private H5OfflinePackManager() {
        // Decodes the string saved under OFFLINE_WIDGETS_MAP, e.g. a'1^b'2 becomes {a=1, b=2}.
        String strMap = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP);
        CurrentOfflineWidgetMap = transStringToMap(strMap);
        if (CurrentOfflineWidgetMap == null) {
            CurrentOfflineWidgetMap = new HashMap<String, String>();
        }
    }

    /**
     * An empty or null argument restores the default path, so the last call decides the root used
     * by all later lookups and by isOfflinePack.
     */
    public void reSetStreamDirectory(String directroy) {
        if (!TextUtils.isEmpty(directroy)) {
            StreamDirectory = directroy;
        } else {
            StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER  + "stream";
        }
    }

    /**
     * Returns the live static map, so changes a caller makes to it affect every lookup.
     */
    public Map<String, String> getCurrentOfflineWidgetMap() {
        return CurrentOfflineWidgetMap;
    }

    /**
     * Replaces the shared map for all lookups but does not write it back under
     * OFFLINE_WIDGETS_MAP.
     */
    public static void setCurrentOfflineWidgetMap(Map<String, String>map) {
        CurrentOfflineWidgetMap = map;
    }

    /**
     * True only for a non-empty domain that is a key in the map; callers pass the exact key form
     * widgetId + PackFlag.
     */
    public static boolean checkVisualDomain(String domain) {
        return !TextUtils.isEmpty(domain) && CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(domain);
    }

    /**
     * Looks up widgetId + PackFlag and parses its stored string; returns null when the entry is
     * absent or its value is not valid JSON.
     */
    public JSONObject getOfflineWidgetInfo(String widgetId) {
        JSONObject json = null;
        if (checkVisualDomain(widgetId + PackFlag)) {
            try {
                json = new JSONObject(CurrentOfflineWidgetMap.get(widgetId + PackFlag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns the entry's isSync flag, or false for an empty domain, a missing entry or a value
     * that fails to parse, since the exception is only printed.
     */
    public static boolean isSync(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            try {
                //判断此域名是否在列表中
                if (CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(domain)) {
                    String strData = CurrentOfflineWidgetMap.get(domain);
                    if (strData != null) {
                        JSONObject jsonData = new JSONObject(strData);
                        return jsonData.optBoolean("isSync");
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断url是否在离线包的url中
     * @param url 是否在离线包的url
     * @return
     */
    public boolean isOfflinePack(String url) {
        // A URL counts as offline-pack when it names a virtual host or contains the current
        // StreamDirectory; both are plain substring tests, so the match may sit anywhere in the
        // URL.
        if (!TextUtils.isEmpty(url) && (url.contains(PackFlag) || url.contains(StreamDirectory))) {
            return  true;
        } else {
            return  false;
        }
    }

    /**
     * 获取url对应资源的使用方式及地址，找不到时返回null
     * @param url 原始路径
     * @return [标记(useLocal/download), 资源地址]
     */
    public List<Object> getMatchedUrlFromLocalFiles(String url) {
        // Any exception in the resolution below, including string index errors and asset listing
        // IO errors, is printed and turns into a null result.
        try {
            // getDomain keeps the text before the first slash, so url is expected without a
            // scheme, e.g. w + PackFlag + /abc/index.html?a=1.
            String domain = getDomain(url);
            //开始对url继续进行探测
            String detectedURL = detectWebResourceURL(url, domain);
            // params keeps what detectWebResourceURL cut off: for .../abc/index.html?a=1#top the
            // path is /abc/index.html and params is ?a=1#top, which is appended again to every
            // returned address.
            String params = url.substring(url.lastIndexOf(detectedURL) + detectedURL.length());
            //判断此域名是否在列表中
            if (CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(domain) && !GmuManager.getInstance().getPreviewStatus()) {
                JSONObject widgetData = new JSONObject(CurrentOfflineWidgetMap.get(domain));
                String widgetID = "";//离线包应用ID
                String version = "";//离线包应用版本号
                String failbackUrl = "";//网络请求地址
                boolean isSync = false;
                if (widgetData != null) {
                    widgetID = widgetData.optString("h5AppId", "");
                    version = widgetData.optString("version", "");
                    failbackUrl = widgetData.optString("failbackUrl", "");
                    widgetData.optString("url", "");
                    widgetData.optString("network", "");
                    widgetData.optString("recentVer", "");
                    isSync = widgetData.optBoolean("isSync");
                }
                // Without id, version or resource path nothing is resolved and the method falls
                // through to return null.
                if (!TextUtils.isEmpty(widgetID) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(detectedURL)) {
                    // detectedURL begins with a slash, so this joined path has a doubled
                    // separator, which java.io.File normalises.
                    File fileTemp = new File(StreamDirectory + File.separator + widgetID + File.separator + version + File.separator + detectedURL);
                    //先判断对应的url的缓存文件时候存在
                    if (fileTemp.exists() && isInsideDirectory(new File(StreamDirectory + File.separator + widgetID + File.separator + version), fileTemp)) {//文件存在，则使用缓存文件
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        List<Object> broadcastInfo = new ArrayList<Object>(2);
                        broadcastInfo.add("useLocal");
                        // Result is [mode, address]; no separator is added before detectedURL here
                        // because it already starts with one.
                        broadcastInfo.add("file://" + StreamDirectory + File.separator + widgetID + File.separator + version + detectedURL + params);
                        LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        return broadcastInfo;
                    } else {
                        //缓存文件不存在
                        if (isSync) {//开启回显模式，回显模式直接使用本地最新版
                            fileTemp = new File(StreamDirectory + "/" + widgetID);
                            // If the folder holds only plain files, the filtered array below is
                            // empty, fileList[0] throws and the outer catch returns null.
                            if (fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0) {
                                File[] fileList = fileTemp.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File f) {
                                        return f.isDirectory();
                                    }
                                });
                                // Starts from the first folder and keeps any name that
                                // BaseTool.compareVersion ranks above the current pick (result 1);
                                // listFiles guarantees no order, so the full scan is needed.
                                version = fileList[0].getName();
                                for (File f : fileList) {
                                    if (BaseTool.compareVersion(f.getName(), version) == 1) {
                                        version = f.getName();
                                    }
                                }
                                File file = new File(StreamDirectory + File.separator + widgetID + File.separator + version + File.separator + detectedURL);
                                if (file.exists() && isInsideDirectory(new File(StreamDirectory + File.separator + widgetID + File.separator + version), file)) {
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    List<Object> broadcastInfo = new ArrayList<Object>(2);
                                    broadcastInfo.add("useLocal");
                                    broadcastInfo.add("file://" + StreamDirectory + File.separator + widgetID + File.separator + version + detectedURL + params);
                                    LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version+ " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                    return broadcastInfo;
                                }
                            } else {
                                // Sync mode with no local folder gives null; a folder that exists
                                // but lacks the resource also ends at the final return null.
                                return null;
                            }
                        } else if (NetworkManager.getInstance().isNetworkConnected()) {
                            //请求url
                            List<Object> broadcastInfo = new ArrayList<Object>(3);
                            // Online with no cached file: the address is failbackUrl cut before
                            // its last /index.html, plus path and params, e.g. base/index.html
                            // with /abc/x.js?a=1 gives base/abc/x.js?a=1. A failbackUrl without
                            // /index.html makes lastIndexOf return -1, substring throws and null
                            // is returned.
                            broadcastInfo.add("download");
                            broadcastInfo.add(failbackUrl.substring(0, failbackUrl.lastIndexOf("/index.html")) + detectedURL + params);
                            LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + "detectedURL=" + detectedURL + "对应缓存文件不存在, 返回failbackUrl=" + failbackUrl);
                            return broadcastInfo;
                        } else {
                            // Offline: same newest-local-version search as sync mode, falling back
                            // to bundled assets only when no local folder exists.
                            fileTemp = new File(StreamDirectory + "/" + widgetID);
                            //没网，使用本地最新版
                            if (fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0) {
                                File[] fileList = fileTemp.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File f) {
                                        return f.isDirectory();
                                    }
                                });
                                version = fileList[0].getName();
                                for (File f : fileList) {
                                    if (BaseTool.compareVersion(f.getName(), version) == 1) {
                                        version = f.getName();
                                    }
                                }
                                File file = new File(StreamDirectory + File.separator + widgetID + File.separator + version + File.separator + detectedURL);
                                if (file.exists() && isInsideDirectory(new File(StreamDirectory + File.separator + widgetID + File.separator + version), file)) {
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    List<Object> broadcastInfo = new ArrayList<Object>(2);
                                    broadcastInfo.add("useLocal");
                                    broadcastInfo.add("file://" + StreamDirectory + File.separator + widgetID + File.separator + version + detectedURL + params);
                                    LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                    return broadcastInfo;
                                }
                            } else {
                                //判断assets的stream目录下是否有此离线包应用
                                AssetManager assetManager = HybridCore.getInstance().getContext().getAssets();
                                String assets[] = assetManager.list(GmuUtils.constructAssetName("stream/" + widgetID));
                                if (assets != null && assets.length > 0) {//stream目录下有此应用离线文件包
                                    version = assets[0];
                                    for (int i=0; i<assets.length; i++) {
                                        if (BaseTool.compareVersion(assets[i], version) == 1) {
                                            version = assets[i];
                                        }
                                    }
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    List<Object> broadcastInfo = new ArrayList<Object>(2);
                                    broadcastInfo.add("useLocal");
                                    broadcastInfo.add(GmuUtils.constructAssetName("stream/" + widgetID) + File.separator + version + detectedURL + params);
                                    LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                    return broadcastInfo;
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            } else {
                //不在离线包列表中或处于预览状态，查找stream目录下此应用的最新版本
                String widgetID = domain.substring(0, domain.indexOf("."));
                File fileTemp = null;
                fileTemp = new File(StreamDirectory + "/" + widgetID);
                // Unlike the registered branch, this path goes straight to local folders and then
                // to assets, never to the network.
                if (fileTemp.exists() && fileTemp.isDirectory() && fileTemp.listFiles() != null && fileTemp.listFiles().length > 0) {
                    File[] fileList = fileTemp.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.isDirectory();
                        }
                    });
                    String version = fileList[0].getName();
                    for (File f : fileList) {
                        if (BaseTool.compareVersion(f.getName(), version) == 1) {
                            version = f.getName();
                        }
                    }
                    File file = new File(StreamDirectory + File.separator + widgetID + File.separator + version + File.separator + detectedURL);
                    if (file.exists() && isInsideDirectory(new File(StreamDirectory + File.separator + widgetID + File.separator + version), file)) {
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        List<Object> broadcastInfo = new ArrayList<Object>(2);
                        broadcastInfo.add("useLocal");
                        broadcastInfo.add("file://" + StreamDirectory + File.separator + widgetID + File.separator + version + detectedURL + params);
                        LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        return broadcastInfo;
                    }
                } else {
                    //判断assets的stream目录下是否有此离线包应用
                    AssetManager assetManager = HybridCore.getInstance().getContext().getAssets();
                    String assets[] = assetManager.list(GmuUtils.constructAssetName("stream/" + widgetID));
                    if (assets != null && assets.length > 0) {//stream目录下有此应用离线文件包
                        String version = assets[0];
                        for (int i=0; i<assets.length; i++) {
                            if (BaseTool.compareVersion(assets[i], version) == 1) {
                                version = assets[i];
                            }
                        }
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        List<Object> broadcastInfo = new ArrayList<Object>(2);
                        broadcastInfo.add("useLocal");
                        broadcastInfo.add(GmuUtils.constructAssetName("stream/" + widgetID) + File.separator + version + detectedURL + params);
                        LogUtils.d(tag, "此wigetID=" + widgetID + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        return broadcastInfo;
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links; the added separator
     * stops base .../1.0.1 from matching .../1.0.10/x. If either path cannot be resolved, the file
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取url对应的domain
     * @param url 不带协议头的url
     * @return url对应的domain, 例如：app_wallet2_ctf/v1.0.0/web/xxx--> app_wallet2_ctf
     */
    public String getDomain(String url) {
        // Precondition: a non-empty url must contain a slash, otherwise indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        return TextUtils.isEmpty(url) ? "" : url.substring(0, url.indexOf("/"));
    }

    /**
     * 获取url对应的虚拟域名
     * @param url 虚拟域名url或本地文件路径
     * @return url对应的虚拟域名, 例如：xxx.vhost.light.com/abc/index.html --> xxx.vhost.light.com
     */
    public String getVirtualDomain(String url) {
        // Returns an empty string when no widget id can be taken from the url.
        String widgetId = getWidgetId(url);
        return !TextUtils.isEmpty(widgetId) ? widgetId + PackFlag : "";
    }

    /**
     * 获取url对应离线包的widgetId
     * @param url url, 可以是虚拟域名或stream目录下的本地文件
     * @return widgetId, 例如：虚拟域名xxx.vhost.light.com/abc/index.html --> xxx
     *                       本地文件：StreamDirectory/yyy/00.03.02/web/abc/index.html --> yyy
     */
    public String getWidgetId(String url) {
        String widgetID = "";
        try {
            if (isOfflinePack(url)) {
                if (url.contains(PackFlag)) { //虚拟域名
                    // Virtual host: the id is everything before the first dot, so an id that
                    // itself contained a dot would be cut at it.
                    widgetID = url.substring(0, url.indexOf("."));
                } else {
                    // Local path: takes the text after StreamDirectory plus slash up to the next
                    // slash, e.g. StreamDirectory/yyy/00.03.02/web/index.html gives yyy; a missing
                    // slash throws, and the catch leaves the empty id.
                    String temp = url.substring(url.indexOf(StreamDirectory + "/") + ((StreamDirectory + "/").length()), url.length());
                    widgetID = temp.substring(0, temp.indexOf("/"));
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return widgetID;
    }

    /**
     * 对url进行探测，去掉"?"或"#"及之后的部分，返回domain之后的资源路径
     * @param url 原始url
     * @param domain url对应的domain
     * @return 返回探测过的url, 例如：xxx.vhost.light.com/abc/index.html?a=1 --> /abc/index.html
     */
    public String detectWebResourceURL(String url, String domain) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        LogUtils.d(tag, "对原始url=" + url + "进行探测");
        // Cuts at whichever of ? and # comes first: in a/b.html#x?y the # at index 8 precedes the
        // ? at 10, leaving a/b.html.
        if (url.contains("?") || url.contains("#")) {
            int splitIndex = 0;

            int firstHtmlTagPosition = url.indexOf("?");
            int secondHtmlTagPosition = url.indexOf("#");
            if (firstHtmlTagPosition != -1 && secondHtmlTagPosition != -1) {
                splitIndex = firstHtmlTagPosition > secondHtmlTagPosition ? secondHtmlTagPosition : firstHtmlTagPosition;
            } else if (firstHtmlTagPosition != -1) {
                splitIndex = firstHtmlTagPosition;
            } else if (secondHtmlTagPosition != -1){
                splitIndex = secondHtmlTagPosition;
            }
            url = url.substring(0, splitIndex);
        }
        // String.split takes a regular expression, so the dots in domain match any character;
        // element 1 is the text after the first match. A url with no match, or with nothing after
        // it, has no element 1 and throws ArrayIndexOutOfBoundsException, which
        // getMatchedUrlFromLocalFiles catches.
        String[] splitResult = url.split(domain);
        url = splitResult[1];
        LogUtils.d(tag, "对原始url探测后得到的探测url=" + url);
        return url;
    }

    /**
     * HashMap list数组转String
     */
    public static String transMapToString(Map map) {
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        // Writes key'value pairs joined by ^ in the map's iteration order, e.g. {a=1, b=null}
        // becomes a'1^b'; keys and values must not contain ' or ^ for transStringToMap to rebuild
        // them.
        for (Iterator iterator = map.entrySet().iterator(); iterator
                .hasNext();) {
            entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("'")
                    .append(null == entry.getValue() ? "" : entry.getValue().toString())
                    .append(iterator.hasNext() ? "^" : "");
        }
        return sb.toString();
    }

    /**
     * String转HashMap
     */
    public static Map transStringToMap(String mapString) {
        Map map = new HashMap();

        java.util.StringTokenizer items;
        // Splits on ^ into entries and each entry on '; StringTokenizer skips empty tokens, so b'
        // stores b with a null value, and an empty string yields an empty map.
        for (StringTokenizer entrys = new StringTokenizer(mapString, "^"); entrys
                .hasMoreTokens(); map.put(
                items.nextToken(), items.hasMoreTokens() ? ((Object) (items
                        .nextToken())) : null))
            items = new StringTokenizer(entrys.nextToken(), "'");

        return map;
    }

   /**
     * 比较两个版本号的大小
     * 返回int
     *     0: version1==version2
     *    -1: version1<version2
     *     1: version1>version2
     */
    public static int compareVersion(String version1, String version2) {
        // Equal strings return 0 at once; otherwise parts are compared as integers, so 1.10 beats
        // 1.9, and a non-numeric part throws NumberFormatException.
        if(version1.equals(version2)){
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // 循环判断每位的大小
        while (index < minLen && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // With the common parts equal, any non-zero extra part decides, so 1.2.0 equals 1.2 but
        // 1.2.1 is greater.
        if(diff == 0){
            // 如果位数不一致，比较多余位数
            for(int i = index; i < version1Array.length; i++){
                if(Integer.parseInt(version1Array[i]) > 0){
                    return 1;
                }
            }
            for(int i = index; i < version2Array.length; i++){
                if(Integer.parseInt(version2Array[i]) > 0){
                    return -1;
                }
            }
            return 0;
        }else{
            // diff holds the first unequal parts' difference, e.g. 3.1 against 3.4 gives -3 and
            // hence -1.
            return diff > 0? 1: -1;
        }
    }

    /**
     * String列表，分隔符","
     */
    public static String listToString(List<String> list) {
        // A null list gives null and an empty list an empty string; [a, b] becomes a,b.
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        //第一个前面不拼接","
        for(String string :list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(string);
        }
        return result.toString();
    }

    /**
     * 关闭增量更新服务
     */
    public static void disableDiffService(boolean disableDiffService) {
        // Sets the in-memory flag and persists that the setter ran, which makes
        // isDisableDiffService return this field instead of reading the service config.
        H5OfflinePackManager.disableDiffService = disableDiffService;
        // 标识是否已调用过
        SharedPreferencesManager.setPreferenceValue("disableDiffServiceCalled", "true");
    }

    public static boolean isDisableDiffService() {
        String diffServiceCalled = SharedPreferencesManager.getStringPreferenceSaveValue("disableDiffServiceCalled");
        // The preference outlives the process but the field starts false, so after a restart this
        // returns false until the setter is called again.
        if ("true".equals(diffServiceCalled)) {
            return disableDiffService;
        }
        boolean disableDiffService = false;
        try {
            // The first call loads and caches the service GMU config; only a real Boolean value
            // counts, so a string value such as true leaves the result false.
            if (serviceGmuConfig == null) {
                JSONObject gmu = GmuManager.getInstance().loadGmuConfig("service");
                if (gmu != null && gmu.has("config")) {
                    serviceGmuConfig = gmu.getJSONObject("config");
                    Object disable = serviceGmuConfig.opt("disableDiffService");
                    if (disable instanceof Boolean) {
                        disableDiffService = serviceGmuConfig.optBoolean("disableDiffService", false);
                    }
                } else {
                    // Caching an empty object means a missing config is not loaded again in this
                    // process.
                    serviceGmuConfig = new JSONObject();
                }
            } else {
                Object disable = serviceGmuConfig.opt("disableDiffService");
                if (disable instanceof Boolean) {
                    disableDiffService = serviceGmuConfig.optBoolean("disableDiffService", false);
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException from getJSONObject is swallowed, leaving the result false.
        return disableDiffService;
    }
}
