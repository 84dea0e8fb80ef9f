/*
 * Reports the outcome of one share attempt as success or failure.
 */
package com.wellebex.share.widget;

/**
 * 分享结果回调
 */
public interface IShareCallBack {
	void shareSuccess();

	void shareFailed();
}
