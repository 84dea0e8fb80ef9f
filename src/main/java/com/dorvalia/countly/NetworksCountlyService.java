/*
 * Runs the upload loop on its own HandlerThread. onCreate starts the thread, and every
 * onStartCommand restarts the loop. Each round drains NetworksCountly.store in batches through
 * HttpManager, then schedules the next round. The interval is read again each round from
 * NetworksCountly.sendingStrategy, so a changed strategy takes effect on the following round.
 */
package com.dorvalia.countly;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

/**
 * 定时发送服务：每次启动立即发送一次，之后按发送策略的间隔（秒）发送 NetworksCountlyStore 中的记录。
 * 服务端返回 err_no 0 后删除已发送的记录；失败时记录保留，下一次再发。
 */
public class NetworksCountlyService extends Service {

    private static final String TAG = "NetworksCountlyService";
    /**
     * Rows per request. After a batch succeeds, the next batch is queried at once rather than
     * waiting for the next round.
     */
    private static final int BATCH = 50;

    private HandlerThread mThread;
    private Handler mHandler;

    private final Runnable mSendTask = new Runnable() {
        @Override
        public void run() {
            // Any exception from sendStored is caught, so the next round is always scheduled.
            try {
                sendStored();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SendingStrategy strategy = NetworksCountly.sendingStrategy;
            // With no strategy set, CountlyInfo.timeInterval is used. Values below 1 are raised to
            // 1, so an interval of 0 or -5 gives a 1000 ms delay.
            int interval = strategy != null ? strategy.getTimeInterval() : CountlyInfo.timeInterval;
            mHandler.postDelayed(this, Math.max(interval, 1) * 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending task first keeps repeated starts from running two loops at once;
        // the new round runs immediately.
        mHandler.removeCallbacks(mSendTask);
        mHandler.post(mSendTask);
        // Sticky restart makes the system recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending round before the thread quits; a round already running is not
        // interrupted.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Requires a connected active network. Under WIFE_ONLY only a Wi-Fi connection counts; any
     * other strategy accepts every network type.
     */
    private boolean networkAllowed() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        SendingStrategy strategy = NetworksCountly.sendingStrategy;
        if (strategy != null && strategy.getNetwork() == NetworksCountly.SendingStrategyEnum.WIFE_ONLY) {
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return true;
    }

    private void sendStored() {
        NetworksCountlyStore store = NetworksCountly.store;
        if (store == null || !networkAllowed()) {
            return;
        }
        // Loops until the store is empty or a request fails. Only the sent ids are deleted, so
        // each query returns the next oldest rows.
        while (true) {
            List<StoreEntity> list = store.query(BATCH);
            if (list.isEmpty()) {
                return;
            }
            JSONObject result = HttpManager.getInstance(this).sendCrashInfoToServer(list);
            // A missing response, or any err_no other than 0 (an absent err_no counts as -1), ends
            // the round and keeps the whole batch for the next one.
            if (result == null || result.optInt("err_no", -1) != 0) {
                Log.d(TAG, "send failed, kept " + list.size() + " records");
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (StoreEntity entity : list) {
                // Builds the comma list that store.delete expects, so ids 3, 4 and 7 give "3,4,7".
                ids.append(ids.length() == 0 ? "" : ",").append(entity.getId());
            }
            store.delete(ids.toString());
        }
    }
}
