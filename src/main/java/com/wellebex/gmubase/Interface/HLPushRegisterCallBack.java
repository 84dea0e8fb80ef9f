/*
 * Single callback that carries the device's push registration id string.
 */
package com.wellebex.gmubase.Interface;

/**
 * Told the registration id once the push manager has registered the device.
 */
public interface HLPushRegisterCallBack {
	void onResult(String regId);
}
