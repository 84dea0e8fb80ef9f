/*
 * Reflection helpers that turn a plugin class name into a live call. getClass resolves and caches
 * Class objects, newInstance builds an object through the no-arg constructor, and invoke calls a
 * public method and maps its outcome. Failures to load or construct are logged and become null, so
 * callers can chain the steps and check only the last result.
 */
package com.wellebex.plugin;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * 插件类的反射工具：按类名加载类（带缓存）、创建实例、调用方法。
 */
public class ClassManager {
    private static final String TAG = "ClassManager";
    /**
     * Hashtable is synchronized, so bridge threads can share the cache; only successful lookups
     * are stored, so a missing class is retried on every call.
     */
    private static Hashtable<String, Class<?>> mClassTable = new Hashtable<String, Class<?>>();

    /**
     * 按类名加载类，找不到时返回 null
     */
    public static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        // Two threads that miss at the same moment may both call forName; the later put simply
        // overwrites the earlier entry.
        Class<?> clazz = mClassTable.get(className);
        if (clazz == null) {
            try {
                clazz = Class.forName(className);
                mClassTable.put(className, clazz);
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "class not found: " + className);
                return null;
            }
        }
        return clazz;
    }

    /**
     * 用无参构造创建实例，失败时返回 null
     */
    public static Object newInstance(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            // Any failure (no no-arg constructor, an abstract class, a constructor that throws)
            // becomes null, and every call makes a fresh instance.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "newInstance failed: " + clazz.getName() + ", " + e);
            return null;
        }
    }

    /**
     * 调用 target 的公开方法（静态方法也可以通过实例调用）。
     * 方法不存在或不可访问时返回 null；方法没有返回值时返回 Boolean.TRUE，表示调用成功；
     * 方法自身抛出的异常以 RuntimeException 抛给调用者。
     */
    public static Object invoke(Object target, String methodName, Object[] args, Class<?>[] types) {
        if (target == null || methodName == null) {
            return null;
        }
        Method method;
        try {
            // getMethod sees only public methods, inherited ones included, and types must equal
            // the declared parameter types exactly, so passing a subclass type does not match a
            // JSONObject parameter.
            method = target.getClass().getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "method not found: " + target.getClass().getName() + "." + methodName);
            return null;
        }
        try {
            Object result = method.invoke(target, args);
            // Method.invoke returns null for a void method, so Boolean.TRUE keeps success apart
            // from the null that means not found; a non-void method that returns null still looks
            // like a failure to callers.
            if (result == null && method.getReturnType() == void.class) {
                return Boolean.TRUE;
            }
            return result;
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "method not accessible: " + methodName);
            return null;
        } catch (InvocationTargetException e) {
            // Unwraps the plugin's own exception so callers see its real type; checked exceptions
            // are rewrapped in a RuntimeException that keeps the message.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause.getMessage(), cause);
        }
    }
}
