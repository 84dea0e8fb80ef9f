/*
 * Integer codes for the normal, selected and wrong states of a gesture point.
 */
package com.wellebex.gesturepasswordgmu;

public class Constants {
    public static final int POINT_STATE_NORMAL = 0; // 正常状态
    public static final int POINT_STATE_SELECTED = 1; // 选中状态
    public static final int POINT_STATE_WRONG = 2;// 错误状态
}
