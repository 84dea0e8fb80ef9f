/*
 * Hosts one Weex page inside a hybrid app page. It picks the page's JavaScript bundle from the
 * start parameters and loads it in one of three ways: over HTTP, from a local file or asset, or
 * from an offline package that may first need a synchronous update. geturl resolves mUri and fills
 * mConfigMap. onCreateContentView then dispatches to loadWXfromService, loadWXfromLocal or
 * loadOfflinePack, and each of these builds mInstance and renders into mContainer with mConfigMap
 * as the options. Render results come back through the IWXRenderListener methods, which remove the
 * loading overlay and may add an error web view. Broadcasts and mWXHandler messages drive reloads,
 * login handling and the end of offline updates, while the lifecycle methods forward to mInstance
 * and the header-button methods let the page's script install its own buttons and callbacks.
 */
package com.wellebex.jsnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.error.ErrorViewWrapper;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.h5update.H5ResourceUpdateSessionManager;
import com.wellebex.jsnative.https.WXHttpManager;
import com.wellebex.jsnative.https.WXHttpTask;
import com.wellebex.jsnative.https.WXRequestListener;
import com.wellebex.plugin.ClassManager;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.RenderContainer;
import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.utils.WXFileUtils;
import org.apache.weex.utils.WXViewUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * js 本地容器fragment
 *
 */
public class CommonJsNativeFragment extends PageBaseFragment implements IWXRenderListener, Handler.Callback, WXSDKInstance.NestedInstanceInterceptor {

	private static final int INIT_SUCCESS = 0x11122233;
	private static final String TAG = "CommonJsNativeFragment";

	/**
	 * Scheme that marks a remote bundle; it is rewritten to http before fetching, so later
	 * dispatches take the http branch.
	 */
	public static final String WXPAGE = "wxpage";
	/**
	 * Current render instance. It is null until the first load, loadWXfromService always replaces
	 * it, and loadWXfromLocal replaces it only when asked to reload.
	 */
	protected WXSDKInstance mInstance;
	/**
	 * Created in initUIAndData with this fragment as its callback, so it must exist before
	 * startHotRefresh or an offline-update broadcast runs; handleMessage processes what it
	 * receives on the main thread.
	 */
	private Handler mWXHandler;

	/**
	 * Set from the bundleUrl input parameter; when present it replaces startPage as mUri in
	 * geturl.
	 */
	public String mBundleUrl;
	public Uri mUri;

	float dp;

	/**
	 * Options handed to every render call: "inputParam" holds the start parameters merged with the
	 * URL query as a fastjson object, and "bundleUrl" holds the page address.
	 */
	private HashMap mConfigMap = new HashMap();
	/**
	 * Resolved once in initUIAndData and applied to the container, the render container and the
	 * instance on each load.
	 */
	private int viewGroupBackgroundColor = Color.WHITE;
	/**
	 * Script callbacks for the four header buttons. handleButtonJsCallback uses them only when the
	 * button has no navigable action string.
	 */
	private JSCallback mLeft1ButtonCallback;
	private JSCallback mLeft2ButtonCallback;
	private JSCallback mRight1ButtonCallback;
	private JSCallback mRight2ButtonCallback;
	/**
	 * Read from the GMU config by loadGmuConfig; when true, registerMInstanceEvent starts a
	 * screenshot listener each time the page becomes visible.
	 */
	private Boolean observeScreenShot=false;
	private ScreenShotListenManager mScreenShotListenManager=null;
	/**
	 * 第一次
	 */
	private boolean mIsFirstSuccess;
	/**
	 * Set by a logout broadcast (when the config enables it) or by becoming visible while
	 * preloaded; needref consumes it on the next onVisible and always clears it.
	 */
	private Boolean needrefresh=false;
	/**
	 * onLoginSuccess navigates back without a target GMU only while this is null.
	 */
	private String  callbackUrl=null;
	/**
	 * Read from the fragment arguments; enables the press-twice-to-exit handling of the back key.
	 */
	private Boolean mCanNotBack=false;
	/**
	 * When true, the key listener installed in onResume swallows every back-key press.
	 */
	private Boolean mDisableBack=false;//侧滑
	/**
	 * Ensures scheme extras reach the registered scheme callbacks at most once for this fragment.
	 */
	private Boolean schemeFlag=false;
	/**
	 * Message code used to pass an offline-pack update result from the broadcast receiver to
	 * handleMessage.
	 */
	private static final int OFFLINE_PACK_UPDATE_FINISH = 0x11122244;
	/**
	 * One receiver instance registered globally, locally and through the offline-update manager;
	 * registerBroadcastReceiver replaces it and unregisterBroadcastReceiver clears it.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Static link to the activity of the most recently created page of this kind; onDestroy clears
	 * it only if it still points at this fragment's activity.
	 */
	public static Activity wxPageActivityInstance;
	/**
	 * 增加错误容错页面
	 */
	private ErrorViewWrapper errorViewWrapper;
	/**
	 * Web view of the current error page; getErrorInfo posts its results into it, and reloadPage
	 * and onDestroy clear it.
	 */
	private WebView errorWebView;
	/**
	 * The layout's container that holds the render view and any error page; it is nulled in
	 * onDestroy, and callers that may run later check it first.
	 */
	private ViewGroup mContainer;
	/**
	 * isSync records whether the page's virtual domain needs a synchronous pack update, and
	 * isSyncFinish whether that update's result has been handled; needSyncLoad is true only while
	 * the first is set and the second is not.
	 */
	private boolean isSync = false;
	private boolean isSyncFinish = false;
	/**
	 * Registers mReceiver for offline-update broadcasts; reloadPage creates it lazily, and
	 * registerBroadcastReceiver replaces it.
	 */
	private OfflineUpadteBroadcastManager offlineUpadteBroadcastManager;

	/**
	 * 开始加载页面支持配置icon
	 */
	private Boolean mLoadingShown=false;
	/**
	 * Loading overlay and its image. They are added to getContainer() rather than mContainer, so
	 * removing the views from mContainer leaves the overlay in place.
	 */
	private LinearLayout loadPage;
	private ImageView gifimageView;

	/**
	 * 折叠屏相关
	 */
	private Boolean isDomCreated = false;
	/**
	 * Set when a configuration change on a folding device refreshes the page; the next onVisible
	 * with an instance refreshes again and clears it.
	 */
	private boolean mFlodingScreenFlag = false;

	/**
	 * Entry point for a fold or unfold; it simply re-runs the page dispatch.
	 */
	private void flodingScreenWidthChange(){
		refreshForFlodingScreen();
	}

	/**
	 * 根据折叠屏刷新页面
	 */
	private void refreshForFlodingScreen(){
		// Repeats the source dispatch of onCreateContentView, but with reload set to true for
		// local loads and without registering lifecycle hooks again. The loading overlay is shown
		// first; if one is already showing, the mLoadingShown check keeps a second one from being
		// added.
		processPageStartedAnimation();
		if(WXPAGE.equals(mUri.getScheme())){
			mUri = mUri.buildUpon().scheme("http").build();
			loadWXfromService(mUri.toString());
			startHotRefresh();
		}else if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {
			String url = mUri.toString();
			String loclUrl = getLocalUrl(url);
			if(loclUrl==null) {
				loadWXfromService(url);
				startHotRefresh();
			} else {
				mUri = Uri.parse("file://"+loclUrl+getUrlExtraParam(url));//此处的url会传到bundleUrl，需要携带url参数
				loadWXfromLocal(true);
			}
		}else {
			if(mUri.toString().contains("vhost.light.com")){
				//优先同步更新拉取包
				if(needSyncLoad())
				{
					String url = mGmuConfig.getInputParams().optString("startPage");
					String domain =  H5OfflinePackManager.getInstance().getVirtualDomain(url);
					// The receiver is registered before the update starts so that the
					// OFFLINE_PACK_UPDATE result broadcast reaches handleMessage, which then
					// renders the pack.
					registerBroadcastReceiver();
					GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(this.getActivity(),domain);
					loadGmuConfig();
				} else {
					loadOfflinePack();
				}
			}
			else {
				loadWXfromLocal(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// By Java precedence this reads (activity present and no orientation forced by the start
		// parameters) or (new orientation not landscape); the switch then toggles fullscreen
		// window flags.
		if (getActivity() != null && screenOrientationFromJSAPI == null || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// Portrait leaves fullscreen; landscape enters it. The add and clear calls are
					// paired so the two flags never stay set together.
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					break;
				default:
					break;
			}
		}

		if (GmuUtils.isFlodingScreen()) {
			// On a folding device a LARGE screen-size class is taken as unfolded, and the shared
			// static flag tells the Weex layout which width to use.
			int screenSizeClass = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
			if (screenSizeClass == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				WXSDKInstance.isFlodingScreenOpen = true;
			} else {
				WXSDKInstance.isFlodingScreenOpen = false;
			}

			// Refreshes now and sets the flag so the next onVisible refreshes once more, picking
			// up the new width if the page was hidden during the change.
			flodingScreenWidthChange();
			mFlodingScreenFlag = true;
		}
	}

	@Override
	protected void onInitPage() {
		// Caches the display density, for example 3.0 on a 480 dpi screen.
		dp = getResources().getDisplayMetrics().density;
	}

	@Override
	public void applyGmuConfigForTitleBar() {
		super.applyGmuConfigForTitleBar();
		boolean isUseCustomTitleView = false;
		if (null != mInputParam) {
			String title = mInputParam.optString("title");
			if (null == title || title.isEmpty()) {
				Bundle tmp = getArguments();
				if (null != tmp) {
					if (tmp.containsKey("bundle_key_gmu_title")) {
						title = tmp.getString("bundle_key_gmu_title");
					}
				}
			}
			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			}
			String subtitle = mInputParam.optString("subtitle", "");
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) {
				isUseCustomTitleView = true;
			}

		} else{
			isUseCustomTitleView = true;
		}
		if(isUseCustomTitleView){
			 dealCustomTitleView(searchJsonObject);
		}
	}
	/**
	 * Has a side effect: it refreshes isSync for the start page's virtual domain each time it is
	 * called.
	 */
	private boolean needSyncLoad(){
		//同步更新拉包，加载离线包和本地资源
		String url = mGmuConfig.getInputParams().optString("startPage");
		String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
		isSync = H5OfflinePackManager.isSync(domain);
		return isSync&&!isSyncFinish;
	}
	@Override
	protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// Builds the view and starts loading. A synchronous offline update returns early and skips
		// onActivityCreate and the app-state listener; the page is then rendered later from
		// handleMessage.
		View view = View.inflate(getActivity(), R.layout.activity_wxpage, null);

