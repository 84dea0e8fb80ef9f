/*
 * Hosts a single support Fragment whose class name and arguments come from the launching Intent's
 * extras, placing it into the page layout's content container with the footer hidden. The Fragment
 * is built by reflection; when caching is requested it receives the page id from the extras, and
 * that id is later removed from the PageManager. A local broadcast with action
 * finish_wrapper_activity closes the activity. The page id and receiver cleanup is repeated in
 * finish, in onStop while finishing, and in onDestroy, and nulling the fields stops a step from
 * running twice. copyPDFJS separately copies a bundled asset tree to external storage on a new
 * thread.
 */
package com.wellebex.gmubase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * fragment包装类型的Activity
 */
public class FragmentWrapperActivity extends PageBaseActivity {
    public static final String TAG = FragmentWrapperActivity.class.getName();
    private Fragment mFragment = null;

    // 收到关闭广播时结束当前页面
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentWrapperActivity.this.finish();
        }
    };

    /**
     * Page id of a cached fragment, set only when caching was requested; cleared once it has been
     * removed from the PageManager.
     */
    private String mCachePageid;

    @Override
    protected void onInitPage() {
        IntentFilter intentFilter = new IntentFilter("finish_wrapper_activity");
        // Registered with the app-local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayout.hideFooter();

        Bundle bundle = getIntent().getExtras();
        // The whole extras Bundle becomes the fragment's arguments inside instantiateFragment.
        Fragment fragment = instantiateFragment(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        
        // The fragment goes into mLayout's content view, whose id instantiateFragment also writes
        // into the intent.
        transaction.replace(mLayout.getContent().getId(), fragment);
        transaction.commit();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns null when extras are missing, the class name is empty, the class can't be loaded or
     * is not a support Fragment, or instantiation fails; each case except missing extras is
     * logged.
     */
    private Fragment instantiateFragment(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Fragment fragment;
        boolean needcache = bundle.getBoolean("bundle_key_need_cache", false);
        String fragmentname = bundle.getString("bundle_key_fragment_class");

        if (fragmentname == null || fragmentname.isEmpty()) {
            LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
            return null;
        }

        Class<?> clazz;
        try {
            clazz = Class.forName(fragmentname);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Can't get fragment class from %s!", fragmentname);
            return null;
        }

        // Checked before instantiation so the cast below only ever receives a Fragment subclass.
        if (!Fragment.class.isAssignableFrom(clazz)) {
            LogUtils.e(TAG, "%s is not assignable from Fragment!", fragmentname);
            return null;
        }

        try {

            fragment = Fragment.class.cast(clazz.newInstance());

            // The page id is applied only to PageBaseFragment instances and only when it is
            // non-empty.
            if (needcache) {
                mCachePageid = bundle.getString("pageid");

                if (!TextUtils.isEmpty(mCachePageid)) {
                    if (fragment instanceof PageBaseFragment) {
                        ((PageBaseFragment) fragment).setPageId(mCachePageid);
                        ((PageBaseFragment) fragment).setCached(true);
                    }
                }
            }

            // Lets code reading this activity's intent find the id of the container the fragment
            // lives in.
            getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
            
            fragment.setArguments(bundle);

            // Sets the flag to needcache itself, so a cached request without a page id still ends
            // up marked cached.
            if (fragment instanceof PageBaseFragment) {
                ((PageBaseFragment) fragment).setCached(needcache);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", fragmentname);
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", fragmentname);
            return null;
        }

        return fragment;
    }

    // 在后台线程中把pdfviewer资源复制到外部存储
    public void copyPDFJS() {
        // Runs the copy on a new thread so the caller is not blocked; no result or error is passed
        // back.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                copyFilesFassets(getActivity(), GmuUtils.constructAssetName("pdfviewer"), Environment.getExternalStorageDirectory().toString());
            }
        });
        thread.start();
    }

    /**
     * Walks an asset path recursively: a non-empty listing counts as a directory, which is created
     * under newPath and walked entry by entry, and an empty listing counts as a file, which is
     * copied in 1024-byte chunks. A target file that already exists with content is left as is, so
     * repeated runs skip files already copied. An exception is printed and ends only the current
     * call, so sibling entries in the parent's loop still run.
     */
    private void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                File file = new File(newPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                File file = new File(newPath);
                if (!(file.exists() && file.length() > 0)) {
                    InputStream is = context.getAssets().open(oldPath);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onStop() {
        super.onStop();

        // A page that is only stopped may be shown again, so it keeps its cached page and its
        // close receiver until it finishes.
        if (!isFinishing()) {
            return;
        }

        // Each field is nulled after its step, so finish and onDestroy then skip the same work.
        if (!TextUtils.isEmpty(mCachePageid)) {
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Cleanup runs here right after finishing is requested; onStop and onDestroy repeat the
        // same guarded steps and find both fields already null.
        if (!TextUtils.isEmpty(mCachePageid)) {
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Covers a destroy that went through neither finish nor a finishing onStop.
        if (!TextUtils.isEmpty(mCachePageid)) {

            PageManager pageManager = HybridCore.getInstance().getPageManager();
            pageManager.removePage(mCachePageid);
            mCachePageid = null;
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

}
