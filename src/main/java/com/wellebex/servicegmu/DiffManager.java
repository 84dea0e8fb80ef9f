/*
 * Applies an incremental (diff) package to an installed offline H5 app and reports whether the
 * merge succeeded. diffAction runs three stages in order, each only if the previous one passed:
 * check the package's CRC32 against a decrypted expected value, unzip it into a per-app,
 * per-version temp directory, then build the new version from a copy of the installed one and move
 * it into StreamDirectory. unzipDiffStream derives the temp directory from the package file name,
 * while combineFile derives it from its parameters, so both must give the same app id and version.
 * The installed version comes from the "offline_version_map" preference.
 */
package com.wellebex.servicegmu;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5ResourceMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffManager {

    private static final String OFFLINE_VERSION_MAP = "offline_version_map";
    /**
     * Installed versions live at <StreamDirectory>/<appId>/<version>; combineFile copies the old
     * version from here and moves the merged one back here.
     */
    private static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";

    private DiffManager() {
    }

    /**
     * Lazy holder idiom: Inner is initialised on the first call, and JVM class initialisation
     * guarantees a single instance.
     */
    public static DiffManager getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        private static final DiffManager instance = new DiffManager();
    }

    /**
     * diff操作
     *
     * @param h5AppId       必填
     * @param version       必填
     * @param contentCRC32  文件内容整体校验值
     * @param fileId        用于生成解密密钥
     * @param diffZipPath   必填
     * @return 合并成功返回true
     */
    public boolean diffAction(String h5AppId, String version, String contentCRC32, String fileId, String diffZipPath) {
        // Once unzipDiffStream has run, the package file has been deleted, so a later stage
        // failing cannot retry from it.
        if(checkFileCRC32(contentCRC32, fileId, diffZipPath)) {
            if(unzipDiffStream(diffZipPath)) {
                if(combineFile(h5AppId, version)) {
                    LogUtils.d("HSLight", h5AppId + "差量包合并成功");
                    return true;
                } else {
                    LogUtils.e("HSLight", "合并文件失败，执行全量包下载逻辑");
                }
            } else {
                LogUtils.e("HSLight", "解压缩失败，执行全量包下载逻辑");
            }
        } else {
            LogUtils.e("HSLight", "文件校验失败，执行全量包下载逻辑");
        }

        return false;
    }

    /**
     * 校验
     */
    private boolean checkFileCRC32(String contentCRC32, String fileId, String diffZipPath) {
        boolean result = false;

        try {
            // aes 解密
            String key = H5ResourceMD5Utils.getInstance().getStringMD5(fileId.toUpperCase() + "YOUR_KEY_SALT");
            // The IV is the first 16 characters of the SHA of the app id, matching AES's 16-byte
            // block.
            String iv = AppConfig.sha(AppConfig.getAppId()).substring(0, 16);
            String decryptResult = EncryptUtils.decryptAES(contentCRC32, key, iv);

            // 生成diff包的crc32码
            List<String> pathList = new ArrayList<>();
            pathList.add(diffZipPath);
            // A one-element list, so the checksum covers only the package bytes.
            String diffContentCRC32 = encodeStream(pathList);

            // Exact string match: encodeStream gives unpadded upper-case hex, so a CRC of
            // 0x0A1B2C3D must decrypt to "A1B2C3D".
            if(decryptResult.equals(diffContentCRC32)) {
                return true;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 计算CRC32
     *
     * @param needAddToCRC32List 需要计算校验码的文件路径集合
     * @return 大写十六进制的CRC32值，失败时为空串
     */
    private String encodeStream(List<String> needAddToCRC32List) {
        String crc32 = "";
        FileInputStream in = null;
        try {
            // Sorting makes the combined checksum independent of the caller's list order; it sorts
            // the caller's list in place.
            Collections.sort(needAddToCRC32List); //排序后再计算
            final CRC32 crc32Index = new CRC32();
            byte[] bytes = new byte[8192];

            // Every file feeds the same CRC32, so the result is the checksum of all contents
            // concatenated in sorted path order.
            for (String fileString : needAddToCRC32List) {
                in = new FileInputStream(fileString);
                while (true) {
                    int readLangth = -1;
                    if (in != null) {
                        readLangth = in.read(bytes);
                    }
                    if (readLangth != -1) {
                        crc32Index.update(bytes, 0, readLangth);
                    } else {
                        break;
                    }
                }
                in.close();
            }
            // getValue is in 0..2^32-1, so this gives at most 8 hex digits; any failure leaves the
            // empty string.
            crc32 = Long.toHexString(crc32Index.getValue()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return crc32;
    }

    /**
     * Returns an empty array when "delFiles" is missing or not an array, and null only when the
     * JSON cannot be parsed.
     */
    private String[] getDeleteList(String jsonStr) {
        String[] deleteFilelist = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("delFiles")) {
                JSONArray fileList = jsonObject.optJSONArray("delFiles");
                if (fileList != null) {
                    deleteFilelist = new String[fileList.length()];
                    for (int j = 0; j < fileList.length(); j++) {
                        deleteFilelist[j] = fileList.getString(j);
                    }
                } else {
                    deleteFilelist = new String[0];
                }
            } else {
                deleteFilelist = new String[0];
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return deleteFilelist;
    }

    /**
     * Canonical paths resolve ".." and symlinks; the appended separator keeps "/x/dir" from
     * matching "/x/dir2" and rejects the base itself. For example, base /x/d with path /x/d/../e
     * resolves to /x/e and gives false.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * A missing file has length 0, so it adds nothing to the total.
     */
    private long getSize(List<String> files) {
        long total = 0;
        for (int j = 0; j < files.size(); j++) {
            total += new File(files.get(j)).length();
        }
        return total;
    }

    /**
     * 解压差量包到缓存文件夹
     * @param packPath 差量包路径
     * @return 解压成功返回true
     */
    private boolean unzipDiffStream(String packPath) {
        boolean result = false;
        try {
            File pack = new File(packPath);
            if(pack.exists()) {
                LogUtils.d("HSLight", "unzipDiffStream: 开始解压缩 " + packPath);
                // The name must be "<widgetId>-<version>.<ext>". For example, "app1-2.0.zip" gives
                // "app1-2.0", then widgetId "app1" and version "2.0". A name with no dot or no
                // dash throws, which the outer catch turns into false.
                String tempName = pack.getName().substring(0, pack.getName().lastIndexOf("."));
                String widgetId = tempName.split("-")[0];
                String version = tempName.split("-")[1];

                final String tempTarget = Constant.StreamDiffTempDirectory + "_" + widgetId + "_" + version;
                File streamTempWidget = new File(tempTarget);

                // 每次都是重新解压缩，所以每次都清空对应缓存文件夹
                LogUtils.d("HSLight", "差量包 unzipDiffStream: 清空缓存文件夹 " + tempTarget);
                // The directory is cleared on every call, so files left by an earlier attempt
                // never mix into this one.
                GmuUtils.deleteFile(streamTempWidget);
                if (!streamTempWidget.exists()) {
                    streamTempWidget.mkdirs();
                }
                try {
                    LogUtils.d("HSLight", "差量包 " + pack.getAbsolutePath() + "开始解压缩到缓存目录 " + tempTarget );
                    OfflineUpdateManager.unzipFiles(pack, tempTarget);
                    LogUtils.d("HSLight", "差量包 " + pack.getAbsolutePath() + "解压缩到缓存目录 " + tempTarget + " 成功");
                    result = true;
                } catch (Exception ex) {
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempTarget + "失败！" + " err:" + ex.getMessage());
                    // On failure both the temp directory and the package are removed; on success
                    // only the package is removed.
                    GmuUtils.deleteFile(streamTempWidget);
                    pack.delete();
                }

                if(result) {
                    pack.delete();
                    LogUtils.d("HSLight", "差量包 " + widgetId + "解压完成...");
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 文件合并
     */
    private boolean combineFile(String h5AppId, String version) {
        // These are the temp unzip directory, the base of the staging directory (destStreamDir),
        // and the final install location.
        final String diffTempFileDir = Constant.StreamDiffTempDirectory + "_" + h5AppId + "_" + version;
        final String diffFileDir = Constant.StreamDiffDirectory + "/" + h5AppId;
        final String targetDir = StreamDirectory + "/" + h5AppId + "/" + version;

        // The map is app id to installed version; with no stored map the method returns false.
        Map<String, String> offlineVersionMap = OfflineUpdateManager.transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP));
        if (offlineVersionMap != null) {
            Iterator iterator = offlineVersionMap.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    final String widgetId = (String) entry.getKey();
                    final String oldVersion = (String) entry.getValue();
                    // Only the entry for h5AppId is processed; success returns at once, and
                    // failure falls through to false.
                    if(h5AppId.equals(widgetId)) {
                        String localVersion =  (String) entry.getValue();

                        // The temp directory must hold diff.zip with the changed files and
                        // patchMetadata.json with delFiles, newFileCount and newFileSize.
                        File srcFile = new File(diffTempFileDir + "/diff.zip");
                        //解析配置文件
                        String diffJson = GmuUtils.readFileFromStorage(HybridCore.getInstance().getContext(), diffTempFileDir + "/patchMetadata.json");
                        JSONObject jsonObject = new JSONObject(diffJson);
                        String[] deleteFilelist = getDeleteList(diffJson);

                        // 复制本地旧资源
                        String srcStreamDir = StreamDirectory + "/" + h5AppId + "/" +  localVersion;
                        String destStreamDir = diffFileDir + "_" + version;
                        // The installed version is copied rather than edited, so it stays
                        // untouched if the merge fails.
                        if(GmuUtils.copyDirectory(srcStreamDir, destStreamDir)) {
                            // Unzipping over the copy lets new and changed files overwrite the old
                            // ones.
                            OfflineUpdateManager.unzipFiles(srcFile, destStreamDir);

                            if (deleteFilelist != null) {
                                for (String filePath : deleteFilelist) {
                                    String deletePath = destStreamDir + "/" + filePath;
                                    // A delete entry that resolves outside the staging directory
                                    // is skipped.
                                    if (!isInsideDirectory(destStreamDir, deletePath)) {
                                        LogUtils.e("HSLight", "忽略目录外的删除路径：" + filePath);
                                        continue;
                                    }
                                    GmuUtils.deleteFolder(deletePath);
                                }
                            }

                            List<String> fileList = FileUtil.fetchFileList(destStreamDir);
                            boolean checkResult = false;
                            // Both keys must be present, and the merged tree must match the count
                            // and total bytes exactly. For example, metadata of 120 files and
                            // 3,000,000 bytes fails if 119 files are found.
                            if (jsonObject.has("newFileCount") && jsonObject.has("newFileSize")) {
                                final long fileSize = jsonObject.optLong("newFileSize");
                                final int fileNum = jsonObject.optInt("newFileCount");
                                if (fileList != null && fileSize == getSize(fileList) && fileNum == fileList.size()) {
                                    checkResult = true;
                                }
                            }

                            // 校验通过后移动到目标目录
                            if (checkResult) {
                                File tarFolder = new File(targetDir);
                                // An existing target directory counts as success without moving
                                // the staging directory.
                                if (tarFolder.exists() || OfflineUpdateManager.moveDirectory(destStreamDir, targetDir)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
