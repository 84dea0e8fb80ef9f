package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * 替身（stubs）：外部整库加密数据库模块（原生库，此处无法运行）的数据库工厂。
 * 打开 lightdata 数据库所用的 SupportSQLiteOpenHelper.Factory。没有加密数据库模块（见 AbsSQLManager），
 * 使用系统 SQLite。
 */
public abstract class AbsSqlEncryptFactory {

    public static SupportSQLiteOpenHelper.Factory getInstance() {
        return new FrameworkSQLiteOpenHelperFactory();
    }
}
