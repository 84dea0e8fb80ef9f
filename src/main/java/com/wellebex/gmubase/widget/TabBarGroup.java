/*
 * A tab bar built on FragmentGroup that remembers the fragment of the last checked tab and selects
 * tabs by index, with optional enter and exit animations.
 */
package com.wellebex.gmubase.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class TabBarGroup extends FragmentGroup {

	/**
	 * Stays null until a checked tab has a fragment spec; checking a tab without one keeps the
	 * previous fragment.
	 */
	private Fragment currentFragment = null;
	
	public TabBarGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TabBarGroup(Context context) {
		super(context);
	}

	@Override
	public void onCreateFragment(Bundle arguments, Object userToken) {
		
	}

	@Override
	protected void onCheckedChanged(View lastView, View currentView) {
		super.onCheckedChanged(lastView, currentView);

		FragmentSpec fragmentSpec = getSpec(currentView);
		if(fragmentSpec != null){
			currentFragment = fragmentSpec.getFragment();
		}
	}

	public void onThemeChanged(Context context, String theme) {
		
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	public int getStackSize(){
		return 0;
	}

	/**
	 * Out-of-range positions are ignored. Selection is made by simulating a click, so the same
	 * listeners run as for a user tap; for a FrameLayout tab the click goes to its first child, or
	 * to the frame itself if it has none.
	 */
	public void setChecked(int position){
		if(position < getChildCount()  && position > -1){
			View view = getRadioButtonAt(position);
			if(view instanceof FrameLayout){
				FrameLayout p = null;
				p = (FrameLayout)view;
				if(p.getChildAt(0) != null){
					p.getChildAt(0).performClick();
				}
				else{
					p.performClick();
				}
			}
			else{
				view.performClick();
			}
		}
	}

	public void switchTab(int index,int animIn,int animOut) {
		// The animation ids are set before setChecked, so they are already in place when the click
		// changes the tab.
		mAnimIn = animIn;
		mAnimOut = animOut;
		setChecked(index);

	}


	@Override
	public void setBackgroundColor(int color) {
		if(color != Integer.MIN_VALUE) {   //颜色为Integer.MIN_VALUE时不设置背景色
			super.setBackgroundColor(color);
		}
	}

	@Override
	public void onBackPressed(Object sender) {
		super.onBackPressed(sender);
	}

	@Override
	public void setBackground(Drawable drawable) {
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackground(drawable);
		} else {
			super.setBackgroundDrawable(drawable);
		}
	}
}
