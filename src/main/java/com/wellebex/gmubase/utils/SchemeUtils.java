/*
 * Collects scheme launch listeners in one static list shared by the lazily created singleton.
 * addCallBack creates the list and adds listeners under the instance lock. getmCallBackList hands
 * out that list for dispatch.
 */
package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners for scheme (deep link) launches. The list stays null until the first listener is
 * added, and scheme launches are held back until then.
 */
public class SchemeUtils {

    private static SchemeUtils instance;
    private static List<ISchemeCallBack> mCallBackList;

    private SchemeUtils() {
    }

    public static synchronized SchemeUtils getInstance() {
        if (instance == null) {
            instance = new SchemeUtils();
        }
        return instance;
    }

    /** Adds the listener once; adding the same listener again has no effect. */
    public synchronized void addCallBack(ISchemeCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<ISchemeCallBack>();
        }
        // Duplicates are found with equals through contains.
        if (!mCallBackList.contains(callBack)) {
            mCallBackList.add(callBack);
        }
    }

    /**
     * Returns the live list, not a copy, without locking. It is null until the first addCallBack.
     */
    public static List<ISchemeCallBack> getmCallBackList() {
        return mCallBackList;
    }
}
