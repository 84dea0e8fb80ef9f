/*
 * Reports whether the file at a path is an animated WebP by handing a file reader to
 * WebPParser.isAWebP. Any IOException, such as a missing file, yields false, and the reader is
 * always closed.
 */
package com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.webp;

import com.github.penfeizhou.animation.io.FileReader;
import com.wellebex.animationimage.webp.decode.WebPParser;

import java.io.File;
import java.io.IOException;

/**
 * 判断文件是否为动态WebP
 */
public class WebPUtils {
    public static boolean isAWebP(String path) {
        FileReader reader = null;
        try {
            reader = new FileReader(new File(path));
            return WebPParser.isAWebP(reader);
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
