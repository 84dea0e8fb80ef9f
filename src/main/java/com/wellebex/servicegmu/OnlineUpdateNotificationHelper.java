/*
 * Shows transient toasts, modal alert and confirm dialogs, and a delayed full-screen loading
 * dialog, and it forwards update prompts to UpdateDialogActivity. All state is held in static
 * fields, so only one loading dialog and one tracked alert exist across the whole process.
 * sAlertDialog acts as a single slot: showSystemNotificationDialog and alert do nothing while it
 * is set, and it is cleared by a button click or by a cancel on that same dialog. The loading
 * dialog is posted through a Handler, and dismissProgressDialog can stop a post that has not run
 * yet. The update-prompt methods store their listeners in the UpdateDialogHelper singleton and
 * then start the activity that reads them back.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;

public final class OnlineUpdateNotificationHelper {

    /**
     * The loading dialog currently on screen. It is assigned only inside the posted runnable and
     * is reset to null by dismissProgressDialog.
     */
    private static Dialog sLoadingDialog;
    /**
     * The one tracked alert. While it is non-null, showSystemNotificationDialog and alert return
     * without showing anything. Both confirm overloads replace it without checking.
     */
    private static AlertDialog sAlertDialog;

    /**
     * Set to true when a show is requested and to false by dismissProgressDialog, so a runnable
     * that is still pending sees false and skips showing.
     */
    private static boolean sShowLoadingDialog;
    /**
     * Created lazily on the first progress request. The no-argument constructor binds it to the
     * looper of the calling thread, so later posts run on that thread.
     */
    private static Handler sHanderIdle;

    public static void showMessage(final Context context, final String sMsg) {
        Toast toast = Toast.makeText(context, sMsg, Toast.LENGTH_SHORT);
        // The toast is centred in both axes and shifted 20 pixels on the y axis.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 20);
        toast.show();
    }

    public static void showSystemNotificationDialog(Context context, String sMessage) {
        // A notification is skipped if another tracked alert is open, if the message is null or
        // empty, or if the context is an Activity that is finishing.
        if (null == sAlertDialog && !TextUtils.isEmpty(sMessage) && !isActivityFinished(context)) {
            View view = View.inflate(context, R.layout.hlsc_qii_widget_system_notification, null);
            TextView text = (TextView) view.findViewById(R.id.system_notification_content);
            text.setText(sMessage);
            AlertDialog.Builder sStockDlg = new AlertDialog.Builder(context);
            // The cancel listener clears sAlertDialog only when the cancelled dialog is the one
            // stored there.
            sStockDlg.setOnCancelListener(clearAlertOnCancel());
            sAlertDialog = sStockDlg.show();
            // Setting the content after show() replaces the builder's default layout with the
            // inflated view. The button listener below is then attached to that view.
            sAlertDialog.setContentView(view);
            sAlertDialog.setCanceledOnTouchOutside(false);
            sAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.hlsc_x_style_rounded_rectangle_system_notification);
            view.findViewById(R.id.system_notification_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field here, or on cancel, allows the next notification or
                    // alert to open.
                    if(null != sAlertDialog){
                        sAlertDialog.dismiss();
                        sAlertDialog = null;
                    }

                }
            });
        }
    }

    /**
     * 等待进度框
     *
     * @param - activity
     * @param - sClew ：进度框提示信息
     */
    public static void showProgressDilalog(final Activity activity, final String sClew, boolean isDeay) {
        // With isDeay true the dialog shows 1000 ms after the call. With false it is posted with 0
        // ms, so it still runs on a later pass of the handler's looper, not inline.
        int delay = 0;
        if (isDeay) {
            delay = 1000;
        }
        final Context app = activity.getApplicationContext();
        // The request is dropped if a loading dialog is already stored or the activity is
        // finishing. activity.getApplicationContext() is called before this check.
        if (null != app && null == sLoadingDialog && null != activity && !activity.isFinishing()) {
            // 创建 Handler

            if (null == sHanderIdle) {
                sHanderIdle = new Handler();
            }

            // The flag is raised before posting. A dismissProgressDialog call during the delay
            // lowers it and cancels the show.
            sShowLoadingDialog = true;
            sHanderIdle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again when the runnable runs. If two calls
                                            // are made within the delay, both runnables are
                                            // posted, but the second one finds sLoadingDialog set
                                            // and skips.
                                            if (sShowLoadingDialog && !activity.isFinishing() && null == sLoadingDialog) {
                                                Display display = activity.getWindowManager().getDefaultDisplay();

                                                Dialog dialog = new Dialog(activity, R.style.hlsc_qii_progress_dialog) {
                                                    @Override
                                                    public boolean dispatchKeyEvent(KeyEvent event) {
                                                        // Releasing the back key clears the static state
                                                        // through dismissProgressDialog before normal
                                                        // dispatch. Because the dialog is cancelable, the
                                                        // key also still dismisses it.
                                                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                                            dismissProgressDialog();
                                                        }
                                                        return super.dispatchKeyEvent(event);
                                                    }
                                                };
                                                Window window = dialog.getWindow();
                                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                                WindowManager.LayoutParams params = window.getAttributes();
                                                // The window is sized to the full display, and the
                                                // transparent background set above shows through
                                                // outside the inflated content.
                                                params.height = display.getHeight();
                                                params.width = display.getWidth();
                                                window.setAttributes(params);

                                                dialog.setCancelable(true);
                                                dialog.setCanceledOnTouchOutside(false);

                                                // An empty or null sClew leaves the layout's default
                                                // prompt text in place.
                                                View ll = LinearLayout.inflate(activity, R.layout.hlsc_qii_progress_dialog, null);
                                                TextView cLowTv = (TextView) ll.findViewById(R.id.qii_msg_loadding_clew);
                                                if (!TextUtils.isEmpty(sClew)) {
                                                    cLowTv.setText(sClew);
                                                }

                                                View loading_img = ll.findViewById(R.id.loading_img);
                                                Animation animation;
                                                animation = AnimationUtils.loadAnimation(app, R.anim.hlsc_loading_animation);
                                                loading_img.startAnimation(animation);

                                                // Content width is 20 pixels less than the display.
                                                // For example, a 1080 px display gives 1060 px.
                                                dialog.addContentView(ll, new LinearLayout.LayoutParams(display.getWidth() - 20, LinearLayout.LayoutParams.MATCH_PARENT));
                                                // The dialog is stored before show(), so a back-key
                                                // dismiss during showing still finds it.
                                                sLoadingDialog = dialog;
                                                sLoadingDialog.show();
                                            }
                                        }
                                    }
                    , delay);
        }
    }

    /**
     * 关闭进度框
     */
    public static void dismissProgressDialog() {
        // Lowering the flag first also stops a show that is still pending. It is safe to call when
        // nothing is showing.
        sShowLoadingDialog = false;
        if (null != sLoadingDialog && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showProgressDilalog call can
        // proceed.
        sLoadingDialog = null;
    }


    /**
     * 单按钮提示框：点击对话框外部不会消失。
     *
     * @param ctx
     * @param message   - 提示内容
     * @param mListener - 按钮的点击操作
     * @param title     - 标题
     * @param negTxt    - 按钮上的文本
     */
    public static void alert(final Context ctx, String message, final DialogInterface.OnClickListener mListener, String title, String negTxt) {
        // This dialog is not cancelable and has no cancel listener, so the negative button is the
        // only path that clears sAlertDialog.
        if (null == sAlertDialog && !isActivityFinished(ctx)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title).setMessage(message);
            DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The slot is cleared before the caller's listener runs, so that listener may
                    // open another alert at once.
                    sAlertDialog = null;
                    dialog.dismiss();
                    if (null != mListener) {
                        mListener.onClick(dialog, which);
                    }
                }
            };
            builder.setCancelable(false);
            builder.setNegativeButton(negTxt, mOnClickListener);
            sAlertDialog = builder.show();
            sAlertDialog.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Only ctx is used to reach the helper singleton. The activity is started with the context
     * from HybridCore, in mode 2, together with ignoreDay.
     */
    public static void confirmDialog(Context ctx, int ignoreDay, String sTitle, String sMessage, String sPosTxt, DialogInterface.OnClickListener mPosListener, String sNegTxt, DialogInterface.OnClickListener mNegListener) {
        UpdateDialogHelper.getInstance(ctx).registListener(mPosListener, mNegListener);
        // Listeners registered above are replaced by the next confirmDialog or alertDialog call,
        // even if this page has not yet read them.
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), 2, sTitle, sMessage, sPosTxt, sNegTxt, ignoreDay);
    }

    /**
     * Uses mode 3 with an empty negative text and no negative listener. The short openDialogPage
     * overload passes an ignoreDay of 0.
     */
    public static void alertDialog(Context ctx, String sMessage, final DialogInterface.OnClickListener mPosListener, String sTitle, String sPosTxt) {
        UpdateDialogHelper.getInstance(ctx).registListener(mPosListener, null);
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), 3, sTitle, sMessage, sPosTxt, "");
    }

    /**
     * 提示框提示框
     *
     * @param ctx
     * @param message         - 提示内容
     * @param positiveBtnText - 肯定按钮上的文本(为空则不显示)
     * @param positiveClick   - 肯定按钮事件
     * @param negativeBtnText - 否定按钮上的文本(为空则不显示)
     * @param negativeClick   - 否定按钮事件
     */
    public static void confirm(final Context ctx, String title, String message, String positiveBtnText, final DialogInterface.OnClickListener positiveClick, String negativeBtnText,
                               final DialogInterface.OnClickListener negativeClick) {
        // Unlike alert, this method does not check sAlertDialog. It shows even when another alert
        // is open and overwrites the stored reference.
        if (!isActivityFinished(ctx)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
            builder.setOnCancelListener(clearAlertOnCancel());
            builder.setTitle(title).setMessage(message);
            DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sAlertDialog = null;
                    // which is -1 for the positive button and -2 for the negative one, following
                    // DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                    if (-1 == which && null != positiveClick) {
                        positiveClick.onClick(dialog, which);
                    } else if (-2 == which && null != negativeClick) {
                        negativeClick.onClick(dialog, which);
                    }
                }
            };
            // A null or empty label omits that button. If both are empty, only back or cancel can
            // close the dialog, and the cancel listener then clears the slot.
            if (!TextUtils.isEmpty(positiveBtnText)) {
                builder.setPositiveButton(positiveBtnText, mOnClickListener);
            }
            if (!TextUtils.isEmpty(negativeBtnText)) {
                builder.setNegativeButton(negativeBtnText, mOnClickListener);
            }
            sAlertDialog = builder.show();
            sAlertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 带有自定义view的确认对话框
     *
     * @param ctx
     * @param title
     * @param view
     * @param message         - 提示内容
     * @param positiveBtnText - 肯定按钮上的文本(为空则不显示)
     * @param positiveClick   - 肯定按钮事件
     * @param negativeBtnText - 否定按钮上的文本(为空则不显示)
     * @param negativeClick   - 否定按钮事件
     */
    public static void confirm(final Context ctx, View view, String title, String message, String positiveBtnText, final DialogInterface.OnClickListener positiveClick, String negativeBtnText,
                               final DialogInterface.OnClickListener negativeClick) {
        // Behaves like the overload above, but a non-null view is added to the dialog body
        // alongside the title and message.
        if (!isActivityFinished(ctx)) {
            AlertDialog.Builder builder;
            if (view == null) {
                builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
            } else {
                builder = new AlertDialog.Builder(ctx).setView(view).setIcon(android.R.drawable.ic_dialog_alert);
            }

            builder.setTitle(title).setMessage(message);
            builder.setOnCancelListener(clearAlertOnCancel());
            DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sAlertDialog = null;
                    if (-1 == which && null != positiveClick) {
                        positiveClick.onClick(dialog, which);
                    } else if (-2 == which && null != negativeClick) {
                        negativeClick.onClick(dialog, which);
                    }
                }
            };
            if (!TextUtils.isEmpty(positiveBtnText)) {
                builder.setPositiveButton(positiveBtnText, mOnClickListener);
            }
            if (!TextUtils.isEmpty(negativeBtnText)) {
                builder.setNegativeButton(negativeBtnText, mOnClickListener);
            }
            sAlertDialog = builder.show();
            sAlertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The identity check stops a cancel of an older, replaced dialog from clearing the slot that a
     * newer alert now holds.
     */
    private static DialogInterface.OnCancelListener clearAlertOnCancel() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sAlertDialog == dialog) {
                    sAlertDialog = null;
                }
            }
        };
    }

    /**
     * Returns true for a null context, false for any context that is not an Activity, and for an
     * Activity, whether it is finishing.
     */
    private static boolean isActivityFinished(Context ctx) {
        boolean result = true;
        if (ctx != null) {
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                if (act == null || (null != act && !act.isFinishing())) {
                    result = false;
                }
            } else {
                result = false;
            }

        }
        return result;
    }

}
