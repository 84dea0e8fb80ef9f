package com.wellebex.filegmu;

public final class R {
    public static final class string {
        public static final int jsapi_file = 0x7f0e0046;
    }
    public static final class layout {
        public static final int noticeview = 0x7f0b0075;
    }
}
