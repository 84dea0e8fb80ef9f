package com.wellebex.h5update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 管理 所有URL映射独立的H5ResourceUpdateSession类对象
 * 	
 * 1、按组件ID管理H5ResourceUpdateSession对象，并可启动组件资源的异步更新线程
 * 2、输入URL特征，由H5ResourceUpdateSession类根据组件在本地缓存的资源，去做url-widget资源关联的查询；无session且网络断开时，直接在本地文件中查找
 *
 */
public class H5ResourceUpdateSessionManager {
	/**
	 * URL中 匹配的特殊字符串
	 * 	 
	 * 例如:
		  * 一个有效的URL 应该类似：http://testtest.lightyy.com/jqm143_1445908612618/index.html
		  * 则在该例子中，URL中特殊字符部分为 "lightyy.com"
		  * url的host中 去掉 "." + 特殊字符串 后剩下的部分就是 widgetID值：
		 	* 比如，上面的例子中，host = testtest.lightyy.com
		 	* 截取该串中的 widgetID值：testtest
	 * 
	 * 默认值为 "lightyy.com"，获取单例时会被 H5HostSuffix（去掉开头的"."）替换
	 */
	public static String urlMatchedHostString = "lightyy.com";

	/** 单例对象 */
	private static H5ResourceUpdateSessionManager instance = null;
	
	/** 私有静态Map对象，用来存放 widgetID和相应的H5ResourceUpdateSession的映射关系 */
	private static HashMap<String, H5ResourceUpdateSession> H5ResourceUpdateSessionHashMap = new HashMap<String, H5ResourceUpdateSession>();

	/** 私有静态List集合对象，存放服务端获取到无效的组件，为了避免组件无效的时候，去重复请求无效的组件，此处是黑名单集合类对象 */
	private static ArrayList<String> inValidateWidgetsArrayList = new ArrayList<String>(1);
	
	/** 类名常量 */
	private String TAG = "H5ResourceUpdateSessionManager";
	
	/**
	 * Guards processedH5ResourceUpdateWidgetID, the session map, the invalid-widget list and the
	 * clean-up in deleteAllInfobyWidgetID.
	 */
	private Object lock = new Object();
	
	/** 
	 * 用来标记，同一个widgetID下，只允许有一个线程处理 H5组件资源更新的逻辑 的集合类型对象
	 * 	1、进入检查组件更新的时候，集合里不存在  -> 我能处理  ->  检查完毕了，放弃我这个线程的对应的 widgetID的占位
	 * 	2、进入检查组件更新的时候，集合里已存在 ->  交割给Session处理
	 */
	private Set<String> processedH5ResourceUpdateWidgetID = new HashSet<String>();
	
	/**
	 * Sandbox data directory that holds one subdirectory per widget ID.
	 */
	private String ResourceDirectory ;
	/**
	 * 构造函数，初始化 需要用到的ResourceDirectory 数据，也就是组件在沙盒中的资源存放的路径 
	 */
	private H5ResourceUpdateSessionManager(){
		ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data";
	}
	
	/**
	 * 单例模式
	 * @return H5ResourceUpdateSessionManager 单例对象 
	 */
	public static synchronized H5ResourceUpdateSessionManager getInstance(){
		// The suffix is read from LightRequestHelper only when the instance is first created, so
		// later changes to the H5 host suffix are not picked up.
		if(instance == null){
			instance = new H5ResourceUpdateSessionManager();
			//初始化 URL 中的 url-server关联部分串   要截除地址中的 部分串的问题
			String fullHost = LightRequestHelper.getInstance().getH5HostSuffix();
			//判断
			if(TextUtils.isEmpty(fullHost)){
				urlMatchedHostString = "lightyy.com";
			}else{
				// Drops a leading "." so that ".lightyy.com" becomes "lightyy.com". The host check
				// then adds the "." back itself.
				fullHost = fullHost.startsWith(".")?fullHost.substring(1):fullHost;
				urlMatchedHostString = fullHost;
			}
		}
		
		return instance;
	}
	
	/**
	 * 返回 processedH5ResourceUpdateWidgetID 集合中是否有该 widgetID
	 * @param widgetID 需要确认的 widgetID
	 * @return boolean 型数据 true代表存在， false 代表不存在
	 */
	public boolean isProcessedH5ResourceUpdateWidgetID(String widgetID){
		synchronized(lock){
			// contains and add both happen under the lock, so the check and the insert in
			// getNewH5ResourceUpdateSession use the same monitor.
			return processedH5ResourceUpdateWidgetID.contains(widgetID);
		}
	}
	
