/*
 * Reports whether a Context should be treated as unusable: null counts as finished, an Activity
 * counts as finished while it is finishing, and any other non-null Context counts as alive.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Activity前置工具类
 * 
 *
 */
public class ActivityUtils {
    /**
     * 
     * Activity是否已经Finished
     * @param activity
     * @return
     */
    public static boolean isActivityFinished(Context activity){
        boolean ret = true;
        if(activity != null){
            ret = false;
            if(activity instanceof Activity){
                Activity actTemp = (Activity)activity;
                if(actTemp != null && actTemp.isFinishing()){
                    ret = true;
                }
            }
        }
        return ret;
    }

}
