package com.wellebex.servicegmu;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager
{
    private static final String StreamZipDirectory;

    @Override
    public void applyStreamPack(final String url, final String version, final String h5AppId)
    {
        if (!TextUtils.isEmpty(url))
        {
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
                    saveOfflinePackVersion(h5AppId, version);
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId +".vhost.light.com" +"移出正在更新的列表..." );
                }
            }.execute(url);
        }
    }

    private static ConcurrentHashMap<String, String> UpdatePkgMap;
    private static int needUpdatePkgCount;

    public void applyStreamPack(final String url, final String version, final String h5AppId,
                                final Handler handler, final OfflinePackBean packBean)
    {
        if (!TextUtils.isEmpty(url))
        {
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
                        boolean result = unzipStream(filePath);
                        // 1024: pack updated, 1025: pack update failed
                        if (handler != null) {
                            if (result) {
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", packBean);
                                message.setData(bundle);
                                message.what = 1024;
                                handler.sendMessage(message);
                            } else {
                                Message message = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", packBean);
                                message.setData(bundle);
                                message.what = 1025;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    catch (Exception e) {
                        LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", packBean);
                            message.setData(bundle);
                            message.what = 1025;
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
                    UpdatePkgMap.put(h5AppId, h5AppId);
                    // 1028: every pending pack has been processed
                    if(UpdatePkgMap.size() == needUpdatePkgCount && handler != null){
                        Message message = handler.obtainMessage();
                        message.what = 1028;
                        handler.sendMessage(message);
                    }
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId +".vhost.light.com" +"移出正在更新的列表..." );
                }
            }.execute(url);
        }
    }


}
