/*
 * Uploads one local file to an HTTP endpoint as a multipart/form-data POST, running as a Callable
 * on an executor and reporting progress, response headers and a final status code through an
 * IUploadCallback. The owner fills the protected fields (URL, file path, boundary key, form field
 * name) and any header, form data or timeout, submits the task and stores the returned Future in
 * future, which isDone, isCanceled and cancel go through. call checks its inputs, writes the
 * form-field parts and the file part header, streams the file in 1024-byte chunks, writes the
 * closing boundary and reads the response body. cancel sets mAbortTask, which call checks between
 * steps and inside the copy loop, and closes the shared stream and connection fields from the
 * calling thread.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class UploadAsyncTask implements Callable {

    /**
     * Result codes returned by call and passed to onFinish; getErrMsg maps each to a message, and
     * ERROR_BAD_URL and ERROR_TASK_SIZE_LIMIT both fall through to the default text.
     */
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR_NETWORK_DISCONNECT = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_FAILED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_FILE_BAD_TYPE = 6;
    public static final int ERROR_BAD_URL = 7;
    public static final int ERROR_BAD_BOUNDARY = 8;
    public static final int ERROR_TASK_SIZE_LIMIT = 9;

    private IUploadCallback callback = null;
    /**
     * The connection and both streams are fields rather than locals so that cancel, running on
     * another thread, can close them and make a blocked read or write in call throw.
     */
    private HttpURLConnection connection = null;
    private DataOutputStream out = null;
    private FileInputStream source = null;

    /**
     * Each key becomes a request header (mHeader) or its own form part (mFormData), with values
     * read through optString.
     */
    private JSONObject mHeader = null;
    private JSONObject mFormData = null;
    /**
     * Stays null unless setTimout gets a positive value; when null the connection keeps its
     * default connect timeout.
     */
    protected Integer mTimeout = null;

    protected String mUrl = null;
    protected String mFilePath = null;
    /**
     * Serves both as the multipart boundary and as the task id passed to every callback; call
     * refuses to run when it is empty.
     */
    protected String mBoundaryKey = null;
    protected String mFormdataName = null;

    /**
     * Set by whoever submits the task; while it is null, isDone and isCanceled both report false.
     */
    protected Future future = null;
    private boolean mAbortTask = false;

    /**
     * Starts at -1 so the first chunk written always triggers a progress callback.
     */
    private long mLastProgressUpdateTime = -1;
    private long mUpSize = 0;
    private long mTotalSize = 0;

    public UploadAsyncTask() {
        super();
        callback = null;
    }

    public UploadAsyncTask(IUploadCallback cb) {
        super();
        setCallback(cb);
    }

    public void setCallback(IUploadCallback cb) {
        callback = cb;
    }

    /**
     * The value is passed to setConnectTimeout, so it is in milliseconds and limits only
     * connecting, not reading.
     */
    public void setTimout(int timeout) {
        if (timeout > 0) {
            mTimeout = timeout;
        }
    }

    public void setHeader(JSONObject header) {
        mHeader = header;
    }

    public void setFormData(JSONObject formdata) {
        mFormData = formdata;
    }

    public boolean isDone() {
        return future !=null ? future.isDone() : false;
    }

    public boolean isCanceled() {
        return future !=null ? future.isCancelled() : false;
    }

    /**
     * The flag is set first so the copy loop stops at its next check; closing source and out makes
     * a blocked read or write fail, and the task then reports CANCEL through onFinish here, since
     * call skips its own onFinish while the flag is set.
     */
    public void cancel(boolean interrupt) {
        mAbortTask = true;
        try {
            if (source != null) {
                source.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        if (future !=null) {
            future.cancel(interrupt);
        }
        if (callback != null) {
            callback.onFinish(mBoundaryKey, CANCEL , getErrMsg(CANCEL));
        }
    }

    public String getKey() {
        return mBoundaryKey;
    }

    @Override
    public Integer call() throws Exception {
        int result = DONE;
        // Abort requested before the task started: the flag is cleared so the task object can run
        // again.
        if(mAbortTask) {
            result = CANCEL;
            mAbortTask = false;
            return result;
        }
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            result = ERROR_NETWORK_DISCONNECT;
            if (callback != null) {
                callback.onFinish(mBoundaryKey, result, getErrMsg(result));
            }
            return result;
        }
        URL uploadurl;
        byte[] buffer;
        int maxBufferSize = 1024;
        try {
            uploadurl = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = ERROR_BAD_URL;
            if (callback != null) {
                callback.onFinish(mBoundaryKey, result, getErrMsg(result));
            }
            return result;
        }
        if (TextUtils.isEmpty(mBoundaryKey)) {
            result = ERROR_BAD_BOUNDARY;
            if (callback != null) {
                callback.onFinish(mBoundaryKey, result, getErrMsg(result));
            }
            return result;
        }
        if (TextUtils.isEmpty(mFilePath)) {
            result = ERROR_FILE_NOT_FOUND;
            if (callback != null) {
                callback.onFinish(mBoundaryKey, result, getErrMsg(result));
            }
            return result;
        }
        String filepath = mFilePath;
        if (mFilePath.startsWith("LightResource://")) {
            filepath = GmuUtils.getCommonFilePath(mFilePath);
        }
        File file = new File(filepath);
        // A missing file gives ERROR_FILE_NOT_FOUND and an existing directory gives
        // ERROR_FILE_BAD_TYPE.
        if (file!= null && file.exists()) {
            if (file.isDirectory()) {
                result = ERROR_FILE_BAD_TYPE;
                if (callback != null) {
                    callback.onFinish(mBoundaryKey, result, getErrMsg(result));
                }
                return result;
            }
        } else {
            result = ERROR_FILE_NOT_FOUND;
            if (callback != null) {
                callback.onFinish(mBoundaryKey, result, getErrMsg(result));
            }
            return result;
        }

        String resultmsg = "";
        try {
            connection = (HttpURLConnection) uploadurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if(mTimeout != null) {
                connection.setConnectTimeout(mTimeout);
            }
            if (mHeader != null) {
                Iterator<String> it = mHeader.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }
            if(mAbortTask) {
                result = CANCEL;
                mAbortTask = false;
                return result;
            }
            connection.setRequestProperty("connection","keep-alive");
            // The body below uses this same key: each part opens with "--" plus the key, and the
            // body ends with "--" plus the key plus "--".
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundaryKey);

            StringBuffer sb = new StringBuffer();
            // Each form field becomes its own part: boundary line, Content-Disposition, blank
            // line, value (UTF-8), CRLF.
            if (mFormData != null) {
                Iterator<String> it = mFormData.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = mFormData.optString(key);
                    sb = sb.append("--");
                    sb = sb.append(mBoundaryKey+"\r\n");
                    sb = sb.append("Content-Disposition: form-data; name=\""+key+"\"\r\n"+"\r\n");
                    sb = sb.append(value);
                    sb = sb.append("\r\n");
                }
            }
            sb = sb.append("--");
            sb = sb.append(mBoundaryKey+"\r\n");
            // The file part's name is the base name before the last dot; when the extension comes
            // out empty or is one of the placeholder extensions, GmuUtils.getFileExtension
            // supplies it instead.
            String exten = "";
            String filename = file.getName();
            int index = filename.lastIndexOf(".");
            if (index != -1){
                filename = filename.substring(0, index);
                exten = filename.substring(index);
            }
            if(exten.equals("") || exten.equals(".image") || exten.equals(".file") || exten.equals(".video") || exten.equals(".audio")) {
                exten = GmuUtils.getFileExtension(file);
            }
            sb = sb.append("Content-Disposition: form-data; name=\""+mFormdataName+"\"; filename=\""+filename+"."+exten+"\"\r\n");
            sb = sb.append("Content-Type: application/octet-stream\r\n\r\n");
            // The whole preamble, meaning every form field and the file part header, is encoded to
            // UTF-8 once and written before any file bytes; formenddata is the trailer written
            // after them.
            byte[] formdata = sb.toString().getBytes("utf-8");
            byte[] formenddata = ("\r\n--"+mBoundaryKey+"--\r\n").getBytes("utf-8");

            if(mAbortTask) {
                result = CANCEL;
                mAbortTask = false;
                return result;
            }
            // Recorded so the copy loop can detect the last chunk and send a final progress
            // update.
            mTotalSize = file.length();
            connection.connect();
            out = new DataOutputStream(connection.getOutputStream());
            out.write(formdata);

            source = new FileInputStream(file);
            buffer = new byte[maxBufferSize];
            // Copy loop, 1024 bytes at a time, ending at end of file or on abort; progress is sent
            // when more than 100 ms have passed since the last update or the file is fully sent.
            // Example: a 3000-byte file reads 1024, 1024, 952; the first chunk reports (last time
            // -1), the second only if 100 ms have passed, the third always because mUpSize reaches
            // 3000.
            int sizefile = source.read(buffer);
            while (sizefile != -1 && !mAbortTask) {
                out.write(buffer, 0, sizefile);
                mUpSize += sizefile;
                long curtime = System.currentTimeMillis();
                if (curtime - mLastProgressUpdateTime > 100 || mUpSize == mTotalSize) {
                    if (callback != null) {
                        callback.onProgressUpdate(mBoundaryKey, mUpSize, mTotalSize);
                    }
                    mLastProgressUpdateTime = curtime;
                }
                sizefile = source.read(buffer);
            }
            // The closing boundary is written even when the loop stopped on abort.
            out.write(formenddata);
            out.flush();

            if (!mAbortTask) {
                // The response is only read when not aborted; a header with several values is
                // joined into one string with no separator.
                Map<String, List<String>> headers = connection.getHeaderFields();
                JSONObject responseHeader = new JSONObject();
                Iterator<Map.Entry<String, List<String>>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> item =iterator.next();
                    List<String> value = item.getValue();
                    String val = "";
                    for(int i=0, size=value.size(); i<size; i++) {
                        val += value.get(i);
                    }
                    String key = item.getKey();
                    if(!TextUtils.isEmpty(key) && !"null".equalsIgnoreCase(key)) {//HttpURLConnection bug, 该部分数据只是标志status, 无实际数据
                        responseHeader.put(key, val);
                    }
                }
                if (callback != null) {
                    callback.onHeaderReceived(mBoundaryKey, responseHeader);
                }
                // The body is read line by line with line breaks dropped, and the joined text
                // becomes the onFinish message on success.
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb0 = new StringBuffer();
                String liner = null;
                while((liner = reader.readLine()) != null) {
                    sb0.append(liner);
                }
                resultmsg = sb0.toString();
                inputStream.close();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = ERROR_TIMEOUT;
            resultmsg = getErrMsg(result);
        } catch (IOException e) {
            e.printStackTrace();
            result = ERROR_FAILED;
            resultmsg = getErrMsg(result);
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_FAILED;
            resultmsg = getErrMsg(result);
        } finally {
            try {
                if(source != null) {
                    source.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even on failure; connection may still be null if openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // After an abort the result is forced to CANCEL and onFinish is skipped, since cancel
        // already reported it; clearing the flag lets the task run again.
        if (mAbortTask) {
            result = CANCEL;
            resultmsg = "cancel!";
        }
        if (callback != null && !mAbortTask) {
            callback.onFinish(mBoundaryKey, result, resultmsg);
        }
        mAbortTask = false;
        return result;
    }

    private String getErrMsg(int result) {
        String err_msg = "";
        switch (result) {
            case DONE:
                err_msg = "success";
                break;
            case CANCEL:
                err_msg = "cancel by user";
                break;
            case ERROR_NETWORK_DISCONNECT:
                err_msg = "network disconnect";
                break;
            case ERROR_TIMEOUT:
                err_msg = "timeout";
                break;
            case ERROR_FILE_NOT_FOUND:
                err_msg = "upload file not found";
                break;
            case ERROR_FILE_BAD_TYPE:
                err_msg = "don't support upload directory";
                break;

            case ERROR_BAD_BOUNDARY:
                err_msg = "bad boundary";
                break;
            case ERROR_BAD_URL:
            case ERROR_TASK_SIZE_LIMIT:
            default:
                err_msg = "unknow error";
                break;
        }
        return err_msg;
    }
}
