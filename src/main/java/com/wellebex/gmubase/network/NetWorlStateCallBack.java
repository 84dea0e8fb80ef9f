package com.wellebex.gmubase.network;

/**
 * Told the network type name when the network connects or disconnects.
 */
public interface NetWorlStateCallBack {
	void onConnect(String type);

	void onDisConnect(String type);
}
