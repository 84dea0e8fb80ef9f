/*
 * Saves an HTTP response body to targetPath, resuming a partial file when a 206 response continues
 * exactly where that file ends. Status 200 always rewrites the file; 206 appends only if the
 * Content-Range start equals the current file length and the announced total is larger; any other
 * status returns err_no -1 without touching the file. The returned JSONObject carries err_no,
 * err_info and an info object holding the Content-CRC32 and Content-FileId header values.
 */
package com.wellebex.servicegmu.rpc.callback;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.h5update.H5ResourceMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpDownLoadCallback extends Callback<JSONObject> {
    private String targetPath;

    public String getFilePath() {
        return targetPath;
    }

    public HttpDownLoadCallback(String filePath)
    {
        targetPath = filePath;
    }

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws IOException {
        JSONObject resultJson = new JSONObject();
        JSONObject info = new JSONObject();

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;

        FileOutputStream fos = null;

        File file = new File(targetPath.substring(0, targetPath.lastIndexOf("/")));
        if (!file.exists())
        {
            file.mkdirs();
        }

        new File(targetPath);

        boolean resume = false;
        // branch holds the total size announced by the server (-1 when unknown) and rangeStart the
        // first byte offset of a 206 body; both serve only the resume decision and logging.
        long branch = -1;
        long rangeStart = -1;

        //获取文件的md5
        H5ResourceMD5Utils.getInstance().getStringMD5(targetPath);

        if (response.code()==200)
        {
            String clength=response.header("Content-Length");
            // This value is only logged; a 200 response never resumes.
            branch = clength==null?-1:Long.parseLong(clength);
            LogUtils.d("HSLight", "response code 200 total = " + branch);
        }
        else if (response.code()==206)
        {//说明是分段下载   Content-Range:bytes 0-100/888889
            try
            {
                String range=response.header("Content-Range");
                // For "bytes 100-199/200", the prefix is stripped to leave "100-199/200". The part
                // before the first '-' gives rangeStart 100, and the text after '/' gives branch
                // 200. A missing or malformed header, or a parse error caught below, leaves both
                // at -1, so the file is rewritten.
                if(range != null&&range.contains("bytes") && range.contains("/") && range.contains("-"))
                {
                    String rate = range.replace("bytes ","");
                    String[] rateArray = rate.split("-");
                    rangeStart = Long.parseLong(rateArray[0]);

                    branch = Long.parseLong(range.substring(range.indexOf("/")+1,range.length()));
                }
                LogUtils.d("HSLight", "range = " + range);
                LogUtils.d("HSLight", "rangeStart = " + rangeStart);
                LogUtils.d("HSLight", "response code 206 total = " + branch);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // A 206 response needs a file already at targetPath; otherwise FileInputStream throws
            // FileNotFoundException, which leaves this method as an IOException.
            FileInputStream fis = new FileInputStream(targetPath);
            long curLen;
            try
            {
                curLen = fis.getChannel().size();
            }
            finally
            {
                fis.close();
            }
            if (branch > curLen)
            {
                // With a 100-byte file, rangeStart 100 and branch 200, the download resumes; a
                // 150-byte file with the same header does not, and it is opened for overwrite.
                if (curLen == rangeStart)
                {
                    resume = true;
                }
            }
        }
        else
        {
            try
            {
                resultJson.put("err_no",-1);
                resultJson.put("err_info","网络请求错误,code ="+response.code());

                // In org.json, put with a null value removes the key, so an absent header leaves
                // that field out of info.
                info.put("contentCRC32",response.header("Content-CRC32"));
                info.put("fileId",response.header("Content-FileId"));

                resultJson.put("info", info);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return resultJson;
        }

        try
        {
            try
            {
                is = response.body().byteStream();

                if (resume)
                {
                    // Append mode continues the partial file from its current end.
                    fos = new FileOutputStream(targetPath,true);
                }
                else
                {
                    fos = new FileOutputStream(targetPath);
                }

                // 读取文件，并保存
                while ((len = is.read(buf)) != -1)
                {
                    fos.write(buf, 0, len);
                }
                fos.flush();

                resultJson.put("err_no",0);
                resultJson.put("err_info",response.message());

                info.put("contentCRC32",response.header("Content-CRC32"));
                info.put("fileId",response.header("Content-FileId"));

                resultJson.put("info", info);

            } catch (Exception e)
            {
                e.printStackTrace();
                resultJson.put("err_no",-1);
                resultJson.put("err_info",e.getMessage());

                info.put("contentCRC32",response.header("Content-CRC32"));
                info.put("fileId",response.header("Content-FileId"));

                resultJson.put("info", info);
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
                    // A close failure replaces the result with err_no -1 and the close exception's
                    // message, even after a completed copy.
                    resultJson.put("err_no",-1);
                    resultJson.put("err_info",e.getMessage());

                    info.put("contentCRC32",response.header("Content-CRC32"));
                    info.put("fileId",response.header("Content-FileId"));

                    resultJson.put("info", info);
                    e.printStackTrace();
                }

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return resultJson;
    }
}
