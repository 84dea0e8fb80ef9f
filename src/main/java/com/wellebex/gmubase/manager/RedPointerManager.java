/*
 * Keeps up to four badge views drawn over a navigation header's buttons and shows, hides or
 * restyles them from JSON settings or from local broadcasts. register stores the context, header
 * and badge array and listens for the "change.navi.redpoint" action; unRegister reuses that stored
 * context, so it must come after register. showRedPointer(JSONObject, int) styles one slot, stores
 * the setting as the view's default tag and attaches the view to a header button, so the
 * no-argument overload can later replay every tagged slot. The inner receiver only acts while
 * setViewAppear(true) is in force, matching each view's markTag against app config values to hide
 * or restore it.
 */
package com.wellebex.gmubase.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.NavBarLayout;

import org.json.JSONObject;

public class RedPointerManager {
	/**
	 * Created once on the first register call and reused by later register calls and by
	 * unRegister.
	 */
	RedpointBroadcastReceiver redpointBroadcastReceiver;
	/**
	 * Held by reference, so views created in showRedPointer are written into the caller's own
	 * array; slots 0 to 3 map to right button 1, right button 2, left button 1 and left button 2.
	 */
	BadgeRedView[] mRedPointView;
	NavBarLayout mHeader;
	Context mContext;
	/**
	 * Gate for the broadcast receiver: while false, every redpoint broadcast is ignored.
	 */
	private boolean isViewAppear = false;

	/**
	 * Each call overwrites the header, badge array and context before registering for the
	 * "change.navi.redpoint" action.
	 */
	public void register(Context context, NavBarLayout navHeader, BadgeRedView[] rdPointView) {

		if (redpointBroadcastReceiver == null)
			redpointBroadcastReceiver = new RedpointBroadcastReceiver();

		mHeader = navHeader;
		mRedPointView = rdPointView;
		mContext = context;

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("change.navi.redpoint");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(redpointBroadcastReceiver, commandFilter);

	}

