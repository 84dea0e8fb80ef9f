/*
 * Saves images from several source forms into the root of external storage, registers them with
 * the system gallery and reports back through an IPluginCallback. saveImageToGallery(Context, ...)
 * branches on the input: data URIs, base64 payloads, local files or remote URLs. A remote URL
 * passes through a background thread that resolves a file name, then a Handler message that builds
 * the target path. An AsyncTask then downloads it, and a second Handler message calls
 * notifyGallyUpdate. The static type and mPluginCallback fields are shared by all these steps, so
 * each new call replaces the values that any pending download will use.
 */
package com.wellebex.imageacquisition;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ImageSaveManager {

    private static Bitmap bitmap = null;
    private static String type = "";
    /**
     * Set by each saveImageToGallery(Context, ...) call and read later by the Handler and the
     * download task, so only the latest caller's callback receives deferred results.
     */
    private static IPluginCallback mPluginCallback = null;


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class; messages from the worker thread and the AsyncTask are handled there.
     */
    private static Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 comes from the remote-URL thread with the URL and the extension resolved from
            // it; the target is named by the current time in milliseconds plus that extension.
            if(msg.what == 1) {
                type = msg.getData().getString("imageType");
                String url = msg.getData().getString("path");

                String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;
                // Rejects an extension that would place the file anywhere but directly in the
                // storage root, such as one holding a path separator.
                if (!isInExternalStorage(imagePath)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:不支持的图片格式");
                    }
                    return;
                }
                downloadFile(url,imagePath);

            } else if (msg.what == 2){
                String localPath = (String) msg.obj;
                notifyGallyUpdate(localPath, mPluginCallback);
            }
        }
    };


    /**
     * Malformed base64 makes Base64.decode throw, which is caught and reported here; bytes that
     * decode but are not an image yield a null bitmap without a callback.
     */
    public static Bitmap base64ToBitmap(String base64Data, IPluginCallback pluginCallback) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e){
            if(pluginCallback != null){
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * 获取网络图片
     * @param sUrl 图片地址
     * @return 返回的bitmap
     */
    public static Bitmap getBitmap(String sUrl, IPluginCallback pluginCallback) {

        Activity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();

        // 加载本地图片
        if (sUrl.startsWith("file://")) {

            try {
                String newUrl = sUrl.substring(7);
                FileInputStream fis = new FileInputStream(new File(newUrl));
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {

            try {

                // 用GMU的网络加载类处理请求
                URLWrapper urlWrapper = new URLWrapper(sUrl);
                // A GET with a five-second timeout; only an HTTP 200 response is decoded, and any
                // other status or exception falls through to the failure report.
                HttpURLConnection conn = urlWrapper.openConnection(
                        "GET",      // method:请求方式
                        5 * 1000,   // timeout:超时时长
                        null,       // params:请求的数据(ContentValues会自动转换成a=b&c=d)
                        null,       // headers:可为HTTP请求添加额外的头部
                        null,       // origin:跨域请求的远端地址
                        true,       // ignoreCookies:是否忽略Cookie自动加载
                        null,       // userAgent:http协议中用来描述客户端应用信息的,null则置为默认:"mozilla/5.0"
                        null,       // referer:http协议中用来描述当前请求来源的（跳转来源），注意和远程调用cookie之间的关系
                        null        // xRequestWith
                );

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reached only when no branch returned; branches that decode return their result, even a
        // null one, without a report.
        if (pluginCallback != null ){
            pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
        }

        return null;
    }

    /**
     * Always writes JPEG at quality 90 whatever the extension of path. Opening the stream creates
     * or truncates the file, so a null bitmap leaves an empty file.
     */
    public static void saveBitmap(Bitmap mBitmap, String path) {

        File file = new File(path);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (null != fOut && null != mBitmap) {
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fOut) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (null != fOut) {
            try {
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Toast-based variant with no plugin callback: copies an existing local file to the storage
     * root, shows success or failure, then registers the copy with the gallery. Extensions outside
     * the allowed four return silently with no toast.
     */
    public static void saveImageToGallery(Object url) {
        if (!GmuUtils.fileIsExists((String)url)){
            if (HybridCore.getInstance() != null && HybridCore.getInstance().getPageManager() != null
                    && HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
            {
                Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The extension is the text after the last dot, or the whole path if there is none, e.g.
        // /a/b.JPG gives JPG; the check below ignores case.
        type = ((String)url).substring(((String) url).lastIndexOf(".") + 1);

        //只允许png、jpg、jpeg、gif的文件保存到系统相册
        if (type.equalsIgnoreCase("jpg") ||type.equalsIgnoreCase( "jpeg") ||type.equalsIgnoreCase( "png")  ||type.equalsIgnoreCase( "gif") ){

            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;
            copyFile((String)url, imagePath);
            // Success is judged by whether the copy exists, because copyFile reports nothing.
            boolean copied = GmuUtils.fileIsExists(imagePath);
            if (HybridCore.getInstance() != null && HybridCore.getInstance().getPageManager() != null
                    && HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
            {
                Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), copied ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
            }
            if (!copied) {
                return;
            }
            try {
                File files = new File(imagePath);
                // Gallery registration and the EXIF update run after the toast, so their failures
                // are only printed.
                savePhotoToMedia(HybridCore.getInstance().getPageManager().getCurrentActivity(), files, "code");
                modifTakePhotoTime(imagePath);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }


    }

    public static void saveImageToGallery(Context context, String url, IPluginCallback pluginCallback) {

        // Stored before branching so that the Handler and the download task can report for this
        // request.
        mPluginCallback = pluginCallback;

        if (url.startsWith("data:image") && url.contains("base64,")) {

            // Example: data:image/png;base64,AAA gives type png, taken from between the first
            // slash and the first semicolon, and the next line strips everything through the
            // comma, leaving AAA.
            type = url.substring(url.indexOf("/") + 1, url.indexOf(";"));

            url = url.replace(url.substring(0, url.indexOf(",")+1),"");
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;
            // The type comes from the input text, so the path is checked to stay directly in the
            // storage root before anything is written.
            if (!isInExternalStorage(imagePath)) {
                if (pluginCallback != null) {
                    pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:不支持的图片格式");
                }
                return;
            }

            // The image loader adapter turns the decoded bytes into a cache file, which is then
            // copied; a null path means the failure was already reported.
            String path = getImagePath(url, pluginCallback);

            if (path != null) {
                copyFile(path,imagePath);
                notifyGallyUpdate(imagePath, pluginCallback);
            }
        } else if (url.startsWith("base64://")) {

            Bitmap image = base64ToBitmap(url.substring(9, url.length()), pluginCallback);
            if (image != null) {
                type = "jpg";

                String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;

                saveBitmap(image, imagePath);

                notifyGallyUpdate(imagePath, pluginCallback);
            }

        } else if(url.startsWith(AppConfig.QII_LOCAL_FILE_PATH) || url.startsWith("file://")) {
            if(url.startsWith("file://")) {
                url = url.substring(7);
            }
            if (!GmuUtils.fileIsExists(url)){
                if(pluginCallback != null){
                    pluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[image]图片不存在!");
                }
                return;
            }

            type = url.substring(url.lastIndexOf(".") + 1);

            //只允许png、jpg、jpeg、gif的文件保存到系统相册
            if (type.equalsIgnoreCase("jpg") ||type.equalsIgnoreCase( "jpeg") ||type.equalsIgnoreCase( "png")  ||type.equalsIgnoreCase( "gif") ){
                String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;
                // Copy errors are not reported here; notifyGallyUpdate sends 10003 when the copy
                // left no file.
                copyFile(url, imagePath);
                notifyGallyUpdate(imagePath, pluginCallback);
            }else{
                if(pluginCallback != null){
                    pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:不支持的图片格式");
                }
            }
        } else {
            // Anything else is treated as a remote URL. The file name lookup needs the network, so
            // it runs on a new thread and hands the URL and extension to myHandler.
            final String tempUrl = url;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String photoPath = tempUrl;
                    String fileName = getReallyFileName(photoPath);
                    // The extension is the text after the last dot of the resolved name; a name
                    // without a dot yields the whole name, and an empty name yields an empty
                    // extension.
                    final String tempType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    Message message = Message.obtain();
                    message.what = 1;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("path", photoPath );
                    dataBundle.putString("imageType",tempType );
                    message.setData(dataBundle);
                    myHandler.sendMessage(message);
                }
            }).start();

        }

    }

    /**
     * Resolves both the storage root and the target's parent to canonical form, so .. segments and
     * links are normalised before the comparison; any IOException counts as outside.
     */
    private static boolean isInExternalStorage(String path) {
        try {
            File base = Environment.getExternalStorageDirectory().getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getImagePath(String imgUrl, IPluginCallback pluginCallback) {
        String path = null;
        try {
            // imgUrl must be raw base64 without the data prefix; the adapter receives the decoded
            // bytes, and the file it returns supplies the path.
            File cacheFile = ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(HybridCore.getInstance().getContext(), Base64.decode(imgUrl, Base64.DEFAULT), null, null);
            path = cacheFile.getAbsolutePath();
        }catch (Exception e){
            if(pluginCallback != null){
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }
            e.printStackTrace();
        }

        return path;
    }
    /**
     * Copies byte for byte when the source exists and does nothing otherwise. If an exception is
     * thrown after the target was opened, the partial target is deleted.
     */
    public static void copyFile(String oldPath, String newPath) {
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fs != null) {
                new File(newPath).delete();
            }
        }
    }

    /**
     * 从服务器端获取文件名称。url为空时返回null
     * @param url
     * @return
     */
    public static String getReallyFileName(String url) {
        // Starts empty, so a failed connection returns an empty name; null is returned only for a
        // null or empty url.
        String filename = "";
        HttpURLConnection conn = null;
        URL fileUrl;
        if (url != null && url.length() >= 1) {
            try {
                fileUrl = new URL(url);
                conn = (HttpURLConnection) fileUrl.openConnection();
                conn.connect();
                int response = conn.getResponseCode();
                URL absUrl = conn.getURL();
                filename = conn.getHeaderField("Content-Disposition");
                // Content-Disposition is URL-decoded first; if it names no filename it is blanked
                // so that the URL path is used instead.
                if (!TextUtils.isEmpty(filename)) {
                    try {
                        filename = URLDecoder.decode(filename, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (!filename.contains("filename")) {
                        filename = "";
                    }
                    String[] parts = filename.split(";");
                    int length = parts.length;
                    for (int i = 0; i < length; i++) {
                        // The last part mentioning filename wins. Example:
                        // filename*=UTF-8''cat.png splits on apostrophes into filename*=UTF-8, an
                        // empty part and cat.png; filename=cat.png takes the text after the last
                        // equals sign, keeping any quotes.
                        if (parts[i].contains("filename")) {
                            if (parts[i].contains("*=")) {
                                filename = parts[i].split("'")[2];
                            } else {
                                filename = parts[i].substring(parts[i].lastIndexOf("=") + 1);
                            }
                        }
                    }
                }
                // Falls back to the path of conn.getURL(), which reflects any redirect that was
                // followed, rather than to the URL passed in.
                if (TextUtils.isEmpty(filename) || filename.length() < 1){
                    filename = absUrl.getPath();
                }
                Uri uri = Uri.parse(url);
                // If even that path is empty, the last segment of the original URL's path is used.
                if (TextUtils.isEmpty(filename)) {
                    filename = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                }else{
                    // Keeps only the last path segment, e.g. /img/cat.png becomes cat.png.
                    filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }else{
            return null;
        }
        return filename;
    }

    public static void downloadFile(final String urlPath, final String fileSavePath) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Starts at 0, equal to PERMISSION_GRANTED, so below Android M the write proceeds
                // without a permission check.
                int permission = 0;
                final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!TextUtils.isEmpty(urlPath)) {
                        URL myFileUrl = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        conn.setDoInput(true);
                        // The connection is opened before the permission outcome is known, and
                        // that same connection is read later inside the permission callback.
                        conn.connect();

                        // Without write permission both storage permissions are requested; the
                        // download is written only in onSucessed, and a denial reports 10005.
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            //请求权限
                            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                                @Override
                                public void onSucessed(Bundle bundle) {
                                    //保存东西
                                    try {
                                        InputStream is = conn.getInputStream();

                                        File file = new File(fileSavePath);
                                        OutputStream fos = new FileOutputStream(file);

                                        BufferedInputStream bis = new BufferedInputStream(is);
                                        // Streams the body in 64 KB chunks and counts the bytes
                                        // written.
                                        byte[] buffer = new byte[1024 * 64];
                                        int len;
                                        int total = 0;
                                        while ((len = bis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            total += len;
                                        }

                                        fos.close();
                                        bis.close();
                                        is.close();

                                        // Only a non-empty body leads to gallery registration; an
                                        // empty one ends with no callback at all.
                                        if (total != 0) {
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = fileSavePath;
                                            myHandler.sendMessage(message);
                                        }

                                    }catch(IOException e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(Bundle bundle) {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                                    }
                                }
                            });

                        }else {
                            //保存东西
                            try {
                                InputStream is = conn.getInputStream();

                                File file = new File(fileSavePath);
                                OutputStream fos = new FileOutputStream(file);

                                BufferedInputStream bis = new BufferedInputStream(is);
                                byte[] buffer = new byte[1024 * 64];
                                int len;
                                int total = 0;
                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    total += len;
                                }

                                fos.close();
                                bis.close();
                                is.close();

                                if (total != 0) {
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    message.obj = fileSavePath;
                                    myHandler.sendMessage(message);
                                }
                            }catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    // Exceptions from URL parsing, connecting or the permission check land here
                    // and are reported as a parameter error.
                    e.printStackTrace();
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void downloadResult) {
                super.onPostExecute(downloadResult);
            }
        }.execute();


    }

    /**
     * Final step for every source form: checks that the target exists, registers it in the media
     * store, stamps its EXIF time and then reports success with a null result object. Exceptions
     * after the existence check are only printed, so no callback is sent.
     */
    public static void notifyGallyUpdate(String filePath, IPluginCallback pluginCallback) {
        try {
            File files = new File(filePath);
            if (!files.exists()) {
                if (pluginCallback != null) {
                    pluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[image]图片不存在!");
                }
                return;
            }
            savePhotoToMedia(HybridCore.getInstance().getPageManager().getCurrentActivity(), files, "code");
            modifTakePhotoTime(filePath);

            JSONObject resultObject = null;

            if(pluginCallback != null){
                pluginCallback.sendSuccessInfoJavascript(resultObject);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //修改下拍照时间
    public static void modifTakePhotoTime(String filePath){
        try {
            // Sets DateTimeOriginal to now in EXIF's colon-separated date form; formats that
            // ExifInterface cannot write throw an exception, which is printed and ignored.
            ExifInterface exifInterface = new ExifInterface(filePath);
            DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            String format = dateFormat.format(new Date());
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, format);
            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将图片登记到系统媒体库并通知刷新
    public static void savePhotoToMedia(Context context, File file, String fileName) throws FileNotFoundException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        String filepath = file.getAbsolutePath();
        // The MIME type comes from the lowercased extension with jpg mapped to jpeg, e.g. /x/1.JPG
        // gives image/jpeg and /x/2.png gives image/png.
        String type = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
        if ("jpg".equals(type)) {
            type = "jpeg";
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // When the insert returns a row, the path stored for that row is scanned; otherwise the
        // original file is scanned.
        File mediaFile = uri != null ? new File(getRealPathFromURI(uri, context)) : file;
        updatePhotoMedia(mediaFile, context);
    }

    //更新图片到系统图库上
    private static void updatePhotoMedia(File file, Context context) {
        Intent intent = new Intent();
        // The scan broadcast asks the media scanner to index the file so that it appears in the
        // gallery.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    private static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the first row; the caller passes a Uri just returned by insert.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String fileStr = cursor.getString(column_index);
        cursor.close();
        return fileStr;
    }
}
