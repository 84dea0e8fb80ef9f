/*
 * Bridges JavaScript calls to the native navigation header. Each public method checks its
 * JSONObject argument and reports through the plugin callback: 10001 when a field is missing,
 * 10002 when it is malformed and 10004 when an exception is caught. The UI work is posted to the
 * main looper. That posted code finds the current page through HybridCore's PageManager, changes
 * the header, status bar or buttons, and records the setting with save2GmuConfig. Most methods
 * report success before the posted work runs. setNavigationBarStyle and setAlpha report from
 * inside it. addButton leaves mTargetPageid behind for later calls.
 */
package com.wellebex.webgmu.JSAPI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Head顶部按钮JavaScript API接口
 */
public class HeadJSAPI {
	
	/**
	 * Receives every success and failure notice. Several paths call it without a null check, so
	 * setPluginCallback has to run before those methods are used.
	 */
	private IPluginCallback mPluginCallback = null;
	/**
	 * Set only when an addButton call carries "pageid", and kept for later calls that omit it. The
	 * posted runnable reads the field when it runs rather than capturing it, so it sees whatever
	 * value is current at that moment.
	 */
	private String mTargetPageid = null;        //目标pageid
	
	public HeadJSAPI() {
	}
	

	/**
	 * @param pluginCallback
	 * @return void    返回类型
	 * @Title: setPluginCallback
	 * @Description: 设置PluginCallback，用来做通知的传递
	 */
	public void setPluginCallback(IPluginCallback pluginCallback) {
		// Replaces any earlier callback; from now on all notices go to this one.
		mPluginCallback = pluginCallback;
	}
	
	/**
	* @Title: setSystemStatusBar 
	* @Description: 设置系统状态栏
	* @param param
	* @return void    返回类型 
	 */
	public void setSystemStatusBar(JSONObject param) {
		try {
			// Only the presence of "hidden" is checked. The value is read with optBoolean, so a
			// non-boolean value such as "yes" is taken as false instead of failing.
			if (param == null || !param.has("hidden")) {
				if (null != mPluginCallback) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[hidden]");
				}

				return;
			}
			
			// The page is read on the calling thread and captured for the runnables. If it is not
			// a WebGMUFragment, nothing changes, but success is still reported below.
			final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();

			if (page instanceof WebGMUFragment) {
				// Both branches apply the flag and store the same value in the page config, so
				// what is shown and what is saved stay in step.
				if (param.optBoolean("hidden", false)) {
					// View changes are posted to the main looper so they run on the UI thread,
					// whichever thread called this API.
					new Handler(Looper.getMainLooper()).post(new Runnable () {

						@Override
						public void run() {
							((PageBaseFragment)page).setStatusBarHidden(true);
							((PageBaseFragment)page).save2GmuConfig("statusBarHidden", true);
						}
						
					});
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable () {

						@Override
						public void run() {
							((PageBaseFragment)page).setStatusBarHidden(false);
							((PageBaseFragment)page).save2GmuConfig("statusBarHidden", false);
						}
						
					});
				}
			}

