/*
 * Single callback that a menu item uses to close the menu holding it.
 */
package com.wellebex.gmubase.widget;

/**
 * Lets a menu item close the popup menu it belongs to.
 */
public interface IMenuCallback {
    void hide();
}
