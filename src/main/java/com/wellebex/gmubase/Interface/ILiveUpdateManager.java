/*
 * Starts a version check for an Activity; the outcome goes to the callback set beforehand.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.update.ILiveUpdateCallback;

/**
 * App (apk) update service.
 */
public interface ILiveUpdateManager {
	void checkLiveUpdateVersion(Activity activity);

	void setLiveUpdateCallback(ILiveUpdateCallback liveUpdateCallback);
}
