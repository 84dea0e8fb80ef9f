/*
 * Finds, zips and uploads local hourly log files in answer to log tasks fetched from the log
 * gateway. getLogTaskId asks for tasks, and its callback pareResultJson turns them into beans.
 * getUploadFileList maps each task's time window onto files under logs/file/<day>/<hour>.log, zips
 * them beside the originals and builds a description per task. upLoadFileWithTaskId registers that
 * list, then uploadFile2Server sends each zip and deletes it. The singleton's path lists and
 * id-to-zip map are shared by these steps, so getUploadFileList must fill them before uploads
 * start.
 */
package com.wellebex.servicegmu;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  AppLogManager implements IAppLogManager {

    private static  AppLogManager mInstance;

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public  static synchronized AppLogManager  getInstance(){
        if(mInstance==null){
            mInstance=new  AppLogManager();
        }
        return  mInstance;
    }

    /**
     * Maps each computed file id to its zip path. getUploadFileList fills it and the upload
     * callbacks read it, so entries must outlive those callbacks.
     */
    private HashMap<Long, String> filemap = new HashMap<>();
    /**
     * Scratch list of matching .log paths for the task being prepared, filled by the two recursive
     * scans.
     */
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Zip paths produced by fileToZip for the current task, including zips that already existed.
     */
    private ArrayList<String> fileZipList = new ArrayList<>();

    String diskPath = GmuUtils.getSandBoxPathNoSlash();
    /**
     * The day and hour parsing below expects files laid out as
     * <sandbox>/logs/file/<YYYY-MM-DD>/<HH>.log.
     */
    String folder = diskPath + File.separatorChar + "logs" + File.separator +"file";

    @Override
    public void getLogTaskId() {
        try {
            JSONObject paramObj = new JSONObject();
            String userId = UserManager.getUid();
            // A missing user id is sent as an empty string, so the userId key is always present.
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
            paramObj.put("userId", userId);//请使用您平台的项目userid
            paramObj.put("appId",AppConfig.getAppId() );
            paramObj.put("udid", AppConfig.getDeviceUUID());


            // The rest of the pipeline runs from this callback: parsing, file selection, zipping
            // and upload.
            LightRequestHelper.getInstance().requestGet("loggw", LightRequestHelper.getFunctionGetLogTask(), paramObj, new LightRequestCallback() {
                @Override
                public void onResult(JSONObject param) {
                             pareResultJson(param);
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public void upLoadFileWithTaskId(final HashMap<Long, JSONObject> map) {

        // Sends one request per task, posting the task's appInfo and appLogFiles with taskId in
        // the query string. The whole map is handed on so that uploadFile2Server can look up the
        // task's file list.
        for (final Map.Entry<Long, JSONObject> entry : map.entrySet()) {

            final Long taskId=entry.getKey();

            String function = LightRequestHelper.getFunctionSaveLogList() + "?taskId="+taskId;

            LightRequestHelper.getInstance().request("loggw", function, entry.getValue(), new LightRequestCallback() {
                @Override
                public void onResult(JSONObject param) {
                    try{
                        // A missing err_no throws JSONException, which is caught here, and that
                        // task's files are not sent.
                        int errcode = param.getInt("err_no");
                        if (errcode == 0) {                    //成功
                            uploadFile2Server(map,taskId);
                        }else{
                            LogUtils.d("dfy", "上传文件列表失败");
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });


        }

    }

    //上传文件
    private void uploadFile2Server(HashMap<Long, JSONObject> map, final Long taskId) {
        JSONObject object=map.get(taskId);

        try {

            // Each listed id is uploaded separately, using the zip path that getUploadFileList
            // stored in filemap under the same id.
            JSONArray logFileArray = object.getJSONArray("appLogFiles");
            int size = logFileArray.length();

            for (int i = 0; i < size; i++) {
                // optLong yields 0 when an entry has no id.
                final long fileId = logFileArray.getJSONObject(i).optLong("id");
                JSONObject param = new JSONObject();
                param.put("id", fileId);


                LightRequestHelper.getInstance().upload("loggw", LightRequestHelper.getFunctionUploadLog(), filemap.get(fileId), param, new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject param) {
                        // The callback does not inspect the response, so the zip is deleted
                        // whatever the server answered; the original .log file is kept.
                        String fileZipPath = filemap.get(fileId);
                        File file = new File(fileZipPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
            }

        }catch (JSONException e){
          e.printStackTrace();
        }

    }

    // 获取跨天差异的文件列表

    public void getDiffFileList(String strPath,String baseHour,boolean isEndHour){

        // Used when a task spans two days: each day's folder is scanned recursively with a single
        // hour bound.
        File f = new File(strPath);
        if(f.exists()) {
            File[] files = f.listFiles();

            if (files == null) {

                return;
            }

            for (File _file : files) {

                if (_file.isDirectory()) {
                    getDiffFileList(_file.getAbsolutePath(), baseHour, isEndHour);
                } else {
                    String filePath = _file.getAbsolutePath();
                    if (filePath.endsWith(".log")) {
                        String logName = filePath.substring(filePath.lastIndexOf("/")+1);
                        // The name up to its first dot is parsed as the hour, so "09.log" gives 9;
                        // a non-numeric name throws NumberFormatException, which is not caught.
                        String logHour = logName.substring(0, logName.indexOf("."));

                        // On the end day, hours up to the bound are kept; on the start day, hours
                        // from the bound on. With a start hour of 22, 22.log and 23.log are kept.
                        if (isEndHour) {

                            if (Integer.parseInt(logHour) <= Integer.parseInt(baseHour)) {
                                fileList.add(_file.getAbsolutePath());
                            }
                        } else {

                            if (Integer.parseInt(logHour) >= Integer.parseInt(baseHour)) {
                                fileList.add(_file.getAbsolutePath());
                            }

                        }
                    }
                }
            }
        }else{
        // A missing day folder only logs, leaving fileList unchanged.
        Log.d("dfy", "文件不存在!");
        }
    }


    /**
     * Single-day scan with both bounds inclusive: a start of "08" and an end of "10" keep 08.log,
     * 09.log and 10.log, including those in subfolders.
     */
    public void getFileList(String strPath, String startHour, String endHour) {
        File f = new File(strPath);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files == null) {

                return;
            } else {
                for (File _file : files) {
                    if (_file.isDirectory()) {

                        getFileList(_file.getAbsolutePath(), startHour, endHour);
                    } else {
                        String filePath = _file.getAbsolutePath();
                        if (filePath.endsWith(".log")) {
                            String logName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            String logHour = logName.substring(0, logName.indexOf("."));

                            if (Integer.parseInt(logHour) >= Integer.parseInt(startHour) && Integer.parseInt(logHour) <= Integer.parseInt(endHour)) {
                                fileList.add(_file.getAbsolutePath());
                            }

                        }
                    }
                }
            }
        } else {
            Log.d("dfy", "文件不存在!");
        }
    }



        // 压缩到zip
    public boolean fileToZip(String sourceFilePath, String zipFilePath, String fileName) {
        boolean flag = false;
        File sourceFile = new File(sourceFilePath);
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        if (sourceFile.exists() == false) {

            flag = false;
        } else {
            try {
                // The zip name appends .zip to the full log name, so 09.log becomes 09.log.zip in
                // the same folder.
                File zipFile = new File(zipFilePath + "/" + fileName + ".zip");

                // An existing zip is reused, not rebuilt: it is still listed but the method
                // returns false, so false does not mean no zip exists.
                if (zipFile.exists()) {
                    fileZipList.add(zipFile.getAbsolutePath());
                    return flag;
                } else {
                    fos = new FileOutputStream(zipFile);
                    zos = new ZipOutputStream(new BufferedOutputStream(fos));
                    byte[] bufs = new byte[1024 * 10];
                    // Each archive holds one entry, named after the source file.
                    ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                    zos.putNextEntry(zipEntry);

                    // 获取源文件的输入流

                    fis = new FileInputStream(sourceFile);

                    bis = new BufferedInputStream(fis, 1024 * 10);

                    // 上面的准备完成后，就开始写到zip里面了

                    int read = 0;

                    // Copies in 10 KB chunks until read returns -1.
                    while ((read = bis.read(bufs, 0, 1024 * 10)) != -1) {

                        zos.write(bufs, 0, read);

                    }
                    fileZipList.add(zipFile.getAbsolutePath());
                    flag = true;

                }

            } catch (FileNotFoundException e) {

                e.printStackTrace();
                // I/O failures are rethrown unchecked, so they escape getUploadFileList, which
                // catches only JSONException.
                throw new RuntimeException(e);

            } catch (IOException e) {

                e.printStackTrace();
                throw new RuntimeException(e);

            } finally {

                // 关闭流

                try {

                    if (null != bis) bis.close();

                    // Closing zos writes the archive's end records and closes the file stream
                    // underneath; without it the zip would be incomplete.
                    if (null != zos) zos.close();

                } catch (IOException e) {

                    e.printStackTrace();
                    throw new RuntimeException(e);

                }

            }
        }
        return flag;
    }



    public void pareResultJson(JSONObject jsonObject){

        // A null response, a non-zero err_no or an empty data array ends processing with nothing
        // sent.
        if (jsonObject != null) {
            try {
                int errcode = jsonObject.getInt("err_no");
                if (errcode == 0) {                    //成功
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if(jsonArray.length()>0) {

                        int size = jsonArray.length();
                        ArrayList<LogTaskBean> taskBeans = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            // Every element must be an object with all five keys; any missing key
                            // throws and abandons every task in the response.
                            JSONObject logTaskJsonObj = (JSONObject) jsonArray.get(i);
                            LogTaskBean logTaskBean = new LogTaskBean();
                            logTaskBean.setAppId(logTaskJsonObj.getString("appId"));
                            logTaskBean.setUserId(logTaskJsonObj.getString("userId"));
                            logTaskBean.setTaskId(logTaskJsonObj.getLong("taskId"));
                            logTaskBean.setStarTime(logTaskJsonObj.getLong("startTime"));
                            logTaskBean.setEndTime(logTaskJsonObj.getLong("endTime"));
                            taskBeans.add(logTaskBean);
                        }

                        HashMap<Long, JSONObject> map = getUploadFileList(taskBeans);
                        upLoadFileWithTaskId(map);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }



    public HashMap<Long, JSONObject> getUploadFileList(ArrayList<LogTaskBean> taskBeans) {
        // Returns null for a null or empty task list.
        HashMap<Long, JSONObject> taskmap = null;
        if (taskBeans != null && taskBeans.size() > 0) {

            try {

                taskmap = new HashMap<>();
                // filemap holds the files of every task in the list, for their uploads.
                filemap.clear();

                Calendar calendar = Calendar.getInstance();
                for (LogTaskBean logTaskBean : taskBeans) {
                    // Times are split into fields using the device's default time zone.
                    calendar.setTimeInMillis(logTaskBean.getStarTime());
                    int start_year = calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, hence the +1.
                    int start_month = calendar.get(Calendar.MONTH) + 1;
                    int start_day = calendar.get(Calendar.DAY_OF_MONTH);
                    int start_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    logTaskBean.setStartHour(String.format("%02d", start_hour));

                    String timeline = start_year + "-"
                            + String.format("%02d", start_month) + "-"
                            + String.format("%02d", start_day);

                    logTaskBean.setStartYMD(timeline);


                    calendar.setTimeInMillis(logTaskBean.getEndTime());
                    int end_year = calendar.get(Calendar.YEAR);
                    int end_month = calendar.get(Calendar.MONTH) + 1;
                    int end_day = calendar.get(Calendar.DAY_OF_MONTH);

                    int end_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int end_minute = calendar.get(Calendar.MINUTE);
                    // An end exactly on the hour excludes that hour's file: 14:00 gives 13, but
                    // 14:30 keeps 14. An end at midnight gives -1, so no end-day file passes the
                    // bound.
                    if (end_minute == 0) {
                        end_hour = end_hour - 1;
                    }

                    logTaskBean.setEndHour(String.format("%02d", end_hour));

                    String endTimeLine = end_year + "-"
                            + String.format("%02d", end_month) + "-"
                            + String.format("%02d", end_day);

                    logTaskBean.setEndYMD(endTimeLine);


                    long taskId = logTaskBean.getTaskId();
                    JSONObject taskObj = new JSONObject();
                    JSONObject appInfoObj = new JSONObject();
                    appInfoObj.put("platform", "android");
                    appInfoObj.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
                    appInfoObj.put("userName", UserManager.getNickname());
                    taskObj.put("appInfo", appInfoObj);
                    JSONArray logFilesArray = new JSONArray();

                    // A same-day task scans one folder with both bounds; otherwise the start day
                    // is scanned from its start hour and the end day up to its end hour.
                    if (logTaskBean.getStartYMD().equals(logTaskBean.getEndYMD())) {
                        // The file list is reset per task.
                        fileList.clear();
                        getFileList(folder + File.separator
                                + logTaskBean.getStartYMD(), logTaskBean.getStartHour(), logTaskBean.getEndHour());
                    } else {
                        fileList.clear();
                        //分别获取起始日和结束日的文件
                        getDiffFileList(folder + File.separator
                                + logTaskBean.getStartYMD(), logTaskBean.getStartHour(), false);
                        getDiffFileList(folder + File.separator
                                + logTaskBean.getEndYMD(), logTaskBean.getEndHour(), true);

                    }

                    // Cleared per task, so the zip loop below sees only this task's files.
                    fileZipList.clear();
                    for (String filePath : fileList) {

                        String logName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        fileToZip(filePath, filePath.substring(0, filePath.lastIndexOf("/")), logName);

                    }

                    for (String filePath : fileZipList) {
                        String logName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        // dateStr is the text between the last hyphen and the last slash, which is
                        // the day part of the folder name.
                        String dateStr = filePath.substring(filePath.lastIndexOf("-") + 1, filePath.lastIndexOf("/"));
                        String logHour = logName.substring(0, logName.indexOf("."));
                        // The id is "4", the task id zero-padded to 11 digits, the day, then the
                        // hour. For example, task 123 with folder day 15 and 09.log.zip gives
                        // 4000000001231509, so the same log keeps the same id.
                        long file_id = Long.valueOf(String.format("4%011d%s%s", taskId, dateStr, logHour));

                        filemap.put(file_id, filePath);

                        JSONObject logFileObj = new JSONObject();
                        logFileObj.put("id", file_id);//同一日志的id保持不变
                        logFileObj.put("name", logName);//文件名称

                        logFilesArray.put(logFileObj);

                    }
                    taskObj.put("appLogFiles", logFilesArray);
                    // The map is keyed by task id, so a repeated task id replaces the earlier
                    // entry.
                    taskmap.put(taskId, taskObj);

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return taskmap;
    }



}
