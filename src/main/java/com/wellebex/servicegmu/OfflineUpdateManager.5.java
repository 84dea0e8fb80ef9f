package com.wellebex.servicegmu;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.update.H5OfflinePackManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {
	private static final String TAG;

	/**
	 * 已经处理过更新所记录的列表
	 */
	private Map<String,String> CurrentOfflineWidgetMap = new HashMap<>();
	/**
	 * 流式包的下载路径和解压路径
	 */
	private static final String StreamDirectory;


	/**
	 * 下载压缩包
	 */
	private static final String StreamZipDirectory;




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
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean result = unzipStream(filePath);
									sendResultWithHandler(h5AppId,mHandler,type,inputParams,result);
								}
							}).start();

						} catch (IOException ioe){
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
		if(packBean == null || TextUtils.isEmpty(packBean.getUrl()) || TextUtils.isEmpty(packBean.getVersion()) || TextUtils.isEmpty(packBean.getH5AppId())){
			sentDownloadFinishBroadcast(packBean != null ? packBean.getVirtualDomain() : "",1);
			return;
		}
		final String streamTemp = GmuUtils.getSandBoxPathNoSlash()+"/streamTemp"+packBean.getH5AppId();
		File tempFile = new File(streamTemp);
		if(tempFile.exists()){
			tempFile.delete();
		}
		addProcessedPackUpdate(packBean.getVirtualDomain());   //正在更新中，防止并发更新
		LogUtils.d("HSLight","同步离线包 " + packBean.getH5AppId() + " 开始后台下载...");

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
						result = unzipStream(filePath);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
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
							SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
						} catch (JSONException e) {
							CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
							CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(),packBean.toJSON().toString());
							H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
							SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(CurrentOfflineWidgetMap));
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
}
