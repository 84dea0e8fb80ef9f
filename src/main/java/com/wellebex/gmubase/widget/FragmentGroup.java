/*
 * Turns the child views of a LinearLayout into tabs, each bound to a Fragment spec, and swaps the
 * matching Fragment into a container when a tab is clicked. Every child gets one shared click
 * listener. That listener drops clicks under 250 ms apart, updates the last and current tab views,
 * plays optional expand or collapse animations on the buttons, asks an optional ITabBarCallback
 * whether to proceed, and then calls onCheckedChanged to run the fragment transaction. Specs are
 * added with addSpec once the child views exist, and setup comes after that because it stores the
 * FragmentManager and clicks the default tab. Fragments are created by reflection on first use and
 * kept in their spec for reuse.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class FragmentGroup extends LinearLayout {
	public static final int TAG_KEY_CURRENT_SPEC = 1 << 1;
	public static final int TAG_KEY_FRAGMENTGROUP_ID = 3;

    /**
     * 设置最近一次点击的时间
     */
    private long mLastClickTime = 0;

    /**
     * 设置当前选中的标签
     */
    private View lastCheckedView = null;
	/**
	 * The tab most recently clicked past the debounce, set by the listener before the callback is
	 * asked; show() replays the switch from lastCheckedView to it.
	 */
	private View currentCheckedView = null;

    /**
     * FragmentSpec的Map
     */
    private HashMap<Object, FragmentSpec> mFragmentSpecMap;

    /**
     * 默认选中的位置
     */
    private int mDefaultSelectedIndex;

    /**
     * One click listener shared by every child tab; it also holds the optional ITabBarCallback set
     * through setOnCheckedChangeListener.
     */
    private final DefaultOnCheckedChangeListener listener;

    /**
     * 是否支持动画
     */
    private boolean mEnableSwitchAnimation = true;

    /**
     * FragmentManager
     */
    private FragmentManager fragmentManager = null;

    /**
     * 是否显示
     */
    private boolean shown;

    /**
     * 容器ID
     */
    private int containerId = 0;

    /**
     * Cleared to 0 together with mAnimOut at each fragment switch in onCheckedChanged.
     */
    protected int mAnimIn;

    protected int mAnimOut;

    /**
     * Optional view found in the host Activity by setup; each selected tab's spec is also stored
     * under this view, so getSpec(parentTabView) yields the current tab's spec.
     */
    private View parentTabView = null;

    /**
     * Per-tab animation rows keyed by child view id: row 0 plays when the tab expands, row 1 when
     * it collapses.
     */
    private HashMap<Integer, Animation[][]> mButtonAnimations;

    /**
     * The fragment most recently put into the container by onCheckedChanged, returned by
     * getmCurrentFragment.
     */
    private Fragment mCurrentFragment;

    public FragmentGroup(Context context) {
        super(context);
        listener = new DefaultOnCheckedChangeListener();
        mFragmentSpecMap = new HashMap<Object, FragmentSpec>();
        mButtonAnimations = new HashMap<Integer, Animation[][]>();
        shown = false;
        lastCheckedView = null;
        currentCheckedView = null;
        fragmentManager = null;
        containerId = 0;
        parentTabView = null;
        mLastClickTime = 0;
    }

    /**
     * Used when inflated from XML; children from the layout get the shared listener in
     * onFinishInflate.
     */
    public FragmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = new DefaultOnCheckedChangeListener();
        mFragmentSpecMap = new HashMap<Object, FragmentSpec>();
        mButtonAnimations = new HashMap<Integer, Animation[][]>();
        shown = false;
        lastCheckedView = null;
        currentCheckedView = null;
        fragmentManager = null;
        containerId = 0;
        parentTabView = null;
        mLastClickTime = 0;
    }

    public boolean isEnableSwitchAnimation() {
        return mEnableSwitchAnimation;
    }

    public void setEnableSwitchAnimation(boolean enableSwitchAnimation) {
        this.mEnableSwitchAnimation = enableSwitchAnimation;
    }

    /**
     * 设置Tab默认选中的位置
     * 
     * @param defaultSelectedIndex
     *            Tab选中位置。
     */
    public void setDefaultSelectedIndex(int defaultSelectedIndex) {
        this.mDefaultSelectedIndex = defaultSelectedIndex;
    }

    /**
     * Passing null removes the callback, after which every accepted click goes ahead with the
     * switch.
     */
    public void setOnCheckedChangeListener(ITabBarCallback listener) {
        this.listener.setListener(listener);
    }

    /**
     * Stores the manager and container before clicking the default child, because that click
     * reaches onCheckedChanged, which returns at once while fragmentManager is null; the index
     * must name an existing child, and its spec should already be added or the default tab shows
     * no fragment.
     */
    public void setup(final FragmentManager fragmentManager, final int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.getChildAt(mDefaultSelectedIndex).performClick();
    }

    /**
     * The parent view is looked up only when the id is non-zero and the context is an Activity;
     * otherwise parentTabView keeps its earlier value.
     */
    public void setup(final FragmentManager fragmentManager, final int containerId, final int parentViewId) {
        if (parentViewId != 0 && Activity.class.isInstance(this.getContext())) {
            this.parentTabView = Activity.class.cast(this.getContext()).findViewById(parentViewId);
        }
        this.setup(fragmentManager, containerId);
    }

    public void addSpec(final int viewId, final Class<? extends Fragment> fragmentClass, final Bundle arguments) {
        addSpec(viewId, fragmentClass, null, arguments);
    }

    /**
     * The caller's arguments are cloned before the url is put under hl_key_url, so the Bundle
     * passed in is not changed by that put; null arguments start from an empty Bundle.
     */
    public void addSpec(final int viewId, final Class<? extends Fragment> fragmentClass, final String url, final Bundle arguments) {

        Bundle bundle;
        if (arguments == null) {
            bundle = new Bundle();
        } else {
            bundle = (Bundle) arguments.clone();
        }
        
        if (url != null) {
            bundle.putString("hl_key_url", url);
        }

        final FragmentSpec spec = new FragmentSpec(viewId, fragmentClass, bundle);
        addSpec(spec);
    }

    /**
     * Specs are keyed by the child View found by id, so a null spec, a zero id or an id with no
     * matching descendant is ignored, and a second spec for the same view replaces the first.
     */
    public void addSpec(final FragmentSpec spec) {
        if (spec == null || spec.getViewId() == 0) {
            return;
        }
        final View view = this.findViewById(spec.getViewId());
        if (view != null) {
            mFragmentSpecMap.put(view, spec);
        }
    }

    /**
     * Runs the pending switch only on the first call and only if a tab was already clicked; later
     * calls do nothing because shown stays true.
     */
    public synchronized void show() {
        if (!shown) {
            shown = true;
            if (currentCheckedView != null) {
                onCheckedChanged(lastCheckedView, currentCheckedView);
            }
        }
    }

	/**
	 * The tag is not used; when the group is hosted by an Activity that is not already finishing,
	 * that Activity is finished.
	 */
	public void onBackPressed(Object tag) {
		if (Activity.class.isInstance(getContext())) {
			final Activity activity = Activity.class.cast(getContext());
			if (activity != null && activity.isFinishing() == false) {
				activity.finish();
			}
		}
	}

	/**
	 * Empty hook a subclass can override.
	 */
	public void onCreateFragment(Bundle bundle, Object tag){

	};

    /**
     * Only children present at inflation get the listener here; views added later get it through
     * the addView overrides.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = this.getChildAt(i);
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.setOnClickListener(listener);
    }

    /**
     * Switches the container from the old tab's fragment to the new one: the old fragment comes
     * from the spec of lastCheckedView, and the new one from the spec of currentCheckedView,
     * created on first use.
     */
    protected void onCheckedChanged(final View lastCheckedView, final View currentCheckedView) {
        if (fragmentManager == null) {
            return;
        }

        Fragment currentFragment = null;
        FragmentSpec spec = this.getSpec(lastCheckedView);

        if (spec != null) {
            currentFragment = spec.getFragment();
        }

        spec = this.getSpec(currentCheckedView);
        
        // A tab without a spec only detaches the old fragment and puts nothing new into the
        // container.
        if (spec == null) {
            if (currentFragment != null) {
                fragmentManager.beginTransaction().detach(currentFragment).commit();
            }
        } else {
            if (parentTabView != null) {
                mFragmentSpecMap.put(parentTabView, spec);
            }

            final Bundle bundle = spec.getArguments();
            Fragment fragment = spec.getFragment();
            // Arguments are set only when the fragment is first created, so a reused fragment
            // keeps the Bundle it was given then; if creation fails, no transaction runs.
            if (fragment == null) {
				fragment = newFragment(spec);
				if (fragment == null)
					return;
                fragment.setArguments(bundle);
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            // 清除原来使用的动画
			mAnimIn = 0;
			mAnimOut = 0;
			
			// When the same tab is clicked again both specs match, so the same fragment is
			// detached and then replaced and attached within this one transaction.
			if (currentFragment != null) {
				transaction.detach(currentFragment);
			}
			mCurrentFragment = fragment;
			transaction.replace(containerId, fragment);
			// Needed for a reused fragment that an earlier switch detached, since detach keeps it
			// in the manager without its view.
			transaction.attach(fragment);
			transaction.commit();
        }
    }

	public Fragment getmCurrentFragment() {
		return mCurrentFragment;
	}

	protected FragmentSpec getSpec(final View tabView) {
        FragmentSpec spec = null;
        if (tabView != null) {
            spec = mFragmentSpecMap.get(tabView);
        }
        return spec;
    }

    /**
     * Usable only after setup, since fragmentManager is null until then.
     */
    protected Fragment findFragmentByTag(final String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Creates the fragment through its public no-arg constructor and stores it in the spec so
     * later clicks reuse it; any exception, or a spec without a class, gives null.
     */
    protected Fragment newFragment(FragmentSpec spec) {

        final Class<? extends Fragment> clazz = spec == null ? null : spec.getClazz();
		Fragment fragment = null;
        if (clazz == null) {
            fragment = null;
        } else {
            try {
                fragment = clazz.newInstance();
                spec.fragment = fragment;
            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
        }
        return fragment;
    }

    public View getRadioButtonAt(final int index) {
        return this.getChildAt(index);
    }

    @Override
    public void addView(final View child) {
        super.addView(child);
        child.setOnClickListener(listener);
    }
    
    /**
     * Animations are stored under the child's view id, not its index, which only picks the child;
     * an index outside 0 to getChildCount()-1 is ignored. The listener uses them only when the
     * array has at least two rows.
     */
    public void setButtonAnimation(int index, Animation[][] anims){
        if (mButtonAnimations == null) {
            return;
        }
        
    	if (index > getChildCount() - 1 || index < 0){
    		return;
    	}
    	
    	if (getChildAt(index) != null) {
			mButtonAnimations.put(getChildAt(index).getId(), anims);
		}
    }

    /**
     * A non-null tag marks a button left expanded by a fill-after animation; clearing the
     * animation and the tag resets it, so the next click plays the expand row again.
     */
    public void cancleButtonAnimation(){
		int size = getChildCount();
		View buttonView = null;
		for (int i = 0; i < size; i ++){
			buttonView = getChildAt(i);
			// 此时应该去除动画
			if (buttonView.getTag() != null) {
				buttonView.clearAnimation();
				buttonView.setTag(null);
			}
		}
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    	super.onWindowVisibilityChanged(visibility);
    	// Expanded buttons are reset whenever the window stops being visible.
    	if (visibility != View.VISIBLE) {
    		cancleButtonAnimation();
		}
    }

	/**
	 * Binds a tab view id to a fragment class and its arguments, and keeps the fragment instance
	 * once newFragment has created it.
	 */
	public static final class FragmentSpec {
        private final int viewId;
        private final Class<? extends Fragment> clazz;
        private final Bundle arguments;
        private String fragmentTag = null;
        private Fragment fragment;

        public FragmentSpec(final int viewId, final Class<? extends Fragment> fragmentClass, final Bundle arguments) {
            this.viewId = viewId;
            this.clazz = fragmentClass;
            this.arguments = arguments;
        }

        public int getViewId() {
            return viewId;
        }

        public Class<? extends Fragment> getClazz() {
            return clazz;
        }

        public Bundle getArguments() {
            return arguments;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }

        public void setFragmentTag(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }
    }

    /**
     * Shared click handler for all tabs: it picks the button animation from whether the old tab's
     * tag is set, then lets the callback veto the fragment switch.
     */
    private class DefaultOnCheckedChangeListener implements View.OnClickListener {
    	private ITabBarCallback listener;

		public void setListener(ITabBarCallback listener) {
			this.listener = listener;
		}
		
        @Override
        public void onClick(final View v) {

            // A click less than 250 ms after the previous one is dropped, and its time becomes the
            // new reference; with clicks 200 ms apart, all but the first are dropped.
            if (System.currentTimeMillis() - mLastClickTime < 250) {
				mLastClickTime = System.currentTimeMillis();
				return;
			}
            mLastClickTime = System.currentTimeMillis();

            int preId;
            // An id of 0 stands for no previous tab, and every animation branch below requires
            // preId != 0, so the very first selection never animates.
            if (currentCheckedView == null) {
                preId = 0;
            } else {
                preId = currentCheckedView.getId();
            }
            int curId = v.getId();
            // Selection fields change before the callback is asked, so a vetoed switch still
            // leaves currentCheckedView on the clicked tab.
            lastCheckedView = currentCheckedView;
            currentCheckedView = v;

            // Example: after tab 5 was expanded and tagged "anim", clicking it again finds the
            // tag, plays row 1 and clears the tag; one more click finds no tag and plays row 0
            // again.
            if (preId == curId) {
                // 如果点击的是同一个，根据是否曾经动画过来决定播放收起或展开动画
				if (preId == 0 || lastCheckedView.getTag() == null) {
					if (preId != 0 && mButtonAnimations != null
							&& mButtonAnimations.get(curId) != null
							&& mButtonAnimations.get(curId).length > 1) {
						Animation anims[] = mButtonAnimations.get(curId)[0];
						if (anims != null) {
							int nums = anims.length;
							AnimationSet animSet = new AnimationSet(false);
							animSet.setRepeatMode(0);
							animSet.setFillAfter(true);
							for (int j = 0; j < nums; j++) {
								animSet.addAnimation(anims[j]);
							}
							// 开始动画
							if (animSet.getAnimations() != null && animSet.getAnimations().size() != 0) {
								currentCheckedView.setAnimation(animSet);
								currentCheckedView.startAnimation(animSet);
								currentCheckedView.setTag("anim");
							}
						}
					}
				} else {
					if (preId != 0 && mButtonAnimations != null
							&& mButtonAnimations.get(preId) != null
							&& mButtonAnimations.get(preId).length > 1) {
						Animation anims[] = mButtonAnimations.get(preId)[1];
						if (anims != null) {
							int nums = anims.length;
							AnimationSet animSet = new AnimationSet(false);
							animSet.setRepeatMode(0);
							animSet.setFillAfter(true);
							for (int j = 0; j < nums; j++) {
								animSet.addAnimation(anims[j]);
							}
							// 开始动画
							if (animSet.getAnimations() != null && animSet.getAnimations().size() != 0) {
								lastCheckedView.setAnimation(animSet);
								lastCheckedView.startAnimation(animSet);
								lastCheckedView.setTag(null);
							}
						}
					}
				}
            } else {
            	// Moving to another tab collapses the old one only if it is still tagged as
            	// expanded, then expands the new one.
            	if (preId != 0 && lastCheckedView.getTag() != null){
            		if (mButtonAnimations != null && mButtonAnimations.get(preId) != null
							&& mButtonAnimations.get(preId).length > 1) {
						Animation anims[] = mButtonAnimations.get(preId)[1];
						if (anims != null) {
							int nums = anims.length;
							AnimationSet animSet = new AnimationSet(false);
							animSet.setRepeatMode(0);
							animSet.setFillAfter(true);
							for (int j = 0; j < nums; j++) {
								animSet.addAnimation(anims[j]);
							}
							// 开始动画
							if (animSet.getAnimations() != null && animSet.getAnimations().size() != 0) {
								lastCheckedView.setAnimation(animSet);
								lastCheckedView.startAnimation(animSet);
								lastCheckedView.setTag(null);
							}
						}
					}
            	}
            	if (preId != 0 && mButtonAnimations != null
						&& mButtonAnimations.get(curId) != null
						&& mButtonAnimations.get(curId).length > 1) {
					Animation anims[] = mButtonAnimations.get(curId)[0];
					if (anims != null) {
						int nums = anims.length;
						AnimationSet animSet = new AnimationSet(false);
						animSet.setRepeatMode(0);
						animSet.setFillAfter(true);
						for (int j = 0; j < nums; j++) {
							animSet.addAnimation(anims[j]);
						}
						// 开始动画
						if (animSet.getAnimations() != null && animSet.getAnimations().size() != 0) {
							currentCheckedView.setAnimation(animSet);
							currentCheckedView.startAnimation(animSet);
							currentCheckedView.setTag("anim");
						}
					}
				}
            }

            // The fragment switch and the selected flags run only when no callback is set or
            // beforeTabChange returns true, while afterTabChanged is called in both cases.
            if (listener == null || listener.beforeTabChange(preId, curId)) {
                FragmentGroup.this.onCheckedChanged(lastCheckedView, currentCheckedView);
                if (lastCheckedView != null) {
                    lastCheckedView.setSelected(false);
                }
                if (currentCheckedView != null) {
                    currentCheckedView.setSelected(true);
                }
            }
            
            if (listener != null) {
				listener.afterTabChanged(FragmentGroup.this);
			}
        }
    }

	/**
	 * TAB及切换监听
	 * 
	 * @className ITabBarCallback
	 */
	public interface ITabBarCallback {
		/**
		 * 切换前回调
		 * 
		 * @param before
		 * @param current
		 * @return 是否继续切换
		 */
		boolean beforeTabChange(final int before, final int current);

		/**
		 * 切换后的回调
		 * 
		 * @param tabbar
		 */
		void afterTabChanged(FragmentGroup tabbar);

	}

}
