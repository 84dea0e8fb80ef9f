/*
 * Converts colour ints to and from text.
 */
package com.wellebex.gmubase.utils;

import android.graphics.Color;

/**
 * Colour conversions between ints and "#AARRGGBB" text.
 */
public class ColorUtils {

    /** "#AARRGGBB" text of a colour, which Color.parseColor reads back. */
    public static String ToHexEncoding(int color) {
        // %08X always writes eight hex digits, so 0x80 becomes "#00000080".
        return String.format("#%08X", color);
    }

    public static int getColor(String color) {
        // Text Color cannot read throws IllegalArgumentException.
        return Color.parseColor(color);
    }
}
