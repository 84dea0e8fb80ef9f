package com.wellebex.share.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 消息类,消息提示与显示
 */
public class MessageUtils {

	/**
	 * Shared across callers, so only one dialog is shown at a time. It is cleared by the
	 * button click, or on the next request once its Activity is finished or destroyed.
	 */
	private static AlertDialog mAlertDialog = null;

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/**
	 * 显示Toast信息
	 * 
	 * @param context
	 *            context
	 * @param msg
	 *            提示信息
	 */
	public static void showToast(Context context, String msg) {
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centered, shifted 20 px down.
		t.setGravity(Gravity.CENTER, 0, 20);
		t.show();
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param context
	 *            activity
	 * @param msg
	 *            对话框内容
	 * @param clickListener
	 *            点击确定监听
	 */
	public static void showDialog(Context context, String msg,
			OnClickListener clickListener, String title, String btnText) {

		// A dialog is already open; this request is dropped, not queued.
		if (null != mAlertDialog) {
			Activity owner = findActivity(mAlertDialog.getContext());
			if (null == owner || (!owner.isFinishing() && !owner.isDestroyed())) {
				return;
			}
			mAlertDialog = null;
		}

		// Skips a finishing Activity or a null context.
		if (ActivityUtils.isActivityFinished(context)) {
			return;
		}

		Builder builder = null;
		builder = new Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title).setMessage(msg);
		OnClickListener mOnClickListener = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cleared before dismissing so the listener can open another dialog.
				mAlertDialog = null;
				dialog.dismiss();
				if (null != clickListener) {
					clickListener.onClick(dialog, which);
				}
			}
		};
		builder.setNegativeButton(btnText, mOnClickListener);
		// With cancel and outside touch disabled, the button is the only way to close the dialog,
		// which keeps mAlertDialog from staying set.
		builder.setCancelable(false);
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(false);
	}

}
