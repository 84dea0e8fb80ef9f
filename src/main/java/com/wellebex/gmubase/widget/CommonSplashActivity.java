/*
 * Runs the app's launch screen. It shows a splash layout, starts the hybrid framework and push,
 * then hands GmuManager.init a callback that, once initialisation is done, runs the configured
 * security checks and the privacy and permission-tip prompts. Two splashHandler messages, 0 for
 * privacy and 1 for the permission tip, each set a flag, and afterAgreement runs only once both
 * flags are set. From there the path runs through checkNetwork when online to openHomePage, a
 * permission check, then update and signature checks in onCheckPermissionSuccess. It ends in
 * enterMainPage, which opens either the one-time guide screen or the first module page and
 * finishes the splash. An optional listener class, found by reflection, is called before and after
 * create and destroy.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.AntiHijackingUtil;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.SignCheck;
import com.wellebex.gmubase.widget.privacy.IOverlayPermissionCallBack;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：splash
 *
 */
public class CommonSplashActivity extends AppCompatActivity implements ILiveUpdateCallback{
	/**
	 * Status text view. onInitPage hides it and sets its text, and openHomePage posts its retry on
	 * this view's queue, so onInitPage must have run first.
	 */
	private TextView mProgressTV;
	private ProgressBar mProgressBar;
	/**
	 * Progress value pushed into mProgressBar by onInitPage, which resets it to 5 while the bar
	 * stays hidden.
	 */
	private int mProgress = 5;
	
