/*
 * Single back-press notice for a hosted web page.
 */
package com.wellebex.gmubase.Interface;

/**
 * Host callback of web pages: told when the back button is pressed.
 */
public interface IWebGMUCallback {
	void onBack();
}
