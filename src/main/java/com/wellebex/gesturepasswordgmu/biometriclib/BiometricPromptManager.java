/*
 * Wraps fingerprint authentication for an Activity behind a single callback interface.
 * authenticate first checks the API level and the hardware. From API 28 it uses the system
 * BiometricPrompt; on API 23 to 27 it uses FingerprintManager with a BiometricPromptDialog shown
 * on top. Each path has its own CancellationSignal, shared by the prompt's buttons and the running
 * scan, so leaving the prompt also stops the sensor. Both paths turn platform results into the
 * same five OnBiometricIdentifyCallback methods, while enrollment and keyguard checks stay
 * separate calls that authenticate does not make.
 */
package com.wellebex.gesturepasswordgmu.biometriclib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.wellebex.gesturepasswordgmu.R;

/**
 * 指纹识别：Android 9 及以上用系统 BiometricPrompt，6.0-8.1 用 FingerprintManager 加 BiometricPromptDialog，
 * 6.0 以下不支持。
 */
public class BiometricPromptManager {

    /**
     * Source of system services, strings, executors and the fragment manager for every
     * authentication this manager starts.
     */
    private final Activity mActivity;

    public interface OnBiometricIdentifyCallback {
        /**
         * Called when the user picks the alternative button instead of a fingerprint: the prompt's
         * negative button or the dialog's password action.
         */
        void onUsePassword();

        void onSucceeded();

        /**
         * A finger was read but not recognised; the scan goes on and this may be called again.
         */
        void onFailed();

        /**
         * code is the platform error code, or -1 from authenticate when the device can't do
         * fingerprint at all.
         */
        void onError(int code, String reason);

        /**
         * Reported for system or user cancellation, and in the API 23 path when the dialog's
         * cancel action is used.
         */
        void onCancel();
    }

    /**
     * Each call builds a new manager; the only state it holds is the activity.
     */
    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public BiometricPromptManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns null below API 23, for a null activity, or when the lookup throws, so callers must
     * check for null. Nothing is cached, and every call looks the service up again.
     */
    private FingerprintManager getFingerprintManager() {
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            return (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception from the service becomes false, the same as missing hardware.
     */
    public boolean isHardwareDetected() {
        FingerprintManager fm = getFingerprintManager();
        try {
            return fm != null && fm.isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * authenticate never calls this, so a device with no enrolled finger still reaches the
     * platform and gets its error from there.
     */
    public boolean hasEnrolledFingerprints() {
        FingerprintManager fm = getFingerprintManager();
        try {
            return fm != null && fm.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the device lock uses a PIN, pattern or password; authenticate does not check it.
     */
    public boolean isKeyguardSecure() {
        KeyguardManager km = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /**
     * 系统版本与硬件是否支持指纹识别（是否已录入指纹另见 hasEnrolledFingerprints）
     */
    public boolean isBiometricPromptEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isHardwareDetected();
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        // Fails at once with code -1 and a localized message, without opening any UI.
        if (!isBiometricPromptEnable()) {
            callback.onError(-1, mActivity.getString(R.string.biometric_dialog_state_error_enable_process));
            return;
        }
        // From API 28 the system draws the prompt; below that, the app's own dialog stands in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            authenticateApi28(callback);
        } else {
            authenticateApi23(callback);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private void authenticateApi28(final OnBiometricIdentifyCallback callback) {
        final CancellationSignal cancel = new CancellationSignal();
        // A custom title set on BiometricPromptDialog wins; a null or empty one falls back to the
        // default string, so both paths show the same label.
        String useOther = BiometricPromptDialog.getUseOtherTitle();
        if (TextUtils.isEmpty(useOther)) {
            useOther = mActivity.getString(R.string.biometric_dialog_use_password);
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.biometric_dialog_title))
                .setSubtitle(mActivity.getString(R.string.biometric_dialog_subtitle))
                .setNegativeButton(useOther, mActivity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller is told first, and then the scan is stopped through the
                        // shared signal.
                        callback.onUsePassword();
                        cancel.cancel();
                    }
                })
                .build();
        // The main executor means every callback below runs on the UI thread.
        prompt.authenticate(cancel, mActivity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // System and user cancellations both map to onCancel; every other code is passed
                // on to onError with its message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }
        });
    }

    /**
     * Shows the dialog first and then starts FingerprintManager on the same CancellationSignal:
     * the dialog's actions cancel the scan, and the scan's results set the dialog's state.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    private void authenticateApi23(final OnBiometricIdentifyCallback callback) {
        final CancellationSignal cancel = new CancellationSignal();
        final BiometricPromptDialog dialog = BiometricPromptDialog.newInstance();
        dialog.setOnBiometricPromptDialogActionCallback(new BiometricPromptDialog.OnBiometricPromptDialogActionCallback() {
            @Override
            public void onUsePassword() {
                // The scan is cancelled before the caller is told, so the sensor has already
                // stopped when the caller reacts.
                cancel.cancel();
                callback.onUsePassword();
            }

            @Override
            public void onCancel() {
                cancel.cancel();
                callback.onCancel();
            }
        });
        dialog.show(mActivity.getFragmentManager(), "BiometricPromptDialog");
        // getFingerprintManager is non-null here because authenticate already passed
        // isHardwareDetected; a null crypto object means plain authentication with no key bound.
        getFingerprintManager().authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling from the dialog's own buttons also ends here with this code; it is
                // ignored because onUsePassword or onCancel was already reported.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                dialog.setState(BiometricPromptDialog.STATE_ERROR);
                callback.onError(errorCode, String.valueOf(errString));
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match only marks the dialog; the scan keeps running.
                dialog.setState(BiometricPromptDialog.STATE_FAILED);
                callback.onFailed();
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.setState(BiometricPromptDialog.STATE_SUCCEED);
                callback.onSucceeded();
            }
        }, null);
    }
}
