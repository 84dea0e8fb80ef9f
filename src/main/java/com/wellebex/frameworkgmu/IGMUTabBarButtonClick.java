/*
 * A single callback whose index identifies the tab that was tapped.
 */
package com.wellebex.frameworkgmu;

/**
 * 底部Tab按钮点击监听，按页面id注册到GMUActivity（setTabBarClickListener），点击当前页所在Tab时回调
 */
public interface IGMUTabBarButtonClick {
    void onTabBarClick(int index);
}
