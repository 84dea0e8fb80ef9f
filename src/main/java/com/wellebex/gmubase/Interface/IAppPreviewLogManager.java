/*
 * Provides an empty saveLog for subclasses that record a log entry.
 */
package com.wellebex.gmubase.Interface;

public abstract class IAppPreviewLogManager {

	public void saveLog(String level, String message, String origin, String createTime){

	}
}