		// Records the initial fold state. A large screen whose window is narrower than the screen
		// width reported by Weex counts as folded, and a large screen with no activity yet counts
		// as open.
		if (GmuUtils.isFlodingScreen()) {
			String screenSize = GmuUtils.getTelphoneScreenFromSys(HybridCore.getInstance().getContext());
			if (screenSize.equalsIgnoreCase("large")) {
				if (getActivity() != null) {
					Display display = getActivity().getWindowManager().getDefaultDisplay();
					if (display.getWidth() < WXViewUtils.getScreenWidth()) {
						WXSDKInstance.isFlodingScreenOpen = false;
					} else {
						WXSDKInstance.isFlodingScreenOpen = true;
					}

				}else {
					WXSDKInstance.isFlodingScreenOpen = true;
				}
			}else {
				WXSDKInstance.isFlodingScreenOpen = false;
			}
		}

		processPageStartedAnimation();
		// Static reference used elsewhere to reach the hosting activity; onDestroy clears it
		// conditionally.
		wxPageActivityInstance =  getActivity();
		WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
		// getArguments() must be non-null here; a fragment created without arguments fails at this
		// line.
		mCanNotBack= getArguments().getBoolean("mCanNotBack");
		// Badge slots are indexed 0 right1, 1 right2, 2 left1, 3 left2, matching the add and
		// remove button methods below.
		mRedPointView = new BadgeRedView[4];
		jsnRedPointManager = new RedPointerManager();
		jsnRedPointManager.register(getActivity(),getHeader(),mRedPointView);
		// Must run before initUIAndData and any load, because every load method reads mUri and
		// mConfigMap.
		geturl();
		if (mUri == null) {
			Toast.makeText(getActivity(), "the uri is empty!", Toast.LENGTH_SHORT).show();
			view = null;
		} else {
			initUIAndData(view);

			// The built-in fallback address is never rendered: the page shows error 20010301 and
			// returns without creating an instance.
			if("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
				processPageFinishedAnimation();
				dp=getResources().getDisplayMetrics().density;
				LogUtils.e("HSLight", "HLERROR-jsn-20010301,URL="+mUri.toString()+"错误");
				View errPage = createErrorPage("20010301","","");
				if(mContainer != null){
					if(errPage != null){
						mContainer.addView(errPage);
					}
					return view;
				}
			}

			// A wxpage URI is fetched over HTTP; startHotRefresh needs mWXHandler, which
			// initUIAndData has just created.
			if (WXPAGE.equals(mUri.getScheme())) {
				mUri = mUri.buildUpon().scheme("http").build();
				loadWXfromService(mUri.toString());
				startHotRefresh();
			} else if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {
				String url = mUri.toString();
				// getLocalUrl returns a downloaded copy of the bundle if one matches, and starts a
				// resource update for the widget either way.
				String loclUrl = getLocalUrl(url);
				if(loclUrl==null) {
					loadWXfromService(url);
					startHotRefresh();
				} else {
					mUri = Uri.parse("file://"+loclUrl+getUrlExtraParam(url));//此处的url会传到bundleUrl，需要携带url参数
					loadWXfromLocal(false);
				}
			}
			else {
				//如果是本地资源或者vhost.light.com，优先同步更新拉取包
				if(mUri.toString().contains("vhost.light.com")){
					// The virtual-host branch either waits for a synchronous pack update or loads
					// the pack at once; any other URI is treated as a local file or asset path.
					if(needSyncLoad())
					{
						String url = mGmuConfig.getInputParams().optString("startPage");
						String domain =  H5OfflinePackManager.getInstance().getVirtualDomain(url);
						registerBroadcastReceiver();
						GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(this.getActivity(),domain);
						loadGmuConfig();
						return view;
					} else {
						loadOfflinePack();
					}
				}
				else {
					loadWXfromLocal(false);
				}
			}

			// Every branch that reaches this line has created mInstance synchronously, because
			// loadWXfromLocal builds it before posting its render step.
			mInstance.onActivityCreate();
			registerBroadcastReceiver();
			setAPPStateListener();
			// Reads observeScreenShot from the config; registerMInstanceEvent needs it when the
			// page first becomes visible.
			loadGmuConfig();
		}

