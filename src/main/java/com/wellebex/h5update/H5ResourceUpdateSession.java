/*
 * Keeps one widget's offline H5 resources on disk in step with a manifest from the server.
 * startH5ResourceUpdateTask caches the relative paths of the local files and requests the manifest
 * on a new thread. The reply reaches H5ManifestFileDownloadHandler, which parses the src-to-MD5
 * pairs and compares them with the local files to fill the add and delete lists. If anything is
 * missing or changed, it requests a zip of just those files; the zip handler unpacks it, applies
 * it to the data directory and ends the looper. These lists and maps are shared fields filled one
 * step after another, so analysis must follow parsing and deletion must follow analysis.
 */
package com.wellebex.h5update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.webresourcespace.WebResourceSpaceManager;
import com.secidea.helper.NativeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述:H5离线资源更新会话类
 */
public class H5ResourceUpdateSession {
    /**
     * 解压临时目录下的H5资源压缩包: 删除需要删除的本地文件, 将压缩包中的文件复制到H5资源整体目录正式文件中,
     * 然后清除临时目录。成功返回0, 失败返回-1
     */
    public int unZipH5ResourcesZipFile(String tempDirectory) {
        // The zip name here must match the target path that getH5ResourcesZipFileFromServer
        // downloads to; the archive is unpacked into an "unzip" subfolder of the same temp
        // directory.
        File zipFile = new File(tempDirectory, H5ResourceZipFileName);
        File unzipDirectory = new File(tempDirectory, "unzip");
        // Stays -1 unless every step in the try finishes; an exception from the unzip, the
        // deletions or the copy is only logged.
        int result = -1;
        try {
            FileInputStream in = new FileInputStream(zipFile);
            // The inner finally closes the stream even when unzip throws, and the exception still
            // reaches the outer catch.
            try {
                GmuUtils.unzip(in, unzipDirectory);
            } finally {
                in.close();
            }
            // Runs only after a successful unzip, so a broken archive leaves the local files
            // alone; this removes stale and MD5-mismatched files before the new copies land and
            // refreshes the path cache.
            deleteNeedDeletedFiles();
            // Needed on the first install, when analysis found no data directory and queued every
            // manifest file.
            new File(H5ResourceDirectory).mkdirs();
            H5ResourceUpdateSessionManager.copyDir(unzipDirectory.getAbsolutePath(), H5ResourceDirectory);
            result = 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "解压缩H5资源压缩文件失败: " + e.getMessage());
        }
        // 临时目录不保留, 以免下次启动时copyTo3w用不完整的内容覆盖正式目录
        deleteAllFiles(new File(tempDirectory));
        new File(tempDirectory).delete();
        return result;
    }
    private String TAG = "H5ResourceUpdateSession";
    /**
     * Field initializers run before the constructor body, so the two directory fields below first
     * see this empty value and are rebuilt in the constructor.
     */
    private String widgetID = "";
    private H5DownLoadBean h5DownLoadBean;

    private String H5ManifestURL = null;
    private String H5ResourceURL;
    /**
     * The three manifest tags are sent back in the zip request; each stays empty when the manifest
     * lacks that key.
     */
    private String h5ManifestTagVersion = "";
    private String h5ManifestTagInstId = "";
    private String h5ManifestTagTimestamp = "";

    private String H5ResourceZipFileName = "h5res.zip";

    /**
     * Used as Message.what by both callbacks and checked by both handlers; messages with any other
     * what are ignored.
     */
    private int fileDownloadFinished = 0;

    private String H5ResourceTempDirectory = GmuUtils.getSandBoxPathNoSlash()
            + "/webTemp/" + widgetID;
    private String H5ResourceDirectory = GmuUtils.getSandBoxPathNoSlash()
            + "/data/" + widgetID;

    /**
     * Key is the manifest's relative src and value its MD5; a repeated src keeps the last MD5
     * seen.
     */
    private HashMap<String, String> SrcAndMD5FromServerHashMap = new HashMap<String, String>();

    /**
     * Paths relative to the data directory, each with a leading separator, used only for URL
     * matching.
     */
    private ArrayList<String> localH5FilesPathArrayList = new ArrayList<String>();
    /**
     * Filled by the recursive scan and used by analysis to find files the manifest no longer
     * lists.
     */
    private ArrayList<File> localH5FilesArrayList = new ArrayList<File>();

    /**
     * Relative srcs to request in the zip; the checks before each add keep entries unique.
     */
    private ArrayList<String> needAddFilesArrayList = new ArrayList<String>();
    /**
     * Local files to remove before the copy, either stale or with an MD5 that differs from the
     * manifest.
     */
    private ArrayList<File> needDeleteFilesArrayList = new ArrayList<File>();

    /**
     * 处理H5资源更新清单文件下载的Handler
     */
    private Handler H5ManifestFileDownloadHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that built the session, and
        // quitLooper stops that same looper.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == fileDownloadFinished) {
                LogUtils.d(TAG, " H5ManifestFile下载完成");

                // If "data" is missing or not an object the message carries null and nothing
                // further happens here.
                if (msg.obj != null && msg.obj instanceof JSONObject) {
                    // Parsing returns false when "files" is missing, empty or not an array; only a
                    // true result registers the session with the manager.
                    boolean parseResult = parseH5ManifestJSONFile((JSONObject) msg.obj);
                    
                    if (!parseResult) {
                        LogUtils.d(TAG, " 组件ID " + widgetID + " 不支持流式更新，其对应的H5ResourceUpdateSession没有被加入到H5ResourceUpdateSessionManager中");

                        LogUtils.d(TAG, " 组件ID " + widgetID + " 不支持流式更新，如果存在其正式资源目录，将被删除");

                        // A widget without streaming support loses its whole data directory, so
                        // matchURLResouceWithLocalH5Resources finds nothing for it.
                        File destinationDirectoryFile = new File(
                                H5ResourceDirectory);
                        if (destinationDirectoryFile.exists()) {
                            LogUtils.d(TAG, " 组件ID " + widgetID
                                    + " 不支持流式更新,删除其整体目录正式文件");
                            deleteAllFiles(destinationDirectoryFile);
                            destinationDirectoryFile.delete();
                        }

                        // Reports the widget ID to the manager through
                        // addInvalidateWidgetIDtoBlackName before ending the loop.
                        H5ResourceUpdateSessionManager.getInstance().addInvalidateWidgetIDtoBlackName(widgetID);
                        quitLooper();
                    } else {
                        // 开始分析这次下载存在批次的内容
                        analysizeFileBetweenServerAndLocal();

                        // The zip download starts only when at least one file is missing or
                        // changed. When nothing is needed the looper is quit here.
                        if (needAddFilesArrayList != null
                                && needAddFilesArrayList.size() > 0) {
                            // The zip request is made off the looper thread; its result comes back
                            // as a message on H5ResourcesZipFileDownloadHandler, which shares this
                            // looper.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getH5ResourcesZipFileFromServer(H5ResourcesZipFileDownloadHandler);
                                }
                            });
                            thread.start();
                        } else {
                            quitLooper();
                        }
                    }

                }
            }
        }
    };

    /**
     * 处理H5资源压缩文件下载的Handler
     */
    private Handler H5ResourcesZipFileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // This message is sent only when the download reports err_no 0.
            if (msg.what == fileDownloadFinished) {
                LogUtils.d(TAG, "H5资源压缩文件下载成功");
                LogUtils.d(TAG, "开始解压缩H5资源压缩文件到H5资源整体目录临时文件");
                // The unzip receives only the temp directory, so the zip must already sit
                // there under H5ResourceZipFileName, which getH5ResourcesZipFileFromServer writes
                // to.
                unZipH5ResourcesZipFile(H5ResourceTempDirectory);
                // Rebuilt after the copy so URL matching sees the newly added files.
                startUpdateLocalH5FilesPathTask();
                WebResourceSpaceManager.getInstance().updateWidgeIDAccessTime(widgetID);
                LogUtils.d("WebResourceSpaceManager", "widgetID=" + widgetID + "的压缩包下载解压完成，判断缓存空间大小");
                // Records the access time first, then runs the cache space check with true now
                // that the new files are in place.
                WebResourceSpaceManager.getInstance().widgetMaxCacheSpaceJudge(true);//压缩包下载解压完成，开启判断
                quitLooper();
            }
        }
    };

    static {
        NativeHelper.a(H5ResourceUpdateSession.class, 6);
    }

    /**
     * Rebuilds both directories with the real ID; for ID "w1" they become the sandbox path plus
     * "/webTemp/w1" and "/data/w1".
     */
    public H5ResourceUpdateSession(String widgetIDInput) {
        this.widgetID = widgetIDInput;
        this.H5ResourceTempDirectory = GmuUtils.getSandBoxPathNoSlash()
                + "/webTemp/" + widgetID;
        this.H5ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data/"
                + widgetID;
    }

    /**
     * 根据解析HashMap重新构造服务器下载需求的JSON对象
     * 
     * @return
     */
    private JSONObject buildH5ResourcesUpdateFiles() {
        // Builds the zip request body: id, the three manifest tags and one {"src": name} object
        // per needed file, without MD5s; for needed ["js/a.js"] the array is [{"src":"js/a.js"}].
        JSONObject rootJsonObject = new JSONObject();

        try {
            rootJsonObject.put("id", widgetID);
            rootJsonObject.put("timestamp", h5ManifestTagTimestamp);
            rootJsonObject.put("instId", h5ManifestTagInstId);
            rootJsonObject.put("version", h5ManifestTagVersion);

            JSONArray fileJSONArray = new JSONArray();
            // The array is stored before it is filled; the root object holds that same array, so
            // later puts still appear in it.
            rootJsonObject.put("files", fileJSONArray);

            if (needAddFilesArrayList.size() > 0) {
                for (int i = 0; i < needAddFilesArrayList.size(); i++) {
                    String name = needAddFilesArrayList.get(i);
                    JSONObject fileJson = new JSONObject();
                    fileJson.put("src", name);
                    fileJSONArray.put(fileJson);
                }
            }

            LogUtils.d(TAG, "向服务器下载H5资源压缩包时的文件列表:"
                    + rootJsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootJsonObject;
    }

    // 删除文件和文件夹
    private void deleteAllFiles(File root) {
        // listFiles gives null for a plain file or an unreadable directory, so a call on a file
        // returns at once; directories are emptied before File.delete, which fails on non-empty
        // ones.
        File files[] = root.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                deleteAllFiles(f);
                try {
                    f.delete();
                } catch (Exception e) {

                }
            } else {
                if (f.exists()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; with base "/sb/data/w", src "../x" becomes
     * "/sb/data/x" and is rejected. The added separator also rejects "/sb/data/w2/a" and the base
     * itself.
     */
    private boolean isInsideDirectory(File file, String baseDirectory) throws IOException {
        String basePath = new File(baseDirectory).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * The path cache is rebuilt only when at least one file was queued for deletion.
     */
    private void deleteNeedDeletedFiles() {
        if (needDeleteFilesArrayList.size() > 0) {
            for (int i = 0; i < needDeleteFilesArrayList.size(); i++) {
                File file = needDeleteFilesArrayList.get(i);
                if (file.exists()) {
                    file.delete();
                    LogUtils.d(TAG, file.getName() + "本地H5资源文件删除成功!");
                }
            }
            startUpdateLocalH5FilesPathTask();
        }
    }

    /**
     * 清空并重新收集本地H5资源文件的相对路径集合
     */
    private void startUpdateLocalH5FilesPathTask() {
        // Cleared first because updateLocalH5FilesPathArrayList only appends, so deleted files
        // would otherwise stay matchable.
        localH5FilesPathArrayList.clear();
        updateLocalH5FilesPathArrayList(H5ResourceDirectory);
    }

    /**
     * @Purpose: 分析服务器上存放的H5资源依赖文件列表与程序本地的H5资源文件之间的关系
     * @Description: 本地不存在的文件归为需求；本地存在但服务器没返回的则是废文件；
     *               对于本地和服务器都返回的文件进行MD5比较，如果MD5不同，则将其归为需求并删除本地文件
     */
    public void analysizeFileBetweenServerAndLocal() {
        // Without a data directory every manifest src is queued for download. Otherwise each src
        // is checked and then each local file is checked against the manifest. An IOException from
        // a canonical path ends the whole analysis, leaving both lists partly filled.
        try {
            File h5ResourceDirectoryFile = new File(H5ResourceDirectory);
            if (!h5ResourceDirectoryFile.exists()) {
                if (SrcAndMD5FromServerHashMap.size() > 0) {
                    Set<Map.Entry<String, String>> map = SrcAndMD5FromServerHashMap
                            .entrySet();
                    Iterator<Map.Entry<String, String>> iterator = map.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> element = iterator.next();
                        String src = element.getKey();
                        if (!needAddFilesArrayList.contains(src)) {
                            needAddFilesArrayList.add(src);
                            LogUtils.d(TAG, "H5资源整体目录正式文件第一次被创建   " + src
                                    + "这个文件是需要新加的");
                        }
                    }
                }
            } else {
                // Fills localH5FilesArrayList, which the stale-file pass below reads.
                getLocalH5FilesArrayList(H5ResourceDirectory);

                if (SrcAndMD5FromServerHashMap.size() > 0) {
                    Set<Map.Entry<String, String>> map = SrcAndMD5FromServerHashMap
                            .entrySet();
                    Iterator<Map.Entry<String, String>> iterator = map.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> element = iterator.next();
                        String src = element.getKey();
                        String md5 = element.getValue();

                        File elementFile = new File(H5ResourceDirectory + "/"
                                + src);
                        // Skips manifest entries whose path resolves outside the data directory,
                        // so they are neither requested nor compared.
                        if (!isInsideDirectory(elementFile, H5ResourceDirectory)) {
                            LogUtils.d(TAG, src + "不在H5资源整体目录内，忽略");
                            continue;
                        }
                        if (!elementFile.exists()) {
                            if (!needAddFilesArrayList.contains(src)) {
                                needAddFilesArrayList.add(src);
                                LogUtils.d(TAG, elementFile.getName()
                                        + "这个文件是需要新加的");
                            }
                        } else {
                            String localMD5 = H5ResourceMD5Utils.getInstance()
                                    .getFileMD5String(elementFile);
                            // A differing MD5 puts the src on the add list and the old file on the
                            // delete list, so the stale copy is removed before the new one is
                            // copied in.
                            if (!localMD5.equals(md5)) {
                                LogUtils.d(TAG, elementFile.getName()
                                        + "这个文件是需要被替换的，因为md5不同  原md5=" + md5
                                        + "   服务器给的md5=" + localMD5);
                                if (!needAddFilesArrayList.contains(src)) {
                                    needAddFilesArrayList.add(src);
                                }
                                if (!needDeleteFilesArrayList
                                        .contains(elementFile)) {
                                    needDeleteFilesArrayList.add(elementFile);
                                }
                            } else {
                                LogUtils.d(TAG, elementFile.getName()
                                        + "这个文件的本地MD5码和服务器给的MD5码是一致的  md5="
                                        + localMD5);
                            }
                        }
                    }
                }

                // 将不再被依赖的文件提炼出来
                if (localH5FilesArrayList.size() > 0) {
                    for (int i = 0; i < localH5FilesArrayList.size(); i++) {
                        File localFileElement = localH5FilesArrayList.get(i);
                        String localFileElementPath = localFileElement
                                .getAbsolutePath();
                        Set<Map.Entry<String, String>> map = SrcAndMD5FromServerHashMap
                                .entrySet();
                        Iterator<Map.Entry<String, String>> iterator = map
                                .iterator();
                        boolean needDeleteFlag = false;

                        while (iterator.hasNext()) {
                            Map.Entry<String, String> element = iterator.next();
                            String src = element.getKey();
                            // This is a plain suffix match: local "/sb/data/w/js/a.js" is kept by
                            // src "js/a.js" and also by src "a.js". If the map is empty the flag
                            // stays false, so no file is marked.
                            if (localFileElementPath.endsWith(src)) {
                                needDeleteFlag = false;
                                break;
                            } else {
                                needDeleteFlag = true;
                            }
                        }

                        if (needDeleteFlag) {
                            if (!needDeleteFilesArrayList
                                    .contains(localFileElement)) {
                                needDeleteFilesArrayList.add(localFileElement);
                            }
                        }
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从服务器端下载H5资源更新清单文件，此清单包含以下信息： 1. 对应的组件ID <br/>
     * 2. H5资源更新的版本号、流水号、以及指定资源的MD5码
     * 
     * @param downloadUrl
     */
    public void downLoadFileFromServer(String downloadUrl, final String widgetID, final Handler handler) {

        // The widgetID parameter shadows the field of the same name. The request goes to "flowgw"
        // with the ID as its only parameter.
        try {
            JSONObject params = new JSONObject();
            params.put("id", widgetID);

            LightRequestHelper.getInstance().requestGet("flowgw", downloadUrl, params, new LightRequestCallback() {

                @Override
                public void onResult(JSONObject param) {
                    // optInt gives 0 when "error_no" is absent, so a reply without it but with
                    // "data" still counts as success. A null handler, a null reply or a failure
                    // goes to the else branch instead.
                    if (handler != null && param != null && param.optInt("error_no") == 0 && param.has("data")) {
                        Message message = handler.obtainMessage();
                        message.obj = param.optJSONObject("data");
                        message.what = fileDownloadFinished;
                        handler.sendMessage(message);
                    } else {
                        // On failure no message is posted; the ID is passed to the manager's
                        // deleteProcessedH5ResourceUpdateWidgetID.
                        H5ResourceUpdateSessionManager.getInstance().deleteProcessedH5ResourceUpdateWidgetID(widgetID);
                    }
                }
            });

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从当前资源更新Session的解析的H5ResourceURL下载H5资源压缩包到临时目录下
     */
    public void getH5ResourcesZipFileFromServer(final Handler handler) {
        // Relies on h5DownLoadBean, which parseH5ManifestJSONFile creates only when the manifest
        // has a "url". The zip is written to the temp directory under the same file name that
        // unZipH5ResourcesZipFile opens.
        JSONObject params = buildH5ResourcesUpdateFiles();
        LightRequestHelper.getInstance().download("flowgw",
                h5DownLoadBean, H5ResourceTempDirectory + "/"
                        + H5ResourceZipFileName, params,
                new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject param) {
                        // This reply is checked on "err_no", not the manifest's "error_no", and it
                        // defaults to -1, so a missing key counts as failure. No message is posted
                        // then.
                        if (param != null && param.optInt("err_no", -1) == 0) {
                            if (handler != null) {
                                Message message = handler.obtainMessage();
                                message.what = fileDownloadFinished;
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
    }

    /**
     * 利用递归函数得到本地要校验的文件集合
     * 
     * @param path
     */
    public void getLocalH5FilesArrayList(String path) {
        // Recurses into subdirectories and appends only regular files; directories are walked but
        // never listed themselves.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length == 0) {
                LogUtils.d(TAG, "H5资源整体目录正式文件是空的!");
            } else {
                for (File f : files) {
                    if (f.isDirectory()) {
                        LogUtils.d(TAG, "当前本地文件夹:" + f.getAbsolutePath());
                        getLocalH5FilesArrayList(f.getAbsolutePath());
                    } else { // 如果是文件
                        LogUtils.d(TAG, "当前本地文件:" + f.getAbsolutePath());
                        localH5FilesArrayList.add(f);
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "H5资源整体目录正式文件不存在!");
        }
    }

    /**
     * 匹配URL和本地相应H5资源文件的路径
     * @param url
     * @return
     */
    public String matchURLResouceWithLocalH5Resources(String url) {
        String matchURL = "";
        LogUtils.d(TAG, "本地H5资源文件路径集合：" + localH5FilesPathArrayList.toString());
        for (int i = 0; i < localH5FilesPathArrayList.size(); i++) {
            if (url.endsWith(localH5FilesPathArrayList.get(i))) {
                LogUtils.d(TAG, "匹配到与url相同的文件地址： url:" + url + "  被匹配到的地址:"
                        + localH5FilesPathArrayList.get(i));
                LogUtils.d(TAG, "返回的匹配地址全路径：" + H5ResourceDirectory
                        + localH5FilesPathArrayList.get(i));
                matchURL = H5ResourceDirectory + localH5FilesPathArrayList.get(i);
                break;
            }
        }
        
        if (TextUtils.isEmpty(matchURL)) {
            LogUtils.d(TAG, "未找到任何与" + url + "匹配的本地文件地址");
        }
        return matchURL;
    }

    /**
     * 根据H5资源更新清单返回的内容记录解析H5资源版本号、流水号、以及指定资源的MD5码
     * 
     * @param rootJsonObject
     */
    public boolean parseH5ManifestJSONFile(JSONObject rootJsonObject) {
        boolean parseResult = false;
        try {
            if (rootJsonObject != null) {
                if (rootJsonObject.has("timestamp")) {
                    h5ManifestTagTimestamp = rootJsonObject
                            .optString("timestamp");
                }
                if (rootJsonObject.has("instId")) {
                    h5ManifestTagInstId = rootJsonObject.optString("instId");
                }
                if (rootJsonObject.has("version")) {
                    h5ManifestTagVersion = rootJsonObject.optString("version");
                }
                // The URL becomes the download bean's real URL, and its host is passed to
                // preLoadDns when an RPC manager exists. A malformed URL is caught here and does
                // not stop the parsing.
                if (rootJsonObject.has("url")) {
                    H5ResourceURL = rootJsonObject.optString("url");
                    h5DownLoadBean = new H5DownLoadBean();
                    h5DownLoadBean.setRealUrl(H5ResourceURL);
                    try {
                        URL url = new URL(H5ResourceURL);
                        if (GmuManager.getInstance().getRpcManager() != null) {
                            GmuManager.getInstance().getRpcManager()
                                    .preLoadDns(url.getHost());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LogUtils.d(TAG, "H5ResourceUpdateURL==" + H5ResourceURL);

                if (rootJsonObject.has("files")) {
                    JSONArray fileJSONArray = rootJsonObject
                            .optJSONArray("files");

                    // If "files" is not an array, optJSONArray gives null and the length call
                    // throws; the outer catch then leaves the result false.
                    if (fileJSONArray.length() == 0) {
                        parseResult = false;
                    } else {
                        parseResult = true;
                        for (int i = 0; i < fileJSONArray.length(); i++) {
                            JSONObject elementJSONObject = fileJSONArray
                                    .getJSONObject(i);
                            LogUtils.d(TAG, "src="
                                    + elementJSONObject.optString("src")
                                    + "     md5="
                                    + elementJSONObject.optString("md5"));

                            SrcAndMD5FromServerHashMap.put(elementJSONObject
                                    .optString("src"), elementJSONObject
                                    .optString("md5"));
                        }

                        // Registers the session only for a non-empty manifest; the handler's false
                        // branch depends on this to report the widget as unsupported.
                        H5ResourceUpdateSessionManager.getInstance()
                                .addH5ResourceUpdateSession(widgetID, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parseResult;

    }

    /**
     * 退出结束处理H5资源更新工作的处理线程
     */
    public void quitLooper() {
        if (H5ManifestFileDownloadHandler != null) {
            LogUtils.d(TAG, "结束处理H5资源更新工作，关闭widgetID=" + widgetID
                    + "线程的Looper");
            // Both handlers share this looper, so one quit ends the session's message loop
            // whichever stage calls it.
            H5ManifestFileDownloadHandler.getLooper().quit();
        }
    }

    /**
     * 开始H5资源更新下载解压过程，存储在widgetID对应的webTemp路径下
     */
    public void startH5ResourceUpdateTask() {
        File destinationTempDirectoryFile = new File(H5ResourceTempDirectory);
        // File.delete removes the temp directory only when it is already empty.
        if (destinationTempDirectoryFile.exists()) {
            destinationTempDirectoryFile.delete();
        }

        // Fills the path cache from the current data directory, so URL matching works before any
        // download finishes.
        startUpdateLocalH5FilesPathTask();

        Thread updataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread; the manifest reply reaches H5ManifestFileDownloadHandler
                // as a message.
                downLoadFileFromServer(LightRequestHelper.getApiFlowManifest(), widgetID,
                        H5ManifestFileDownloadHandler);
            }
        });

        updataThread.start();
    }

    /**
     * 根据指定的路径，递归得到本地目录下的所有文件相对于H5资源目录的路径
     * @param path
     */
    public void updateLocalH5FilesPathArrayList(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length == 0) {
                LogUtils.d(TAG, "进入url匹配检查准备程序-----" + "H5资源整体目录正式文件是空的!");
            } else {
                for (File f : files) {
                    if (f.isDirectory()) {
                        LogUtils.d(TAG, "进入url匹配检查准备程序-----" + "当前本地文件夹路径:"
                                + f.getAbsolutePath());
                        updateLocalH5FilesPathArrayList(f.getAbsolutePath());
                    } else { // 如果是文件
                        LogUtils.d(TAG, "进入url匹配检查准备程序-----" + "当前本地文件路径:"
                                + f.getAbsolutePath());
                        // Removing the data directory prefix leaves a relative path with a leading
                        // separator, for example "/sb/data/w/js/a.js" becomes "/js/a.js", which is
                        // the form matchURLResouceWithLocalH5Resources appends back.
                        localH5FilesPathArrayList.add(f.getAbsolutePath()
                                .replace(H5ResourceDirectory, ""));
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "H5资源整体目录正式文件不存在!");
        }
    }
}
