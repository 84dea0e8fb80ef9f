/*
 * Callbacks for the two buttons of a permission tip overlay.
 */
package com.wellebex.gmubase.widget.privacy;

/**
 * Buttons of the permission tip overlay.
 */
public interface IOverlayPermissionCallBack {
    void onQuit();

    void onNext();
}
