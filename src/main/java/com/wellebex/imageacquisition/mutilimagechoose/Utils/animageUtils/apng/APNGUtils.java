/*
 * Reports whether the file at a path is an animated PNG by handing a file reader to
 * APNGParser.isAPNG. Any IOException, such as a missing file, yields false, and the reader is
 * always closed.
 */
package com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.apng;

import com.github.penfeizhou.animation.io.FileReader;
import com.wellebex.animationimage.apng.decode.APNGParser;

import java.io.File;
import java.io.IOException;

/**
 * 判断文件是否为APNG动图
 */
public class APNGUtils {
    public static boolean isAPNG(String path) {
        FileReader reader = null;
        try {
            reader = new FileReader(new File(path));
            return APNGParser.isAPNG(reader);
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
