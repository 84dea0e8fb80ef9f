package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A GMU template that runs an action instead of opening a page.
 */
public interface IGMUAction {
	void execute(Context context, JSONObject params, Bundle extra);
}
