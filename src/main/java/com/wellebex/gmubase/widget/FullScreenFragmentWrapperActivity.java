/*
 * Hosts one support-library Fragment full screen. onCreate hides the title, status bar, header,
 * status content and footer, then builds the fragment by reflection from the class name in the
 * launch Intent's extras and places it in the base layout's content container. When the extras ask
 * for caching and carry a page id, that id is given to a PageBaseFragment up front and kept in
 * mCachePageid. finish or onDestroy, whichever runs first, then removes that page from the
 * HybridCore PageManager and clears the field so the other one skips it.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * 全屏显示android Fragment的wrapper Activity，隐藏标题栏、状态栏和底部栏。
 *
 */
public class FullScreenFragmentWrapperActivity extends PageBaseActivity {

	public static final String TAG = FragmentWrapperActivity.class.getName();
	
	private Fragment mFragment = null;
	/**
	 * Page id of a cached page, set only when the extras ask for caching and hold a non-empty
	 * pageid; it is cleared once the page has been released.
	 */
	private String mCachePageid;
	@Override
	public void onCreate(@Nullable Bundle _savedInstance) {
        // requestWindowFeature only works before a content view is set, so both window settings
        // come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//加入代码去掉顶部电池条
		super.onCreate(_savedInstance);
		getHeader().setVisibility(View.GONE);
		getBaseLayout().getStatusbarContent().setVisibility(View.GONE);
		getBaseLayout().setSystemBarTint(false);
		mLayout.hideFooter();
        Fragment f = instantiateFragment(getIntent().getExtras());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// replace rather than add, so any fragment already in the content container gives way to
		// this one.
		tx.replace(mLayout.getContent().getId(), f);
		tx.commit();
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup parent) {

	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onResume() {
		super.onResume();
		setImmersiveMode(true);

	}

	@Override
	protected void onInitPage() {

	}

	/**
	 * Reads bundle_key_fragment_class, loads that class and creates it through its no-argument
	 * constructor. It returns null with a log entry when the bundle is null, the name is empty,
	 * the class is missing, the class is not a Fragment, or it cannot be instantiated. The whole
	 * bundle becomes the fragment's arguments.
	 */
	private Fragment instantiateFragment(Bundle _data) {
		Fragment ret = null;
		if (_data == null) {
			return ret;
		}
		boolean needcache = _data.getBoolean("bundle_key_need_cache", false);
		String fragmentClassName = _data.getString("bundle_key_fragment_class");		
		if (fragmentClassName == null || fragmentClassName.isEmpty()) {
			LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
			return ret;
		}
		
		Class<?> fragmentClass;
		
		try {
			fragmentClass = Class.forName(fragmentClassName);
		} catch (ClassNotFoundException _e) {
			_e.printStackTrace();
			LogUtils.e(TAG, "Can't get fragment class from %s!", fragmentClassName);
			return ret;
		}
		
		Class<Fragment> acceptedClass = Fragment.class;
		// isAssignableFrom accepts Fragment itself and any subclass, which is what the cast below
		// requires.
		if (!acceptedClass.isAssignableFrom(fragmentClass)) {
			LogUtils.e(TAG, "%s is not assignable from Fragment!", fragmentClassName);
			return ret;
		}
		
		try {
			Fragment f = acceptedClass.cast(fragmentClass.newInstance());
			ret = f;
			if(needcache){
				// 若缓存图生效，将fragment pageid提前
				mCachePageid=_data.getString("pageid");
				if(!TextUtils.isEmpty(mCachePageid)){
					if(f instanceof PageBaseFragment){
						((PageBaseFragment) f).setPageId(mCachePageid);
						((PageBaseFragment) f).setCached(true);//标识用于Activity结束时Page的清理
					}
				}
			}
			// Stores the content container's id in the activity's own Intent, where code reading
			// that Intent can find the fragment's container.
			getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
			// 将Bundle传给Fragment。
			f.setArguments(_data);
			if(f instanceof PageBaseFragment){
				((PageBaseFragment)f).setCached(needcache);
			}
		} catch (InstantiationException _e) {
			_e.printStackTrace();
			LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", fragmentClassName);
			ret = null;
		} catch (IllegalAccessException _e) {
			_e.printStackTrace();
			LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", fragmentClassName);
			ret = null;
		}

		return ret;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		// 释放page
		if (!TextUtils.isEmpty(mCachePageid)) {
			PageManager pm = HybridCore.getInstance().getPageManager();
			pm.removePage(mCachePageid);
			mCachePageid = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!TextUtils.isEmpty(mCachePageid)) {
			PageManager pm = HybridCore.getInstance().getPageManager();
			pm.removePage(mCachePageid);
			mCachePageid = null;
		}
	}

}
