/*
 * Delegates the animated WebP check to the library parser, which reads from the given Reader.
 */
package com.wellebex.animationimage.webp.decode;

import com.github.penfeizhou.animation.io.Reader;

/**
 * 判断数据是否为动态WebP：RIFF/WEBP，VP8X带动画标记
 */
public class WebPParser {
    public static boolean isAWebP(Reader reader) {
        return com.github.penfeizhou.animation.webp.decode.WebPParser.isAWebP(reader);
    }
}