	/**
	 * Only when true does openHomePage store app_first_running as false in AppConfig.
	 */
	private boolean mFirstRun = false;
	/** 用于记录引导页是否已展示过*/
	private boolean guideShown = false;
	/**
	 * SharedPreferences key marking the guide screen as already shown. enterMainPage writes true
	 * before starting the guide, so the guide opens at most once per stored preferences.
	 */
	private final String KEY_Guide_Has_Loading = "guide_has_loading";
	private ImageView imageView;
    /**
     * Optional lifecycle listener created by checkSplashListenerClass. It stays null when the
     * class is absent, so every call site checks it first.
     */
    private ISplashListener mSplashListener = null;
    /**
     * Callback handed to GmuManager.init in onCreate that carries the whole post-initialisation
     * flow; onDestroy drops the reference.
     */
    private GmuManager.InitFinishback initFinishback = null;
    //onWindowFocusChanged回调，记录页面变化状态
    private boolean isshow = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isshow = true;
        } else {
            isshow = false;
        }
    }

    /**
     * Order matters here: beforeDestroy runs before any teardown, and afterDestroy runs after
     * super.onDestroy and the dialog dismissal.
     */
    @Override
    protected void onDestroy() {
        if (mSplashListener != null) {
            mSplashListener.beforeDestroy();
        }

        if (initFinishback != null) {
            initFinishback = null;
        }
        super.onDestroy();
        // Initialises the file module reflectively when its class is present. Any failure,
        // including an absent class, is swallowed, so destroy always continues.
        try{
            // 文件模块存在时通过反射进行初始化
            Class clazz = Class.forName("com.wellebex.filegmu.FileUtiles");
            Method initTbs = clazz.getMethod("init");
            initTbs.invoke(clazz.newInstance());
        }catch (Exception e){
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (mSplashListener != null) {
            mSplashListener.afterDestroy();
        }

    }

    /**
     * Set by message 1 once the permission tip is finished or not needed.
     */
    private boolean afterPermissionTip;
    /**
     * Set by message 0 once privacy is agreed or no privacy prompt is shown; afterAgreement needs
     * both flags.
     */
    private boolean afterPrivacy;
    /**
     * Reached from afterAgreement or checkNetwork. It waits until the splash is visible, then runs
     * a permission check whose outcome does not matter, since success and failure both go to
     * onCheckPermissionSuccess.
     */
    public  void openHomePage()
    {
        //防止切到后台回来导致图片丢失
        if(!(isshow && imageView.isShown()))
        {
            // Retries every 500 ms until the window has focus and the background image is shown.
            // For example, if the user leaves during start-up, the launch waits until they come
            // back.
            mProgressTV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHomePage();
                }
            }, 500L);
            return;
        }
		if(mFirstRun){
			AppConfig.setConfig("app_first_running", "false");
		}

        // If building the request or the check throws, the exception is only printed and
        // onCheckPermissionSuccess is not reached from here.
        try {
            final String[] mPermissions = {
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionsHelper.checkPermission(this, mPermissions, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle data) {
                    onCheckPermissionSuccess();
                }

                @Override
                public void onFailed(Bundle data) {
                    onCheckPermissionSuccess();
                }
            }, true);
        }catch (Exception e){
            e.printStackTrace();
        }


	}

	/**
	 * Starts services, the RPC client and the live and offline update checks. In release builds it
	 * then verifies the APK signature before entering the main page; debug builds skip the check.
	 */
	public void onCheckPermissionSuccess(){
        GmuManager.initService(this);
        GmuManager.initRpcClient(getApplicationContext());
        /**实时更新**/
        if( GmuManager.getInstance().getLiveUpdateManager() != null ) {
            GmuManager.getInstance().getLiveUpdateManager().setLiveUpdateCallback(this);
            GmuManager.getInstance().getLiveUpdateManager().checkLiveUpdateVersion(this);
        }
        /**离线包更新**/
        if(	GmuManager.getInstance().getOfflineUpdateManager( ) != null ) {
            // Reloads the offline modules when the local configuration reports an update, before
            // the pack update is configured.
            if (GmuManager.getInstance().getOfflineUpdateManager().checkLocalConfigUpdate()) {
                GmuManager.getInstance().reloadOfflineGmu();
            }
            GmuManager.getInstance().getOfflineUpdateManager().configPackUpdate(this);
        }

		boolean isDebug =BaseTool.isApkDebugable(this);
        if(!isDebug) {
            // The expected digest comes from the SIGN_SHA1 manifest meta-data. When that entry is
            // null, the check result is ignored and the main page opens.
            String signsha = BaseTool.getApplicationMetaData(this, "SIGN_SHA1", "string");
            SignCheck signCheck = new SignCheck(this,signsha);
            if (signsha != null && !signCheck.check()) {
                Toast.makeText(getApplicationContext(), "请在正规渠道上下载安装本应用!", Toast.LENGTH_LONG).show();
                // Keeps the warning up for 3 seconds, then finishes and ends the process;
                // enterMainPage is never called on this path.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonSplashActivity.this.finish();
                        System.exit(0);
                    }
                }, 3000);
            } else {
                enterMainPage();
            }
        }else{
            enterMainPage();
        }
    }

	/**
	 * Chooses between the guide screen and the first module page. Every exception, JSON or
	 * otherwise, is only printed, which leaves the splash open.
	 */
	public void enterMainPage() {
		/** 非首次启动APP不显示广告页，或者没有启动页文件 */
	    try {
			// Splash files count only when the sandbox data/splash directory lists 0.png or
			// 750_1334_0.png. A missing directory lists null and so gives no guide.
			boolean hasSplashFiles = false;
	      	File file = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
	      	String[] files = file.list();
	      	if(files != null && files.length > 0){
	      		List<String> list = Arrays.asList(files);
		      	if(list.contains("0.png") || list.contains("750_1334_0.png")){
		      		hasSplashFiles = true;
		      	}
	      	}

      			// For example, a fresh install with 0.png present starts CommonGuideActivity.
      			// Later launches skip it, because the flag is saved before the guide starts.
      			guideShown = SharedPreferencesManager.getBooleanPreferenceSaveValue(KEY_Guide_Has_Loading);
      			if (!guideShown && hasSplashFiles) {
      				SharedPreferencesManager.setPreferenceValue(KEY_Guide_Has_Loading, true);
      				Intent gotoHomeIntent = new Intent( );
      				gotoHomeIntent.setClass(getApplicationContext(), CommonGuideActivity.class);
      				startActivity(gotoHomeIntent);
      				finish();
      			} else {
					// Both branches below pass this same splash_overlay_webview_till_load_finish
					// parameter to openGmu.
					JSONObject params = new JSONObject();
					params.put("splash_overlay_webview_till_load_finish", true);
				if( GmuManager.getInstance().getMainGmuConfig().getConfig() != null &&
                        GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage"))
                {
					try {

						String gmuaction = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");
                        GmuManager.getInstance().openGmu(CommonSplashActivity.this, gmuaction, params, null);
						// This branch finishes at once, while the default branch below delays its
						// finish.
						CommonSplashActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
                    LogUtils.d("splash", "finish splash!");
                    GmuManager.getInstance().openGmu(CommonSplashActivity.this, "gmu://main", params, null);
                    // Finishes the splash from a background thread about one second after openGmu
                    // is called, so the splash stays on screen for that second.
                    new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.currentThread().sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CommonSplashActivity.this.finish();
						}
					}).start();


				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Counts back presses and is never reset: the first press shows a hint, and every later press
	 * finishes the activity.
	 */
	private int count = 0;
	/**
	 * Consumes Back so it never leaves the splash directly. Other keys return false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rtn = false;

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backKeyPressOper();
			rtn = true;
		}

		return rtn;
	}

	private void backKeyPressOper()
	{
		if(count == 0)
		{
			GmuUtils.showToast(CommonSplashActivity.this, ResUtil.getString(this, "back_key_press_clew"));
			count++;
		}
		else if(count == 1)
		{
			finish();
		}
	}

	/**
	 * Loads the optional listener class reflectively. When the assignability check passes, an
	 * instance is created, cast to ISplashListener and kept; an absent class or a failed
	 * instantiation is only logged, leaving the listener null.
	 */
	private void checkSplashListenerClass(){
        try {
            Class<?> cla =  Class.forName("com.wellebex.splashlistener.MainClass");
            if(!cla.isAssignableFrom(ISplashListener.class))
            {
                LogUtils.d(CommonSplashActivity.class.getName(), "com.wellebex.splashlistener.MainClass hasn't implemented ISplashListener.");
            }else{
                mSplashListener = ISplashListener.class.cast(cla.newInstance());
            }
        } catch (ClassNotFoundException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: ClassNotFoundException");
        } catch (InstantiationException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: InstantiationException.");
        } catch (IllegalAccessException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: IllegalAccessException.");
        }
    }

	/**
	 * The window feature, cutout mode and orientation are set before super.onCreate and
	 * setContentView, because requestWindowFeature must come before content is set. Pads are
	 * locked to landscape and other devices to portrait.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		checkSplashListenerClass();

        if (mSplashListener != null) {
            mSplashListener.beforeCreate();
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 28 and above, the layout may extend into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if(!BaseTool.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		super.onCreate(savedInstanceState);
		// A splash that is not the task root finishes at once, unless it was opened by ACTION_VIEW
		// with non-null data. For example, a launch without ACTION_VIEW into a task that already
		// has activities just closes this screen.
		if (!isTaskRoot()) {  //  判断当前activity是否是任务的根源activity,否则当前activity结束
			Intent launchIntent = getIntent();
			String action = launchIntent.getAction();
			if(Intent.ACTION_VIEW.equals(action))
			{
				Uri uri = launchIntent.getData();
				
				if(uri == null || uri.toString() == null)
				{
					finish();
					return;
				}
			}
			else
			{
				finish();
				return;
			}
		}

		// The content view must be in place before onInitPage, which finds its views by id.
		setContentView(new CommonSplashLayout(this));

		// 设置系统栏
		SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content), 0x00000000);
		// If the hybrid framework fails to start, onCreate returns here, so GmuManager.init never
		// runs and the splash stays where it is.
		try {
			HybridCore.initHybridFramework(this.getApplicationContext());
		} catch (HybridCore.InstantiationException ee) {
			ee.printStackTrace();
			return;
		}
		// 推送：选出已集成的推送模块并启动其服务（应用启动时的一步，GMUActivity 之前）
		AbstractPushManager.init(getApplication());
		// The push service starts only when AbstractPushManager.init has produced an instance.
		if (AbstractPushManager.getInstance() != null) {
			AbstractPushManager.getInstance().initPushService(getApplicationContext());
		}

		onInitPage();

		GmuManager.getInstance().closeAndroidPDialog( );

		/** 1.框架初始化
		 * 2.开启拷贝数据库等动作
		 * */
        initFinishback = new GmuManager.InitFinishback() {
            @Override
            //所有的初始化动作已经完成，资源可以使用
            public void initResult(boolean result) {

                // Runs only after GmuManager reports initialisation done. The result flag is not
                // examined, so a false result still continues the flow.
                LogUtils.d("splash", "stop copy assets!");
                do {
                    final GmuConfig appsecurity = GmuManager.getInstance().parseGmuConfig("gmu://appsecurity");
                    if (appsecurity == null)
                        break;
                    JSONObject config = appsecurity.getConfig();
                    if (config == null)
                        break;
                    try {
                        // Root and hook alerts only show a toast; the app keeps running.
                        if (config.has("rootAlert") && config.getBoolean("rootAlert")) {
                            if (BaseTool.isDeviceRoot()) {
                                Toast.makeText(getApplicationContext(), "请勿在Root的设备上使用该应用!", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (config.has("hookAlert") && config.getBoolean("hookAlert")) {
                            if (BaseTool.isHook(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), "当前手机不安全，存在被Hook风险", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // When simulatorEnable is false on an emulator, it shows a toast, then
                        // finishes and exits after 3 seconds. The return leaves initResult, so
                        // analytics, the privacy and permission prompts, and afterCreate are all
                        // skipped.
                        if (config.has("simulatorEnable") && !config.getBoolean("simulatorEnable")) {
                            if (BaseTool.isRunInEmulator(CommonSplashActivity.this)) {
                                Toast.makeText(getApplicationContext(), "请勿在模拟器上使用该应用!", Toast.LENGTH_LONG).show();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonSplashActivity.this.finish();
                                        System.exit(0);
                                    }
                                }, 3000);
                                return;
                            }
                        }
                        //防劫持
                        if(config.has("antiHijack")) {
                            if(config.getBoolean("antiHijack")) {
                                AntiHijackingUtil.setEnable(true);
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error only stops the remaining checks; the code after the loop
                        // still runs.
                        e.printStackTrace();
                    }


                } while (false);
                // Analytics and JSN start after the security checks and before the privacy prompt.
                GmuManager.initUMAnaly();
                GmuManager.initAnaly(getApplicationContext());
                GmuManager.initJSN(getApplication());
                // Sends message 0 at once when no privacy prompt is due or showPrivacy returns
                // false. Otherwise onActivityResult sends it when the user agrees.
                if (!(PrivacyManager.getInstance().checkPrivacyShow() && PrivacyManager.getInstance().showPrivacy(CommonSplashActivity.this))) {
                    splashHandler.sendEmptyMessage(0);
                }

                // When a tip is needed and the privacy check also reports a prompt, the tip is
                // delayed by one second; the tip's buttons send message 1. With no tip, message 1
                // goes out right away.
                if (PrivacyManager.getInstance().checkPermissionTipShow()) {
                    if (PrivacyManager.getInstance().checkPrivacyShow()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPermissionTip();
                            }
                        }, 1000);
                    } else {
                        showPermissionTip();
                    }
                } else {
                    splashHandler.sendEmptyMessage(1);
                }

                // afterCreate fires here inside the callback, not at the end of onCreate.
                if (mSplashListener != null) {
                    mSplashListener.afterCreate();
                }

                GmuManager.getInstance().getGMUGlobalJSBridge();

                GmuManager.prepareLMA(HybridCore.getInstance().getContext());

                // The mini-app preload service is started reflectively only when a miniapp config
                // loads. A failure to find or start it is printed and ignored.
                JSONObject miniappconfig = GmuManager.getInstance().loadGmuConfig("miniapp");
                if(miniappconfig != null){
                    try {
                        Class<?> clazz = Class.forName("com.wellebex.miniapp.service.LMAPreloadService");
                        Intent intent = new Intent(CommonSplashActivity.this, clazz);
                        startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Starts framework initialisation; initFinishback runs once it is done.
        GmuManager.getInstance().init(initFinishback);

        // Copies every launch extra into a JSON object saved with AppConfig.setSchemeExtras. Below
        // API 19 no key is copied, so an empty object is saved; a key whose value put rejects is
        // skipped.
        Intent launchIntent = getIntent();
        JSONObject json = new JSONObject();
        if (launchIntent.getExtras() != null) {
            Set<String> keys = launchIntent.getExtras().keySet();
            for (String key : keys) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        json.put(key, launchIntent.getExtras().get(key));
                    }
                } catch (JSONException e) {
                }
            }
            AppConfig.setSchemeExtras(json);
        }
    }
    /**
     * Created with the activity, so its messages are handled on the thread that built it. Each
     * message only sets its flag, and afterAgreement runs when both are set in either order; for
     * example, 1 then 0 runs it on the 0.
     */
    Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    afterPrivacy = true;
                    break;
                case 1:
                    afterPermissionTip = true;
                    break;
            }
            if (afterPrivacy && afterPermissionTip) {
                afterAgreement();

            }
        }
    };

    /**
     * Shows the permission overlay. Both buttons save PERMISSIONTIPFLAG, dismiss the overlay and
     * send message 1, so quitting the tip does not stop start-up.
     */
    private void showPermissionTip() {
        PrivacyManager.getInstance().showPermissionTipShow(this, R.layout.hlgb_permission_overlay, new IOverlayPermissionCallBack() {
            @Override
            public void onQuit() {
                // Quit first records phone state and storage as denied in PermissionsHelper.
                String[] deniedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsHelper.markAllPermissionsDenied(deniedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}, CommonSplashActivity.this);
                SharedPreferencesManager.setPreferenceValue(PrivacyManager.PERMISSIONTIPFLAG, true);
                PrivacyManager.getInstance().dismissPermissionTip();
                splashHandler.sendEmptyMessage(1);

            }

            @Override
            public void onNext() {
                SharedPreferencesManager.setPreferenceValue(PrivacyManager.PERMISSIONTIPFLAG, true);
                PrivacyManager.getInstance().dismissPermissionTip();
                splashHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * With a network, it runs checkNetwork, which ends in openHomePage, and then sets up the
     * connection manager. Offline, it goes straight to openHomePage and skips the full pack
     * update.
     */
    private void afterAgreement() {
        if (NetworkManager.getInstance().isNetworkConnected()) {
            checkNetwork();
            instanceConnectManager();
        } else {
            openHomePage();
        }
    }

	/**
	 * 初始化vew
	 * 
	 */
	protected void onInitPage(){
		// Views are looked up by resource name through ResUtil. The progress text and bar stay
		// hidden, but their text and value are still set.
		mProgressTV = (TextView) findViewById(ResUtil.getID(this, "splash_text3"));
		mProgressTV.setVisibility(View.GONE);
		imageView = (ImageView)findViewById(ResUtil.getID(this,"qii_splash_bg_image"));

		mProgressBar = (ProgressBar) findViewById(ResUtil.getID(this , "progress"));
        mProgressBar.setVisibility(View.GONE);
		mProgress = 5;
		mProgressBar.setProgress(mProgress);
		
		mProgressTV.setText("程序正在进行初始化......");
		
		
		// The version label gets the app version number but is hidden.
		TextView versionTV = (TextView) findViewById(ResUtil.getID(this, "splash_version"));
        versionTV.setVisibility(View.GONE);
        /** 显示版本号 */
		if (versionTV != null) {
			versionTV.setText("当前版本:" + BaseTool.getAppVersionNumber(this));
		}
    }
	
    /**
     * 通过反射初始化行情连接管理器（模块存在时）
     */
    private void instanceConnectManager() {
    	// Calls the static initConnectionManager with this activity and four empty strings. Each
    	// reflection failure, including an absent module, is logged and ignored.
    	try {
			Class<?> clazz = Class.forName("com.wellebex.quotationbase.datacenter.ConnectionManager");
			Class[] argsClass1 = {Context.class, String.class, String.class, String.class, String.class};
			Method method1 = clazz.getMethod("initConnectionManager", argsClass1);
			Object[] args1 = {CommonSplashActivity.this, "", "", "", ""};
			method1.invoke(null, args1);
		} catch (ClassNotFoundException e) {
			LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: ClassNotFoundException");
		} catch(NoSuchMethodException e){
			LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: NoSuchMethodException");
		} catch(IllegalAccessException e){
			LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: IllegalAccessException");
		}catch(InvocationTargetException e){
			LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: InvocationTargetException");
		}
    }
    
    /**
     * Both permission outcomes do the same thing: start services, run a full offline pack update
     * when that manager exists, then call openHomePage, which runs its own permission check.
     */
    private void checkNetwork(){
    	String[] permissions = new String[] {
    			Manifest.permission.READ_PHONE_STATE,
    			Manifest.permission.WRITE_EXTERNAL_STORAGE
    	};
    	PermissionsHelper.checkPermission(this, permissions, new PermissionCallBack() {
			@Override
			public void onSucessed(Bundle data) {
				//说明申请权限获取成功，可以正常操作，
				GmuManager.initService(CommonSplashActivity.this);
				if(	GmuManager.getInstance().getOfflineUpdateManager( ) != null)
					GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(CommonSplashActivity.this);
				openHomePage();
			}
			@Override
			public void onFailed(Bundle data) {
				GmuManager.initService(CommonSplashActivity.this);
				if(	GmuManager.getInstance().getOfflineUpdateManager( ) != null)
					GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(CommonSplashActivity.this);
				openHomePage();
			}
		}, true);
	}
   
    /**
     * @Description: 返回当前Android设备的基带版本号
     * @return 基带版本号；反射访问被拒绝时返回 "Android P"
     */
    public String getBaseband_Ver() {
    	// Reads gsm.version.baseband through SystemProperties.get with an empty default. Any
    	// failure leaves the empty string, except IllegalAccessException, which returns the fixed
    	// text Android P.
    	String Version = "";
    	try {
    		Class<?> cl = Class.forName("android.os.SystemProperties");
    		Object invoker = cl.newInstance();
    		Method m = cl.getMethod("get", new Class[] { String.class, String.class });
    		Object result = m.invoke(invoker, new Object[] { "gsm.version.baseband", "" });
    		Version = (String) result;
    	} catch (Exception e) {
    		if (e instanceof IllegalAccessException) {
    			Version = "Android P";
    		}
    	}
    	return Version;
    }
    
    private AlertDialog mAlertDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Only request code 0 is handled. PRIVACY_RESULT sends message 0 to continue,
		// PRIVACY_RESULT_EXITAPP ends the process, and other results are ignored.
		if (resultCode == PrivacyManager.PRIVACY_RESULT && requestCode == 0) {
			splashHandler.sendEmptyMessage(0);
		} else if (resultCode == PrivacyManager.PRIVACY_RESULT_EXITAPP && requestCode == 0) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Reports success below API 23 and when nothing is missing. Otherwise it requests only the
	 * permissions that checkPermissionDeniedTimeliness returns for the value 48, and reports
	 * failure when that list is null or empty; callbacks always get a null bundle.
	 */
	private void checkSplahPermission(final PermissionCallBack callBack){
		String [] mPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        String[] permissionDeniedList = PermissionsHelper.getLackPermissions(mPermissions, this);
            if(permissionDeniedList == null) {
                if(callBack != null){
                    callBack.onSucessed(null);
                }
                return;
            }

            String[] forbidRequestPermissionList = PermissionsHelper.checkPermissionDeniedTimeliness(this, mPermissions, 48);
            if (forbidRequestPermissionList != null && forbidRequestPermissionList.length >= 1) {
                PermissionsHelper.checkPermission(this, forbidRequestPermissionList, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle data) {
                        if(callBack != null){
                            callBack.onSucessed(null);
                        }
                    }

                    @Override
                    public void onFailed(Bundle data) {
                        if(callBack != null){
                            callBack.onFailed(null);
                        }
                    }
                }, true);
            } else {
                if(callBack != null){
                    callBack.onFailed(null);
                }
            }
        }else{
            if(callBack != null){
				callBack.onSucessed(null);
            }
        }
	}

    /**
     * The live-update result is ignored.
     */
    @Override
    public void onLiveUpdateResult(int resultCode) {

    }

    /**
     * Returning false declines to supply a custom live-update dialog.
     */
    @Override
    public boolean customLiveUpdateDialog(UpdateInfo updateInfo) {
        return false;
    }

	/**
	 * On API 12 to 18 it sets the decor view's system UI visibility directly. On API 19 and above
	 * it hides the navigation bar in immersive mode, lays out full screen and adds a translucent
	 * navigation flag.
	 */
	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// for new api versions.
			View decorView = getWindow()
					.getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * Starts from the framework config_showNavigationBar boolean, which qemu.hw.mainkeys
	 * overrides: 1 means no bar and 0 means a bar. Without that resource, a device with no
	 * permanent menu key counts as having a bar.
	 */
	public static boolean hasNavBar(Context context) {
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (resourceId != 0) {
			boolean hasNav = res.getBoolean(resourceId);
			// check override flag
			String sNavBarOverride = getNavBarOverride();
			if ("1".equals(sNavBarOverride)) {
				hasNav = false;
			} else if ("0".equals(sNavBarOverride)) {
				hasNav = true;
			}
			return hasNav;
		} else { // fallback
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
	}

	/**
	 * Returns null below API 19, or when the reflective SystemProperties read throws anything.
	 */
	private static String getNavBarOverride() {
		String sNavBarOverride = null;
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				Class c = Class.forName("android.os.SystemProperties");
				Method m = c.getDeclaredMethod("get", String.class);
				m.setAccessible(true);
				sNavBarOverride = (String) m
						.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
			}
		}
		return sNavBarOverride;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * 启动页生命周期回调接口
	 */
	public interface ISplashListener {

	    /**
	     * created前回调
	     */
	    public void beforeCreate();

	    /**
	     * created完成之后回调
	     */
	    public void afterCreate();


	    /**
	     * destroy前回调
	     */
	    public void beforeDestroy();

	    /**
	     * destroy后回调
	     */
	    public void afterDestroy();
	}
}
