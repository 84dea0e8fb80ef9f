/*
 * Declares the offline package operations: applying a full or streamed pack from a URL, preview
 * packs with a Handler and extra inputs, checks that return booleans, and unzipping. Operations on
 * a list of pack names report through IPkgUpdateCallback with success and failure arrays. A
 * longer-lived IOfflinePackUpdateCallback can be set on its own, and getUpdateFinishedWidget
 * returns a map of strings.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.wellebex.update.IOfflinePackUpdateCallback;

import java.util.List;
import java.util.Map;

/**
 * Offline package service: H5 packs, full app pack and gmu config packs.
 */
public interface IOfflineUpdateManager {
	void applyFullPack(String url);

	void applyStreamPack(String url, String version, String h5AppId);

	void applyStreamPack4PreView(String url, String version, String h5AppId, Handler handler, String type, String inputParams);

	boolean checkLocalConfigUpdate();

	boolean checkOfflinePack();

	boolean checkOfflinePack(String[] appList);

	void checkPkgUpdate(Context context, List<String> packList, IPkgUpdateCallback pkgUpdateCallback);

	void configPackUpdate(Activity activity);

	void doPkgUpdate(Context context, List<String> packList, IPkgUpdateCallback pkgUpdateCallback);

	void fullPackUpdate(Context context);

	Map<String, String> getUpdateFinishedWidget();

	void setOfflinePackUpdateCallback(IOfflinePackUpdateCallback callback);

	void syncPackUpdate(Activity activity, String virtualDomain);

	boolean unzip();

	void unzipStream();
}
