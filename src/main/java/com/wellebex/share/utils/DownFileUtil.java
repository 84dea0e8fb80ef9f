/*
 * Downloads a URL to a local path on a background AsyncTask and reports through a Handler, and
 * separately works out a download's file name from the server's headers or URL path.
 * downloadFileFromServer returns at once when the target file already exists; otherwise it opens
 * the connection, checks storage permission against the current Activity, and either copies the
 * stream directly or requests permission first and copies inside the callback. Each handled
 * outcome (existing file, copy finished, copy failed, permission refused) sends one Message whose
 * obj is the save path, so the receiver must inspect the file itself to tell them apart.
 * getReallyFileName makes its own blocking connection, so it cannot run on the main thread.
 */
package com.wellebex.share.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

/**
 * 下载文件工具类
 */

public class DownFileUtil {

    /**
     * 方法            本地存在返回本地文件 <br> 
     * 从服务器下载文件<br>
     * url:下载文件的url
     * savepath:下载文件的保存路径（含文件名）
     * handler:用于文件下载完毕中文件的操作
     */
    public static void downloadFileFromServer(final String url, final String savepath,
            final Handler handler) {
        // An existing file at savepath counts as already downloaded: the path is queued to the
        // handler right away and no network request is made.
        File file = new File(savepath);
        if (file.exists()) {
            if (null != handler) {
                Message msg= Message.obtain();
                msg.obj = savepath;
                handler.sendMessage(msg);
            }
            return;
        }

        // The Objects[] parameter type is not used; execute() passes no arguments and the task
        // reads url, savepath and handler from the enclosing final parameters.
        AsyncTask<Objects[], Integer, Void> operate = new AsyncTask<Objects[], Integer, Void>() {
            @Override
            protected Void doInBackground(Objects[]... params) {

                // Defaults to granted so that below API 23, where storage permission is granted at
                // install time, the direct copy branch runs.
                int permission = PackageManager.PERMISSION_GRANTED;
                //动态获取文件读取权限
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if (Build.VERSION.SDK_INT > 22) {
                    // Only WRITE_EXTERNAL_STORAGE is checked here, while the request below asks
                    // for both read and write.
                    permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                URLWrapper urlWrapper = new URLWrapper(url);
                final HttpURLConnection conn = urlWrapper.openConnection(null, 5000, null,
                        null, null, true, null,null, null);
                // When permission is not granted, the copy runs inside onSucessed and the refusal
                // path in onFailed; which thread these run on is decided by PermissionsHelper.
                if (permission != PackageManager.PERMISSION_GRANTED) {

                    PermissionsHelper.checkPermission(activity
                            , new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE}
                            , new PermissionCallBack() {
                                @Override
                                public void onSucessed(Bundle bundle) {
                                    //获取文件
                                    try {
                                        InputStream is = conn.getInputStream();
                                        // 建一个存放文件的文件夹
                                        String folderpath = savepath.substring(0, savepath.lastIndexOf('/'));
                                        File distFolder = new File(folderpath);
                                        if (!distFolder.exists()) {
                                            distFolder.mkdir();
                                        }

                                        File file = new File(savepath);
                                        OutputStream fos = new FileOutputStream(file);
                                        BufferedInputStream bis = new BufferedInputStream(is);
                                        // Copies in 64 KiB chunks and counts the bytes written in
                                        // total.
                                        byte[] buffer = new byte[65536];
                                        int len, total = 0;
                                        while ((len = bis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            total += len;
                                        }
                                        fos.close();
                                        bis.close();
                                        is.close();
                                        // Both branches send the same message, so a zero-byte body
                                        // leaves an empty file and still reports the path.
                                        if (0 != total) {

                                            if (null != handler) {
                                                Message msg= Message.obtain();
                                                msg.obj = savepath;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            if (null != handler) {
                                                Message msg= Message.obtain();
                                                msg.obj = savepath;
                                                handler.sendMessage(msg);
                                            }

                                        }

                                    } catch (Exception e) {
                                        // Removes any partially written file so a failed download
                                        // is not taken for a finished one; the next call then
                                        // downloads again instead of taking the early return.
                                        new File(savepath).delete();
                                        if (null != handler) {
                                            Message msg= Message.obtain();
                                            msg.obj = savepath;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Bundle bundle) {
                                    // Permission refused: nothing is written and the path is still
                                    // reported, so the receiver finds no file there.
                                    if (null != handler) {
                                        Message msg= Message.obtain();
                                        msg.obj = savepath;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                    );


                } else {
                    //获取文件
                    try {
                        // Same copy as in onSucessed, run directly on the AsyncTask's background
                        // thread.
                        InputStream is = conn.getInputStream();
                        // 建一个存放文件的文件夹
                        String folderpath = savepath.substring(0, savepath.lastIndexOf('/'));
                        File distFolder = new File(folderpath);
                        if (!distFolder.exists()) {
                            distFolder.mkdir();
                        }

                        File file = new File(savepath);
                        OutputStream fos = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[65536];
                        int len, total = 0;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            total += len;
                        }
                        fos.close();
                        bis.close();
                        is.close();
                        if (0 != total) {

                            if (null != handler) {
                                Message msg= Message.obtain();
                                msg.obj = savepath;
                                handler.sendMessage(msg);
                            }
                        } else {
                            if (null != handler) {
                                Message msg= Message.obtain();
                                msg.obj = savepath;
                                handler.sendMessage(msg);
                            }

                        }

                    } catch (Exception e) {
                        // Same cleanup as above, so a retry is not short-circuited by the
                        // existence check.
                        new File(savepath).delete();
                        if (null != handler) {
                            Message msg= Message.obtain();
                            msg.obj = savepath;
                            handler.sendMessage(msg);
                        }
                    }
                }
                // Results travel only through the handler; onPostExecute adds no work.
                return null;
            }

            @Override
            protected void onPostExecute(Void downloadResult) {
                super.onPostExecute(downloadResult);
            }

        };
        // Starts the task and returns at once; the caller learns of completion only through the
        // handler.
        operate.execute();
    }

    /**
     * Returns the name to save a download under: the Content-Disposition filename if it has an
     * extension, otherwise the last path segment of the connection's URL, and failing that the
     * last segment of the input URL's path. Null or empty input returns null, and if the request
     * throws, the exception is only printed and whatever realFileName holds at that point ("" at
     * first) is returned.
     */
    public static String getReallyFileName(String downLoadUrl) {
        String realFileName = "";
        String fileName = "";

        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection conn = null;

        if (null != downLoadUrl && downLoadUrl.length() >= 1) {
            try {

                URL myURL = new URL(downLoadUrl);
                conn = (HttpURLConnection) myURL.openConnection();
                conn.connect();
                // The response code is read only to make the request complete, so the headers and
                // conn.getURL() are available; its value is ignored.
                conn.getResponseCode();

                URL absUrl = conn.getURL();
                fileName = conn.getHeaderField("Content-Disposition");
                if (!TextUtils.isEmpty(fileName)) {
                    // The whole header is URL-decoded before splitting, so percent-encoded names
                    // in either form come out as plain text.
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    String[] temps = fileName.split(";");
                    // Each ';' part that mentions filename overwrites fileName, so the last such
                    // part wins; e.g. attachment; filename="a.txt"; filename*=utf-8''b.txt ends as
                    // b.txt.
                    for (int i = 0, size = temps.length; i < size; i++) {
                        // filename="filename.txt"
                        if (temps[i].contains("filename")) {
                            // filename*="utf-8'zh_cn'%e5%ad%a6%e4%b9%a0%e8%b5%84%e6%96%99.pdf"
                            if (temps[i].contains("*=")) {
                                // For the extended form the name is the third piece after
                                // splitting on the single quote, e.g. " filename*=utf-8''a.pdf"
                                // gives "a.pdf"; a value with fewer than two quotes throws and is
                                // caught.
                                fileName = temps[i].split("'")[2];
                                // filename="filename.txt"
                            } else {
                                // For the plain form, takes what follows the last '=' and strips
                                // the surrounding double quotes, e.g. " filename=\"a.txt\"" gives
                                // "a.txt".
                                fileName = temps[i].substring(temps[i].lastIndexOf("=") + 1);
                                if (fileName.startsWith("\"")) {
                                    fileName = fileName.substring(fileName.indexOf('"') + 1, fileName.lastIndexOf('"'));
                                }
                            }
                        }
                    }
                    // A name is accepted only if it has a dot: realFileName keeps the full name
                    // and fileName the part before the last dot, e.g. "a.tar.gz" gives "a.tar".
                    if (fileName.contains(".")) {
                        realFileName = fileName;
                        fileName = realFileName.substring(0, realFileName.lastIndexOf("."));
                    }
                }

                boolean isEmptyFileName = TextUtils.isEmpty(realFileName);
                // With no accepted header name, or an empty base name as for ".env", falls back to
                // the path of the connection's URL, e.g. "/files/a.zip"; both variables take the
                // full path and are trimmed to the last segment below.
                if (isEmptyFileName || fileName.length() < 1) {
                    String path = absUrl.getPath();
                    fileName = path;
                    realFileName = fileName;
                }

                Uri uri = Uri.parse(downLoadUrl);
                // An empty path, such as from a bare host URL, falls back to the last segment of
                // the input URL's own path.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri
                            .getPath

                                    ().toString().length());
                    realFileName = fileName;
                } else {
                    // Keeps only what follows the last '/', e.g. "/files/a.zip" becomes "a.zip"; a
                    // header name without '/' gives lastIndexOf -1 and is kept whole.
                    realFileName = realFileName.substring(realFileName.lastIndexOf("/") + 1, realFileName.length());
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success and after any caught exception, so the connection is always
                // released once it was opened.
                if (null != conn) {
                    conn.disconnect();
                }
            }
        } else {
            // Null or empty input returns null without any network access.
            realFileName = null;
        }
        return realFileName;
    }
}
