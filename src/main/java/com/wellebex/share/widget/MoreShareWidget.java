/*
 * Opens the system share chooser for content set through setParams, branching on mType. A "file"
 * type shares the local file at mUrl through SystemShare, using the current activity from
 * HybridCore. Any other type builds an ACTION_SEND intent itself: "image" attaches mBitmap as a
 * stream, and every non-file type joins title, description and link as text. The image branch
 * first writes the bitmap to one fixed file in external storage, so each image share overwrites
 * the previous one.
 */
package com.wellebex.share.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.utils.BitmapUtils;
import com.wellebex.share.utils.MessageUtils;

import java.io.File;

import org.json.JSONObject;

public class MoreShareWidget extends AbstractShareWidget implements IShareWidget {
	private static final String TAG = MoreShareWidget.class.getSimpleName();
	
	public MoreShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}
	
	public MoreShareWidget(String widgetName, int resId) {
		this.mWidgetName = widgetName;
		this.mWidgetIcon = resId;
	}
	/**
	 * The path is static and fixed, so image shares from any instance all write to this same file.
	 */
	private static final String MORE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_more_share.png";
	private SystemShare mSystemShare;

	@Override
	public void init(Context mContext, JSONObject appIdConfig) {
		
	}

	@Override
	public void share() {
		if("file".equals(mType)){
			// Links beginning with "http" are refused with a toast, because only local files can
			// go through SystemShare.
			if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")) {
				if (null != HybridCore.getInstance()) {
					MessageUtils.showToast(HybridCore.getInstance().getContext(), "打开系统分享有误，原因:"+ "暂不支持远程地址的文件");
				}
			} else {
				File file = new File(mUrl);
				mSystemShare = new SystemShare.Builder(HybridCore
						.getInstance().getCurrentActivity())
						.setShareFileUri(
								ShareFileUtils.getFileUri(
										HybridCore.getInstance()
												.getCurrentActivity(), file))
						.setTitle("分享到").build();
				mSystemShare.shareBySystem();
			}
		} else {
			Intent share = new Intent();
			share.setAction("android.intent.action.SEND");
			// 分享类型根据业务封装的type字段判断
			if ("image".equals(mType)) {
				BitmapUtils.saveBitmapToFile(mBitmap, MORE_IMAGE_PATH);
				share.setType("image/*");
				Uri imgUrl = ShareFileUtils.getFileUri(mContext, new File(MORE_IMAGE_PATH));
				share.putExtra(Intent.EXTRA_STREAM, imgUrl);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				share.setType("text/plain");
			}
			if (!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mDesc)
					|| !TextUtils.isEmpty(mUrl)) {
				String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
				String desc = TextUtils.isEmpty(mDesc) ? "" : mDesc;
				String url = TextUtils.isEmpty(mUrl) ? "" : mUrl;
				// Empty parts become empty strings, so a share with only a URL sends two newlines
				// followed by the URL.
				String shareContent = title + "\n" + desc + "\n" + url;
				share.putExtra(Intent.EXTRA_TEXT, shareContent);
			} 
			mContext.startActivity(share);
		}
	}

	@Override
	public void setShareCallBack(IShareCallBack mShareCallBack) {
		
	}

}