		return view;
	}

	private void loadGmuConfig(){
		// Missing config leaves observeScreenShot unchanged; a present config sets it to the value
		// of the observeScreenShot key, which defaults to false.
		if(mGmuConfig!= null && mGmuConfig.getConfig()!= null){
			if(mGmuConfig.getConfig().optBoolean("observeScreenShot",false)){
				observeScreenShot=true;
			}else observeScreenShot=false;
		}
	}

	private String getLocalUrl(String url){
		String mUrl = url.split("\\.js")[0]+".js";
		String widgetID = H5ResourceUpdateSessionManager.getInstance().getWidgetIDFromMatchedURI(mUrl);
		if(!TextUtils.isEmpty(widgetID)){
			final String matchedUrlFromLoaclFiles = H5ResourceUpdateSessionManager.getInstance().getMatchedUrlFromLoaclFiles(widgetID, mUrl);
			if(!TextUtils.isEmpty(matchedUrlFromLoaclFiles)){
				// An update task starts for the widget whether or not a local copy exists; only a
				// match changes what is returned.
				H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
				return matchedUrlFromLoaclFiles;
			}else {
				H5ResourceUpdateSessionManager.getInstance().startH5ResourceUpdateTask(widgetID);
			}
		}
		return null;
	}

	private String getUrlExtraParam(String url){//取出url中.js之后的参数部分
		String extraParams = "";
		if (url.contains("?") || url.contains("#")) {
			int firstHtmlTagPosition = url.indexOf(".js");
			if(firstHtmlTagPosition != -1){
				extraParams =  url.substring(firstHtmlTagPosition + 3, url.length());
			}
		}
		return extraParams;
	}

	/**
	 * Merges the query part, between "?" and "#" or the end, into the inputParam map, overwriting
	 * keys of the same name. Values are URL-decoded and a key without "=" gets "":
	 * "a.js?x=1&y=a%20b&z#f" gives x "1", y "a b", z "". Any exception is logged and the merge
	 * stops.
	 */
	private void parseUrl(String url){
		if (!TextUtils.isEmpty(url)) {
			try {
				int start = url.indexOf("?");
				int end;
				if (url.indexOf("#") < 0) {
					end = url.length();
				} else {
					end = url.indexOf("#");
				}
				if (start >= 0 && end > start) {
					String queryString = url.substring(start + 1, end);
					JSONObject inputParam = (JSONObject) mConfigMap.get("inputParam");
					if (!TextUtils.isEmpty(queryString)) {
						String[] arr = queryString.split("&");
						org.json.JSONObject jo = new org.json.JSONObject();
						for (String str : arr) {
							String[] ps = str.split("=");
							if (ps.length > 1) {
								String value = URLDecoder.decode(ps[1]);
								inputParam.put(ps[0], value);
							}else {
								inputParam.put(ps[0],"");
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The native manager is initialized with the application before the base class's onCreate
		// runs.
		JsNativeManager.getInstance().init(getActivity().getApplication());
		super.onCreate(savedInstanceState);
	}

	/**
	 * Resolution order: startPage sets mUri, a bundleUrl parameter overrides it, and the built-in
	 * fallback applies when neither exists. The final address's query is then merged into
	 * inputParam, and navigation-bar settings are derived from the merged parameters.
	 */
	public void geturl() {
		String url = null;
		String bundleUrl = null;
		if (mInputParam != null) {
			try {
				if (mInputParam.has("startPage")) {
					url = mInputParam.getString("startPage");
					parseParam(url);
				}
				// A landscape start parameter forces landscape_right; the load methods then force
				// landscape on each new instance.
				if(mInputParam.has("landscape") && mInputParam.getBoolean("landscape")){
					screenOrientationFromJSAPI ="landscape_right";
				}
				if (mInputParam.has("bundleUrl")) {
					bundleUrl = mInputParam.getString("bundleUrl");
				}
				// Either disableBack or disableSwipeGestureBack set to true disables the back key;
				// these lines reassign the flag after parseParam has run.
				if(mInputParam.has("disableBack") && mInputParam.optBoolean("disableBack")){
						mDisableBack = true;
				}else mDisableBack=false;

				// disableSwipeGestureBack can also set mDisableBack, in addition to disableBack
				// above.
				if(mInputParam.has("disableSwipeGestureBack") && mInputParam.optBoolean("disableSwipeGestureBack")){
					mDisableBack = true;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Copies the org.json parameters into a fastjson object for the render options;
			// stocktype is duplicated under codeType for the page's script.
			JSONObject inputParam = JSON.parseObject(mInputParam.toString());
			if (inputParam.containsKey("stocktype")) {
			    	inputParam.put("codeType", inputParam.getString("stocktype"));
			}
			mConfigMap.put("inputParam", inputParam);
		}
		if (url != null) {
			mUri = Uri.parse(url);
		}
		if (mUri == null && bundleUrl == null) {

		}
		if (bundleUrl != null) {
			mBundleUrl = bundleUrl;
		} else {
			mBundleUrl = null;
		}

		// With neither startPage nor bundleUrl the fallback address is used; onCreateContentView
		// later turns it into an error page.
		if (mUri == null && mBundleUrl == null) {
      mUri = Uri.parse("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js");
		}

		if (mBundleUrl != null) {
			mConfigMap.put("bundleUrl", mBundleUrl);
			mUri = Uri.parse(mBundleUrl);
		} else if (mUri != null) {
			mConfigMap.put("bundleUrl", mUri.toString());
		}
		parseUrl(mUri.toString());
		JSONObject params = (JSONObject) mConfigMap.get("inputParam");
		try {
			// Precedence: navBarType wins, then hiding (headHidden, or statusBarOnly from either
			// source), then navigationBarShow. For example, headHidden=true stores show=false and
			// immersiveMode=false, while navigationBarShow=false stores show=false and
			// immersiveMode=true.
			if (params.containsKey("navBarType")) {
				if(mGmuConfig.getNavigationBar() == null) {
					org.json.JSONObject tmp = new org.json.JSONObject();
					mGmuConfig.setValue("navigationbar", tmp);
				}
				// A missing navigationbar object is created first, so the put below always has a
				// target.
				int navBarType = params.getInteger("navBarType");
				mGmuConfig.getNavigationBar().put("navBarType", navBarType);
			} else if ((params.containsKey("headHidden") && params.getBoolean("headHidden")) ||
					(params.containsKey("statusBarOnly") && params.getBoolean("statusBarOnly")) ||
					(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("statusBarOnly") && mGmuConfig.getInputParams().getBoolean("statusBarOnly"))) {
				//页面不显示标题栏的情况下应该兼容到naviagtionbar中隐藏标题栏
				if (mGmuConfig.getNavigationBar() != null) {
					mGmuConfig.getNavigationBar().put("show", false);
					mGmuConfig.getNavigationBar().put("immersiveMode",false);
				} else {
					org.json.JSONObject tmp = new org.json.JSONObject();
					tmp.put("show", false);
					tmp.put("immersiveMode", false);
					mGmuConfig.setValue("navigationbar", tmp);
				}
			}  else if (params.containsKey("navigationBarShow")) {
				if(mGmuConfig.getNavigationBar() == null) {
					org.json.JSONObject tmp = new org.json.JSONObject();
					mGmuConfig.setValue("navigationbar", tmp);
				}
				if(params.getBoolean("navigationBarShow")){
					mGmuConfig.getNavigationBar().put("show", true);
				}else  {
					mGmuConfig.getNavigationBar().put("show", false);
					mGmuConfig.getNavigationBar().put("immersiveMode",true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Renders a bundle from disk or assets. With reload true the old instance is destroyed;
	 * otherwise an existing one is reused. The render step is posted to mContainer so that it runs
	 * after the container has been laid out.
	 */
	private void loadWXfromLocal(boolean reload) {
		if (reload && mInstance!=null ) {
			mInstance.destroy();
			mInstance=null;
		}
		if (mInstance == null) {
			RenderContainer renderContainer = new RenderContainer(getActivity());
			mInstance = new WXSDKInstance(getActivity());
			mInstance.setRenderContainer(renderContainer);
			if(screenOrientationFromJSAPI!=null && !TextUtils.isEmpty(screenOrientationFromJSAPI)) {
				mInstance.setIsForceLandScape(true);
			}
			renderContainer.setBackgroundColor(viewGroupBackgroundColor);
			mContainer.setBackgroundColor(viewGroupBackgroundColor);
			mInstance.setBackgroudColor(viewGroupBackgroundColor);
			mInstance.registerRenderListener(this);
			mInstance.setNestedInstanceInterceptor(this);
			mInstance.setTrackComponent(true);
		}
		//wait until base view is created, this api need be improved when in `launchtype:embedded` mode.
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				String path = "";
				String uri = mUri.toString();
				// Query and fragment are stripped only for the file lookup; mUri keeps them, so
				// the bundleUrl option still carries the parameters.
				int index = uri.indexOf("?");
				if (index > 0)
					uri = uri.substring(0,index);

				if(uri.indexOf("#") > 0)
					uri = uri.substring(0,uri.indexOf("#"));

				if(uri.toString().indexOf("file://") >= 0){
					path = assembleFilePath(mUri);
					File localfile = new File(path);
					if(!localfile.exists()) {
						// Takes the path segment after "stream" as the widget ID, for example
						// "/s/stream/abc/app.native.js" gives "abc", then asks the offline-pack
						// manager for a match on that widget's virtual address plus the original
						// fragment.
						String widgetID = mUri.getPath().substring(mUri.getPath().indexOf("stream")).split("/")[1];
						String url = widgetID + "." + "vhost.light.com/app.native.js" + "#" + mUri.getFragment();
						List<Object> list = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(url);
						if (list != null) {
							// The first list entry is the decision and the second the URL; only
							// useLocal replaces mUri and the path here.
							if ("useLocal".equalsIgnoreCase((String) list.get(0))) {
								mUri = Uri.parse((String) list.get(1));
								path = mUri.getPath();
							}
						}
					}
				}
				else {
					// Lookup order for non-file URIs: an absolute path that exists, the sandbox
					// www copy (only while preview is on), the sandbox data copy, and finally a
					// relative asset path, kept under "stream/" or placed under "www/".
					try {
						File cacheFile = new File(uri);
						if (cacheFile.exists()) {
							path = uri;
						} else {
							File lightViewFile = new File(GmuUtils.getSandBoxPathNoSlash() + "/www/" + uri);
							if (lightViewFile.exists() && GmuManager.getInstance().getPreviewStatus()) {
								path = GmuUtils.getSandBoxPathNoSlash() + "/www/" + uri;
							} else {
								path = GmuUtils.getSandBoxPathNoSlash() + "/data/" + uri;
								File localfile = new File(path);
								if (!localfile.exists()) {
									if (uri.startsWith("stream/")) {
										path = uri;
									} else {
										path = "www/" + uri;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The options carry the full mUri while the instance gets the resolved file path.
				mConfigMap.put("bundleUrl", mUri.toString());
				mInstance.setBundleUrl(path);

				// The preview-complete broadcast is sent before the content is read, and it is
				// sent again later by the render callbacks.
				Intent complete=new Intent();
				complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
				LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);

				// Reads the file or asset as text; an empty result means the path resolved to
				// nothing readable.
				String content =  WXFileUtils.loadFileOrAsset(path, getActivity());

				if (TextUtils.isEmpty(content)) {
					processPageFinishedAnimation();
					LogUtils.e("HSLight", "HLERROR-JSN-20010301,解析出来的js内容为空,URL="+path);
					// Empty content removes the loading overlay and shows error page 20010301.
					View errPage = createErrorPage("20010301","","");
					if(mContainer!=null && errPage!=null){
						mContainer.addView(errPage);
					}
				}else {

					// On a folding device the instance keeps the raw CSS styles and lays the page
					// out again for the current display.
					mInstance.render("CommonJsNativeFragment", content, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
					if(GmuUtils.isFlodingScreen()){
						mInstance.setPageKeepRawCssStyles();
						mInstance.resetDeviceDisplayOfPage();
						mInstance.reloadPageLayout();
					}
				}
			}
		});
	}

	/**
	 * Drops the first "/" of the path; a null URI or path gives "".
	 */
	private String assembleFilePath(Uri uri){
		if(uri == null || uri.getPath()==null){
			return "";
		}

		return uri.getPath().replaceFirst("/","");
	}

	/**
	 * Background precedence: the page config's backgroundColor, then the main config's content
	 * backgroundColor (white when unset), then a backgroundColor input parameter overriding both.
	 * An empty value gives white, and an unparsable one is logged and leaves the earlier choice.
	 * Integer.MIN_VALUE is the config's "not set" value.
	 */
	private void initUIAndData(View view) {
		mContainer = (ViewGroup) view.findViewById(R.id.container);
		if(mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE){
			viewGroupBackgroundColor = mGmuConfig.getStyleColor("backgroundColor");
		}else {
			GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
			if(mainGmuConfig != null){
				int bgcolor = mainGmuConfig.getStyleColor("content","backgroundColor");
				if(bgcolor == Integer.MIN_VALUE){
					bgcolor = Color.WHITE;
				}
				viewGroupBackgroundColor = bgcolor;

			}
		}
		if(mInputParam!=null && mInputParam.has("backgroundColor")){
			try {
				if(TextUtils.isEmpty(mInputParam.getString("backgroundColor"))){
					viewGroupBackgroundColor = Color.WHITE;
				}else viewGroupBackgroundColor = Color.parseColor(mInputParam.getString("backgroundColor"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mWXHandler = new Handler(this);
		addOnListener();

	}

	/**
	 * Fetches a bundle over HTTP. A new instance and render container always replace the old ones,
	 * and the container is cleared first. Success renders the UTF-8 text; failure shows error page
	 * 20010300.
	 */
	private void loadWXfromService(String url) {
		if (mInstance != null) {
			mInstance.destroy();
		}
		RenderContainer renderContainer = new RenderContainer(getActivity());
		mContainer.removeAllViews();
		mContainer.addView(renderContainer);
		mInstance = new WXSDKInstance(getActivity());
		mInstance.setRenderContainer(renderContainer);
		if(screenOrientationFromJSAPI!=null && !TextUtils.isEmpty(screenOrientationFromJSAPI)) {
			mInstance.setIsForceLandScape(true);
		}
		renderContainer.setBackgroundColor(viewGroupBackgroundColor);
		mContainer.setBackgroundColor(viewGroupBackgroundColor);
		mInstance.setBackgroudColor(viewGroupBackgroundColor);
		mInstance.registerRenderListener(this);
		mInstance.setNestedInstanceInterceptor(this);
		mInstance.setBundleUrl(url);
		mInstance.setTrackComponent(true);

		WXHttpTask httpTask = new WXHttpTask();
		httpTask.url = url;
		httpTask.requestListener = new WXRequestListener() {
			@Override
			public void onSuccess(WXHttpTask task) {
				try {
					// The fetched address becomes the bundleUrl option, replacing the one geturl
					// stored.
					mConfigMap.put("bundleUrl", url);
					String contentjs = new String(task.response.data, "utf-8");
					processPageFinishedAnimation();
					Intent complete=new Intent();
					complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
					LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
					mInstance.render("CommonJsNativeFragment", contentjs, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);

					if(GmuUtils.isFlodingScreen()){
						mInstance.setPageKeepRawCssStyles();
						mInstance.resetDeviceDisplayOfPage();
						mInstance.reloadPageLayout();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 请求失败时显示错误页面
			 */
			@Override
			public void onError(WXHttpTask task) {
				processPageFinishedAnimation();
				Intent complete=new Intent();
				complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
				LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
				String sysErrCode = "";
				String sysErrorMsg = "";

				// With a response the HTTP code is reported; without one the code is "1000" with
				// an internal-error message; a null task leaves both empty.
				if (task != null) {
					if (task.response != null) {
						sysErrCode = String.valueOf(task.response.code);
					} else {
						sysErrCode = "1000";
						sysErrorMsg = "内部错误";
					}
				}
				//错误关键日志
				LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL="+task.url+",errCode ="+sysErrCode+",msg="+sysErrorMsg);
				View errPage = createErrorPage("20010300",sysErrCode,sysErrorMsg);
				if(mContainer!=null && errPage!=null){
					mContainer.addView(errPage);
				}
			}
		};
		WXHttpManager.getInstance().sendRequest(httpTask);
	}
	/**
	 * Uses jsnerror.html from the local path when that file exists, otherwise passes null to the
	 * wrapper. The returned web view gets the bridge under the name callnativemethod, and a null
	 * view is returned when the wrapper has none.
	 */
	private View createErrorPage(String gmuErrorCode,String sysErrorCode,String sysErrorMsg){
		String errorFilePath = AppConfig.QII_LOCAL_PATH+"jsnerror.html";
		File file = new File(errorFilePath);
		String htmlRes = null;
		if(file!=null && file.exists()){
			htmlRes = errorFilePath;
		}
		errorViewWrapper = new ErrorViewWrapper(getActivity(),htmlRes);
		errorWebView = errorViewWrapper.getErrorView();
		if(errorWebView!=null) {
			errorWebView.addJavascriptInterface(new MywebviewInterface(gmuErrorCode,sysErrorCode,sysErrorMsg),"callnativemethod");
		}
		return errorWebView;
	}

	class MywebviewInterface{
		String gmuErrorCode ;
		String sysErrorCode ;
		String sysErrorMsg;

		public MywebviewInterface(String gmuErrorCode,String sysErrorCode,String sysErrorMsg){
			this.gmuErrorCode=gmuErrorCode;
			this.sysErrorCode=sysErrorCode;
			this.sysErrorMsg= sysErrorMsg;
		}
		@JavascriptInterface
		public void reloadCurrentPage(){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					reloadPage();
				}
			});

		}
		@JavascriptInterface
		public void getErrorInfo(final String callbackId){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					org.json.JSONObject result = GmuUtils.getErrorInfoJSON(gmuErrorCode,sysErrorCode,sysErrorMsg);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						if(errorWebView!=null) {
							errorWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + result.toString() + ")", null);
						}
					} else {
						if(errorWebView!=null) {
							errorWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + result.toString() + ")");
						}
					}
				}
			});
		}
	}

	/**
	 * Reloads after an error page. Without a virtual domain it picks local or remote from the
	 * current instance's bundle URL, which needs mInstance to exist. With one, a domain that needs
	 * no sync sets isSyncFinish to true, so needSyncLoad is false and the pack loads at once;
	 * otherwise a sync update starts and handleMessage renders on its result.
	 */
	private void reloadPage(){
		if("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
			return;
		}
		if(mContainer != null){
			mContainer.removeAllViews();
		}
		if(errorViewWrapper != null){
			errorViewWrapper.destroy();
			errorViewWrapper = null;
		}
		errorWebView = null;
		processPageStartedAnimation();
		String url =  mInputParam.optString("startPage");
		String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
		if(TextUtils.isEmpty(domain))
		{
			if(!mInstance.getBundleUrl().startsWith("http://") && !mInstance.getBundleUrl().startsWith("https://")) {
				loadWXfromLocal(true);
			} else {
				loadWXfromService(mInstance.getBundleUrl());
			}
		} else {
			isSyncFinish = H5OfflinePackManager.isSync(domain)?false:true;
			if(needSyncLoad())
			{
				if(getActivity() != null)
				{
					if(offlineUpadteBroadcastManager == null)
						offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(getContext(),mReceiver);
					offlineUpadteBroadcastManager.registerReceiver();
					GmuManager.getInstance().getOfflineUpdateManager().syncPackUpdate(getActivity(),domain);
				}
			}
			else
				loadOfflinePack();
		}
	}

	private void startHotRefresh() {
		try {
			String host = new URL(mUri.toString()).getHost();
			String wsUrl = "ws://"+host+":8082";
			mWXHandler.obtainMessage(273, 0, 0, wsUrl).sendToTarget();
		}catch (MalformedURLException e){
			e.printStackTrace();
		}

	}

	private void addOnListener() {

	}


	@Override
	public void onResume() {
		// Recreates a keyboard watcher on each resume; closing the keyboard hands focus back to
		// the root view so that its key listener keeps receiving the back key.
		super.onResume();
		if (getActivity() != null) {
			SoftKeyboardStateWatcher watcher = new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity());
			watcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
				@Override
				public void onSoftKeyboardOpened(int keyboardHeightInPx) {

				}

				@Override
				public void onSoftKeyboardClosed() {
					if (getView() != null) {
						getView().setFocusableInTouchMode(true);
						getView().requestFocus();
					}
				}
			});

		}
		//获取焦点
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					// Only ACTION_DOWN is handled, so one press is not counted twice by its up
					// event.
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if(mDisableBack){
								return true;
							}else if (mCanNotBack && HybridCore.getInstance().getPageManager().getPageCount()>2) {
								if (mBackKeyPressedTimes == 0) {
									Toast.makeText(getActivity(), "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
									mBackKeyPressedTimes = 1;
									new Thread() {
										public void run() {
											try {
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											} finally {
												mBackKeyPressedTimes = 0;
											}
										}
									}.start();
									return true;
								} else {
									if (AbstractPushManager.getInstance()!=null && !AbstractPushManager.getInstance().isStop()) {
										AbstractPushManager.getInstance().stopPushService();
										mCheckPushStatusHandler.sendEmptyMessage(1);
									} else {
										HybridCore.getInstance().clearAllPages();
										System.exit(0);
									}
									return true;
								}
							}
						}
					}
					// Returning false leaves other back handling to the activity.
					return false;
				}


			});
		}
	}

	/**
	 * 0 means no recent back press, 1 means the exit window is open.
	 */
	private int mBackKeyPressedTimes = 0;//离开退出时  退出次数为0；


	/**
	 * Polls every 200 ms until the push manager is absent or reports stopped, then clears all
	 * pages and ends the process.
	 */
	Handler mCheckPushStatusHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			//轮询,直到push服务返回为停止状态,退出程序
			if(AbstractPushManager.getInstance()==null || AbstractPushManager.getInstance().isStop()){
				HybridCore.getInstance().clearAllPages();
				System.exit(0);

			}else{
				sendEmptyMessageDelayed(1, 200);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInstance != null) {
			mInstance.onActivityDestroy();
		}
		mContainer = null;
		unregisterBroadcastReceiver();
		if(wxPageActivityInstance == getActivity()){
			wxPageActivityInstance =  null;
		}
		if(jsnRedPointManager!=null){
			jsnRedPointManager.unRegister();
			jsnRedPointManager = null;
		}
		if(errorViewWrapper != null){
			errorViewWrapper.destroy();
			errorViewWrapper = null;
		}

		errorWebView = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mInstance != null) {
			mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Message 275 fetches the current address again; message 276 only shows a toast.
			case 275: {
				loadWXfromService(mUri.toString());
				break;
			}
			case 276: {
				Toast.makeText(getActivity(), "hot refresh connect error!", Toast.LENGTH_SHORT).show();
				break;
			}
			case OFFLINE_PACK_UPDATE_FINISH: {
				// The value comes from the broadcast extra and is boxed as an Integer; 0 is the
				// default when the extra is missing.
				int result = (int)(msg.obj);
				//更新状态下载成功或者不存在离线包
				if(1 ==result || -1 ==result){
					// isSyncFinish guards against handling a duplicate result twice.
					if(isSyncFinish) return false;
					isSyncFinish = true;
					processPageFinishedAnimation();

					loadOfflinePack();

					// Visibility handling may have run before any instance existed, so the appear,
					// tab-bar and screenshot hooks are registered again now that one does.
					registerMInstanceEvent();
				}
				break;
			}
		}

		return false;
	}

	@Override
	public void onViewCreated(WXSDKInstance instance, View view) {
		isDomCreated = true;
		if (isPageVisible()) {
			mInstance.onViewAppear();
		}
		View wrappedView = null;
		if (wrappedView != null) {
			view = wrappedView;
		}

		if (view.getParent() == null) {
			mContainer.addView(view);
		}
		mContainer.requestLayout();
	}
	@Override
	public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
		// After the first success, onException no longer replaces the page with an error view.
		mIsFirstSuccess = true;
		// Makes the root view's background fully transparent; this requires the root view to have
		// a background.
		mInstance.getRootView().getBackground().setAlpha(0);
		processPageFinishedAnimation();
		Intent complete=new Intent();
		complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
		LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
		// Scheme callbacks are tried after each successful render as well as on each onVisible.
		schemeCallback();
	}

	@Override
	public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		processPageFinishedAnimation();
		Intent complete=new Intent();
		complete.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
		LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(complete);
		if ("-2013".equals(errCode)) {
			//ignore
			return;
		}

		//判断是否需要降级展示错误页面
		//错误关键日志
		LogUtils.e("HSLight","HLERROR-JSN-20010300,URL="+instance.getBundleUrl()+",errCode ="+errCode+",msg="+msg);
		if(!TextUtils.isEmpty(errCode) && errCode.contains("|")){
			String code = errCode.split("\\|")[1];
			String codeType = errCode.substring(0,errCode.indexOf("|"));
			if(TextUtils.equals("1",codeType)) {
				String errMsg = "codeType:" + codeType + "\n errCode:" + code + "\n ErrorInfo:" + msg;
				degradeAlert(errMsg);
			} else {
				Toast.makeText(getActivity(), "errCode:" + errCode + " Render ERROR:" + msg, Toast.LENGTH_SHORT).show();
			}
		}else if(!mIsFirstSuccess){
			View errPage = createErrorPage("20010300",errCode,msg);
			if(mContainer!=null && errPage!=null){
				mContainer.addView(errPage);
			}
		}

	}

	/**
	 * Dialog with a single OK button that only dismisses it.
	 */
	private void degradeAlert(String errMsg){
		new AlertDialog.Builder(getActivity())
				.setTitle("Downgrade success")
				.setMessage(errMsg)
				.setPositiveButton("OK", null).show();
	}

	@Override
	public void onPause() {
		// Pause and stop are passed to the instance so the page's script gets the matching
		// lifecycle events.
		super.onPause();
		if (mInstance != null) {
			mInstance.onActivityPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mInstance != null) {
			mInstance.onActivityStop();
		}

	}

	@Override
	public void onVisible() {
		super.onVisible();
		if (mInstance != null) {
			mInstance.onActivityResume();
		}
		if(isPreLoad()) {
			needrefresh=true;
		} else {
			AppConfig.setConfig("jsnPageId",mPageId);
		}
		needref();
		jsnRedPointManager.setViewAppear(true);
		jsnRedPointManager.showRedPointer();
		// Header visibility and immersive mode follow navigationbar only when navBarType is
		// absent; a host activity that is not a PageBaseActivity makes the cast throw, which the
		// catch logs.
		if(mGmuConfig != null && mGmuConfig.getNavigationBar() != null && !isPreLoad() && isPage()){
			try {
				if(!mGmuConfig.getNavigationBar().has("navBarType")){
					if(mGmuConfig.getNavigationBar().has("show")){
						if(mGmuConfig.getNavigationBar().getBoolean("show")){
							if(getHeader() != null){
								getHeader().setVisibility(View.VISIBLE);
							}
							((PageBaseActivity)getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);

						}else {
							if(getHeader() != null){
								getHeader().setVisibility(View.GONE);
							}
							((PageBaseActivity)getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
						}
					}
					if(mGmuConfig.getNavigationBar().has("immersiveMode")){
						if(mGmuConfig.getNavigationBar().getBoolean("immersiveMode")){
							((PageBaseActivity)getActivity()).setImmersiveMode(true);
						}else {
							((PageBaseActivity)getActivity()).setImmersiveMode(false);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		registerMInstanceEvent();

		if (mInstance != null && GmuUtils.isFlodingScreen() && mFlodingScreenFlag) {
			mFlodingScreenFlag = false;
			flodingScreenWidthChange();
		}

		schemeCallback();
	};

	private void schemeCallback(){

		// A finishing or detached activity skips the scheme handoff entirely.
		if(getActivity() == null || getActivity().isFinishing()) return ;

		SharedPreferences sp = getActivity().getSharedPreferences("gmu", Activity.MODE_PRIVATE);
		// A non-empty fromscheme preference marks a pending scheme launch; it is removed only
		// after the delayed delivery below runs.
		String fromscheme = sp.getString("fromscheme","");
		if(!TextUtils.isEmpty(fromscheme)){
			// Waits 1000 ms so the page can register its scheme callbacks; if the callback list is
			// still null, the preference stays and a later call tries again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(SchemeUtils.getmCallBackList() == null) return;

					String url = HybridCore.getInstance().readMemoryConfig("url");
					org.json.JSONObject JsonObject = AppConfig.getSchemeExtras();

					// A pending URL goes to every callback once and is then cleared from memory
					// config.
					if(!TextUtils.isEmpty(url)){
						int size = SchemeUtils.getmCallBackList().size();
						for (int i=0;i< size;i++){
							SchemeUtils.getmCallBackList().get(i).onResult(url,null);
						}
						HybridCore.getInstance().writeMemoryConfig("url","");

					}
					// Scheme extras are delivered once per fragment, together with the URL read
					// above.
					if(JsonObject != null && !schemeFlag) {
						schemeFlag = true;
						int size = SchemeUtils.getmCallBackList().size();
						for (int i = 0; i < size; i++) {
							SchemeUtils.getmCallBackList().get(i).onResult(url, JsonObject);
						}
					}
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("fromscheme");
					editor.apply();
				}
			},1000);
		}

	}

	/**
	 * 注册mInstance 事件
	 */
	private void registerMInstanceEvent(){
		// Appearance is reported only once the DOM exists, outside preload, and while no
		// action_stfs value is set. The tab-bar callback is installed on PageBaseActivity hosts,
		// and a screenshot listener starts if the config asked for one.
		if(mInstance!=null) {
			String result = AppConfig.getConfig("action_stfs");
			if (isDomCreated && !isPreLoad() && TextUtils.isEmpty(result)) {
				mInstance.onViewAppear();
			}

			if (getActivity() instanceof PageBaseActivity && !isPreLoad()) {
				((IHybridPage) getActivity()).setTabBarCallback(mTabBarCallback);
			}

			if(observeScreenShot) {
				mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
				mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
					public void onShot(String imagePath) {
						// Captures the activity's own view rather than reading the file path it
						// was given, compresses it to Base64, frees the bitmap and fires
						// onScreenShot with key screenShot.
						Bitmap source = ImageTool.getScreenShot(getActivity());
						String base64img = ImageTool.compressImageBase64(source);
						try {
							if(source !=null) {
								source.recycle();
							}
							HashMap<String, Object> data = new HashMap<>();
							data.put("screenShot", base64img);
							mInstance.fireGlobalEventCallback("onScreenShot", data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mScreenShotListenManager.startListen();
			}
		}
	}

	/**
	 * tab回调相关
	 */
	FragmentGroup.ITabBarCallback mTabBarCallback = new FragmentGroup.ITabBarCallback() {
		// Fires onTabBarClick with the previous tab ID under index, then always returns false.
		@Override
		public boolean beforeTabChange(int lastId, int currentId) {
			HashMap<String,Object> data = new HashMap<>();
			data.put("index",lastId);
			if(mInstance != null){
				mInstance.fireGlobalEventCallback("onTabBarClick",data);
			}
			return false;
		}
		@Override
		public void afterTabChanged(FragmentGroup fragmentGroup) {
		}
	};

	@Override
	public void onInVisible() {
		super.onInVisible();
		if(getActivity()!=null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		String result = AppConfig.getConfig("action_stfs");
		if(!TextUtils.isEmpty(result)) {
			if (getActivity() instanceof FragmentGroup.ITabBarCallback) {
				AppConfig.setConfig("action_stfs", "");
			}
		}

		if(mInstance!=null && !isPreLoad()) {
			if (TextUtils.isEmpty(result) || getActivity() instanceof FragmentWrapperActivity) {
				mInstance.onViewDisappear();
			}
		}

		if(jsnRedPointManager!=null){
			jsnRedPointManager.setViewAppear(false);
			jsnRedPointManager.hideRedPointer();
		}
		if(mScreenShotListenManager!=null && observeScreenShot){
			mScreenShotListenManager.stopListen();
			mScreenShotListenManager=null;
		}

	}


	private void registerBroadcastReceiver()
	{
		// One receiver serves both the global broadcasts (login) and the local ones (debug reload,
		// offline update). Each call builds a new receiver and a new update manager, after the
		// previous ones are unregistered.
		unregisterBroadcastReceiver();
		mReceiver = new RefreshBroadcastReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("ONLOGINOUT");
		filter.addAction("ONLOGINSUCCESS");
		// Login actions are registered on the activity itself, so unregistering must happen while
		// the same activity is attached.
		getActivity().registerReceiver(mReceiver, filter);
		
		IntentFilter debugf = new IntentFilter();
		debugf.addAction("js_framework_reload");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,debugf);

		offlineUpadteBroadcastManager = new OfflineUpadteBroadcastManager(getContext(),mReceiver);
		offlineUpadteBroadcastManager.registerReceiver();
	}

	/**
	 * Unregisters from all three sources only when a receiver exists; each call then leaves
	 * mReceiver null.
	 */
	private void unregisterBroadcastReceiver() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);

			if (offlineUpadteBroadcastManager != null) {
				offlineUpadteBroadcastManager.unregisterReceiver();
			}
		}
		mReceiver = null;
	}

	/**
	 * Dispatches on action. Reload actions render again unless remote debugging is on in a
	 * GMUActivity page; the fallback address and virtual-host pages are skipped. Logout only marks
	 * a refresh for the next onVisible, login success runs onLoginSuccess, and offline-update
	 * results go to mWXHandler.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("js_framework_reload".equals(intent.getAction()) || WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH.equalsIgnoreCase(intent.getAction())) {
				//远程调试模式下 重复刷新
					Log.d("devlog", "RefreshBroadcastReceiver,action=" + intent.getAction()+",pageid="+mPageId);
					if (mUri != null && !(WXEnvironment.sRemoteDebugMode && mPageId.contains("GMUActivity"))) {
						if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {
							return;
						}
						if (!mUri.toString().contains(".vhost.light.com")) {
							if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
								loadWXfromService(mUri.toString());
							} else {
								loadWXfromLocal(true);
							}
						}
					}
			} else if ("ONLOGINOUT".equals(intent.getAction())) {
				if (mGmuConfig != null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("enableReloadPageForUserStatus") && mGmuConfig.getConfig().optBoolean("enableReloadPageForUserStatus")) {
					needrefresh = true;
				}
            }else if ("ONLOGINSUCCESS".equals(intent.getAction())) {
				onLoginSuccess();
            } else if ("OFFLINE_PACK_UPDATE".equals(intent.getAction())) {
				String url = mGmuConfig.getInputParams().optString("startPage");
				String domain = H5OfflinePackManager.getInstance().getVirtualDomain(url);
				// The result is read from an int extra keyed by the page's virtual domain, default
				// 0, and is passed through the handler so that handling happens in message order
				// on the main thread.
				int result = intent.getIntExtra(domain, 0);
				Message message = mWXHandler.obtainMessage();
				message.obj = result;
				message.what = OFFLINE_PACK_UPDATE_FINISH;
				mWXHandler.sendMessage(message);
			}
		}
	}

	/** 加载离线包 */
	private void loadOfflinePack() {
		String url = mUri.toString();
		List<Object> list = H5OfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(url);
		if(list!=null){
			if("useLocal".equalsIgnoreCase((String)list.get(0))){
				mUri = Uri.parse((String)list.get(1));
				if (GmuUtils.isFlodingScreen()) {
					loadWXfromLocal(true);
				} else {
					loadWXfromLocal(false);
				}
			}else if("download".equalsIgnoreCase((String)list.get(0))) {
				mUri = Uri.parse((String)list.get(1));
				loadWXfromService((String)list.get(1));
				startHotRefresh();
			}
		} else {
			if (GmuUtils.isFlodingScreen()) {
				loadWXfromLocal(true);
			} else {
				loadWXfromLocal(false);
			}
		}
	}

	/**
	 开始加载页面支持配置icon
	 */
    private void processPageStartedAnimation(){
		// Skipped when the config sets disableShowLoading to "true", when an overlay is already
		// shown, or when the activity is gone. A configured preload_icon is looked for in the
		// sandbox and then in the assets; if neither has it, the default spinner is used.
		if (mGmuConfig != null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("disableShowLoading") && mGmuConfig.getConfig().optString("disableShowLoading").equals("true")) {
			return;
		}

		if(mLoadingShown) {
			return;
		}

		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		mLoadingShown=true;
		if(mGmuConfig!= null && mGmuConfig.getConfig()!= null && mGmuConfig.getConfig().has("preload_icon")){
			gifimageView = new ImageView(getActivity());
			String gifPath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
			File file = new File(gifPath);
			if (!file.exists()) {
				String path = GmuUtils.constructAssetName("gmu/gmu_icon");
				gifPath = "file:///android_asset/" + path + "/" + mGmuConfig.getConfig().optString("preload_icon");
				if (!GmuUtils.assetExists(path, mGmuConfig.getConfig().optString("preload_icon"))) {
					processPageShowDefaultAnimation();
					return;
				}
			}
			// GIF icons go through the loader with a GIF strategy and data disk caching, and other
			// images through the plain loader.
			if (gifPath.toLowerCase().endsWith(".gif")) {
				HsImageStrategy strategy = new HsImageStrategy();
				strategy.setResourceType(HsImageResourceType.GIF);
				strategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
				ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, gifPath, gifimageView,strategy);

			} else {
				ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, gifPath, gifimageView);
			}
			InputStream inputReader;
			try {
				if (gifPath.startsWith("file:///android_asset")) {
					inputReader = getActivity().getAssets().open(gifPath.replace("file:///android_asset/", ""));
				} else {
					inputReader = new FileInputStream(gifPath);
				}
				FrameLayout.LayoutParams param;
				if (gifPath.toLowerCase().contains(".gif")) {
					Movie mMovie = Movie.decodeStream(inputReader);
					 // A GIF keeps its natural size; the stream is decoded a second time here only
					 // to measure it.
					 param = new FrameLayout.LayoutParams(mMovie.width() , mMovie.height());
				}else {
					Bitmap image = BitmapFactory.decodeStream(inputReader);
					int originalWidth =  image.getWidth();
					int originalHeight = image.getHeight();
					int width = originalWidth;
					int height = originalHeight;
					// Images of 50 dp or more on either side are scaled to 50 dp wide, keeping the
					// aspect ratio: at density 2 the base is 100 px, so 200x100 becomes 100x50.
					int baseValue = GmuUtils.dip2px(getActivity(),50.0f);
					if(originalWidth >= baseValue || originalHeight >= baseValue) {
						width = baseValue;
						height = (int)((float)originalHeight / (float)originalWidth * (float)baseValue);
					}
					 param = new FrameLayout.LayoutParams(width,height);
				}
				param.gravity = Gravity.CENTER;
				gifimageView.setLayoutParams(param);
				loadPage = new LinearLayout(getActivity());
				loadPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				loadPage.setGravity(Gravity.CENTER);
				loadPage.setOrientation(LinearLayout.VERTICAL);
				loadPage.addView(gifimageView);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IO failure leaves loadPage unset and no overlay is added, though mLoadingShown
			// stays true.
			if(getContainer()!=null && loadPage!=null){
				getContainer().addView(loadPage);
			}
		} else {
			//使用默认的加载旋转动画
			processPageShowDefaultAnimation();
		}

    }
	/**
	 * Default spinner, a GIF drawable sized 30 dp square, which is 90 px at density 3.
	 */
	private void processPageShowDefaultAnimation(){
		try {
			loadPage = new LinearLayout(getActivity());
			loadPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			loadPage.setGravity(Gravity.CENTER);
			loadPage.setOrientation(LinearLayout.VERTICAL);
			gifimageView =new ImageView(getActivity());
			HsImageStrategy strategy = new HsImageStrategy();
			strategy.setResourceType(HsImageResourceType.GIF);
			strategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
			ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this,R.drawable.hljsn_loading,gifimageView,strategy);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)(30 * getResources().getDisplayMetrics().density),(int)(30 * getResources().getDisplayMetrics().density));
			param.gravity = Gravity.CENTER;
			gifimageView.setLayoutParams(param);
			loadPage.addView(gifimageView);
			if(getContainer()!=null && loadPage!=null){
				getContainer().addView(loadPage);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Clears mLoadingShown first so the next load can show the overlay again, then removes the
	 * overlay if both it and the container exist.
	 */
	private void processPageFinishedAnimation(){
		mLoadingShown=false;
		try{
			if(loadPage!=null && getContainer()!=null){
				getContainer().removeView(loadPage);
				if(loadPage!=null){
					gifimageView=null;
				}
				if(gifimageView!=null){
					gifimageView=null;
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Looks for the previous page from the second-to-last page down; with 3 pages it checks index
	 * 1 and then 0, taking the first fragment or non-current activity. With a target GMU in the
	 * arguments it opens that target with isFromLoginWebPage=true, finishes this activity and
	 * tells the previous page onLoginSuccess. Otherwise it returns to the previous page.
	 */
	private void onLoginSuccess(){

		Bundle bundle = getArguments();
		Object previousPage = null;
		for (int i = HybridCore.getInstance().getPageManager().getPageCount()-2; i >= 0; i--) {
			Object page = HybridCore.getInstance().getPageManager().getPageAt(i);
			if (page instanceof Fragment || (page instanceof Activity && page != HybridCore.getInstance().getPageManager().getCurrentActivity())) {
				previousPage = page;
				break;
			}
		}

		String targetGmuName = bundle.getString("targetGmuName");
		if (!TextUtils.isEmpty(targetGmuName)) {
			String targetPageId = bundle.getString("targetPageId");
			Bundle targetArguments = bundle.getBundle("targetArguments");
			org.json.JSONObject targetExtraParams = null;
			String targetExtraParamsStr = bundle.getString("targetExtraParams");
			if (!TextUtils.isEmpty(targetExtraParamsStr)) {
				try {
					targetExtraParams = new org.json.JSONObject(targetExtraParamsStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				if (targetExtraParams == null) {
					targetExtraParams = new org.json.JSONObject();
				}
                targetExtraParams.put("isFromLoginWebPage", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(GmuManager.getInstance().getPreviewStatus()){
				// The target opens only on a shallow stack: at most 4 pages in preview mode, at
				// most 2 otherwise.
				if (HybridCore.getInstance().getPageManager().getPageCount()<=4) {
					GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParams, targetArguments);
				}
			}else {
				if (HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
					GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, targetExtraParams, targetArguments);
				}
			}
			getActivity().finish();
			if (previousPage instanceof Fragment) {
				if (previousPage instanceof NavigationFragment) {
					((NavigationFragment) previousPage).onMessage("onLoginSuccess", null);
				} else if (((((Fragment) previousPage)).getActivity()) instanceof GMUActivity) {
					((GMUActivity)(((Fragment) previousPage).getActivity())).onMessage("onLoginSuccess",null);
				}
			} else if (previousPage instanceof Activity) {
				// Only GMUActivity previous pages receive the message; other activity types are
				// skipped.
				if (previousPage instanceof GMUActivity) {
					((GMUActivity)previousPage).onMessage("onLoginSuccess",null);
				}
			}
		}else if(callbackUrl==null && previousPage!=null){
			if(GmuManager.getInstance().getPreviewStatus()){
				HybridCore.getInstance().getPageManager().back();
			}else {
				// Outside preview, going back is used only when the previous page is one of these
				// fragments; otherwise the host activity is finished.
				if (previousPage instanceof CommonJsNativeFragment) {
					HybridCore.getInstance().getPageManager().back();
				} else {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Runs a pending refresh by scheme, http(s) remotely and anything else locally with reload.
	 * The fallback address is never reloaded, and the flag is cleared on every path.
	 */
	private void needref(){
		if(needrefresh && mUri!=null) {
			if("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
				needrefresh = false;
				return ;
			}
			if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
				loadWXfromService(mUri.toString());
			}else{
				loadWXfromLocal(true);
			}
		}
		needrefresh=false;
	}

	private boolean handleButtonAction(String actionString){
		boolean handled = false;
		if(!TextUtils.isEmpty(actionString)){
			if(actionString.startsWith("http://")||actionString.startsWith("https://")){
				if(actionString.indexOf(".js")>-1){
					GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + actionString, null, null);
				}else {
					GmuManager.getInstance().openGmu(getActivity(), "gmu://web?startPage=" + actionString, null, null);
				}
				handled = true;
			} else if(actionString.startsWith("gmu://")) {
				GmuManager.getInstance().openGmu(getActivity(), actionString, null, null);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Sends {"data":{"result":"success","status":"click"}} and keeps the callback alive so that
	 * later clicks can invoke it again.
	 */
	private boolean handleButtonJsCallback(JSCallback callback){
		boolean handled = false;
		if(callback != null){
			org.json.JSONObject resultObject = new org.json.JSONObject();
			org.json.JSONObject data = new org.json.JSONObject();
			try {
				resultObject.put("result", "success");
				resultObject.put("status", "click");
				data.put("data", resultObject);
				JSONObject fastData = JSON.parseObject(data.toString());
				callback.invokeAndKeepAlive(fastData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Action strings given by addLeftButton and addRightButton; when set they take precedence over
	 * the button view's tag.
	 */
	private String mCustomRightButtonAction;
	private String mCustomRightButtonAction2;
	private String mCustomLeftButtonAction;
	private String mCustomLeftButtonAction2;

	@Override
	public void onRight1ButtonClicked(View v) {
		String actionString = mCustomRightButtonAction != null ? mCustomRightButtonAction:(String)v.getTag();
		if(!handleButtonAction(actionString)){
			if(!handleButtonJsCallback(mRight1ButtonCallback)){
				super.onRight1ButtonClicked(v);
			}
		}
	}

	@Override
	public void onRight2ButtonClicked(View v) {
		String actionString = mCustomRightButtonAction2 != null ? mCustomRightButtonAction2:(String)v.getTag();
		if(!handleButtonAction(actionString)){
			if(!handleButtonJsCallback(mRight2ButtonCallback)){
				super.onRight2ButtonClicked(v);
			}
		}
	}

	@Override
	public void onLeft1ButtonClicked(View v) {
		String actionString = mCustomLeftButtonAction != null ? mCustomLeftButtonAction:(String)v.getTag();
		if(!handleButtonAction(actionString)){
			if(!handleButtonJsCallback(mLeft1ButtonCallback)){
				super.onLeft1ButtonClicked(v);
			}
		}
	}

	@Override
	public void onLeft2ButtonClicked(View v) {
		String actionString = mCustomLeftButtonAction2 != null ? mCustomLeftButtonAction2:(String)v.getTag();
		if(!handleButtonAction(actionString)){
			if(!handleButtonJsCallback(mLeft2ButtonCallback)){
				super.onLeft2ButtonClicked(v);
			}
		}
	}

	/**
	 * Configures the first left button. Null params hide it. An icon takes precedence over a
	 * title: a local icon loads from the assets when no GMU file path is set and from that path
	 * otherwise, while an http(s) icon is fetched in the background. The navigationbar left_item
	 * config follows the change.
	 */
	public void setLeftButtonCallback(JSONObject params,JSCallback callback){
		if(getHeader()!=null){
			if(params==null) {
				getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
				getHeader().getLeftBtn1().setText(null);
				mLeft1ButtonCallback = null;
				getHeader().getLeftBtn1().setBackgroundDrawable(null);
			}else {
				try {
					org.json.JSONObject parm = new org.json.JSONObject(params.toJSONString());
					String icon = parm.optString("icon");
					String title = parm.optString("title");
					if(!TextUtils.isEmpty(icon)){
						mLeft1ButtonCallback = callback;
						getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
						try {
							if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
								InputStream input;
								if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
									// The icon name becomes a PNG file name, so "back" loads
									// "back.png" from the icon folder.
									input = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
								} else
									input = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon/%s.png", icon));
								Drawable img = new BitmapDrawable(BitmapFactory.decodeStream(input));
								getHeader().getLeftBtn1().setBackgroundDrawable(img);
							} else {
								requestImageFromService(icon,true);//从网络请求图片
							}
							mGmuConfig.setStringValue("navigationbar", "left_item",parm);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(!TextUtils.isEmpty(title)){
						mLeft1ButtonCallback = callback;
						getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
						getHeader().getLeftBtn1().setText(title);
						mGmuConfig.setStringValue("navigationbar", "left_item",parm);
					}else {
						getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
						getHeader().getLeftBtn1().setText(null);
						mLeft1ButtonCallback = null;
						getHeader().getLeftBtn1().setBackgroundDrawable(null);
						mGmuConfig.setStringValue("navigationbar", "left_item", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			getHeader().getLeftBtn1().requestLayout();
		}
	}
	/**
	 * Same scheme as setLeftButtonCallback for the second right button, storing right_item2; null
	 * params hide the button without touching the config.
	 */
	public void setRight2ButtonCallback(JSONObject params,JSCallback callback){
		if(getHeader()!=null){
			if(params!=null) {
				try {
					org.json.JSONObject parm = new org.json.JSONObject(params.toJSONString());
					String icon = parm.optString("icon");
					String title = parm.optString("title");
					if(!TextUtils.isEmpty(icon)){
						mRight2ButtonCallback = callback;
						getHeader().getRightBtn2().setVisibility(View.VISIBLE);
						try {
							if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
								InputStream input;
								if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
									input = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
								} else
									input = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon/%s.png", icon));
								Drawable img = new BitmapDrawable(BitmapFactory.decodeStream(input));
								getHeader().getRightBtn2().setBackgroundDrawable(img);
							} else {
								requestImageFromService(icon,false);//从网络请求图片
							}
							mGmuConfig.setStringValue("navigationbar", "right_item2",parm);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(!TextUtils.isEmpty(title)){
						mRight2ButtonCallback = callback;
						getHeader().getRightBtn2().setVisibility(View.VISIBLE);
						getHeader().getRightBtn2().setText(title);
						mGmuConfig.setStringValue("navigationbar", "right_item2",parm);
					}else {
						getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
						getHeader().getRightBtn2().setText(null);
						mRight2ButtonCallback = null;
						getHeader().getRightBtn2().setBackgroundDrawable(null);
						mGmuConfig.setStringValue("navigationbar", "right_item2",null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
				getHeader().getRightBtn2().setText(null);
				mRight2ButtonCallback = null;
				getHeader().getRightBtn2().setBackgroundDrawable(null);
			}
			getHeader().getRightBtn2().requestLayout();
		}
	}

	/**
	 * Manages the four header badges indexed as noted where mRedPointView is created; it is
	 * registered against the header in onCreateContentView.
	 */
	private RedPointerManager jsnRedPointManager;
	private BadgeRedView[] mRedPointView;

	/**
	 * Needs a title or a bitmap. The first left slot is used while it is GONE, otherwise the
	 * second, so a third call overwrites the second slot. A bitmap wins over a title. A tag shows
	 * a badge carrying it; without a tag the badge is removed and the action string becomes the
	 * view's tag.
	 */
	public void addLeftButton(org.json.JSONObject json,String tag,String title,Bitmap bitmap, String actionString,JSCallback callback) {
		if((title != null || bitmap != null) && getHeader() != null) {
			if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
				mLeft1ButtonCallback = callback;
				getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
				mCustomLeftButtonAction = actionString;
				if (bitmap != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					getHeader().getLeftBtn1().setBackgroundDrawable(bitmapDrawable);
					getHeader().getLeftBtn1().setText(null);
				} else if (title != null) {
					getHeader().getLeftBtn1().setText(title);
					getHeader().getLeftBtn1().setBackgroundDrawable(null);
				}
				if(!TextUtils.isEmpty(tag)){
					jsnRedPointManager.showRedPointer(json,2);
					jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"), 2, tag);
				}else {
					jsnRedPointManager.deleteRedPointer(2);
					getHeader().getLeftBtn1().setTag(actionString);
				}
				getHeader().getLeftBtn1().requestLayout();
			} else {
				mLeft2ButtonCallback = callback;
				getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
				mCustomLeftButtonAction2 = actionString;
				if (bitmap != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					getHeader().getLeftBtn2().setBackgroundDrawable(bitmapDrawable);
					getHeader().getLeftBtn2().setText(null);
				} else if (title != null) {
					getHeader().getLeftBtn2().setText(title);
					getHeader().getLeftBtn2().setBackgroundDrawable(null);
				}
				if(!TextUtils.isEmpty(tag)){
					jsnRedPointManager.showRedPointer(json,3);
					jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"), 3, tag);
				}else {
					jsnRedPointManager.deleteRedPointer(3);
					getHeader().getLeftBtn2().setTag(actionString);
				}
				getHeader().getLeftBtn2().requestLayout();
			}
		}
	}
	/**
	 * Removes the second left button first if it is visible. The first is removed only if it has
	 * an action tag, a callback or a badge tag, so a first left button carrying none of these
	 * stays.
	 */
	public void removeLeftButton() {
		if(getHeader() != null) {
			if(getHeader().getLeftBtn2().getVisibility()==View.VISIBLE) {
				getHeader().getLeftBtn2().setVisibility(View.GONE);
				getHeader().getLeftBtn2().setText(null);
				getHeader().getLeftBtn2().setBackgroundDrawable(null);
				mLeft2ButtonCallback = null;
				getHeader().getLeftBtn2().requestLayout();
				jsnRedPointManager.deleteRedPointer(3);
			} else {
				String actionString = (String)getHeader().getLeftBtn1().getTag();
				String actionString2 = null!=mRedPointView[2]? (String) mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag")):null;
				if (null != actionString || null != mLeft1ButtonCallback || null != actionString2) {
					getHeader().getLeftBtn1().setVisibility(View.GONE);
					getHeader().getLeftBtn1().setText(null);
					getHeader().getLeftBtn1().setBackgroundDrawable(null);
					mLeft1ButtonCallback = null;
					getHeader().getLeftBtn1().requestLayout();
					jsnRedPointManager.deleteRedPointer(2);
				}
			}
		}
	}

	/**
	 * Same slot logic as addLeftButton for the right side with badge slots 0 and 1, but without
	 * the title-or-bitmap check.
	 */
	public void addRightButton(org.json.JSONObject json,String tag,String title,Bitmap bitmap, String actionString,JSCallback callback) {
		if(getHeader() != null) {
			if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
				mRight1ButtonCallback = callback;
				getHeader().getRightBtn1().setVisibility(View.VISIBLE);
				mCustomRightButtonAction = actionString;
				if (bitmap != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					getHeader().getRightBtn1().setBackgroundDrawable(bitmapDrawable);
					getHeader().getRightBtn1().setText(null);
				} else if (title != null) {
					getHeader().getRightBtn1().setText(title);
					getHeader().getRightBtn1().setBackgroundDrawable(null);
				}
				if(!TextUtils.isEmpty(tag)){
					jsnRedPointManager.showRedPointer(json,0);
					jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"), 0, tag);
				}else {
					jsnRedPointManager.deleteRedPointer(0);
					getHeader().getRightBtn1().setTag(actionString);
				}
				getHeader().getRightBtn1().requestLayout();
			} else {
				mRight2ButtonCallback = callback;
				getHeader().getRightBtn2().setVisibility(View.VISIBLE);
				mCustomRightButtonAction2 = actionString;
				if (bitmap != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					getHeader().getRightBtn2().setBackgroundDrawable(bitmapDrawable);
					getHeader().getRightBtn2().setText(null);
				} else if (title != null) {
					getHeader().getRightBtn2().setText(title);
					getHeader().getRightBtn2().setBackgroundDrawable(null);
				}
				if(!TextUtils.isEmpty(tag)){
					jsnRedPointManager.showRedPointer(json,1);
					jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(), "markTag"), 1, tag);
				}else {
					jsnRedPointManager.deleteRedPointer(1);
					getHeader().getRightBtn2().setTag(actionString);
				}
				getHeader().getRightBtn2().requestLayout();
			}
		}
	}
	/**
	 * Removes the second right button if visible, otherwise the first, so buttons come off in
	 * reverse order of adding.
	 */
	public void removeRightButton() {
		if( getHeader() != null) {
			if(getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
				getHeader().getRightBtn2().setVisibility(View.GONE);
				getHeader().getRightBtn2().setText(null);
				getHeader().getRightBtn2().setBackgroundDrawable(null);
				mRight2ButtonCallback = null;
				getHeader().getRightBtn2().requestLayout();
				jsnRedPointManager.deleteRedPointer(1);

			}else if(getHeader().getRightBtn1().getVisibility()==View.VISIBLE) {
				getHeader().getRightBtn1().setVisibility(View.GONE);
				getHeader().getRightBtn1().setText(null);
				getHeader().getRightBtn1().setBackgroundDrawable(null);
				mRight1ButtonCallback = null;
				getHeader().getRightBtn1().requestLayout();
				jsnRedPointManager.deleteRedPointer(0);
			}
		}
	}



	/**
	 * Handles a scanned code in three ways: a path containing dynamic/replace starts the
	 * dynamic-view intent; a _wx_devtool parameter points the debugger at that proxy, reloads the
	 * engine and re-renders this page; any other http(s) code without _wx_debug opens as a script
	 * page, using the current page's _wx_tpl when present.
	 */
	private void handleScanUrl(String code) {
		if (code == null || TextUtils.isEmpty(code)) {
			return;
		}
		Uri uri = Uri.parse(code);
		if (uri.getPath() != null && uri.getPath().contains("dynamic/replace")) {
			Intent intent = new Intent("weex.intent.action.dynamic", uri);
			intent.addCategory("weex.intent.category.dynamic");
			startActivity(intent);
		} else if (uri.isHierarchical() && uri.getQueryParameterNames().contains("_wx_devtool")) {
			WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
			WXEnvironment.sDebugServerConnectable = true;
			WXSDKEngine.reload(WXEnvironment.getApplication(), false);
			Toast.makeText(getActivity(), "devtool", Toast.LENGTH_SHORT).show();
			if (mUri != null) {
				if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
					loadWXfromService(mUri.toString());
				} else {
					loadWXfromLocal(true);
				}
			}
		} else if (!code.contains("_wx_debug") && (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme()))) {
			String weexTpl = mUri.getQueryParameter("_wx_tpl");
			String s = TextUtils.isEmpty(weexTpl) ? uri.toString() : weexTpl;
			Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT).show();
			GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + s);
		}
	}

	/**
	 * 使用反射的方式调用扫码插件
	 */
	public void scan() {
		Class clazz = ClassManager.getClass("com.wellebex.scanninggmu.JSAPI.LightJSAPI");
		Object instance = ClassManager.newInstance(clazz);
		ClassManager.invoke(instance, "setPluginCallback", new Object[]{new IPluginCallback() {
			@Override
			public String getBundleUrl() {
				// No bundle URL is reported to the scanner.
				return null;
			}

			@Override
			public void sendSuccessInfoJavascript(org.json.JSONObject jsonObject) {
				if (jsonObject != null) {
					if (jsonObject.has("result")) {
						try {
							String code = jsonObject.getString("result");
							handleScanUrl(code);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void sendSuccessInfoJavascript(JSONArray jsonArray) {

			}

			@Override
			public void sendFailInfoJavascript(org.json.JSONObject jsonObject, String errorCode, String errorMsg) {

			}

			@Override
			public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg) {

			}

			@Override
			public void sendFailInfoJavascript(String errorCode, String errorMsg) {

			}

			@Override
			public void sendSuccessInfoJavascript(org.json.JSONObject jsonObject, boolean b) {

			}

			@Override
			public void sendSuccessInfoJavascript(JSONArray jsonArray, boolean b) {

			}

			@Override
			public void sendFailInfoJavascript(org.json.JSONObject jsonObject, String errorCode, String errorMsg, boolean b) {

			}

			@Override
			public void sendFailInfoJavascript(String resultData, String errorCode, String errorNo, String errorMsg, boolean b) {

			}

			@Override
			public void sendFailInfoJavascript(String errorCode, String errorMsg, boolean b) {

			}
		}}, new Class[]{IPluginCallback.class});
		String methodName = "scan";
		org.json.JSONObject arg = new org.json.JSONObject();

		ClassManager.invoke(instance, methodName, new Object[]{arg}, new Class[]{org.json.JSONObject.class});
	}

	/**
	 * Downloads on a new thread and sets the drawable on the UI thread: left button 1 when isLeft,
	 * otherwise right button 2. Any failure, including a detached fragment whose activity is null,
	 * is caught inside the thread and the icon is skipped.
	 */
	public void requestImageFromService(final String icon,final boolean isLeft) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageTool.getImageFromUrl(icon);//获取网络图片失败 会抛异常
					final Drawable img = new BitmapDrawable(bitmap);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isLeft)
								getHeader().getLeftBtn1().setBackgroundDrawable(img);
							else
								getHeader().getRightBtn2().setBackgroundDrawable(img);
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Registers under this fragment's hashCode, so each fragment has its own entry. Background and
	 * foreground changes become AppDidEnterBackground and AppWillEnterForeground global events.
	 */
	protected void setAPPStateListener(){
		if (getActivity() instanceof PageBaseActivity){
			((PageBaseActivity)getActivity()).setAPPStateListener(hashCode() ,new IAPPStateListener() {
				@Override
				public void onAPPEnterBackground() {
					mInstance.fireGlobalEventCallback("AppDidEnterBackground",null);
				}

				@Override
				public void onEnterForeground() {
					mInstance.fireGlobalEventCallback("AppWillEnterForeground",null);
				}
			});
		}

	}

	@Override
	public void refreshPage(){
		refreshCurrenPage();
	}

	/**
	 * Renders the current address again by scheme. A null address or the fallback address does
	 * nothing.
	 */
	public void refreshCurrenPage() {
		if(mUri==null || "http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
			return;
		}
		if (TextUtils.equals(mUri.getScheme(), "http") || TextUtils.equals(mUri.getScheme(), "https")) {
			loadWXfromService(mUri.toString());
		}else{
			loadWXfromLocal(true);
		}
	}

	/**
	 * Installed as the engine's navigation-bar setter when the view is created; every one of its
	 * methods returns false.
	 */
	private static class NavigatorAdapter implements IActivityNavBarSetter {

		@Override
		public boolean push(String param) {
			return false;
		}

		@Override
		public boolean pop(String param) {
			return false;
		}

		@Override
		public boolean setNavBarRightItem(String param) {
			return false;
		}

		@Override
		public boolean clearNavBarRightItem(String param) {
			return false;
		}

		@Override
		public boolean setNavBarLeftItem(String param) {
			return false;
		}

		@Override
		public boolean clearNavBarLeftItem(String param) {
			return false;
		}

		@Override
		public boolean setNavBarMoreItem(String param) {
			return false;
		}

		@Override
		public boolean clearNavBarMoreItem(String param) {
			return false;
		}

		@Override
		public boolean setNavBarTitle(String param) {
			return false;
		}

	}

	/**
	 * Scans word=word pairs after the first "?"; with no "?" the whole string is scanned. Each
	 * match sets mDisableBack, true only for disableBack or disableSwipeGestureBack equal to
	 * "true" in any case, and geturl reassigns the flag right after this call.
	 */
	private void parseParam(String uri) {
		int index = uri.indexOf("?");
		if(uri.length()>index+1) {
			String param = uri.substring(index + 1);
			Pattern pattern =
					Pattern.compile("\\w+=\\w+");
			Matcher matcher = pattern.matcher(param);
			if (matcher != null) {
				while (matcher.find()) {
					String p = matcher.group(0);
					if (!TextUtils.isEmpty(p)) {
						String[] tmp = p.split("=");
						if (tmp != null && tmp.length > 1
								&& !TextUtils.isEmpty(tmp[1])
								&& tmp[1].equalsIgnoreCase("true")
								&& (tmp[0].equals("disableBack") || tmp[0].equals("disableSwipeGestureBack"))) {
							mDisableBack = true;
						}else mDisableBack=false;
					}
				}
			}
		}
	}

	/**
	 * Builds a new search view on the header from the given config and callback each time it is
	 * called.
	 */
	public void initCustomSearchHeader(org.json.JSONObject customSearchHearConfigJSONObject, ISearchHeaderCallBack iSearchHeaderCallBack) {
		CustomSearchView searchview = new CustomSearchView();
		searchview.init(getActivity(), getHeader(), customSearchHearConfigJSONObject, iSearchHeaderCallBack);

	}
	/**
	 * A search config switches the header to the custom search view; without one the header's
	 * default title view is restored.
	 */
	private void dealCustomTitleView(org.json.JSONObject searchJsonObject) {
		if(searchJsonObject != null){
			if(getHeader() != null){
				initCustomSearchHeader(searchJsonObject,null);
			}
		}else{
			if(getHeader() != null) {
				getHeader().recoverDefaultTitleView();
			}
		}
	}


}
