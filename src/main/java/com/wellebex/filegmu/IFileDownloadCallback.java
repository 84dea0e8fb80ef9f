/*
 * Receives FileUtiles download events; FileUtiles posts every call to the main thread.
 */
package com.wellebex.filegmu;

/**
 * 文件下载回调：进度、完成（isOpen 为是否打开预览）、失败
 */
public interface IFileDownloadCallback {
	void onDownloadProcess(int currentSize, int totalSize, boolean isComplete);

	void onDownloadFinish(boolean isOpen, String code, String savePath);

	void onDownloadFail(String errorCode, String message);
}
