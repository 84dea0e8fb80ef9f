/*
 * Upload events for each task, keyed by taskId: byte progress against the total, then response
 * headers, then the final status and body.
 */
package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * Progress, response headers and end of a file upload.
 */
public interface IUploadCallback {
	void onProgressUpdate(String taskId, long upSize, long total);

	void onHeaderReceived(String taskId, JSONObject header);

	void onFinish(String taskId, int statusCode, String result);
}
