/*
 * Base fragment for hybrid pages. onCreateView reads a GmuConfig and page flags from the saved
 * state or the arguments, registers the page with the PageManager, and wraps the subclass view in
 * a GMUBaseLayout before calling onInitPage. Each time the page becomes visible, onVisible resets
 * the header and runs applyGmuConfigForTitleBar, which layers navigation bar style from the main
 * config, then this page's config, then inputParams, with later layers winning. onVisible then
 * sets up orientation following and records page info; onInVisible switches orientation following
 * off again. The lifecycle callbacks also report page open, resume, pause and close to
 * InformationCollection, using a page id built from the start URL for the "web" and "jsnative"
 * templates.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.GuideUtil;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageBaseFragment extends Fragment implements IHybridPage {
    /**
     * Comes from the "bundle_key_gmu_config" parcelable in onCreateView and is written back in
     * onSaveInstanceState; save2GmuConfig edits it at runtime so the next onVisible applies the
     * changes.
     */
    protected GmuConfig mGmuConfig;
    /**
     * The "inputParams" section of mGmuConfig. It is read again after save2GmuConfig writes a
     * title or subtitle, so later title bar passes see the new value.
     */
    protected JSONObject mInputParam;
    /**
     * The view returned by the subclass from onCreateContentView; findViewById searches only
     * inside it.
     */
    protected View mContentView;
    /**
     * The GMUBaseLayout returned to the framework. While it is non-null, onCreateView returns it
     * unchanged; onDestroyView clears it so the next onCreateView rebuilds everything.
     */
    protected ViewGroup mContainer;
    /**
     * Key for PageManager pushes and pops and for the statistics calls; taken from inputParams
     * "pageid", or generated when that is empty.
     */
    protected String mPageId = null;
    /**
     * Stored by setTitle and written back to the header in onVisible for cached pages, which share
     * the activity's header with other pages.
     */
    protected CharSequence mTitle;
    protected CharSequence mSecondTitle;
    //缓存策略
    protected boolean mIsCached = true;//default is true
    //page标志
    protected boolean mIsPage = true;//default is true
    //是否第一次运行
    private boolean mIsFirstRun = true;
    //是否预加载
    private boolean mIsPreLoad = false;
    //当前Page是否可视
    private boolean mIsVisible = false;
    //搜索框json对象
    protected JSONObject searchJsonObject = null;
    //搜索框自定义配置强制覆盖标志
    public boolean mIsCustomForceCfg = false;
    private GuideUtil guideUtil = null;

	private ISearchHeaderCallBack searchHeaderContentCallBack = null;
	/**
	 * Mirrors the last successful enable or disable call. It changes only when the device can
	 * detect orientation.
	 */
	private boolean mIsOrientationEventListenerValid = false;
	/**
	 * Created lazily, either by setSupportScreenOrientationList or from the config array in
	 * onVisible. It is then reused across visibility changes and only enabled or disabled after
	 * that.
	 */
	public PhoneOrientationEventListener phoneOrientationEventListener = null;
	/**
	 * The orientations the listener may switch to. onOrientationChanged ignores any reading whose
	 * orientation is not in this list.
	 */
	private List<String> supportScreenOrientationList = new ArrayList<String>(1);
	/**
	 * A fixed orientation that onVisible applies only when no orientation listener exists or the
	 * device cannot detect orientation.
	 */
	public String screenOrientationFromJSAPI = null;
	/**
	 * Set once setSupportScreenOrientationList has a working listener. From then on onVisible only
	 * re-enables the listener and stops reading "supportScreenOrientation" from the config.
	 */
	public boolean supportScreenGravitySensorFromJSAPI = false;
	
	/**
	 * Integer.MIN_VALUE is the sentinel for "this page's own config set no backgroundColor". The
	 * main config's colour never lands here; getMainColor returns this value.
	 */
	private int mMainBackgroundColor=Integer.MIN_VALUE;
	/**
	 * The "bundle_key_origin_gmu_url" argument, logged when read; stays "" when the bundle lacks
	 * it.
	 */
	private String mGmuUrl = "";
	
    /** Config中，设置是否支持屏幕转向，是否初始化 */
    public void setSupportScreenOrientationList(JSONArray jsonArray) {
    	// A null array leaves the current list and listener untouched.
    	if(jsonArray != null) {
    		supportScreenOrientationList.clear();
    		// An empty array gets "portrait" appended, which changes the caller's array too: []
    		// becomes ["portrait"].
    		if(jsonArray.length() == 0) {
    			jsonArray.put("portrait");
    		}
    		for(int i=0; i < jsonArray.length(); i++) {
    			// Any entry other than the three known names is turned into a single "portrait". A
    			// missing entry reads as "error" and is treated the same way. For example,
    			// ["landscape_left","up","x"] yields [landscape_left, portrait].
    			String item = jsonArray.optString(i, "error");
    			if("landscape_right".equals(item) || "landscape_left".equals(item) || "portrait".equals(item)) {
    				supportScreenOrientationList.add(item);
    			}
    			else {
    				if(!supportScreenOrientationList.contains("portrait")) {
    					supportScreenOrientationList.add("portrait");
    				}
    			}
    		}
    		// The listener is built only once. Later calls just replace the list and fall through
    		// to the enable below.
    		if(phoneOrientationEventListener == null) {
    			phoneOrientationEventListener = new PhoneOrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL);
    			if(phoneOrientationEventListener.canDetectOrientation()) {
    				phoneOrientationEventListener.enable();
    				// This is set only when the sensor can report orientation. A device that
    				// cannot report leaves onVisible reading the config instead.
    				supportScreenGravitySensorFromJSAPI = true;
    			}
    			else {
    				System.out.println("角度旋转：手机不支持");
    			}
    		}
			// Turns back on a listener that an earlier onInVisible switched off. It does nothing
			// if no listener exists or the device cannot detect orientation.
			enablePhoneOrientationEventListener();
    	}
    }

    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    public final JSONObject getGMUInputParam() {
        return mInputParam;
    }

    public View getContentView() {
        return mContentView;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Returning the cached container skips argument parsing and the PageManager push, so a
        // page is pushed at most once per built view.
        if (mContainer != null) {
            return mContainer;
        }

        // Saved state takes precedence over the arguments, so a config saved by
        // onSaveInstanceState replaces the one the page was opened with.
        Bundle bundle = savedInstanceState;
        //get from parameter
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            if (bundle.containsKey("bundle_key_gmu_config")) {
                mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
                if (mGmuConfig != null)
                    mInputParam = mGmuConfig.getByKey("inputParams");
				// Must run after mInputParam is set, because the "navBarType" lookup in
				// pageDefaultHeaderStatus reads it first.
				pageDefaultHeaderStatus();
            }

			if (bundle.containsKey("bundle_key_origin_gmu_url")) {
				mGmuUrl = bundle.getString("bundle_key_origin_gmu_url");
				LogUtils.d("gmuurl","GMU URL="+mGmuUrl);
			}

		}
        /* 如果没有接口参数，则为插件调用方式，不是tabbar和main gmu的形态。*/
        if(bundle != null && bundle.containsKey("bundle_key_is_page")){
        	// The private isPage is taken from the same bundle, then from the arguments, and
        	// defaults to true. Only onCreateView assigns it.
        	isPage = bundle.getBoolean("bundle_key_is_page");
        }
        else if(getArguments() != null && getArguments().containsKey("bundle_key_is_page")){
        	isPage = getArguments().getBoolean("bundle_key_is_page");
        }
        else{
        	isPage = true;
        }
    	// mIsPage can be overwritten again below from the arguments. It also decides the push here
    	// and the pop in onDestroyView.
    	setIsPage(isPage);
        

        //generate page id
        if (mInputParam != null)
            mPageId = mInputParam.optString("pageid");

        // optString returns "" for a missing key, so both null and empty fall back to the class
        // name plus ResUtil.generateId().
        if (mPageId == null || mPageId.isEmpty()) {
            mPageId = getClass().getName() + ResUtil.generateId();
        }

        //get child page args
        Bundle arges = getArguments();
        // Cache, page and preload flags come only from the arguments, never from saved state.
        if (arges != null) {
            if (arges.containsKey("bundle_key_need_cache")) {
                mIsCached = arges.getBoolean("bundle_key_need_cache");
            }

            if (arges.containsKey("bundle_key_is_page")) {
                mIsPage = arges.getBoolean("bundle_key_is_page");
            }

            if(arges.containsKey("bundle_key_preload")){
            	mIsPreLoad = arges.getBoolean("bundle_key_preload");
            }
        }

        // Preloaded views are built without entering the page stack. Non-page fragments are never
        // pushed.
        if (mIsPage && !mIsPreLoad) {
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, mIsCached);
        }
        
        /** 处于mPageId设置以后 */
        mIsFirstRun = true;

        // The base layout holds the header area and a content area; the subclass view goes into
        // the content area.
        GMUBaseLayout layout = new GMUBaseLayout(getActivity());
        layout.setActivity(getActivity());
        mContainer = layout;

        // The subclass must return a non-null view, because setLayoutParams is called on it right
        // away.
        mContentView = onCreateContentView(inflater, layout.getContent(), bundle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(layoutParams);
        layout.getContent().addView(mContentView);

        // Runs only after the content view is attached, so subclasses can look up child views in
        // it.
        onInitPage();
        
        // The result is discarded here.
        GmuManager.getInstance().getMainGmuConfig();
        return mContainer;
    }

	/**
     * @return Based on the [cached] mode
     */
	@Override
    public boolean isCached() {
        return mIsCached;
    }

    @Override
    public boolean isPreLoad(){
    	return mIsPreLoad;
    }
    
    @Override
    public void setPreLoad(boolean isPreLoad){
    	mIsPreLoad = isPreLoad;
    }

    /**
     * set the page cache mode
     */
    @Override
    public void setCached(boolean isCached) {
        mIsCached = isCached;
    }

    @Override
	public boolean isEnableAnimation() {
		return true;
	}
    
    @Override
    public String getPageId() {
        return mPageId;
    }

    @Override
    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    /**
     * 异常处理的地方要调用封装的逻辑
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the config is saved. Cache, preload and page flags are read again from the
        // arguments when the view is rebuilt.
        if (outState != null) {
            outState.putParcelable("bundle_key_gmu_config", mGmuConfig);
        }
    }

    @Override
    public void refreshPage() {
    }

    @Override
    public void close() {
        // The fragment is removed only when the host is a PageBaseActivity and reports
        // isStateEnable(); in every other case close does nothing. commitNow applies the removal
        // synchronously.
        if (getActivity() != null && getActivity() instanceof PageBaseActivity) {
        	//判断状态是否是stop
        	if(((PageBaseActivity)getActivity()).isStateEnable()){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(this);
            trans.commitNow();
        	}
        }

    }
    
    /**
     * 关闭tabBar上的页面前，可能需要判断页面有做了什么修改.
     */
    @Override
    public void prepareToClose(){
    	
    }

    public boolean isPage() {
        return mIsPage;
    }

    public void setIsPage(boolean is) {
        mIsPage = is;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onInitPage();

    /**
     * 默认不支持交互，返回null
     * @param id
     * @param data
     * @return
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public Map<String, String> outputParams() {
        return null;
    }

    /**
     * 处理返回按钮逻辑
     *
     * @param v
     */
    @Override
    public void onBackButtonClicked(View v) {
        // The PageManager's stack decides what "back" means; nothing happens while no manager
        // exists.
        PageManager tmp =HybridCore.getInstance().getPageManager();
        if(tmp != null){
        tmp.backButtonClick();
        }
    }
    
    /**
     * 根据页面栈数量修复返回按钮逻辑
     */
    public void restoreBackButton() {
        boolean showBackButton = true;
        if(HybridCore.getInstance().getPageManager() == null)
            return;
        // Hides the back button when the page stack cannot go back, for example on the first page.
        showBackButton = HybridCore.getInstance().getPageManager().canGoBack();
            if (getHeader() != null) {
            	getHeader().getBackBtn().setVisibility(showBackButton ? View.VISIBLE : View.GONE);
            }
    }

    public NavBarLayout getHeader() {
        NavBarLayout header = null;
        // PageBaseActivity hosts return their header directly. Other hosts are asked through a
        // public getHeader() found by reflection.
        if (getActivity() instanceof PageBaseActivity)
            header = ((PageBaseActivity) getActivity()).getHeader();
        else {
            // A missing or failing method logs and leaves header null. So does a detached
            // fragment, where getActivity() is null and the NullPointerException is caught here.
            try {
                Method method = getActivity().getClass().getMethod("getHeader");
                Object result = method.invoke(getActivity());
                if ((result != null) && (result instanceof NavBarLayout)) {
                    header = (NavBarLayout) result;
                }
            } catch (Exception e) {
            	LogUtils.e("getHeader", "自定义Activity没有实现NavBarLayout getHeader()方法!");
            }
        }

        return header;
    }

    /**
     * This and the following status bar forwarders, and getFooter, cast the host without a check.
     * A host that is not a PageBaseActivity throws ClassCastException.
     */
    public void setSystemBarTint(boolean btint) {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        pageActivity.setSystemBarTint(btint);
    }

    public void setImmersiveMode(boolean bimmer) {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        pageActivity.setImmersiveMode(bimmer);
    }

    public void setStatusBarHidden(boolean hidden) {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        pageActivity.setStatusBarHidden(hidden);
    }

    public void setStausBarColor(int color) {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        pageActivity.setStausBarColor(color);
    }

    public void setStausBarTextColor(int color) {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        pageActivity.setStausBarTextColor(color);
    }

    

    public LinearLayout getFooter() {
        PageBaseActivity pageActivity = (PageBaseActivity) getActivity();
        return pageActivity.getFooter();
    }


    public void setTitle(CharSequence title) {
        // Kept so that onVisible can restore the title after another page has changed the shared
        // header.
        mTitle = title;
        if (getHeader() != null) {
        	getHeader().setTitle(title);
        }
    }
    
    /**
     * 处理title和buttons的样式 和 拦截器 的逻辑,
     * 从主样件中获取配色和一些配置，例如：按钮颜色、标题颜色、
     * 是否显示Navbar
     */
    public void applyGmuConfigForTitleBar() {
        // Header styling applies only to PageBaseActivity hosts. Everything below relies on
        // getHeader() being non-null for them.
        if (!(getActivity() instanceof PageBaseActivity)) {
            return;
        }
        // Reset on every pass, so a background colour from an earlier config does not survive when
        // the config no longer sets one.
        mMainBackgroundColor =Integer.MIN_VALUE;
        int mainbgColor = Color.RED;
        int maintitleColor = Color.WHITE;
        int maintitleButtonColor = Color.WHITE;
        int mainAlpha = 255;
        PorterDuff.Mode buttonMode = PorterDuff.Mode.DST;

        // Layer 1 is the main config. getStyleColor gives Integer.MIN_VALUE for keys that are
        // absent, and those keep the defaults above.
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        if (mainGmuConfig != null) {
            int clr = mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (clr != Integer.MIN_VALUE)
                mainbgColor = clr;

            clr = mainGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (clr != Integer.MIN_VALUE)
                maintitleColor = clr;

            clr = mainGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (clr != Integer.MIN_VALUE)
                maintitleButtonColor = clr;
            
            clr = mainGmuConfig.getStyleColor("navigationbar", "alpha");
            if (clr != Integer.MIN_VALUE)
               mainAlpha = clr;
                
            // Unlike the colours, the button mode is taken as returned, without a check for an
            // absent value.
            PorterDuff.Mode mode = mainGmuConfig.getMode("navigationbar","buttonColorMode");
            buttonMode = mode;
            
        }

        if (mGmuConfig != null) {
            int clc = mGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (clc != Integer.MIN_VALUE) {
                mainbgColor = clc;
                // Only a background colour from this page's own config is remembered for
                // getMainColor. Colours from inputParams and the main config are not.
                mMainBackgroundColor=clc;
            }

            clc = mGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (clc != Integer.MIN_VALUE)
                maintitleColor = clc;

            clc = mGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (clc != Integer.MIN_VALUE)
                maintitleButtonColor = clc;
            
            clc = mGmuConfig.getStyleColor("navigationbar", "alpha");
            if (clc != Integer.MIN_VALUE)
               mainAlpha = clc;
            
            PorterDuff.Mode mode = mGmuConfig.getMode("navigationbar","buttonColorMode");
            buttonMode = mode;
        }

        // Layer 3 is inputParams "navBarStyle", stored as a JSON string. Malformed JSON jumps to
        // the catch below, keeping whatever this layer had applied so far.
        if (mInputParam != null) {
            if (mInputParam.has("navBarStyle")) {
                try {
                	String objectStr=mInputParam.optString("navBarStyle", "");
                	JSONObject object = new JSONObject(objectStr);

                    String backgroundColor = object.optString("backgroundColor");
                    // Only values starting with "#" are parsed. A parse failure leaves the
                    // sentinel, so the value is ignored. "#FF0000" gives red; "red" is skipped.
                    if (!TextUtils.isEmpty(backgroundColor) && backgroundColor.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(backgroundColor);
                        }
                        catch (Exception e) {
                        }
                        if (clr != Integer.MIN_VALUE) {
                        	mainbgColor = clr;
                        }
                    }

                    String color = object.optString("titleColor");
                    if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(color);
                        }
                        catch (Exception e) {
                        }
                        if (clr != Integer.MIN_VALUE) {
                            maintitleColor = clr;
                        }
                    }
                    
                    String backButton = object.optString("backButton");
                    if (!TextUtils.isEmpty(backButton)) {
                       
                    	if(getHeader() != null && getHeader().getBackBtn() != null){
                    		// The back icon is looked up by file name in the icon directory. It
                    		// replaces the button text, and the name is stored on the header.
                    		Drawable backDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(backButton));
                    		if(backDrawable != null){
                    			getHeader().getBackBtn().setBackgroundDrawable(backDrawable);
                    			getHeader().getBackBtn().setText(null);
                    			getHeader().backButtonDrawableFileName = backButton;
                    		}
                    	}
                    }
                    
                    String buttonColor = object.optString("buttonColor");
                    if (!TextUtils.isEmpty(buttonColor) && buttonColor.startsWith("#")) {
                        int clr = Integer.MIN_VALUE;
                        try {
                            clr = Color.parseColor(buttonColor);
                        }
                        catch (Exception e) {
                        }
                        if (clr != Integer.MIN_VALUE) {
                            maintitleButtonColor = clr;
                        }
                    }
                    
                    String buttonColorMode = object.optString("buttonColorMode");;
                    if(!TextUtils.isEmpty(buttonColorMode)){
                        // Unknown mode names are not in buttonModeMap and fall back to
                        // PorterDuff.Mode.DST.
                        buttonMode = AppConfig.buttonModeMap.get(buttonColorMode);
                        if(buttonMode == null){
                        	buttonMode = PorterDuff.Mode.DST;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // The early return already guarantees a PageBaseActivity host. The status bar is shown
        // first, and the navBarType logic below may then hide it again.
        if(getActivity() instanceof PageBaseActivity ){
        	setStatusBarHidden(false);
        }
        getHeader().setBackgroundColor(mainbgColor);
        getHeader().setTitleColor(maintitleColor);
        getHeader().setButtonColor(maintitleButtonColor, buttonMode);
        // Alpha is configured in 0 to 255 and scaled to 0 to 1. For example, 128 becomes about
        // 0.502.
        getHeader().setAlpha( mainAlpha *1.0f/255);
        
        if(getActivity() instanceof PageBaseActivity ){
        	// The status bar background follows the header alpha only while its colour is not
        	// black.
        	if(((PageBaseActivity) getActivity()).getBaseLayout().getStausBarColor() != Color.BLACK ){
        		((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().setAlpha( mainAlpha *1.0f/255);
        	}
        }
        
    	
        // The title comes from inputParams, or otherwise from the "bundle_key_gmu_title" argument.
        // An empty result leaves the header title as it is.
        if (mInputParam != null) {
        	
	    	//手动重新覆写PLUS+标题
	        String title = mInputParam.optString("title");
	        if (title == null || title.isEmpty()) {
	            Bundle tmp = getArguments();
	            if (tmp != null && tmp.containsKey("bundle_key_gmu_title")) {
	                title = tmp.getString("bundle_key_gmu_title");
	            }
	        }
	        
	        if(!TextUtils.isEmpty(title)){//在inputParams中存在则用新的，不存在则用原有的或样式中的。
	        	setTitle(title);
	        }
	
	        //手动覆写N+子标题
	        String subtitle = mInputParam.optString("subtitle","");
	        if(!TextUtils.isEmpty(subtitle)){
	        	getHeader().setSecondTitle(subtitle);
	        }
        }
        
        JSONObject mainNavBar = null;
        if(mainGmuConfig != null){
        	mainNavBar = mainGmuConfig.getNavigationBar();
        }
        
        JSONObject navBar = null;
        if (mGmuConfig != null) {
            //获取样式
            navBar = mGmuConfig.getNavigationBar();
        }
        
        
        //统一设置navibarType
        int navBarType = -1;
        // Precedence for navBarType is inputParams, then this page's navigationbar, then the main
        // one. The value -1 means none was set and selects the older "show"/"immersiveMode" keys
        // below.
        if (mInputParam != null && mInputParam.has("navBarType")) {
           
        	navBarType = mInputParam.optInt("navBarType", -1);
          
        }else if (navBar != null && navBar.has("navBarType")) {
        
        	navBarType = navBar.optInt("navBarType", -1);
            
        }else if(mainNavBar != null && mainNavBar.has("navBarType")){
        	
        	navBarType = mainNavBar.optInt("navBarType", -1);
        	 
        }
      
        
        if(navBarType == 0){//hide navigationbar and hide statusbar
        	 getHeader().setVisibility(View.GONE);
        	((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        	// API 19 and above only. Older devices always go immersive, whatever is configured.
        	if(Build.VERSION.SDK_INT > 18){
        		 setImmersiveMode(true);
        		 boolean bDisableSystemBarTint = false;
    			 // "disableSystemBarTint" is read from the page config first, then the main
    			 // config, and defaults to false. The status bar then takes the header colour, or
    			 // black when tinting is disabled.
    			 if (navBar != null && navBar.has("disableSystemBarTint")) {
					bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
				}else if(mainNavBar != null && mainNavBar.has("disableSystemBarTint")){
					bDisableSystemBarTint = mainNavBar.optBoolean("disableSystemBarTint");
				}
        		 
        		 if(!bDisableSystemBarTint){
        			 setStausBarColor(mainbgColor);
        		 }else{
        			 setStausBarColor(Color.BLACK);
        		 }
        	}else{
        		 setImmersiveMode(true);
        	}
        	
        }else if(navBarType == 1){//show navigationbar and show statusbar
        	// Type 1 shows the header and the filler view, and turns immersive mode off on API 19
        	// and above.
        	getHeader().setVisibility(View.VISIBLE);
        	((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
       	 	if(Build.VERSION.SDK_INT > 18){
       	 		setImmersiveMode(false);
       	 		boolean bDisableSystemBarTint = false;
       	 		 if (navBar != null && navBar.has("disableSystemBarTint")) {
       	 			bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
       	 		}else if(mainNavBar != null && mainNavBar.has("disableSystemBarTint")){
       	 			bDisableSystemBarTint = mainNavBar.optBoolean("disableSystemBarTint");
       	 		}
       	 		
       	 		if(!bDisableSystemBarTint){
           			 setStausBarColor(mainbgColor);
           		 }else{
           			 setStausBarColor(Color.BLACK);
           		 }
       	 		
       	 	}else{
       	 		setImmersiveMode(true);
       	 	}
       	 	
        }else if(navBarType == 2){//hide navigationbar and show statusbar
        	// Type 2 hides the header but keeps the status bar, because immersive mode stays off
        	// on API 19 and above.
        	getHeader().setVisibility(View.GONE);
        	((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        	
        	 if(Build.VERSION.SDK_INT > 18){
        		 setImmersiveMode(false);
        		 boolean bDisableSystemBarTint = false;
        		 if (navBar != null && navBar.has("disableSystemBarTint")) {
        			 bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
        		 }else if(mainNavBar != null && mainNavBar.has("disableSystemBarTint")){
        			 bDisableSystemBarTint = mainNavBar.optBoolean("disableSystemBarTint");
        		 }
        		 
        		 if(!bDisableSystemBarTint){
        			 setStausBarColor(mainbgColor);
        		 }else{
        			 setStausBarColor(Color.BLACK);
        		 }
        		 
        	 }else{
        		 setImmersiveMode(true);
        	 }
        }else {//尽量做到样件兼容
        	
        	// Older-style config: "show" from the page config, then the main config; with neither,
        	// the header is visible.
        	if (navBar != null && navBar.has("show")) {
        		boolean bShow = navBar.optBoolean("show");
        		getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);
        		if(getActivity() instanceof PageBaseActivity){
        			((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(bShow ? View.VISIBLE : View.GONE);
        		}
            }else if(mainNavBar != null && mainNavBar.has("show")){
            	boolean bShow = mainNavBar.optBoolean("show");
            	getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);
        		if(getActivity() instanceof PageBaseActivity){
        			((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(bShow ? View.VISIBLE : View.GONE);
        		}
            }else{
            	getHeader().setVisibility(View.VISIBLE);
            	if(getActivity() instanceof PageBaseActivity){
        			((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
        		}
            }
	         // With neither config setting "immersiveMode", immersive mode is off on API 19 and
	         // above.
	         if(Build.VERSION.SDK_INT > 18){
	        	if (navBar != null && navBar.has("immersiveMode")) {
	    			boolean isimmersiveMode = navBar.optBoolean("immersiveMode");
	    			setImmersiveMode(isimmersiveMode);
	        	
	    		}else if(mainNavBar != null && mainNavBar.has("immersiveMode")){
	    			boolean bimmersivemode = mainNavBar.optBoolean("immersiveMode");
	    			setImmersiveMode(bimmersivemode);
	    		
	    		}else{
	    			setImmersiveMode(false);
	    		}
	        	
	        	// Here tinting defaults to disabled, unlike the numbered types. With nothing
	        	// configured, the status bar turns black.
	        	boolean bDisableSystemBarTint = true;
	       	 	if (navBar != null && navBar.has("disableSystemBarTint")) {
	       	 		bDisableSystemBarTint = navBar.optBoolean("disableSystemBarTint");
	       	 	}else if(mainNavBar != null && mainNavBar.has("disableSystemBarTint")){
	       	 		bDisableSystemBarTint = mainNavBar.optBoolean("disableSystemBarTint");
	       	 		
	       	 	}
       	 		
       	 		if(!bDisableSystemBarTint){
       	 			setStausBarColor(mainbgColor);
           		 }else{
           			 setStausBarColor(Color.BLACK);
           		 }

	        
	         }else{
	        	 setImmersiveMode(true);
	         }
        }
        
        
        
	    if(mInputParam != null && mInputParam.has("statusBarHidden")){
	    	try {
				// getBoolean accepts a boolean or the strings "true"/"false". Any other value
				// throws; the error is logged and the status bar is left as set above.
				boolean statusBarHidden = mInputParam.getBoolean("statusBarHidden");
				if(getActivity() instanceof PageBaseActivity ){
					setStatusBarHidden(statusBarHidden);
				}
			} catch (JSONException ex) {
				if(ex != null && ex.getMessage() != null){
					LogUtils.e(PageBaseFragment.class.getSimpleName(),ex.getMessage());
				}
			}
	    	
	    }
        
	    // The text colour comes from the page's inputParams "statusBarStyle" first, then the main
	    // style; only "black" and "white" are recognised, and anything else gives white. For
	    // example, page "" with main "black" gives black.
	    String mainStatusBarType="";
	    String statusBarType="";
	    if (mainGmuConfig != null) {
	    	mainStatusBarType = mainGmuConfig.getStyleValue( "navigationbar", "statusBarStyle" );
	    }
	    if (mInputParam != null && mInputParam.has("statusBarStyle")) {
	    	statusBarType = mInputParam.optString("statusBarStyle", "");
	    } 
	    if("black".equals(statusBarType)){
	    	setStausBarTextColor(Color.BLACK);
	    }else if("white".equals(statusBarType)){
	    	setStausBarTextColor(Color.WHITE);
	    }else if("black".equals(mainStatusBarType)){
	    	setStausBarTextColor(Color.BLACK);
	    }else if("white".equals(mainStatusBarType)){
	    	setStausBarTextColor(Color.WHITE);
	    }else{
	    	setStausBarTextColor(Color.WHITE);
	    }

        // Header buttons are configured only from this page's navigationbar. Without it, the
        // buttons keep their state, which onVisible has already cleared for cached pages.
        if (navBar != null) {
        	if (getHeader() != null) {
        		// Indexes 0 to 3 map to left_item, left_item2, right_item and right_item2.
        		// requestImageFromService uses the same numbering for its location argument.
        		for(int i=0;i<4;i++){
        			Button btn = null;
        			JSONObject config = null;
        			if(i == 0){
        				btn = getHeader().getLeftBtn1();
        				config = navBar.optJSONObject("left_item");
        			}else if(i == 1){
        				btn = getHeader().getLeftBtn2();
        				config = navBar.optJSONObject("left_item2");
        			}else if(i == 2){
        				btn = getHeader().getRightBtn1();
        				config = navBar.optJSONObject("right_item");
        			}else if(i == 3){
        				btn = getHeader().getRightBtn2();
        				config = navBar.optJSONObject("right_item2");
        			}
    	
        			if (btn != null && config != null){
                        String icon = config.optString("icon");
                        final String text = config.optString("title");
                        // A config with neither icon nor title leaves the button as it was.
                        if (TextUtils.isEmpty(icon)) {//如果没有图标，则优先考虑文字
                        	
        					if (!TextUtils.isEmpty(text)) {
        						btn.setVisibility(View.VISIBLE);
        						btn.setText(text);
        						btn.setBackgroundDrawable(null);
        					}
                            
                        }
                        else {
                        	btn.setVisibility(View.VISIBLE);
                        	btn.setText("");
                        	try{
                        		// Inline base64 icons are decoded here, and a null bitmap falls
                        		// back to the title text. The stored drawable file name is cleared
                        		// because there is no file behind this icon.
                        		if (icon.startsWith("base64://")) {
                                    Bitmap bitmap = ImageTool.base64ToBitmap(icon.substring("base64://".length()));
                                    if (bitmap == null) {
                                    	if (!TextUtils.isEmpty(text)) {
                                    		btn.setText(text);
                                    		btn.setBackgroundDrawable(null);
                                    	}
                                    	
                                    }else{
                                    	Drawable drawable = new BitmapDrawable(bitmap);
                                    	btn.setBackgroundDrawable(drawable);
                                    }
                                    if(i == 0){
                                    	getHeader().leftButton1DrawableFileName = null;
                                    }else if(i == 1){
                                    	getHeader().leftButton2DrawableFileName = null;
                                    }else if(i == 2){
                                    	getHeader().rightButton1DrawableFileName = null;
                                    }else if(i == 3){
                                    	getHeader().rightButton2DrawableFileName = null;
                                    }
                                    
                                    
                                    
                                }else if (icon.startsWith("http://") || icon.startsWith("https://")) {
                                	// Remote icons load on a background thread. Until they arrive,
                                	// the button shows no text and keeps its previous background.
                                	requestImageFromService(icon, i, text);
                                }else{
                                	// Any other icon is opened from the icon asset directory as
                                	// "<icon>.png", and the name is stored on the header. A failed
                                	// open throws IOException, which hides the button in the catch
                                	// below.
                                	InputStream input = getActivity().getApplicationContext().getAssets().open(String.format(
                                					GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png",
                                					icon));
                        			
                        			if (input == null) {
                        				if (!TextUtils.isEmpty(text)) {
                        					btn.setText(text);
                        					btn.setBackgroundDrawable(null);
                        				}
                        				
                        			}else{
                        				Drawable img = new BitmapDrawable(BitmapFactory.decodeStream(input));
                        				btn.setBackgroundDrawable(img);
                        			}
                        			
                        			if(i == 0){
                                    	getHeader().leftButton1DrawableFileName = icon;
                                    }else if(i == 1){
                                    	getHeader().leftButton2DrawableFileName = icon;
                                    }else if(i == 2){
                                    	getHeader().rightButton1DrawableFileName = icon;
                                    }else if(i == 3){
                                    	getHeader().rightButton2DrawableFileName = icon;
                                    }
                                }
                        	}catch(IOException e){
                        		e.printStackTrace();
                				btn.setVisibility(View.GONE);
                        	}
                        }
                        
                        // The tag carries the item's "action" string, which the click handlers
                        // read back.
                        btn.setTag(config.optString("action"));
                    }else if(btn != null && config == null){
                    	// A slot with no config is hidden and cleared.
                    	btn.setVisibility(View.GONE);
                    	btn.setText("");
                    	btn.setBackgroundDrawable(null);
                    }
        			
        		}
                
            }
        	
        	// The search config is built once and kept while searchJsonObject is non-null.
        	// save2GmuConfig("search") can replace it or reset it to null so that it is rebuilt.
        	if(searchJsonObject == null) {
				try {
					JSONObject titleItem = navBar.optJSONObject("title");
					if (titleItem != null) {
						String typeValue = titleItem.optString("type", "");
						if (!TextUtils.isEmpty(typeValue)){
							if ("search".equals(typeValue)) {
								// Applies only when the title item has type "search". Its "search"
								// object becomes searchJsonObject before any style keys are merged
								// in.
								searchJsonObject = titleItem.optJSONObject("search");
								// 加载style中style节点下的navigationbar节点下的search中的配置
								if(searchJsonObject != null){
									if(mGmuConfig != null && mGmuConfig.getStyle() != null) {
										JSONObject styleNavigationConfig = mGmuConfig.getStyle().optJSONObject("navigationbar");
										if(styleNavigationConfig != null) {
											JSONObject styleNavigationSearchConfig = styleNavigationConfig.optJSONObject("search");
											// Every key in the style's navigationbar "search"
											// object is copied as a string over the title's search
											// config. Any exception, including the one thrown when
											// that style object is absent, is caught below,
											// leaving searchJsonObject as assigned above.
											Iterator<String> iterator = styleNavigationSearchConfig.keys();
											while (iterator.hasNext()){
												String key = iterator.next();
												String value = styleNavigationSearchConfig.optString(key, "");
												searchJsonObject.put(key, value);
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        

    }

    /**
     * 根据view ID 函数获取View 对象
     *
     * @param id
     * @return view
     */
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return mContentView != null ? mContentView.findViewById(id) : null;
    }
    

    public String getTemplateGMUName() {
    	// The template key for this class. "web" and "jsnative" switch the statistics calls to
    	// URL-based page ids.
    	return HybridCore.getInstance().getTemplateParser().getTemplateKeyName(getClass().getName());
    }

    @Override
    public void onDestroyView() {
        //内部释放部分view, 后续可以考虑缓存重用，参考viewpager
        if (mContainer != null) {
            // Dropping the container makes the next onCreateView build a new layout and push the
            // page again.
            mContainer.removeAllViews();
            mContainer = null;
        }

        //非cached, 并且为page的情况下，需要清理数据
        if (!mIsCached && mIsPage) {
            // Only pages that are not cached leave the page stack here; cached ones stay
            // registered across view rebuilds.
            HybridCore.getInstance().getPageManager().popPage(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        
      //采集框架的接口 页面开始
        String gmuName = getTemplateGMUName();
  	  	// Reports the page as opened. Web and jsnative templates use an id built from their
  	  	// "startPage" plus the URL as a parameter; other templates use mPageId. onResume, onPause
  	  	// and onDestroy repeat the same choice.
  	  	if ( !TextUtils.isEmpty( gmuName ) ) {
  	  		if("web".equals(gmuName) || "jsnative".equals(gmuName)) {
  	  			if(mInputParam != null){
  	  				String gmuUrl = mInputParam.optString("startPage");
  	  				String pageId = getWebJSNPageId(gmuName,gmuUrl);
  	  				if(InformationCollection.getInstance() != null){
  	  					Map paramMap = new HashMap<String, String>();
  	  					paramMap.put("url", gmuUrl);
  	  					InformationCollection.getInstance().openPage(pageId, paramMap);
  	  				}
  	  			}
  	  		} else {
  	  			if(InformationCollection.getInstance() != null){
  	  				InformationCollection.getInstance().openPage(mPageId, null);
  	  			}
  	  		}
  	   }
      //采集框架的接口 页面开始
    }

    public String getWebJSNPageId(String gmuName,String gmuUrl) {
        String pageId = "";
        try {
        	URI uri = new URI(gmuUrl);
			// When the path contains this marker, it is cut from its first slash; for a path that
			// already begins with a slash, this is the whole path.
			if(uri.getPath().contains(".vhost.light.com")){
				pageId = gmuName + "_" + uri.getPath().substring(uri.getPath().indexOf("/"));
			}else {
				if(uri.getPath().startsWith("/")) {
					pageId = gmuName + "_" + uri.getPath();
				}else {
					pageId = gmuName + "_" + "/" + uri.getPath();
				}
			}
			// Any parse failure, or a URL without a path (where getPath() returns null), is
			// printed and yields "".
			if(uri.getFragment() != null){
				pageId = pageId + "#" + uri.getFragment();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        return pageId;
    }

    @Override
    public void onDestroy() {
    	
    	// The soft keyboard is hidden before teardown so it does not stay on screen after the page
    	// closes.
    	if(getSoftInputAdapter() != null){
    		getSoftInputAdapter().hideSoftInputWindow();
    	}
    	
        super.onDestroy();
        
        //采集框架的接口 页面销毁
        String gmuName = getTemplateGMUName();
  	  	if ( !TextUtils.isEmpty( gmuName ) ) {
  	  		// Reports the close with the same id that onActivityCreated used for the open, so the
  	  		// two statistics calls pair up.
  	  		if("web".equals(gmuName) || "jsnative".equals(gmuName)) {
  	  			if (mInputParam != null) {
  	  				String gmuUrl = mInputParam.optString("startPage");
  	  				String pageId = getWebJSNPageId(gmuName, gmuUrl);
  	  				if(InformationCollection.getInstance() != null){
  	  					Map paramMap = new HashMap<String, String>();
  	  					paramMap.put("url", gmuUrl);
  	  					InformationCollection.getInstance().closePage(pageId, paramMap);
  	  				}
  	  			}
  	  		} else {
  	  			if(InformationCollection.getInstance() != null) {
  	  				InformationCollection.getInstance().closePage(mPageId, null);
  	  			}
  	  		}
  	  	}
        //采集框架的接口 页面销毁
    }

    @Override
    public void onResume() {
        super.onResume();
        //当此Fragment onResume 的时候设置： is true && is top
        if (mIsFirstRun || isVisible()) {
            // onVisible runs on the first resume, or on later resumes while the fragment is
            // visible; mIsFirstRun is cleared afterwards.
            onVisible();
            mIsFirstRun = false;
        }
        
        //采集框架的接口 页面resume
        String gmuName = getTemplateGMUName();
		if (!TextUtils.isEmpty(gmuName)) {
			if ("web".equals(gmuName) || "jsnative".equals(gmuName)) {
				if (mInputParam != null) {
					String gmuUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(gmuName, gmuUrl);
					if (InformationCollection.getInstance() != null) {
						InformationCollection.getInstance().onResume(getActivity(), pageId);
					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance().onResume(getActivity(), mPageId);
				}
			}
		}
        //采集框架的接口 页面resume
        try{
			//表明是从后台切换过来的
			if(GmuManager.isAppBacked == 0) {
				// A value of 0 is written by onStop when the app went to the background. Resuming
				// marks it as being in the foreground again (1).
				GmuManager.isAppBacked = 1;
			}
		}catch (Exception e){
			//do nothing
		}
    }
    

    @Override
    public void onStop() {
        super.onStop();
		try{
			// Records whether the app is still in the foreground after this fragment stops. The
			// exception guard keeps this bookkeeping from breaking onStop.
			if(GmuManager.isAppForeground(getActivity())){
				GmuManager.isAppBacked = 1; //"front";
			}else{
				//非第一次进app的job执行
				if(GmuManager.isAppBacked != 0){
					GmuManager.isAppBacked = 0;//"back";
				}
			}
		}catch (Exception e){
			//do nothing
		}
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pages that are not cached always run onInVisible on pause, even when not visible, so
        // their orientation listener is switched off.
        if (isVisible() || !mIsCached) {
            onInVisible();
        }
        //采集框架的接口 页面pause
        String gmuName = getTemplateGMUName();
		if (!TextUtils.isEmpty(gmuName)) {
			if ("web".equals(gmuName) || "jsnative".equals(gmuName)) {
				if (mInputParam != null) {
					String gmuUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(gmuName, gmuUrl);
					if (InformationCollection.getInstance() != null) {
						InformationCollection.getInstance().onPause(getActivity(), pageId);
					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance().onPause(getActivity(), mPageId);
				}
			}
		}
		//采集框架的接口 页面pause        
    }
    
    public void sendBroadcast(Intent intent){
    	
    	 Activity act = getActivity();
    	 // Does nothing when the fragment is detached. The broadcast stays inside the app through
    	 // LocalBroadcastManager.
    	 if(act != null){
    	   LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    	 }
    }

    @Override
    public void onLeft2ButtonClicked(View v) {
        // The button's tag holds the action string set in applyGmuConfigForTitleBar. It is passed
        // to openGmu as is.
        if(v.getTag() != null){
        	String action = v.getTag().toString();
        	GmuManager.getInstance().openGmu(getActivity(), action);
        	
        }
    }
    
    @Override
    public void onLeft1ButtonClicked(View v) {
        // Both left buttons share the same action handling.
        onLeft2ButtonClicked(v);
    }
    
    @Override
    public void onRight1ButtonClicked(View v) {
        if(v.getTag() != null){
        	String action = v.getTag().toString();
        	if(!TextUtils.isEmpty(action) && (action.startsWith("gmu://") ||action.startsWith("http"))){
				GmuManager.getInstance().openGmu(getActivity(), action);
        	}else{
	        	try {
					// A "popMenus" command builds a menu dialog from its position and items, this
					// page's "popMenus" style and the red point data stored under the
					// "tag_red_point" tag. Other types do nothing.
					JSONObject jsonObject = new JSONObject(action);
					String type = jsonObject.optString("type");
					if("popMenus".equals(type)){
						 String position = jsonObject.optString("position");
						 JSONObject style = mGmuConfig.getStyle().optJSONObject("popMenus");
						 JSONArray items = jsonObject.optJSONArray("items");
						 
						 Bundle bundle = new Bundle();
						 bundle.putString("position", position);
						 bundle.putString("style", style != null ? style.toString() : "");
						 bundle.putString("items", items != null ? items.toString() : "");
						 // The red point array is read from a second tag on the button view, keyed
						 // by the resource id "tag_red_point".
						 bundle.putSparseParcelableArray("redPoints", (SparseParcelableArray) v.getTag(ResUtil.getID(getActivity(), "tag_red_point")));
						 //利用反射创建实例，防止在不使用menus的时候必须去加载menusjar
						 Class<DialogFragment> c = DialogFragment.class;
						 // MenuDialogFragment is loaded by name and must have a public no-argument
						 // constructor. A missing class is printed and no menu is shown.
						 Class<?> clazz = Class.forName("com.wellebex.gmubase.widget.MenuDialogFragment");
						 DialogFragment popUpMenu = c.cast(clazz.newInstance());
						 if(popUpMenu != null){
							 popUpMenu.setArguments(bundle);
							 popUpMenu.show(getActivity().getFragmentManager(), "popMenus");
						 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (IllegalAccessException e) {
					e.printStackTrace();
				}catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				}catch (ClassNotFoundException e){
					e.printStackTrace();
				}
				
				// The "enter_pop_menus" event is sent for every action that is not a URL, whether
				// or not the JSON parsed or a menu opened.
				try {
					if(InformationCollection.getInstance() != null) {
						HashMap<String, String> eventObject = new HashMap<String, String>();
						eventObject.put("position","navi_right_0");
						InformationCollection.getInstance().sendEvent("enter_pop_menus" , eventObject);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
        	}
        }
    }
    
    @Override
    public void onRight2ButtonClicked(View v) {
        if(v.getTag() != null){
        	String action = v.getTag().toString();
        	// Same handling as onRight1ButtonClicked; only the event position differs
        	// ("navi_right_1").
        	if(!TextUtils.isEmpty(action) && (action.startsWith("gmu://") ||action.startsWith("http"))){
				GmuManager.getInstance().openGmu(getActivity(), action);
        	}else{
        		try {
					JSONObject jsonObject = new JSONObject(action);
					String type = jsonObject.optString("type");
					if("popMenus".equals(type)){
						
						 String position = jsonObject.optString("position");
						 JSONObject style = mGmuConfig.getStyle().optJSONObject("popMenus");
						 JSONArray items = jsonObject.optJSONArray("items");
						 Bundle bundle = new Bundle();
						 bundle.putString("position", position);
						 bundle.putString("style", style != null ? style.toString() : "");
						 bundle.putString("items", items != null ? items.toString() : "");
						 bundle.putSparseParcelableArray("redPoints", (SparseParcelableArray) v.getTag(ResUtil.getID(getActivity(), "tag_red_point")));
						 //利用反射创建实例，防止在不使用menus的时候必须去加载menusjar
						 Class<DialogFragment> c = DialogFragment.class;
						 Class<?> clazz = Class.forName("com.wellebex.gmubase.widget.MenuDialogFragment");
						 DialogFragment popUpMenu = c.cast(clazz.newInstance());
						 if(popUpMenu != null){
							 popUpMenu.setArguments(bundle);
							 popUpMenu.show(getActivity().getFragmentManager(), "popMenus");
						 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (IllegalAccessException e) {
					e.printStackTrace();
				}catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				}catch (ClassNotFoundException e){
					e.printStackTrace();
				}

				try {
					if(InformationCollection.getInstance() != null) {
						HashMap<String, String> eventObject = new HashMap<String, String>();
						eventObject.put("position","navi_right_1");
						InformationCollection.getInstance().sendEvent("enter_pop_menus" , eventObject);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
        	}
        }
    }
    
    
    /**
     * 处理页面显示的逻辑,当此Fragment onResume 的时候：
     * is true && is top
     */
    public void onVisible() {
        //刷新标题和按钮
        if (getActivity() instanceof PageBaseActivity
                && HybridCore.getInstance().getPageManager().isCachedPage(this) && !isPreLoad()) {
        	// On cached pages the shared header is reset to this page's stored titles, back button
        	// state and hidden, empty buttons. applyGmuConfigForTitleBar below then shows the
        	// buttons this page configures.
        	if(getHeader() != null){
                getHeader().setTitle(mTitle);
            	getHeader().setSecondTitle(mSecondTitle);
            	restoreBackButton();
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn2().setVisibility(View.GONE);
                getHeader().getRightBtn1().setVisibility(View.GONE);
                getHeader().getRightBtn2().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText("");
                getHeader().getLeftBtn2().setText("");
                getHeader().getRightBtn1().setText("");
                getHeader().getRightBtn2().setText("");
        	}
        }
        
        // Uses the private isPage from onCreateView, not mIsPage. Preloaded pages skip all header
        // work.
        if(isPage && getHeader() != null && !isPreLoad()){
    		getHeader().recoverDefaultTitleView();
    	}
        
    	if(isPage && !isPreLoad()){
	        applyGmuConfigForTitleBar();
    	}

		// A listener configured through setSupportScreenOrientationList takes priority; it only
		// needs to be switched back on.
		if(supportScreenGravitySensorFromJSAPI) {
			enablePhoneOrientationEventListener();
		}
		else if(mGmuConfig != null && mGmuConfig.getConfig() != null) {
			// The config's "supportScreenOrientation" array is copied without filtering, unlike
			// setSupportScreenOrientationList. Unknown names never match in onOrientationChanged,
			// and an empty array is ignored.
			JSONArray supportScreenOrientationJSONArray = mGmuConfig.getConfig().optJSONArray("supportScreenOrientation");
			if(supportScreenOrientationJSONArray != null && supportScreenOrientationJSONArray.length() >0) {
				supportScreenOrientationList.clear();
				for(int i=0; i<supportScreenOrientationJSONArray.length(); i++) {
					supportScreenOrientationList.add(supportScreenOrientationJSONArray.optString(i, "error"));
				}
				if(phoneOrientationEventListener == null) {
					phoneOrientationEventListener = new PhoneOrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL);
					if(phoneOrientationEventListener.canDetectOrientation()) {
						phoneOrientationEventListener.enable();
					}
					else {
						System.out.println("角度旋转：手机不支持");
					}
				}
				enablePhoneOrientationEventListener();
			}
		}

		// A fixed orientation is applied only when no working sensor listener exists.
		if(phoneOrientationEventListener == null || (phoneOrientationEventListener != null && !phoneOrientationEventListener.canDetectOrientation())) {
			if(screenOrientationFromJSAPI != null) {
				changeScreenOrientation(screenOrientationFromJSAPI);
			}
		}

    	/* 统计 */
    	if(isPage && !isPreLoad()){
		    // Page info is recorded only for non-preloaded pages that have inputParams and a page
		    // id.
		    if(mInputParam != null && !TextUtils.isEmpty(mPageId) ) {
		        PageInfoItem item = new PageInfoItem();
		        item.setPageid(mPageId);
		        String url = mInputParam.optString("startPage");
		        try{
					String streampath = GmuUtils.getSandBoxPathNoSlash() + "/stream/";
					if (!TextUtils.isEmpty(url) && url.contains(streampath)) {
						// For a URL that begins with the sandbox stream path, the three segments
						// after it are dropped. For example, "<sandbox>/stream/a/b/c/page.html"
						// becomes "page.html". A failure is printed and the URL is kept unchanged.
						url = url.substring(url.indexOf("/", url.indexOf("/", url.indexOf("/", streampath.length()) + 1) + 1) + 1);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				item.setUrl(url);
		        Bundle bundle = getArguments();
		        if(bundle != null){
			        String gmuurl = bundle.getString("bundle_key_origin_gmu_url");
			        item.setGmuurl(gmuurl);
					if(!TextUtils.isEmpty(gmuurl)) {
						item.setGmuname(GmuManager.getInstance().getGmuName(gmuurl));
					}
		        }
		        // The item carries the page id, the shortened start URL, the original gmu URL and
		        // the name derived from it.
		        HybridCore.getInstance().getPageManager().recordInfo(item);
		    }
        }
    	// Preloaded pages are never marked visible, so isPageVisible stays false for them.
    	if(!mIsPreLoad){
    		mIsVisible = true;
    	}
    }

    /**
     * 处理页面影藏的逻辑, 此时Fragment 以下任一情况成立：
     * onPause, is true && is not top
     */
    public void onInVisible() {
    	//取消角度旋转
		disablePhoneOrientationEventListener();
    	// Any pending fixed orientation is kept; only sensor-driven rotation stops.
    	mIsVisible = false;
    }

    public boolean isPageVisible() {
        return mIsVisible;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the page first goes invisible and then is reported hidden to the page
        // manager. When shown, the manager is told first, and onVisible then queries it in its
        // cached-page check.
        if (hidden) {
            onInVisible();
            if (mIsPage) {
                HybridCore.getInstance().getPageManager().hidePage(this);
            }
        } else {
            if (mIsPage) {
                HybridCore.getInstance().getPageManager().showPage(this);
            }
            onVisible();
            
        }
        // Hiding also closes the soft keyboard; showing leaves the keyboard alone.
        if(hidden && getSoftInputAdapter() != null){
        	getSoftInputAdapter().hideSoftInputWindow();
        }
    }


    public View GetGuidePage() {
        return null;
    }

    public GlobalLayoutForSoftInputDisplayedAdapter getSoftInputAdapter(){
        Activity father = getActivity();
        // Only PageBaseActivity hosts have a soft input adapter; other hosts get null, which every
        // caller in this class checks.
        if(father instanceof PageBaseActivity){
            return ((PageBaseActivity)father).getSoftInputAdapter();
        }else{
            return null;
        }
    }
    public void registerInputDisplayAdapter(){
        if(getActivity() instanceof PageBaseActivity){
            ((PageBaseActivity)getActivity()).registerInputDisplayAdapter();
        }
    }

	@Override
	public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
		
	}

	/**
     * 保存导航栏相关配置到gmuconfig中
     * @param key
     * @param vaule
     */
	public void save2GmuConfig(String key,Object vaule){
		// Records runtime navigation bar changes in mGmuConfig so that the next
		// applyGmuConfigForTitleBar applies them. A null key, a null config or an unknown key does
		// nothing.
		if(key != null && mGmuConfig != null){
			if(key.equals("title")){
				// After a title or subtitle write, the inputParams reference is taken again so
				// that this page reads the updated values.
				mGmuConfig.setStringValue("inputParams", "title", vaule);
				mInputParam = mGmuConfig.getByKey("inputParams");
			}else if(key.equals("subtitle")) {
				mGmuConfig.setStringValue("inputParams", "subtitle", vaule);
				mInputParam = mGmuConfig.getByKey("inputParams");
			} else if(key.equals("backgroundColor")) {
				mGmuConfig.setStringValue("style", "navigationbar","backgroundColor", (String) vaule);
			}else if(key.equals("left_item")) {
				// The first left item fills the first slot and any later one goes to "left_item2",
				// so a third item replaces the second. Right items follow the same rule.
				if(mGmuConfig.getStringValue("navigationbar", "left_item") == null){
					mGmuConfig.setStringValue("navigationbar", "left_item", vaule);
				}else{
					mGmuConfig.setStringValue("navigationbar", "left_item2", vaule);
				}
			} else if(key.equals("right_item")) {
				if(mGmuConfig.getStringValue("navigationbar", "right_item") == null){
					mGmuConfig.setStringValue("navigationbar", "right_item", vaule);
				}else{
					mGmuConfig.setStringValue("navigationbar", "right_item2", vaule);
				}
			}else if(key.equals("search")) {
				// A null search value goes back to the config-driven search box, which is rebuilt
				// on the next title bar pass. A JSONObject forces the custom search config.
				if(vaule == null) {
					// 恢复之前的样件配置
					mIsCustomForceCfg = false;
					searchJsonObject = null;
				} else {
					// 使用自定义的搜索框配置
					mIsCustomForceCfg = true;
					searchJsonObject = (JSONObject) vaule;
				}
			} else if(key.equals("alpha")) {
				if(vaule != null) {
					mGmuConfig.setStringValue("style", "navigationbar","alpha", (String) vaule);
				}
			}else if(key.equals("show")) {
				if(vaule != null) {
					// The "show" value must be a Boolean. The "backgroundColor" and "alpha" values
					// above must be Strings, or the casts throw.
					mGmuConfig.setStringValue("navigationbar", "show", Boolean.valueOf(((Boolean) vaule).booleanValue()));
				}
			}else if(key.equals("statusBarStyle")) {
				if(vaule != null) {
					mGmuConfig.setStringValue("inputParams", "statusBarStyle", vaule);
				}
			}else if(key.equals("statusBarHidden")) {
				if(vaule != null) {
					mGmuConfig.setStringValue("inputParams", "statusBarHidden", vaule);
				}
			}else if(key.equals("navBarType")) {
				if(vaule != null) {
					mGmuConfig.setStringValue("inputParams", "navBarType", vaule);
				}
			}else if(key.equals("navBarStyle")) {
				if(vaule != null) {
					mGmuConfig.setStringValue("inputParams", "navBarStyle", vaule);
				}
			}
		}
	}
	public void save2RemoveGmuConfig(String key,Object vaule){
		// This is the reverse of save2GmuConfig for items: removal targets the second slot while
		// it is set, and otherwise the first. Items are therefore undone in the opposite order of
		// adding; only the listed keys are handled.
		if(key != null && mGmuConfig != null){
			if(key.equals("title")){
				mGmuConfig.setStringValue("inputParams", "title", vaule);
				mInputParam = mGmuConfig.getByKey("inputParams");
			}else if(key.equals("subtitle")) {
				mGmuConfig.setStringValue("inputParams", "subtitle", vaule);
				mInputParam = mGmuConfig.getByKey("inputParams");
			} else if(key.equals("backgroundColor")) {
				mGmuConfig.setStringValue("style", "navigationbar","backgroundColor", (String) vaule);
			}else if(key.equals("left_item")) {
				if(mGmuConfig.getStringValue("navigationbar", "left_item2") != null){
					mGmuConfig.setStringValue("navigationbar", "left_item2", vaule);
				}else{
					mGmuConfig.setStringValue("navigationbar", "left_item", vaule);
				}
			} else if(key.equals("right_item")) {
				if(mGmuConfig.getStringValue("navigationbar", "right_item2") != null){
					mGmuConfig.setStringValue("navigationbar", "right_item2", vaule);
				}else{
					mGmuConfig.setStringValue("navigationbar", "right_item", vaule);
				}
			}else if(key.equals("search")) {
				if(vaule == null) {
					// 恢复之前的样件配置
					mIsCustomForceCfg = false;
					searchJsonObject = null;
				} else {
					// 使用自定义的搜索框配置
					mIsCustomForceCfg = true;
					searchJsonObject = (JSONObject) vaule;
				}
			}
		}
	}
	/**
	 * @category  改变屏幕方向
	 * @param orientation
	 */
	private void changeScreenOrientation(String orientation){
		if(getActivity() != null) {
			// "landscape_left" maps to reverse landscape and "landscape_right" to normal
			// landscape. Any other name, or a detached fragment, leaves the orientation as it is.
			if("portrait".equals(orientation)) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if("landscape_left".equals(orientation)) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else if("landscape_right".equals(orientation)) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	private class PhoneOrientationEventListener extends OrientationEventListener {
		public PhoneOrientationEventListener(Context context) {
			super(context);
		}

		public PhoneOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Readings are in degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device is
			// held flat, which is ignored.
			if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
				// 225 to 315 gives landscape_right and 45 to 135 gives landscape_left; everything
				// else (0 to 44, 136 to 224, 316 to 359) gives portrait. Each is applied only if
				// listed. For example, 270 requests landscape_right, and every reading requests
				// its orientation again.
				if(orientation >=225 && orientation <= 315){
					if(supportScreenOrientationList.contains("landscape_right")) {
						changeScreenOrientation("landscape_right");
					}
				}else if(orientation >= 45 && orientation <= 135){
					if(supportScreenOrientationList.contains("landscape_left")) {
						changeScreenOrientation("landscape_left");
					}
				}else{
					if(supportScreenOrientationList.contains("portrait")) {
						changeScreenOrientation("portrait");
					}
				}
		}
	}
	
	public void disablePhoneOrientationEventListener(){
		// Does nothing when there is no listener or the device cannot detect orientation, and the
		// validity flag then stays as it was.
		if(phoneOrientationEventListener != null && phoneOrientationEventListener.canDetectOrientation()) {
			phoneOrientationEventListener.disable();
			mIsOrientationEventListenerValid = false;
		}
	}

	public void enablePhoneOrientationEventListener(){
		// Does nothing when there is no listener or the device cannot detect orientation, and the
		// validity flag then stays as it was.
		if(phoneOrientationEventListener != null && phoneOrientationEventListener.canDetectOrientation()) {
			phoneOrientationEventListener.enable();
			mIsOrientationEventListenerValid = true;
		}
	}

	public boolean isPhoneOrientationEventListenerValid() {
		return mIsOrientationEventListenerValid;
	}

	public void requestImageFromService(final String icon, final int location, final String title) {
		// The download runs on a new thread, and the button update is posted to the UI thread.
		// Location uses the same 0 to 3 slot numbering as applyGmuConfigForTitleBar.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null bitmap falls back to the title text. With an empty title, the button
					// stays visible with no text.
					Bitmap bitmap = ImageTool.getImageFromUrl(icon);
					if (bitmap == null) {
						if (!TextUtils.isEmpty(title)) {
							// Exceptions on the download thread, including a null activity after
							// the page is detached, are caught and printed below.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (location == 0) {
										getHeader().getLeftBtn1().setText(title);
										getHeader().getLeftBtn1().setBackgroundDrawable(null);
									} else if (location == 1) {
										getHeader().getLeftBtn2().setText(title);
										getHeader().getLeftBtn2().setBackgroundDrawable(null);
									} else if (location == 2) {
										getHeader().getRightBtn1().setText(title);
										getHeader().getRightBtn1().setBackgroundDrawable(null);
									} else if (location == 3) {
										getHeader().getRightBtn2().setText(title);
										getHeader().getRightBtn2().setBackgroundDrawable(null);
									}
								}
							});
						}
					} else {
						// The drawable is built off the UI thread; only the background assignment
						// is posted.
						final Drawable img = new BitmapDrawable(bitmap);
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (location == 0) {
									getHeader().getLeftBtn1().setBackgroundDrawable(img);
								} else if (location == 1) {
									getHeader().getLeftBtn2().setBackgroundDrawable(img);
								} else if (location == 2) {
									getHeader().getRightBtn1().setBackgroundDrawable(img);
								} else if (location == 3) {
									getHeader().getRightBtn2().setBackgroundDrawable(img);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	public int getMainColor(){
		// Integer.MIN_VALUE unless this page's own config set a navigation bar background colour.
		return mMainBackgroundColor;
	}
	
	
	//获取是否显示navigation bar的默认值
	private boolean mDefalutHasStausbar = false;
	/**
	 * Defaults worked out from config by pageDefaultHeaderStatus, before any runtime changes.
	 */
	private boolean mDefaultHasHeader = false;
	/**
	 * This flag is set only in onCreateView and gates the title bar work in onVisible. mIsPage can
	 * also be changed by setIsPage and the arguments, so the two can differ.
	 */
	private boolean isPage = true;
	
	
	private void pageDefaultHeaderStatus(){
		// Uses the same sources and precedence as applyGmuConfigForTitleBar, but only records
		// whether the header and status bar are present by default, without touching any view.
		JSONObject mainNavBar = null;
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        if(mainGmuConfig != null){
        	mainNavBar = mainGmuConfig.getNavigationBar();
        }
        JSONObject navBar = null;
        if (mGmuConfig != null) {
            //获取样式
            navBar = mGmuConfig.getNavigationBar();
        }
        
        //统一设置navibarType
        int navBarType = -1;
        // navBarType comes from inputParams, then this page's navigationbar, then the main one.
        // The value -1 selects the older keys.
        if (mInputParam != null && mInputParam.has("navBarType")) {
           
        	navBarType = mInputParam.optInt("navBarType", -1);
          
        }else if (navBar != null && navBar.has("navBarType")) {
        
        	navBarType = navBar.optInt("navBarType", -1);
            
        }else if(mainNavBar != null && mainNavBar.has("navBarType")){
        	
        	navBarType = mainNavBar.optInt("navBarType", -1);
        	 
        }
        
        if(navBarType == 0){//hide navigationbar and hide statusbar
        	mDefaultHasHeader = false;
			mDefalutHasStausbar = false;
        	
        }else if(navBarType == 1){//show navigationbar and show statusbar
		
			mDefaultHasHeader = true;
			mDefalutHasStausbar = true;
       	 	
        }else if(navBarType == 2){//hide navigationbar and show statusbar
        	
        	mDefaultHasHeader = false;
			mDefalutHasStausbar = true;
        }else{
        	
        	// Older-style config: the header follows "show", page config first, and defaults to
        	// present.
        	if (navBar != null && navBar.has("show")) {
				mDefaultHasHeader = navBar.optBoolean("show");
        	}else if(mainNavBar != null && mainNavBar.has("show")){
        		mDefaultHasHeader = mainNavBar.optBoolean("show");
        	}else{
        		mDefaultHasHeader = true;
        	}
        	// The status bar counts as present unless "immersiveMode" is true; with no setting, it
        	// is present.
        	if (navBar != null && navBar.has("immersiveMode")) {
    			boolean isimmersiveMode = navBar.optBoolean("immersiveMode");
    			mDefalutHasStausbar = !isimmersiveMode;
        	
    		}else if(mainNavBar != null && mainNavBar.has("immersiveMode")){
    			boolean bimmersivemode = mainNavBar.optBoolean("immersiveMode");
    			mDefalutHasStausbar = !bimmersivemode;
    		
    		}else{
    			mDefalutHasStausbar = true;
    		}
        }
	}
	
	
	public boolean getDefaultHasStatusBar(){
		return mDefalutHasStausbar;
	}
	
	public boolean getDefaultHasHeader(){
		
		return mDefaultHasHeader;
	}
	
	/**获取该page是否是第一次运行*/
	public boolean isFirstRun(){
		// True from onCreateView until the first onResume has run onVisible.
		return mIsFirstRun;
	}
	
}
