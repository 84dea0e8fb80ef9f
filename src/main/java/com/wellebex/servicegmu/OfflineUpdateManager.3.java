package com.wellebex.servicegmu;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {
    private static final String TAG;
    private static final String OFFLINE_PATH;
    private static final String ConfigZipDirectory;

    private String VERSION = "";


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
                if (updateStrategy == 3) {
                    showProgressDialog("配置文件下载中");
                }
                // 如果zip包存在则先删除
                File file = new File(ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip");
                if (file.exists()) {
                    deleteFile(file);
                }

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
                    fileOutputStream.close();
                    LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + destinationFile.getAbsolutePath());
                    final String filePath = ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip";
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

}
