/*
 * Shows an ad web page behind a full-screen splash image. onCreateContentView reads the ad URL and
 * display duration, and onVisible places the image over the content. The image is removed 500 ms
 * after loading ends, or when the page pauses, stops or is destroyed. onResume starts a timer that
 * closes the page after the duration, and onPause cancels it. finishSelf goes back once, guarded
 * by isFinished, then opens a pending message dialog or waits for one.
 */
package com.wellebex.ad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.webgmu.WebGMUFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AdWebGmuFragment extends WebGMUFragment {

	private ImageView mOverlayView;
	/**
	 * Milliseconds; 5000 unless a duration setting overrides it, and 0 disables the closing timer
	 * in onResume.
	 */
	private int durationTime = 5 * 1000;
	private Timer timer = null;
	/**
	 * Set by finishSelf so the timer, onStop and the missing-URL path together call back() at most
	 * once.
	 */
	private boolean isFinished = false;

	@Override
	public void onVisible() {
		super.onVisible();
		this.getHeader().setVisibility(View.GONE);
		if (getActivity() instanceof PageBaseActivity) {
			((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
		}
		((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().setVisibility(View.GONE);
		showViews(getActivity());
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without config or input the page closes at once, but a view is still returned to the
		// framework.
		if (mGmuConfig == null || mInputParam == null) {
			finishSelf();
			return super.onCreateContentView(inflater, container, savedInstanceState);
		}
		try {
			mOverlayView = new ImageView(this.getActivity().getApplicationContext());
			mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mOverlayView.setImageDrawable(ResUtil.getDrawable(this.getActivity().getApplicationContext(), "splash_bg"));
			setPageLoadingListener(mOnPageLoadingListener);
			String adUrl = null;
			// Input params take priority over config for both adUrl and duration.
			if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("adUrl")) {
				adUrl = mGmuConfig.getInputParams().getString("adUrl");
			} else if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("adUrl")) {
				adUrl = mGmuConfig.getConfig().getString("adUrl");
			}
			if (!TextUtils.isEmpty(adUrl)) {
				// Written into mInputParam before the parent builds its content view.
				mInputParam.put("startPage", adUrl);
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("duration")) {
					durationTime = mGmuConfig.getInputParams().optInt("duration", 5000);
					// Negative durations fall back to 5000; for example -1 becomes 5000 while 0 is
					// kept.
					if (durationTime < 0) {
						durationTime = 5000;
					}
				} else if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("duration")) {
					durationTime = mGmuConfig.getConfig().optInt("duration", 5000);
					if (durationTime < 0) {
						durationTime = 5000;
					}
				}
			} else {
				// No ad URL, so the page is closed.
				finishSelf();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onCreateContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((PageBaseActivity) getActivity()).getHeader().setVisibility(View.GONE);
		// 启动页面切换无动画
		getActivity().overridePendingTransition(0, 0);
	}

	public void showViews(Context context) {
		if (mContainerLayout == null || mOverlayView == null) {
			return;
		}
		// Once dismissed the image is null, so the early return above keeps it from being added
		// again.
		mContainerLayout.addView(mOverlayView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof PageBaseActivity) {
			((PageBaseActivity) getActivity()).getBaseLayout().hiddenDragBall();
		}
		if (durationTime == 0)
			return;
		// A new timer on each resume restarts the full duration; for example, paused after 3 s of
		// a 5000 ms ad, it waits another 5000 ms after resuming. Its task calls the synchronized
		// finishSelf on the Timer's own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finishSelf();
			}
		}, durationTime);
	}

	@Override
	public void onBackButtonClicked(View v) {
		HybridCore.getInstance().getPageManager().back();
	}

	@Override
	public void onPause() {
		dismissOverlayView();
		super.onPause();
		try {
			if (timer != null)
				timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 退出启动页面切换无动画
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onStop() {
		dismissOverlayView();
		super.onStop();
		dismissOverlayView();
		// Leaving the screen closes the ad rather than letting it resume later.
		finishSelf();
	}

	@Override
	public void onDestroy() {
		dismissOverlayView();
		super.onDestroy();
	}

	private LightWebViewClient.OnPageLoadingListener mOnPageLoadingListener = new LightWebViewClient.OnPageLoadingListener() {

		@Override
		public void onLoading(boolean isloading) {
			if (!isloading) {
				if (mOverlayView != null) {
					// Keeps the image up for 500 ms after loading ends before removing it.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							dismissOverlayView();
						}
					}, 500);
				} else {
					dismissOverlayView();
				}
			}
		}
	};

	public synchronized void finishSelf() {
		if (isFinished == true) {
			return;
		}
		isFinished = true;
		// Skips back() when the activity is already finishing.
		if (!getActivity().isFinishing()) {
			HybridCore.getInstance().getPageManager().back();
		}
		// A message already available opens now; otherwise a handler opens the dialog when content
		// arrives.
		String msgContent = DialogUtils.getInstance().getMsgContent();
		if (!TextUtils.isEmpty(msgContent)) {
			DialogUtils.getInstance().openDialog(msgContent);
		} else {
			DialogUtils.getInstance().setDialogUtilsHandler(new DialogUtils.DialogUtilsHandler() {
				@Override
				public void dialogContentReceive(String content) {
					DialogUtils.getInstance().openDialog(content);
				}
			});
		}
	}

	private void dismissOverlayView() {
		hideViews();
		// Unlike hideViews, this drops the reference even when the image was not visible.
		if (mOverlayView != null) {
			mOverlayView = null;
		}
	}

	public void hideViews() {
		if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
			mOverlayView.setVisibility(View.GONE);
			mOverlayView = null;
		}
	}
}
