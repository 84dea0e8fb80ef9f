/*
 * Receives a Bundle when a permission request succeeds or fails.
 */
package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * Result of a run-time permission request.
 */
public interface PermissionCallBack {

    void onSucessed(Bundle data);

    void onFailed(Bundle data);
}
