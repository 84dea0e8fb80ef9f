/*
 * Always throws; msg is a String.format pattern, so a literal % in it must be written as %%.
 */
package com.wellebex.servicegmu.rpc.utils;

/**
 * 参数错误时抛出 IllegalArgumentException
 */
public class Exceptions {
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
