/*
 * Adapts the apng library decoder to this project's FrameSeqDecoder wrapper, so callers only see
 * getFrameBitmap and stop.
 */
package com.wellebex.animationimage.apng.decode;

import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;
import com.wellebex.animationimage.frameanimation.loader.Loader;

/**
 * APNG解码器（penfeizhou apng 库）
 */
public class APNGDecoder extends FrameSeqDecoder {
    /**
     * The loader supplies the data and the listener receives render events; both pass unchanged to
     * the library decoder.
     */
    public APNGDecoder(Loader loader, com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener renderListener) {
        super(new com.github.penfeizhou.animation.apng.decode.APNGDecoder(loader, renderListener));
    }
}
