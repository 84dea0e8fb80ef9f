/*
 * Builds the splash view by inflating the layout that ResUtil finds as hlgb_common_splash into a
 * vertical LinearLayout that fills its parent. CommonSplashActivity sets it as its content view
 * and then finds the splash views inside it by id.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * 
 * 类描述：启动界面视图
 *
 */
public class CommonSplashLayout extends LinearLayout {

	/***
	 * 构造函数
	 * @param context
	 */
	public CommonSplashLayout(final Context context) {
		this(context, null);
	}

	/***
     * 构造函数
     * @param context
	 * @param attrs
     */
	public CommonSplashLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		android.view.LayoutInflater.from(context).inflate(ResUtil.getLayout(context,"hlgb_common_splash"), this);
	}
}
