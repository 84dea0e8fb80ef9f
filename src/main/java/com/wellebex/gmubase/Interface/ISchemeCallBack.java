/*
 * Single callback with the opening URL and any extras as JSON.
 */
package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * Told the URL (and extras) the app was opened with through its URL scheme.
 */
public interface ISchemeCallBack {
	void onResult(String url, JSONObject extras);
}
