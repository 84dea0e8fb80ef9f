/*
 * Keeps a shared map from widget ID to last access time and uses it to hold the widget resource
 * directories under the sandbox data folder within a byte limit. Callers record accesses with
 * updateWidgeIDAccessTime, save the map to AppConfig with storeWidgetIDAccessTime and reload it
 * with recoveryWidgetIDAccessTime. spaceUnitConvert2Byte sets the limit. Until it gets a
 * non-negative value the limit stays -1 and widgetMaxCacheSpaceJudge does nothing. When the summed
 * directory sizes pass the limit, the judge deletes the least recently accessed widget directories
 * until enough bytes are freed, and it can spare widgets named from the latest H5 zip. The methods
 * here change the map only while holding one lock object, and the class is reached through a
 * lazily built singleton.
 */
package com.wellebex.webresourcespace;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务说明：<br>
 * 该类是WebResourceSpace模块的总领类!!<br>
 * 该类的主要功能是记录组件资源的最新访问时间, <br>
 * 提供资源文件的存储，以及资源文件删除的功能.<br>
 * <p/>
 */
public class WebResourceSpaceManager {

    /**
     * Widget ID to the last access time in milliseconds since the epoch. The keys are also the
     * directory names under WebResourceDirectory that are measured and deleted.
     */
    public static Map<String, Long> widgetIDLastAccessTimeMap = new HashMap<String, Long>();
    /**
     * The limit in bytes. -1 means no limit has been set, and the cache judge returns at once.
     */
    public static long maxCacheSize = -1;
    private String TAG = "WebResourceSpaceManager";  //Log输出的标志Tag

    private Object lock = new Object();  //加锁的锁对象，主要用于存储和修改widgetIDLastAccessTimeMap
    /**
     * Each widget's resources are expected at this path plus File.separator plus its ID.
     */
    private String WebResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data";  //获取组件的目录
    private Set<String> H5ZipWidgetIDNames = new HashSet<String>();   //保存用户H5压缩包包含的widgetName或者widgetID

    /**
     * Registers a name that the cache judge will not delete when it runs with isForH5ZipWidget
     * true. Entries are never removed from the set here, and adding a duplicate has no effect.
     */
    public void addH5ZipWidgetIDNames(String wididName) {
        H5ZipWidgetIDNames.add(wididName);
    }

    public boolean isContainedinH5ZipWidgetIDNames(String widName) {
        return H5ZipWidgetIDNames.contains(widName);
    }

    //保存每次下载资源包的结果，以表示是否要在下载完组件资源包时对组件的空间进行最大缓存判断
    public static boolean spaceJudgeForH5ZipWidgetFlag = false;

    //按组件的最新访问时间升序排序
    private Comparator<Map.Entry<String, Long>> ComparatorImpl = new Comparator<Map.Entry<String, Long>>() {
        @Override
        public int compare(Map.Entry<String, Long> lhs, Map.Entry<String, Long> rhs) {
            // Compares with explicit less-than and greater-than instead of subtracting, so large
            // timestamps cannot overflow the int result. Sorting with it puts the oldest access
            // first.
            return lhs.getValue() > rhs.getValue() ? 1 : (lhs.getValue() < rhs.getValue()) ? -1 : 0;
        }
    };

    //获取单例
    public static WebResourceSpaceManager getInstance() {
        // Holder idiom: the instance is built when the nested class is first loaded, which happens
        // on the first call here.
        return WebResourceSpaceManagerInstanceHolderClass.instanceHolder;
    }

    private static class WebResourceSpaceManagerInstanceHolderClass {
        private static WebResourceSpaceManager instanceHolder = new WebResourceSpaceManager();
    }

