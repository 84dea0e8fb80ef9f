package com.wellebex.gmubase.network;

import org.json.JSONObject;

/**
 * Result of a gateway request: the gateway's JSON answer, or {"err_no":..., "err_info":...} on failure.
 */
public interface LightRequestCallback {
	void onResult(JSONObject result);
}
