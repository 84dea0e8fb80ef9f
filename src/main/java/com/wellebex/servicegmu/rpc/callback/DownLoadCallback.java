/*
 * Streams an HTTP response body into the file at targetPath, reporting the fraction written after
 * each chunk. It returns a JSONObject holding err_no (0 on success, -1 when the copy or the
 * closing of a stream fails) and err_info taken from the response message.
 */
package com.wellebex.servicegmu.rpc.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownLoadCallback extends Callback<JSONObject> {
    private String targetPath;

    public String getFilePath() {
        return targetPath;
    }

    public DownLoadCallback(String filePath)
    {
        targetPath = filePath;
    }


    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws IOException {
        JSONObject resultJson = new JSONObject();
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        long sum = 0;

        FileOutputStream fos = null;

        // targetPath must contain '/', because the parent directory is the text before the last
        // slash; with no slash, lastIndexOf returns -1 and substring throws. Missing directories
        // are created with mkdirs.
        File file = new File(targetPath.substring(0, targetPath.lastIndexOf("/")));
        if (!file.exists())
        {
            file.mkdirs();
        }

        try
        {
            try
            {
                is = response.body().byteStream();
                long total = response.body().contentLength();

                // The file is opened without append, so any existing file at targetPath is
                // overwritten.
                fos = new FileOutputStream(targetPath);

                // 读取文件，并保存
                while ((len = is.read(buf)) != -1)
                {
                    fos.write(buf, 0, len);
                    sum += len;
                    int progress = (int) (sum * 1.0f / total * 100);
                    // Progress is the fraction of total bytes written: with a 4096-byte body,
                    // inProgress receives 0.5 after the first 2048-byte chunk.
                    inProgress(sum * 1.0f / total, total, id);
                }
                fos.flush();

                resultJson.put("err_no",0);

            } catch (Exception e)
            {
                e.printStackTrace();
                resultJson.put("err_no",-1);
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                    if (fos != null)
                    {
                        fos.close();
                    }
                } catch (IOException e)
                {
                    // A close failure sets err_no to -1 even after the copy completed.
                    resultJson.put("err_no",-1);
                    e.printStackTrace();
                }

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            // If storing err_no itself fails, the method returns early without err_info.
            return resultJson;
        }

        try
        {
            resultJson.put("err_info",response.message());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return resultJson;
    }
}
