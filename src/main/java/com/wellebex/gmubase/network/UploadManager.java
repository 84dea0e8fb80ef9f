/*
 * Keeps one process-wide registry of UploadAsyncTask objects and a fixed pool that runs them.
 * build creates a task with a "BD"-prefixed generated key and stores it under that key, upload
 * looks the key up, attaches the callback and submits the task, and abort removes and cancels it.
 * Callers must call build first and pass its key, also returned by getKey, to upload and abort.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadManager {

    private static UploadManager mInstance = null;

    ThreadPoolExecutor mUploadTaskExecutor = null;
    Hashtable<String, UploadAsyncTask> mTaskLib = null;
    boolean mAbortTask = false;

    public static UploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadManager();
        }
        return mInstance;
    }

    private UploadManager() {
        super();
        mTaskLib = new Hashtable<String, UploadAsyncTask>();
        // Three threads with a bounded queue of 50: up to 3 uploads run and 50 wait, so a 54th
        // pending submission is rejected and reported as ERROR_TASK_SIZE_LIMIT.
        mUploadTaskExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(50));
    }

    /**
     * 构建文件上传task
     *
     * @param url 文件上传路径
     * @param file 需要上传文件的路径
     * @param formdata_name 上传文件的标签
     * @return 上传文件的任务
     */
    public UploadAsyncTask build(String url, String file, String formdata_name) {
        UploadAsyncTask task = null;
        // Returns null when the URL, the file path or the form field name is empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(file) || TextUtils.isEmpty(formdata_name)) {
            return task;
        }
        task = new UploadAsyncTask();
        task.mUrl = url;
        task.mFilePath = file;
        task.mBoundaryKey = "BD"+ResUtil.generateId();
        task.mFormdataName = formdata_name;
        //put buil task to task lib and set callback when you upload
        mTaskLib.put(task.mBoundaryKey, task);
        return task;
    }

    /**
     * 上传文件
     *
     * @param id 上传任务的id
     * @param cb 上传过程中事件回调
     */
    public void upload(String id, IUploadCallback cb) {
        if (mTaskLib == null) {
            return;
        }
        UploadAsyncTask task = mTaskLib.get(id);
        if (task != null) {
            // A new task has a null future, so both checks pass; a task that has finished or been
            // canceled is removed from the map instead of being run again.
            if (!task.isDone() && !task.isCanceled()) {
                task.setCallback(cb);
                try {
                    task.future = mUploadTaskExecutor.submit(task);
                } catch (RejectedExecutionException e) {
                    if (cb != null) {
                        cb.onFinish(id, UploadAsyncTask.ERROR_TASK_SIZE_LIMIT, "more than 50 tasks in work queue!");
                        mTaskLib.remove(id);
                    }
                }
            } else {
                mTaskLib.remove(id);
            }
        } else {
            if (cb != null) {
                cb.onFinish(id, UploadAsyncTask.ERROR_FAILED, "task id invalid!");
                mTaskLib.remove(id);
            }
        }
    }

    /**
     * 中断上传文件
     *
     * @param id 正在上传的任务id
     */
    public void abort(String id) {
        mAbortTask = true;
        if (mTaskLib == null) {
            return;
        }
        // The task is removed first so the key can no longer be uploaded; cancel runs only if it
        // is still pending, and purge drops canceled entries from the queue so they stop holding
        // queue slots.
        UploadAsyncTask task = mTaskLib.remove(id);
        if (task != null && !task.isDone() && !task.isCanceled()) {
            task.cancel(true);
        }
        mUploadTaskExecutor.purge();
    }

    public int getActiveTaskCount() {
        return (mUploadTaskExecutor != null?mUploadTaskExecutor.getActiveCount():0);
    }

}
