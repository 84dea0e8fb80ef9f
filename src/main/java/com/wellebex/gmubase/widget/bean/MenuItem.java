/*
 * Plain data holder for one menu entry with three independent string fields, each read and written
 * through its own getter and setter, with no checks or defaults.
 */
package com.wellebex.gmubase.widget.bean;

/**
 * 菜单项：图标名、标题与点击打开的 action
 */
public class MenuItem {
    private String icon;
    private String title;
    private String action;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
