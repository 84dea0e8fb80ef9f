/*
 * Application subclass that keeps one registered object per runtime class; onCreate adds nothing
 * to the superclass.
 */
package com.wellebex.hybrid.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 *	重写了Application，方便将单例添加进去
 */
public class SingletonManagerApplication extends Application {

    /**
     * 全局是否需要重启APP
     */
    public static boolean isNeedRestartAPPNow = true;

	// Singletons 集合
    private Map<Class,Object> singletons = new HashMap<Class,Object>();


	@Override
	public void onCreate() {
		super.onCreate();
		
	}



	/**
     * 添加单例到单例集合
     *
     * @param singleton
     */
    public void addSingleton(Object singleton) {

        if (singleton != null) {
            // Keyed by the concrete runtime class, so a second object of that class replaces the
            // first; null is ignored.
            singletons.put(singleton.getClass(), singleton);
        }
    }


}
