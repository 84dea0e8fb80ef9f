/*
 * The bridge is set up with init and register, both taking untyped parameters. isRegistered checks
 * an action before use, and execute runs it with JSON parameters and a keepAlive flag. The answer
 * comes back through IGMUGlobalJSCallback.
 */
package com.wellebex.gmubase.Interface;

import android.content.Context;

import org.json.JSONObject;

/**
 * Global JS bridge of a JS-core module: actions registered there can be run from native code
 * without a page.
 */
public interface IGMUGlobalJSBridge {
	void init(Context context, Object param);

	void register(Context context, Object param);

	boolean isRegistered(String action);

	void execute(String action, JSONObject params, boolean keepAlive, IGMUGlobalJSCallback callback);
}
