/*
 * Shows a permission prompt as a view added straight to an Activity's window, filled with the
 * app's own label and icon. Its quit and next buttons forward to the callback. show and dismiss
 * both post their work to the main looper, so either can be called from any thread. dismiss
 * removes the view that show last inflated and clears the field. show does nothing visible unless
 * the context is an Activity.
 */
package com.wellebex.gmubase.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;

/**
 * @brief 权限申请提示框
 */

public class PermissionTipView {

    private Context mContext;
    /**
     * Set by show and cleared by dismiss; only one view is tracked, so a second show overwrites
     * the reference.
     */
    private View view = null;

    public PermissionTipView(Context mContext) {
        this.mContext = mContext;
    }

    public void show(final int resId, final IOverlayPermissionCallBack callBack) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is assigned before the Activity check, so a non-Activity context still
                // leaves a view here; dismiss then skips removal because it checks the view's
                // context again.
                view = LayoutInflater.from(mContext).inflate(resId, null, false);
                if (view == null || !(mContext instanceof Activity)) {
                    return;
                }

                ImageView logoImage = (ImageView) view.findViewById(R.id.permission_overlay_icon);
                TextView titleText = (TextView) view.findViewById(R.id.permission_overlay_title);
                Button exitButton = (Button) view.findViewById(R.id.permission_overlay_quitbtn);
                Button nextButton = (Button) view.findViewById(R.id.permission_overlay_nextbtn);
                // A null icon or label keeps whatever the layout defines.
                Drawable drawable = getDrawable(mContext);
                if (drawable != null) {
                    logoImage.setImageDrawable(drawable);
                }
                String name = getAppName(mContext);
                if (name != null) {
                    // The title is the app label followed by a fixed prompt phrase.
                    titleText.setText(name + "需要您以下权限");
                }
                exitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onQuit();
                        }
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onNext();
                        }
                    }
                });

                // Fixed params of width 1000, height 256 and an application window type, so the
                // overlay has a fixed size in pixels.
                WindowManager windowManager = ((Activity) mContext).getWindowManager();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        1000, 256, WindowManager.LayoutParams.TYPE_APPLICATION);
                // From API 28 the window may extend into a display cutout on the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                // Adding to the window manager needs the main thread, which the post above
                // guarantees.
                windowManager.addView(view, layoutParams);
            }
        });
    }

    public void dismiss() {
        if (view != null) {
            // The null check runs on the caller's thread: if show's posted task has not run yet,
            // view is still null and nothing is removed.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getContext() != null && view.getContext() instanceof Activity) {
                        Activity activity = (Activity) view.getContext();
                        // removeViewImmediate detaches the view synchronously; the field is
                        // cleared whether or not removal ran.
                        activity.getWindowManager().removeViewImmediate(view);
                    }
                    view = null;

                }
            });
        }
    }

    /**
     * Returns null if the package lookup fails for any reason.
     */
    public synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Only NameNotFoundException is caught, in which case null is returned.
     */
    public synchronized Drawable getDrawable(Context context) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            drawable = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return drawable;
    }
}
