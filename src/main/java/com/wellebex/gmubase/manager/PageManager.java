/*
 * Keeps a navigation stack of pages, where each page is a support FragmentActivity, a support
 * Fragment or an IHybridPage. Pages are wrapped in PageObject and stored in mCachePageMap by id.
 * mHybridPageList holds the visible ids in stack order, with the last entry on top, and
 * mHiddenPageList holds ids moved out of it by hidePage. mPageInfoList holds PageInfoItem records
 * that are dropped whenever an id leaves the visible stack. Back navigation picks a target index
 * from the top and removes entries from there upward, finishing activities or removing fragments;
 * when the map becomes empty in the deferred-activity path, it exits XUI mode through HybridCore.
 * Base indices pushed by entryNewAppStatus stop back() and backButtonClick() from popping below
 * them until exitNewAppStatus pops the base.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.IHybridPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 页面堆栈管理，记录Activity、Fragment及IHybridPage页面，并处理回退、显示与隐藏。
 */
public class PageManager {
	private static final String TAG = PageManager.class.getName();

	/**
	 * When true and the top page is a Fragment, back targets size - 1 instead of size - 2, so only
	 * the top entry is removed; set through setHasCustomPageManager.
	 */
	protected boolean hasCustomPageManager = false;
	/** 由于Activity基类无法被改变，需要使用一个HashMap将PageId和PageObject记录Activity与PageId的关系 */
	protected  HashMap<String, PageObject> mCachePageMap;
	/** 当前页面的列表，不含隐藏的页面 */
	protected ArrayList<String> mHybridPageList;
	/** 变为隐藏状态的页面的列表，如果页面是显示或未显示页面将不会在此列表中 */
	protected ArrayList<String> mHiddenPageList;
	/** 进入新程序时的回退基地址堆栈 */
	protected ArrayList mAppStatusList;

