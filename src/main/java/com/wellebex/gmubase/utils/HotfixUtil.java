/*
 * Looks up a hotfix manager class by name at runtime and calls its static install method, so the
 * build links without that class. Each reflection failure is logged and swallowed, so if the class
 * is missing the app keeps running unchanged.
 */
package com.wellebex.gmubase.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotfixUtil {
    public static void install(){
        try {
            Class clz = Class.forName("com.wellebex.hotfixgmu.HotfixManager");
            Method method = clz.getMethod("install");
            // The null receiver works only because install is invoked as a static method.
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            LogUtils.d(HotfixUtil.class.getName(), "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(HotfixUtil.class.getName(), "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(HotfixUtil.class.getName(), "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(HotfixUtil.class.getName(), "init: InvocationTargetException");
        }
    }
}