    /**
     * 将资源空间大小从KB变成byte，如1000变成1000乘以2的10次幂，即1024000
     *
     * @param maxCacheSizeValue 组件的数据空间的大小单位为KB
     * @return byte 返回byte
     */
    public long spaceUnitConvert2Byte(long maxCacheSizeValue) {
        try {
            // A negative input leaves maxCacheSize unchanged, so the previous limit (or -1) is
            // returned. For example, 512 gives 524288 and -5 gives whatever was set before.
            if (maxCacheSizeValue >= 0) {
                maxCacheSize = maxCacheSizeValue * 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxCacheSize;
    }

    /**
     * 更新组件访问他的时间
     *
     * @param widgetID 组件的ID或名字
     */
    public void updateWidgeIDAccessTime(String widgetID) {
        try {
            if (!TextUtils.isEmpty(widgetID)) {
                // The timestamp overwrites any earlier one, so repeated accesses only move the
                // widget later in the eviction order.
                synchronized (lock) {
                    widgetIDLastAccessTimeMap.put(widgetID, System.currentTimeMillis());
                    LogUtils.d(TAG, "更新组件访问时间:  " + "组件widgetID=" + widgetID + "被访问了, 时间=" + System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从AppConfig中恢复widgetIDLastAccessTimeMap(类型为Map<String, Long>,用于存储每个组件的最新的访问时间).
     * 如果内存中已有的对应widgetID的访问时间比保存的访问时间新，则不恢复保存的旧数据.
     */
    public void recoveryWidgetIDAccessTime() {
        synchronized (lock) {
            try {
                String widgetAccessTime = AppConfig.getConfig("widgetAccessTime");
                // The placeholder is what storeWidgetIDAccessTime writes for an empty map, so it
                // is treated like no saved data.
                if (!TextUtils.isEmpty(widgetAccessTime) && !widgetAccessTime.equalsIgnoreCase("widgetAccessTimePlaceHolder")) {
                    JSONArray jsonArray = new JSONArray(widgetAccessTime);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject element = jsonArray.optJSONObject(i);
                            if (element != null) {
                                // An element without widgetID falls back to a default key, and one
                                // without accessTime gets 0, which makes it the first candidate
                                // for eviction.
                                String widgetID = element.optString("widgetID", "defaultWidgetID");
                                long accessTime = element.optLong("accessTime", 0L);
                                // An in-memory time newer than the saved one wins, so accesses
                                // recorded before recovery are not rolled back. With a memory
                                // value of 2000 and a saved value of 1500, 2000 is kept. With
                                // equal values, the saved one is written.
                                if (widgetIDLastAccessTimeMap.containsKey(widgetID) && widgetIDLastAccessTimeMap.get(widgetID) > accessTime) {
                                    LogUtils.d(TAG, "恢复组件访问时间异常:  组件widgetID=" + widgetID + ", 恢复的时间=" + accessTime + "   最新时间是=" + String.valueOf(widgetIDLastAccessTimeMap.get(widgetID)));
                                } else {
                                    widgetIDLastAccessTimeMap.put(widgetID, accessTime);
                                    LogUtils.d(TAG, "恢复组件访问时间:  组件widgetID=" + widgetID + ", 时间=" + accessTime);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存组件资源的最新访问时间的数据<组件ID,最新的访问时间>到AppConfig中，
     * 目录已不存在的组件先从内存中移除
     */
    public void storeWidgetIDAccessTime() {
        try {
            synchronized (lock) {
                if (widgetIDLastAccessTimeMap.size() > 0) {
                    Set<String> keySet = widgetIDLastAccessTimeMap.keySet();
                    List<String> deleteNames = new ArrayList<String>(0);
                    // Names are collected first and removed afterwards, because removing from the
                    // map while iterating its keySet would break the iteration.
                    for (String key : keySet) {
                        File file = new File(WebResourceDirectory + File.separator + key);
                        if (file != null) {
                            // Widgets whose directory is gone are dropped so that they are neither
                            // saved nor counted by the cache judge.
                            if (!file.exists()) {
                                deleteNames.add(key);
                            }
                        }
                    }

                    if (deleteNames.size() > 0) {
                        for (String name : deleteNames) {
                            widgetIDLastAccessTimeMap.remove(name);
                        }
                    }
                }

                // This is checked again because the pruning above can empty the map.
                if (widgetIDLastAccessTimeMap.size() > 0) {
                    JSONArray storeJSONArray = new JSONArray();
                    Iterator<Map.Entry<String, Long>> iterator = widgetIDLastAccessTimeMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Long> entry = iterator.next();
                        String key = entry.getKey();
                        long value = entry.getValue();

                        try {
                            JSONObject elementJSONObject = new JSONObject();
                            elementJSONObject.put("widgetID", key);
                            elementJSONObject.put("accessTime", value);
                            storeJSONArray.put(elementJSONObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    AppConfig.setConfig("widgetAccessTime", storeJSONArray.toString());
                    LogUtils.d(TAG, "存储组件访问时间: " + storeJSONArray.toString());
                } else {
                    // Writing the placeholder instead of an empty array replaces any older saved
                    // list. Recovery recognizes the placeholder and skips it.
                    AppConfig.setConfig("widgetAccessTime", "widgetAccessTimePlaceHolder");
                    LogUtils.d(TAG, "存储组件访问时间: 空信息");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     *  删除目标目录下的所有文件和目录，以及目标目录本身；若目标目录不存在则不作任何操作
     * @param destinationDirectory 目标目录路径
     */
    public void deleteAllFiles(String destinationDirectory) {
        try {
            if (!TextUtils.isEmpty(destinationDirectory)) {
                File destinationDirectoryFile = new File(destinationDirectory);
                if (destinationDirectoryFile.exists()) {
                    // The contents are removed first because File.delete does not remove a
                    // directory that still has entries.
                    deleteAllFilesHelper(destinationDirectoryFile);
                    destinationDirectoryFile.delete();//删除自己
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //递归删除目录下边的所有文件
    private void deleteAllFilesHelper(File input) {
        // listFiles returns null for a plain file, so the recursive call made on files below
        // returns without doing anything.
        File[] insideFiles = input.listFiles();
        if (insideFiles != null) {
            for (File f : insideFiles) {
                if (f.isDirectory()) {
                    deleteAllFilesHelper(f);
                    try {
                        // Each subdirectory is deleted after its own contents, giving a
                        // depth-first, bottom-up removal.
                        f.delete();
                    } catch (Exception e) {

                    }
                } else {
                    if (f.exists()) {
                        deleteAllFilesHelper(f);
                        try {
                            f.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    //无论是不是目录，都必须判断是否已经存在
    public long getDirSize(File file) {
        //判断总的大小
        if (!file.exists()) {
            return 0;
        }
        // Adds up the lengths of all plain files under a directory, recursively. A missing path
        // counts as 0 bytes.
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            for (File f : files) {
                size += getDirSize(f);
            }
            return size;
        } else {
            return file.length();
        }
    }

    /**
     * 组件在访问使用过程中的最大缓存空间的大小的判断
     *
     * @param isForH5ZipWidget 是否为下载H5压缩包后的判断
     */
    public void widgetMaxCacheSpaceJudge(boolean isForH5ZipWidget) {
        try {
            // Nothing is done while no limit is set. A call made after an H5 zip download also
            // stops here unless spaceJudgeForH5ZipWidgetFlag has been set to true.
            if (maxCacheSize == -1 || (isForH5ZipWidget && !spaceJudgeForH5ZipWidgetFlag)) {
                return;
            }

            synchronized (lock) {
                LogUtils.d(TAG, "组件最大缓存空间判断程序开始....... ");
                if (widgetIDLastAccessTimeMap.size() > 0) {
                    long currentSpaceSize = 0;  //保存当前的总的空间大小
                    Map<String, Long> currentWidgetSize = new HashMap<String, Long>();  //保存当前的各个组件的空间大小
                    List<String> deleteWidgetNames = new ArrayList<String>();  //保存要删除的组件名的
                    Set<String> keySet = widgetIDLastAccessTimeMap.keySet();
                    long fileSize;
                    /**
                     * 计算每个组件的空间大小以及总的空间大小
                     */
                    for (String key : keySet) {
                        try {
                            File file = new File(WebResourceDirectory + File.separator + key);
                            // Every key gets a size entry, 0 when its directory is missing, so
                            // later lookups in currentWidgetSize find a value for each key in the
                            // map.
                            if (file != null) {
                                if (file.exists()) {
                                    fileSize = getDirSize(file);
                                    currentWidgetSize.put(key, fileSize);
                                    currentSpaceSize += fileSize;
                                    LogUtils.d(TAG, new StringBuilder().append("现在当前widgetID=").append(key).append("的空间大小为").append(fileSize).toString());
                                } else {
                                    currentWidgetSize.put(key, 0l);
                                    LogUtils.d(TAG, new StringBuilder().append("现在当前widgetID=").append(key).append("的空间大小为0").toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /**
                     * 当前总空间大小超过最大缓存时，按访问时间从旧到新删除组件的空间
                     */
                    if (currentSpaceSize > maxCacheSize) {
                        // Example: with a limit of 1000 bytes and widgets A (oldest) at 300, B at
                        // 500 and C at 600, the total is 1400 and the bytes to free are 400.
                        long diffSpaceSize = currentSpaceSize - maxCacheSize;  //计算给定的最大空间大小与现在的总的空间大小的差值
                        LogUtils.d(TAG, new StringBuilder().append("现在当前空间总大小为：").append(currentSpaceSize).append("   需要删除的空间大小为：").append(diffSpaceSize).toString());
                        // Sorts a copy of the entries oldest first, so that removals from the map
                        // later do not disturb this list.
                        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(widgetIDLastAccessTimeMap.entrySet());
                        Collections.sort(list, ComparatorImpl);

                        //循环得到要删除的组件名的列表
                        long tmp = 0;
                        for (Map.Entry<String, Long> mapping : list) {
                            try {
                                String key = mapping.getKey();
                                // Continuing the example with isForH5ZipWidget true and A
                                // registered, A is skipped and B alone (500 ≥ 400) is chosen.
                                if (isForH5ZipWidget && H5ZipWidgetIDNames.contains(key)) {//本次下载的组件包里面包含的H5压缩包的组件不删除
                                    LogUtils.d(TAG, new StringBuilder().append("原本需要删除组件widgetID=").append(key).append(",其空间大小为=").append(currentWidgetSize.get(key)).append(",但是这个Widget是本次下载下来的资源压缩包，故不删除").toString());
                                } else {
                                    tmp += currentWidgetSize.get(key);
                                    LogUtils.d(TAG, new StringBuilder().append("删除组件widgetID=").append(key).append(",其空间大小为=").append(currentWidgetSize.get(key)).toString());
                                    deleteWidgetNames.add(key);

                                    // Continuing the example with no widget spared, A brings the
                                    // total to 300, which is under 400, so B is added and the
                                    // total reaches 800 ≥ 400. The loop then stops, so A and B are
                                    // deleted while C is kept.
                                    if (tmp >= diffSpaceSize) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        /**
                         * 删除组件文件夹和内存存储的组件ID对应的最新的访问时间
                         */
                        if (deleteWidgetNames.size() > 0) {
                            for (String ele : deleteWidgetNames) {
                                try {
                                    if (!TextUtils.isEmpty(ele)) {
                                        // The directory and the map entry are both removed, so the
                                        // deleted widget is not measured again or saved by
                                        // storeWidgetIDAccessTime.
                                        deleteAllFiles(WebResourceDirectory + File.separator + ele);
                                        widgetIDLastAccessTimeMap.remove(ele);
                                        LogUtils.d(TAG, new StringBuilder().append("删除组件widgetID=").append(ele).append("的空间").toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                LogUtils.d(TAG, "组件最大缓存空间判断程序结束....... ");
                LogUtils.d(TAG, " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