	/**
	 * Picks the first index to remove: size - 1 normally, or size - 2 when the top is a Fragment
	 * and no custom manager is set, so the fragment and the entry below it both go. Example: five
	 * entries with a fragment on top give pageNum 3, and back(3) removes positions 4 and 3.
	 */
	public void back() {

		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			int pageNum;
			if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
				pageNum = mHybridPageList.size() - 1;
			} else if (getCurrentPage() instanceof Fragment) {
				pageNum = mHybridPageList.size() - 2;
			} else {
				pageNum = mHybridPageList.size() - 1;
			}
			//判断当前页面位置是否大于最近记录的基页面位置
			if (pageNum <= (int) mAppStatusList.get(mAppStatusList.size() - 1)) {
				// The base pushed by entryNewAppStatus is never popped through here; with base 4,
				// pageNum 4 or lower returns without removing anything, and only exitNewAppStatus
				// goes below it.
				return;
			}
		}
		// Recomputes the same target as above, because the guard block is skipped entirely when no
		// base has been recorded.
		int pageNum;
		if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
			//页面数量
			pageNum = mHybridPageList.size() - 1;
			back(pageNum);
		} else if (getCurrentPage() instanceof Fragment) {
			//页面数量
			pageNum = mHybridPageList.size() - 2;

			back(pageNum);
		} else {
			//页面数量
			pageNum = mHybridPageList.size() - 1;
			back(pageNum);
		}
	}

	/**
	 * Callback run instead of removing pages whenever a back operation resolves to index 0, the
	 * stack root.
	 */
	public interface PageBackIndex0Interface{ void onReceivePageBackIndex0();}
	/**
	 * Null means back(0) does nothing, while backButtonClick falls back to the double-press exit.
	 */
	public PageBackIndex0Interface pageBackIndex0Listener = null;

	public void setPageBackIndex0Listener(PageBackIndex0Interface listener){
		pageBackIndex0Listener = listener;
	}

	/**
	 * 回退到指定的页面序号，移除该序号及其之后的页面
	 * 
	 * @param index 页面序号，如果为负值，则销毁所有页面
	 */
	public void back(int index) {
		// Index 0 never removes pages and only notifies the listener. A negative index, such as -1
		// from clearAllPages, runs the loop down to position 0 because of the i > -1 bound, so
		// every visible entry is removed.
		if (index == 0 ) {
			if (pageBackIndex0Listener != null){
				pageBackIndex0Listener.onReceivePageBackIndex0();
			}
		} else {
			// Holds host activities whose support back stack is empty; they are finished in a
			// second pass instead of removing their fragment by transaction.
			ArrayList<Object> clearActivityList = new ArrayList<Object>();
			synchronized (mHybridPageList) {
				// Walks from the top down to index inclusive. Example: with six entries and index
				// 3, positions 5, 4 and 3 are removed.
				for (int i = mHybridPageList.size() - 1; i >= index && i > -1; i--) {
					// The id leaves the stack, the map and the info list together, which keeps the
					// three collections in step.
					String key = mHybridPageList.remove(i);// 获取并移除Key
					PageObject page = mCachePageMap.remove(key);
					removeInfo(key);
					// Activities are finished directly, unless the system is already finishing
					// them.
					if (page != null && page.isActivity()) {
						FragmentActivity activity = (FragmentActivity) page.getObject();
						if (!activity.isFinishing()) {
							activity.finish();
						}
					} else if (page != null && page.isFragment()) {
						Fragment fragment = (Fragment) page.getObject();
						FragmentActivity activity = fragment
								.getActivity();
						// Gives an IHybridPage fragment its close hook before it is removed; it
						// does nothing for other objects.
						page.prepareToClose();
						// 取得Fragment，并执行关闭动作
						if (activity != null) {
							FragmentManager fragmentManager = activity
									.getSupportFragmentManager();
							FragmentTransaction trans = fragmentManager
									.beginTransaction();
							int count = fragmentManager.getBackStackEntryCount();
							// An empty back stack queues the host activity for finishing;
							// otherwise the fragment alone is removed with its own transaction.
							if (count == 0 && activity != null) {
								clearActivityList.add(activity);
							} else {
								trans.remove(fragment);
								trans.commit();
							}
						}
					}
				}
			}
			// Second pass: for each queued activity, it finds the remaining stack entry whose
			// object is that activity, drops it from the list, map and info records, and finishes
			// it. The break handles one entry per queued activity.
			if (clearActivityList.size() != 0) {
				synchronized (mHybridPageList) {
					for (int i = 0; i < clearActivityList.size(); i++) {
						for (int j = 0; j < mHybridPageList.size(); j++) {
							Object clearPage = clearActivityList.get(i);
							String key = mHybridPageList.get(j);
							PageObject pageObject = mCachePageMap.get(key);
							if (pageObject != null && clearPage.equals(pageObject.getObject())){
								mHybridPageList.remove(j);// 获取并移除Key
								mCachePageMap.remove(key);
								removeInfo(key);
								((FragmentActivity) clearPage).finish();
								break;
							}
						}
					}
				}
				// 如果页面都回退了或者是销毁了，退出XUI模式
				if (mCachePageMap == null || mCachePageMap.size() == 0) {
					// This check runs only when an activity was queued; removals through the first
					// pass alone do not trigger it.
					HybridCore.getInstance().exitXUIMode();
				}
			}
		}
	}



	/**
	 * Set by every constructor, so it refers to the most recently constructed manager.
	 */
	private static PageManager mInstance = null;
	/**
	 * mAppStatusList stays null until the first entryNewAppStatus call, and code that reads it
	 * checks for null first.
	 */
	protected PageManager(){
		mInstance = this;
		mCachePageMap = new HashMap<String, PageObject>();
		mHybridPageList = new ArrayList<String>();
		mHiddenPageList = new ArrayList<String>();
		mPageInfoList = new ArrayList<PageInfoItem>();
	}

	@Deprecated
	protected static PageManager getInstance() {
		if (mInstance == null) {
			LogUtils.d(TAG, "PageManager hasn't been created, please first create it by new PageManager().");
		}
		return mInstance;
	}

	/* 迷你app组件key */
	private String mMiniAppKey = null;
	/* 记录在首页按返回键的次数，第二次按下时退出程序 */
	int count = 0;

	/**
	 * An empty or null key enables the double-press exit in backButtonClick; closeActivity uses
	 * the key to look up the mini app's splash page.
	 */
	protected PageManager(String miniAppKey){
		this();
		mMiniAppKey = miniAppKey;
	}

	/**
	 * Uses the same target index and base check as back(). At index 0 it runs the exit logic; for
	 * other targets it repeats back(int)'s two-pass removal inline, so a change to one should be
	 * mirrored in the other.
	 */
	public void backButtonClick() {

		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			int pageNum;
			if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
				pageNum = mHybridPageList.size() - 1;
			} else if (getCurrentPage() instanceof Fragment) {
				pageNum = mHybridPageList.size() - 2;
			} else {
				pageNum = mHybridPageList.size() - 1;
			}
			//判断当前页面位置是否大于最近记录的基页面位置
			if (pageNum <= (int) mAppStatusList.get(mAppStatusList.size() - 1)) {
				return;
			}
		}
		int pageNum;
		if (hasCustomPageManager && getCurrentPage() instanceof Fragment) {
			//页面数量
			pageNum = mHybridPageList.size() - 1;
		} else if (getCurrentPage() instanceof Fragment) {
			//页面数量
			pageNum = mHybridPageList.size() - 2;
		} else {
			//页面数量
			pageNum = mHybridPageList.size() - 1;
		}

		// The root has been reached, for example with a single non-fragment page, or with two
		// pages and a fragment on top.
		if (pageNum == 0){
			if (pageBackIndex0Listener != null){
				pageBackIndex0Listener.onReceivePageBackIndex0();
			}else{
				if (TextUtils.isEmpty(mMiniAppKey)) {
					// count tracks presses at the root: 0 shows the prompt, and 1 exits the app.
					if (count == 0) {
						Toast toast = Toast.makeText(HybridCore.getInstance().getContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 20);
						toast.show();
						// The delayed runnable posted below resets count to 0 after 3000 ms, so
						// the second press must arrive within three seconds.
						count++;

						// 3秒后还原
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								count = 0;
							}
						}, 3000);
					} else if (count == 1) {
						// Removes every visible page through back(-1), then empties the
						// collections and nulls them before the process is ended, so the manager
						// is not meant to be used after this point.
						clearAllPages();

						if (mHybridPageList != null) {
							mHybridPageList.clear();
							mHybridPageList = null;
						}
						if (mHiddenPageList != null) {
							mHiddenPageList.clear();
							mHiddenPageList = null;
						}
						if (mCachePageMap != null) {
							mCachePageMap.clear();
							mCachePageMap = null;
						}
						// Ends the other processes first, then exits the current one.
						killAppProcess();
					}
				}
			}
		}else {
			// Same two-pass removal as back(int), using pageNum as the lowest index to remove.
			ArrayList<Object> clearActivityList = new ArrayList<Object>();
			synchronized (mHybridPageList) {
				// An empty list gives pageNum -1, and the loop then does not run.
				for (int i = mHybridPageList.size() - 1; i >= pageNum && i > -1; i--) {
					String key = mHybridPageList.remove(i);// 获取并移除Key
					PageObject page = mCachePageMap.remove(key);
					removeInfo(key);
					if (page != null && page.isActivity()) {
						FragmentActivity activity = (FragmentActivity) page.getObject();
						if (!activity.isFinishing()) {
							activity.finish();
						}
					} else if (page != null && page.isFragment()) {
						Fragment fragment = (Fragment) page.getObject();
						FragmentActivity activity = fragment
								.getActivity();
						page.prepareToClose();
						// 取得Fragment，并执行关闭动作
						if (activity != null) {
							FragmentManager fragmentManager = activity
									.getSupportFragmentManager();
							FragmentTransaction trans = fragmentManager
									.beginTransaction();
							if (fragmentManager.getBackStackEntryCount() == 0 && activity != null) {
								clearActivityList.add(activity);
							} else {
								trans.remove(fragment);
								trans.commit();
							}
						}
					}
				}
			}
			if (clearActivityList.size() != 0) {
				synchronized (mHybridPageList) {
					for (int i = 0; i < clearActivityList.size(); i++) {
						for (int j = 0; j < mHybridPageList.size(); j++) {
							Object clearPage = clearActivityList.get(i);
							String key = mHybridPageList.get(j);
							PageObject pageObject = mCachePageMap.get(key);
							if (pageObject != null && clearPage.equals(pageObject.getObject())){
								mHybridPageList.remove(j);// 获取并移除Key
								mCachePageMap.remove(key);
								removeInfo(key);
								((FragmentActivity) clearPage).finish();
								break;
							}
						}
					}
				}
				// 如果页面都回退了或者是销毁了，退出XUI模式
				if (mCachePageMap == null || mCachePageMap.size() == 0) {
					HybridCore.getInstance().exitXUIMode();
				}
			}
		}




	}

	/**
	 * 回退到指定的页面，该页面及其之后的页面都会被移除
	 * 
	 * @param pageId 如果为空，将移除栈顶的两个页面
	 */
	public void back(String pageId) {
		// Matches on PageObject.getPageId(), which for an IHybridPage is the page's own id and may
		// differ from the map key. When found, the matching page is removed together with
		// everything above it.
		boolean bFound = false;
		int index = mHybridPageList.size() - 1;
		if (pageId != null) {
			synchronized (mHybridPageList) {
				for (; index > -1; index--) {
					String key = mHybridPageList.get(index);
					PageObject page = mCachePageMap.get(key);
					if (page != null && (pageId.equals(page.getPageId()))) {
						bFound = true;
						break;
					}
				}
			}
		} else {
			// A null id targets size - 2, so the top two entries are removed; for example, [a,b,c]
			// becomes [a].
			index = index - 1;
			bFound = true;
		}
		if (bFound) {
			// A match at position 0 reaches back(0), which only notifies the listener; when
			// nothing matches, nothing happens.
			back(index);
		}
	}

	/**
	 * Returns the first wrapped object whose runtime class isAssignableFrom pageClass, meaning
	 * pageClass is that class or a subclass of it. HashMap iteration order is unspecified, so when
	 * several pages match, which one is returned is not fixed.
	 */
	public Object getPageInstance(Class<?> pageClass){
		if (pageClass != null){
			Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, PageObject> entry = iter.next();
				String key = entry.getKey();
				PageObject pageObject = entry.getValue();
				if (pageObject != null){
					Object object = pageObject.getObject();
					if (object != null && object.getClass().isAssignableFrom(pageClass)){
						return object;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 回退到指定的页面，该页面保留在栈顶
	 *
	 * @param pageId 如果为空，将移除栈顶页面
	 */
	public void backTo(String pageId) {
		// Compares pageId with stack keys directly, not with PageObject.getPageId(), then calls
		// back(index + 1) so the found page stays on top. Example: [a,b,c,d] with "b" calls
		// back(2), which removes d and c.
		boolean bFound = false;
		int index = mHybridPageList.size() - 1;
		if (pageId != null) {
			synchronized (mHybridPageList) {
				for (; index > -1; index--) {
					String key = mHybridPageList.get(index);
					if ((pageId.equals(key))) {
						bFound = true;
						break;
					}
				}
			}
		} else {
			// A null id leads to back(size - 1), which removes only the top; a match already on
			// top leads to back(size), which removes nothing.
			index = index - 1;
			bFound = true;
		}
		if (bFound) {
			back(index + 1);
		}
	}

	/**
	 * 回退N个页面
	 * 
	 * @param count
	 */
	public void backForward(int count) {
		// Null lists and non-positive counts do nothing.
		if (mHybridPageList == null || count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			back();
			// Stops early once fewer than three visible pages remain. When back() is blocked by a
			// base, the loop still runs count times without changing anything.
			if (getPageCount() < 3) {
				return;
			}
		}
		return;
	}

	/**
	 * 获取当前的Page对象，可以为Activity、Fragment或者IHybridPage
	 * 
	 * @return 当前未隐藏的页面对象
	 */
	public Object getCurrentPage() {
		// Hidden pages are excluded because hidePage removes their ids from this list. Returns
		// null when the list is empty or the top id has no map entry, which can happen after
		// showPage(String) with an unknown id.
		if (mHybridPageList.size() > 0) {
			String key = mHybridPageList.get(mHybridPageList.size() - 1);
			PageObject page = mCachePageMap.get(key);
			if (page != null) {
				return page.getObject();
			}
		}
		return null;
	}

	/**
	 * 获取当前的PageId
	 * 
	 * @return 当前未隐藏的Activity或者Fragment的Id
	 */
	public String getCurrentPageId() {
		// Returns the top key even if no PageObject is stored for it.
		if (mHybridPageList.size() > 0) {
			return mHybridPageList.get(mHybridPageList.size() - 1);
		}
		return null;
	}

	/**
	 * 获取当前的Activity
	 * 获取栈顶页面所在的Activity：Activity本身，或者Fragment、HybridPage所在的Activity。
	 * 
	 * @return 容器Activity或者是Activity
	 */
	public FragmentActivity getCurrentActivity() {
		FragmentActivity activity = null;
		// Resolves the host activity for each kind of page. isActivity is tested first, and an
		// object that is both a Fragment and an IHybridPage goes through the Fragment branch.
		if (mHybridPageList.size() > 0) {
			String key = mHybridPageList.get(mHybridPageList.size() - 1);
			PageObject page = mCachePageMap.get(key);
			if (page != null) {
				if (page.isActivity()) {
					activity = (FragmentActivity) page.getObject();
				} else if (page.isFragment()) {
					activity = ((Fragment) page.getObject()).getActivity();
				} else if (page.isHybridPage()) {
					activity = ((IHybridPage) page.getObject()).getActivity();
				}
			}
		}
		return activity;
	}

	/**
	 * 获取指定索引页面的Page对象，可以为Activity或者Fragment
	 * @param index 索引位置（从0开始）
	 * @return 可能的值为：Activity或者Fragment对象，或者null
	 */
	public Object getPageAt(int index) {
		// An out-of-range index returns null instead of throwing.
		if (mHybridPageList.size() > index && index >= 0) {
			String key = mHybridPageList.get(index);
			PageObject page = mCachePageMap.get(key);
			if (page != null) {
				return page.getObject();
			}
		}
		return null;
	}

	/**
	 * 获取的PageId所在页面的位置
	 * @param pageId 页面id
	 * @return   -1：表示没找到，正值：表示在历史记录中的位置
	 */
	public int getPageIndex(String pageId){
		// Scans from the top, so if an id appeared twice the higher position would be returned.
		int index = mHybridPageList.size() - 1;
		if(pageId != null){
			synchronized(mHybridPageList){
				for(; index > -1; index--){
					String key = mHybridPageList.get(index);
					if(pageId.equals(key)) {
						return index;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 获取当前页面链表的大小，即页面个数
	 * 
	 * @return 页面数
	 */
	public int getPageCount() {
		// Counts visible stack entries only; hidden and stored-only pages are not included.
		return mHybridPageList.size();
	}

	/**
	 * 判断当前页面列表中是否包含页面
	 * 
	 * @param page
	 * @return
	 */
	public boolean containPage(Object page) {
		// Compares wrapped objects by identity (==), not by equals.
		synchronized (mHybridPageList) {
			for (int index = mHybridPageList.size() - 1; index > -1; index--) {
				String key = mHybridPageList.get(index);
				PageObject pageObject = mCachePageMap.get(key);
				if (pageObject != null && pageObject.getObject() == page) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 通过Id 获取页面
	 * @param pageId
	 * @return 没找到则为空 可以通过种Object强转 ， IHybridPage，fragement,Activity
	 */
	public Object getPage(String pageId){
		// Looks up by map key only, so hidden pages and pages added through storePage are found as
		// well.
		Object o = null;
		if (pageId!= null && !TextUtils.isEmpty(pageId)){
			synchronized (mCachePageMap){
				PageObject tmp = mCachePageMap.get(pageId);
				if (tmp != null){
					o = tmp.getObject();
				}
			}
		}
		return o;
	}

	/** 判断页面是否为创建完成
	 * @param pageId
	 * @return 没找到则为空 可以通过种Object强转 ， IHybridPage，fragement,Activity
	 */
	public Object pageIsCreated(String pageId, Class<?> clazz) {
		// Returns the object only when the map key equals PageObject.getPageId() and the object is
		// an instance of clazz; otherwise it returns null.
		Object o = null;
		if(pageId != null && !TextUtils.isEmpty(pageId) && clazz != null){
			synchronized (mCachePageMap) {
				PageObject pageObject = mCachePageMap.get(pageId);
				if(pageObject != null && pageId.equals(pageObject.getPageId())){
					if (clazz.isInstance(pageObject.getObject())) {
						o = pageObject.getObject();
					}
				}
			}
		}
		return o;
	}

	/**
	 * 页面是否为隐藏的页面
	 * 
	 * @param page
	 * @return
	 */
	public boolean isHiddenPage(Object page) {
		// Compares each hidden entry's object with page by identity.
		int size = mHiddenPageList.size();
		for (int i = 0; i < size; i++) {
			String pageid = mHiddenPageList.get(i);
			PageObject pageObject = mCachePageMap.get(pageid);
			if (pageObject != null) {
				if (pageObject.getObject() == page) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * IHybridPage is tested before Fragment, so a fragment that implements IHybridPage resolves
	 * its activity through IHybridPage.getActivity().
	 */
	public FragmentActivity getContainerActivity(Object page) {
		if (page == null) {
			return null;
		} else if (page instanceof IHybridPage) {
			return ((IHybridPage) page).getActivity();
		} else if (page instanceof Fragment) {
			return ((Fragment) page).getActivity();
		} else if (page instanceof FragmentActivity) {
			return (FragmentActivity) page;
		}
		return null;
	}

	/**
	 * 销毁当前页面列表中的所有页面
	 */
	public void clearAllPages() {
		// -1 removes every visible entry; entries that exist only in the map or in the hidden list
		// are left alone.
		back(-1);
	}

	/**
	 * 清除所有隐藏的页面
	 */
	public void clearCachePages() {
		// Removes hidden ids from the end so earlier indices stay valid. Map entries are dropped
		// without closing their pages, and info records are not touched.
		for (int i = mHiddenPageList.size(); i > 0; i--) {
			String pageid = mHiddenPageList.remove(i - 1);
			mCachePageMap.remove(pageid);
		}
	}

	/**
	 * 清除未定义为需要缓存的页面
	 */
	private void clearNotCachePages(Object curOpeningPage) {
		// Closes every stored page that is not marked cached, except the entry whose object is the
		// host activity of the page being opened.
		ArrayList<PageObject> notCachePages = new ArrayList<PageObject>();
		FragmentActivity curOpeningActivity = null;

		if (curOpeningPage != null) {
            if (curOpeningPage instanceof IHybridPage){
                curOpeningActivity = ((IHybridPage)curOpeningPage).getActivity();
            }else if (curOpeningPage instanceof FragmentActivity){
                curOpeningActivity = (FragmentActivity)curOpeningPage;
            }else if (curOpeningPage instanceof Fragment){
                curOpeningActivity = ((Fragment)curOpeningPage).getActivity();
            }
        }

		Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PageObject> entry = iter.next();
			String key = entry.getKey();
			PageObject pageObject = entry.getValue();
			// 跳过当前打开页面所在的Activity
			if (pageObject != null && !curOpeningActivity.equals(pageObject.getObject()) && !pageObject.isCached()) {
				notCachePages.add(pageObject);
			}
		}

		// Pages are collected first and closed only after the map iteration has finished.
		for (PageObject pageObject : notCachePages) {
			pageObject.close();
		}
	}

	/**
	 * 压入页面堆栈，添加到当前的堆栈
	 *
	 * @param page
	 */
	public void pushPage(Object page, String pageId, boolean isCached) {
		// Ignores objects that are not one of the three supported page kinds. If the object is
		// already stored (matched by identity), only the caller's pageId is appended, when absent,
		// and the stored cached flag stays unchanged.
		if (page != null) {
			if (page instanceof IHybridPage || page instanceof FragmentActivity || page instanceof Fragment) {

				// 检查Map中是否存在页面
				Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, PageObject> entry = iter.next();
					PageObject pageObject = entry.getValue();
					if (pageObject.getObject() == page) {
						if (!mHybridPageList.contains(pageId)) {
							mHybridPageList.add(pageId);
						}
						return;
					}
				}

				// 新的页面或Activity压入堆栈
				if (pageId == null || TextUtils.isEmpty(pageId)) {
					// A missing id is replaced by a random UUID-based id; it is not returned, but
					// getCurrentPageId reads it back right after the push.
					pageId = "page_id_" + UUID.randomUUID().toString();
				}
				mCachePageMap.put(pageId, new PageObject(page, pageId, isCached));
				mHybridPageList.add(pageId);
			}
		}
	}
	
	/**
	 * 只存储页面，不添加退栈信息。
	 *
	 * @param page
	 */
	public void storePage(Object page, String pageId, boolean isCached) {
		// Stores the page without making it navigable; showPage or pushPage must add its id to the
		// stack later. An object that is already stored is left as it is.
		if (page != null) {
			if (page instanceof IHybridPage || page instanceof FragmentActivity || page instanceof Fragment) {

				// 检查Map中是否存在页面
				Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, PageObject> entry = iter.next();
					PageObject pageObject = entry.getValue();
					if (pageObject.getObject() == page) {
						return;
					}
				}

				// 新的页面或Activity保存进Map
				if (pageId == null || TextUtils.isEmpty(pageId)) {
					pageId = "page_id_" + UUID.randomUUID().toString();
				}
				mCachePageMap.put(pageId, new PageObject(page, pageId, isCached));
			}
		}
	}
	
	/**
	 * 弹出页面，只从记录中移除，不调用该页面的close()函数
	 * 
	 * @param page
	 */
	public void popPage(Object page) {
		// Finds the id through PageObject.getPageId(), so for an IHybridPage that id must equal
		// the map key for the map removal to hit. The page is not closed.
		synchronized (mHybridPageList) {
			// 查找页面在Map中的ID
			String key = "";
			Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, PageObject> entry = iter.next();
				PageObject pageObject = entry.getValue();
				if (pageObject != null && pageObject.getObject() == page) {
					key = pageObject.getPageId();
					break;
				}
			}
			// 删除Map中的页面与索引
			mCachePageMap.remove(key);
			// 从后往前删除页面ID
			int index = mHybridPageList.size() - 1;
			// Removes every occurrence of the id, scanning from the end so removals do not shift
			// the indices still to be visited.
			for (; index > -1; index--) {
				String pageid = mHybridPageList.get(index);
				if (key != null && key.equals(pageid)) {
					mHybridPageList.remove(index);
					removeInfo(pageid);
				}
			}
		}
	}

	/**
	 * 删除并销毁页面
	 * 
	 * @param page
	 */
	public void removePage(Object page) {
		// Closes the page before dropping its map entry, then removes only the topmost matching
		// stack entry because of the break.
		int index = mHybridPageList.size() - 1;
		synchronized (mHybridPageList) {
			// 查找页面在Map中的ID
			String key = "";
			Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, PageObject> entry = iter.next();
				PageObject pageObject = entry.getValue();
				if (pageObject != null && pageObject.getObject() == page) {
					key = pageObject.getPageId();
					pageObject.close();
					break;
				}
			}
			// 删除Map中的页面与索引
			mCachePageMap.remove(key);
			// 从后往前删除页面ID
			for (; index > -1; index--) {
				String pageid = mHybridPageList.get(index);
				if (key != null && key.equals(pageid)) {
					mHybridPageList.remove(index);
					removeInfo(pageid);
					break;
				}
			}
		}
	}

	/**
	 * Looks up by map key, closes the page if one is stored, and removes the topmost matching
	 * stack entry along with its info record.
	 */
	public void removePage(String pageId) {
		int index = mHybridPageList.size() - 1;
		if (pageId != null) {
			synchronized (mHybridPageList) {
				PageObject thePageObject = mCachePageMap.remove(pageId);
				if (thePageObject != null) {
					thePageObject.close();
				}
				for (; index > -1; index--) {
					String pageid = mHybridPageList.get(index);
					if (pageid != null && pageId.equals(pageid)) {
						mHybridPageList.remove(index);
						removeInfo(pageid);
						break;
					}
				}
			}
		}
	}

	/**
	 * Locks the hidden list rather than the visible stack; the info list is not touched because
	 * hiding already removed the record.
	 */
	public void removeHiddenPage(String pageId) {
		int index = mHiddenPageList.size() - 1;
		if (pageId != null) {
			synchronized (mHiddenPageList) {
				PageObject thePageObject = mCachePageMap.remove(pageId);
				if (thePageObject != null) {
					thePageObject.close();
				}
				for (; index > -1; index--) {
					String key = mHiddenPageList.get(index);
					if (key != null && key.equals(pageId)) {
						mHiddenPageList.remove(index);
						break;
					}
				}
			}
		}
	}

	/**
	 * 显示页面
	 * 
	 * @param page
	 */
	public void showPage(Object page) {
		// 查找页面在Map中的ID
		String key = "";
		// Only bookkeeping: it moves the id from the hidden list onto the visible stack and runs
		// no fragment transaction. An id that is already visible keeps its position instead of
		// moving to the top.
		Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PageObject> entry = iter.next();
			PageObject pageObject = entry.getValue();
			if (pageObject.getObject() == page) {
				key = pageObject.getPageId();
				break;
			}
		}
		// 从隐藏页中找出，并删除
		int size = mHiddenPageList.size();
		for (int i = 0; i < size; i++) {
			String pageid = mHiddenPageList.get(i);
			if (pageid != null && pageid.equals(key)) {
				mHiddenPageList.remove(i);
				break;
			}
		}
		// 新增到列表
		size = mHybridPageList.size();
		for (int i = 0; i < size; i++) {
			String pageid = mHybridPageList.get(i);
			if (pageid.equals(key)) {
				return;
			}
		}
		// An object that is not stored leaves key empty, so nothing is added.
		if (!TextUtils.isEmpty(key)) {
			mHybridPageList.add(key);
		}
	}

	/**
	 * 显示页面
	 * 
	 * @param pageId
	 */
	public void showPage(String pageId) {
		// Same as showPage(Object) but by id; the id is not checked against the map, so the stack
		// can hold an id with no stored page.
		int size = mHiddenPageList.size();
		for (int i = 0; i < size; i++) {
			String key = mHiddenPageList.get(i);
			if (pageId != null && pageId.equals(key)) {
				mHiddenPageList.remove(i);
				break;
			}
		}
		// 新增到列表
		size = mHybridPageList.size();
		for (int i = 0; i < size; i++) {
			String key = mHybridPageList.get(i);
			if (key != null && key.equals(pageId)) {
				return;
			}
		}
		if (!TextUtils.isEmpty(pageId)) {
			mHybridPageList.add(pageId);
		}
	}

	/**
	 * 隐藏页面，把页面从当前页面移除，放在隐藏列表中
	 * 
	 * @param page
	 */
	public void hidePage(Object page) {
		// 查找页面在Map中的ID
		String key = "";
		// Moves the page's id from the visible stack to the end of the hidden list. Its info
		// record is dropped, and showing the page again does not restore it.
		Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PageObject> entry = iter.next();
			PageObject pageObject = entry.getValue();
			if (pageObject.getObject() == page) {
				key = pageObject.getPageId();
				break;
			}
		}
		// 新增到隐藏列表
		int size = mHybridPageList.size();
		for (int i = 0; i < size; i++) {
			String pageid = mHybridPageList.get(i);
			if (pageid != null && pageid.equals(key)) {
				mHybridPageList.remove(i);
				removeInfo(pageid);
				break;
			}
		}
		size = mHiddenPageList.size();
		for (int i = 0; i < size; i++) {
			String pageid = mHiddenPageList.get(i);
			if (pageid.equals(key)) {
				return;
			}
		}
		// Pages that are not stored leave key empty, so the hidden list is unchanged.
		if (!TextUtils.isEmpty(key)) {
			mHiddenPageList.add(key);
		}
	}

	/**
	 * 隐藏页面
	 * 
	 * @param pageId
	 */
	public void hidePage(String pageId) {
		// 从列表中找出，并删除
		int size = mHybridPageList.size();
		// Same as hidePage(Object) but by id, without checking the map.
		for (int i = 0; i < size; i++) {
			String key = mHybridPageList.get(i);
			if (pageId != null && pageId.equals(key)) {
				mHybridPageList.remove(i);
				removeInfo(pageId);
				break;
			}
		}
		// 新增到隐藏列表
		size = mHiddenPageList.size();
		for (int i = 0; i < size; i++) {
			String key = mHiddenPageList.get(i);
			if (key != null && key.equals(pageId)) {
				return;
			}
		}
		if (!TextUtils.isEmpty(pageId)) {
			mHiddenPageList.add(pageId);
		}
	}
	
	
	/**
	 * 判断当前页面是否需要缓存
	 * 
	 * @param page
	 * @return
	 */
	public boolean isCachedPage(Object page) {
		// Uses equals rather than identity and returns the cached flag of the first match; false
		// means either not cached or not stored.
		if (page != null) {
			synchronized (mCachePageMap) {
				Iterator<Map.Entry<String, PageObject>> iter = mCachePageMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, PageObject> entry = iter.next();
					PageObject pageObject = entry.getValue();
					if (pageObject != null && pageObject.getObject().equals(page)) {
						return pageObject.isCached();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 设置存在自定义PageManager
	 *
	 * @param hasCustomPageManager
	 *            是否存在自定义PageManager
	 */
	public void setHasCustomPageManager(boolean hasCustomPageManager) {
		this.hasCustomPageManager = hasCustomPageManager;
	}

	/**
	 * 保存进入app的状态
	 */
	public void entryNewAppStatus(int page){
		// Pushes a base equal to pageCount - page. Example: with six pages and page 2 the base is
		// 4, so back() pops down to five pages and then stops.
		if (mAppStatusList == null){
			mAppStatusList = new ArrayList();
		}
		mAppStatusList.add(getPageCount() - page);
	}

	/**
	 * 还原进入app的状态
	 */
	public void exitNewAppStatus(){
		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			// The raw list holds autoboxed Integers, and the cast unboxes them. With base 4,
			// back(4) leaves four pages; with base 0, back(0) only notifies the listener.
			int index = (int)mAppStatusList.get(mAppStatusList.size() - 1);
			mAppStatusList.remove(mAppStatusList.size() - 1);
			back(index);
		}
	}

	/**
	 * 返回是否可以进行回退（返回）操作
	 * @return  boolean 真可以后退，false不可以后退。
	 */
	public boolean canGoBack() {
		// Measures against the latest base, or 0 if none. More than base + 2 pages can always go
		// back; exactly base + 2 can go back only when the two bottom pages have different
		// container activities or are both Fragments.
		boolean canBack = false;
		int stackPageCont = getPageCount();
		int basePageCont = 0;
		if (mAppStatusList != null && mAppStatusList.size() > 0) {
			basePageCont = (int) mAppStatusList.get(mAppStatusList.size() - 1);
		}
		if (stackPageCont > basePageCont + 2){
			//当前栈页面大于基础页面，目前无论页面为何种级别均以可后退处理
			canBack = true;
		}else if (stackPageCont == basePageCont + 2){
			//当前栈页面等于基础页面+2，需判断两个页面的容器与类型
			Object page0 = getPageAt(basePageCont);
			Object page1 = getPageAt(basePageCont + 1);
			// Example: base 0 with activity A and fragment F hosted in A share a container and are
			// not both fragments, so the result is false.
			if (getContainerActivity(page0) != getContainerActivity(page1) || (page0 instanceof Fragment && page1 instanceof Fragment)){
				//页面不在同一个父容器或者同为fragment的情况下可以后退
				canBack = true;
			}
		}
		return canBack;
	}

	/**打开记录
	 * 记录浏览过的页面信息
	 */
	protected ArrayList<PageInfoItem> mPageInfoList;
	//记录历史记录
	public ArrayList getHistory() {
		// Returns the internal list itself, so changes made by callers affect recordInfo,
		// getPageInfo and removeInfo.
		return mPageInfoList;
	}
	//页面打开记录
	public void recordInfo(PageInfoItem item) {
		// Ignores an item whose page id is already recorded, so each id has at most one record,
		// kept in insertion order.
		if (mPageInfoList != null && item != null) {
			int size = mPageInfoList.size();
			for (int i = 0; i < size; i++) {
				PageInfoItem item1 = mPageInfoList.get(i);
				if (item1 != null && item1.getPageid().equals(item.getPageid())) {
					return;
				}
			}
			mPageInfoList.add(item);
		}
	}
	//页面返回获取数据
	public PageInfoItem getPageInfo(String pageid) {
		// Returns the record for pageid, or null when none exists or the list is null.
		if (mPageInfoList != null) {
			int size = mPageInfoList.size();
			for (int i = 0; i < size; i++) {
				PageInfoItem item = mPageInfoList.get(i);
				if (item != null && item.getPageid().equals(pageid)) {
					return item;
				}
			}
		}
		return null;
	}

	//页面回退移除数据
	public void removeInfo(String pageid) {
		// Removes only the first match, which is enough because recordInfo never stores duplicate
		// ids.
		if (mPageInfoList != null) {
			int size = mPageInfoList.size();
			int removeindex = -1;
			for(int i = 0; i < size ; i++){
				PageInfoItem item = mPageInfoList.get(i);
				if (item != null && item.getPageid().equals(pageid)) {
					 removeindex = i;
					 break;
				}
			}
			if (removeindex != -1){
				mPageInfoList.remove(removeindex);
			}
		}
	}

	/**
	 * Wraps one page with the id it was stored under and the cached flag given at push or store
	 * time.
	 */
	protected class PageObject {
		private Object mObject = null;
		String mPageId = null;
		boolean mIsCached = false;

		/**
		 * Leaves the object null, so getPageId returns "" and every type check returns false.
		 */
		public PageObject() {

		}

		public PageObject(Object object, String pageId, boolean isCached) {
			mObject = object;
			mPageId = pageId;
			mIsCached = isCached;
		}

		/**
		 * 
		 * @return 返回如果存在，则使用IHybridPage定义的pageId
		 *         否则使用PageManager创建的pageId
		 */
		public String getPageId() {
			// An IHybridPage's own id takes precedence over the id stored in this wrapper.
			if (mObject == null) {
				return "";
			}
			if (mObject instanceof IHybridPage) {
				return ((IHybridPage) mObject).getPageId();
			}
			return mPageId;
		}

		public Object getObject() {
			return mObject;
		}

		/**
		 * 获取缓存状态，对于IHybridPage将返回IHybridPage定义的cached属性， 对于Activity或者Fragment将返回PageObject创建设置的Cached属性
		 * 
		 * @return 是否缓存
		 */
		public boolean isCached() {
			// IHybridPage pages report their own cached setting; all other pages use the stored
			// flag.
			if (isHybridPage()) {
				return ((IHybridPage) mObject).isCached();
			} else {
				return mIsCached;
			}
		}

		/**
		 * 
		 * @return 是否为Activity
		 */
		public boolean isActivity() {
			if (mObject == null) {
				return false;
			}
			return mObject instanceof FragmentActivity;
		}

		/**
		 * 
		 * @return 是否为Fragment
		 */
		public boolean isFragment() {
			if (mObject == null) {
				return false;
			}
			return mObject instanceof Fragment;
		}

		/**
		 * 
		 * @return 是否为IHybridPage
		 */
		public boolean isHybridPage() {
			if (mObject == null) {
				return false;
			}
			return mObject instanceof IHybridPage;
		}

		/**
		 * 关闭对象。Fragment调用remove方法，Activity调用finish方法，如果是IHybridPage调用IHybridPage的close()方法
		 */
		public void close() {
			// An IHybridPage closes itself, but when it is also a Fragment it does so only while
			// attached to an activity. Activities finish, and plain fragments are removed by
			// transaction only when attached.
			if (isHybridPage()) {
				if (isFragment()) {
					Fragment fragment = (Fragment) mObject;
					FragmentActivity activity = fragment.getActivity();
					if (activity != null) {
						((IHybridPage) mObject).close();
					}
				} else {
					((IHybridPage) mObject).close();
				}

			} else if (isActivity()) {
				((FragmentActivity) mObject).finish();
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction trans = fragmentManager.beginTransaction();
					trans.remove(fragment);
					trans.commit();
				}
			}
		}

		/**
		 * Only IHybridPage objects get this hook.
		 */
		public void prepareToClose() {
			if (mObject != null && isHybridPage()) {
				((IHybridPage) mObject).prepareToClose();
			}
		}

		/**
		 * Reverses hidePage: a cached fragment is shown again, and a non-cached one is reattached.
		 * The fragment must still have an activity here.
		 */
		public void showPage() {
			if (isActivity()) {
				((FragmentActivity) mObject).setVisible(true);
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				if (!fragment.isVisible()) {
					FragmentActivity activity = fragment.getActivity();
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction trans = fragmentManager.beginTransaction();
					if (isCached()) {
						trans.show(fragment);
					} else {
						trans.attach(fragment);
					}
					trans.commit();
				}
			}
		}

		/**
		 * A cached fragment is hidden and keeps its view, while a non-cached one is detached,
		 * which tears down its view but keeps the instance.
		 */
		public void hidePage() {
			if (isActivity()) {
				((FragmentActivity) mObject).setVisible(false);
			} else if (isFragment()) {
				Fragment fragment = (Fragment) mObject;
				if (fragment.isVisible()) {
					FragmentActivity activity = fragment.getActivity();
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					FragmentTransaction trans = fragmentManager.beginTransaction();
					if (isCached()) {
						trans.hide(fragment);
					} else {
						trans.detach(fragment);
					}
					trans.commit();
				}
			}
		}
	}

	/**
	 * 关闭以迷你app启动页为根的任务
	 */
	public void closeActivity() {
		// Scans up to 30 running tasks for the first whose base activity is in this app's package
		// and whose short class name equals the mini app's configured "splashPage".
		ActivityManager manager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30);
		String packgeName = AppConfig.getAppId();
		String targetclassname = "";
		JSONObject info = MiniAppInfo.getConfig(mMiniAppKey);
		if (info != null) {
			targetclassname = info.optString("splashPage");
		}
		int taskid = 0;
		for (int i = 0; i< task_info.size(); i++){
			//通过包名和启动页类名定位任务
			if (packgeName.equals(task_info.get(i).baseActivity.getPackageName()) && task_info.get(i).baseActivity.getShortClassName().equals(targetclassname)) {
				taskid = task_info.get(i).id;
				break;
			}
		}
		// Finishing the task is done only on API 21 and above; on older devices nothing is closed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (int i = 0; i< manager.getAppTasks().size(); i++){
				if (manager.getAppTasks().get(i).getTaskInfo().id == taskid){
					manager.getAppTasks().get(i).finishAndRemoveTask();
				}
			}

		}

	}

	/**
	 * 关闭进程
	 */
	private void killAppProcess() {
		// The other tasks and processes must be ended before System.exit, which stops the current
		// process.
		killMiniappProcess();
		//先结束其他进程，再退出当前进程
		System.exit(0);
	}

	/**
	 * 杀miniapp进程
	 */
	public void killMiniappProcess() {
		// On API 21 and above, finishes tasks whose base activity short class name contains "LMA",
		// then kills each process reported by getRunningAppProcesses except the current one.
		ActivityManager manager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30);
		for (int i = 0; i< task_info.size(); i++){
			if ((task_info.get(i).baseActivity.getShortClassName().contains("LMA")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				for (int j = 0; j < manager.getAppTasks().size(); j++) {
					if (manager.getAppTasks().get(j).getTaskInfo().id == task_info.get(i).id) {
						manager.getAppTasks().get(j).finishAndRemoveTask();
					}
				}

			}
		}
		List<ActivityManager.RunningAppProcessInfo> process_info = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : process_info) {
			if (runningAppProcessInfo.pid != android.os.Process.myPid()){
				android.os.Process.killProcess(runningAppProcessInfo.pid);
			}
		}
	}
}
