/*
 * Builds a tab bar button from an image above a single-line, 12 dip, centred label, and animates
 * the image with one of two animation groups held in mAnimations. performAnimation() alternates
 * between the groups on each call. performAnimation(boolean) selects group 0 for open and group 1
 * for closed, and does nothing when that group is already current. Each run wraps the chosen
 * group's animations in a new AnimationSet that keeps its end state.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.ResUtil;

import java.util.HashMap;

/**
 * TabBar Button
 */
public class JuttingTabBarButton extends RelativeLayout {

	private ImageView mImage;
	private TextView mText;
	private Animation[][] mAnimations;
	/**
	 * The group last played, compared by reference with the two entries of mAnimations to decide
	 * what plays next; removeButtonAnimation leaves it unchanged.
	 */
	private Animation[] mCurrentAnim;
	
	//不同按钮所对应的动画
	private HashMap<Integer, Animation[][]> mButtonAnimations =
			new HashMap<Integer, Animation[][]>();

	public JuttingTabBarButton(Context context) {
		this(context, null);
	}

    public JuttingTabBarButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setId(ResUtil.generateId());
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImage.setId(ResUtil.generateId());
		mText = new TextView(context);
		mText.setId(ResUtil.generateId());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(mText, lp);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The image fills whatever height remains above the label, which is why the label's
		// generated id is needed.
		lp.addRule(RelativeLayout.ABOVE, mText.getId());
		this.addView(mImage, lp);

		mText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mText.setEllipsize(TextUtils.TruncateAt.END);
		mText.setSingleLine(true);
		mText.setPadding(0, 0, 0, 0);
	}

	public void setImageDrawable(Drawable drawable) {
		if (mImage != null) {
			// Updates are dropped, not deferred, while the child is hidden or gone.
			if (mImage.getVisibility() == VISIBLE) {
				mImage.setImageDrawable(drawable);
			}
		}
	}

	public void setText(String text) {
		if (mText != null) {
			if (mText.getVisibility() == View.VISIBLE) {
				mText.setText(text);
			}
		}
	}

	public ImageView getImage() {
		return mImage;
	}

	public TextView getText() {
		return mText;
	}
	
	public void setButtonAnimation(Animation[][] animations){
		this.mAnimations = animations;
	}
	
	public Animation[][] getButtonAnimation(){
		return mAnimations;
	}
	
	public void removeButtonAnimation(){
		mAnimations = null;
	}
	
	public void performAnimation() {
		// Needs at least two groups; with null or a shorter array nothing plays.
		if (mAnimations != null && mAnimations.length > 1) {
			if (mAnimations[0] == mCurrentAnim) {
				mCurrentAnim = mAnimations[1];
			} else if (mAnimations[1] == mCurrentAnim) {
				mCurrentAnim = mAnimations[0];
			} else {
				// When neither group is current, for example on the first call or after new
				// animations are set, the toggle starts from group 0.
				mCurrentAnim = mAnimations[0];
			}
			if (mCurrentAnim != null) {
				int size = mCurrentAnim.length;
				// false lets each child animation keep its own interpolator; fill-after leaves the
				// image in its final animated state.
				AnimationSet set = new AnimationSet(false);
				set.setRepeatMode(0);
				set.setFillAfter(true);
				for (int i = 0; i < size; i++) {
					set.addAnimation(mCurrentAnim[i]);
				}
				if(set.getAnimations()!=null){
					// An empty group builds an empty set, which is not started.
					if (set.getAnimations().size() != 0) {
						mImage.setAnimation(set);
						mImage.startAnimation(set);
					}
				}
				
			}
		}
	}


	public void performAnimation(boolean isOpen) {
		if (mAnimations != null && mAnimations.length > 1) {
			if (isOpen) {
				if (mAnimations[0] == mCurrentAnim) {
					// Asking for the state already shown plays nothing, so repeated open or close
					// calls do not restart the animation.
					return;
				} else {
					mCurrentAnim = mAnimations[0];
				}
			} else {
				if (mAnimations[1] == mCurrentAnim) {
					return;
				} else {
					mCurrentAnim = mAnimations[1];
				}
			}

			if (mCurrentAnim != null) {
				int size = mCurrentAnim.length;
				AnimationSet set = new AnimationSet(false);
				set.setRepeatMode(0);
				set.setFillAfter(true);
				for (int i = 0; i < size; i++) {
					set.addAnimation(mCurrentAnim[i]);
				}
				if(set.getAnimations()!=null){
					if (set.getAnimations().size() != 0) {
						mImage.setAnimation(set);
						mImage.startAnimation(set);
					}
				}
			}
		}
	}
}
