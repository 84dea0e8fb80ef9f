/*
 * Adapts the awebp library's animated WebP decoder to the project's FrameSeqDecoder wrapper, in
 * the same way as the APNG variant.
 */
package com.wellebex.animationimage.webp.decode;

import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;
import com.wellebex.animationimage.frameanimation.loader.Loader;

/**
 * 动态WebP解码器（penfeizhou awebp 库）
 */
public class WebPDecoder extends FrameSeqDecoder {
    /**
     * Loader and listener are passed unchanged to the library decoder.
     */
    public WebPDecoder(Loader loader, com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener renderListener) {
        super(new com.github.penfeizhou.animation.webp.decode.WebPDecoder(loader, renderListener));
    }
}
