/*
 * Share target that copies text to the system clipboard and shows a confirmation toast. share
 * copies the link, or the title when the link is empty. setParams must be called first so that
 * mContext and the text are set; init and setShareCallBack do nothing, so no result is reported.
 */
package com.wellebex.share.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.wellebex.gmubase.R;
import com.wellebex.share.utils.MessageUtils;

import org.json.JSONObject;

public class CopyShareWidget extends AbstractShareWidget implements IShareWidget {
	private static final String TAG = CopyShareWidget.class.getSimpleName();
	public CopyShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}
	
	public CopyShareWidget(String widgetName, int resId) {
		this.mWidgetName = widgetName;
		this.mWidgetIcon = resId;
	}
	@Override
	public void init(Context mContext, JSONObject appIdConfig) {
		
	}

	@Override
	public void share() {
		// When both URL and title are empty, nothing is copied and no toast appears.
		if (!TextUtils.isEmpty(mUrl)) {
			this.copyToDataClipboard(mContext, mUrl);
		} else if (!TextUtils.isEmpty(mTitle)) {
			this.copyToDataClipboard(mContext, mTitle);
		}
	}

	@Override
	public void setShareCallBack(IShareCallBack mShareCallBack) {
		
	}
	
	/**
	 * 复制文本到剪切板
	 * @param url
	 */
	private void copyToDataClipboard(Context context,String url) {
		// API 11 and later use android.content.ClipboardManager with a labelled ClipData; older
		// releases fall back to the text-only android.text.ClipboardManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 新版本拷贝
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setPrimaryClip(ClipData.newPlainText("copy",
						url));
				MessageUtils.showToast(mContext, mContext.getString(R.string.hlgb_copied));
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(url);
				MessageUtils.showToast(mContext, mContext.getString(R.string.hlgb_copied));
			}
		}
	}
}
