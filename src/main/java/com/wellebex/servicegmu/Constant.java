package com.wellebex.servicegmu;

import com.wellebex.gmubase.manager.AppConfig;

/**
 * 离线包差量更新用到的目录
 */
public class Constant {
    /** 差量包下载根目录(应用files目录下, 不随沙箱路径变化) */
    public static String LightStreamDirectory = AppConfig.QII_LOCAL_FILE_PATH + "lightstream";
    /** 差量包解压缓存目录前缀, 实际目录为 _<h5AppId>_<version> */
    public static String StreamDiffTempDirectory = LightStreamDirectory + "/streamdifftemp";
    /** 差量合并目录 */
    public static String StreamDiffDirectory = LightStreamDirectory + "/streamdiff";
}
