/*
 * App-wide foreground and background changes, one method for each direction.
 */
package com.wellebex.gmubase.Interface;

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
public interface IAPPStateListener {
	void onEnterForeground();

	void onAPPEnterBackground();
}
