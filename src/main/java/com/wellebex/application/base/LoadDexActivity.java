/*
 * Full-screen splash activity that runs MultiDex.install on a background AsyncTask and then tells
 * the application the install finished. Afterwards it finishes and ends the whole process. Back
 * presses are ignored while the task runs.
 */
package com.wellebex.application.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.template.R;

/**
 * 展示 loaddex 界面
 */
public class LoadDexActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        setContentView(R.layout.activity_qii_splash);
        new LoadDexTask().execute();
    }


    @Override
    public void onBackPressed() {
        //屏蔽返回键，等加载框架完成后再销毁该activity
    }

    class LoadDexTask extends AsyncTask {
        /**
         * 执行大量耗时操作
         */
        @Override
        protected Object doInBackground(Object[] params) {
            //在这里开始执行耗时操作
            try {
                //开始安装dex
                MultiDex.install(getApplication());
                // The application is cast to SingletonManagerMultiDexApplication. Under any other
                // Application class this throws ClassCastException, which is caught and only
                // logged, like an install failure.
                LogUtils.d("loadDex", "install finish");
                ((SingletonManagerMultiDexApplication) getApplication()).installFinish(getApplication());
            } catch (Exception e) {
                LogUtils.e("loadDex", e.getLocalizedMessage());
            }
            return null;
        }

        /**
         * 执行完毕后需要执行的操作
         */
        @Override
        protected void onPostExecute(Object o) {
            LogUtils.d("loadDex", "get install finish");
            // onPostExecute runs on the main thread even when the install failed. System.exit(0)
            // ends the process right after finish(), so nothing else in this process runs
            // afterwards.
            LoadDexActivity.this.finish();
            System.exit(0);
        }
    }
}
