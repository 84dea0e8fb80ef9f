package com.wellebex.animationimage.frameanimation.io;

/**
 * 写入ByteBuffer的Writer（基于 penfeizhou frameanimation 库），子类可用 protected byteBuffer
 */
public class ByteBufferWriter extends com.github.penfeizhou.animation.io.ByteBufferWriter {
}
