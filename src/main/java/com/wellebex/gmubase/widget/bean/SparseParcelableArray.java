package com.wellebex.gmubase.widget.bean;

import android.os.Parcelable;
import android.util.SparseArray;

/**
 * 菜单红点信息：菜单项位置 -> 红点内容，可放入 Bundle（putSparseParcelableArray）
 */
public class SparseParcelableArray extends SparseArray<Parcelable> {
}
