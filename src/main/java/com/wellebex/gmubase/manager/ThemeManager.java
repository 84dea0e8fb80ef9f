/*
 * Keeps the registered theme names and the active theme as a lazily created singleton. The
 * constructor restores the theme list from a JSON preference, and the active theme from
 * HybridCore's in-memory config, then its persistent config, then "default". registTheme appends
 * names and re-saves the whole list. switchTheme accepts only registered names, writes the choice
 * to both config stores and sends a local "SwitchTheme" broadcast. The path methods turn the
 * active theme into a directory under AppConfig.QII_LOCAL_PATH, and the default theme uses that
 * root directly.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题管理.
 */
public class ThemeManager {

    /** 单例管理类. */
    private static ThemeManager mInstance = null;
   
    /** 当前主题键值. */
    private String currentTheme;
    
    /** 主题列表. */
    private ArrayList<String> themeList;
    
    /** Gson解析格式. */
    private Gson gson = null;

    /** 当前主题Key. */
    private final String CURRENT_THEME = "current_theme";

    /** 主题列表Key. */
    private final String THEME_LIST = "themelist";

    /** 初始化主题相关信息. */
    public ThemeManager() {
    	currentTheme = "default";
		themeList = new ArrayList<String>();
        gson = new Gson();
    	String themeListJson = SharedPreferencesManager.getStringPreferenceSaveValue(THEME_LIST);
    	Type type = new TypeToken<List<String>>() {}.getType();
		// Gson returns null for a null or empty JSON string, which is why the null check follows.
		themeList = gson.fromJson (themeListJson, type);
		if (themeList == null) {
			themeList = new ArrayList<String>();
		}
        // The in-memory value is read first, so a theme set by switchTheme during this process
        // wins over the persisted one.
        currentTheme = HybridCore.getInstance().readMemoryConfig(CURRENT_THEME);
        if (TextUtils.isEmpty(currentTheme)) {
        	currentTheme = HybridCore.getInstance().readConfig(CURRENT_THEME);
        	if (TextUtils.isEmpty(currentTheme)) {
        		currentTheme = "default";
        	}
        }
        LogUtils.d("HSLight", "currentTheme =" + currentTheme);
    }

    /**
     * 使用单例设计模式初始化.
     *
     * @return the instance
     */
    public synchronized static ThemeManager getInstance() {
        // The method is synchronized so that concurrent first calls create only one instance.
        if (null == mInstance) {
            return mInstance = new ThemeManager();
        } else {
            return mInstance;
        }
    }
    
    /**
     * 注册主题.
     *
     * @param theme the theme
     */
    public void registTheme(String theme) {
        // Empty names and names already listed are ignored. The first registration of any theme
        // also adds "default", so it can be switched back to afterwards.
        if(!TextUtils.isEmpty(theme) && themeList != null &&  !themeList.contains(theme)) {
            themeList.add(theme);
            if(!themeList.contains("default")) {
            	themeList.add("default");
            }
            String themeListJson = gson.toJson(themeList);
            SharedPreferencesManager.setPreferenceValue(THEME_LIST, themeListJson);
        }
    }
    
    /**
     * 获取当前主题.
     *
     * @return the current theme
     */
    public String getCurrentTheme() {
        return currentTheme;
    }
    
    /**
     * 切换主题.
     *
     * @param theme the theme
     * @return true, if successful
     */
    public boolean switchTheme(String theme) {
        boolean res = false;
        if (!TextUtils.isEmpty(theme)) {
        	// A name that is not in the list is rejected; before any registration the list is
        	// empty, so even "default" returns false.
        	if (themeList != null && !themeList.contains(theme)) {
        		LogUtils.d("HSLight", "需要切换的主题未注册");
        		return false;
        	}
           // The comparison ignores case, so switching to "Dark" while "dark" is active changes
           // nothing and returns false; true means the theme actually changed.
           if(!theme.equalsIgnoreCase(currentTheme)) {
               currentTheme = theme;
               HybridCore.getInstance().writeConfig(CURRENT_THEME, currentTheme);//存到除非清数据，否则永远存在的地方
               HybridCore.getInstance().writeMemoryConfig(CURRENT_THEME, currentTheme);//存到在内存
               Intent intent = new Intent("SwitchTheme");
               intent.putExtra("currentTheme", currentTheme);
               // Receivers registered with LocalBroadcastManager for the "SwitchTheme" action get
               // the new name in the "currentTheme" extra.
               LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
			   res = true;
            }
        }
        
        return res;
    }

    /**
     * 获取当前主题目录路径.
     * @return
     */
    public String getCurrentThemePath() {
        String res;
        if(currentTheme.equalsIgnoreCase("default")) {
            res = AppConfig.QII_LOCAL_PATH;
        } else {
            // For example, the theme "dark" gives QII_LOCAL_PATH followed by "res", separator,
            // "dark", separator, appended directly to the root path.
            res = AppConfig.QII_LOCAL_PATH + "res" + File.separator + currentTheme + File.separator;
        }
        return res;
    }
    
    /**
     * 获取当前主题目录路径+文件名.
     * @return
     */
    public String getCurrentThemePathWithFileName(String fileName) {
        String res;
        res = getCurrentThemePath() + fileName;
        // If the themed file does not exist, the copy in the root directory is used; that fallback
        // path is returned without checking that it exists.
        if(!GmuUtils.fileIsExists(res)) {
            res = AppConfig.QII_LOCAL_PATH +  fileName;
        }
        return res;
    }
}
