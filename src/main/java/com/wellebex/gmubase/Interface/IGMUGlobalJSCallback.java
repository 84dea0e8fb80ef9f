/*
 * Single callback that receives an executed action's JSON result.
 */
package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * Result of an action run through the global JS bridge.
 */
public interface IGMUGlobalJSCallback {
	void onResult(JSONObject json);
}
