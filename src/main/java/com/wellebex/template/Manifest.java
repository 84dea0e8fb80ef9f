/*
 * Holds permission name strings as compile-time constants, so code can refer to a permission by
 * field instead of repeating its literal.
 */
package com.wellebex.template;

public final class Manifest {
    public static final class permission {
        public static final String BiWallet="getui.permission.GetuiService.com.beldara.BiWallet";
        public static final String C2D_MESSAGE="com.beldara.BiWallet.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.beldara.BiWallet.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.beldara.BiWallet.permission.MIPUSH_RECEIVE";
    }
}
