/*
 * Exposes the library's APNG format check under this project's package and delegates to it
 * unchanged.
 */
package com.wellebex.animationimage.apng.decode;

import com.github.penfeizhou.animation.io.Reader;

/**
 * 判断数据是否为APNG：PNG签名，且IDAT之前有acTL块
 */
public class APNGParser {
    public static boolean isAPNG(Reader reader) {
        return com.github.penfeizhou.animation.apng.decode.APNGParser.isAPNG(reader);
    }
}
