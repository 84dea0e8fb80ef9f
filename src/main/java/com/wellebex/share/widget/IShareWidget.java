/*
 * Contract for one share channel: configure it with init and setParams, register a callback, then
 * call share; getName and getIcon describe the channel.
 */
package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 分享渠道接口，实现类需提供 (String name, int iconRes) 构造方法（ShareManager 反射创建）
 */
public interface IShareWidget {
	void init(Context context, JSONObject appConfig);

	void share();

	void setShareCallBack(IShareCallBack shareCallBack);

	String getName();

	int getIcon();

	void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String sharetype);
}
