/*
 * Gets the entered text and returns a String result.
 */
package com.wellebex.gmubase.Interface;

/**
 * Called when the search header's button is clicked with the entered text.
 */
public interface ISearchHeaderCallBack {
	String searchOnClick(String text);
}
