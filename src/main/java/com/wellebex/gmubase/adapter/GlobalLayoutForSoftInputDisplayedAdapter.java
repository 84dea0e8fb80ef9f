/*
 * Runs on every layout pass of a page's base layout and detects the soft keyboard from changes in
 * the window's visible frame. It can report the keyboard height to an optional listener, bring the
 * focused input into view, and restore the layout once the keyboard hides. A focused WebView gets
 * its base layout height cut to the visible height. Other views follow the window's soft-input
 * mode: pan mode scrolls a container, and resize mode grows the bottom margin. Fields carry the
 * last frame bottom and any scroll applied, so a later pass can undo them.
 */
package com.wellebex.gmubase.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

public class GlobalLayoutForSoftInputDisplayedAdapter implements
		ViewTreeObserver.OnGlobalLayoutListener {

    private PageBaseActivity mActivity = null;
	private FrameLayout.LayoutParams frameLayoutParams;
	/**
	 * Never changed from 0, so every scrollBy here is vertical only.
	 */
	private int mOldScrollX = 0;
	private int mOldScrollY = 0;
	private boolean mOldScrollContainer = true;
	private boolean mScrolled = false;
	private View mSoftInputAttachedWindow = null;
	/**
	 * Frame bottom from the previous pass; -1 means there is no baseline yet, so no height can be
	 * reported.
	 */
	private int mLastActivityBottom = -1;
	private int mLastActivityRight = -1;
	/**
	 * Scroll applied in pan mode, kept so it can be reversed; Integer.MIN_VALUE when none is
	 * pending.
	 */
	private int mHeightDifferece = Integer.MIN_VALUE;
	private View mViewParent = null;
	private IKeyBoardHeightChanged mKeyBoardListener;
	private int mLastKeyBoardHeight = -1;
	private int mLastOritation = -1;

	/**
	 * The base layout's params are cast to FrameLayout params here and later resized in place, so
	 * they must be of that type.
	 */
	public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity activity) {
		mActivity = activity;
		BaseLayout baseLayout = mActivity.getBaseLayout();
		frameLayoutParams = (FrameLayout.LayoutParams) baseLayout
				.getLayoutParams();
		ViewTreeObserver observer = baseLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(this);
	}

	public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
		mKeyBoardListener = listener;
	}

	private int mPreviousBottom;

	@Override
	public void onGlobalLayout() {

		if (mActivity != null) {
			WindowManager.LayoutParams attrs = mActivity.getWindow()
					.getAttributes();

			Rect rectDisplay = new Rect();
			mActivity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rectDisplay);

			Display display = mActivity.getWindow().getWindowManager()
					.getDefaultDisplay();
			Point point = new Point();
			// Below API 17 point stays 0,0, so every screen-size threshold below becomes 0.
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(point);
			}

			if (mKeyBoardListener != null) {
				// A new right edge, as after a rotation, or a portrait frame shorter than the
				// screen width, resets the baseline so the jump is not taken for a keyboard.
				if (mLastActivityRight != rectDisplay.right
						|| ((point.x < point.y) && (rectDisplay.bottom < point.x))) {
					mLastActivityBottom = rectDisplay.bottom;
					mLastKeyBoardHeight = -1;
				}

				if (mLastActivityBottom != -1) {
					// Example: on a 1920-tall screen the bottom drops from 1920 to 1100, 820
					// exceeds 480, and 820 is reported. Going back gives -820, which is clamped to
					// 0, and since 1920 is above 1536 the 0 is reported once.
					int height = mLastActivityBottom - rectDisplay.bottom;
					if (height != 0 && Math.abs(height) > point.y / 4) {
						if (height < 0) {
							height = 0;
						}

						if (height != 0 || rectDisplay.bottom > point.y * 4 / 5) {
							if (height != mLastKeyBoardHeight) {
								mKeyBoardListener.onChanged(height);
								mLastKeyBoardHeight = height;
							}
						}
					}
				}
				mLastActivityBottom = rectDisplay.bottom;
				mLastActivityRight = rectDisplay.right;
			}

			int oritation = mActivity.getWindowManager().getDefaultDisplay()
					.getRotation();
			// 屏幕方向改变后重置触摸位置
			if (mLastOritation != oritation && mLastOritation != -1) {
				mActivity.resetTouchDown();
			}

			int lastTouchY = mActivity.getLastTouchDownY();
			View v = mActivity.getCurrentFocus();
			if (v != null) {
				// If focus moved to a view of another class while the layout was adjusted for the
				// old one, the old view is kept so that adjustment can be undone for it.
				if (oldFocusView != null && !oldFocusView.getClass().getName().equals(v.getClass().getName())) {
					v = oldFocusView;
				}
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					mSoftInputAttachedWindow = v;
				}

				location = new int[2] ;

				v.getLocationOnScreen(location);
				locationY = location[1];

				if (v.getClass().getName().contains("WebView")) {
					int usableHeightNow = computeUsableHeight();
					// usableHeightPrevious starts at 0 and is refreshed by hideSoftInputWindow, so
					// a pass with an unchanged bottom does nothing.
					if (usableHeightNow != usableHeightPrevious) {
						if (frameLayoutParams != null) {
							int usableHeightSansKeyboard = mActivity
									.getBaseLayout().getHeight();
							int heightDifference = usableHeightSansKeyboard
									- usableHeightNow;
							// Example: a base layout 1800 tall with a visible bottom of 1000 gives
							// 800, above 450, so the layout is set 1000 tall. A smaller difference
							// restores -1, match parent.
							if (heightDifference > (usableHeightSansKeyboard/4)) {
								// keyboard probably just became visible
								frameLayoutParams.height = usableHeightSansKeyboard
										- heightDifference;
								oldFocusView = v;
							} else {
								// keyboard probably just became hidden
								frameLayoutParams.height = -1;
								oldFocusView = null;
							}
							mActivity.getBaseLayout().requestLayout();
							usableHeightPrevious = usableHeightNow;
						}
					}
				} else {
					if ((attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
						View viewParent = (View) v.getParent();
						if (viewParent == mActivity.getWindow().getDecorView()) {
							return;
						}
						if (viewParent != null) {
							int screenHeight = mActivity.getWindow()
									.getDecorView().getHeight();
							// A frame bottom under four fifths of the decor height is taken as
							// keyboard shown; the else branch undoes the scroll.
							if (rectDisplay.bottom < screenHeight * 4 / 5) {

								// Scrolls once per keyboard display, and only when the last touch
								// plus a 150 px margin falls below the visible bottom.
								if (!mScrolled
										&& (lastTouchY + 150 > rectDisplay.bottom)
										&& !v.getClass().getName().contains("WXEditText")) {
									// isScrollContainer exists from API 16, so older versions
									// assume the parent scrolls.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										mOldScrollContainer = true;
									} else {
										mOldScrollContainer = viewParent.isScrollContainer();
									}
									boolean canscroll = mOldScrollContainer;
									// Walks up the tree until it finds a scroll container. The
									// page content or base layout is turned into one and
									// remembered so its flag can be restored, and reaching the
									// decor view abandons this pass.
									while (!canscroll) {
										canscroll = viewParent
												.isScrollContainer();
										if (viewParent == mActivity.getmLayout().getContent()
												|| viewParent == mActivity.getBaseLayout()) {
											viewParent.setScrollContainer(true);
											mViewParent = viewParent;
											break;
										}
										if (viewParent == mActivity.getWindow()
												.getDecorView()) {
											return;
										}
										if (!canscroll) {
											viewParent = (View)viewParent
													.getParent();
										}
									}

									// A parent that already scrolled is remembered with a restore
									// flag of true, so it stays a scroll container.
									if (mViewParent == null) {
										mViewParent = viewParent;
										mOldScrollContainer = true;
									}
									mScrolled = true;
									// Example: a touch at 1300 with a visible bottom of 1200
									// scrolls the container by 250.
									int heightDifferece = lastTouchY + 150 - rectDisplay.bottom;
									viewParent.scrollBy(mOldScrollX,
											(heightDifferece));
									mHeightDifferece = heightDifferece;
									viewParent.requestLayout();

								} else if (!mScrolled && (locationY + 150 > rectDisplay.bottom) && v.getClass().getName().contains("WXEditText")) {
									// WXEditText views use their own screen Y rather than the last
									// touch; otherwise the steps match the branch above.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										mOldScrollContainer = true;
									} else {
										mOldScrollContainer = viewParent.isScrollContainer();
									}
									boolean canscroll = mOldScrollContainer;
									while (!canscroll) {
										canscroll = viewParent
												.isScrollContainer();
										if (viewParent == mActivity.getmLayout().getContent()
												|| viewParent == mActivity.getBaseLayout()) {
											viewParent.setScrollContainer(true);
											mViewParent = viewParent;
											break;
										}
										if (viewParent == mActivity.getWindow()
												.getDecorView()) {
											return;
										}
										if (!canscroll) {
											viewParent = (View)viewParent
													.getParent();
										}
									}

									if (mViewParent == null) {
										mViewParent = viewParent;
										mOldScrollContainer = true;
									}
									mScrolled = true;
									int heightDifferece = locationY + 150 - rectDisplay.bottom;
									viewParent.scrollBy(mOldScrollX,
											(heightDifferece));
									mHeightDifferece = heightDifferece;
									viewParent.requestLayout();
								}
								oldFocusView = v;
							} else {
								// Reverses the earlier scroll and gives the container back its
								// original scroll-container flag.
								if (mScrolled) {
									mScrolled = false;
									if (mViewParent != null) {
										mViewParent.scrollBy(mOldScrollX,
												(0 - mHeightDifferece));
										mViewParent
												.setScrollContainer(mOldScrollContainer);
										mHeightDifferece = Integer.MIN_VALUE;
										mViewParent = null;
									}
								}
								oldFocusView = null;
							}
						}
						mPreviousBottom = rectDisplay.bottom;
					} else if ((attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {

						// mPreviousBottom starts at 0, so the first resize-mode pass only seeds
						// it.
						if (mPreviousBottom == 0) {
							mPreviousBottom = rectDisplay.bottom;
						}

						if (mPreviousBottom == rectDisplay.bottom) {
							return;
						}

						// The base layout's bottom, shifted by the frame top into the same
						// coordinates as the frame bottom.
						int basemargin = mActivity.getBaseLayout().getBottom()
								+ rectDisplay.top;
						int heightDifferece = mPreviousBottom - rectDisplay.bottom;
						// The margin is left alone in two cases, and only the baseline is updated:
						// the keyboard rose but the layout already ends above the new bottom, or
						// the keyboard fell and the layout already reaches it.
						if (basemargin != 0 && heightDifferece > 0
								&& basemargin <= rectDisplay.bottom) {
							// 键盘弹出之后，只对mPreviousBottom赋值，后续不再对布局做出修改
							mPreviousBottom = rectDisplay.bottom;
							return;
						}
						if (basemargin != 0 && heightDifferece <0 && basemargin >= rectDisplay.bottom) {
							// 键盘收起之后，只对mPreviousBottom赋值，后续不再对布局做出修改
							mPreviousBottom = rectDisplay.bottom;
							return;
						}

						if (frameLayoutParams != null && mActivity != null) {
							// Example: a bottom going from 1920 to 1100 with basemargin 1860 adds
							// 820 to the margin, and the reverse pass with -820 takes it off
							// again.
							frameLayoutParams.bottomMargin = frameLayoutParams.bottomMargin + heightDifferece;
							mActivity.getBaseLayout().requestLayout();
						}
						mPreviousBottom = rectDisplay.bottom;
					}
					// Set only here, so WebView passes and early returns keep the previous
					// rotation.
					mLastOritation = oritation;
				}
			}


		}
	}


	private int usableHeightPrevious;
	private View oldFocusView = null;
	private int locationY;
	private int[] location;
	/**
	 * The visible frame bottom serves as the usable height in the WebView case.
	 */
	private int computeUsableHeight() {
		Rect r = new Rect();
		mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
		return (r.bottom);
	}

	/**
	 * Hides the keyboard from the view remembered while the input method was active. Then, on the
	 * UI thread, it restores the match-parent height and re-reads the usable height so the next
	 * WebView pass starts from the current frame. The resize-mode bottom margin and any pan scroll
	 * are left as they are.
	 */
	public void hideSoftInputWindow() {
		if (mActivity != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				if (mSoftInputAttachedWindow != null) {
					imm.hideSoftInputFromWindow(
							mSoftInputAttachedWindow.getWindowToken(), 0);
					mSoftInputAttachedWindow = null;
				}
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (frameLayoutParams != null) {
						frameLayoutParams.height = -1;
					}
					if (mActivity.getBaseLayout() != null) {
						mActivity.getBaseLayout().requestLayout();
						usableHeightPrevious = computeUsableHeight();
					}
				}
			});
		}
	}

}
