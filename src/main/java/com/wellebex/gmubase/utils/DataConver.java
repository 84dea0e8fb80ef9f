/*
 * Splits an int into four bytes, most significant first.
 */
package com.wellebex.gmubase.utils;

/**
 * Byte conversions.
 */
public class DataConver {

    /** Big-endian bytes of an int, the inverse of EncryptUtils.byteArrayToInt. */
    public static byte[] intToByteArray(int value) {
        // The unsigned shifts and byte casts keep eight bits each, so 0x01020304 gives {1, 2, 3,
        // 4}.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
