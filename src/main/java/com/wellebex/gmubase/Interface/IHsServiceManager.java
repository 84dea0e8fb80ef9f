/*
 * Maps a url key to a service URL; an application context is required.
 */
package com.wellebex.gmubase.Interface;

import android.content.Context;

/**
 * Looks up service URLs by key.
 */
public interface IHsServiceManager {
	String getUrl(String urlKey, Context appContext);
}
