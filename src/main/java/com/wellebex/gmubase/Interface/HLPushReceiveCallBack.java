/*
 * Both methods get the same action name and Bundle of extras, so a single handler can serve both
 * arrival and tap.
 */
package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/**
 * Receives push messages from the registered push manager: onResult for an arriving message,
 * onAction when the user taps a notification.
 */
public interface HLPushReceiveCallBack {
	void onResult(String action, Bundle bundle);

	void onAction(String action, Bundle bundle);
}
