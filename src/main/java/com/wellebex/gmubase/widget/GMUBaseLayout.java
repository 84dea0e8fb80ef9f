/*
 * Builds a full-size RelativeLayout with two LinearLayout children that have generated ids. The
 * content area stretches from the top down to the footer, and the footer is a vertical,
 * transparent strip pinned to the bottom at its own content height. A flag can stop touch events
 * from reaching any child, and the host can attach an Activity reference.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.utils.ResUtil;

public class GMUBaseLayout extends RelativeLayout {
	
	protected final LinearLayout mContent;
	protected final LinearLayout mFooter;
	protected Activity mActivity;
	/**
	 * Defaults to true, so children receive touches until setContentTouchAble(false) is called.
	 */
	private boolean mTouchAble=true;
    
	
	public final LinearLayout getContent() {
		return mContent;
	}

	public final LinearLayout getFooter() {
		return mFooter;
	}
	
	protected GMUBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		
		mContent = new LinearLayout(context);
		// Generated ids are needed because the content's ABOVE rule refers to the footer by id.
		mContent.setId(ResUtil.generateId());
		mFooter = new LinearLayout(context);
		mFooter.setId(ResUtil.generateId());

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, mFooter.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mContent.setLayoutParams(lp);

		mFooter.setBackgroundColor(0x00000000);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mFooter.setLayoutParams(lp);
		mFooter.setOrientation(LinearLayout.VERTICAL);
		
		addView(mContent);
		addView(mFooter);
	}

	public GMUBaseLayout(Context context) {
		this(context, null);
	}
	
	/**
	 * 设置包含此layout的activity。
	 * @param activity
	 */
	public void setActivity(Activity activity){
		mActivity=activity;
	}
	
	public void hideFooter() {
		getFooter().setVisibility(View.GONE);
	}
	
	/**
	 * 设置是否响应点击事件，false时，子view不响应点击事件。
	 * @param touchable
	 */
	public void setContentTouchAble(boolean touchable){
		mTouchAble=touchable;
	}
	
	/**
	 * 获取是否响应点击事件，false时，子view不响应点击事件。
	 */
	public boolean getContentTouchAble(){
		return mTouchAble;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When touch is disabled the event is reported as consumed without being dispatched, so no
		// child view, in the content or the footer, receives it.
		if (mTouchAble)
			return super.dispatchTouchEvent(ev);
		else
			return true;
	}
	
}
