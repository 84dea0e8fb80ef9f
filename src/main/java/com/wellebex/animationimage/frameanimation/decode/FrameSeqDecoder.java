/*
 * Holds one library frame decoder and forwards frame lookups and stop to it; each subclass chooses
 * which library decoder is wrapped.
 */
package com.wellebex.animationimage.frameanimation.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 帧序列解码器：包装 penfeizhou 库的解码器（APNG / 动态WebP），给出某一帧的Bitmap，停止时释放
 */
public abstract class FrameSeqDecoder {
    /**
     * Set once by the subclass constructor, and every call delegates to it.
     */
    private final com.github.penfeizhou.animation.decode.FrameSeqDecoder<?, ?> decoder;

    protected FrameSeqDecoder(com.github.penfeizhou.animation.decode.FrameSeqDecoder<?, ?> decoder) {
        this.decoder = decoder;
    }

    public Bitmap getFrameBitmap(int index) throws IOException {
        return decoder.getFrameBitmap(index);
    }

    public void stop() {
        decoder.stop();
    }
}
