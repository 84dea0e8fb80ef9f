/*
 * Shows the progress of a DownloadManager download, identified by the id passed in the launching
 * intent, in a non-cancelable horizontal progress dialog inside an activity window 90% of the
 * screen wide. A runnable on the main-thread handler queries the download every 100 ms and posts a
 * message with bytes downloaded and total size, which the same handler applies to the dialog. When
 * the query finds no row, the saved update type decides the outcome: a forced update shows a
 * retry/exit dialog, and anything else shows a short toast once and finishes. The activity
 * registers itself with the page manager on create and unregisters on finish and on destroy.
 */
package com.wellebex.gmubase.widget;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.DownloadProgressDialog;
import com.wellebex.gmubase.utils.DownloadUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.UpdateUtil;

/**
 * 显示DownloadManager下载app的进度
 */
public class ProgressDialogActivity extends AppCompatActivity {
    /**
     * Zero means the intent carried no id; onCreate then neither shows the dialog nor starts
     * polling.
     */
    private long mDownloadId; //下载id
    /**
     * Once shown, this stays non-null, so later failed polls do not build another failure dialog.
     */
    private AlertDialog mDownloadDialog;// 下载失败提示框

    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable(); //轮询查询进度
    private DownloadProgressDialog progressDialog;//通知进度条
    /**
     * Guards the non-forced failure branch so the toast and finish happen on the first failed poll
     * only, even though polling continues until onDestroy.
     */
    private Boolean flagFail = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the activity opens without a transition animation;
        // finish does the same on close.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        mDownloadId = getIntent().getLongExtra("downloadId", 0);
        if (mDownloadId != 0) {
            displayProgressDialog(this);
            // Starts the polling loop on the main thread; QueryRunnable re-posts itself every 100
            // ms until onDestroy removes it.
            mHandler.post(mQueryProgressRunnable);
        }
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置为居中
        window.getDecorView().setPadding(0, 0, 0, 0);// 设置边距为0
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a display 1080 pixels wide gives a window width of 972 pixels.
        lp.width = (int) (display.getWidth() * 0.9); // 设置窗口宽度为充满全屏的0.9
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置窗口高度为包裹内容
        window.setAttributes(lp);
        HybridCore.getInstance().getPageManager().pushPage(this, "ProgressDialogActivity", false);
    }

    /**
     * Builds the dialog on the first call and reuses it afterwards, and skips show while it is
     * already visible; downloadFail sets the field back to null after dismissing, so a later call
     * would build a new one.
     */
    private void displayProgressDialog(Context context) {
        LogUtils.d("QMV","context 33333=" + context);
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(context);
            //设置进度条风格，风格为长形，有刻度的
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //设置ProgressDialog提示信息
            progressDialog.setMessage("当前下载进度:");
            //设置ProgressDialog 的进度条是否不明确
            progressDialog.setIndeterminate(false);
            //设置ProgressDialog 是否可以按退回按键取消
            progressDialog.setCancelable(false);
            progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressdrawable));
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // 打开下载进度dialog页面
    public static void openDialogPage(Context context, long downloadId) {
        Intent intent = new Intent(context, ProgressDialogActivity.class);
        intent.putExtra("downloadId", downloadId);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this page from a non-activity context such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        HybridCore.getInstance().getPageManager().popPage(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the 100 ms polling loop; without it the runnable would keep
        // querying after the activity is gone.
        mHandler.removeCallbacks(mQueryProgressRunnable);
        super.onDestroy();
        HybridCore.getInstance().getPageManager().popPage(this);
    }

    /**
     * 根据downloadId轮询查询进度
     */
    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState();
            // Re-posts whatever queryState found, including failure, so only onDestroy ends the
            // loop.
            mHandler.postDelayed(mQueryProgressRunnable, 100);
        }
    }

    /**
     * 查询下载进度方法
     */
    private void queryState() {
        // Filters by the stored id, so the cursor holds at most this download's row; a null cursor
        // and an empty cursor both count as failure.
        Cursor c = DownloadUtils.getInstance().getDownloadManager(this)
                .query(new DownloadManager.Query().setFilterById(mDownloadId));
        if (c == null) {
            downloadFail();
        } else {
            if (!c.moveToFirst()) {
                if (!c.isClosed()) {
                    c.close();
                }
                downloadFail();
            } else {
                int bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The progress goes through the handler as message 1001 instead of touching the
                // dialog here; both run on the main thread, so the update is applied right after
                // this runnable returns.
                Message msg = Message.obtain();
                msg.what = 1001;
                msg.arg1 = bytesSoFar;
                msg.arg2 = totalBytes;
                mHandler.sendMessage(msg);
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    /**
     * 下载失败
     */
    private void downloadFail() {
        // Read on every failure; only the exact value "force" takes the blocking retry/exit path.
        String updateType = SharedPreferencesManager.getStringPreferenceSaveValue("updateType");
        String forceType = "force";
        if (forceType.equals(updateType)) {
            if (mDownloadDialog == null) {
                // Dismissing and clearing the progress dialog leaves the failure dialog as the
                // only one visible, and the handler's null check then skips any later progress
                // messages.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProgressDialogActivity.this);
                builder.setTitle("提示");
                builder.setMessage("版本更新失败，是否重试");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry closes this activity first, then restarts the download from the
                        // URL and file name held by UpdateUtil, using HybridCore's current
                        // activity as context; if either value is empty nothing is restarted.
                        mDownloadDialog.dismiss();
                        finish();
                        final String apkName = UpdateUtil.getInstance().getmApkName();
                        final String apkDownloadUrl = UpdateUtil.getInstance().getMurl();
                        if (TextUtils.isEmpty(apkName) || TextUtils.isEmpty(apkDownloadUrl)) {
                            return;
                        }
                        UpdateUtil.getInstance().download(HybridCore.getInstance().getCurrentActivity(), apkDownloadUrl, apkName);
                    }
                });
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDownloadDialog.dismiss();
                        // If a push service is running it is stopped first and
                        // mCheckPushStatusHandler waits for it to stop before exiting; otherwise
                        // the pages are cleared and the process exits at once.
                        if (AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop()) {
                            AbstractPushManager.getInstance().stopPushService();
                            mCheckPushStatusHandler.sendEmptyMessage(1);
                        } else {
                            ProgressDialogActivity.this.finish();
                            HybridCore.getInstance().clearAllPages();
                            System.exit(0);
                        }
                    }
                });
                builder.setCancelable(false);
                // A finishing activity gets no dialog; mDownloadDialog then stays null, so the
                // next failed poll tries again.
                if (!isFinishing()) {
                    mDownloadDialog = builder.show();
                    mDownloadDialog.setCanceledOnTouchOutside(false);
                }
            }
        } else {
            if (flagFail) {
                //更新失败提示语
                flagFail = false;
                // Uses the application context, which stays valid after this activity finishes on
                // the next line.
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /* 进度条更新 */
    private final Handler mHandler = new Handler() {
        // Applies message 1001 to the progress dialog, with arg1 as bytes downloaded so far and
        // arg2 as total size; for example, arg1 5242880 with arg2 10485760 shows the bar half
        // full.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                if (progressDialog != null) {
                    progressDialog.setProgress(msg.arg1);
                    progressDialog.setMax(msg.arg2);
                }
            }
        }
    };

    /**
     * Re-checks every 200 ms after the exit button stops the push service; once getInstance
     * returns null or reports stopped, it clears all pages and ends the process.
     */
    Handler mCheckPushStatusHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if ((AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop())) {
                //推送服务尚未停止，稍后再检查
                sendEmptyMessageDelayed(1, 200);
            } else {
                HybridCore.getInstance().getPageManager().clearAllPages();
                System.exit(0);
            }
        }
    };
}
