/*
 * A Reader over a ByteBuffer that adds nothing to the library class; the constructor only forwards
 * the buffer.
 */
package com.wellebex.animationimage.frameanimation.io;

import java.nio.ByteBuffer;

/**
 * 以ByteBuffer为数据源的Reader（基于 penfeizhou frameanimation 库）
 */
public class ByteBufferReader extends com.github.penfeizhou.animation.io.ByteBufferReader {
    public ByteBufferReader(ByteBuffer byteBuffer) {
        super(byteBuffer);
    }
}
