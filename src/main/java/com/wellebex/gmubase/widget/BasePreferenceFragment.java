/*
 * Turns a preference screen into a page that the shared PageManager can track, and keeps the host
 * activity's navigation bar in step with its visibility. onCreateView reads the cache, page and
 * preload flags from the fragment arguments and pushes the page unless it was preloaded;
 * onDestroyView pops it only when it is a managed page that is not cached. onHiddenChanged routes
 * into onVisible and onInVisible, which restore the titles and work out whether the back button
 * shows from the visible pages in the PageManager. Header and footer come from the host activity,
 * which must be a PageBaseActivity.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;

import java.util.Map;

/**
 * hybrid PreferenceFragment基类，建议所有的页面类都继承自这个类
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat implements IHybridPage {
    /**
     * Stays null until setPageId is called; it is the id handed to pushPage.
     */
    protected String mPageId = null;
    protected CharSequence mTitle, mSecondTitle;
    // 是否是缓存页面，也就是说页面调用back后是改为close，还是页面真正的destroy
    protected boolean mIsCached = true;
    // 是否是预加载的，即preLoad传过来的，如果是preLoad的，那么在onCreateView中，不要把页面推入栈顶
    protected boolean mIsPreload = false;
    // 是否作为一个页面被PageManager管理
    protected boolean mIsPage = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference list view is built first, then the arguments override the defaults
        // (cached true, page false, preload false), but only for keys that are present.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("bundle_key_need_cache")) {
                mIsCached = bundle.getBoolean("bundle_key_need_cache");
            }
            if (bundle.containsKey("bundle_key_is_page")) {
                mIsPage = bundle.getBoolean("bundle_key_is_page");
            }
            if (bundle.containsKey("bundle_key_preload")) {
                mIsPreload = bundle.getBoolean("bundle_key_preload");
            }
        }
        // 如果当前页面是一个页面并且不是预加载的，那么把它推入PageManager，onDestroyView的时候，POP它
        if (mIsPage && !mIsPreload) {
            // This runs on every onCreateView whose flags qualify, so a view that is rebuilt is
            // pushed again.
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, mIsCached);
        }
        return view;
    }

    // 恢复系统返回按钮图标
    public void restoreBackButton() {
        // Counts visible pages: a non-Fragment page always counts, and a Fragment counts only when
        // it is not hidden. More than two shows the button. Fewer than two hides it. With exactly
        // two, it is hidden only when both share a container activity and are not both Fragments.
        // For example, an activity page plus a visible Fragment in that same activity hides it,
        // while two visible Fragments in one activity show it.
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            boolean isShow = false;
            int pageCount = 0;
            for (int i = 0; i < pageManager.getPageCount(); i++) {
                Object page = pageManager.getPageAt(i);
                if (page instanceof Fragment) {
                    if (!((Fragment) page).isHidden()) {
                        pageCount++;
                    }
                } else {
                    pageCount++;
                }
            }
            if (pageCount > 2) {
                isShow = true;
            } else if (pageCount == 2) {
                Object top = getVisiblePage(pageManager, 0);
                Object top1 = getVisiblePage(pageManager, 1);
                if ((pageManager.getContainerActivity(top) == pageManager.getContainerActivity(top1)) && !((top instanceof Fragment) && (top1 instanceof Fragment))) {
                    isShow = false;
                } else {
                    isShow = true;
                }
            }
            // With no PageManager the header is left untouched.
            getHeader().getBackBtn().setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    // 返回第n个可见页面（隐藏的Fragment不计），没有则返回null
    private static Object getVisiblePage(PageManager pageManager, int n) {
        for (int i = 0; i < pageManager.getPageCount(); i++) {
            Object page = pageManager.getPageAt(i);
            // The short-circuit means n is decremented only for visible pages, and the old value
            // is compared. For n=1, the first visible page turns n into 0 and fails, and the
            // second visible page is returned.
            if (!(page instanceof Fragment && ((Fragment) page).isHidden()) && n-- == 0) {
                return page;
            }
        }
        return null;
    }

    /**
     * 获取header对象，在不同的页面实现可能不同，可以根据具体的activity\fragment自行实现；
     * <p>
     * 开发时，一定返回一个当前页面的NavBarLayout，否则一些通用功能，比如返回按钮等会有问题
     * </p>
     */
    public NavBarLayout getHeader() {
        // Requires the fragment to be attached to a PageBaseActivity, or the cast or the call
        // fails.
        return ((PageBaseActivity) getActivity()).getHeader();
    }

    public LinearLayout getFooter() {
        return ((PageBaseActivity) getActivity()).getFooter();
    }

    public void setTitle(CharSequence title) {
        // Kept so that onVisible can put the title back after another page has used the shared
        // header.
        mTitle = title;
        getHeader().setTitle(title);
    }

    /*
     * 处理发给当前页面的消息
     * */
    @Override
    public Object onMessage(String targetFunctionName, Object param) {
        return null;
    }

    /*
    * 返回是否需要缓存，即这个页面是否可以cache起来，而不是destroy掉
    * */
    @Override
    public boolean isCached() {
        return mIsCached;
    }

    /*
    * 设置当前页面是否要cache
    * */
    @Override
    public void setCached(boolean isCached) {
        mIsCached = isCached;
    }

    /*
    * 设置数据是否是preLoad的
    * */
    @Override
    public void setPreLoad(boolean preLoad) {
        mIsPreload = preLoad;
    }

    /*
    * 返回数据是否是preLoad的
    * */
    @Override
    public boolean isPreLoad() {
        return mIsPreload;
    }

    /*
    * 页面关闭前的准备工作
    * */
    @Override
    public void prepareToClose() {

    }

    /*
    * 获取pageId
    * */
    @Override
    public String getPageId() {
        return this.mPageId;
    }

    /*
    * 设置当前的PageId
    * @param: id
    * */
    @Override
    public void setPageId(String id) {
        mPageId = id;
    }

    /*
    * 用户进行其他操作关闭当前页面时，调用此方法
    *
    * */
    @Override
    public void close() {
        // Does nothing unless the host is a PageBaseActivity whose isStateEnable is true. commit
        // schedules the removal rather than running it at once.
        if (this.getActivity() != null && getActivity() instanceof PageBaseActivity && ((PageBaseActivity) getActivity()).isStateEnable()) {
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.commit();
        }
    }

    /*
    * 当前页面是否是一个页面
    * */
    @Override
    public boolean isPage() {
        return false;
    }

    /*
    * 设置当前页面是否是一个页面
    * */
    @Override
    public void setIsPage(boolean isPage) {

    }

    /*
    * 右1按钮事件
    * */
    @Override
    public void onRight1ButtonClicked(View v) {

    }

    /*
    * 右2按钮事件
    */
    @Override
    public void onRight2ButtonClicked(View v) {

    }

    /*
    * 要输出到JS的参数
    * */
    @Override
    public Map<String, String> outputParams() {
        return null;
    }

    /*
    * 左第1按钮事件
    * */
    @Override
    public void onLeft1ButtonClicked(View v) {

    }

    /*
    * 左第2按钮事件
    * */
    @Override
    public void onLeft2ButtonClicked(View v) {

    }

    /*
    * 是否开启动画
    * */
    @Override
    public boolean isEnableAnimation() {
        // 默认都是true
        return true;
    }

    /*
    * 刷新页面
    * */
    @Override
    public void refreshPage() {

    }

    /*
    * 页面可见时的回调
    * */
    public void onVisible() {
        // The header is shared between pages, so this page's titles are reapplied each time it
        // becomes visible.
        getHeader().setTitle(mTitle);
        getHeader().setSecondTitle(mSecondTitle);
        restoreBackButton();
    }

    /*
    * 页面不可见时的回调
    * */
    public void onInVisible() {
        // Hides all five header buttons. When the page is shown again, only the back button is
        // brought back, through restoreBackButton.
        getHeader().getBackBtn().setVisibility(View.GONE);
        getHeader().getLeftBtn1().setVisibility(View.GONE);
        getHeader().getLeftBtn2().setVisibility(View.GONE);
        getHeader().getRightBtn1().setVisibility(View.GONE);
        getHeader().getRightBtn2().setVisibility(View.GONE);
    }

    /*
    * 系统返回按钮事件
    * */
    @Override
    public void onBackButtonClicked(View v) {
        // Back navigation is left entirely to the PageManager; without one, the click does
        // nothing.
        PageManager tmp = HybridCore.getInstance().getPageManager();
        if (tmp != null) {
            tmp.backButtonClick();
        }
    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback o) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // In this class isPage() returns false, so the hide and show calls reach the PageManager
        // only if a subclass overrides it.
        if (hidden) {
            if (isPage()) {
                HybridCore.getInstance().getPageManager().hidePage(this);
            }
            onInVisible();
        } else {
            if (isPage()) {
                HybridCore.getInstance().getPageManager().showPage(this);
            }
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        // 如果当前页面不需要被缓存的话，那么这个页面destroy的时候，把它从PageManager中删除
        if (!mIsCached && mIsPage) {
            // Cached pages stay registered after their view is gone. This must happen before super
            // tears the view down.
            HybridCore.getInstance().getPageManager().popPage(this);
        }
        super.onDestroyView();
    }
}