	public void unRegister() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(redpointBroadcastReceiver);
	}

	public boolean isViewAppear() {
		return isViewAppear;
	}

	public void setViewAppear(boolean isViewAppear) {
		this.isViewAppear = isViewAppear;
	}

	/**
	 * 隐藏所有标记 仅设置隐藏状态 不删除标记
	 */
	public void hideRedPointer() {
		// Walks the fixed slots 0 to 3, one per header button.
		for (int i = 0; i < 4; i++) {
			hideRedPointer(i);
		}
	}

	/**
	 * 隐藏按钮上面的标记 仅设置隐藏状态 不删除标记
	 */
	public void hideRedPointer(int index) {
		// A null array or an empty slot means there is nothing to hide.
		if(mRedPointView == null || mRedPointView[index] == null) {
			return;
		}
		if (mRedPointView[index] != null && mRedPointView[index].getVisibility() != View.GONE) {
			mRedPointView[index].setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike hideRedPointer, this also clears the default tag, so showRedPointer() skips the slot
	 * afterwards; keyed tags such as markTag and lastConfig stay in place. The tag is cleared only
	 * when the view was not already GONE.
	 */
	public void deleteRedPointer(int index) {
		if(mRedPointView == null || mRedPointView[index] == null) {
			return;
		}
		if (mRedPointView[index] != null && mRedPointView[index].getVisibility() != View.GONE) {
			mRedPointView[index].setVisibility(View.GONE);
			mRedPointView[index].setTag(null);
		}
	}

	/**
	 * Stores a value under a keyed tag, separate from the default tag that holds the JSON setting;
	 * the receiver compares the value kept under the markTag id with the "showbadge" config.
	 * View.setTag(int, Object) needs a resource id as the key.
	 */
	public void setRedPointTag(int tagKey, int pointIndex, String pointTag) {
		if (mRedPointView[pointIndex] != null) {
			mRedPointView[pointIndex].setTag(tagKey, pointTag);
		}
	}

	/**
	 * Styles one slot from a setting with optional "type" ("num" or "dot"), "badge" and
	 * "backgroundColor" keys, then shows it over its button. Example: {"type":"num","badge":"5"}
	 * gives red backgrounds with arguments 3 then 10, text "5" in white at size 7 and padding
	 * 4,1,4,1. A null setting falls back to dot, badge "0" and red, with the text color equal to
	 * the background.
	 */
	public void showRedPointer(JSONObject menuRedPointSetting, int pointerIndex) {
		if (mRedPointView == null) {
			return;
		}
		// Indexes outside the array are ignored, and a context is needed to create a missing view.
		if (mContext != null && pointerIndex > -1 && pointerIndex < mRedPointView.length) {
			String pointtype = "dot";
			String badge = "0";
			String backgroundColor = "";

			// The defaults apply only to a null setting; optString yields "" for a missing key, so
			// {} gives an empty type and badge instead of "dot" and "0".
			if (menuRedPointSetting != null) {
				pointtype = menuRedPointSetting.optString("type");
				badge = menuRedPointSetting.optString("badge");
				backgroundColor = menuRedPointSetting.optString("backgroundColor");
			}

			// A missing slot gets a new view written back into the shared array; an existing one
			// is reset with init() before it is restyled.
			if (mRedPointView[pointerIndex] == null) {
				mRedPointView[pointerIndex] = new BadgeRedView(mContext);
			} else {
				mRedPointView[pointerIndex].init();
			}

			// The setting itself becomes the default tag, which showRedPointer() and savedConfig
			// read back; a null setting leaves a null tag, so that slot is not replayed.
			mRedPointView[pointerIndex].setTag(menuRedPointSetting);

			// 设置背景颜色
			if (!TextUtils.isEmpty(backgroundColor)) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				mRedPointView[pointerIndex].setBackground(3, Color.parseColor(backgroundColor));
			} else {
				mRedPointView[pointerIndex].setBackground(3, Color.parseColor("#ff0000"));
			}

			// 设置文字
			if (!TextUtils.isEmpty(badge) && !TextUtils.isEmpty(pointtype) && pointtype.equals("num")) {
				mRedPointView[pointerIndex].setText(badge);
			} else {
				mRedPointView[pointerIndex].setText("0");
				mRedPointView[pointerIndex].setRedPointPadding(3, 1, 3, 1);
			}

			// 设置字体颜色
			if (!TextUtils.isEmpty(pointtype)) {
				if (pointtype.equals("num")) {
					// 设置背景颜色
					if (!TextUtils.isEmpty(backgroundColor)) {
						mRedPointView[pointerIndex].setBackground(10, Color.parseColor(backgroundColor));
					} else {
						mRedPointView[pointerIndex].setBackground(10, Color.parseColor("#ff0000"));
					}
					// 设置大小
					mRedPointView[pointerIndex].setTextSize(5);
					// The size 5 set just above is replaced by 7 when a badge is present.
					if (!TextUtils.isEmpty(badge)) {
						mRedPointView[pointerIndex].setTextColor(Color.parseColor("#ffffff"));
						mRedPointView[pointerIndex].setTextSize(7);
						mRedPointView[pointerIndex].setRedPointPadding(4, 1, 4, 1);
					} else {
						// With no badge the text color matches the background, as in the dot and
						// other branches.
						if (!TextUtils.isEmpty(backgroundColor)) {
							mRedPointView[pointerIndex].setTextColor(Color.parseColor(backgroundColor));
						} else {
							mRedPointView[pointerIndex].setTextColor(Color.parseColor("#ff0000"));
						}
					}
				} else if (pointtype.equals("dot")) {
					if (!TextUtils.isEmpty(backgroundColor)) {
						mRedPointView[pointerIndex].setTextColor(Color.parseColor(backgroundColor));
					} else {
						mRedPointView[pointerIndex].setTextColor(Color.parseColor("#ff0000"));
					}
				} else {
					if (!TextUtils.isEmpty(backgroundColor)) {
						mRedPointView[pointerIndex].setTextColor(Color.parseColor(backgroundColor));
					} else {
						mRedPointView[pointerIndex].setTextColor(Color.parseColor("#ff0000"));
					}
				}
			} else {
				if (!TextUtils.isEmpty(backgroundColor)) {
					mRedPointView[pointerIndex].setTextColor(Color.parseColor(backgroundColor));
				} else {
					mRedPointView[pointerIndex].setTextColor(Color.parseColor("#ff0000"));
				}
			}
			mRedPointView[pointerIndex].setVisibility(View.VISIBLE);

			// Only indexes 0 to 3 are attached to a header button; a larger valid index is styled
			// and shown but gets no target view. mHeader must already be set by register.
			switch (pointerIndex) {
			case 0:
				mRedPointView[pointerIndex].setTargetView(mHeader.getRightBtn1());
				break;
			case 1:
				mRedPointView[pointerIndex].setTargetView(mHeader.getRightBtn2());
				break;
			case 2:
				mRedPointView[pointerIndex].setTargetView(mHeader.getLeftBtn1());
				break;
			case 3:
				mRedPointView[pointerIndex].setTargetView(mHeader.getLeftBtn2());
				break;
			default:
				break;
			}
		}
	}

	// 如果角标tag不为空 则重新显示
	public void showRedPointer() {
		// Replays each of the first four slots that still holds a default tag, cast to JSONObject;
		// slots cleared by deleteRedPointer are skipped, and those only hidden by hideRedPointer
		// come back.
		if (mRedPointView != null) {
			for (int i = 0; i < 4; i++) {
				if (mRedPointView[i] != null) {
					if (mRedPointView[i].getTag() != null) {
						showRedPointer((JSONObject) mRedPointView[i].getTag(), i);
					}
				}
			}
		}
	}

	/**
	 * Returns the current default tag or, once deleteRedPointer has cleared it, the copy the
	 * receiver saved under the lastConfig id before deleting.
	 */
	private JSONObject savedConfig(Context context, int index) {
		Object config = mRedPointView[index].getTag();
		if (config == null) {
			config = mRedPointView[index].getTag(ResUtil.getID(context, "lastConfig"));
		}
		return (JSONObject) config;
	}

	/**
	 * Handles "change.navi.redpoint" broadcasts: config "showbadgetype" of "show" restores
	 * matching badges, "hiden" removes them, and "showbadge" names the markTag value a badge must
	 * carry to be affected.
	 */
	public class RedpointBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isViewAppear && intent.getAction().equalsIgnoreCase("change.navi.redpoint")) {
				// Proceeds only with a context, a header and exactly four badge slots; otherwise
				// the broadcast is dropped.
				if (mContext != null && mHeader != null && mRedPointView != null && mRedPointView.length == 4) {

				} else {
					return;
				}

				// With no badge mode configured there is nothing to do.
				if (AppConfig.getConfig("showbadgetype") == null || TextUtils.isEmpty(AppConfig.getConfig("showbadgetype"))) {
					return;
				}

				if (AppConfig.getConfig("showbadgetype").equals("show")) {
					// Without a showbadge value no markTag can match, so the broadcast ends here.
					if (TextUtils.isEmpty(AppConfig.getConfig("showbadge"))) {
						return;
					}
					// 右键 第一个
					if (mHeader.getRightBtn1().getVisibility() == View.VISIBLE) {
						// The null check inside this condition can never be true after the first
						// check, so only hidden badges with a matching markTag are restored, using
						// the current setting, or the one saved under lastConfig when it was cleared.
						if (mRedPointView[0] != null && mRedPointView[0].getTag(ResUtil.getID(context, "markTag")) != null
								&& mRedPointView[0].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))
								&& (mRedPointView[0] == null || mRedPointView[0].getVisibility() != View.VISIBLE)) {
							if (mRedPointView[0] == null) {
								showRedPointer(null, 0);
							} else {
								showRedPointer(savedConfig(context, 0), 0);
							}
						}
					}
					// 右键 第二个
					if (mHeader.getRightBtn2().getVisibility() == View.VISIBLE) {
						if (mRedPointView[1] != null && mRedPointView[1].getTag(ResUtil.getID(context, "markTag")) != null
								&& mRedPointView[1].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))
								&& (mRedPointView[1] == null || mRedPointView[1].getVisibility() != View.VISIBLE)) {
							if (mRedPointView[1] == null) {
								showRedPointer(null, 1);
							} else {
								showRedPointer(savedConfig(context, 1), 1);
							}
						}
					}
					// 左键 第一个
					if (mHeader.getLeftBtn1().getVisibility() == View.VISIBLE) {
						if (mRedPointView[2] != null && mRedPointView[2].getTag(ResUtil.getID(context, "markTag")) != null
								&& mRedPointView[2].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))
								&& (mRedPointView[2] == null || mRedPointView[2].getVisibility() != View.VISIBLE)) {
							if (mRedPointView[2] == null) {
								showRedPointer(null, 2);
							} else {
								showRedPointer(savedConfig(context, 2), 2);
							}
						}
					}
					// 左键 第二个
					if (mHeader.getLeftBtn2().getVisibility() == View.VISIBLE) {
						if (mRedPointView[3] != null && mRedPointView[3].getTag(ResUtil.getID(context, "markTag")) != null
								&& mRedPointView[3].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))
								&& (mRedPointView[3] == null || mRedPointView[3].getVisibility() != View.VISIBLE)) {
							if (mRedPointView[3] == null) {
								showRedPointer(null, 3);
							} else {
								showRedPointer(savedConfig(context, 3), 3);
							}
						}
					}
				} else if (AppConfig.getConfig("showbadgetype") != null && !TextUtils.isEmpty(AppConfig.getConfig("showbadgetype")) && AppConfig.getConfig("showbadgetype").equals("hiden")) {
					// Hide mode: each visible button whose visible badge carries the matching
					// markTag has its setting saved under lastConfig and is then deleted. Example:
					// with showbadge "msg" and slot 1 visible with markTag "msg", its JSON moves
					// to lastConfig, the view goes GONE and its default tag becomes null, so a
					// later show broadcast restores it through savedConfig.
					if (TextUtils.isEmpty(AppConfig.getConfig("showbadge"))) {
						return;
					}
					// 右键 第一个
					if (mHeader.getRightBtn1().getVisibility() == View.VISIBLE && mRedPointView[0] != null && mRedPointView[0].getVisibility() == View.VISIBLE) {
						if (mRedPointView[0].getTag(ResUtil.getID(context, "markTag")) != null && mRedPointView[0].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))) {
							// Must run before deleteRedPointer, which clears the default tag that
							// this copies.
							mRedPointView[0].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[0].getTag());
							deleteRedPointer(0);
						}
					}
					// 右键 第二个
					if (mHeader.getRightBtn2().getVisibility() == View.VISIBLE && mRedPointView[1] != null && mRedPointView[1].getVisibility() == View.VISIBLE) {
						if (mRedPointView[1].getTag(ResUtil.getID(context, "markTag")) != null && mRedPointView[1].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))) {
							mRedPointView[1].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[1].getTag());
							deleteRedPointer(1);
						}
					}
					// 左键 第一个
					if (mHeader.getLeftBtn1().getVisibility() == View.VISIBLE && mRedPointView[2] != null && mRedPointView[2].getVisibility() == View.VISIBLE) {
						if (mRedPointView[2].getTag(ResUtil.getID(context, "markTag")) != null && mRedPointView[2].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))) {
							mRedPointView[2].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[2].getTag());
							deleteRedPointer(2);
						}
					}
					// 左键 第二个
					if (mHeader.getLeftBtn2().getVisibility() == View.VISIBLE && mRedPointView[3] != null && mRedPointView[3].getVisibility() == View.VISIBLE) {
						if (mRedPointView[3].getTag(ResUtil.getID(context, "markTag")) != null && mRedPointView[3].getTag(ResUtil.getID(context, "markTag")).toString().equals(AppConfig.getConfig("showbadge"))) {
							mRedPointView[3].setTag(ResUtil.getID(context, "lastConfig"), mRedPointView[3].getTag());
							deleteRedPointer(3);
						}
					}
				}
			}
		}
	}
}