	/**
	 * 删除集合中对应的 widgetID
	 * @param widgetID 要删除的集合中的数据
	 */
	public void deleteProcessedH5ResourceUpdateWidgetID(String widgetID){
		synchronized(lock){
			if(processedH5ResourceUpdateWidgetID.contains(widgetID)){
				processedH5ResourceUpdateWidgetID.remove(widgetID);
			}
		}
	}
	/**
	 * 新建一个新的处理该组件的 H5ResourceUpdateSession 对象，并且将该widgetID存入到等待处理的widgetID中
	 * @param widgetID 标记的 widgetID
	 * @return H5ResourceUpdateSession 新建的数据
	 */
	public H5ResourceUpdateSession getNewH5ResourceUpdateSession(String widgetID){
		synchronized (lock) {
			H5ResourceUpdateSession newOne = new H5ResourceUpdateSession(widgetID);
			//存入正在处理更新的WidgetID集合
			processedH5ResourceUpdateWidgetID.add(widgetID);
			return newOne;
		}
	}

	/**
	 * 加入一个H5ResourceUpdateSession 对象
	 * @param widgetID 关联外键
	 * @param h5ResourceUpdateSession 该对象相关的 H5ResourceUpdateSession 对象
	 */
	public void addH5ResourceUpdateSession(String widgetID , H5ResourceUpdateSession h5ResourceUpdateSession){
		synchronized (lock) {
			// The first session registered for a widget ID wins. Later ones are ignored, not replaced.
			if(H5ResourceUpdateSessionHashMap.containsKey(widgetID) == false){
				LogUtils.d(TAG,"组件ID "+widgetID+" 所对应的H5ResourceUpdateSession被加入管理");
				H5ResourceUpdateSessionHashMap.put(widgetID, h5ResourceUpdateSession);
			}else{
				LogUtils.d(TAG,"组件ID "+widgetID+" 所对应的H5ResourceUpdateSession已经被加入了管理，无需重新加入");
			}
		}
	}
	
