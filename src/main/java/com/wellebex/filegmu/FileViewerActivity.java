/*
 * Shows a local file inside an embedded TbsReaderView, or hands it to the system ACTION_VIEW
 * handler when the reader's preOpen rejects the file's extension. onSetContentView uses a
 * persisted "fileviewer_init" flag to choose the first view: a centred notice text on first use,
 * or the reader itself after that. onInitPage merges share-button settings from the page config
 * and the previewParam input, and onResume applies them to the header. The first window focus
 * reads filePath and isPreview, swaps the notice for the reader if needed, and opens the file.
 * Reader callbacks post a delayed main-thread message that trims a child view, and onDestroy stops
 * the reader and, in preview mode, deletes the file.
 */
package com.wellebex.filegmu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FileViewerActivity extends PageBaseActivity implements TbsReaderView.ReaderCallback {

	/**
	 * Set from the filePath input on first focus and shared with the share action and onDestroy;
	 * it stays empty if there is no input.
	 */
	private String filepath = "";
	private final static String NOTICE = "首次启动预览文件模块，初始化中请稍候......";
	/**
	 * Scratch directory passed to the reader as tempPath in the open bundle.
	 */
	private final String TEMPPATH = AppConfig.QII_LOCAL_PATH+"fileViewer/temp"; 
	private TbsReaderView mTbsReaderView;
	private TextView mNoticeDiglog = null;

	private boolean mHasInit = false;
	/**
	 * Cleared on the first focus gain so that later focus changes never reopen the file.
	 */
	private boolean mIsFirstTime = true;
	private boolean mIsPreview = false;
	private boolean mShowShareButton = false;
	private String mShareChannel = "";
	/**
	 * Stays null when the previewParam string fails to parse; showShareButton then relies on the
	 * page config alone.
	 */
	private JSONObject previewParam;

	@Override
	protected void onSetContentView(Context context, ViewGroup root) {
		mTbsReaderView = new TbsReaderView(this, this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mNoticeDiglog = new TextView(this);
		mNoticeDiglog.setText(NOTICE);
		mNoticeDiglog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mNoticeDiglog.setTextColor(Color.parseColor("#000000"));
		mNoticeDiglog.setGravity(Gravity.CENTER);
		// 初始化一个变量来判断是否第一次进入，避免每次进入都显示“首次启动……”字样，当打开预览文件后，兼容时文件有可能无法打开直接跳转到打开菜单
		String hasinit = AppConfig.getConfig("fileviewer_init");
		// Any non-empty stored value counts as initialised; the flag is written as "yes" once a
		// file has been opened.
		if (TextUtils.isEmpty(hasinit)) {
			mHasInit = false;
		} else {
			mHasInit = true;
		}

		// Only one of the two views is added here; on first use the notice is replaced by the
		// reader in onWindowFocusChanged.
		if (mHasInit) {
			mLayout.getContent().addView(mTbsReaderView, lp);
		} else {
			mLayout.getContent().addView(mNoticeDiglog, lp);
		}
	}

	@Override
	protected void onInitPage() {
		//内配配置中跟参数中都可以配置是否显示分享按钮，内配配置读到 mGmuConfig 的config中
		if (mGmuConfig != null) {
			JSONObject config = mGmuConfig.getConfig();
			if (config!=null) {
				mShowShareButton = config.optBoolean("showShareButton");
				mShareChannel = config.optString("shareChannel");
			}
		}

		//预览文件的jspai将参数封装在 previewParam 中，传递下来时放在了 gmu 的 inputParam 参数中的 previewParam 字段
		String previewParamStr = getGMUInputParam().optString("previewParam");
		try {
			previewParam = new JSONObject(previewParamStr);
			// 参数中的 previewParam.showShareButton 覆盖内配配置
			if (previewParam.has("showShareButton")) {
				Object obj = previewParam.get("showShareButton");
				// A value that is present but not boolean, such as the string "true", forces the
				// button hidden instead of falling back to the page config.
				if (obj instanceof Boolean) {
					mShowShareButton = previewParam.optBoolean("showShareButton");
				}else {
					mShowShareButton = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the header button's visibility on every resume, using the fields set in
		// onInitPage.
		showShareButton(mShowShareButton, mShareChannel);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mIsFirstTime) {
			// Cleared before any work is done, so an exception below still prevents a retry on the
			// next focus.
			mIsFirstTime = false;
			// 实例化时，给进了文件地址
			JSONObject inputparam = getGMUInputParam();
			if (inputparam != null) {
				filepath = inputparam.optString("filePath");
				mIsPreview = inputparam.optBoolean("isPreview");
			}
			try {
				File file = new File(filepath);
				if (!file.exists()) {
					
					Toast.makeText(this, "预览文件不存在!", Toast.LENGTH_SHORT).show();
				}
				// A dot is required so an extension can be cut out; lastIndexOf takes the final
				// dot, so "/sdcard/a.b/report.pdf" gives "pdf".
				if (!TextUtils.isEmpty(filepath) && filepath.contains(".")
						&& filepath.length() > 1) {
					Bundle bundle = new Bundle();
					bundle.putString("filePath", filepath);
					bundle.putString("tempPath", TEMPPATH);
					
					String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
					// The result of preOpen decides whether the reader shows the file or the
					// system intent below is used.
					boolean result = mTbsReaderView.preOpen(extension, false);
					if (mHasInit) {
						// 已经初始化过！
					} else {// 第一次初始化时在，进入界面时显示了“首次启动预览文件模块，初始化中请稍候......”文字，将其去掉，然后显示可以预览的界面
						mLayout.getContent().removeView(mNoticeDiglog);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						mLayout.getContent().addView(mTbsReaderView, lp);
					}
					// Persisted whichever viewer ends up showing the file, so the notice text
					// appears only before the first open ever made.
					AppConfig.setConfig("fileviewer_init", "yes");
					mHasInit = true;
					if (result) {
						mTbsReaderView.openFile(bundle);
					} else {
						// 阅读器不支持该格式时，按扩展名匹配 MIME 类型交给系统打开
						String type = "*/*";
						String extensionName = FileUtiles.getExtensionName(filepath);
						
						if (TextUtils.isEmpty(extensionName)) {
							type = "*/*";
						}else {
							for (int i = 0; i < FileUtiles.MIME_MapTable.length; i++) {
								if (extensionName.equals(FileUtiles.MIME_MapTable[i][0])) {
									type = FileUtiles.MIME_MapTable[i][1];
								}
							}
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The authority is the package name plus ".provider"; the read-grant flag
						// lets the receiving app open the content URI.
						Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName()+".provider", file);
						intent.setDataAndType(uri, type);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// TbsReaderView 回调
	@Override
	public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
		// Every reader callback, whatever its action code, schedules message 2020 after 100 ms
		// instead of changing views right away.
		if (handler != null) {
			Message message = new Message();
			message.what = 2020;
			handler.sendMessageDelayed(message, 100);
		}
	}

	/**
	 * Bound to the main looper, so the view change below always runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2020) {
				// 可见时移除阅读器内层容器中的第一个子视图
				if (mTbsReaderView != null) {
					// Walks the reader's first child, then that child's second child, and removes
					// the inner frame's first child only when the frame is visible and has at
					// least one child.
					if ((FrameLayout) mTbsReaderView.getChildAt(0) != null && ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1) != null && ((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).getChildCount() > 0 && ((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).getVisibility() == View.VISIBLE) {
						((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).removeViewAt(0);
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTbsReaderView != null) {
			// Stops the reader before the optional file deletion.
			mTbsReaderView.onStop();
		}
		// 预览模式下，页面关闭时删除文件
		if (mIsPreview) {
			try {
				File file = new File(filepath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 此处隐藏分享按钮，或者显示分享按钮<br/>
	 * 根据参数或者内配配置来判断是否应该显示分享按钮<br/>
	 * 如果在参数中有 previewParam.showShareButton 字段，则以此字段为准<br/>
	 * 如果该字段不存在或者没有给出，则取内配配置<br/>
	 * 如果内配配置中有 shareChannel，则根据其值(system\all)来判断是否显示分享按钮<br/>
	 * @param isShow 是否显示分享按钮
	 * @param mShareChannel 分享的渠道
	 */
	public void showShareButton(boolean isShow, String mShareChannel) {
		if (getHeader() != null) {
			getHeader().getRightBtn1().setText("分享");
			if (isShow) {
				getHeader().getRightBtn1().setVisibility(View.VISIBLE);
			}else {
				getHeader().getRightBtn1().setVisibility(View.GONE);
			}
			//参数配置优先级更高
			if (previewParam != null && previewParam.has("showShareButton")) {
				return;
			}
			//调用分享功能的内配配置
			JSONObject config = mGmuConfig != null ? mGmuConfig.getConfig() : null;
			if (config!=null) {
				// A shareChannel key in the config overrides isShow: "system" or "all" shows the
				// button and any other value hides it, while a config without the key leaves
				// isShow in effect.
				if (config.has("shareChannel")) {
					if ("system".equals(mShareChannel) || "all".equals(mShareChannel)) {
						getHeader().getRightBtn1().setVisibility(View.VISIBLE);
					}else {
						getHeader().getRightBtn1().setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void onRight1ButtonClicked(View v) {
		super.onRight1ButtonClicked(v);
		try {
			Class<?> clazz;
			if (GmuManager.getInstance().loadGmuConfig("share") != null) {
				clazz = Class.forName("com.wellebex.share.manager.ShareManager");
			}else {
				clazz = Class.forName("com.wellebex.share.manager.ShareManager");
			}
			//获取接口实例
			Object shareManagerInstance = null;
			// The share module is reached only through reflection; if the class is absent,
			// ClassNotFoundException gives the toast below.
			Method getInstanceMethod = clazz.getMethod("getInstance");
			shareManagerInstance = getInstanceMethod.invoke(null);//反射中静态方法无需实例，invoke  的 object 可传null
			//设置分享参数，最后一个参数为分享文件的类型
			if ("system".equals(mShareChannel)) {
				Method setShareParamsMethod = clazz.getMethod("share",  String.class, Context.class,String.class,String.class,String.class,Bitmap.class,String.class);
				setShareParamsMethod.invoke(shareManagerInstance, "system", this.getActivity(), null, filepath, null, null, "file");
			}else {
				Method setShareParamsMethod = clazz.getMethod("setShareParams",  Context.class,String.class,String.class,String.class,Bitmap.class,String.class);
				setShareParamsMethod.invoke(shareManagerInstance, this.getActivity(), null, filepath, null, null, "file");
			}
			//调用分享，用以启动分享面板
			Method showShareDialogMethod = clazz.getMethod("showShareDialog");
			showShareDialogMethod.invoke(shareManagerInstance);
		} catch (ClassNotFoundException e) {
			Toast.makeText(this.getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (Exception e) {// 分享出错，或者从shareManagerInstance对象反射分享对象方法出错
			e.printStackTrace();
		}
	}

	public JSONObject getPreviewParam() {
		return previewParam;
	}
}
