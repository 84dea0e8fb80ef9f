/*
 * Extends ByteBufferWriter with PNG-style byte order. reset switches the buffer to big-endian, and
 * writeInt emits the most significant byte first. writeFourCC emits the lowest byte first. For val
 * 0x11223344, writeInt writes 11 22 33 44 while writeFourCC writes 44 33 22 11.
 */
package com.wellebex.animationimage.apng.io;

import com.wellebex.animationimage.frameanimation.io.ByteBufferWriter;

import java.nio.ByteOrder;

/**
 * 重写ByteBufferWriter,保证大小端的问题
 */
public class APNGWriter extends ByteBufferWriter {

    public void writeFourCC(int val) {
        putByte((byte) (val & 0xff));
        putByte((byte) ((val >> 8) & 0xff));
        putByte((byte) ((val >> 16) & 0xff));
        putByte((byte) ((val >> 24) & 0xff));
    }

    public void writeInt(int val) {
        putByte((byte) ((val >> 24) & 0xff));
        putByte((byte) ((val >> 16) & 0xff));
        putByte((byte) ((val >> 8) & 0xff));
        putByte((byte) ((val) & 0xff));
    }

    @Override
    public void reset(int size) {
        super.reset(size);
        // The order is set after super.reset so it applies to whatever buffer reset leaves in
        // place.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

}
