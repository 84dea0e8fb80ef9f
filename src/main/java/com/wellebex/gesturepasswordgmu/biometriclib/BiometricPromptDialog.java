/*
 * One dialog shows fingerprint prompt states and offers two exits, use password and cancel. Each
 * exit is reported to the callback before the dialog closes. A single instance is kept in a static
 * field: newInstance returns it until dismissDialog clears it, so callers that show, update and
 * dismiss it all refer to the same object. setState takes effect only after the view has been
 * created, and the success state closes the dialog by itself after half a second.
 */
package com.wellebex.gesturepasswordgmu.biometriclib;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gesturepasswordgmu.R;

/**
 * Android 6.0-8.1 的指纹识别提示框（单例）
 */
@SuppressWarnings("deprecation")
public class BiometricPromptDialog extends DialogFragment {

    /**
     * Values accepted by setState; any other value leaves the text unchanged.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCEED = 4;

    /**
     * Shared instance. dismissDialog sets it back to null so that the next newInstance creates a
     * fresh dialog.
     */
    private static BiometricPromptDialog sInstance;
    /**
     * Static, so a title set once applies to every later instance until it is replaced.
     */
    private static String sUseOtherTitle;

    private TextView mStateTv;
    private TextView mUsePasswordBtn;
    /**
     * Must be set again on each new instance; when it is null the callback is simply skipped.
     */
    private OnBiometricPromptDialogActionCallback mDialogActionCallback;

    public interface OnBiometricPromptDialogActionCallback {
        void onUsePassword();

        void onCancel();
    }

    public static BiometricPromptDialog newInstance() {
        // A dismiss through the buttons or the success timer leaves sInstance set, so the same
        // object is returned again.
        if (sInstance == null) {
            sInstance = new BiometricPromptDialog();
        }
        return sInstance;
    }

    /**
     * "使用密码" 按钮的替换文字
     */
    public static void setUseOtherTitle(String title) {
        sUseOtherTitle = title;
    }

    static String getUseOtherTitle() {
        return sUseOtherTitle;
    }

    public static void dismissDialog() {
        if (sInstance != null) {
            // Dismisses only if the dialog is showing. The AllowingStateLoss variant also works
            // after the activity has saved its state.
            if (sInstance.getDialog() != null && sInstance.getDialog().isShowing()) {
                sInstance.dismissAllowingStateLoss();
            }
            sInstance = null;
        }
    }

    public void setOnBiometricPromptDialogActionCallback(OnBiometricPromptDialogActionCallback callback) {
        mDialogActionCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_biometric_prompt_dialog, container);
        View root = view.findViewById(R.id.root_view);
        root.setClickable(false);
        mStateTv = (TextView) view.findViewById(R.id.text_tip);
        mUsePasswordBtn = (TextView) view.findViewById(R.id.use_password_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageResource(R.drawable.ic_fingerprint);
        // Empty or null keeps the layout's default text.
        if (!TextUtils.isEmpty(sUseOtherTitle)) {
            mUsePasswordBtn.setText(sUseOtherTitle);
        }
        mUsePasswordBtn.setVisibility(View.VISIBLE);
        mUsePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogActionCallback != null) {
                    mDialogActionCallback.onUsePassword();
                }
                // The callback runs before dismiss, so the listener runs while the dialog is still
                // attached.
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogActionCallback != null) {
                    mDialogActionCallback.onCancel();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside are ignored, so only the buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Runs when the dialog is cancelled, for example by back. A button-triggered dismiss does not
     * pass through here, so the cancel button's onCancel is not reported twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mDialogActionCallback != null) {
            mDialogActionCallback.onCancel();
        }
    }

    public void setState(int state) {
        // Calls made before onCreateView are ignored because the text view does not exist yet.
        if (mStateTv == null) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                mStateTv.setTextColor(getResources().getColor(R.color.text_quaternary));
                mStateTv.setText(R.string.biometric_dialog_state_normal);
                break;
            case STATE_FAILED:
                mStateTv.setTextColor(getResources().getColor(R.color.text_red));
                mStateTv.setText(R.string.biometric_dialog_state_failed);
                // Only the failed state shakes the text.
                mStateTv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                break;
            case STATE_ERROR:
                mStateTv.setTextColor(getResources().getColor(R.color.text_red));
                mStateTv.setText(R.string.biometric_dialog_state_error);
                break;
            case STATE_SUCCEED:
                mStateTv.setTextColor(getResources().getColor(R.color.text_green));
                mStateTv.setText(R.string.biometric_dialog_state_succeeded);
                // Closes itself 500 ms after success without notifying the callback, and leaves
                // sInstance set.
                mStateTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }
}