	/**
	 * 清除某个组件的全部信息
	 * 		1、从session集合中移除
	 * 		2、从正在处理更新的集合中移除
	 * 		3、从黑名单中移除
	 * 		4、删除本地的资源目录
	 * @param widgetID 标记的 widgetID
	 * 
	 */
	public void deleteAllInfobyWidgetID(String widgetID){
		if(TextUtils.isEmpty(widgetID))
			return;
		// All four clean-up steps run under the same lock, so the widget's in-memory state and its
		// directory are removed together.
		synchronized (lock) {
			if(H5ResourceUpdateSessionHashMap.containsKey(widgetID)) 
				H5ResourceUpdateSessionHashMap.remove(widgetID);
			if(processedH5ResourceUpdateWidgetID.contains(widgetID)) 
				processedH5ResourceUpdateWidgetID.remove(widgetID);
			if(inValidateWidgetsArrayList.contains(widgetID))  
				inValidateWidgetsArrayList.remove(widgetID);
			try{
				//删除某个组件的全部信息
				deleteFile(ResourceDirectory+File.separator+widgetID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 将临时目录 webTemp 下的内容复制到 data 下（先删除 data 下的同名项），然后删除临时目录
	 */
	public static void copyTo3w(){
		String pathTemp = GmuUtils.getSandBoxPathNoSlash()+"/webTemp";
		String pathPro = GmuUtils.getSandBoxPathNoSlash() + "/data";
		try {
			File f = new File(pathTemp);
			File ff = new File(pathPro);
			if(f.exists())
			{
				String[] d=f.list();
				// An empty webTemp is left in place and nothing in data is touched.
				if(d.length>0)
				{
					if(ff.exists())
					{
						for (int i = 0; i < d.length; i++) {
							String name = d[i];
							// Deletes every top-level entry in data that has the same name as an
							// entry in webTemp, so that each copied item replaces the old one
							// instead of being merged with it.
							deleteFile(pathPro+File.separator+name);
						}
					}
					// webTemp is deleted only after the copy finishes. If copyDir throws, webTemp
					// is kept.
					copyDir(pathTemp,pathPro);
					deleteFile(pathTemp);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//删除目录
	private static void deleteFile(String filePath) {
		File f=new File(filePath);
		if(f.exists())
		{
			deleteAllFiles(f);
			// The contents are removed first because File.delete fails on a non-empty directory.
			f.delete();
		}
	}
	
	public static void copyDir(String sourcePath, String newPath) throws IOException { 
		File file = new File(sourcePath); 
        String[] filePath = file.list(); 
        if (!(new File(newPath)).exists()) { 
            (new File(newPath)).mkdir(); 
        } 
        // Each entry is handled as either a directory, which is copied recursively, or a regular
        // file. Anything else is skipped.
        for (int i = 0; i < filePath.length; i++) { 
            if ((new File(sourcePath + File.separator + filePath[i])).isDirectory()) { 
                copyDir(sourcePath + File.separator + filePath[i], newPath  
                        + File.separator + filePath[i]); 
            } 
            if (new File(sourcePath + File.separator + filePath[i]).isFile()) { 
                copyFile(sourcePath + File.separator + filePath[i], newPath + File.separator + filePath[i]); 
            } 
        } 
	}
	
	public static void copyFile(String oldPath, String newPath) throws IOException { 
        File oldFile = new File(oldPath); 
        File file = new File(newPath); 
        FileInputStream in = new FileInputStream(oldFile); 
        FileOutputStream out = new FileOutputStream(file); 
        // 2 MB buffer. Each read writes only the c bytes it actually returned.
        byte[] bytes = new byte[2048*1024];
        int c; 
        while ((c = in.read(bytes)) != -1) 
            out.write(bytes, 0, c); 
        in.close(); 
        out.close(); 
	}
	
	/**
	 * 移动单个文件
	 * 
	 * @param srcFileName
	 *            待移动的文件名
	 * @param destDirName
	 *            目标文件路径
	 * @return 文件移动成功返回true，否则返回false
	 */
	public boolean moveFile(String srcFileName, String destDirName) {
		File srcFile = new File(srcFileName);
		// 判断目标源文件是否存在
		if (!srcFile.exists() || !srcFile.isFile())
			return false;

		// 判断目标文件是否存在
		File destDir = new File(destDirName);
		if (!destDir.exists()) {// 如果目标文件所在的目录不存在，则创建目录
			destDir.mkdirs();
		}

		// 源文件移动到目标文件中
		return srcFile.renameTo(new File(destDirName + File.separator
				+ srcFile.getName()));
	}

	/**
	 * 移动整个目录下的文件
	 * 
	 * @param srcDirName
	 *            源目录名
	 * @param destDirName
	 *            目标目录名
	 * @return 目录移动成功返回true，否则返回false
	 */
	public boolean moveDirectory(String srcDirName, String destDirName) {
		File srcDir = new File(srcDirName);
		// 判断源目录是否存在
		if (!srcDir.exists() || !srcDir.isDirectory())
			return false;

		// 判断目标目录是否存在
		File destDir = new File(destDirName);
		if (!destDir.exists()) {// 如果目标文件夹不存在，则创建一个
			destDir.mkdirs();
		}

		// 移动所有文件到目标目录中
		File[] sourceFiles = srcDir.listFiles();
		for (File sourceFile : sourceFiles) {
			if (sourceFile.isFile()) {
				// 移动文件
				moveFile(sourceFile.getAbsolutePath(),
						destDir.getAbsolutePath());
			} else if (sourceFile.isDirectory()) { // 如果是文件夹，递归移动该目录目录
				moveDirectory(
						sourceFile.getAbsolutePath(),
						destDir.getAbsolutePath() + File.separator
								+ sourceFile.getName());
			}
		}

		// 源目录所有文件均已移动到目标目录中，删除源目录
		return srcDir.delete();
	}
	
	private void deleteSameDir(){
	}
	
	private static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null){
            for (File f : files){
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        // Recursing on a plain file is harmless, because listFiles returns null
                        // for non-directories.
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * 核心控制方法，用来检查传入 URL 是否和 组件的本地资源匹配，存在，就返回对应的本地资源地址，不存在，就返回空串
	 * @param widgetID 组件ID
	 * @param url 需要检查的 URL 资源字符串
	 * @return String 型 匹配成功的 替换资源地址 
	 */
	public String verifyURLMatch(String widgetID , String url){
		LogUtils.d(TAG,"程序阶段：通过H5ResourceUpdateSessionManager 验证url匹配性");
		//利用外键判断，该widgetID 是否已存在有 H5ResourceUpdateSession 类对象在本地
		H5ResourceUpdateSession matchedSession;
		synchronized (lock) {
			matchedSession = H5ResourceUpdateSessionHashMap.get(widgetID);
		}
		//判读是否存在
		String redirectURL = null;
		//如果存在H5ResourceUpdateSession类对象，则
		if(matchedSession != null){
			LogUtils.d(TAG,"H5ResourceUpdateSessionManager中存在widget="+widgetID+"对应的session");
			//提交给H5ResourceUpdateSession类进行url匹配验证和重载
			redirectURL = matchedSession.matchURLResouceWithLocalH5Resources(url);
		}else{
			//如果不存在，处理2种情况，一种是，网络开着，另一种是网络没有开
			boolean networkStatus = isNetWorkConntected();
			if(!networkStatus){
				//处理网络没有开的情况，也就是说，没有开网络的情况下，在此处，去找本地的H5资源文件
				redirectURL = getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(widgetID, url);
				// Normalizes a null result, returned when the widget directory is missing, to "",
				// so callers always get a String.
				if(TextUtils.isEmpty(redirectURL)) redirectURL = "";
			}else{
				LogUtils.d(TAG,"组件ID "+ widgetID+"  没有对应的H5ResourceUpdateSession存在");
				// When online with no session, nothing is redirected. The local lookup is used
				// only when offline.
				redirectURL = "";
			}
		}
		return redirectURL;
	}
	/**
	 * 只有集合中存在对应的 key 的时候，才执行移除的程序
	 * @param widgetID
	 */
	public void removeH5ResourceUpdateSessionByWidgetID(String widgetID){
		synchronized (lock) {
			if(H5ResourceUpdateSessionHashMap.containsKey(widgetID)){
				LogUtils.d(TAG,"H5ResourceUpdateSessionManager 移除了组件ID " +widgetID+"对应的H5ResourceUpdateSession");
				H5ResourceUpdateSessionHashMap.remove(widgetID);
			}else{
				LogUtils.d(TAG,"H5ResourceUpdateSessionManager 没有组件ID "+widgetID +"对应的H5ResourceUpdateSession，无需移除");
			}
		}
	}
	
	/**
	 * 清空 H5ResourceUpdateSessionHashMap 对象的所有内容
	 */
	public void removeAllH5ResourceUpdateSessions(){
		synchronized (lock) {
			H5ResourceUpdateSessionHashMap.clear();
		}
	}
	/**
	 * 获得 H5ResourceUpdateSessionHashMap 当前的元素个数
	 * @return int型数据，当前Map对象中 存放的数量
	 */
	public int getH5ResourceUpdateSessionCount(){
		synchronized (lock) {
			return H5ResourceUpdateSessionHashMap.size();
		}
	}
	
	/**
	 * 判断外部传入的 组件ID 对应的session 在H5ResourceUpdateSessionManager 中存在与否，或者该组件在黑名单中
	 * @param widgetID 创建H5ResourceUpdateSession对象时候使用的widgetID
	 * @return boolean 型数据
	 */
	public boolean isCorrespondingSessionInSessionManager(String widgetID){
		// Blacklisted widgets count as present, so no update task is started for them.
		synchronized (lock) {
			return H5ResourceUpdateSessionHashMap.containsKey(widgetID) || isInBlackNames(widgetID);
		}
	}
	
	/**
	 * 为了获取到可能无效的WidgetID而做的黑名单数组添加，在这部分的数组中存的 widgetID，不需要再次走自动更新流程了
	 * @param widgetID
	 */
	public void addInvalidateWidgetIDtoBlackName(String widgetID){
		// Duplicates are allowed. The ArrayList remove in deleteAllInfobyWidgetID removes only the
		// first occurrence.
		synchronized (lock) {
			inValidateWidgetsArrayList.add(widgetID);
		}
	}
	
	/**
	 * 判断目的 widgetID 是否存在于黑名单中
	 * @param widgetID
	 * @return
	 */
	public boolean isInBlackNames(String widgetID){
		synchronized (lock) {
			return inValidateWidgetsArrayList.contains(widgetID);
		}
	}
	
	/**
	 * 用来将外部uri变成 widget_id
	 * 
	 * 
	 * @param url 
	 *		URL实例 
	 * @return String型 从URL中提取url-server关联部分串之前的widgetID值，不匹配或解析失败时返回 null 
	 */
	public String getWidgetIDFromMatchedURI(String url){
		String widgetID = null;
		URI urlURI = null;
		try {
			// URI.create throws on malformed input, and the catch turns that into null.
			urlURI = URI.create(url);
			if(urlURI == null){
				widgetID = null;
			}else {
				//获取主机名称，判断是否以 urlMatchedHostString 结尾，有就处理，没有就跳出
				String host = urlURI.getHost();
				// A host is absent for relative or opaque URIs, and these never yield a widget ID.
				if(TextUtils.isEmpty(host)){
					LogUtils.d(TAG,"uri的host字段不匹配目标字符串");
					widgetID = null;
				}else {
					//如果结尾的字串是这个范围内，且不为 app 开头的话
					if(host.endsWith(urlMatchedHostString) && !host.startsWith("app.")){
						// Removes "." plus the suffix to leave the widget ID, for example
						// "testtest.lightyy.com" gives "testtest".
						widgetID = host.replace("."+urlMatchedHostString, "");
						LogUtils.d(TAG,"uri的host字段匹配目标字符串，提取到的widgetID="+widgetID);
					}else{
						LogUtils.d(TAG,"uri的host字段不匹配目标字符串");
						widgetID = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "uri地址非法，无法解析!");
			widgetID = null;
		}
		
		return widgetID;
	}
	
	
	/**
	 * 在网络断开情况下，去找在本地的H5文件
	 * @param widgetID 进行文件路径检索的时候，使用的widgetID值
	 * @param url 进行文件路径检索的时候，使用到的url值
	 * @return String型数据，返回生成的本地路径，未找到，返回空串；组件目录不存在时返回 null
	 */
	public String getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(String widgetID,String url){
		String H5ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data/"+widgetID;
		//检查该组件的文件夹是否存在，不存在，直接返回 null
		File H5ResourceDirectoryFile = new File(H5ResourceDirectory);
		if(!H5ResourceDirectoryFile.exists()){
			// null here means the widget directory does not exist, which differs from "" meaning
			// the file was not found. getMatchedUrlFromLoaclFiles turns both into "".
			return null;
		}
		//存在
		ArrayList<String> localFilesPathList = new ArrayList<String>();
		getLocalH5FilesPathArrayListWhenDisconnectionNetWork(H5ResourceDirectory,localFilesPathList);
		//再次进行 URL 匹配
		String matchedURL = matchURLResouceWithLocalH5ResourcesWhenDisconnectionNetWork(url,localFilesPathList,H5ResourceDirectory);
		
		//获得 URL 后，进行处理
		return matchedURL;
	}
	
	/**
	 * 获得所有的 本地H5资源文件路径地址（相对于传入目录）
	 * @param H5ResourceDirectory  当前阶段的目标目录地址的值
	 * @param arrayList 存储本地文件路径的数据列表
	 */
	public void getLocalH5FilesPathArrayListWhenDisconnectionNetWork(String H5ResourceDirectory , ArrayList<String> arrayList){
		File file = new File(H5ResourceDirectory);
		if(file.exists()){
			File[] files = file.listFiles();
			//获得H5资源整体目录正式文件的文件列表列数
			if(files.length == 0){
				LogUtils.d(TAG,"进入url匹配检查准备程序-----H5资源整体目录正式文件是空的!");
			}else{
				for(File childFile : files){
					if(childFile.isDirectory()){//是文件夹的话，继续递归调用
						LogUtils.d(TAG,"进入url匹配检查准备程序-----当前本地文件夹路径:"+childFile.getAbsolutePath());
						getLocalH5FilesPathArrayListWhenDisconnectionNetWork(childFile.getAbsolutePath() , arrayList);
					}else{//不是文件夹，就是文件
						LogUtils.d(TAG,"进入url匹配检查准备程序-----当前本地文件路径:"+childFile.getAbsolutePath());
						// Stores the path relative to the top directory by removing its prefix
						// string. Recursive calls pass the child path but the same list, so deeper
						// entries are relative to that child.
						arrayList.add(childFile.getAbsolutePath().replace(H5ResourceDirectory, ""));
					}
				}
			}
		}else{
			LogUtils.d(TAG,"H5资源整体目录正式文件不存在!");	
		}
	}
	
	/**
	 * 当网络断开的时候，加载本地文件的配合
	 * @param url 需要匹配的URL资源名称
	 * @param localFilesPathArrayList 本地特定组件的H5文件路径合集
	 * @param H5ResourceDirectory 本地实际的H5资源文件夹
	 * @return String型数据，返回生成的本地路径，未找到，返回空串
	 */
	public String matchURLResouceWithLocalH5ResourcesWhenDisconnectionNetWork(String url , ArrayList<String> localFilesPathArrayList , String H5ResourceDirectory){
		String matchedPath = "";
		//检查当前文件路径合集情况
		LogUtils.d(TAG, "本地H5资源文件路径集合："+localFilesPathArrayList.toString());
		//判断url的格式是哪种
		String matchURLTail = "";
		// When a query or fragment is present, it is split off after the first ".html" and
		// re-attached to the local path once the file is found. For example "…/index.html?x=1#p"
		// gives tail "?x=1#p" and url "…/index.html". The 5 is the length of ".html". If ".html"
		// is absent, the url is left whole.
		if(url.contains("?")||url.contains("#")){
			//获得第一个 .html 位置
			int firstHtmlTagPosition = url.indexOf(".html");
			if(firstHtmlTagPosition != -1){
				//取后面一段
				matchURLTail = url.substring(firstHtmlTagPosition + 5 , url.length());
				//再将 URL 截取一遍
				String[] urlTailString = url.split("\\.html");
				url = urlTailString[0] + ".html";
			}
		}
				
		//截取URL中 特定位置的 需要获取的URL资源名称值
		int hostIndex = url.indexOf(urlMatchedHostString);
		if(hostIndex == -1){
			return matchedPath;
		}
		url = url.substring(hostIndex + urlMatchedHostString.length());
		
		File matchedFile = new File(H5ResourceDirectory + url);
		// A match needs both an existing file and a location inside the widget directory.
		// Otherwise the result stays "".
		if(matchedFile.exists() && isInsideDirectory(matchedFile, H5ResourceDirectory)){
			if(TextUtils.isEmpty(matchURLTail)){
				matchedPath = H5ResourceDirectory + url;
			}else {
				matchedPath = H5ResourceDirectory + url+matchURLTail;
			}
		}
		if(TextUtils.isEmpty(matchedPath)){
			LogUtils.d(TAG,"未找到任何与" +url+"匹配的本地文件地址");
		}
		
		return matchedPath;
	}
	
	private static boolean isInsideDirectory(File file, String baseDirectory) {
		try {
			String base = new File(baseDirectory).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Comparing canonical paths resolves any ".." in the URL path before the check. The
			// separator suffix means only entries strictly below the base count, so the base
			// itself does not match, and neither does a sibling such as "/data/abcd" against
			// "/data/abc".
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 判断当前网络是否处于断开状态，
	 * @return boolean型，返回当前网络状态，true 代表正常，false代表断开
	 */
	public static boolean isNetWorkConntected(){
		//从 HybridCore 中拿Context
		Context context = HybridCore.getInstance().getContext();
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives null, which is reported as disconnected.
		return (mNetworkInfo == null ? false : mNetworkInfo.isAvailable());
	}
	
	
	public String getMatchedUrlFromLoaclFiles(String widgetID,String url){
		String rt = getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(widgetID,url);
		// Same lookup as the offline path, but with null folded into "" regardless of network
		// state.
		return TextUtils.isEmpty(rt)?"":rt;
	}
	
	/***
	 * 启动组件的异步更新线程：组件没有对应session、不在黑名单中且网络可用时，新开线程处理；
	 * 线程中若该组件尚未在处理中，则新建session并启动更新任务
	 * @param widgetID
	 */
	public void startH5ResourceUpdateTask(final String widgetID){
		// A thread is started only when the widget has no session, is not blacklisted and a
		// network is available.
		if(getInstance().isCorrespondingSessionInSessionManager(widgetID) == false && isNetWorkConntected()){
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Checked again inside the thread. Only the first thread that finds the widget
					// absent from the processed set creates a session, and creating it adds the
					// widget to that set.
					// The session's update task is started on this background thread. prepare
					// gives the thread a Looper, and loop blocks, keeping the thread alive
					// until the Looper is quit.
					Looper.prepare();
					H5ResourceUpdateSession session = null;
					synchronized (H5ResourceUpdateSessionManager.getInstance().lock) {
						if(H5ResourceUpdateSessionManager.getInstance().isProcessedH5ResourceUpdateWidgetID(widgetID) == false){
							session = H5ResourceUpdateSessionManager.getInstance().getNewH5ResourceUpdateSession(widgetID);
						}
					}
					if(session != null){
						session.startH5ResourceUpdateTask();
						Looper.loop();
					}
				}
			});
			thread.start();
		}
	}
}