			// Success is sent as soon as the work is posted, before the status bar has actually
			// changed.
			if (null != mPluginCallback) {
				JSONObject tmp = null;
				mPluginCallback.sendSuccessInfoJavascript(tmp);
			}

		} catch (Exception e) {
			// Any exception, including one from the page manager lookup, becomes a 10004 failure
			// carrying the exception message.
			e.printStackTrace();
			if (null != mPluginCallback) {
				mPluginCallback.sendFailInfoJavascript(null,
						"10004",
						"API内部错误:" + e.getMessage());
			}
		}
	}
	
	/**
	 * 搜索按钮回调
	 */
	private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {

		// Called when the search header is clicked. Text "phone" is sent as
		// {"result":"phone","status":"click"} through the two-argument success call. The method
		// always returns null, and mPluginCallback must already be set.
		@Override
		public String searchOnClick(String text) {

			JSONObject result = new JSONObject();

			try {
				result.put("result", text);
				result.put("status", "click");
				mPluginCallback.sendSuccessInfoJavascript(result, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	};
	
	/**
	 * @param param
	 * @Title: addButton 
	 * @Description: 在页面顶部添加按钮
	 *  @param ：param:
	 *                 {
	 *                   "position":"left/right",
	 *                  "tag":"btn1",
	 *                  "title":"",
	 *                  "icon":"",
	 *                  "action":"",
	 *                   "pageid":前端传回来的 
	 *                  "badges":{
	 *			            "value":"userdata",
	 *			            "x":14,
	 *			            "y":-5
	 *				        }
	 *                 }
	 *                 success : JSONObject的null
	 */
	public void addButton(JSONObject param) {
		// These locals are filled while parsing and then copied into final variables for the
		// posted runnable.
		String mIconPath = null;                //按钮的图标，支持本地路径和base64
		String mActionType = "";                //动作类型
		String mBtnTag = "";                    //按钮的标签
		String mBtnTitle = "";                  //按钮的标题
		Bitmap mIconBitmap = null;                //按钮的Bitmap
		JSONObject mBadgesObject = null;          //角标
		// true means right. The button goes right unless "position" equals "left" in any letter
		// case.
		boolean mPosition = true;               //按钮位置

		try {
			// A null param gets the same missing-[action] failure as a param that lacks "action".
			if (param == null ) {
				if (null != mPluginCallback) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[action]");
				}

				return;
				
			}
			if(!param.has("action")){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[action]");
				}

				return;
			}
			
			mActionType = param.getString("action");
			// The action is trimmed before the emptiness test, so "   " is rejected with 10002. A
			// non-blank action is kept untrimmed.
			if(TextUtils.isEmpty(mActionType.trim())){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10002",
							"参数格式不正确:[action]不能为空");
				}

				return;
			}
			// Success is reported here, before the optional fields are parsed. A later exception,
			// such as "badges" not being an object, therefore produces a 10004 failure after
			// success has already been sent.
			JSONObject tmp = null;
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(tmp);
			}
			
			// Only overwritten when present, so an earlier target page id stays in effect
			// otherwise.
			if(param.has("pageid")) {
				mTargetPageid = param.optString("pageid");
			}
			
			if(param.has("title")){
				mBtnTitle = param.getString("title");
			}
			
			if(param.has("tag")){
				mBtnTag = param.getString("tag");
			}
			
			if(param.has("badges")) {
				mBadgesObject = param.getJSONObject("badges");
			}
			
			if(param.has("icon")){
				//传回来如果是一个URL
				String iconPath = param.getString("icon");
				if (iconPath.startsWith("http:")
						|| iconPath.startsWith("https://")) {
					// 从网络获取图片
					mIconBitmap = ImageTool.getImageFromUrl(iconPath);

					mIconPath = "base64://"
							+ ImageTool.bitmapToBase64(mIconBitmap);
				} else if (iconPath.startsWith("base64://")) {
					// 传回来如果是base64编码的图片
					mIconPath = iconPath;
					mIconBitmap = ImageTool.base64ToBitmap(iconPath.substring("base64://".length()));
				} else {
			        // Any other value is looked up as a name in the GMU icon folder of the current
			        // activity, then converted to base64 like a downloaded image.
			        mIconBitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), iconPath);
			        
					mIconPath = "base64://"
							+ ImageTool.bitmapToBase64(mIconBitmap);
				}
			}
			
			// Compared case-insensitively, so "LEFT" selects the left side. A missing key or any
			// other value keeps the right side.
			if ( param.has("position") && "left".equalsIgnoreCase(param.getString("position")) ) {
				mPosition = false;
			}
			
			// The anonymous Runnable can only capture final or effectively final locals, hence
			// these copies. mTargetPageid is a field, so it is not copied and is read when run()
			// executes.
			final String fActionType = mActionType;
			final Bitmap fIconBitmap = mIconBitmap;
			final String fIconPath = mIconPath;
			final String fBtnTitle = mBtnTitle;
			final String fBtnTag = mBtnTag;
			final boolean fPosition = mPosition;
			final JSONObject fBadgesObject = mBadgesObject;
			
			new Handler(Looper.getMainLooper()).post(new Runnable () {

				@Override
				public void run() {
					// The current page is looked up again on the main thread. If it is not a
					// WebGMUFragment when the runnable runs, nothing is added or saved, even
					// though success was already sent.
					if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
						WebGMUFragment page = (WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
						
						String curpageid = "";
						// With a target id that differs from the current page's id, the page is
						// swapped for the one PageManager returns for that id. curpageid keeps the
						// current id for the visibility check further down.
						if(page != null && !TextUtils.isEmpty(mTargetPageid)){
							curpageid = page.getPageId();
							if(curpageid != null && !curpageid.equals(mTargetPageid)){
								page = (WebGMUFragment)HybridCore.getInstance().getPageManager().getPage(mTargetPageid);
							}
						}
						
						// putOpt skips null values. With no "icon" given, fIconPath is null and
						// the "icon" key is simply left out of the saved object.
						JSONObject gmuConfigObject = new JSONObject();
						try {
							gmuConfigObject.putOpt("icon", fIconPath);
							gmuConfigObject.putOpt("title", fBtnTitle);
							gmuConfigObject.putOpt("action", fActionType);
							
							// The config entry uses key right_item or left_item to match the side
							// chosen earlier.
							if(fPosition) {
								if(page != null) {
									// 添加右侧按钮  
									page.save2GmuConfig("right_item", gmuConfigObject);
								}
							} else {
								if(page != null) {
									// 添加左侧按钮  
									page.save2GmuConfig("left_item", gmuConfigObject);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The visible button is added when no target id is set or the current
						// page id equals the target id; in every other case only the config
						// is saved.
						if(TextUtils.isEmpty(mTargetPageid) || (curpageid != null && curpageid.equals(mTargetPageid))){
							// Tag and badges reach the visible button only; the saved config holds
							// just icon, title and action.
							if(fPosition){
								if(page != null) {
									page.addRightButton(fBadgesObject, fBtnTag, fBtnTitle, fIconBitmap, fActionType);
								}
							} else {
								if(page != null) {
									page.addLeftButton(fBadgesObject, fBtnTag, fBtnTitle, fIconBitmap, fActionType);
								}
							}
						}
					}
					
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Reports 10004 with the exception text, for example a JSONException from a non-object
			// "badges".
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}
	}
	
	/**
	* @Title: setSubtitle 
	* @Description: 设置标题和副标题 
	* @param param
	*                 param:
	*                 {
	*                    "title":"",
	*                    "subtitle":""
	*                }
	* @return void    返回类型 
	 */
	public void setSubtitle(JSONObject param) {
		try {
			String textTitle = null;
			String subTextTitle = null;
			
			// Both fields are required. {"title":"A"} passes the first inner check and fails on
			// subtitle, while {} or null fails on title first. Only when both keys exist are they
			// read.
			if (param == null || !param.has("title") || !param.has("subtitle")) {
				if(param != null && param.has("title")) {
					
				} else {
					if (null != mPluginCallback) {
						mPluginCallback.sendFailInfoJavascript(null,
								"10001",
								"缺少必要的参数:[title]");
					}
					
					return;
				}
				
				if(param.has("subtitle")) {
					
				} else {
					if (null != mPluginCallback) {
						mPluginCallback.sendFailInfoJavascript(null,
								"10001",
								"缺少必要的参数:[subtitle]");
					}
					
					return;
				}
			} else {
				textTitle = param.getString("title");
				subTextTitle = param.getString("subtitle");
			}
			
			JSONObject tmp = null;
			// Success is sent before the title change is posted.
			mPluginCallback.sendSuccessInfoJavascript(tmp);
			
			final String finalTitle = textTitle;
			final String finalSubTitle = subTextTitle;
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					PageManager pageManager = HybridCore.getInstance().getPageManager();
					
					// The page's own config is updated whether the page is a fragment or an
					// activity. The visible header, though, belongs to the container activity
					// returned by getContainerActivity, so a fragment's title appears in its host
					// activity's header.
					if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
						((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
						((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
		            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
		            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
		            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
		            }
					
					Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
					if (curActivity instanceof PageBaseActivity) {
						((PageBaseActivity) curActivity).getHeader().setTitle(finalTitle);
						((PageBaseActivity) curActivity).getHeader().setSecondTitle(finalSubTitle);
					}
					
				}
				
			});
		} catch (JSONException e) {
			// Only JSONException is caught here; runtime exceptions propagate to the caller.
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}
	}
	
	/**
	* @Title: removeButton 
	* @Description: 移除页面顶部按钮 
	* @param param:
	*          {
	*                  "position":"left/right"
	*            }
	* @return void    返回类型 
	 */
	public void removeButton(JSONObject param) {
		try {
			JSONObject tmp = null;
			// Success is reported first, even for a null param.
			mPluginCallback.sendSuccessInfoJavascript(tmp);

			// true means right. A null param, a missing "position" or any value other than "left"
			// (case-insensitive) selects right, so {"position":"Left"} removes the left button.
			final boolean fPosition = param == null || !param.has("position") || !"left".equalsIgnoreCase(param.getString("position"));
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// Only WebGMUFragment pages are touched. The stored entry is removed first,
					// then the visible button.
					if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
						if(fPosition) {
							((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("right_item", null);
							
							((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeRightButton();
						} else {
							((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("left_item", null);
							
							((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeLeftButton();
						}
					}
					
				}
				
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}
	}

	/**
	* @Title: setBackgroundColor 
	* @Description: 设置页面顶部背景颜色 
	* @param param
	*                   param:
	*                       {
	*   	                    "color":"#ff9500"
	*                        }
	* @return void    返回类型 
	 */
	public void setBackgroundColor(JSONObject param) {
	
		try {
			if (param != null && param.has("color")) {
				// Trimmed before use, so " #ff9500 " becomes "#ff9500".
				String color = param.getString("color").trim();
				
				
				try {
					// This return exits the whole method, not just the inner try block.
					if(TextUtils.isEmpty(color)){
						if (null != mPluginCallback) {
							mPluginCallback.sendFailInfoJavascript(null,
									"10002",
									"参数格式不正确:[color]不能为空或者是空格!");
						}

						return;
					}

					
					
					// Used only as a validity test; the parsed value is discarded. A string it
					// rejects, such as "#ff95", throws and falls into the catch below.
					Color.parseColor(color);
					
				} catch (Exception e) {
					//获取全局的颜色
					int defColor = Color.RED;
					int mColor = GmuManager.getInstance().getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
					if (mColor != Integer.MIN_VALUE) {
						defColor = mColor;
					}
					
					color = ColorUtils.ToHexEncoding(defColor);
				}

				final String finalColor = color;
				if (finalColor == null) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10002",
							"参数格式不正确:[color]参数不能为空");
					return;
				}
				JSONObject tmp = null;
				// Success is sent before the color is applied.
				mPluginCallback.sendSuccessInfoJavascript(tmp);

				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						PageManager pageManager = HybridCore.getInstance().getPageManager();
						
						// The config stores the color as a string.
						if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
							((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalColor);

			            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
			            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalColor);
			            }
						
						Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
						if (curActivity instanceof PageBaseActivity) {
							((PageBaseActivity) curActivity).getHeader().setBackgroundColor(Color.parseColor(finalColor));
							((PageBaseActivity) curActivity).setStausBarColor(Color.parseColor(finalColor));
						}
						
					}
					
				});
			} else {
				// A null param or a missing "color" both end here with 10001.
				if (null != mPluginCallback) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[color]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}
	}
	
	/**
	 * @param param
	 * @return void    返回类型  
	 * @Title: setTitle
	 * @Description: 设置Title
	 * @param ：param:
	 *                 {
	 *                   "title":""
	 *                 }
	 *                 success : JSONObject的null
	 */
	public void setTitle(JSONObject param) {
		try {
			if (param == null || !param.has("title")) {
				if (null != mPluginCallback) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[title]");
				}

				return;
			}
	
			// Any "title" value is accepted, including an empty string.
			String textTitle = param.getString("title");
			JSONObject tmp = null;
			// Success is sent before the posted update runs.
			mPluginCallback.sendSuccessInfoJavascript(tmp);

			final String finalTitle = textTitle;
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					PageManager pageManager = HybridCore.getInstance().getPageManager();
					
					// Same split as setSubtitle: the config is saved on the page, and the visible
					// title is set on the container activity's header.
					if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
						((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
		            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
		            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
		            }
					
					Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
					if (curActivity instanceof PageBaseActivity) {
						((PageBaseActivity) curActivity).getHeader().setTitle(finalTitle);
					}
					
				}
				
			});
		} catch (JSONException e) {
			// Only JSONException is caught; other exceptions reach the caller.
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}
	}
	
	/**
	* @Title: setSearchView 
	* @Description: 设置搜索框 
	* @param param
	* @return void    返回类型 
	 */
	public void setSearchView(final JSONObject param) {
		try {
			
			// All work, including the null check, happens in the runnable. A page that is not a
			// WebGMUFragment, or one without a header, gets no response. This method never sends a
			// success notice; clicks come back later through searchHeaderCallBack.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					PageManager pageManager = HybridCore.getInstance().getPageManager();
					
					Object curPage = pageManager.getCurrentPage();
					if (curPage instanceof WebGMUFragment) {
						NavBarLayout header = ((WebGMUFragment)curPage).getHeader();
						
						if(header != null) {
							if (param == null ) {
								if (null != mPluginCallback) {
									mPluginCallback.sendFailInfoJavascript(null,
											"10002",
											"参数格式不正确:");
								}

							}
							((WebGMUFragment)curPage).initCustomSearchHeader(param, searchHeaderCallBack);
							
							// 搜索
							((WebGMUFragment) curPage).save2GmuConfig("search", param);
						}
					}
					
				}
				
			});
		} catch (Exception e) {
			// Only covers the post call itself. Exceptions thrown inside run() occur later on the
			// main thread and are not caught here.
			if (null != mPluginCallback) {
				mPluginCallback.sendFailInfoJavascript(null,
						"10004",
						"API内部错误:" + e.getMessage());
			}
		}
	}
	
	/**
	* @Title: setNavigationBarStyle 
	* @Description: 设置导航栏显示和透明度
	* @param param
	*               {"show":true,"alpha":1,statusBarHidden:false,statusBarStyle:"black"}
	* @return void    
	 */
	public void setNavigationBarStyle(JSONObject param) {
		
			// Validation runs in a fixed order: show, then alpha, statusBarHidden and
			// statusBarStyle. Each failure returns before any UI work is posted.
			if (param == null || !param.has("show") ) {
				if (null != mPluginCallback) {
					mPluginCallback.sendFailInfoJavascript(null,
							"10001",
							"缺少必要的参数:[show]");
				}
				
				return;
			}
			
			final JSONObject objParam = param;
			
			if(objParam.has("alpha")){
				// Only a blank value is rejected. A number 0.5 becomes "0.5" and passes. A string
				// like "abc" also passes here, and later optDouble turns it into NaN, which
				// becomes 0.
				if(TextUtils.isEmpty(objParam.optString("alpha")) || TextUtils.isEmpty(objParam.optString("alpha").trim()) ){
					if (null != mPluginCallback) {
						mPluginCallback.sendFailInfoJavascript(null,
								"10002",
								"参数格式不正确:[alpha]");
					}

					return;
				}
			}
			
			// 校验statusBarHidden参数，若参数不正确，则不做任何处理
			if (objParam.has("statusBarHidden") && !objParam.isNull("statusBarHidden")) {
				try {
					// Called only for its exception. true, false, "true" and "false" pass, while
					// "yes" throws and is reported as 10002.
					objParam.getBoolean("statusBarHidden");
					
				} catch (JSONException e) {
					if (null != mPluginCallback) {
						mPluginCallback.sendFailInfoJavascript(null,
								"10002",
								"参数格式不正确:[statusBarHidden]");
					}
					
					return;
				}
			}
			
			// 校验statusBarStyle参数，若参数不正确，则不做任何处理
			if (objParam.has("statusBarStyle") && !objParam.isNull("statusBarStyle")) {
				// The test is case-sensitive, so "Black" is rejected.
				String objString = objParam.optString("statusBarStyle", "");
				if (TextUtils.isEmpty(objString)
						|| (!objString.equals("black") && !objString.equals("white"))) {
					if (null != mPluginCallback) {
						mPluginCallback.sendFailInfoJavascript(null,
								"10002",
								"参数格式不正确:[statusBarStyle]");
					}

					return;
				}
			}
			
			try {
				// Success is sent from inside this runnable. It is sent only when the container
				// activity is a PageBaseActivity with a header; otherwise the JavaScript side gets
				// no callback.
				new Handler(Looper.getMainLooper()).post(new Runnable() {	
					@Override
					public void run() {
						PageManager pageManager = HybridCore.getInstance().getPageManager();
						Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
						NavBarLayout header = null;
						
						if (curActivity instanceof PageBaseActivity) {
							header = ((PageBaseActivity) curActivity).getHeader();
						}
						
						if(header != null) {
							
							// optBoolean defaults to false, so a non-boolean "show" hides the
							// header.
							boolean show = objParam.optBoolean("show");
							if(show) {
								// The base layout's fill view follows the header's visibility.
								header.setVisibility(View.VISIBLE);
								((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
							} else {
								header.setVisibility(View.GONE);
								((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
							}
							
							// The chosen visibility is saved to the page config whether the page
							// is a fragment or an activity.
							if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
								((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("show", show);
				            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
				            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("show", show);
				            }
							
							if(objParam.has("alpha")){
								if (curActivity instanceof PageBaseActivity) {
									header = ((PageBaseActivity) curActivity).getHeader();
								}

								if (header == null){
									return;
								}
								
								// optDouble gives NaN for a value it cannot parse, and NaN is
								// mapped to 0 (fully transparent).
								double alpha = objParam.optDouble("alpha");
								if(new Double(alpha).isNaN()) {
									alpha = 0;
								}
								
								// The value is clamped into [0,1], so 1.7 becomes 1 and -0.2
								// becomes 0.
								if (alpha > 1)
									alpha = 1;
								if (alpha < 0)
									alpha = 0;

								// Alpha is applied and saved only while the header is visible.
								// With show false it is skipped.
								if (header.getVisibility() == View.VISIBLE) {
									header.setAlpha((float)alpha);
									((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float)alpha);
									
									// The status bar content fades with the header only when the
									// status bar color is not black.
									if(((PageBaseActivity) curActivity).getBaseLayout().getStausBarColor() != Color.BLACK) {
										((PageBaseActivity) curActivity).getBaseLayout().getStatusbarContent().setAlpha((float)alpha);
									}
									
									// Stored as a 0–255 integer string: 0.5 gives (int)127.5,
									// which is "127".
									if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
										((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
						            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
						            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
						            }
								}
							}
							
							Object page = pageManager.getCurrentPage();
							// For a fragment page, the status bar is changed through its
							// PageBaseActivity host and the flag is saved on the fragment. If the
							// host is not a PageBaseActivity, nothing happens.
							if(objParam.has("statusBarHidden") && !objParam.isNull("statusBarHidden")){
								boolean paramHidden = objParam.optBoolean("statusBarHidden", false);
								
								if (page instanceof PageBaseFragment) {
									PageBaseFragment tmp = ((PageBaseFragment)page);
									if(tmp.getActivity() instanceof PageBaseActivity) {
										((PageBaseActivity)tmp.getActivity()).setStatusBarHidden(paramHidden);
										((PageBaseFragment)page).save2GmuConfig("statusBarHidden", paramHidden);
									}
								} else if(page instanceof PageBaseActivity){
									((PageBaseActivity) page).setStatusBarHidden(paramHidden);
									((PageBaseActivity) page).save2GmuConfig("statusBarHidden", paramHidden);
								}
							}
							
							// Only "black" or "white" change anything. The text color is set, and
							// the style is saved on the page.
							if(objParam.has("statusBarStyle")){
								String objString = objParam.optString("statusBarStyle", "");
								
								if (page instanceof PageBaseFragment) {
									PageBaseFragment tmp = ((PageBaseFragment)page);
									
									if(objString.equals("black")){
										tmp.setStausBarTextColor(Color.BLACK);
										((PageBaseFragment) page).save2GmuConfig("statusBarStyle", "black");
										
									} else if(objString.equals("white")) {
										tmp.setStausBarTextColor(Color.WHITE);
										((PageBaseFragment) page).save2GmuConfig("statusBarStyle", "white");
									}
								} else if(page instanceof PageBaseActivity){
									PageBaseActivity tmp = ((PageBaseActivity)page);
									if(objString.equals("black")){
										tmp.setStausBarTextColor(Color.BLACK);
										((PageBaseActivity) page).save2GmuConfig("statusBarStyle", "black");
										
									} else if(objString.equals("white")) {
										tmp.setStausBarTextColor(Color.WHITE);
										((PageBaseActivity) page).save2GmuConfig("statusBarStyle", "white");
									}
								}
							}
							
							// Sent last, after every requested change has been applied.
							JSONObject tmp = null;
							if (mPluginCallback != null) {
								mPluginCallback.sendSuccessInfoJavascript(tmp);
							}
							
						}
					}	
				});
				
			} catch (Exception e) {
				// Catches failures from posting only; exceptions inside run() are not seen here.
				mPluginCallback.sendFailInfoJavascript(null,
						"10004",
						"API内部错误:" + e.getMessage());
			}
		
	}
	
	/**
	* @Title: setAlpha 
	* @Description: 设置导航栏的透明
	* @param param
	*               {alpha:0.5}
	* @return void    返回类型
	 */
	public void setAlpha(JSONObject param) {
		
		// The same blank-alpha check as setNavigationBarStyle, except that a missing key uses a
		// different message.
		if (param == null || !param.has("alpha")) {
			if (null != mPluginCallback) {
				mPluginCallback.sendFailInfoJavascript(null,
						"10001",
						"缺少必要的参数:[alpha]参数解析失败");
			}
			return;
		}else if(TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim()) ){
			if (null != mPluginCallback) {
				mPluginCallback.sendFailInfoJavascript(null,
						"10002",
						"参数格式不正确:[alpha]");
			}
			
			return;
		}
		
		final JSONObject objParam = param;
		
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {	
				@Override
				public void run() {
					PageManager pageManager = HybridCore.getInstance().getPageManager();
					
					Activity curActivity = pageManager.getContainerActivity(pageManager.getCurrentPage());
					NavBarLayout header = null;
					
					if (curActivity instanceof PageBaseActivity) {
						header = ((PageBaseActivity) curActivity).getHeader();
					}
					
					if(header != null) {
						// A string such as "0.5" parses to 0.5. An unparsable value gives NaN,
						// which is mapped to 0 below.
						double alpha = objParam.optDouble(
								"alpha");	
						
						if(new Double(alpha).isNaN()) {
							alpha = 0;
						}
						
						if (alpha > 1)
							alpha = 1;
						if (alpha < 0)
							alpha = 0;

						// A hidden header keeps its alpha and nothing is saved, but success is
						// still sent below.
						if (header.getVisibility() == View.VISIBLE) {
							header.setAlpha((float)alpha);
							((PageBaseActivity) curActivity).getBaseLayout().getfillEmptyPostionView().setAlpha((float)alpha);
							
							if(((PageBaseActivity) curActivity).getBaseLayout().getStausBarColor() != Color.BLACK) {
								((PageBaseActivity) curActivity).getBaseLayout().getStatusbarContent().setAlpha((float)alpha);
							}
							
							if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
								((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
				            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
				            	((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
				            }
						}
						
						// Success is reported only when the container activity has a header;
						// otherwise there is no callback.
						JSONObject tmp = null;
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript(tmp);
						}
						
					}
				}	
			});
			
		} catch (Exception e) {
			// Only exceptions raised while posting reach this handler.
			mPluginCallback.sendFailInfoJavascript(null,
					"10004",
					"API内部错误:" + e.getMessage());
		}

	}
}
