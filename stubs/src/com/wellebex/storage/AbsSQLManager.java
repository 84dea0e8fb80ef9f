package com.wellebex.storage;

import android.content.Context;

/**
 * 替身（stubs）：外部整库加密数据库模块（原生库，此处无法运行）的入口。
 * 数据库整体加密的入口。整库加密需要外部的加密数据库模块；本工程不带该模块，getInstance() 返回 null，
 * LightStorageManager 于是使用普通（未加密）的 lightdata 数据库，单个值的加密不受影响。
 */
public abstract class AbsSQLManager {

    /**
     * null: no cipher database module is present.
     */
    public static AbsSQLManager getInstance() {
        return null;
    }

    /**
     * 0 = 数据库未加密。
     */
    public abstract int getCurrentDatabaseState(Context context, String dbName);

    public abstract void encrypt(Context context, String dbName);
}
