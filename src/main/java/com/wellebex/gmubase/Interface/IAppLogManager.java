/*
 * Single entry point with no return value or callback; it works only through its side effects.
 */
package com.wellebex.gmubase.Interface;

/**
 * App log upload service: asks the log gateway for pending log tasks and uploads their files.
 */
public interface IAppLogManager {
	void getLogTaskId();
}
