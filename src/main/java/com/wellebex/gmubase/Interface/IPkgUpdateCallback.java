/*
 * Both methods receive a JSONArray of packs, split by outcome.
 */
package com.wellebex.gmubase.Interface;

import org.json.JSONArray;

/**
 * Result of a pack check or update: the packs that succeeded or failed.
 */
public interface IPkgUpdateCallback {
	void onPkgSuccess(JSONArray jsonArray);

	void onPkgFailure(JSONArray jsonArray);
}
