/*
 * Checks and requests run-time permissions. checkPermission works out the lacking permissions. If
 * none lack, it reports success. If the context cannot show a request, the lacking ones are
 * reported as denied. Otherwise a RequestFragment is added on the main thread, asks the system,
 * and on the answer records each denial time and recomputes what is still lacking, removes itself,
 * and passes the result to deliver. deliver builds the granted/denied Bundle, calls the callback
 * and can show a tip. Denial times are kept through SharedPreferencesManager, where
 * checkPermissionDeniedTimeliness reads them.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions: checks, requests through a headless fragment of the calling activity, and
 * remembers when a permission was denied.
 */
public class PermissionsHelper {

    public static final String KEY_GRANTED = "grantedPermissions";
    public static final String KEY_DENIED = "deniedPermissions";
    private static final String KEY_DENIED_TIME = "permission_denied_time_";
    private static final String FRAGMENT_TAG = "light_permission_request";
    /**
     * Lets onRequestPermissionsResult ignore results of requests made with other codes.
     */
    private static final int REQUEST_CODE = 0x5EE;

    public static void checkPermission(Context context, String[] permissions, PermissionCallBack callBack) {
        checkPermission(context, permissions, callBack, false);
    }

    /**
     * Calls onSucessed when every permission is granted (after asking for the missing ones), else
     * onFailed with the denied ones under KEY_DENIED. With showTip a denial is also shown to the
     * user. A context that is not an activity can only check, not ask.
     */
    public static void checkPermission(Context context, String[] permissions, final PermissionCallBack callBack, final boolean showTip) {
        // With a null context or permission array, onFailed gets a null Bundle rather than a
        // result Bundle.
        if (context == null || permissions == null) {
            if (callBack != null) {
                callBack.onFailed(null);
            }
            return;
        }
        String[] lack = getLackPermissions(permissions, context);
        if (lack == null) {
            if (callBack != null) {
                // On success with nothing lacking, every requested permission is listed as granted
                // and the denied list is empty.
                callBack.onSucessed(resultBundle(permissions, new String[0]));
            }
            return;
        }
        // A non-activity context cannot host the request fragment, nor can an activity that is
        // finishing, so the lacking permissions are reported as denied without asking.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            deliver(context, permissions, lack, callBack, showTip);
            return;
        }
        final Activity activity = (Activity) context;
        final String[] requested = permissions;
        final String[] toRequest = lack;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                RequestFragment fragment = new RequestFragment();
                fragment.init(requested, toRequest, callBack, showTip);
                FragmentManager fm = activity.getFragmentManager();
                // The fragment is added without a view. commitAllowingStateLoss lets the add go
                // through even after the activity has saved its state.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        };
        // Fragment transactions must run on the main thread, so calls from other threads are
        // posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.run();
        } else {
            new Handler(Looper.getMainLooper()).post(request);
        }
    }

    /** The permissions not granted yet; null when none is lacking. */
    public static String[] getLackPermissions(String[] permissions, Context context) {
        if (permissions == null) {
            return null;
        }
        List<String> lack = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                lack.add(permission);
            }
        }
        // Returns null, not an empty array, when nothing lacks; callers test for null.
        return lack.isEmpty() ? null : lack.toArray(new String[lack.size()]);
    }

    /**
     * The permissions that may be asked for again: those not denied within the last hours hours.
     */
    public static String[] checkPermissionDeniedTimeliness(Context context, String[] permissions, int hours) {
        if (permissions == null) {
            return new String[0];
        }
        long now = System.currentTimeMillis();
        // Example: hours 24 gives a window of 86,400,000 ms, so a permission denied 25 hours ago
        // can be asked for again. With hours 0, every permission is askable.
        long window = hours * 3600000L;
        List<String> askable = new ArrayList<String>();
        for (String permission : permissions) {
            long deniedAt = SharedPreferencesManager.getLongPreferenceSaveValue(KEY_DENIED_TIME + permission);
            // A stored time of 0 means no denial was ever recorded, because the long getter
            // returns 0 for an unset key.
            if (deniedAt <= 0 || now - deniedAt >= window) {
                askable.add(permission);
            }
        }
        return askable.toArray(new String[askable.size()]);
    }

    /** Records the time of denial of each permission whose result is PERMISSION_DENIED. */
    public static void markAllPermissionsDenied(String[] permissions, int[] grantResults, Context context) {
        if (permissions == null || grantResults == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Stops at the shorter array. A granted result leaves any earlier denial time in place.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                SharedPreferencesManager.setPreferenceValue(KEY_DENIED_TIME + permissions[i], now);
            }
        }
    }

    private static Bundle resultBundle(String[] granted, String[] denied) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_GRANTED, granted);
        bundle.putStringArray(KEY_DENIED, denied);
        return bundle;
    }

    private static void deliver(Context context, String[] requested, String[] denied, PermissionCallBack callBack, boolean showTip) {
        List<String> granted = new ArrayList<String>();
        // Granted is the requested list minus the denied ones, keeping the request order.
        for (String permission : requested) {
            boolean isDenied = false;
            for (String d : denied) {
                if (d.equals(permission)) {
                    isDenied = true;
                    break;
                }
            }
            if (!isDenied) {
                granted.add(permission);
            }
        }
        Bundle bundle = resultBundle(granted.toArray(new String[granted.size()]), denied);
        if (denied.length == 0) {
            if (callBack != null) {
                callBack.onSucessed(bundle);
            }
            return;
        }
        if (showTip && context != null) {
            // Shows a fixed short tip on the application context, so it still works when the
            // activity is gone.
            Toast.makeText(context.getApplicationContext(), "缺少必要的权限，部分功能无法使用", Toast.LENGTH_SHORT).show();
        }
        if (callBack != null) {
            callBack.onFailed(bundle);
        }
    }

    /**
     * Headless fragment that asks for the permissions and removes itself once answered.
     */
    public static class RequestFragment extends Fragment {
        /**
         * All four fields are set by init before the fragment is added; a fragment rebuilt by the
         * system has none of them.
         */
        private String[] mRequested;
        private String[] mToRequest;
        private PermissionCallBack mCallBack;
        private boolean mShowTip;

        void init(String[] requested, String[] toRequest, PermissionCallBack callBack, boolean showTip) {
            mRequested = requested;
            mToRequest = toRequest;
            mCallBack = callBack;
            mShowTip = showTip;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mToRequest == null) {
                // 被系统重建后已无回调，直接移除
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 no request is made here.
                requestPermissions(mToRequest, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = getActivity();
            // Denial times are recorded before the lacking list is computed again.
            markAllPermissionsDenied(permissions, grantResults, activity);
            // The denied set is recomputed against the whole requested list, not taken from
            // grantResults. Without an activity, everything that was asked for counts as denied.
            String[] denied = activity == null ? mToRequest : getLackPermissions(mRequested, activity);
            if (denied == null) {
                denied = new String[0];
            }
            PermissionCallBack callBack = mCallBack;
            // The callback is cleared before delivery, so a repeated result for the same request
            // cannot call it again.
            mCallBack = null;
            if (getFragmentManager() != null) {
                // The fragment removes itself before the callback runs.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            deliver(activity, mRequested, denied, callBack, mShowTip);
        }
    }
}
