/*
 * Holds the content a share target sends (title, link, description, image, type) plus the target's
 * own display name and icon. Callers fill the content through setParams before a subclass acts on
 * it. Two widgets are equal when they are the same class with the same name, so sets and lists
 * treat same-named widgets of one class as duplicates.
 */
package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class AbstractShareWidget {
	/**
	 * 标题（title）
	 */
	protected String mTitle;
	/**
	 * URL
	 */
	protected String mUrl;
	/**
	 * 描述（desc）
	 */
	protected String mDesc;
	/**
	 * 图标
	 */
	protected Bitmap mBitmap;

	/**
	 * 图标显示
	 */
	protected int mWidgetIcon;
	/**
	 * 图标Name
	 */
	protected String mWidgetName;
	protected String mAppKey;
	/**
	 * Context
	 */
	protected Context mContext;
	/**
	 * 类型
	 */
	protected String mType;

	public void setParams(Context context, String title, String url,
			String desc, Bitmap bitmap) {
		// Defaults the share type to "webpage" when none is given.
		setParams(context, title, url, desc, bitmap, "webpage");
	}

	/**
	 * 参数配置
	 * 
	 * @param context
	 *            context
	 * @param title
	 *            标题（title）
	 * @param url
	 *            url
	 * @param desc
	 *            描述（desc）
	 * @param bitmap
	 *            图标
	 * @param sharetype
	 *            分享类型（type）
	 */
	public void setParams(Context context, String title, String url,
			String desc, Bitmap bitmap, String sharetype) {
		this.mContext = context;
		this.mTitle = title;
		this.mUrl = url;
		this.mDesc = desc;
		this.mBitmap = bitmap;
		this.mType = sharetype;
	}

	/**
	 * 
	 * @return icon name
	 */
	public String getName() {
		return mWidgetName;
	}

	public int getIcon() {
		return mWidgetIcon;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o == null || getClass() != o.getClass())
			result = false;
		else
			result = getName().equals(((AbstractShareWidget) o).getName());
		return result;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if mWidgetName was never set, as equals does through
		// getName().equals.
		return getName().hashCode();
	}

}
