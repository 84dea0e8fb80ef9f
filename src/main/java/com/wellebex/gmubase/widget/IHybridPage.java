/*
 * Contract between the framework and a page, activity or fragment alike. A page exposes its host
 * activity and id, flags for caching, preloading and whether it is a page, close and
 * prepareToClose for teardown, onMessage for key/value messages that return a reply, outputParams
 * as a string map, callbacks for the five title bar buttons, page refresh and a tab bar callback.
 */
package com.wellebex.gmubase.widget;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Map;

/**
 * A page of the framework (activity or fragment) as the page manager and GmuManager see it:
 * identity, cache/preload state, closing, messages and the title bar buttons.
 */
public interface IHybridPage {
    FragmentActivity getActivity();

    boolean isCached();

    void setCached(boolean isCached);

    boolean isPreLoad();

    void setPreLoad(boolean isPreLoad);

    boolean isEnableAnimation();

    String getPageId();

    void setPageId(String pageId);

    void close();

    void prepareToClose();

    boolean isPage();

    void setIsPage(boolean isPage);

    Object onMessage(String key, Object value);

    Map<String, String> outputParams();

    void onBackButtonClicked(View v);

    void onLeft1ButtonClicked(View v);

    void onLeft2ButtonClicked(View v);

    void onRight1ButtonClicked(View v);

    void onRight2ButtonClicked(View v);

    void refreshPage();

    void setTabBarCallback(FragmentGroup.ITabBarCallback callback);
}
