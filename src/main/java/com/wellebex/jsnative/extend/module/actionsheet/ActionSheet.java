/*
 * Builds and shows a bottom action sheet as a full-screen PopupWindow over the current activity,
 * and reports choices through ActionListener. show() stacks an optional title and message, then
 * items of type 0 (normal colour) or type 2 (alert colour) in array order, and lastly at most one
 * type 1 item with extra margins. A tap on an item reports its index in the original items array.
 * A touch outside the stacked views dismisses the sheet and reports a cancel. setActionListener
 * must be called before show(), because validation errors and the cancel callback are only sent to
 * a listener that is already set.
 */
package com.wellebex.jsnative.extend.module.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.manager.HybridCore;

public class ActionSheet {
	public interface ActionListener {
		void onError(String error);

		void onCancel();

		void onSelected(int Index, String message);
	}

	private static final int COLOR_TITLE = Color.rgb(143, 143, 143);
	private static final int COLOR_LINE = Color.rgb(219, 219, 219);
	private static final int COLOR_ITEM_NORMAL = Color.rgb(0, 122, 252);
	private static final int COLOR_ITEM_ALERT = Color.rgb(255, 59, 48);

	private ActionListener listener = null;
	private PopupWindow window = null;

	public void show(final Context context, JSONObject options) {
		final LinearLayout linearLayout = new LinearLayout(context);

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		String title = options.getString("title");
		String message = options.getString("message");
		JSONArray items = options.getJSONArray("items");

		if (!TextUtils.isEmpty(title)) {
			TextView titleTV = new TextView(context);
			linearLayout.addView(titleTV);
			titleTV.setText(title);
			titleTV.setGravity(Gravity.CENTER);
			titleTV.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			titleTV.setTextColor(COLOR_TITLE);
			titleTV.setTextSize(14);

			// The cast works only because addView, just above, gave the view default LinearLayout
			// params; reading them before addView would return null.
			LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) titleTV
					.getLayoutParams();
			titleLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
			titleLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			titleLP.setMargins(20, 0, 20, 0);
			titleTV.setPadding(0, 20, 0, 20);
		}

		if (!TextUtils.isEmpty(message)) {
			TextView messageTV = new TextView(context);
			linearLayout.addView(messageTV);
			messageTV.setText(message);
			messageTV.setGravity(Gravity.CENTER);
			messageTV.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			messageTV.setTextColor(COLOR_TITLE);
			messageTV.setTextSize(14);

			LinearLayout.LayoutParams messageLP = (LinearLayout.LayoutParams) messageTV
					.getLayoutParams();
			messageLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
			messageLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			messageLP.setMargins(20, 0, 20, 0);
			messageTV.setPadding(0, 10, 0, 20);
		}

		// One separator line divides the header from the items, and it is added only when the
		// header has some text.
		if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
			addLine(context, linearLayout);
		}

		int numberOfNormalItems = 0;
		int indexOfNormalItems = -1;
		// Each item's index is its position in items, not its place on screen, e.g. for [type 1
		// "OK", type 0 "A", type 2 "Del"] the screen order is A, Del, OK, and tapping OK reports
		// 0.
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			int type = item.getIntValue("type");
			String messages = item.getString("message");
			if (type != 1) {
				if (type == 2 || type == 0) {
					addItem(context, linearLayout, type, messages, i);
					addLine(context, linearLayout);
				} else {
					// A bad type stops show() before the window is created, so nothing is
					// displayed, even when no listener is set.
					if (listener != null) {
						listener.onError("Type can only be 0, 1, or 2.");
					}
					return;
				}
			} else {
				numberOfNormalItems = numberOfNormalItems + 1;
				indexOfNormalItems = i;
			}
		}

		// the type 1 item is added last, below all other items
		if (numberOfNormalItems == 1) {
			JSONObject ItemObj = items.getJSONObject(indexOfNormalItems);
			String messages = ItemObj.getString("message");
			addItem(context, linearLayout, 1, messages, indexOfNormalItems);
		} else if (numberOfNormalItems > 1 && listener != null) {
			listener.onError("Can only add most 1 item with type 1");
			return;
		}

		// The outer layout fills the popup, and its touch listener separates taps inside the
		// stacked content from taps on the dimmed area around it.
		final RelativeLayout relativeLayout = new RelativeLayout(context); // new
																			// RelativeLayout
																			// for
																			// window
		relativeLayout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rootparams = (RelativeLayout.LayoutParams) linearLayout
				.getLayoutParams();

		relativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Rect rect = new Rect();
					linearLayout.getGlobalVisibleRect(rect); // get the view volumn
					float x = event.getRawX();
					float y = event.getRawY();
					// The raw screen coordinates are compared with the content's global rectangle,
					// so a tap anywhere on the dimmed area counts as a cancel.
					if (!rect.contains((int) x, (int) y)) { // check if touch position is in the volumn
						window.dismiss(); // close sheet
						if (listener != null) {
							listener.onCancel();
						}
						return true; // since touch is processed, return postive value
					}

				}
				return false; // other situation, return false
			}
		});

		// Pins the content to the bottom, while the popup itself is MATCH_PARENT in both
		// directions and focusable.
		rootparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		window = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.update();
		// A half-transparent grey background dims the page behind the sheet.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0x7d, 0x7e,
				0x7e, 0x7e)));

		// The popup is anchored to the first child of the current activity's content view, which
		// must already be laid out.
		ViewGroup contentView = (ViewGroup) HybridCore.getInstance().getPageManager().getCurrentActivity().findViewById(android.R.id.content);
		View rootView = contentView.getChildAt(0);
		window.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Adds a 1 px separator with the same 20 px side margins as the items.
	 */
	private void addLine(Context context, ViewGroup parent) {
		View line = new View(context);

		parent.addView(line);
		line.setBackgroundColor(COLOR_LINE);

		LinearLayout.LayoutParams lineLP = (LinearLayout.LayoutParams) line
				.getLayoutParams();
		lineLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lineLP.height = 1;
		lineLP.setMargins(20, 0, 20, 0);
	}

	private void addItem(Context context, ViewGroup parent, final int type,
			final String message, final int index) {
		Button item = new Button(context);
		parent.addView(item);
		item.setTextSize(16);
		if (!TextUtils.isEmpty(message))
			item.setText(message);
		if (type == 2) {
			item.setTextColor(COLOR_ITEM_ALERT);
		} else {
			item.setTextColor(COLOR_ITEM_NORMAL);
		}
		item.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));

		LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) item
				.getLayoutParams();
		titleLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Fixed 150 px height; a type 1 item gets extra 20 px vertical margins below.
		titleLP.height = 150;
		titleLP.setMargins(20, 0, 20, 0);
		item.setPadding(0, 20, 0, 20);

		// Both branches attach the same handler, which dismisses the window only when a listener
		// exists.
		if (type == 1) {
			titleLP.setMargins(20, 20, 20, 20);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onSelected(index, message);
						window.dismiss();
					}
				}
			});
		} else {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onSelected(index, message);
						window.dismiss();
					}
				}
			});
		}
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

}
