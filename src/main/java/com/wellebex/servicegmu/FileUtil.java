/*
 * Recursively collects the canonical paths of all regular files under a directory; DiffManager
 * uses the list to check file count and total size.
 */
package com.wellebex.servicegmu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * 通过目录地址，返回目录中的所有文件地址列表
     *
     * @param aFilePath 文件路径
     * @return 文件路径列表
     */
    public static List<String> fetchFileList(String aFilePath) {
        File file = new File(aFilePath);
        return fetchFileList(file);
    }

    /**
     * 通过文件地址，返回文件中的所有文件地址列表
     *
     * @param file 文件
     * @return 文件路径列表
     */
    public static List<String> fetchFileList(final File file) {
        List<String> files = new ArrayList<>();
        // A missing path gives an empty list. Because the helper fills the same list, an
        // IOException returns whatever was collected up to that point.
        if (file.exists()) {
            try {
                files = fetchFileList(file, files);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * 通过文件地址，返回文件中的所有文件地址列表
     *
     * @param file 文件
     * @return 文件路径列表
     */
    private static List<String> fetchFileList(final File file, final List<String> fileList) throws IOException {
        // A path that is a plain file, not a directory, contributes nothing.
        if (file.exists() && file.isDirectory()) {
            for (File f : listFiles(file)) {
                if (f.isFile()) {
                    // Only files are listed, by canonical path; directories are recursed into
                    // rather than added.
                    fileList.add(f.getCanonicalPath());
                } else {
                    fetchFileList(f, fileList);
                }
            }
        }
        return fileList;
    }


    /**
     * 返回文件列表，至少不会是null
     *
     * @param file 文件
     * @return 文件列表
     */
    private static File[] listFiles(final File file) {
        // listFiles returns null on an I/O error, so this substitutes an empty array and the loop
        // never sees null.
        File[] list = file.listFiles();
        if (list == null) {
            list = new File[0];
        }
        return list;
    }
}
