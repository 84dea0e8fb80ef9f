/*
 * Reads an input stream fully into a String with the platform default charset, then closes both
 * the reader and the stream, returning an empty string when reading fails.
 */
package com.wellebex.stream;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 缓存文件相关类
 *
 */
public class FileUtils {

    //读取输入流内容为字符串，并关闭流
    public static String readStreamToString(InputStream istream) {
        // Stays empty on an IOException, so text read before the failure is discarded.
        String str = "";
        BufferedReader reader = null;
        try {
            // available() only sizes the buffer; the loop reads until read returns -1.
            StringBuilder sb = new StringBuilder(10 + istream.available());
            reader = new BufferedReader(new InputStreamReader(istream));
            int read;
            char[] data = new char[4096];
            while ((read = reader.read(data)) > 0) {
                sb.append(data, 0, read);
            }
            str = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                    LogUtils.e("FileUtils loadAsset: ", e.getMessage());
                }
            }
            // Closed separately because the reader may never have been created, for example when
            // available() throws.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {

                    LogUtils.e("FileUtils loadAsset: ", e.getMessage());
                }
            }
        }
        return str;
    }

}
